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
 * Skill 3 render FX for the Flamberge.
 *
 * <p>Fire-sword combo over 100 ticks, driven by tick-based phases:</p>
 *
 * <ol>
 *   <li>Ticks 5-18: <b>Thrust</b> — a lancing flame tongue in front of the
 *       caster, a white-hot core line, a backward tail, an expanding ground
 *       ring and an ember shockwave.</li>
 *   <li>Ticks 20 / 40 / 60: <b>Slashes 1-3</b> — a flame-filled crescent arc
 *       anchored at the <b>target</b> (or the caster if there is none), with
 *       flame tongues, sparks and an ember swarm. The arc side alternates
 *       (+1 / -1 / +1). Each slash also launches a sword-qi projectile from
 *       the caster.</li>
 *   <li>Tick 75 onward: <b>Channel Fire</b> — layered flame jets, licking
 *       tongues, air rings, swirling flames, a core disc, embers, a helix and
 *       a shockwave in front of the caster.</li>
 * </ol>
 *
 * <p>Everything is emitted per frame into
 * {@code FxRenderTypes.additiveConsumer()}, plus occasional vanilla flame /
 * lava particles. Nothing is drawn when the caster is hidden from the
 * camera.</p>
 */
@EventBusSubscriber(modid = "reverse_mc", value = Dist.CLIENT)
public final class FlambergeSkill3FX {

    // ---- Timing ------------------------------------------------------------
    private static final int DURATION = 100;
    private static final int DASH_START = 5;
    private static final int DASH_END = 15;
    private static final int THRUST_TICK = 15;           // Thrust frame.
    private static final int SLASH1_TICK = 20;
    private static final int SLASH2_TICK = 40;
    private static final int SLASH3_TICK = 60;
    /** Start of the channel animation envelope. */
    private static final int CHANNEL_START = 75;
    /** Sword-qi constants. */
    private static final float QI_SPEED = 1.00f;          // blocks / tick
    private static final float QI_MAX_TRAVEL = 12.0f;     // blocks

    // Effect type IDs.
    private static final int TYPE_SLASH = 0;
    private static final int TYPE_QI = 1;

    private record Fx(int type, Vec3 origin, Vec3 dir, long spawnTick, float slashSign) {}

    private static final List<Fx> EFFECTS = new ArrayList<>();
    private static int lastSpawned = -1;
    private static Vec3 slashAnchor = null;

    private FlambergeSkill3FX() {}

    // =========================================================================
    //  Client tick
    // =========================================================================
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;
        ClientLevel level = mc.level;
        long now = level.getGameTime();

        // Slashes are dropped once 11 ticks old and qi once 13 ticks old; the render loop uses the
        // same limits, so the two must change together. This pruning runs before the skill check,
        // so finished effects still expire after the skill ends.
        EFFECTS.removeIf(fx -> now - fx.spawnTick() >= (fx.type() == TYPE_QI ? 13 : 11));

        if (!FlambergeClientState.isSkillActive()
                || !FlambergeClientState.isFlambergeWeapon()
                || FlambergeClientState.getSkillId() != 3) {
            // Resetting here is the only thing that re-arms the stage counter and drops the target
            // anchor; without it a second cast would spawn no slashes.
            lastSpawned = -1;
            slashAnchor = null;
            return;
        }

        long elapsed = now - FlambergeClientState.getSkillStartTick();
        // The elapsed window must stay in step with the identical check in onRenderLevelStage;
        // otherwise effects would spawn without ever being drawn, or the other way round.
        if (elapsed < 0 || elapsed >= DURATION) return;

        Entity actor = level.getEntity(FlambergeClientState.getActorId());
        if (!(actor instanceof LivingEntity living) || !living.isAlive()) return;

        Vec3 origin = living.position();
        Vec3 dir = computeDir(level, living);
        // The anchor follows a living target's bounding-box centre every tick, but it keeps the
        // last seen position after the target dies or disappears. It falls back to the caster only
        // when no target was ever seen during this cast.
        Entity target = level.getEntity(FlambergeClientState.getTargetId());
        if (target instanceof LivingEntity t && t.isAlive()) {
            slashAnchor = t.getBoundingBox().getCenter();
        }
        if (slashAnchor == null) slashAnchor = origin;

