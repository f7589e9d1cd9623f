/*
 * Drives a short, timed series of additive hit visuals on the Flamberge skill's target. A client
 * tick handler watches the shared skill state. At fixed tick offsets from the skill start it adds
 * one Fx per hit to the static EFFECTS list. The render handler draws every live entry each frame
 * and then flushes the batch. Both handlers share EFFECTS and lastSpawned: the tick handler
 * removes expired entries, and the render handler also skips anything outside its six-tick window.
 * Drawing uses camera-relative coordinates and a progress value p, which the envelope turns into
 * alpha.
 */
package cn.lanvovik.reverse_mc.client.flamberge;

import cn.lanvovik.reverse_mc.client.EffectOcclusion;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Spawns and renders the three hit effects of the Flamberge skill on its target:
 * a thrust followed by two arc slashes.
 */
@EventBusSubscriber(modid = "reverse_mc", value = Dist.CLIENT)
public final class FlambergeSlashFX {
    /**
     * Effect kind codes stored in Fx.type and dispatched by the switch in onRenderLevelStage; any
     * other value draws nothing.
     */
    private static final int TYPE_THRUST = 0;
    private static final int TYPE_SLASH1 = 1;
    private static final int TYPE_SLASH2 = 2;

    /**
     * Lifetime of each effect in game ticks; it is used both to expire entries and as the divisor
     * for p.
     */
    private static final int DURATION_TICKS = 6;
    /**
     * Highest phase (1 to 3) spawned in the current skill use, or -1 between uses, so each phase
     * spawns only once per use.
     */
    private static int lastSpawned = -1;

    /**
     * Live effects in spawn order; each keeps the world position captured at spawn, so an effect
     * does not follow a target that moves.
     */
    private static final List<Fx> EFFECTS = new ArrayList<>();

    private FlambergeSlashFX() {
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Without a level or player nothing expires or spawns until one exists.
        if (mc.level == null || mc.player == null) return;
        ClientLevel level = mc.level;

        // Expiry runs before the skill checks so effects still fade out after the skill ends; an
        // effect started at tick 100 is removed on the tick where game time reaches 106.
        EFFECTS.removeIf(fx -> level.getGameTime() - fx.startTick() >= DURATION_TICKS);

        // lastSpawned is reset only while the skill is inactive, so the next use starts again from
        // the thrust.
        if (!FlambergeClientState.isSkillActive()) {
            lastSpawned = -1;
            return;
        }

        if (FlambergeClientState.getSkillId() != 1 || !FlambergeClientState.isFlambergeWeapon())
            return;

        long elapsed = level.getGameTime() - FlambergeClientState.getSkillStartTick();
        // Spawning happens only in the first 23 ticks after the skill start; a negative elapsed
        // value, meaning a start tick in the future, is ignored too.
        if (elapsed < 0 || elapsed >= 23L) return;

        Entity target = level.getEntity(FlambergeClientState.getTargetId());
        // A missing, non-living or dead target spawns nothing this tick, but phases already
        // spawned stay recorded.
        if (!(target instanceof LivingEntity living) || !living.isAlive()) return;

        // Effects are centred on the middle of the target's bounding box, not on its feet.
        Vec3 center = living.getBoundingBox().getCenter();

        // Thrust
        if (lastSpawned < 1 && elapsed >= 5) {
            // The else-if chain spawns at most one phase per tick, at elapsed 5, 10 and 16; if
            // elapsed jumped from 4 to 12, the thrust spawns then and the first slash follows on
            // the next tick.
            lastSpawned = 1;
            EFFECTS.add(new Fx(TYPE_THRUST, center, level.getGameTime()));
        }
        // First arc slash
        else if (lastSpawned < 2 && elapsed >= 10) {
            lastSpawned = 2;
            EFFECTS.add(new Fx(TYPE_SLASH1, center, level.getGameTime()));
        }
        // Second arc slash
        else if (lastSpawned < 3 && elapsed >= 16) {
            lastSpawned = 3;
            EFFECTS.add(new Fx(TYPE_SLASH2, center, level.getGameTime()));
        }
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Drawing happens once per frame at the AFTER_LEVEL stage; every other stage returns at
        // once.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || EFFECTS.isEmpty()) return;

        ClientLevel level = mc.level;
        long now = level.getGameTime();
        // The partial tick lets p advance smoothly between game ticks.
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(true);
        Vec3 camPos = event.getCamera().getPosition();

        // All effects share one additive vertex consumer and a single endBatch at the end of the
        // frame.
        VertexConsumer buffer = FxRenderTypes.additiveConsumer();

        for (Fx fx : EFFECTS) {
            long age = now - fx.startTick();
            // Covers entries that expire between the tick-based removal and this frame, and any
            // entry whose start tick lies ahead of the current time.
            if (age < 0 || age >= DURATION_TICKS) continue;
            // Effects whose anchor EffectOcclusion reports as blocked from the camera are skipped
            // outright rather than faded.
            if (EffectOcclusion.anchorBlockedFromCamera(level, camPos, fx.pos(), mc.player)) continue;

            // p runs from 0 to just under 1 over the lifetime; for age 3 and partial 0.5 it is 3.5
            // / 6, about 0.58.
            float p = (age + partial) / (float) DURATION_TICKS;
            switch (fx.type()) {
                case TYPE_THRUST -> drawThrust(buffer, fx.pos(), camPos, p);
                // The two slashes differ only in their centre angle in radians: 0.65 and 2.30
                // point their arcs in different directions in the camera-facing plane.
                case TYPE_SLASH1 -> drawSlashArc(buffer, fx.pos(), camPos, p, 0.65f, now);
                case TYPE_SLASH2 -> drawSlashArc(buffer, fx.pos(), camPos, p, 2.30f, now);
                default -> {
                }
            }
        }

        FxRenderTypes.endBatch();
    }

