/*
 * Gives a player Resistance II for 200 ticks with hidden particles, a small food top-up, and
 * Strength II while rain falls on their block or a storm is active.
 */
package cn.lanvovik.reverse_mc.item;

import cn.lanvovik.reverse_mc.storm.StormData;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;

public final class HatEffects {

    private HatEffects() {}

    public static void applyEffects(Player player) {
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 200, 1, false, false));

        // Runs only on ticks divisible by 80, so when called every tick it adds one hunger point
        // every 4 seconds.
        if (player.tickCount % 80 == 0) {
            player.getFoodData().eat(1, 0.1f);
        }

        boolean isStormActive = false;
        // The server reads the storm flag from StormData; the client falls back to the level's
        // thunder state.
        if (player.level() instanceof ServerLevel sl) {
            StormData sd = StormData.get(sl);
            isStormActive = sd.isStormActive();
        } else if (player.level().isClientSide()) {
            isStormActive = player.level().isThundering();
        }

        if (player.level().isRainingAt(player.blockPosition()) || isStormActive) {
            player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 200, 1, false, false));
        }
    }
}
