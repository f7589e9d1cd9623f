/*
 * Maps stage ids to sets of vanilla mob effects on a player through three parallel switches. Apply
 * grants infinite-duration effects with hidden particles and a visible icon. Clear removes the
 * same effect types. Reapply re-adds any that are missing as 60-tick (3-second) instances. Ids 4,
 * 5, 8 and any other id outside 0–3, 6 and 7 have no effects, so all three methods do nothing for
 * them. Keeping the effect lists identical per stage across the switches means clear removes
 * exactly what the other two add.
 */
package cn.lanvovik.reverse_mc.syndrome;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;

public final class SyndromeStageDebuffs {

    private SyndromeStageDebuffs() {}

    /**
     * The constructor arguments are effect, duration, amplifier, ambient, visible and showIcon. A
     * duration of -1 is infinite. Amplifiers are zero-based, so 2 is level III. visible = false
     * hides particles while the icon still shows.
     */
    public static void applyStageDebuffs(Player player, int stageId) {
        switch (stageId) {
            // Stage 0 carries the heaviest set: six effects, with hunger, poison and slowness at
            // level III and mining fatigue at level II.
            case 0 -> {
                player.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, -1, 1, false, false, true));
                player.addEffect(new MobEffectInstance(MobEffects.HUNGER, -1, 2, false, false, true));
                player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, -1, 0, false, false, true));
                player.addEffect(new MobEffectInstance(MobEffects.CONFUSION, -1, 0, false, false, true));
                player.addEffect(new MobEffectInstance(MobEffects.POISON, -1, 2, false, false, true));
                player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, -1, 2, false, false, true));
            }
            // Stage 1 applies four effects, all at level I.
            case 1 -> {
                player.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, -1, 0, false, false, true));
                player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, -1, 0, false, false, true));
                player.addEffect(new MobEffectInstance(MobEffects.CONFUSION, -1, 0, false, false, true));
                player.addEffect(new MobEffectInstance(MobEffects.HUNGER, -1, 0, false, false, true));
            }
            // Stage 2 applies hunger and slowness at level II.
            case 2 -> {
                player.addEffect(new MobEffectInstance(MobEffects.HUNGER, -1, 1, false, false, true));
                player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, -1, 1, false, false, true));
            }
            case 3 -> {
                player.addEffect(new MobEffectInstance(MobEffects.HUNGER, -1, 2, false, false, true));
                player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, -1, 0, false, false, true));
                player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, -1, 2, false, false, true));
            }
            // Stage 6 applies slowness and weakness at level I.
            case 6 -> {
                player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, -1, 0, false, false, true));
                player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, -1, 0, false, false, true));
            }
            // Stage 7 applies night vision and glowing, and the glowing outlines the player for
            // others.
            case 7 -> {
                player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, -1, 0, false, false, true));
                player.addEffect(new MobEffectInstance(MobEffects.GLOWING, -1, 0, false, false, true));
            }
            // Unlisted stages, 4, 5 and 8 among them, add nothing.
            default -> {}
        }
    }

    /**
     * removeEffect removes an effect type whatever its source. Clearing stage 2, for example, also
     * removes hunger the player got from food. Pass the stage whose effects were applied, since
     * each case removes only its own list.
     */
    public static void clearStageDebuffs(Player player, int stageId) {
        switch (stageId) {
            // This removes the same six types that stage 0 applies.
            case 0 -> {
                player.removeEffect(MobEffects.DIG_SLOWDOWN);
                player.removeEffect(MobEffects.HUNGER);
                player.removeEffect(MobEffects.DARKNESS);
                player.removeEffect(MobEffects.CONFUSION);
                player.removeEffect(MobEffects.POISON);
                player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
            }
            case 1 -> {
                player.removeEffect(MobEffects.DIG_SLOWDOWN);
                player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
                player.removeEffect(MobEffects.CONFUSION);
                player.removeEffect(MobEffects.HUNGER);
            }
            case 2 -> {
                player.removeEffect(MobEffects.HUNGER);
                player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
            }
            case 3 -> {
                player.removeEffect(MobEffects.HUNGER);
                player.removeEffect(MobEffects.DARKNESS);
                player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
            }
            case 6 -> {
                player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
                player.removeEffect(MobEffects.WEAKNESS);
            }
            // Clearing stage 7 removes night vision and glowing, including any from a potion.
            case 7 -> {
                player.removeEffect(MobEffects.NIGHT_VISION);
                player.removeEffect(MobEffects.GLOWING);
            }
            default -> {}
        }
    }

    /**
     * Each effect is added only when the player lacks it, so an existing instance is left alone,
     * even one that is stronger, weaker or longer from another source. Re-added effects last 60
     * ticks, so a caller keeping them continuous must call again within that window.
     */
    public static void reapplyStageDebuffs(Player player, int stageId) {
        int duration = 60;
        switch (stageId) {
            case 0 -> {
                if (!player.hasEffect(MobEffects.DIG_SLOWDOWN)) player.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, duration, 1, false, false, true));
                if (!player.hasEffect(MobEffects.HUNGER)) player.addEffect(new MobEffectInstance(MobEffects.HUNGER, duration, 2, false, false, true));
                if (!player.hasEffect(MobEffects.DARKNESS)) player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, duration, 0, false, false, true));
                // Confusion is re-added with the infinite duration -1, not the 60-tick one. It
                // stays after reapply calls stop until clearStageDebuffs removes it. Stage 1 does
                // the same.
                if (!player.hasEffect(MobEffects.CONFUSION)) player.addEffect(new MobEffectInstance(MobEffects.CONFUSION, -1, 0, false, false, true));
                if (!player.hasEffect(MobEffects.POISON)) player.addEffect(new MobEffectInstance(MobEffects.POISON, duration, 2, false, false, true));
                if (!player.hasEffect(MobEffects.MOVEMENT_SLOWDOWN)) player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, duration, 2, false, false, true));
            }
            case 1 -> {
                if (!player.hasEffect(MobEffects.DIG_SLOWDOWN)) player.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, duration, 0, false, false, true));
                if (!player.hasEffect(MobEffects.MOVEMENT_SLOWDOWN)) player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, duration, 0, false, false, true));
                if (!player.hasEffect(MobEffects.CONFUSION)) player.addEffect(new MobEffectInstance(MobEffects.CONFUSION, -1, 0, false, false, true));
                if (!player.hasEffect(MobEffects.HUNGER)) player.addEffect(new MobEffectInstance(MobEffects.HUNGER, duration, 0, false, false, true));
            }
            // Stage 2 tops up hunger and slowness at level II.
            case 2 -> {
                if (!player.hasEffect(MobEffects.HUNGER)) player.addEffect(new MobEffectInstance(MobEffects.HUNGER, duration, 1, false, false, true));
                if (!player.hasEffect(MobEffects.MOVEMENT_SLOWDOWN)) player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, duration, 1, false, false, true));
            }
            case 3 -> {
                if (!player.hasEffect(MobEffects.HUNGER)) player.addEffect(new MobEffectInstance(MobEffects.HUNGER, duration, 2, false, false, true));
                if (!player.hasEffect(MobEffects.DARKNESS)) player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, duration, 0, false, false, true));
                if (!player.hasEffect(MobEffects.MOVEMENT_SLOWDOWN)) player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, duration, 2, false, false, true));
            }
            case 6 -> {
                if (!player.hasEffect(MobEffects.MOVEMENT_SLOWDOWN)) player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, duration, 0, false, false, true));
                if (!player.hasEffect(MobEffects.WEAKNESS)) player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, duration, 0, false, false, true));
            }
            // Stage 7's night vision and glowing are also topped up for only 60 ticks at a time.
            case 7 -> {
                if (!player.hasEffect(MobEffects.NIGHT_VISION)) player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, duration, 0, false, false, true));
                if (!player.hasEffect(MobEffects.GLOWING)) player.addEffect(new MobEffectInstance(MobEffects.GLOWING, duration, 0, false, false, true));
            }
            // Other ids fall through with no effect.
            default -> {}
        }
    }
}