        // lastSpawned is a one-way stage counter, so each stage fires exactly once per cast even
        // if several thresholds pass in one tick (for example after a lag spike, all three slashes
        // spawn together). Stage 1 marks the thrust and adds no effect instance, because the
        // thrust is drawn directly from elapsed time.
        if (lastSpawned < 1 && elapsed >= THRUST_TICK) {
            lastSpawned = 1;
        }
        if (lastSpawned < 2 && elapsed >= SLASH1_TICK) {
            lastSpawned = 2;
            // Each slash captures the anchor and direction at spawn time, so later target movement
            // does not drag an arc that is already drawn. The qi always starts from the caster.
            EFFECTS.add(new Fx(TYPE_SLASH, slashAnchor, dir, now, +1f));
            EFFECTS.add(new Fx(TYPE_QI, origin, dir, now, 0f));
        }
        if (lastSpawned < 3 && elapsed >= SLASH2_TICK) {
            lastSpawned = 3;
            EFFECTS.add(new Fx(TYPE_SLASH, slashAnchor, dir, now, -1f));
            EFFECTS.add(new Fx(TYPE_QI, origin, dir, now, 0f));
        }
        if (lastSpawned < 4 && elapsed >= SLASH3_TICK) {
            lastSpawned = 4;
            EFFECTS.add(new Fx(TYPE_SLASH, slashAnchor, dir, now, +1f));
            EFFECTS.add(new Fx(TYPE_QI, origin, dir, now, 0f));
        }
    }

    /**
     * This returns a horizontal unit vector. It points toward the target when the target is more
     * than 0.5 blocks away horizontally, and otherwise along the flattened look vector. If the
     * caster looks straight up or down, it falls back to +Z so callers never receive a zero
     * vector.
     */
    private static Vec3 computeDir(ClientLevel level, LivingEntity living) {
        Entity target = level.getEntity(FlambergeClientState.getTargetId());
        if (target != null) {
            Vec3 to = new Vec3(target.getX() - living.getX(), 0, target.getZ() - living.getZ());
            double l = to.length();
            // The 0.5-block minimum avoids normalising a near-zero vector when the target stands
            // on top of the caster.
            if (l > 0.5) return to.scale(1.0 / l);
        }
        Vec3 look = living.getLookAngle();
        Vec3 flat = new Vec3(look.x, 0, look.z);
        double ll = flat.length();
        if (ll < 1e-4) return new Vec3(0, 0, 1);
        return flat.scale(1.0 / ll);
    }

    // =========================================================================
    //  Render
    // =========================================================================
    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;
        if (!FlambergeClientState.isSkillActive()
                || !FlambergeClientState.isFlambergeWeapon()
                || FlambergeClientState.getSkillId() != 3) return;

        ClientLevel level = mc.level;
        long elapsed = level.getGameTime() - FlambergeClientState.getSkillStartTick();
        if (elapsed < 0 || elapsed >= DURATION) return;

        Entity actor = level.getEntity(FlambergeClientState.getActorId());
        if (!(actor instanceof LivingEntity living) || !living.isAlive()) return;

        // The value true means the partial tick follows the level's pause/freeze state, so effects
        // stop moving when the game is paused.
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(true);
        Vec3 camPos = event.getCamera().getPosition();
        Vec3 pos = living.getPosition(partial);
        Vec3 dir = computeDir(level, living);
        // t continues smoothly between ticks. For example, elapsed 20 with partial 0.5 gives t =
        // 20.5.
        float t = elapsed + partial;

        // Skip everything when the caster is hidden from the camera.
        Vec3 anchor = pos.add(0, living.getBbHeight() * 0.4, 0);
        // Occlusion is tested at 40% of the caster's height. If that point is hidden, every phase
        // is skipped for this frame, including slashes anchored at the target.
        if (EffectOcclusion.anchorBlockedFromCamera(level, camPos, anchor, mc.player)) return;

        VertexConsumer buffer = FxRenderTypes.additiveConsumer();

        // ---- Phase 1. Thrust ---------------------------------------------
        if (t >= DASH_START && t < 18f) {
            drawThrust(buffer, pos, dir, camPos, t - DASH_START);
        }

        // ---- Phase 2. Effect instances (slashes + qi projectiles) -------
        for (Fx fx : EFFECTS) {
            long age = level.getGameTime() - fx.spawnTick();
            // A negative age can occur when the level's game time moves backwards, for example
            // after a world change. Such effects are skipped rather than drawn with a negative
            // progress value.
            if (age < 0) continue;
            float p = age + partial;
            // These limits must match the removal ages in onClientTick. The slash progress p/11
            // runs from 0 to 1.
            if (fx.type() == TYPE_SLASH && p < 11f) {
                drawFireSlash(buffer, fx.origin(), fx.dir(), camPos, p / 11f, fx.slashSign(), level.getGameTime());
            } else if (fx.type() == TYPE_QI && p < 13f) {
                drawSwordQi(buffer, fx.origin(), fx.dir(), camPos, p);
            }
        }

        // ---- Phase 3. Channel Fire (envelope starts at CHANNEL_START) ----
        if (t >= CHANNEL_START) {
            drawChannelFire(buffer, pos, dir, camPos, t);
        }

        // Geometry is queued into a shared additive buffer, so it must be flushed once after all
        // phases; drawing nothing in a frame still ends the batch.
        FxRenderTypes.endBatch();
    }

    // =========================================================================
    //  Phase 1 — Thrust
    //  A lancing flame tongue in front of the caster that flares up and fades
    //  again. An expanding ring and an ember shockwave mark the impact.
    // =========================================================================
    private static void drawThrust(VertexConsumer b, Vec3 pos, Vec3 dir, Vec3 camPos, float age) {
        float life = 13f;
        // This is a half-sine envelope over 13 ticks: 0 at age 0, peak 1 at age 6.5, and 0 again
        // at age 13. Ages beyond 13 are clamped to 1, which gives sin(pi), so the early return
        // hides the thrust.
        float fade = (float) Math.sin(Math.min(1f, age / life) * Math.PI);
        if (fade <= 0.03f) return;

        // Fire tongue extending forward, wider and dimmer toward the tip.
        int flameCount = 10;
        for (int i = 0; i < flameCount; i++) {
            // The value of u runs from 0.06 to about 0.91, so the tongue covers a distance of
            // roughly 0.6 to 3.7 blocks in front of the caster.
            float u = 0.06f + 0.94f * i / flameCount;
            float dist = 0.4f + u * 3.6f;
            float spread = 0.12f + 0.50f * u * u;
            Vec3 base = pos.add(dir.scale(dist)).add(0, 0.25f + u * 0.5f, 0);
            float h = 0.9f + 1.4f * u;
            float w = 0.30f + spread;
            // Alpha falls from about 151 near the caster to about 72 at the tip, scaled by fade.
            int alpha = (int) (fade * (64f + 96f * (1f - u)));
            int bottom = argb(alpha, 18, 0, 0);
            // The top alpha is kept at 2 or more so the gradient never hits exactly zero.
            int top = argb(Math.max(2, alpha / 3), 160, 20, 4);
            flameBillboard(b, base, camPos, h, w, bottom, top);
        }
        // Thin white-hot core through the middle
        Vec3 core0 = pos.add(0, 0.40f, 0);
        Vec3 core1 = pos.add(dir.scale(3.2f)).add(0, 0.70f, 0);
        line(b, core0, core1, camPos, 0.16f + 0.10f * fade,
                argb((int) (224f * fade), 255, 232, 192));

        // Tail trailing backward behind the caster.
        for (int i = 0; i < 5; i++) {
            // The value of u takes 0.15, 0.5, 0.85, 1.2 and 1.55. For u of 1 or more, the bottom
            // alpha factor (1-u) becomes zero or negative, and argb keeps only the low 8 bits of
            // that value.
            float u = 0.15f + 0.35f * i;
            Vec3 tailBase = pos.add(dir.scale(-u * 1.6f)).add(Math.sin(age * 0.8f + i * 2.1f) * 0.18f, 0.20f, 0);
            flameBillboard(b, tailBase, camPos, 0.6f + 0.3f * u, 0.26f,
                    argb((int) (48f * fade * (1f - u)), 16, 0, 0),
                    argb(2, 128, 12, 4));
        }

        // Impact ring at the caster's feet — expanding short-lived ring.
        float ringR = 0.6f + 1.6f * Math.min(1f, age / life);
        ring(b, pos.x, pos.y + 0.08f, pos.z, camPos, ringR, 0.16f, age * 14f,
                argb((int) (176f * fade), 90, 4, 2),
                argb((int) (96f * fade), 74, 4, 2),
                28);

        // Ember shockwave — visible outward burst at the thrust impact.
        float thrustA = Math.min(1f, age / life);
        // The fixed seed 332 keeps the shockwave pattern identical on every frame, so it does not
        // flicker.
        FxKit.shockWave(b, pos, camPos, thrustA, 1.3f, 332L,
                argb(255, 204, 48, 16), argb(255, 80, 6, 2));

        // Particles tracking the thrust.
        if (fade > 0.3f && Math.random() < 0.35f) {
            ClientLevel lvl = Minecraft.getInstance().level;
            if (lvl != null) {
                lvl.addParticle(net.minecraft.core.particles.ParticleTypes.FLAME,
                        pos.x + (Math.random() - 0.5) * 0.8,
                        pos.y + 0.3 + Math.random() * 0.5,
                        pos.z + (Math.random() - 0.5) * 0.8,
                        (Math.random() - 0.5) * 0.05, 0.02 + Math.random() * 0.03, (Math.random() - 0.5) * 0.05);
            }
        }
    }

    // =========================================================================
    //  Phase 2 — Fire Slash (crescent arc with solid flame body)
    //  Three stacked arc bands (outer fringe, main body, bright inner edge)
    //  in the plane facing the camera, centred on an angle biased by the
    //  slash sign, with flame tongues on the outer edge, sparks and embers.
    // =========================================================================
    private static void drawFireSlash(VertexConsumer b, Vec3 pos, Vec3 dir, Vec3 camPos,
                                      float p, float sign, long now) {
        // Envelope: fast in (15%), linear out (28%).
        float e = env(p);
        // env returns 0 at p = 0 and at p = 1. It rises to 1 by p = 0.15 and falls from p = 0.72.
        if (e <= 0.02f) return;

        Vec3 toCam = camPos.subtract(pos);
        double fl = toCam.length();
        // The arc plane faces the camera. The early returns cover a camera sitting on the anchor
        // or looking exactly straight up or down, where the cross product with world up would
        // vanish.
        if (fl < 1e-4) return;
        Vec3 forward = toCam.scale(1.0 / fl);
        Vec3 worldUp = new Vec3(0, 1, 0);
        Vec3 right = forward.cross(worldUp);
        double rl = right.length();
        if (rl < 1e-4) return;
        right = right.normalize();
        Vec3 up = right.cross(forward).normalize();

        // Subtle flicker on the crescent center so the arc pulses like fire.
        float spin = (float) Math.sin(now * 0.4f) * 0.18f;
        // The sign flips the arc centre to ±1.25 rad (about ±72°) in the screen plane, so
        // alternating slashes bulge to opposite sides. The sweep of ±1.2 rad makes each arc about
        // 137° wide.
        float c0 = sign * 1.25f + spin;              // center angle ±sign biased
        float grow = 1.0f + 0.22f * p;               // arc grows as burst forms
        float sweep = 1.20f;                         // angular half-width (~69°)

        // The bands use non-zero colours only on one radius. With additive blending, a black inner
        // colour therefore fades the band in toward the outer colour.
        int ai = (int) (e * 255f);
        // Outer glowing fringe
        drawArcBand(b, pos, camPos, right, up, c0 - sweep, c0 + sweep,
                2.25f * grow, 2.85f * grow,
                argb(ai / 2, 24, 3, 3),
                argb(ai / 3, 10, 1, 1));
        // Main body — hot fire with dark smoked edges
        drawArcBand(b, pos, camPos, right, up, c0 - sweep, c0 + sweep,
                1.35f * grow, 2.20f * grow,
                argb(ai, 0, 0, 0),
                argb(ai, 90, 4, 2));
        // Bright inner edge
        drawArcBand(b, pos, camPos, right, up, c0 - sweep, c0 + sweep,
                1.12f * grow, 1.40f * grow,
                argb(ai, 0, 0, 0),
                argb(ai, 255, 220, 192));
        // Fire tongues licking outward from the outer edge.
        drawFlameTongues(b, pos, camPos, right, up, c0 - sweep, c0 + sweep, 2.35f * grow, ai);

        // Sparks scattered along the band, drifting in and out radially.
        for (int i = 0; i < 7; i++) {
            // This simplifies to c0 - sweep + 2*sweep*(i+0.5)/7, which spaces the sparks at the
            // centres of seven equal slices of the arc.
            float a = c0 - sweep + (c0 + sweep - (c0 - sweep)) * ((i + 0.5f) / 7f);
            float rr = 2.90f * grow + 0.3f;
            Vec3 spark = pos
                    .add(right.scale((float) Math.cos(a) * rr))
                    .add(up.scale((float) Math.sin(a) * rr));
            float drift = (float) Math.sin(p * Math.PI + i) * 0.25f;
            Vec3 sp = spark.add(right.scale((float) Math.cos(a) * drift))
                    .add(up.scale((float) Math.sin(a) * drift));
            smallQuad(b, sp, camPos, 0.10f, argb((int) (208f * e), 176, 32, 8));
        }

        // Ember swarm bursting out from the slash.
        long fSeed = 4100L + (long) (sign * 100) + (long) (p * 7);
        FxKit.emberSwarm(b, pos.add(0, 0.9, 0), camPos, p,
                22, 1.9f, 1.7f, fSeed + 3, argb(255, 204, 64, 16), argb(255, 160, 20, 4),
                argb(255, 255, 230, 184));

        // Occasional in-world flame particles around the arc.
        if (e > 0.3f && Math.random() < 0.30f) {
            ClientLevel lvl = Minecraft.getInstance().level;
            if (lvl != null) {
                lvl.addParticle(net.minecraft.core.particles.ParticleTypes.FLAME,
                        pos.x + (Math.random() - 0.5) * 1.2,
                        pos.y + 0.6 + Math.random() * 1.0,
                        pos.z + (Math.random() - 0.5) * 1.2,
                        (Math.random() - 0.5) * 0.05, 0.02 + Math.random() * 0.04, (Math.random() - 0.5) * 0.05);
            }
        }
    }

    /**
     * Triangular flame tongues pointing radially outward from an arc edge,
     * each with a dark red base and a faint bright tip. Tongue length varies
     * per index.
     */
    private static void drawFlameTongues(VertexConsumer b, Vec3 pos, Vec3 camPos, Vec3 right, Vec3 up,
                                         float a0, float a1, float rBase, int ai) {
        int count = 10;
        for (int i = 0; i < count; i++) {
            float a = a0 + (a1 - a0) * (i + 0.5f) / count;
            Vec3 base = pos.add(right.scale((float) Math.cos(a) * rBase))
                    .add(up.scale((float) Math.sin(a) * rBase));

            // Outward (radial) direction in the arc plane.
            Vec3 out = new Vec3(
                    right.x * (float) Math.cos(a) + up.x * (float) Math.sin(a),
                    right.y * (float) Math.cos(a) + up.y * (float) Math.sin(a),
                    right.z * (float) Math.cos(a) + up.z * (float) Math.sin(a)
            );
            // With length 0.5 ± 0.45, each tongue is between 0.05 and 0.95 blocks long. Including
            // a0 makes the pattern differ between slash sides.
            float len = 0.50f + 0.45f * (float) Math.sin(i * 2.7f + a0 * 3f);
            Vec3 tip = base.add(out.scale(len));

            // Tongue width perpendicular to both `out` and the view direction.
            Vec3 perp = out.cross(camPos.subtract(pos));
            double pl = perp.length();
            // A tongue pointing straight at the camera has no visible width and is skipped.
            if (pl < 1e-4) continue;
            Vec3 side = perp.scale(1.0 / pl).scale(0.16f);

            Vec3 ca = base.subtract(camPos);
            Vec3 cb = base.add(side).subtract(camPos);
            Vec3 cc = base.subtract(side).subtract(camPos);
            Vec3 cd = tip.subtract(camPos);
            int cBottom = argb(ai / 2, 74, 4, 2);
            int cTip = argb(ai / 4, 255, 192, 112);
            // Each tongue is one quad of four vertices, as the buffer's quad mode expects: base,
            // one side, tip, other side.
            b.addVertex((float) ca.x, (float) ca.y, (float) ca.z).setColor(cBottom);
            b.addVertex((float) cb.x, (float) cb.y, (float) cb.z).setColor(cBottom);
            b.addVertex((float) cd.x, (float) cd.y, (float) cd.z).setColor(cTip);
            b.addVertex((float) cc.x, (float) cc.y, (float) cc.z).setColor(cBottom);
        }
    }

    /**
     * Sword qi — a crimson "air blade" flying forward from the caster.
     *
     * <p>Two camera-facing arc bands plus a core line, followed by two fading
     * ghost copies. Travels at {@code QI_SPEED} and fades out over
     * {@code QI_MAX_TRAVEL}. One is launched with each slash.</p>
     */
    private static void drawSwordQi(VertexConsumer b, Vec3 origin, Vec3 dir, Vec3 camPos,
                                    float age) {
        // At 1 block per tick, the qi reaches QI_MAX_TRAVEL at age 12 and stops drawing. The
        // 13-tick lifetime in the tick handler leaves one tick of slack.
        float dist = age * QI_SPEED;
        if (dist > QI_MAX_TRAVEL) return;
        Vec3 pos = origin.add(dir.scale(dist));
        float fade = Math.max(0f, 1f - dist / QI_MAX_TRAVEL);
        // A flash peaks at age 2 and ends at age 4. After that, e keeps a floor of 0.35 times the
        // distance fade.
        float flash = (float) Math.sin(Math.min(1f, age / 4f) * Math.PI);
        float e = fade * (0.35f + 0.65f * flash);
        if (e <= 0.02f) return;

        Vec3 toCam = camPos.subtract(pos);
        double fl = toCam.length();
        if (fl < 1e-4) return;
        Vec3 forward = toCam.scale(1.0 / fl);
        Vec3 worldUp = new Vec3(0, 1, 0);
        Vec3 right = forward.cross(worldUp);
        double rl = right.length();
        if (rl < 1e-4) return;
        right = right.normalize();
        Vec3 up = right.cross(forward).normalize();

        int ai = (int) (e * 255f);
        // Outer red trail — thicker and softer
        drawArcBand(b, pos, camPos, right, up, -0.9f, 0.9f, 0.5f, 1.0f,
                argb(ai / 2, 74, 4, 2), argb(ai, 90, 4, 2));
        // Bright core — dark body, pale core
        drawArcBand(b, pos, camPos, right, up, -0.7f, 0.7f, 0.42f, 0.62f,
                argb(ai, 28, 3, 2), argb(ai, 255, 224, 192));

        // Central core beam
        line(b, pos.add(dir.scale(-0.4f)), pos.add(dir.scale(+0.4f)).add(0, 0.1f, 0),
                camPos, 0.12f, argb(ai, 255, 232, 192));

        // Ghost copies trailing behind the qi
        for (int k = 1; k <= 2; k++) {
            float back = k * 0.55f;
            Vec3 bp = pos.add(dir.scale(-back));
            // The ghosts get 70% and 40% of the head's intensity.
            float be = e * (1f - k * 0.3f);
            if (be <= 0.02f) continue;
            drawArcBand(b, bp, camPos, right, up, -0.6f, 0.6f, 0.30f, 0.62f,
                    argb((int) (be * 90f), 58, 2, 2), argb((int) (be * 160f), 90, 4, 2));
        }
    }

    // =========================================================================
    //  Phase 3 — Channel Fire
    //  A pulsing stream of fire in front of the caster: layered flame jets,
    //  licking tongues, air rings, swirling flames, a bright core disc,
    //  embers, a helix and a shockwave.
    // =========================================================================
    private static void drawChannelFire(VertexConsumer b, Vec3 pos, Vec3 dir, Vec3 camPos, float t) {
        float ct = t - CHANNEL_START;
        float pulse = 0.8f + 0.2f * (float) Math.sin(t * 0.6f);
        // The channel fades in linearly over 4 ticks from CHANNEL_START. There is no fade-out; the
        // channel simply stops when elapsed reaches DURATION, at ct = 25.
        float fade = Math.min(1f, ct / 4f);                 // quick cast-in

        // side is dir rotated 90° in the horizontal plane. It stays unit length because computeDir
        // returns a flat unit vector.
        Vec3 side = new Vec3(-dir.z, 0, dir.x);

        // ---- 3a. Flame jets in front of the caster
        int jetCount = 22;
        for (int i = 0; i < jetCount; i++) {
            float u = (i + 0.5f) / jetCount;
            float dist = 0.5f + u * 6.0f;
            float spread = (0.25f + 1.10f * u) * pulse;
            float angOff = (float) Math.sin(t * 1.4f + i * 1.3f) * 0.4f;
            Vec3 base = pos.add(dir.scale(dist))
                    .add(side.scale(Math.sin(angOff) * spread * 0.60f))
                    .add(0, 0.30f + u * 0.90f + (float) Math.sin(t * 2.1f + i) * 0.15f, 0);
            float h = (1.2f + 1.8f * u) * pulse;
            float w = (0.40f + 0.80f * u) * pulse;
            int bottom = argb((int) (90f * fade * (1f - u * 0.5f)), 20, 0, 0);
            int mid = argb((int) (80f * fade * (1f - u * 0.4f)), 90, 4, 2);
            int top = argb(3, 160, 20, 4);
            flameBillboard3(b, base, camPos, h, w, bottom, mid, top);
        }

        // ---- 3b. Licking flame tongues along the fire's side edges
        int tongues = 14;
        for (int i = 0; i < tongues; i++) {
            float u = (i + 0.5f) / tongues;
            float dist = 0.7f + u * 5.2f;
            float angOff = (float) Math.sin(t * 2.6f + i * 2.7f) * 0.8f;
            Vec3 base = pos.add(dir.scale(dist))
                    .add(side.scale(angOff * (0.3f + 0.5f * u)))
                    .add(0, 0.5f + u * 0.7f + (float) Math.cos(t * 3.1f + i) * 0.2f, 0);
            flameBillboard(b, base, camPos,
                    (0.8f + 1.2f * u) * pulse,
                    (0.22f + 0.35f * u) * pulse,
                    argb((int) (64f * fade * (1f - u * 0.5f)), 10, 0, 0),
                    argb(2, 208, 32, 8));
        }

        // ---- 3c. Rotating rings in the air
        for (int k = 0; k < 4; k++) {
            float ringDist = 1.2f + k * 1.3f + (float) Math.sin(t * 0.8f + k) * 0.3f;
            Vec3 rc = pos.add(dir.scale(ringDist)).add(0, 0.3f + k * 0.5f, 0);
            float rr = 0.7f + k * 0.45f;
            ring(b, rc.x, rc.y, rc.z, camPos, rr, 0.14f,
                    t * (5f + k * 3f),
                    argb((int) (112f * fade), 144, 10, 6),
                    argb((int) (56f * fade), 112, 8, 4),
                    22);
        }

        // ---- 3d. Swirling flames weaving side to side
        for (int i = 0; i < 12; i++) {
            float u = (i + 0.5f) / 12f;
            float dist = 1.0f + u * 5.0f;
            float swirl = (float) (Math.sin(t * 1.8f + i * 2.4f) * (0.25f + 0.75f * u));
            Vec3 base = pos.add(dir.scale(dist))
                    .add(side.scale(swirl))
                    .add(0, 0.35f + u * 1.0f + (float) Math.sin(t * 2.4f + i * 1.7f) * 0.3f, 0);
            flameBillboard(b, base, camPos,
                    (0.6f + 0.9f * u) * pulse,
                    (0.20f + 0.30f * u) * pulse,
                    argb((int) (60f * fade * (1f - u * 0.5f)), 12, 0, 0),
                    argb(2, 200, 24, 6));
        }

        // ---- 3e. Bright pulsing core disc
        Vec3 corePos = pos.add(dir.scale(1.40f)).add(0, 0.60f, 0);
        disc(b, corePos.x, corePos.y, corePos.z, camPos,
                0.5f + 0.4f * pulse,
                argb((int) (154f * fade), 255, 232, 192));
        // ---- 3f. Crimson ember scatter
        for (int i = 0; i < 22; i++) {
            float u = (i + 0.5f) / 22f;
            float dist = 0.8f + u * 5.8f;
            float ang = (float) Math.sin(i * 7.3f + t * 2.4f) * 1.1f;
            Vec3 em = pos.add(dir.scale(dist))
                    .add(side.scale(ang * (0.4f + u * 1.0f)))
                    .add(0, 0.4f + u * 1.9f + (float) Math.sin(t * 3.0f + i * 2.2f) * 0.4f, 0);
            boolean hot = (i % 3) == 0;
            smallQuad(b, em, camPos, 0.09f + 0.07f * u,
                    argb((int) (208f * fade * (1f - u * 0.6f)),
                            hot ? 204 : 128,
                            hot ? 64 : 12,
                            hot ? 16 : 4));
        }

        // ---- 3g. Helix of flames running from the caster out along the stream.
        Vec3 helixBot = pos.add(0, 0.70, 0);
        Vec3 helixTop = pos.add(dir.scale(5.2)).add(0, 1.1, 0);
        FxKit.helix(b, helixBot, helixTop, camPos, 2.6f, 0.78f * pulse,
                t, 0.13f, argb(255, 204, 80, 24), argb(255, 160, 20, 4), 909L);

        // ---- 3h. Shockwave opening in front of the caster at channel entry.
        float open = Math.min(1f, ct / 10f);
        FxKit.shockWave(b, pos.add(dir.scale(1.0)), camPos, open, 1.4f, 911L,
                argb(255, 204, 48, 16), argb(255, 80, 6, 2));

        // In-world flame emitter in front of the caster.
        if (fade > 0.3f && Math.random() < 0.40f) {
            ClientLevel lvl = Minecraft.getInstance().level;
            if (lvl != null) {
                lvl.addParticle(net.minecraft.core.particles.ParticleTypes.FLAME,
                        pos.x + dir.x * 1.0 + (Math.random() - 0.5) * 0.6,
                        pos.y + 0.5 + Math.random() * 0.4,
                        pos.z + dir.z * 1.0 + (Math.random() - 0.5) * 0.6,
                        dir.x * 0.04 + (Math.random() - 0.5) * 0.03,
                        0.03 + Math.random() * 0.04,
                        dir.z * 0.04 + (Math.random() - 0.5) * 0.03);
                if (Math.random() < 0.15f) {
                    lvl.addParticle(net.minecraft.core.particles.ParticleTypes.LAVA,
                            pos.x + dir.x * 0.8, pos.y + 0.3, pos.z + dir.z * 0.8, 0, 0, 0);
                }
            }
        }
    }

    // =========================================================================
    //  Helpers
    // =========================================================================
    private static float env(float p) {
        // For example, p = 0.05 gives in = 0.33. At p = 0.86, out = 0.5.
        float in = Math.min(1f, p / 0.15f);
        float out = Math.min(1f, (1f - p) / 0.28f);
        return Math.min(in, out);
    }

    /**
     * Arc band on the plane defined by the right/up vectors, using separate
     * inner/outer radii and colors for a radial gradient.
     */
    private static void drawArcBand(VertexConsumer b, Vec3 pos, Vec3 camPos, Vec3 right, Vec3 up,
                                    float a0, float a1, float rIn, float rOut,
                                    int colInner, int colOuter) {
        int segments = 13;
        for (int i = 0; i < segments; i++) {
            // The arc is split into 13 equal segments. For a sweep of 2.4 rad, that is about 0.185
            // rad each.
            float t0 = a0 + (a1 - a0) * i / segments;
            float t1 = a0 + (a1 - a0) * (i + 1) / segments;

            Vec3 in0 = pos.add(right.scale((float) Math.cos(t0) * rIn))
                    .add(up.scale((float) Math.sin(t0) * rIn));
            Vec3 out0 = pos.add(right.scale((float) Math.cos(t0) * rOut))
                    .add(up.scale((float) Math.sin(t0) * rOut));
            Vec3 in1 = pos.add(right.scale((float) Math.cos(t1) * rIn))
                    .add(up.scale((float) Math.sin(t1) * rIn));
            Vec3 out1 = pos.add(right.scale((float) Math.cos(t1) * rOut))
                    .add(up.scale((float) Math.sin(t1) * rOut));

            // The vertex order is inner0, inner1, outer1, outer0, so that each segment forms a
            // non-twisted quad.
            quad(b, in0, in1, out1, out0, camPos, colInner, colInner, colOuter, colOuter);
        }
    }

    /**
     * Tapered flame billboard — two-stop gradient (base → tip). `height` is
     * how far above `base` the top sits; `width` is the width at the bottom.
     */
    private static void flameBillboard(VertexConsumer b, Vec3 base, Vec3 camPos,
                                       float height, float width,
                                       int colorBottom, int colorTop) {
        Vec3 toCam = base.subtract(camPos);
        double fl = toCam.length();
        if (fl < 1e-4) return;
        Vec3 fwd = toCam.scale(1.0 / fl);
        // The billboard turns only about the vertical axis, so flames stay upright. The returns
        // cover a camera directly above or below the base.
        Vec3 right = new Vec3(-fwd.z, 0, fwd.x);
        double rl = right.length();
        if (rl < 1e-4) return;
        right = right.normalize().scale(width / 2.0);
        Vec3 top = base.add(0, height, 0);

        // Taper: 0.35× width at the tip.
        Vec3 ca = base.subtract(camPos);
        Vec3 cb = top.subtract(camPos);

        float bx = (float) ca.x, by = (float) ca.y, bz = (float) ca.z;
        float tx = (float) cb.x, ty = (float) cb.y, tz = (float) cb.z;
        float rx = (float) right.x, rz = (float) right.z;
        // The top edge is scaled to 35% of the base half-width, which forms the taper.
        float tw = 0.35f;

        b.addVertex(bx - rx, by, bz - rz).setColor(colorBottom);
        b.addVertex(bx + rx, by, bz + rz).setColor(colorBottom);
        b.addVertex(tx + rx * tw, ty, tz + rz * tw).setColor(colorTop);
        b.addVertex(tx - rx * tw, ty, tz - rz * tw).setColor(colorTop);
    }

    /**
     * Three-stop flame billboard: base, mid (at 55% height) and tip colors,
     * tapering to 0.6× width at the mid and 0.28× at the tip.
     */
    private static void flameBillboard3(VertexConsumer b, Vec3 base, Vec3 camPos,
                                       float height, float width,
                                       int colorBottom, int colorMid, int colorTop) {
        Vec3 toCam = base.subtract(camPos);
        double fl = toCam.length();
        if (fl < 1e-4) return;
        Vec3 fwd = toCam.scale(1.0 / fl);
        Vec3 right = new Vec3(-fwd.z, 0, fwd.x);
        double rl = right.length();
        if (rl < 1e-4) return;
        right = right.normalize().scale(width / 2.0);
        Vec3 mid = base.add(0, height * 0.55f, 0);
        Vec3 top = base.add(0, height, 0);

        Vec3 ca = base.subtract(camPos);
        Vec3 cm = mid.subtract(camPos);
        Vec3 cb = top.subtract(camPos);

        float bx = (float) ca.x, by = (float) ca.y, bz = (float) ca.z;
        float mx = (float) cm.x, my = (float) cm.y, mz = (float) cm.z;
        float tx = (float) cb.x, ty = (float) cb.y, tz = (float) cb.z;
        float rx = (float) right.x, rz = (float) right.z;
        float mw = 0.60f, tw = 0.28f;

        b.addVertex(bx - rx, by, bz - rz).setColor(colorBottom);
        b.addVertex(bx + rx, by, bz + rz).setColor(colorBottom);
        // The two quads share the mid edge but list it in opposite order, so both keep the same
        // winding.
        b.addVertex(mx + rx * mw, my, mz + rz * mw).setColor(colorMid);
        b.addVertex(mx - rx * mw, my, mz - rz * mw).setColor(colorMid);

        b.addVertex(mx - rx * mw, my, mz - rz * mw).setColor(colorMid);
        b.addVertex(mx + rx * mw, my, mz + rz * mw).setColor(colorMid);
        b.addVertex(tx + rx * tw, ty, tz + rz * tw).setColor(colorTop);
        b.addVertex(tx - rx * tw, ty, tz - rz * tw).setColor(colorTop);
    }

    private static void ring(VertexConsumer b, double cx, double cy, double cz, Vec3 camPos,
                              float radius, float thickness, float rotDeg, int color, int colorDim, int segments) {
        double ox = cx - camPos.x;
        double oy = cy - camPos.y;
        double oz = cz - camPos.z;
        // The inner radius is clamped to at least 0.01 so a thickness larger than the radius
        // cannot invert the ring.
        float rIn = Math.max(0.01f, radius - thickness);
        for (int i = 0; i < segments; i++) {
            float a0 = (float) Math.toRadians(rotDeg + i * (360f / segments));
            float a1 = (float) Math.toRadians(rotDeg + (i + 1) * (360f / segments));
            double x00 = ox + Math.cos(a0) * rIn, z00 = oz + Math.sin(a0) * rIn;
            double x01 = ox + Math.cos(a0) * radius, z01 = oz + Math.sin(a0) * radius;
            double x10 = ox + Math.cos(a1) * rIn, z10 = oz + Math.sin(a1) * rIn;
            double x11 = ox + Math.cos(a1) * radius, z11 = oz + Math.sin(a1) * radius;
            // A negative colorDim disables the alternating stripe. Otherwise even segments use the
            // dim colour, and since rotDeg spins with time, the stripes appear to rotate.
            int c = (colorDim >= 0 && i % 2 == 0) ? colorDim : color;
            b.addVertex((float) x00, (float) oy, (float) z00).setColor(c);
            b.addVertex((float) x10, (float) oy, (float) z10).setColor(c);
            b.addVertex((float) x11, (float) oy, (float) z11).setColor(c);
            b.addVertex((float) x01, (float) oy, (float) z01).setColor(c);
        }
    }

    private static void disc(VertexConsumer b, double cx, double cy, double cz, Vec3 camPos,
                             float radius, int color) {
        double ox = cx - camPos.x;
        double oy = cy - camPos.y;
        double oz = cz - camPos.z;
        for (int i = 0; i < 14; i++) {
            float a0 = (float) Math.toRadians(i * (360f / 14f));
            float a1 = (float) Math.toRadians((i + 1) * (360f / 14f));
            // Each wedge repeats the centre as its fourth vertex, forming a degenerate quad that
            // renders as a triangle.
            b.addVertex((float) ox, (float) oy, (float) oz).setColor(color);
            b.addVertex((float) (ox + Math.cos(a0) * radius), (float) oy, (float) (oz + Math.sin(a0) * radius)).setColor(color);
            b.addVertex((float) (ox + Math.cos(a1) * radius), (float) oy, (float) (oz + Math.sin(a1) * radius)).setColor(color);
            b.addVertex((float) ox, (float) oy, (float) oz).setColor(color);
        }
    }

    private static void smallQuad(VertexConsumer b, Vec3 p, Vec3 camPos, float size, int color) {
        Vec3 toCam = p.subtract(camPos);
        double fl = toCam.length();
        if (fl < 1e-4) return;
        Vec3 fwd = toCam.scale(1.0 / fl);
        Vec3 right = new Vec3(-fwd.z, 0, fwd.x);
        double rl = right.length();
        if (rl < 1e-4) return;
        right = right.normalize().scale(size / 2.0);
        Vec3 up = new Vec3(0, 1, 0);
        Vec3 ca = p.subtract(camPos);
        float ox = (float) ca.x, oy = (float) ca.y, oz = (float) ca.z;
        float rx = (float) right.x, rz = (float) right.z;
        // The half-height s equals the horizontal half-width, so the quad is square.
        float s = size / 2f;
        b.addVertex(ox - rx, oy - s, oz - rz).setColor(color);
        b.addVertex(ox - rx, oy + s, oz - rz).setColor(color);
        b.addVertex(ox + rx, oy + s, oz + rz).setColor(color);
        b.addVertex(ox + rx, oy - s, oz + rz).setColor(color);
    }

    private static void line(VertexConsumer b, Vec3 a, Vec3 end, Vec3 camPos, float width, int color) {
        Vec3 dir = end.subtract(a);
        double len = dir.length();
        if (len < 1e-4) return;
        Vec3 n = dir.normalize();
        Vec3 cf = a.subtract(camPos);
        double cl = cf.length();
        // When the start point sits exactly at the camera, +Z is used as an arbitrary forward
        // direction. A line parallel to the view direction still produces no width and is skipped.
        Vec3 camFwd = cl < 1e-4 ? new Vec3(0, 0, 1) : cf.scale(1.0 / cl);
        Vec3 right = n.cross(camFwd);
        double rl = right.length();
        if (rl < 1e-4) return;
        right = right.normalize().scale(width / 2.0);
        Vec3 ca = a.subtract(camPos);
        Vec3 cb = end.subtract(camPos);
        b.addVertex((float) (ca.x - right.x), (float) (ca.y - right.y), (float) (ca.z - right.z)).setColor(color);
        b.addVertex((float) (cb.x - right.x), (float) (cb.y - right.y), (float) (cb.z - right.z)).setColor(color);
        b.addVertex((float) (cb.x + right.x), (float) (cb.y + right.y), (float) (cb.z + right.z)).setColor(color);
        b.addVertex((float) (ca.x + right.x), (float) (ca.y + right.y), (float) (ca.z + right.z)).setColor(color);
    }

    private static void quad(VertexConsumer b, Vec3 a, Vec3 bb, Vec3 c, Vec3 d,
                             Vec3 camPos, int colA, int colB, int colC, int colD) {
        b.addVertex((float) (a.x - camPos.x), (float) (a.y - camPos.y), (float) (a.z - camPos.z)).setColor(colA);
        b.addVertex((float) (bb.x - camPos.x), (float) (bb.y - camPos.y), (float) (bb.z - camPos.z)).setColor(colB);
        b.addVertex((float) (c.x - camPos.x), (float) (c.y - camPos.y), (float) (c.z - camPos.z)).setColor(colC);
        b.addVertex((float) (d.x - camPos.x), (float) (d.y - camPos.y), (float) (d.z - camPos.z)).setColor(colD);
    }

    private static int argb(int alpha, int r, int g, int bl) {
        // Every channel is masked to 8 bits, so out-of-range inputs wrap around instead of
        // bleeding into neighbouring channels. For example, argb(256, …) gives an alpha of 0.
        return ((alpha & 0xFF) << 24)
                | ((r & 0xFF) << 16)
                | ((g & 0xFF) << 8)
                | (bl & 0xFF);
    }
}
