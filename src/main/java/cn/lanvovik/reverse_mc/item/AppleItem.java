package cn.lanvovik.reverse_mc.item;

import cn.lanvovik.reverse_mc.entity.AppleEntity;
import cn.lanvovik.reverse_mc.entity.ModEntities;
import cn.lanvovik.reverse_mc.network.AppleTeleportFxPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 猹の苹果：技能武器。
 * <p>
 * - 右键方块：放下 APPLe（{@link AppleEntity}），物品随实体保存，收回时原样归还。<br>
 * - 潜行 + 右键：获得隐身与夜视。<br>
 * 技能数值与 {@link AppleSkillServer} 的常量保持一致。
 */
public class AppleItem extends Item implements SkillWeaponItem {

    /**
     * Length of the invisibility and night vision granted by sneak + right-click, in ticks (30 s).
     */
    private static final int SNEAK_EFFECT_TICKS = 600;

    public AppleItem() {
        // Stacks of one, because a placed APPLe saves and hands back exactly one item.
        super(new Properties().stacksTo(1).rarity(Rarity.RARE));
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        // Sneaking is left to use(), which grants the effects instead of placing APPLe.
        if (player != null && player.isSecondaryUseActive()) {
            return InteractionResult.PASS;
        }
        Level level = context.getLevel();
        // APPLe appears in the space next to the clicked face, centred on the block.
        BlockPos pos = context.getClickedPos().relative(context.getClickedFace());
        // The client skips this block and reaches sidedSuccess, so the hand still swings. All
        // placing happens on the server.
        if (level instanceof ServerLevel serverLevel) {
            AppleEntity apple = ModEntities.APPLE_ENTITY.get().create(serverLevel);
            // Returns FAIL before anything changes, so the stack is untouched.
            if (apple == null) return InteractionResult.FAIL;
            ItemStack stack = context.getItemInHand();
            // The +0.1 lifts APPLe slightly off the floor of that space. It faces the player's
            // yaw, or 0 when there is no player.
            apple.moveTo(pos.getX() + 0.5, pos.getY() + 0.1, pos.getZ() + 0.5,
                    player == null ? 0.0f : player.getYRot(), 0.0f);
            // The whole box has to fit, not just the one block checked by the position above.
            if (!serverLevel.noCollision(apple)) return InteractionResult.FAIL;
            // With no player, no owner is recorded.
            if (player != null) apple.setOwnerUuid(player.getUUID());
            // The stack is saved before it shrinks, so recalling APPLe gives back this exact item.
            apple.setSavedStack(stack.copyWithCount(1));
            // If the level refuses the entity, the stack is kept and nothing is shrunk.
            if (!serverLevel.addFreshEntity(apple)) return InteractionResult.FAIL;
            serverLevel.gameEvent(player, GameEvent.ENTITY_PLACE, pos);
            // Sent to every player in the dimension, at the entity's mid-height.
            PacketDistributor.sendToPlayersInDimension(serverLevel, new AppleTeleportFxPayload(
                    apple.getX(), apple.getY() + apple.getBbHeight() * 0.5, apple.getZ(), true));
            // Shrinks last, only after every step above has succeeded.
            stack.shrink(1);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Without sneaking, a right-click in the air does nothing here.
        if (!player.isSecondaryUseActive()) return InteractionResultHolder.pass(stack);
        if (!level.isClientSide()) {
            // Amplifier 0, not ambient, no particles, icon shown. Using it again while active
            // refreshes the 600 ticks.
            player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, SNEAK_EFFECT_TICKS, 0, false, false, true));
            player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, SNEAK_EFFECT_TICKS, 0, false, false, true));
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // Replays the equip animation only when the item type changes.
        return !oldStack.is(newStack.getItem());
    }

    // ============ SkillWeaponItem ============

    @Override
    public String skillWeaponId() {
        return "apple";
    }

    @Override
    public boolean isAttackSkill(int skillId) {
        // Skills 1 and 3 lock onto a target; skill 2 is an aimed ray with no lock.
        return skillId == 1 || skillId == 3;
    }

    @Override
    public boolean hasChargeSystem() {
        // Skills 1 and 2 build charge; skill 3 needs AppleSkillServer.SKILL3_CHARGE_REQUIRED.
        return true;
    }

    @Override
    public boolean isSkillImplemented(int skillId) {
        // All three skills are implemented, so every id returns true.
        return true;
    }

    @Override
    public String skillAnimationId(int skillId) {
        // Any id other than 2 or 3, including 0 and negatives, falls back to skill 1. The two
        // switches below follow the same rule.
        return switch (skillId) {
            case 2 -> "appleskill2.new";
            case 3 -> "appleskill3.new";
            default -> "appleskill1.new";
        };
    }

    @Override
    public int skillDurationTicks(int skillId) {
        return switch (skillId) {
            case 2 -> AppleSkillServer.SKILL2_DURATION_TICKS;
            case 3 -> AppleSkillServer.SKILL3_DURATION_TICKS;
            default -> AppleSkillServer.SKILL_DURATION_TICKS;
        };
    }

    @Override
    public int baseCooldownTicks(int skillId) {
        return switch (skillId) {
            case 2 -> AppleSkillServer.SKILL2_COOLDOWN_TICKS;
            case 3 -> AppleSkillServer.SKILL3_COOLDOWN_TICKS;
            default -> AppleSkillServer.SKILL_COOLDOWN_TICKS;
        };
    }

    @Override
    public ResourceLocation skillIconTexture(int skillId) {
        // Clamped into 1..3, the same icons the skill wheel shows for "apple".
        return ResourceLocation.fromNamespaceAndPath("reverse_mc",
                "textures/gui/apple_skill" + Math.max(1, Math.min(3, skillId)) + ".png");
    }
}
