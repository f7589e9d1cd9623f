/*
 * Draws the visuals for the second Flamberge skill on the DynTAC weapon each frame after the level
 * renders, driven entirely by the shared client skill state. A fractional clock from the ticks
 * since the skill started picks one of three phases. Each phase scales its geometry by its own
 * progress value p, which runs from 0 to 1. No state is kept between frames; every shape is
 * rebuilt from the clock and the actor's interpolated position.
 */
package cn.lanvovik.reverse_mc.client.flamberge;

import cn.lanvovik.reverse_mc.client.EffectOcclusion;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Flamberge weapon skill 2 FX.
 *
 *   0-13   CHARGE: bolts creep inward from a shrinking ring toward the feet, a glow disc grows
 *   14-23  WRAP: energy wrap around the player plus bolts creeping up the body
 *   24-39  OUTBURST: arcs firing in all directions, expanding rings and a ground disc
 */
@EventBusSubscriber(modid = "reverse_mc", value = Dist.CLIENT)
public final class DynTACSkill2FX {
    /**
     * Full length in ticks. WRAP_START and BURST_START split it into phases of 14, 10 and 16
     * ticks.
     */
    private static final int DURATION = 40;
    private static final int WRAP_START = 14;
    private static final int BURST_START = 24;

    private DynTACSkill2FX() {
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        // Nothing is drawn while the local player is spectating.
        if (mc.player != null && mc.player.isSpectator()) return;
        ClientLevel level = mc.level;
        if (!FlambergeClientState.isSkillActive() || !FlambergeClientState.isDynTACWeapon()) return;
        if (FlambergeClientState.getSkillId() != 2) return;
        long elapsed = level.getGameTime() - FlambergeClientState.getSkillStartTick();
        // A start tick in the future gives a negative elapsed value and is skipped, just like any
        // tick at or past the end.
        if (elapsed < 0 || elapsed >= DURATION) return;
        Entity actor = level.getEntity(FlambergeClientState.getActorId());
        if (!(actor instanceof LivingEntity player) || !player.isAlive()) return;
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(true);
        Vec3 camPos = event.getCamera().getPosition();
        Vec3 pos = player.getPosition(partial);
        long gameTime = level.getGameTime();
        float t = (float) elapsed + partial;

        // The frame is skipped when the player's mid-body is hidden from the camera.
        if (EffectOcclusion.anchorBlockedFromCamera(level, camPos, pos.add(0, player.getBbHeight() * 0.5, 0), mc.player)) {
            return;
        }

        VertexConsumer b = FxRenderTypes.additiveConsumer();
        int main = GoldenLightningFX.argb(255, 255, 214, 106);
        int branch = GoldenLightningFX.argb(232, 255, 238, 176);
        // Convergence point for the charge bolts, 0.1 above the feet.
        Vec3 feet = new Vec3(pos.x, pos.y + 0.1, pos.z);

        if (t < WRAP_START) {
            // CHARGE: energy creep from afar toward the feet with converging intensity
            float p = t / (float) WRAP_START;
            // Ten bolts 36 degrees apart, rotating 30 degrees per tick. Their ring shrinks from
            // 4.2 blocks to 4.2*0.15 ≈ 0.63 as p reaches 1, and their start heights cycle through
            // 0.3, 0.9 and 1.5.
            for (int i = 0; i < 10; i++) {
                double a = Math.toRadians(i * 36.0 + t * 30.0);
                double r = 4.2 * (1.0 - p * 0.85);
                Vec3 from = pos.add(Math.cos(a) * r, 0.3 + (i % 3) * 0.6, Math.sin(a) * r);
                // The creep amount min(1, 1.3p) saturates at p ≈ 0.77, about tick 10.8.
                GoldenLightningFX.creepBolt(b, from, feet, camPos, Math.min(1f, p * 1.3f),
                        main, branch, gameTime * 73 + i * 41);
            }
            // Growing energy glow at the feet
            GoldenLightningFX.disc(b, feet.x, feet.y + 0.02, feet.z, camPos, 0.5f + 0.5f * p,
                    GoldenLightningFX.argb((int) (224f * p), 255, 238, 176));
        } else if (t < BURST_START) {
            // WRAP: energy wrap around the player + bolts creeping from the feet up the body
            float p = (t - WRAP_START) / (float) (BURST_START - WRAP_START);
            GoldenLightningFX.wrapBolts(b, pos.add(0, player.getBbHeight() * 0.5, 0), player.getBbHeight(), camPos,
                        gameTime, 10, main, branch);
            // Six bolts 60 degrees apart turn 18 degrees per tick. Each runs from ankle height to
            // 90% of body height, twisting 0.6 radians around a circle of 0.7 times the body
            // width.
            for (int i = 0; i < 6; i++) {
                double a0 = Math.toRadians(i * 60.0 + t * 18.0);
                double a1 = a0 + 0.6;
                double rr = player.getBbWidth() * 0.7;
                Vec3 p0 = new Vec3(pos.x + Math.cos(a0) * rr, pos.y + 0.15, pos.z + Math.sin(a0) * rr);
                Vec3 p1 = new Vec3(pos.x + Math.cos(a1) * rr, pos.y + player.getBbHeight() * 0.9, pos.z + Math.sin(a1) * rr);
                GoldenLightningFX.creepBolt(b, p0, p1, camPos, Math.min(1f, 0.7f + p * 0.3f),
                            main, branch, gameTime * 89 + i * 23);
            }
        } else {
            // OUTBURST: arcs firing in all directions + expanding rings
            float p = (t - BURST_START) / (float) (DURATION - BURST_START);
            // alpha rises to 1 at p ≈ 0.36 and falls back to 0 at p ≈ 0.71 (about tick 35.4), then
            // stays at 0. For p = 0.5 it is sin(0.7π) ≈ 0.81. It fades the rings and the disc but
            // not the bolts.
            float alpha = (float) Math.sin(Math.min(1f, p * 1.4f) * Math.PI);
            int boltCount = 22;
            for (int i = 0; i < boltCount; i++) {
                double a = Math.toRadians(i * (360.0 / boltCount) + t * 26.0);
                double rise = 1.0f + 2.2f * p;
                double spread = 0.4f + 1.4f * p;
                Vec3 from = pos.add(0, player.getBbHeight() * 0.45, 0);
                Vec3 to = pos.add(Math.cos(a) * spread, player.getBbHeight() * 0.6 + rise, Math.sin(a) * spread);
                // Each arc is drawn as two bolts through a bend point 0.6 below its tip, and the
                // bend wobbles with t and the bolt index.
                Vec3 bend = to.add(Math.sin(t * 0.9 + i) * 0.5, -0.6f, Math.cos(t * 0.7 + i) * 0.5);
                // Seeds differ per bolt index and per segment (+13), and they change once per game
                // tick.
                GoldenLightningFX.bolt(b, from, bend, camPos, 0.07f, main, branch, gameTime * 83 + i * 47);
                GoldenLightningFX.bolt(b, bend, to, camPos, 0.06f, main, branch, gameTime * 83 + i * 47 + 13);
            }
            // Two counter-rotating rings rising over the player, plus a ground disc
            float ringH = player.getBbHeight() * 0.4f + 2.4f * p;
            // The first ring spins at +26 degrees per tick and the second at -20, so they turn in
            // opposite directions while both grow and rise with p.
            GoldenLightningFX.ring(b, pos.x, pos.y + ringH, pos.z, camPos, 0.6f + 2.2f * p, 0.14f,
                    t * 26, GoldenLightningFX.argb((int) (255f * alpha), 255, 238, 176),
                    GoldenLightningFX.argb((int) (224f * alpha), 255, 214, 106), 40);
            GoldenLightningFX.ring(b, pos.x, pos.y + (1.2f + 3.0f * p), pos.z, camPos, 0.6f + 1.6f * p, 0.10f,
                    -t * 20, GoldenLightningFX.argb((int) (248f * alpha), 255, 214, 106), -1, 28);
            GoldenLightningFX.disc(b, pos.x, pos.y + 0.06, pos.z, camPos, 0.8f + 1.2f * p,
                    GoldenLightningFX.argb((int) (160f * alpha), 255, 255, 232));
        }

        // Ends the batch started by additiveConsumer; it is reached on every frame that passed the
        // checks above.
        FxRenderTypes.endBatch();
    }

}
