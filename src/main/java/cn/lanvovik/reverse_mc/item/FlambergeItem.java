/*
 * Defines a rare, single-stack sword rendered through GeckoLib that also acts as a skill weapon. A
 * custom tier gives it 1024 uses, no repair material and a wooden-tool harvest level. Its
 * enchanting rules let it take any enchantment a default diamond sword supports. The skill queries
 * all report implemented and read durations and cooldowns from FlambergeSkillServer constants,
 * while rendering uses one lazily created item renderer.
 */
package cn.lanvovik.reverse_mc.item;

import cn.lanvovik.reverse_mc.client.renderer.FlambergeItemRenderer;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animatable.instance.SingletonAnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;

/**
 * 圣战安魂弯剑：
 * - 无法修复（无修复材料）
 * - 耐久 1024 次
 * - 可接受钻石剑能用的附魔
 */
public class FlambergeItem extends SwordItem implements GeoItem, SkillWeaponItem {

    /**
     * In this tier, getSpeed matters only for mining, and an attack damage bonus of 0 leaves all
     * damage to the constructor's attributes. An enchantment value of 15 sets enchanting-table
     * quality.
     */
    private static final Tier FLAMBERGE_TIER = new Tier() {
        @Override public int getUses() { return 1024; }
        @Override public float getSpeed() { return 1.5F; }
        @Override public float getAttackDamageBonus() { return 0.0F; }
        // Blocks that need better than a wooden tool drop nothing when mined with this sword.
        @Override public TagKey<Block> getIncorrectBlocksForDrops() { return BlockTags.INCORRECT_FOR_WOODEN_TOOL; }
        @Override public int getEnchantmentValue() { return 15; }
        // The empty repair ingredient means no anvil material restores durability, and setNoRepair
        // below also blocks repair by combining.
        @Override public Ingredient getRepairIngredient() { return Ingredient.EMPTY; }
    };

    public FlambergeItem() {
        // With a tier bonus of 0 the attack damage modifier is 10, so a player's base 1 gives 11
        // damage. The -2.4 modifier on the base speed of 4 gives 1.6 attacks per second.
        super(FLAMBERGE_TIER, new Properties()
                .stacksTo(1)
                .rarity(Rarity.RARE)
                .attributes(SwordItem.createAttributes(FLAMBERGE_TIER, 10, -2.4f))
                .setNoRepair());
    }

    // ============== GeckoLib 4 渲染管线 ==============

    private final AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);

    /**
     * Created on first request and then shared by every stack; transient keeps it out of Java
     * serialization.
     */
    private transient FlambergeItemRenderer cachedRenderer;

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        consumer.accept(new GeoRenderProvider() {
            @Override
            @SuppressWarnings("deprecation")
            public BlockEntityWithoutLevelRenderer getGeoItemRenderer() {
                if (cachedRenderer == null) {
                    cachedRenderer = new FlambergeItemRenderer(FlambergeItem.this);
                }
                return cachedRenderer;
            }
        });
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // 控制器仅作占位，始终停止
        controllers.add(new AnimationController<FlambergeItem>(this, "flamberge", 0, state -> PlayState.STOP));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // The equip animation replays only when the item type changes, not when data on the same
        // sword changes.
        return !oldStack.is(newStack.getItem());
    }

    /**
     * 凡钻石剑可用的附魔，本剑也可用。
     * 这里同时覆写两层回调：
     *  - supportsEnchantment：决定该物品是否能容纳该附魔
     *  - isPrimaryItemFor：决定附魔台能否选中该附魔（书总是可以）
     */
    @Override
    public boolean supportsEnchantment(ItemStack stack, Holder<Enchantment> enchantment) {
        // The check runs against a fresh default diamond sword stack, so any enchantment whose
        // supported items include diamond swords is accepted. Everything else falls back to the
        // base rules.
        if (enchantment.value().isSupportedItem(Items.DIAMOND_SWORD.getDefaultInstance())) return true;
        return super.supportsEnchantment(stack, enchantment);
    }

    @Override
    public boolean isPrimaryItemFor(ItemStack stack, Holder<Enchantment> enchantment) {
        // A book is always accepted as primary, so the table can still put any enchantment on
        // books.
        if (stack.is(Items.BOOK)) return true;
        if (enchantment.value().isSupportedItem(Items.DIAMOND_SWORD.getDefaultInstance())) {
            Optional<HolderSet<Item>> primary = enchantment.value().definition().primaryItems();
            // An enchantment with no primary-item set counts as primary for any supported item.
            // Otherwise the diamond sword must be in that set, so an enchantment a sword can hold
            // but that the table offers only for other items stays off the table here.
            if (primary.isEmpty()) return true;
            return Items.DIAMOND_SWORD.getDefaultInstance().is(primary.get());
        }
        return super.isPrimaryItemFor(stack, enchantment);
    }

    // =================== SkillWeaponItem ===================

    @Override public String skillWeaponId() { return "flamberge"; }

    @Override public boolean isAttackSkill(int skillId) {
        return skillId == 1 || skillId == 3;
    }

    @Override public boolean hasChargeSystem() { return true; }

    /**
     * Every id reports implemented, including ids outside 1..3, and those ids use skill 1's
     * animation, duration and cooldown.
     */
    @Override public boolean isSkillImplemented(int skillId) { return true; }

    @Override public String skillAnimationId(int skillId) {
        return switch (skillId) {
            case 2 -> "skill2.new";
            case 3 -> "skill3.new";
            default -> "skill1.new";
        };
    }

    @Override public int skillDurationTicks(int skillId) {
        return switch (skillId) {
            case 1 -> FlambergeSkillServer.SKILL_DURATION_TICKS;
            case 2 -> FlambergeSkillServer.SKILL2_DURATION_TICKS;
            case 3 -> FlambergeSkillServer.SKILL3_DURATION_TICKS;
            default -> FlambergeSkillServer.SKILL_DURATION_TICKS;
        };
    }

    @Override public int baseCooldownTicks(int skillId) {
        return switch (skillId) {
            case 1 -> FlambergeSkillServer.SKILL_COOLDOWN_TICKS;
            case 2 -> FlambergeSkillServer.SKILL2_COOLDOWN_TICKS;
            case 3 -> FlambergeSkillServer.SKILL3_COOLDOWN_TICKS;
            default -> FlambergeSkillServer.SKILL_COOLDOWN_TICKS;
        };
    }
}
