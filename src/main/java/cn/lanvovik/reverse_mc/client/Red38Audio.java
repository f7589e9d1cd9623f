/*
 * Plays two looping sounds, a jet and a wind, for each active Red38 craft near the player. The
 * client tick stops and forgets every loop when the level changes. It then drops entries whose
 * loops have both stopped, and starts or restarts loops for each craft with a non-zero mode within
 * 64 blocks, keyed by entity id. Each Engine follows its craft's position and eases volume and
 * pitch toward targets set by speed and boosting. It stops itself when the craft is gone, in
 * another level, or more than 80 blocks away.
 */
package cn.lanvovik.reverse_mc.client;

import cn.lanvovik.reverse_mc.entity.red38.Red38Entity;
import cn.lanvovik.reverse_mc.sound.ModSounds;

import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/** Layers the jet loop with a separate wind loop whose level follows airspeed. */
@EventBusSubscriber(modid = "reverse_mc", value = Dist.CLIENT)
public final class Red38Audio {
    /**
     * Maps an entity id to its pair of loops: index 0 is the jet and index 1 is the wind.
     */
    private static final ConcurrentHashMap<Integer, Engine[]> ENGINES = new ConcurrentHashMap<>();
    /**
     * Holds the last seen level, compared by reference, so leaving a world (null) also clears the
     * map.
     */
    private static Object world;

    private Red38Audio() {
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        var mc = Minecraft.getInstance();
        if (world != mc.level) {
            ENGINES.values().forEach(pair -> {
                pair[0].finish();
                pair[1].finish();
            });
            ENGINES.clear();
            world = mc.level;
        }
        if (mc.level == null || mc.player == null || mc.isPaused()) return;
        // An entry is dropped only once both loops have stopped; a loop that faded out on its own
        // is recreated below while the craft is still active.
        ENGINES.entrySet().removeIf(e -> e.getValue()[0].isStopped() && e.getValue()[1].isStopped());
        for (Entity entity : mc.level.entitiesForRendering()) {
            if (!(entity instanceof Red38Entity craft) || craft.mode() == 0
                    || craft.distanceToSqr(mc.player) > 64.0 * 64.0) continue;
            var pair = ENGINES.computeIfAbsent(craft.getId(), id -> {
                var jet = new Engine(craft, false);
                var wind = new Engine(craft, true);
                mc.getSoundManager().play(jet);
                mc.getSoundManager().play(wind);
                return new Engine[]{jet, wind};
            });
            for (int i = 0; i < 2; i++) {
                if (pair[i].isStopped()) {
                    pair[i] = new Engine(craft, i == 1);
                    mc.getSoundManager().play(pair[i]);
                }
            }
        }
    }

    private static final class Engine extends AbstractTickableSoundInstance {
        private final Red38Entity craft;
        private final boolean wind;

        Engine(Red38Entity craft, boolean wind) {
            super(wind ? ModSounds.RED38_WIND.get() : ModSounds.RED38_JET.get(),
                    SoundSource.PLAYERS, RandomSource.create());
            this.craft = craft;
            this.wind = wind;
            // Volume starts near zero and is eased up in tick, which fades each loop in.
            this.looping = true;
            this.delay = 0;
            this.volume = 0.01F;
            x = craft.getX();
            y = craft.getY();
            z = craft.getZ();
        }

        @Override
        public boolean canStartSilent() {
            return true;
        }

        @Override
        public void tick() {
            var mc = Minecraft.getInstance();
            if (craft.isRemoved() || mc.player == null || craft.level() != mc.level
                    || craft.distanceToSqr(mc.player) > 80.0 * 80.0) {
                stop();
                return;
            }
            x = craft.getX();
            y = craft.getY();
            z = craft.getZ();
            // Normalizes speed into 0..1; for example, a speed of 1.5 gives 0.5.
            float speed = Mth.clamp(craft.speed() / 3.0F, 0, 1);
            float target;
            if (craft.mode() == 0) {
                target = 0;
            } else if (wind) {
                target = speed * 0.40F;
            } else {
                // Quiet at idle, louder with speed, loudest while boosting.
                target = craft.boosting() ? 0.72F : 0.13F + speed * 0.16F;
            }
            // Each tick moves the volume 12 percent of the way to the target. From 0.01 toward
            // 0.21, the first step gives 0.034.
            volume = Mth.lerp(0.12F, volume, target);
            pitch = Mth.lerp(0.08F, pitch, wind ? 0.85F + speed * 0.35F
                    : 0.75F + speed * 0.50F + (craft.boosting() ? 0.16F : 0));
            // When the mode drops to 0, the loop fades out and stops itself. The client tick then
            // removes the pair once both loops are stopped.
            if (craft.mode() == 0 && volume < 0.005) stop();
        }

        void finish() {
            stop();
        }
    }
}