    /**
     * Fade envelope in [0, 1] that ramps in over the first 18% of p and out over the last 25%; p =
     * 0.05 gives 0.28, p = 0.5 gives 1 and p = 0.9 gives 0.4.
     */
    private static float env(float p) {
        float in = Math.min(1.0f, p / 0.18f);
        float out = Math.min(1.0f, (1.0f - p) / 0.25f);
        return Math.min(in, out);
    }

    // =========================================================================
    //  THRUST
    // =========================================================================

    private static void drawThrust(VertexConsumer b, Vec3 pos, Vec3 camPos, float p) {
        float e = env(p);
        // Frames that are almost invisible emit no geometry.
        if (e <= 0.02f) return;

        // The column narrows from 0.55 to 0.40 blocks as p goes from 0 to 1.
        float colW = 0.55f - 0.15f * p;
        float pillarBot = (float) (pos.y - 1.0);
        float pillarTop = (float) (pos.y + 2.4f);
        addPillarQuad(b, pos, camPos, pillarBot, pillarTop, colW,
                argb((int) (e * 70f), 138, 10, 10));

        // The ground ring grows from radius 0.7 to 3.1 over the lifetime and sits 0.15 below the
        // centre; a thin core ring at 94% of that radius sits just above it.
        float r = 0.7f + 2.4f * p;
        int ringColor = argb((int) (e * 200f), 204, 48, 24);
        int ringDark = argb((int) (e * 120f), 112, 8, 8);
        drawRing(b, (float) (pos.x - camPos.x), (float) (pos.y - 0.15f - camPos.y),
                (float) (pos.z - camPos.z), r, 0.30f, ringColor, ringDark);

        int coreColor = argb((int) (e * 210f), 255, 232, 224);
        drawRing(b, (float) (pos.x - camPos.x), (float) (pos.y - 0.10f - camPos.y),
                (float) (pos.z - camPos.z), r * 0.94f, 0.08f, coreColor, coreColor);

        FxKit.shockWave(b, pos, camPos, p, 1.35f, 777L, argb(255, 204, 48, 24), argb(255, 96, 8, 4));

        // Flame particles are added from the render path, so their number depends on frame rate:
        // on average 0.4 per frame while e is above 0.3.
        if (e > 0.3f && Math.random() < 0.4f) {
            ClientLevel lvl = Minecraft.getInstance().level;
            if (lvl != null) {
                lvl.addParticle(ParticleTypes.FLAME,
                        pos.x + (Math.random() - 0.5) * 0.6,
                        pos.y + 0.2,
                        pos.z + (Math.random() - 0.5) * 0.6,
                        (Math.random() - 0.5) * 0.06, 0.03 + Math.random() * 0.04, (Math.random() - 0.5) * 0.06);
            }
        }
    }

    // =========================================================================
    //  ARC SLASHES
    // =========================================================================

