package cn.lanvovik.reverse_mc.client.flamberge;

import cn.lanvovik.reverse_mc.item.HandAdzItem;

import dev.kosmx.playerAnim.api.IPlayable;
import dev.kosmx.playerAnim.api.layered.AnimationStack;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Drives the hand adz player animations from the client tick.
 *
 * <ul>
 *   <li>{@code shoufustandby} — plays on layer priority 0 whenever the main hand holds a
 *       {@link HandAdzItem}, except while the hand adz skill is active.</li>
 *   <li>{@code shoufuattack1} / {@code shoufuattack2} — alternate on each swing, on layer
 *       priority 1.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "reverse_mc", value = Dist.CLIENT)
public final class HandAdzAnimationHandler {

    private static final int STANDBY_PRIORITY = 0;
    private static final int ATTACK_PRIORITY = 1;
    /** Idle window after which the combo restarts at attack1 (no attack this long = new combo). */
    private static final int COMBO_RESET_TICKS = 30;
    /** Ticks after which the attack layer is removed again. */
    private static final int ATTACK_LAYER_TICKS = 8;

    private static IAnimation standbyLayer;
    private static boolean standbyActive;

    private static float prevAttackAnim;
    private static int nextAttackIndex;
    private static long lastAttackTick = -1;

    private static IAnimation attackLayer;
    private static int attackLayerAge;

    private HandAdzAnimationHandler() {
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) {
            reset();
            return;
        }

        boolean holdingAdz = player.getMainHandItem().getItem() instanceof HandAdzItem;
        // Standby and attack layers are suppressed while the hand adz skill is active.
        boolean inSkill = FlambergeClientState.isSkillActive()
                && "hand_adz".equals(FlambergeClientState.getActiveWeapon());

        AnimationStack stack = PlayerAnimationAccess.getPlayerAnimLayer(player);

        // Age is counted before new swings are checked, so a fresh clip starts at age 0 and lives
        // 8 ticks.
        if (attackLayer != null) {
            attackLayerAge++;
            if (attackLayerAge >= ATTACK_LAYER_TICKS || inSkill || !holdingAdz) {
                removeAttackLayer(stack);
            }
        }

        if (holdingAdz && !inSkill) {
            float anim = player.attackAnim;
            // Only the rising edge of attackAnim from zero counts as a new swing, so one swing
            // triggers one clip.
            if (prevAttackAnim <= 0.001F && anim > 0.001F) {
                long now = player.level().getGameTime();
                // More than 30 game ticks since the last swing restarts the combo at attack1.
                if (lastAttackTick < 0 || now - lastAttackTick > COMBO_RESET_TICKS) {
                    nextAttackIndex = 0;
                }
                playAttack(stack, nextAttackIndex == 0
                        ? "shoufuattack1" : "shoufuattack2");
                // Toggles between 0 and 1 to alternate the two attack clips.
                nextAttackIndex = 1 - nextAttackIndex;
                lastAttackTick = now;
            }
            prevAttackAnim = anim;
        } else {
            // Cleared so a swing already in motion when the adz is equipped does not count as a
            // new rising edge.
            prevAttackAnim = 0.0F;
        }

        if (holdingAdz && !inSkill) {
            if (!standbyActive) {
                IPlayable playable = PlayerAnimationRegistry.getAnimation(
                        ResourceLocation.fromNamespaceAndPath("reverse_mc", "shoufustandby"));
                // A missing animation leaves standbyActive false, so lookup is retried every tick.
                if (playable != null) {
                    standbyLayer = playable.playAnimation();
                    stack.addAnimLayer(STANDBY_PRIORITY, standbyLayer);
                    standbyActive = true;
                }
            }
        } else if (standbyActive) {
            stack.removeLayer(standbyLayer);
            standbyLayer = null;
            standbyActive = false;
        }
    }

    private static void playAttack(AnimationStack stack, String animName) {
        // Drops any clip still playing so only one attack layer is ever on the stack.
        removeAttackLayer(stack);
        IPlayable playable = PlayerAnimationRegistry.getAnimation(
                ResourceLocation.fromNamespaceAndPath("reverse_mc", animName));
        if (playable == null) {
            return;
        }

        try {
            attackLayer = playable.playAnimation();
            attackLayerAge = 0;
            stack.addAnimLayer(ATTACK_PRIORITY, attackLayer);
        } catch (IllegalArgumentException ignored) {
            // The layer could not be created or added — skip this swing's clip.
            attackLayer = null;
        }
    }

    private static void removeAttackLayer(AnimationStack stack) {
        if (attackLayer != null) {
            stack.removeLayer(attackLayer);
            attackLayer = null;
            attackLayerAge = 0;
        }
    }

    /**
     * Only forgets references; with no player there is no stack to remove layers from.
     */
    private static void reset() {
        standbyLayer = null;
        standbyActive = false;
        prevAttackAnim = 0.0F;
        nextAttackIndex = 0;
        lastAttackTick = -1;
        attackLayer = null;
        attackLayerAge = 0;
    }
}
