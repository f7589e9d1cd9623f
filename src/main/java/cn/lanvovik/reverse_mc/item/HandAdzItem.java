/*
 * Defines a single-stack axe-type weapon with its own tier, a GeckoLib-rendered model and a fixed
 * skill table. Hits take the normal axe damage path and then add Weakness to targets that survive.
 * Enchanting is widened to whatever a diamond axe or diamond sword accepts. The SkillWeaponItem
 * methods are plain lookups keyed by skill id 1–3; other ids fall back to skill 1's values, or are
 * clamped for the icon.
 */
package cn.lanvovik.reverse_mc.item;

import cn.lanvovik.reverse_mc.client.renderer.HandAdzItemRenderer;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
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

public class HandAdzItem extends AxeItem implements GeoItem, SkillWeaponItem {

    /**
     * Tier used only by this item: 1024 durability, mining speed 8.0, no extra damage, and drops
     * judged like a diamond tool, so blocks that need a higher tier yield nothing.
     */
    private static final Tier HAND_ADZ_TIER = new Tier() {
        @Override
        public int getUses() {
            return 1024;
        }

        @Override
        public float getSpeed() {
            return 8.0f;
        }

        @Override
        public float getAttackDamageBonus() {
            return 0.0f;
        }

        @Override
        public TagKey<Block> getIncorrectBlocksForDrops() {
            return BlockTags.INCORRECT_FOR_DIAMOND_TOOL;
        }

        @Override
        public int getEnchantmentValue() {
            return 14;
        }

        @Override
        public Ingredient getRepairIngredient() {
            // An empty ingredient matches no item, so no material can repair this tool in an
            // anvil.
            return Ingredient.EMPTY;
        }
    };

    private final AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);
    /**
     * Built on the first render request and reused after that; transient, so Java serialization
     * skips it.
     */
    private transient HandAdzItemRenderer cachedRenderer;

    public HandAdzItem() {
        // The axe helper builds the attributes: attack damage 7.0 plus the tier's 0.0 bonus, and
        // an attack speed offset of −2.9, which against the base 4.0 gives 1.1 attacks per second.
        super(HAND_ADZ_TIER, new Properties().stacksTo(1).rarity(Rarity.COMMON)
                .attributes(AxeItem.createAttributes(HAND_ADZ_TIER, 7.0f, -2.9f)));
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        consumer.accept(new GeoRenderProvider() {
            @Override
            public BlockEntityWithoutLevelRenderer getGeoItemRenderer() {
                // Created on demand so the renderer is only built once rendering is asked for,
                // then the same instance is returned on every later call.
                if (cachedRenderer == null)
                    cachedRenderer = new HandAdzItemRenderer(HandAdzItem.this);
                return cachedRenderer;
            }
        });
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The predicate always returns STOP, so this controller plays nothing by itself; the 0 is
        // the transition length in ticks.
        controllers.add(new AnimationController<>(this, "hand_adz", 0, state -> PlayState.STOP));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // Replays the re-equip animation only when the item type changes, so durability or data
        // changes on the same hand adz don't trigger it.
        return !oldStack.is(newStack.getItem());
    }

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        boolean result = super.hurtEnemy(stack, target, attacker);

        if (target.isAlive()) {
            target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 300, 0, false, true, true));
        }
        return result;
    }

    @Override
    public boolean supportsEnchantment(ItemStack stack, Holder<Enchantment> enchantment) {
        // Any enchantment that accepts a diamond axe or a diamond sword is allowed here; all
        // others still go through the axe check.
        if (enchantment.value().isSupportedItem(Items.DIAMOND_AXE.getDefaultInstance())
                || enchantment.value().isSupportedItem(Items.DIAMOND_SWORD.getDefaultInstance())) {
            return true;
        }
        return super.supportsEnchantment(stack, enchantment);
    }

    @Override
    public boolean isPrimaryItemFor(ItemStack stack, Holder<Enchantment> enchantment) {
        // A book always counts as primary, before the enchantment's own lists are checked.
        if (stack.is(Items.BOOK)) return true;

        if (enchantment.value().isSupportedItem(Items.DIAMOND_AXE.getDefaultInstance())
                || enchantment.value().isSupportedItem(Items.DIAMOND_SWORD.getDefaultInstance())) {
            var primaryItems = enchantment.value().definition().primaryItems();
            // With no primary item set defined, any stack counts; otherwise a diamond axe or
            // diamond sword must be in that set.
            return primaryItems.isEmpty() || Items.DIAMOND_AXE.getDefaultInstance().is(primaryItems.get())
                    || Items.DIAMOND_SWORD.getDefaultInstance().is(primaryItems.get());
        }
        return super.isPrimaryItemFor(stack, enchantment);
    }

    // ---- SkillWeaponItem interface ----

    @Override
    public String skillWeaponId() {
        return "hand_adz";
    }

    @Override
    public boolean isAttackSkill(int skillId) {
        // All hand_adz skills are attack skills
        return true;
    }

    @Override
    public boolean isLockOnSkill(int skillId) {
        return skillId != 2; // Skill 2 has no lock mechanic
    }

    @Override
    public double lockRangeForSkill(int skillId) {
        return switch (skillId) {
            // Skill 1 and unknown ids reach 20 blocks and skill 3 only 3; skill 2 also gets 20,
            // even though it does not lock on.
            case 1 -> 20.0;
            case 3 -> 3.0;
            default -> 20.0;
        };
    }

    @Override
    public double lockAngleForSkill(int skillId) {
        return 25.0; // all hand_adz skills use 25°
    }

    @Override
    public boolean hasChargeSystem() {
        return true; // hand_adz 有蓄力系统
    }

    @Override
    public boolean isSkillImplemented(int skillId) {
        return true; // hand_adz 三个技能均已实装
    }

    @Override
    public String skillAnimationId(int skillId) {
        return switch (skillId) {
            case 1 -> "shoufuskill1";
            case 2 -> "shoufuskill2";
            case 3 -> "shoufuskill3";
            default -> "shoufuskill1";
        };
    }

    @Override
    public int skillDurationTicks(int skillId) {
        return switch (skillId) {
            case 1 -> HandAdzSkillServer.SKILL_DURATION_TICKS;
            case 2 -> HandAdzSkillServer.SKILL2_DURATION_TICKS;
            case 3 -> HandAdzSkillServer.SKILL3_DURATION_TICKS;
            default -> HandAdzSkillServer.SKILL_DURATION_TICKS;
        };
    }

    @Override
    public int baseCooldownTicks(int skillId) {
        return switch (skillId) {
            case 1 -> HandAdzSkillServer.SKILL_COOLDOWN_TICKS;  // 10 秒
            case 2 -> HandAdzSkillServer.SKILL2_COOLDOWN_TICKS; // 15 秒
            case 3 -> HandAdzSkillServer.SKILL3_COOLDOWN_TICKS; // 90 秒
            default -> HandAdzSkillServer.SKILL_COOLDOWN_TICKS;
        };
    }

    @Override
    public ResourceLocation skillIconTexture(int skillId) {
        // The id is clamped to 1–3 before the path is built, so skill 0 gives adzskill1.png and
        // skill 7 gives adzskill3.png.
        return ResourceLocation.fromNamespaceAndPath("reverse_mc",
                "textures/gui/adzskill" + Math.max(1, Math.min(3, skillId)) + ".png");
    }
}