    private static void drawSlashArc(VertexConsumer b, Vec3 pos, Vec3 camPos, float p, float centerRad, long now) {
        float e = env(p);
        if (e <= 0.02f) return;

        // Builds a basis facing the camera: forward points from the effect to the camera, right is
        // horizontal, and up completes the set, so arc angles turn from right toward up on screen.
        Vec3 toCam = camPos.subtract(pos);
        double fl = toCam.length();
        if (fl < 0.0001) return;
        Vec3 forward = toCam.scale(1.0 / fl);

        Vec3 worldUp = new Vec3(0, 1, 0);
        Vec3 right = forward.cross(worldUp);
        double rl = right.length();
        // When the camera is straight above or below the effect, forward is parallel to world up,
        // the cross product vanishes and the slash is skipped for that frame.
        if (rl < 0.0001) return;
        right = right.normalize();
        Vec3 up = right.cross(forward).normalize();

        // The wobble uses whole game ticks, so the arc angle changes once per tick, by up to 0.15
        // radians either way, rather than once per frame.
        float spin = (float) Math.sin(now * 0.35f) * 0.15f;
        float c0 = centerRad + spin;
        // Over its life the arc grows 18% in radius; it sweeps 1.15 radians either side of its
        // centre, about 132 degrees in total.
        float grow = 1.0f + 0.18f * p;
        float sweep = 1.15f;

        // Alpha from 0 to 255 taken from the envelope; the outer halo uses half and a third of it.
        int ai = (int) (e * 255f);

        // Three nested bands: a faint dark halo, the main band going from black inside to red
        // outside, and a thin bright band at the inner rim.
        drawArcBand(b, pos, camPos, right, up, c0 - sweep, c0 + sweep,
                2.35f * grow, 2.90f * grow, argb(ai / 2, 16, 2, 2), argb(ai / 3, 8, 1, 1));
        drawArcBand(b, pos, camPos, right, up, c0 - sweep, c0 + sweep,
                1.35f * grow, 2.30f * grow, argb(ai, 0, 0, 0), argb(ai, 138, 10, 6));
        drawArcBand(b, pos, camPos, right, up, c0 - sweep, c0 + sweep,
                1.15f * grow, 1.42f * grow, argb(ai, 0, 0, 0), argb(ai, 255, 232, 216));

        // The seed depends on the centre angle, so each slash type passes its own seed to
        // FxKit.emberSwarm.
        long seed = 2000L + (long) (centerRad * 100f);
        FxKit.emberSwarm(b, pos.add(0.0, 0.8, 0.0), camPos, p, 18, 1.7f, 1.5f, seed + 5L,
                argb(255, 204, 64, 16), argb(255, 160, 20, 4), argb(255, 255, 228, 176));

        if (e > 0.3f && Math.random() < 0.3f) {
            ClientLevel lvl = Minecraft.getInstance().level;
            if (lvl != null) {
                lvl.addParticle(ParticleTypes.FLAME,
                        pos.x + (Math.random() - 0.5) * 1.0,
                        pos.y + 0.5 + Math.random() * 0.8,
                        pos.z + (Math.random() - 0.5) * 1.0,
                        (Math.random() - 0.5) * 0.04, 0.02 + Math.random() * 0.03, (Math.random() - 0.5) * 0.04);
            }
        }
    }

    /**
     * Splits an annular arc from angle a0 to a1 into 14 quads around pos in the right/up plane,
     * each spanning radius rIn to rOut; inner corners take colInner and outer corners colOuter,
     * giving a radial gradient.
     */
    private static void drawArcBand(VertexConsumer b, Vec3 pos, Vec3 camPos, Vec3 right, Vec3 up,
                                    float a0, float a1, float rIn, float rOut, int colInner, int colOuter) {
        int segments = 14;
        for (int i = 0; i < segments; i++) {
            float t0 = a0 + (a1 - a0) * i / segments;
            float t1 = a0 + (a1 - a0) * (i + 1) / segments;

            Vec3 in0 = pos.add(right.scale((float) Math.cos(t0) * rIn)).add(up.scale((float) Math.sin(t0) * rIn));
            Vec3 out0 = pos.add(right.scale((float) Math.cos(t0) * rOut)).add(up.scale((float) Math.sin(t0) * rOut));
            Vec3 in1 = pos.add(right.scale((float) Math.cos(t1) * rIn)).add(up.scale((float) Math.sin(t1) * rIn));
            Vec3 out1 = pos.add(right.scale((float) Math.cos(t1) * rOut)).add(up.scale((float) Math.sin(t1) * rOut));

            quad(b, in0, in1, out1, out0, camPos, colInner, colInner, colOuter, colOuter);
        }
    }

    // =========================================================================
    //  HELPERS
    // =========================================================================

    private static void drawRing(VertexConsumer b, float cx, float cy, float cz,
                                 float radius, float thickness, int color, int colorDark) {
        // Draws a flat horizontal ring around the camera-relative centre (cx, cy, cz) as 32 quads,
        // with color and colorDark alternating by segment; the inner radius is clamped to 0.01, so
        // a thickness larger than the radius still draws.
        int segments = 32;
        float rIn = Math.max(0.01f, radius - thickness);

        for (int i = 0; i < segments; i++) {
            float a0 = (float) (i * Math.PI * 2.0 / segments);
            float a1 = (float) ((i + 1) * Math.PI * 2.0 / segments);

            float x00 = cx + (float) Math.cos(a0) * rIn;
            float z00 = cz + (float) Math.sin(a0) * rIn;
            float x01 = cx + (float) Math.cos(a0) * radius;
            float z01 = cz + (float) Math.sin(a0) * radius;
            float x10 = cx + (float) Math.cos(a1) * rIn;
            float z10 = cz + (float) Math.sin(a1) * rIn;
            float x11 = cx + (float) Math.cos(a1) * radius;
            float z11 = cz + (float) Math.sin(a1) * radius;

            boolean bright = i % 2 == 0;
            int vertexColor = bright ? color : colorDark;
            b.addVertex(x00, cy, z00).setColor(vertexColor);
            b.addVertex(x10, cy, z10).setColor(vertexColor);
            b.addVertex(x11, cy, z11).setColor(vertexColor);
            b.addVertex(x01, cy, z01).setColor(vertexColor);
        }
    }

    /**
     * Draws two crossed vertical quads of the given width at pos: one faces the horizontal
     * direction to the camera and the other is turned a quarter turn from it, so the column keeps
     * some width from any side; bot and top are added to the camera-relative centre height.
     */
    private static void addPillarQuad(VertexConsumer b, Vec3 pos, Vec3 camPos,
                                      float bot, float top, float width, int color) {
        Vec3 toCam = camPos.subtract(pos);
        double fl = toCam.length();
        if (fl < 0.0001) return;
        Vec3 fwd = toCam.scale(1.0 / fl);
        // Horizontal perpendicular to the direction to the camera; it is zero only when the camera
        // is directly above or below, and then nothing is drawn.
        Vec3 right = new Vec3(-fwd.z, 0, fwd.x);
        double rl = right.length();
        if (rl < 0.0001) return;
        right = right.scale(1.0 / rl).scale(width / 2.0);
        Vec3 ca = pos.subtract(camPos);

        float bx = (float) ca.x, by = (float) ca.y, bz = (float) ca.z;
        float rx = (float) right.x, rz = (float) right.z;

        b.addVertex(bx - rx, by + bot, bz - rz).setColor(color);
        b.addVertex(bx - rx, by + top, bz - rz).setColor(color);
        b.addVertex(bx + rx, by + top, bz + rz).setColor(color);
        b.addVertex(bx + rx, by + bot, bz + rz).setColor(color);

        // Rotates the half-width vector 90 degrees about the vertical axis for the second quad.
        Vec3 cross = new Vec3(right.z, 0, -right.x);
        b.addVertex(bx - (float) cross.x, by + bot, bz - (float) cross.z).setColor(color);
        b.addVertex(bx - (float) cross.x, by + top, bz - (float) cross.z).setColor(color);
        b.addVertex(bx + (float) cross.x, by + top, bz + (float) cross.z).setColor(color);
        b.addVertex(bx + (float) cross.x, by + bot, bz + (float) cross.z).setColor(color);
    }

    /**
     * Emits one quad with its corners in the given order, turning each world position into
     * camera-relative floats so vertices stay precise far from the world origin.
     */
    private static void quad(VertexConsumer b,
                             Vec3 cornerA, Vec3 cornerB, Vec3 cornerC, Vec3 cornerD, Vec3 camPos,
                             int colA, int colB, int colC, int colD) {
        b.addVertex((float) (cornerA.x - camPos.x), (float) (cornerA.y - camPos.y), (float) (cornerA.z - camPos.z)).setColor(colA);
        b.addVertex((float) (cornerB.x - camPos.x), (float) (cornerB.y - camPos.y), (float) (cornerB.z - camPos.z)).setColor(colB);
        b.addVertex((float) (cornerC.x - camPos.x), (float) (cornerC.y - camPos.y), (float) (cornerC.z - camPos.z)).setColor(colC);
        b.addVertex((float) (cornerD.x - camPos.x), (float) (cornerD.y - camPos.y), (float) (cornerD.z - camPos.z)).setColor(colD);
    }

    /**
     * Packs the channels into one ARGB int with each masked to 8 bits; for example, argb(200, 204,
     * 48, 24) puts 200 in the top byte.
     */
    private static int argb(int alpha, int r, int g, int b) {
        return ((alpha & 0xFF) << 24) | ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF);
    }

    /**
     * One spawned effect: its kind code, its world-space anchor and the game tick that its age is
     * measured from.
     */
    private record Fx(int type, Vec3 pos, long startTick) {
    }
}
