/*
 * Draws the client-side effects for three apple skills. The payload hooks keep one CastState per
 * casting entity in a concurrent map. The after-level render hook drops casts that are past their
 * duration and draws the rest. For each cast, renderCast copies the cast's anchor, last target
 * position, smoothed aim and target id into static working fields, runs the skill renderer for its
 * skill id, then copies the values back, so those fields only mean something during one renderCast
 * call. Each skill renderer writes camera-relative quads to a consumer from
 * FxRenderTypes.additiveConsumer and ends that batch, then draws the apple item model and resets
 * render state. Timing comes from t, the ticks since the cast started plus the partial tick,
 * tested against fixed tick windows.
 */
package cn.lanvovik.reverse_mc.client.flamberge;

import cn.lanvovik.reverse_mc.client.EffectOcclusion;
import cn.lanvovik.reverse_mc.entity.AppleEntity;
import cn.lanvovik.reverse_mc.item.AppleSkillServer;
import cn.lanvovik.reverse_mc.item.ModItems;
import cn.lanvovik.reverse_mc.network.AppleSkillAnchorPayload;
import cn.lanvovik.reverse_mc.network.FlambergeSkillPayload;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Client-side effects for the apple's skills. Casts are started and stopped by
 * skill and anchor payloads and drawn after the level, with the render state
 * restored after every draw.
 */
@EventBusSubscriber(modid = "reverse_mc", value = Dist.CLIENT)
public final class AppleSkillFX {
    /**
     * All state and hooks are static, so the constructor is private and no instance is made here.
     */
    private AppleSkillFX() {
    }

    /**
     * Uniform scale for the apple item model in drawApple, applied after the translation and yaw
     * rotation, so the model shrinks about its own origin.
     */
    private static final float APPLE_MODEL_SCALE = 0.9f;

    // ── Apple palette (ARGB) ────────────────────────────────────────
    private static final int WHITE_YELLOW = argb(255, 255, 255, 224);
    private static final int WHITE = argb(255, 255, 255, 255);
    /**
     * These constants are built with argb when the class loads; PINK, MAGENTA and PURPLE are
     * reused by hit bursts, trails, beams and ember swarms.
     */
    private static final int PINK = argb(255, 255, 159, 232);
    private static final int MAGENTA = argb(255, 233, 60, 255);
    private static final int PURPLE = argb(255, 160, 58, 255);
    private static final int DEEP_PURPLE = argb(255, 106, 31, 192);

    /**
     * Working copy of the current cast's anchor point (from the anchor payload).
     */
    private static Vec3 anchor = null;

    /**
     * Working copy of the last known target entity position; kept so effects can
     * continue where the target was after it is gone.
     */
    private static Vec3 lastTargetPos = null;

    /**
     * Working copy of the smoothed aim direction for the skill 2 beam.
     */
    private static Vec3 smoothAim = null;

    /**
     * Working copy of the current cast's target entity id (-1 = none).
     */
    private static int curTargetId = -1;

    /**
     * State of one in-flight cast.
     */
    private static final class CastState {
        /**
         * Same value as the map key; the skill hook sets it directly and the anchor hook sets it
         * when it creates the entry.
         */
        int actorId;
        /**
         * 0 means not yet set: the anchor hook fills it only while it is 0, so an anchor payload
         * never overwrites an id set by the skill payload.
         */
        int skillId;
        /**
         * Copied into curTargetId for each render and read by resolveTargetPos and renderSkill2.
         */
        int targetId;
        /**
         * Game time when the cast started; elapsed ticks are measured from it, and a start payload
         * for an existing cast resets it.
         */
        long startTick;
        /**
         * Set only by the anchor payload; resolveTargetPos falls back to it when the target entity
         * is missing or dead.
         */
        Vec3 anchor = null;
        /**
         * Last position read from a live target, kept here so a target that dies or unloads still
         * leaves a place to draw at when there is no anchor.
         */
        Vec3 lastTargetPos = null;
        Vec3 rayOrigin = null;
        /**
         * Unit beam direction from this cast's previous frame; null until the first skill 2 frame,
         * which seeds it with the current aim.
         */
        Vec3 smoothAim = null;
    }

    /**
     * All in-flight casts, keyed by actor entity id.
     */
    private static final Map<Integer, CastState> casts = new ConcurrentHashMap<>();

    /**
     * A cast is accepted only from an AppleEntity, alive or not, or from a living entity that is
     * alive and holds the apple item in its main hand; null fails both instanceof tests and
     * returns false.
     */
    private static boolean isAppleActor(Entity e) {
        if (e instanceof AppleEntity) return true;
        if (e instanceof LivingEntity living && living.isAlive()) {
            return living.getMainHandItem().getItem() == ModItems.APPLE.get();
        }
        return false;
    }

    /**
     * Cast lifetime in ticks; skill 1 and unknown ids use 66, which matches the end of skill 1's
     * return to the hand (48 + 18). The render hook drops a cast once its elapsed ticks reach this
     * value.
     */
    private static int durationOf(int skill) {
        return switch (skill) {
            case 2 -> 66;
            case 3 -> 100;
            default -> 66;
        };
    }

    // ── Payload hooks ───────────────────────────────────────────────
    public static void onSkillPayload(FlambergeSkillPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        Entity actorEnt = mc.level.getEntity(payload.actorId());
        // Payloads for an entity this client cannot see, or that is not an apple actor, are
        // ignored; a stop for such an entity then leaves any existing entry to expire by its
        // duration.
        if (!isAppleActor(actorEnt)) return;
        if (payload.start()) {
            // computeIfAbsent reuses an entry the anchor payload may have created first, so its
            // anchor survives while the skill, target and start tick are overwritten. If the
            // anchor arrives later, onAnchorPayload finds this entry and only adds the anchor.
            CastState cs = casts.computeIfAbsent(payload.actorId(), k -> new CastState());
            cs.actorId = payload.actorId();
            cs.skillId = payload.skillId();
            cs.targetId = payload.targetId();
            cs.startTick = mc.level.getGameTime();
        } else {
            // A stop removes the cast at once, which ends its effects mid-animation.
            casts.remove(payload.actorId());
        }
    }

    /**
     * Unlike the skill hook, this one does not check that the actor exists or holds the apple, so
     * it can create an entry by itself; that entry is drawn only when renderCast finds a live
     * LivingEntity with that id.
     */
    public static void onAnchorPayload(AppleSkillAnchorPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (payload.start()) {
            CastState cs = casts.computeIfAbsent(payload.actorId(), k -> {
                CastState c = new CastState();
                c.actorId = payload.actorId();
                if (mc.level != null) c.startTick = mc.level.getGameTime();
                return c;
            });
            if (cs.skillId == 0) cs.skillId = payload.skillId();
            // Every start payload replaces the anchor, even on a cast that already exists.
            cs.anchor = new Vec3(payload.anchorX(), payload.anchorY(), payload.anchorZ());
            // the ray origin is only kept for skill 2
            if (payload.skillId() == 2)
                cs.rayOrigin = new Vec3(payload.originX(), payload.originY(), payload.originZ());
            else
                cs.rayOrigin = null;
        } else {
            // A stop removes the whole cast, not just its anchor.
            casts.remove(payload.actorId());
        }
    }

    // ── Main render hook ────────────────────────────────────────────
    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // The event fires for several stages, and only AFTER_LEVEL is handled, so effects are
        // drawn once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        ClientLevel level = mc.level;
        long gameTime = level.getGameTime();
        // Pruning runs before any drawing in every frame. A cast whose start lies in the future
        // (elapsed < 0), or whose elapsed ticks have reached durationOf, is removed. Example: a
        // skill 2 cast that started at game time 1000 is removed at 1066.
        casts.values().removeIf(cs -> {
            long elapsed = gameTime - cs.startTick;
            return elapsed < 0 || elapsed >= durationOf(cs.skillId);
        });
        // When no casts are left, the partial-tick read and the loop are skipped.
        if (casts.isEmpty()) return;
        // Fraction of the current tick, between 0 and 1; renderCast adds it to the elapsed ticks
        // so animations move smoothly between ticks.
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(true);
        // Iteration over a ConcurrentHashMap view is weakly consistent, so entries added or
        // removed while it runs do not throw ConcurrentModificationException.
        for (CastState cs : casts.values()) {
            renderCast(level, event, cs, partial, gameTime);
        }
    }

    // Per-cast → file-level working copies (renderCast reads/writes these).
    private static void renderCast(ClientLevel level, RenderLevelStageEvent event, CastState cs, float partial, long gameTime) {
        // A cast whose actor is missing, not living or dead is skipped for this frame but stays in
        // the map until it expires or is stopped.
        Entity actorEnt = level.getEntity(cs.actorId);
        if (!(actorEnt instanceof LivingEntity actor) || !actor.isAlive()) return;
        int skill = cs.skillId;
        long startTick = cs.startTick;
        // Load this cast's state into the working copies.
        anchor = cs.anchor;
        lastTargetPos = cs.lastTargetPos;
        smoothAim = cs.smoothAim;
        curTargetId = cs.targetId;
        long elapsed = gameTime - startTick;
        if (elapsed < 0 || elapsed >= durationOf(skill)) return;
        float t = elapsed + partial; // smooth tick-time
        // Interpolated actor position for this frame, so the effects follow the actor without
        // stepping once per tick.
        Vec3 playerPos = actor.getPosition(partial);
        // Must run after the working copies are loaded, because it reads curTargetId and anchor
        // and may update lastTargetPos; it returns null when the cast has no live target and no
        // stored position.
        Vec3 targetPos = resolveTargetPos(level, t);
        // Approximate hand position in front of the actor.
        Vec3 hand = playerPos.add(horizLook(actor).scale(0.7)).add(0.0, 1.0, 0.0);

        // Skip drawing while the actor's anchor point is hidden from the camera,
        // but still write the working state back.
        if (EffectOcclusion.anchorBlockedFromCamera(level, event.getCamera().getPosition(), playerPos.add(0, 1, 0), Minecraft.getInstance().player)) {
            // The write-back keeps the lastTargetPos that resolveTargetPos just captured, so the
            // linger point stays current while the effect is hidden.
            cs.anchor = anchor;
            cs.lastTargetPos = lastTargetPos;
            cs.smoothAim = smoothAim;
            return;
        }

        // Skill ids other than 2 and 3 fall through to skill 1.
        switch (skill) {
            case 2 -> renderSkill2(level, actor, event.getCamera(), playerPos, hand, targetPos, t, gameTime);
            case 3 -> renderSkill3(level, actor, event.getCamera(), playerPos, hand, targetPos, t, gameTime);
            default -> renderSkill1(level, actor, event.getCamera(), playerPos, hand, targetPos, t, gameTime);
        }

        // Copying back lets this cast's next frame continue from the updated smoothed aim and last
        // target position; the next cast in the loop then overwrites the working fields with its
        // own state.
        cs.anchor = anchor;
        cs.lastTargetPos = lastTargetPos;
        cs.smoothAim = smoothAim;
    }

    // ── Target resolution (smooth + lingering) ──────────────────────
    private static Vec3 resolveTargetPos(ClientLevel level, float t) {
        // Order of choice: the live target's position, then the cast's anchor, then the last
        // recorded target position. Only the live-target branch updates lastTargetPos.
        if (curTargetId != -1) {
            Entity ent = level.getEntity(curTargetId);
            if (ent instanceof LivingEntity living && living.isAlive()) {
                // getPosition(0) gives the entity's previous-tick coordinates without
                // interpolation, so this point moves in tick steps.
                lastTargetPos = living.getPosition(0f);
                return lastTargetPos;
            }
        }
        // Once the target is gone, an anchor takes precedence over the remembered position.
        if (anchor != null) return anchor;
        return lastTargetPos; // linger where the target was last seen
    }

    // ── Shared geometry ─────────────────────────────────────────────
    /**
     * Actor's forward direction projected onto the horizontal plane.
     */
    private static Vec3 horizLook(LivingEntity e) {
        // Minecraft yaw 0 faces +Z and yaw 90 faces -X: sin(90°) = 1 gives (-1, 0, 0). Pitch is
        // ignored, so the vector is horizontal and unit length.
        double yaw = Math.toRadians(e.getYRot());
        return new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
    }

    /**
     * Horizontal direction from {@code from} to {@code to} (unit, y = 0).
     */
    private static Vec3 horizDir(Vec3 from, Vec3 to) {
        // Y is zeroed before normalising, so a target straight above or below still gives a
        // horizontal direction.
        Vec3 d = new Vec3(to.x - from.x, 0.0, to.z - from.z);
        double len = d.length();
        // Points less than 1e-4 apart horizontally would mean dividing by almost zero, so +Z is
        // returned instead.
        if (len < 1.0e-4) return new Vec3(0.0, 0.0, 1.0);
        return d.scale(1.0 / len);
    }

    private static float clamp(float v, float lo, float hi) {
        // Assumes lo <= hi; values outside the range are pinned, e.g. clamp(1.3, 0, 1) = 1.
        return Math.max(lo, Math.min(hi, v));
    }

    /**
     * Smoothstep ease-in-out.
     */
    private static float smooth(float u) {
        // Expects u in [0, 1]: 0 → 0, 0.25 → 0.15625, 0.5 → 0.5, 1 → 1, with zero slope at both
        // ends. Callers clamp or bound u first.
        return u * u * (3f - 2f * u);
    }

    // ════════════════════════════════════════════════════════════════
    // SKILL 1 — lob over the target, beam down and hit bursts
    // ════════════════════════════════════════════════════════════════

    private static void renderSkill1(ClientLevel level, LivingEntity actor, Camera camera, Vec3 playerPos, Vec3 hand, Vec3 targetPos, float t, long gameTime) {
        // With no target, anchor or remembered position there is nothing to aim at, so neither the
        // effect nor the apple is drawn.
        if (targetPos == null) return;
        Vec3 camPos = camera.getPosition();
        // The camera's up and left vectors orient the camera-facing dots used below.
        Vec3 up = new Vec3(camera.getUpVector());
        Vec3 left = new Vec3(camera.getLeftVector());
        // World-anchored target centre (chest/head).
        Vec3 targetCenter = targetPos.add(0.0, Math.max(0.4, (actor.getBbHeight() - 1.0) * 0.5), 0.0);
        // targetCenter is raised by max(0.4, (actor height - 1) * 0.5), using the actor's bounding
        // box; a 1.8-tall actor gives 0.4. dist is the horizontal distance from the hand to that
        // point.
        Vec3 toTarget = targetCenter.subtract(hand);
        double dist = Math.hypot(toTarget.x, toTarget.z);
        Vec3 dir = horizDir(hand, targetCenter);
        // Apex of the lob: ahead of the hand towards the target and well above it.
        double reach = Math.min(dist * 0.6 + 1.2, 7.0);
        // Worked numbers: dist 5 gives reach 4.2 and lift 3.2 + 1.25 = 4.45. dist 10 hits both
        // caps, reach 7 and lift 5.4, so distant targets do not push the apex any further.
        Vec3 apex = hand.add(dir.scale(reach)).add(0.0, 3.2 + Math.min(dist * 0.25, 2.2), 0.0);

        Vec3 applePos = hand;
        // Apple timeline: ticks 0-16 it rises to the apex with smoothstep easing, 16-48 it hangs
        // there, 48-66 it eases back to the hand. 66 is also this skill's duration, so the apple
        // reaches the hand as the cast expires.
        if (t < 16f) {
            applePos = hand.lerp(apex, smooth(t / 16f));   // hand → apex
        } else if (t < 48f) {
            applePos = apex;                               // hang at the apex
        } else {
            // ret is clamped, so any t past 66 keeps the apple at the hand.
            float ret = clamp((t - 48f) / 18f, 0f, 1f);
            applePos = apex.lerp(hand, smooth(ret));       // return to the hand
        }

        VertexConsumer b = FxRenderTypes.additiveConsumer();
        float rot = t * 3f;
        // Calm ring around the target.
        GoldenLightningFX.ring(b, targetCenter.x, targetCenter.y - 0.30, targetCenter.z, camPos,
                1.05f, 0.05f, rot, argb(128, 255, 159, 232), -1, 24);
        // Trail along the lob.
        launchTrail(b, hand, apex, 16f, t, 8f, camPos, up, left, 42);
        // Beam from the apex down to the target while the apple hangs there.
        boolean beaming = t >= AppleSkillServer.BEAM_START_TICK && t < AppleSkillServer.BEAM_END_TICK;
        // The beam window uses the shared tick constants on AppleSkillServer, so the drawn beam
        // follows the same timing values.
        if (beaming) {
            // Width pulses by ±6% with absolute game time, so every cast pulses in step.
            float beamPulse = 1.0f + 0.06f * (float) Math.sin(gameTime * 0.45f);
            // The beam starts slightly ahead of and below the apex, near the hanging apple.
            Vec3 beamFrom = apex.add(dir.scale(0.4)).add(0.0, -0.3, 0.0);
            Vec3 beamTo = targetCenter;
            Vec3 axis = beamTo.subtract(beamFrom);
            double len = axis.length();
            // Beams shorter than 0.5 are skipped, which also keeps the 1/len normalisation away
            // from zero.
            if (len > 0.5) {
                Vec3 u = axis.scale(1.0 / len);
                // Radius grows a little with length: len 5 gives 0.16 + 0.06 = 0.22 before the
                // pulse; the halo and glow layers use 2.3x and 4.4x that.
                float baseR = (float) (0.16 + len * 0.012) * beamPulse;
                GoldenLightningFX.cone(b, beamFrom, u, (float) len, baseR, camPos, argb(192, 255, 255, 232), 10);                 // bright inner core
                GoldenLightningFX.cone(b, beamFrom, u, (float) len, baseR * 2.3f, camPos, argb(72, 255, 106, 224), 10);          // outer halo
                GoldenLightningFX.cone(b, beamFrom, u, (float) len, baseR * 4.4f, camPos, argb(32, 192, 64, 255), 10);           // wide violet glow
                // Seam alpha swings between 80 and 208.
                int midA = 144 + (int) (64.0 * Math.sin(gameTime * 0.40f));
                GoldenLightningFX.line(b, beamFrom, beamTo, camPos, 0.035f, argb(midA, 255, 255, 240)); // hot centre seam
            }
        }
        // Hit bursts at ticks 26, 34 and 42, each heavier than the last.
        hitBurst(b, camPos, up, left, t, AppleSkillServer.BEAM_HIT1_TICK, targetCenter, gameTime, 0.90f);
        hitBurst(b, camPos, up, left, t, AppleSkillServer.BEAM_HIT2_TICK, targetCenter, gameTime, 1.20f);
        hitBurst(b, camPos, up, left, t, AppleSkillServer.BEAM_HIT3_TICK, targetCenter, gameTime, 1.40f);

        // The effect batch is ended before drawApple, which draws through the item renderer's
        // buffers and changes render state; resetGL then puts the defaults back.
        FxRenderTypes.endBatch();
        // The apple faces the target; flip=true adds 180 degrees to the yaw in drawApple.
        drawApple(camera, applePos, 1.0f, true, facingYaw(applePos, targetCenter));
        resetGL();
    }

    /**
     * A pink/purple burst at {@code center} lasting 12 ticks from {@code hitTick}:
     * ground flash, expanding ring, radial spikes, rising motes, shockwave and embers.
     */
    private static void hitBurst(VertexConsumer b, Vec3 camPos, Vec3 up, Vec3 left,
                                 float t, int hitTick, Vec3 center, long gameTime, float scale) {
        // age counts ticks since hitTick, and nothing is drawn outside [0, 12), so every burst can
        // be called each frame and each one shows only in its own window.
        float age = t - hitTick;
        if (age < 0f || age >= 12f) return;
        float p = age / 12f;
        // fade rises from 0 to 1 at age 6 and falls back to 0 at age 12, so each burst fades in
        // and then out.
        float fade = (float) Math.sin(p * Math.PI);
        // Radius grows linearly; at scale 1.4 it goes from 0.7 to 5.18 over the burst.
        float rad = (0.5f + 3.2f * p) * scale;

        // ground flash + expanding glow ring
        GoldenLightningFX.disc(b, center.x, center.y + 0.10f, center.z, camPos,
                0.7f * scale * fade + 0.2f, argb((int)(128f * fade), 255, 159, 232));
        GoldenLightningFX.ring(b, center.x, center.y + 0.10f, center.z, camPos,
                rad, 0.09f, p * 260f, argb((int)(160f * fade), 255, 159, 232), -1, 30);
        // jagged lines radiating from the point
        int spikes = 14;
        // The seed depends only on hitTick, so the spike length jitter (0.75-1.0 of rad) stays the
        // same across frames, and hits at different ticks look different.
        long seed = hitTick * 137L;
        for (int i = 0; i < spikes; i++) {
            // All spikes turn together by up to 0.8 radians over the burst.
            double ang = i * (Math.PI * 2 / spikes) + p * 0.8;
            Vec3 to = center.add(Math.cos(ang) * rad * (0.75 + 0.25 * Math.sin(seed + i)),
                0.0, Math.sin(ang) * rad * (0.75 + 0.25 * Math.cos(seed + i * 3)));
            // Spike colours cycle in groups of three by index.
            int col = (i % 3 == 0) ? argb((int)(168f * fade), 255, 159, 232)
                : (i % 3 == 1) ? argb((int)(144f * fade), 255, 138, 240)
                : argb((int)(144f * fade), 224, 106, 255);
            GoldenLightningFX.line(b, center.add(0, 0.05f, 0), to, camPos, 0.06f, col);
        }
        // rising ember motes
        for (int i = 0; i < 18; i++) {
            // Motes use Math.random on every frame, so their positions are drawn fresh each frame
            // rather than tracked.
            double ang = Math.random() * Math.PI * 2;
            double spd = 1.2 + Math.random() * 2.4;
            double rise = Math.random() * 0.8;
            // Each mote moves out by spd * p * scale and up by rise * p, so all start at the
            // centre and spread as p grows.
            Vec3 pos = center.add(Math.cos(ang) * spd * p * scale, 0.15f + rise * p,
                Math.sin(ang) * spd * p * scale);
            glowDot(b, pos, camPos, up, left, 0.10f,
                withAlpha(i % 2 == 0 ? PINK : MAGENTA, (int)(192f * fade * (1f - p * 0.6f))));
        }

        // These two calls get seeds derived from hitTick (+1 and +2), which keeps them distinct
        // per hit and from the spike seed.
        FxKit.shockWave(b, center, camPos, p, 1.25f * scale, seed + 1, PINK, PURPLE);
        FxKit.emberSwarm(b, center.add(0, 0.5, 0), camPos, p, 20, 1.6f, 1.4f, seed + 2, PINK, MAGENTA, PURPLE);
    }

    // ════════════════════════════════════════════════════════════════
    // SKILL 2 — prism in front of the actor, then a straight beam
    // ════════════════════════════════════════════════════════════════

    private static void renderSkill2(ClientLevel level, LivingEntity actor, Camera camera, Vec3 playerPos, Vec3 hand, Vec3 targetPos, float t, long gameTime) {
        Vec3 camPos = camera.getPosition();
        Vec3 up = new Vec3(camera.getUpVector());
        Vec3 left = new Vec3(camera.getLeftVector());

        Vec3 look = horizLook(actor);                             // horizontal, never up/down
        // An AppleEntity counts as the familiar; any other living holder gets the farther,
        // chest-height placement.
        boolean familiar = actor instanceof AppleEntity;
        // Apple anchor: close in front for the familiar, further out and at chest
        // height otherwise, with a small hover bob.
        Vec3 floatPos;
        // The hover bob is ±0.06 on a sine of t * 0.3, about 21 ticks per cycle.
        if (familiar) {
            floatPos = playerPos.add(look.scale(0.3)).add(0.0, 0.06f * (float) Math.sin(t * 0.30f), 0.0);
        } else {
            floatPos = playerPos.add(look.scale(1.35)).add(0.0, 0.75 + 0.06f * (float) Math.sin(t * 0.30f), 0.0);
        }
        // The prism sits 0.75 further along the horizontal look and 0.1 above the apple.
        Vec3 prismCenter = floatPos.add(look.scale(0.75)).add(0.0, 0.10f, 0.0);

        // Aim at the live target's body if there is one.
        Vec3 lockedCenter = null;
        // The locked point is 40% up the target's bounding box, taken from its previous-tick
        // position.
        if (curTargetId != -1) {
            Entity te = level.getEntity(curTargetId);
            if (te instanceof LivingEntity tl && tl.isAlive()) {
                lockedCenter = tl.getPosition(0f).add(0.0, tl.getBbHeight() * 0.4f, 0.0);
            }
        }

        // The beam fires straight along a smoothed direction.
        Vec3 currentAim;
        // With a live target, aim from the apple to it. If the apple sits on the target (length <
        // 1e-4), or there is no target, the actor's full look angle, pitch included, is used.
        if (lockedCenter != null) {
            Vec3 d = lockedCenter.subtract(floatPos);
            double dl = d.length();
            currentAim = dl < 1e-4 ? actor.getLookAngle() : d.scale(1.0 / dl);
        } else {
            currentAim = actor.getLookAngle();
        }
        // The first frame seeds the filter with the raw aim, so the beam does not swing in from an
        // arbitrary start.
        if (smoothAim == null) smoothAim = currentAim;
        // Exponential smoothing per frame, not per tick: 72% of the last direction plus 28% of the
        // new one. After five frames roughly 0.72^5 ≈ 19% of a sudden change remains, so the beam
        // catches up faster at higher frame rates.
        smoothAim = smoothAim.scale(0.72f).add(currentAim.scale(0.28f));
        double al = smoothAim.length();
        // Renormalised because a blend of two unit vectors is shorter than 1; a near-zero result
        // falls back to the raw aim.
        if (al < 1e-4) smoothAim = currentAim; else smoothAim = smoothAim.scale(1.0 / al);

        Vec3 beamFrom = floatPos.add(0.0, 0.03f, 0.0);
        // The beam reaches at most 18 blocks along the smoothed aim.
        Vec3 far = beamFrom.add(smoothAim.scale(18.0));
        Vec3 beamTo = far;
        boolean hitWall = false;
        Minecraft mc = Minecraft.getInstance();
        // The raycast needs the local player as the ClipContext entity; without one the beam is
        // drawn at full length and hitWall stays false.
        if (mc.level != null && mc.player != null) {
            // Block collision shapes stop the beam; fluids do not.
            BlockHitResult hit = level.clip(new ClipContext(beamFrom, far,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mc.player));
            if (hit.getType() == HitResult.Type.BLOCK) {
                Vec3 loc = hit.getLocation();
                // Only a hit that stops short of the far end shortens the beam and turns on the
                // wall splash.
                if (loc.distanceToSqr(beamFrom) < far.distanceToSqr(beamFrom)) {
                    beamTo = loc;
                    hitWall = true;
                }
            }
        }

        VertexConsumer b = FxRenderTypes.additiveConsumer();

        // grow eases from 0 to 1 over ticks 0-26, so prismSize goes from 0.18 to 1.23.
        float grow = smooth(clamp(t / 26f, 0f, 1f));
        // Growing white tetrahedron with a pink core, fading after tick 26.
        float prismSize = 0.18f + 1.05f * grow;
        if (t < 32f) {
            // Edge alpha stays 240 until tick 26, then drops linearly to 120 at tick 32, when the
            // prism is no longer drawn.
            int bright = argb((int)(240f * (1f - clamp((t - 26f) / 6f, 0f, 1f) * 0.5f)), 255, 255, 255);
            tetraWireframe(b, prismCenter, prismSize, t * 4f, camPos, bright,
                argb(96, 255, 255, 255), 0.06f);
            glowOrb(b, prismCenter, camPos, up, left, 0.16f + 0.24f * grow, PINK);
        }
        // Rainbow burst from the prism as the beam starts.
        float burstAge = t - 26f;
        // The burst covers ticks 26-46.
        if (burstAge >= 0f && burstAge < 20f) {
            float bp = burstAge / 20f;
            // ba = sin(min(1, 1.5·bp)·π) peaks at bp = 1/3 (about tick 32.7) and is 0 from bp =
            // 2/3 (about tick 39.3) onward, so the rays, ring and disc show only in the first two
            // thirds of the burst.
            float ba = (float) Math.sin(Math.min(1f, bp * 1.5f) * Math.PI);
            int rays = 26;
            for (int i = 0; i < rays; i++) {
                double ang = i * (Math.PI * 2 / rays) + bp * 0.6;
                double rad = 1.1 + 2.6 * bp;
                // Rays spread in a ring around the prism with a fixed vertical offset per index,
                // reaching radius 3.7 at the end.
                Vec3 to = prismCenter.add(Math.cos(ang) * rad,
                    Math.sin(i * 1.3) * 0.5 * rad, Math.sin(ang) * rad);
                int col = rainbow(i, t * 0.5f);
                GoldenLightningFX.line(b, prismCenter, to, camPos, 0.050f,
                    withAlpha(col, (int)(176f * ba)));
            }
            GoldenLightningFX.ring(b, prismCenter.x, prismCenter.y, prismCenter.z, camPos,
                0.6f + 2.0f * bp, 0.12f, bp * 360f, withAlpha(rainbow(0, t * 0.5f),
                    (int)(160f * ba)), -1, 36);
            GoldenLightningFX.disc(b, prismCenter.x, prismCenter.y + 0.05f, prismCenter.z, camPos,
                0.55f * (1f - bp * 0.5f) + 0.2f, withAlpha(PINK, (int)(152f * ba)));
            for (int i = 0; i < 20; i++) {
                // Sparkle positions are random on each frame, inside a radius that grows to 3.2.
                double ang = Math.random() * Math.PI * 2, rad = Math.random() * 3.2 * bp;
                Vec3 pos = prismCenter.add(Math.cos(ang) * rad, (Math.random() - 0.5) * rad,
                    Math.sin(ang) * rad);
                // These orbs keep full alpha because rainbow returns opaque colours; they do not
                // follow ba.
                glowOrb(b, pos, camPos, up, left, 0.07f + 0.04f * (float) Math.random(),
                    rainbow(i, t));
            }
            FxKit.emberSwarm(b, prismCenter, camPos, bp, 28, 2.4f, 1.6f, 5002L, PINK, MAGENTA, PURPLE);
        }

        // The beam itself, held from tick 26 to 60.
        boolean beamOn = t >= 26f && t < 60f;
        if (beamOn) {
            drawStraightBeam(b, beamFrom, beamTo, camPos, up, left, t, gameTime);
            // The local player is required so it can be left out of the creature bursts.
            if (mc.player != null) beamHitCreatures(level, actor, b, camPos, up, left, beamFrom, beamTo, t, gameTime, mc.player);
            // The splash is drawn only when the ray stopped at a block, at the clipped end.
            if (hitWall) beamTipSplash(b, beamTo, camPos, up, left, t, gameTime);
        }

        // Only a non-familiar holder gets the heal effect, which starts at tick 34 and lasts 30
        // ticks.
        if (!familiar) {
            appleHealFX(b, actor, playerPos, camPos, up, left, t, 34);
        }
        FxRenderTypes.endBatch();
        // The apple faces the locked target if there is one, otherwise the actor's horizontal
        // look.
        float faceYaw = lockedCenter != null ? facingYaw(floatPos, lockedCenter) : facingYawOfLook(actor);
        // A held apple is drawn at 45% opacity; the familiar's apple is opaque.
        float alpha = familiar ? 1.0f : 0.45f;
        drawApple(camera, floatPos, alpha, true, faceYaw);
        resetGL();
    }

    /**
     * Hit bursts on living creatures (other than players and the caster) near
     * the beam, at ticks 34 and 52.
     */
    private static void beamHitCreatures(ClientLevel level, LivingEntity caster, VertexConsumer b,
                                         Vec3 camPos, Vec3 up, Vec3 left, Vec3 from, Vec3 to,
                                         float t, long gameTime, Player ignore) {
        Vec3 axis = to.subtract(from);
        double len = axis.length();
        // A near-zero beam has no direction to project onto.
        if (len < 1.0e-3) return;
        Vec3 dir = axis.scale(1.0 / len);
        // One scan covers both hit moments.
        List<LivingEntity> entities = level.getEntitiesOfClass(LivingEntity.class,
            new AABB(from.x, from.y, from.z, to.x, to.y, to.z).inflate(3.2));
        // The two hit ticks come from AppleSkillServer; for each one, only frames inside its
        // 12-tick burst window draw anything.
        for (int hitTick : new int[] { AppleSkillServer.BEAM2_HIT1_TICK, AppleSkillServer.BEAM2_HIT2_TICK }) {
            float age = t - hitTick;
            if (age < 0f || age >= 12f) continue;
            float burstScale = hitTick == AppleSkillServer.BEAM2_HIT1_TICK ? 1.0f : 1.2f; // second hit is bigger
            for (LivingEntity e : entities) {
                // Skips the local player, the caster, every Player and dead entities.
                if (e == ignore || e == caster || e instanceof Player || !e.isAlive()) continue;
                Vec3 rel = e.getBoundingBox().getCenter().subtract(from);
                // along is how far the entity's centre lies along the beam from its start; centres
                // more than 0.5 before the start or past the end are skipped.
                double along = rel.dot(dir);
                if (along < -0.5 || along > len + 0.5) continue;
                Vec3 perp = rel.subtract(dir.scale(along));
                // Radial test on squared lengths: the allowed distance from the beam axis is half
                // the entity width plus 2.2, e.g. width 0.6 gives 2.5, compared as 6.25.
                if (perp.lengthSqr() > (e.getBbWidth() / 2.0 + 2.2) * (e.getBbWidth() / 2.0 + 2.2)) continue;
                // The burst is centred 45% up the entity from its previous-tick position, not at
                // the bounding-box centre used in the test.
                Vec3 c = e.getPosition(0f).add(0.0, e.getBbHeight() * 0.45f, 0.0);
                hitBurst(b, camPos, up, left, t, hitTick, c, gameTime, burstScale);
            }
        }
    }

    /**
     * Glint where the beam is clipped short by a wall.
     */
    private static void beamTipSplash(VertexConsumer b, Vec3 at, Vec3 camPos, Vec3 up, Vec3 left, float t, long gameTime) {
        // pulse swings between 0.2 and 1.0 with game time and scales the disc size and alpha.
        float pulse = 0.6f + 0.4f * (float) Math.sin(gameTime * 0.5f);
        GoldenLightningFX.disc(b, at.x, at.y + 0.05, at.z, camPos, 0.30f * pulse, withAlpha(PINK, (int)(136f * pulse)));
        GoldenLightningFX.ring(b, at.x, at.y + 0.08, at.z, camPos, 0.45f + 0.2f * pulse, 0.07f, t * 3f, withAlpha(rainbow(2, t * 0.4f), (int)(144f * pulse)), -1, 20);
        for (int i = 0; i < 8; i++) {
            // Orbs are re-randomised each frame, 0.3-0.7 from the hit point.
            double ang = Math.random() * Math.PI * 2, rad = 0.3 + Math.random() * 0.4;
            Vec3 pos = at.add(Math.cos(ang) * rad, Math.random() * 0.3, Math.sin(ang) * rad);
            glowOrb(b, pos, camPos, up, left, 0.06f + 0.03f * (float) Math.random(), PINK);
        }
    }

    /**
     * Green heal effect on the actor for 30 ticks from {@code healTick}: stacked
     * rings, a soft column and drifting crosses.
     */
    private static void appleHealFX(VertexConsumer b, LivingEntity living, Vec3 pos, Vec3 camPos,
                                    Vec3 up, Vec3 left, float t, int healTick) {
        float ht = t - healTick;
        // Runs in a 30-tick window from healTick; outside it nothing is drawn.
        if (ht < 0f || ht >= 30f) return;
        float hp = ht / 30f;
        float ha = (float) Math.sin(hp * Math.PI);
        // Near both ends the sine alpha is tiny, and below 0.02 the frame is skipped.
        if (ha <= 0.02f) return;
        // heal green
        int gR = 102, gG = 255, gB = 140;

        // Rings are placed at heights from 0.3 in steps of 0.35, and all widen from 0.7 to 2.5 as
        // hp goes from 0 to 1.
        for (float h = 0.3f; h <= 1.7f; h += 0.35f) {
            float rr = 0.7f + 1.8f * hp;
            GoldenLightningFX.ring(b, pos.x, pos.y + h, pos.z, camPos, rr, 0.09f, t * 2f,
                argb((int)(96f * ha), gR, gG, gB), argb((int)(48f * ha), gR, gG, gB), 24);
        }
        // The column runs from 0.1 above the feet to 0.4 above the top of the living entity's
        // bounding box.
        GoldenLightningFX.line(b, pos.add(0, 0.1, 0), pos.add(0, living.getBbHeight() + 0.4f, 0), camPos,
            0.22f, argb((int)(48f * ha), gR, gG, gB));
        // Five fixed cross offsets, as x and height. Each cross drifts up and outward by at most
        // 0.9 and sways in z.
        float[] xs = {0f, 0.55f, -0.55f, 0.35f, -0.35f};
        float[] ys = {1.05f, 1.45f, 0.85f, 0.6f, 1.7f};
        for (int i = 0; i < 5; i++) {
            float drift = hp * (0.6f + 0.3f * (float) Math.sin(i * 1.3f));
            Vec3 c = pos.add(xs[i] * (1f + drift * 0.5f), ys[i] + drift,
                0.25f * (float) Math.sin(t * 0.5f + i * 1.7f));
            crossFx(b, c, camPos, 0.42f, argb((int)(224f * ha), gR, gG, gB));
        }
    }

    /**
     * A + cross of two glow bars.
     */
    private static void crossFx(VertexConsumer b, Vec3 center, Vec3 camPos, float size, int color) {
        // One bar runs along world X and one along world Y, each size long and 0.22·size wide,
        // e.g. 0.42 gives 0.0924.
        GoldenLightningFX.line(b, center.add(-size / 2.0, 0, 0), center.add(size / 2.0, 0, 0), camPos, size * 0.22f, color);
        GoldenLightningFX.line(b, center.add(0, -size / 2.0, 0), center.add(0, size / 2.0, 0), camPos, size * 0.22f, color);
    }

    /**
     * Straight beam from {@code from} to {@code to}: a pink core, a soft halo, a
     * rainbow outer layer, light motes flowing along it and two helices.
     */
    private static void drawStraightBeam(VertexConsumer b, Vec3 from, Vec3 to, Vec3 camPos, Vec3 up, Vec3 left, float t, long gameTime) {
        Vec3 axis = to.subtract(from);
        double len = axis.length();
        // Beams shorter than 0.3 are not drawn.
        if (len < 0.3) return;
        // About two segments per block, at least 4: an 18-block beam gets 36, a 1-block beam gets
        // 4.
        int seg = Math.max(4, (int) Math.ceil(len * 2.0));
        float pulse = 1.0f + 0.04f * (float) Math.sin(gameTime * 0.5f);
        // core
        for (int i = 0; i < seg; i++) {
            Vec3 a0 = from.lerp(to, (float) i / seg), a1 = from.lerp(to, (float) (i + 1) / seg);
            GoldenLightningFX.line(b, a0, a1, camPos, 0.14f * pulse, argb(144, 255, 184, 228));
        }
        // soft halo
        for (int i = 0; i < seg; i++) {
            Vec3 a0 = from.lerp(to, (float) i / seg), a1 = from.lerp(to, (float) (i + 1) / seg);
            GoldenLightningFX.line(b, a0, a1, camPos, 0.40f * pulse, argb(44, 255, 143, 238));
        }
        // rainbow outer layer
        for (int i = 0; i < seg; i++) {
            Vec3 a0 = from.lerp(to, (float) i / seg), a1 = from.lerp(to, (float) (i + 1) / seg);
            // i * 3 steps the hue along the beam, and phase t * 0.5 moves it one hue step per
            // tick, because rainbow doubles the phase.
            GoldenLightningFX.line(b, a0, a1, camPos, 0.78f * pulse, withAlpha(rainbow(i * 3, t * 0.5f), 66));
        }
        // motes flowing along the beam
        int flowDots = 6;
        for (int i = 0; i < flowDots; i++) {
            // Each mote's position wraps every 2 ticks (t * 0.5 mod 1), and the six motes are
            // spaced 1/6 of the beam apart.
            float p = (t * 0.5f + (float) i / flowDots) % 1f;
            Vec3 pos = from.lerp(to, p);
            float sz = 0.09f + 0.05f * (float) Math.sin(i * 1.7 + gameTime * 0.35f);
            glowOrb(b, pos, camPos, up, left, sz, PINK);
        }
        // The second helix passes the length-based value negated, a smaller 0.45 value, a faster
        // time and its own colours and seed.
        FxKit.helix(b, from, to, camPos, (float) len * 0.8f, 0.6f, t, 0.09f, MAGENTA, PINK, 5010L);
        FxKit.helix(b, from, to, camPos, -(float) len * 0.8f, 0.45f, t * 1.2f + 1f, 0.07f, PURPLE, MAGENTA, 5011L);
    }

    // ════════════════════════════════════════════════════════════════
    // SKILL 3 — tetrahedron flung above the target, charged, then slammed
    // down into a rainbow explosion
    // ════════════════════════════════════════════════════════════════

    private static void renderSkill3(ClientLevel level, LivingEntity actor, Camera camera, Vec3 playerPos, Vec3 hand, Vec3 targetPos, float t, long gameTime) {
        // As in skill 1, nothing is drawn without a target position.
        if (targetPos == null) return;
        Vec3 camPos = camera.getPosition();
        Vec3 up = new Vec3(camera.getUpVector());
        Vec3 left = new Vec3(camera.getLeftVector());
        Vec3 look = horizLook(actor);
        // ground is the resolved target position and serves as the floor point for the hover, slam
        // and explosion.
        Vec3 ground = new Vec3(targetPos.x, targetPos.y, targetPos.z);
        boolean familiar = actor instanceof AppleEntity;

        // Where the apple sits: close in front for the familiar, further out at
        // chest height otherwise, with a small hover bob.
        Vec3 applePos;
        // Same placement as skill 2, but with a slower bob of about 25 ticks per cycle.
        if (familiar) {
            applePos = playerPos.add(look.scale(0.30)).add(0.0, 0.06f * (float) Math.sin(t * 0.25f), 0.0);
        } else {
            applePos = playerPos.add(look.scale(1.35)).add(0.0, 0.75 + 0.06f * (float) Math.sin(t * 0.25f), 0.0);
        }
        // The charge orb and small tetra start 0.75 ahead of the apple and 0.18 above it.
        Vec3 orbPos = applePos.add(look.scale(0.75)).add(0.0, 0.18f, 0.0);

        // Hover point above the target and the end point of the slam.
        Vec3 over = new Vec3(ground.x, ground.y + 4.4, ground.z);
        // over is 4.4 above ground and the slam ends 1.5 above ground, a 2.9-block drop.
        Vec3 slamEnd = new Vec3(ground.x, ground.y + 1.5, ground.z);

        VertexConsumer b = FxRenderTypes.additiveConsumer();

        // ── ticks 0.5-11: charge orb at the apple ──
        if (t >= 0.5f && t < 11f) {
            // The charge orb shows for ticks 0.5-11 and grows over the first 6 ticks, radius 0.13
            // → 0.37 and ring 0.30 → 0.80.
            float grow = smooth(clamp(t / 6f, 0f, 1f));
            int oa = (int)(48f + 208f * grow);
            glowOrb(b, orbPos, camPos, up, left, 0.13f + 0.24f * grow, argb(oa, 255, 255, 255));
            GoldenLightningFX.ring(b, orbPos.x, orbPos.y, orbPos.z, camPos,
                0.30f + 0.50f * grow, 0.05f, t * 90f, withAlpha(WHITE_YELLOW, (int)(144f * grow)), -1, 20);
        }
        // ticks 6-16: small tetra at the orb; ticks 14-30: it flies to the hover point.
        Vec3 triCenter = orbPos;
        // drawSmallTetra marks the frames where the small tetra is drawn after this branch chain.
        boolean drawSmallTetra = false;
        // Branch order matters: ticks 14-16 pass the first test, so the flight branch runs only
        // from 16 to 30 and starts at fp = 0.125.
        if (t >= 6f && t < 16f) {
            triCenter = orbPos;
            drawSmallTetra = true;
        } else if (t >= 14f && t < 30f) {
            float fp = (t - 14f) / 16f; // 0→1 across the flight
            triCenter = flightArc(orbPos, over, fp);
            drawSmallTetra = true;
            // The trail is given flight time t - 14, so its dots are timed from the start of the
            // flight.
            launchTrail(b, orbPos, over, 16f, t - 14f, 9f, camPos, up, left, 36);
        } else if (t >= 30f && t < 46f) {
            // ── ticks 30-46: the tetra grows at the hover point ──
            float df = clamp((t - 35f) / 11f, 0f, 1f);
            // Growth starts at tick 35: the size stays 0.55 for ticks 30-35, then eases to 3.0 at
            // tick 46, which matches the 3.0 starting size of the charge phase.
            float gb = smooth(df);
            float sz = 0.55f + 2.45f * gb;
            triCenter = over;
            int wAlpha = (int)(160f + 96f * gb);
            tetraWireframe(b, over, sz, t * 1.2f, camPos,
                argb(wAlpha, 255, 255, 255),
                withAlpha(rainbow((int) t, t * 0.4f), 96), 0.12f);
            tetraInnerSparks(b, over, sz, t, camPos, up, left, gameTime, 0.5f);
            glowOrb(b, over, camPos, up, left, 0.20f + 0.50f * gb, argb(128, 255, 255, 224));
            if (!familiar) appleHealFX(b, actor, playerPos, camPos, up, left, t, 78);
            // This phase finishes its own frame and returns, so it must end the batch, draw the
            // apple and reset state itself; none of the later sections overlaps this window.
            FxRenderTypes.endBatch();
            drawApple(camera, applePos, 1.0f, true,
                ground != null ? facingYaw(applePos, ground) : facingYawOfLook(actor));
            resetGL();
            return;
        }

        // Small white tetra at the orb or along the flight arc.
        if (drawSmallTetra) {
            // Before tick 14 the tetra grows from 0.30 to 0.60 over ticks 6-12; from tick 14 on it
            // has a fixed size of 0.55.
            float ts = (t < 14f) ? (0.30f + 0.30f * clamp((t - 6f) / 6f, 0f, 1f)) : 0.55f;
            tetraWireframe(b, triCenter, ts, t * 7f, camPos, argb(224, 255, 255, 255), withAlpha(WHITE_YELLOW, 96), 0.09f);
            glowOrb(b, triCenter, camPos, up, left, 0.16f, argb(128, 255, 255, 232));
            // short white streak behind the tetra during the flight
            if (t >= 16f && t < 30f) {
                // The streak runs along the arc from 3 ticks behind the tetra to its current
                // point, with both ends clamped to the arc.
                Vec3 from = flightArc(orbPos, over, clamp((t - 14f - 3f) / 16f, 0f, 1f));
                Vec3 to = flightArc(orbPos, over, clamp((t - 14f) / 16f, 0f, 1f));
                GoldenLightningFX.line(b, from, to, camPos, 0.05f, argb(144, 255, 255, 255));
            }
        }

        // ── ticks 46-70: large rainbow tetra charging above the target ──
        if (t >= 46f && t < 70f) {
            // ch goes from 0 to 1 over ticks 46-70, which raises the opacity factor from 0.45 to
            // 1.0 and the size from 3.0 to 3.25.
            float ch = (t - 46f) / 24f;
            float ca = 0.45f + 0.55f * ch;
            float size = 3.0f + 0.25f * ch;
            int edgeA = (int)(208f * ca);
            tetraWireframe(b, over, size, 20f + t * 1.5f, camPos,
                argb(edgeA, 255, 255, 255),
                withAlpha(rainbow((int) t, t * 0.5f), (int)(112f * ca)), 0.13f);
            tetraInnerSparks(b, over, size, t, camPos, up, left, gameTime, ca);
            glowOrb(b, over, camPos, up, left, 0.5f + 0.5f * ch, argb((int)(144f * ca), 255, 255, 224));
            verticalRainbowColumn(b, over, size, ch, ca, t, camPos);
            FxKit.helix(b, over.add(0, -size * 0.65f, 0), over.add(0, size * 0.95f, 0), camPos,
                2.4f, size * 0.95f, t, 0.10f, MAGENTA, PINK, 5040L);
        }

        // ── ticks 70-78: accelerating fall towards the slam point ──
        if (t >= 70f && t < 78f) {
            // p² easing: at p = 0.5 only 25% of the 2.9-block drop is covered, so the tetra speeds
            // up like a falling body.
            float p = (t - 70f) / 8f;
            float acc = p * p;                                  // gravity ease-in
            Vec3 pos = over.lerp(slamEnd, acc);
            // Edge alpha drops from 255 to 207 during the fall.
            int edgeA = (int)(255f - 48f * p);
            tetraWireframe(b, pos, 3.1f, t * 6f, camPos,
                argb(edgeA, 255, 255, 255),
                withAlpha(rainbow((int) t, t * 0.9f), 96), 0.13f);
            // streaks around the falling tetra
            for (int i = 0; i < 8; i++) {
                double ang = i * (Math.PI * 2 / 8);
                Vec3 fr = pos.add(Math.cos(ang) * 2.2, 1.2, Math.sin(ang) * 2.2);
                // Eight vertical streaks at radius 2.2 around the falling tetra, with the lower
                // end sinking as p grows.
                Vec3 to = pos.add(Math.cos(ang) * 2.2, -0.5f * p, Math.sin(ang) * 2.2);
                GoldenLightningFX.line(b, fr, to, camPos, 0.06f, withAlpha(rainbow(i, t * 0.8f), (int)(144f * (1f - p * 0.5f))));
            }
            // The ground ring fades in (alpha 0 → 112) as p grows.
            GoldenLightningFX.ring(b, ground.x, ground.y + 0.1, ground.z, camPos, 2.2f + 0.8f * p, 0.12f, p * 360f, withAlpha(PINK, (int)(112f * p)), -1, 28);
        }

        // ── ticks 78-86: ground slam ──
        float slamAge = t - 78f;
        // The slam covers ticks 78-86, and p runs from 0 to 1 over these 8 ticks.
        if (slamAge >= 0f && slamAge < 20f && t < 86f) {
            float p = (t - 78f) / 8f;
            Vec3 impact = new Vec3(slamEnd.x, slamEnd.y, slamEnd.z);
            tetraWireframe(b, impact, 3.1f, t * 9f, camPos, argb((int)(240f * (1f - p * 0.25f)), 255, 255, 255),
                withAlpha(WHITE_YELLOW, (int)(64f + 144f * p)), 0.14f);
            glowOrb(b, impact, camPos, up, left, 0.4f + 2.6f * p, argb((int)(128f + 112f * p), 255, 255, 208));
            // expanding ground flash and ring, shockwave and star burst
            float sh = (float) Math.sin(Math.min(1f, p * 2.5f) * Math.PI);
            // sh = sin(min(1, 2.5p)·π) peaks at p = 0.2 (tick 79.6) and is 0 from p = 0.4 (tick
            // 81.2), so the ground disc and ring flash early in the slam.
            GoldenLightningFX.disc(b, ground.x, ground.y + 0.12, ground.z, camPos, 0.5f + 3.4f * sh, withAlpha(WHITE_YELLOW, (int)(208f * sh)));
            GoldenLightningFX.ring(b, ground.x, ground.y + 0.25, ground.z, camPos, 0.6f + 4.2f * sh, 0.15f, sh * 420f, withAlpha(rainbow(3, t * 0.7f), (int)(128f * sh)), -1, 40);
            FxKit.shockWave(b, ground, camPos, p, 2.2f, 5020L, PINK, PURPLE);
            FxKit.starBurst(b, impact, camPos, p, 1.9f, 5021L, WHITE_YELLOW, PINK, MAGENTA);
        }

        // ── ticks 86-102: rainbow explosion ──
        float expAge = t - 86f;
        // The explosion starts at tick 86, just as the slam ends.
        if (expAge >= 0f && expAge < 16f) {
            float p = expAge / 16f;
            // fade peaks at p ≈ 0.36 and is 0 from p ≈ 0.71 onward.
            float fade = (float) Math.sin(Math.min(1f, p * 1.4f) * Math.PI);
            Vec3 boom = new Vec3(slamEnd.x, slamEnd.y - 0.3, slamEnd.z);
            glowOrb(b, boom, camPos, up, left, 0.8f + 3.2f * p, argb((int)(224f * fade), 255, 255, 208));
            GoldenLightningFX.disc(b, boom.x, boom.y + 0.08, boom.z, camPos, 0.8f + 4.6f * p, withAlpha(WHITE_YELLOW, (int)(224f * fade)));
            // radial spikes
            int spikes = 46;
            for (int i = 0; i < spikes; i++) {
                double ang = i * (Math.PI * 2 / spikes);
                // Spike length jitter of 0.6-1.0 uses a fixed sine per index, so the outline is
                // stable; only the vertical scatter is random on each frame.
                double rad = (1.0 + 7.2f * p) * (0.6 + 0.4 * Math.sin(i * 12.9898));
                Vec3 to = boom.add(Math.cos(ang) * rad, (Math.random() - 0.5) * 2.2 * p, Math.sin(ang) * rad);
                int col = (i % 4 == 0) ? withAlpha(WHITE_YELLOW, (int)(160f * fade)) : withAlpha(rainbow(i, t * 0.9f), (int)(144f * fade));
                GoldenLightningFX.line(b, boom, to, camPos, 0.07f, col);
            }
            GoldenLightningFX.ring(b, boom.x, boom.y + 0.3f, boom.z, camPos, 0.8f + 6.0f * p, 0.18f, p * 500f, withAlpha(rainbow(1, t * 0.8f), (int)(128f * fade)), -1, 52);
            GoldenLightningFX.ring(b, boom.x, boom.y + 1.8f + 2.4f * p, boom.z, camPos, 0.6f + 4.0f * p, 0.12f, -p * 360f, withAlpha(rainbow(4, t * 1.1f), (int)(96f * fade)), -1, 40);
            // Sparks are random on each frame and spread up to (1.6 + 4.6)·p horizontally, biased
            // slightly upward by the -0.3 offset.
            for (int i = 0; i < 42; i++) {
                double ang = Math.random() * Math.PI * 2;
                double spd = 1.6 + Math.random() * 4.6;
                double rad = spd * p;
                Vec3 pos = boom.add(Math.cos(ang) * rad, (Math.random() - 0.3) * rad * 0.9, Math.sin(ang) * rad);
                glowOrb(b, pos, camPos, up, left, 0.07f + 0.06f * (float) Math.random(), withAlpha(rainbow(i, t), (int)(192f * fade * (1f - p * 0.5f))));
            }
            FxKit.starBurst(b, boom, camPos, p, 3.2f, 5030L, WHITE_YELLOW, MAGENTA, PURPLE);
            FxKit.shockWave(b, new Vec3(ground.x, ground.y, ground.z), camPos, p, 2.8f, 5031L, MAGENTA, PURPLE);
            FxKit.emberSwarm(b, boom.add(0, 1.0, 0), camPos, p, 44, 4.2f, 3.6f, 5032L, rainbow(0, t), rainbow(3, t), rainbow(5, t));
        }

        // Afterwards: a few wisps rise from the blast zone.
        float tail = t - 86f;
        // Wisps start just after tick 86. Each has a fixed angle and spread per index, and rises
        // 2.2 over 14 ticks while fading.
        if (tail > 0f && tail < 14f) {
            float p = tail / 14f;
            for (int i = 0; i < 16; i++) {
                double ang = Math.sin(i * 12.9898) * Math.PI;
                double rad = 1.5 + p * (3.0 + 3.0 * Math.sin(i * 78.233));
                Vec3 pos = new Vec3(slamEnd.x + Math.cos(ang) * rad,
                    slamEnd.y - 0.3f + Math.random() * 0.5 + p * 2.2f,
                    slamEnd.z + Math.sin(ang) * rad);
                glowOrb(b, pos, camPos, up, left, 0.06f + 0.05f * (1f - p), withAlpha(rainbow(i, t * 0.5f), (int)(144f * (1f - p))));
            }
        }

        // For a non-familiar holder the heal effect starts at tick 78.
        if (!(actor instanceof AppleEntity)) appleHealFX(b, actor, playerPos, camPos, up, left, t, 78);
        FxRenderTypes.endBatch();
        // Same facing rule as in the early-return branch.
        drawApple(camera,  applePos, 1.0f, true,
            ground != null ? facingYaw(applePos, ground) : facingYawOfLook(actor));
        resetGL();
    }

    // ── Geometry helpers ────────────────────────────────────────────

    /**
     * Eased flight from {@code from} to {@code to} with an upward arc.
     */
    private static Vec3 flightArc(Vec3 from, Vec3 to, float p) {
        // Horizontal progress uses smoothstep easing while the lift uses raw p. p = 0.5 gives the
        // midpoint raised by 1.8, and both ends sit exactly on from and to.
        Vec3 base = from.lerp(to, smooth(clamp(p, 0f, 1f)));
        return base.add(0, Math.sin(clamp(p, 0f, 1f) * Math.PI) * 1.8, 0);
    }

    /**
     * Blinking rainbow sparks drifting inside a tetra, plus a soft white core.
     */
    private static void tetraInnerSparks(VertexConsumer b, Vec3 center, float size, float t, Vec3 camPos, Vec3 up, Vec3 left, long gameTime, float bright) {
        int n = 10;
        for (int i = 0; i < n; i++) {
            // Offsets are sines of index-based phases that drift with t, within ±0.62·size on each
            // axis.
            float sx = (float) (Math.sin(i * 12.9898 + t * 0.5) * 0.62);
            float sy = (float) (Math.cos(i * 78.233 + t * 0.4) * 0.62);
            float sz = (float) (Math.sin(i * 39.719 + t * 0.3) * 0.62);
            // blink ranges from 0.35 to 1.0 and scales both dot size and alpha.
            double blink = 0.35 + 0.65 * (0.5 + 0.5 * Math.sin(t * 1.6 + i * 2.1));
            Vec3 pos = center.add(sx * size, sy * size, sz * size);
            glowOrb(b, pos, camPos, up, left, 0.05f + 0.05f * size * (float) blink, withAlpha(rainbow(i, t * 0.5f), (int)(176f * bright * blink)));
        }
        // soft inner body
        glowOrb(b, center, camPos, up, left, 0.28f + 0.20f * (float) Math.sin(t * 0.9f), withAlpha(WHITE, (int)(56f * bright)));
    }

    /**
     * Ring of rainbow lines rising from above the tetra, with a white centre cord.
     */
    private static void verticalRainbowColumn(VertexConsumer b, Vec3 center, float size, float ch, float ca, float t, Vec3 camPos) {
        // The column starts 0.4 above the tetra's top tip, which is at +size.
        Vec3 apex = center.add(0, size + 0.4f, 0);
        int cols = 10;
        for (int i = 0; i < cols; i++) {
            double ang = i * (Math.PI * 2 / cols);
            // Ten lines on a small circle of radius 0.09-0.19, growing from 3.2 to 7.4 long as ch
            // goes from 0 to 1.
            float r = 0.14f + 0.05f * (float) Math.sin(t * 2.0 + i);
            Vec3 from = apex.add(Math.cos(ang) * r, 0, Math.sin(ang) * r);
            Vec3 to = from.add(0, 3.2f + 4.2f * ch, 0);
            GoldenLightningFX.line(b, from, to, camPos, 0.07f, withAlpha(rainbow(i, t * 0.7f), (int)(160f * ca)));
        }
        // white centre cord
        GoldenLightningFX.line(b, apex, apex.add(0, 3.0f + 4.0f * ch, 0), camPos, 0.10f, withAlpha(WHITE_YELLOW, (int)(192f * ca)));
    }

    /**
     * Wireframe tetrahedron at {@code center}: 6 edges in {@code edgeColor} and 4
     * spokes from the centre to each vertex in {@code innerColor}. Vertices rotate
     * about Y by {@code rotDeg} and are built relative to the camera.
     */
    private static void tetraWireframe(VertexConsumer b, Vec3 center, float size, float rotDeg, Vec3 camPos, int edgeColor, int innerColor, float width) {
        // Converts degrees to radians (π/180).
        float ry = rotDeg * 0.0174533f;
        // Unit-radius regular tetrahedron: one tip straight up and three below, 120 degrees apart.
        Vec3[] tips = {
            new Vec3(0, 1, 0),
            new Vec3(0.94, -0.33, 0),
            new Vec3(-0.47, -0.33, 0.816),
            new Vec3(-0.47, -0.33, -0.816)
        };
        for (int i = 0; i < 4; i++) {
            // Rotates about Y, then scales by size, so size is the distance from centre to tip.
            tips[i] = new Vec3(tips[i].x * Math.cos(ry) + tips[i].z * Math.sin(ry),
                tips[i].y,
                -tips[i].x * Math.sin(ry) + tips[i].z * Math.cos(ry))
                .scale(size);
        }
        // 6 edges + 4 spokes, each a quad of `width`.
        Vec3 c = center.subtract(camPos);
        // Pairs (i, j) with j > i give the 6 edges. Edges from an even i use edgeColor and the
        // rest use alpha 160, so (0,*) and (2,3) are full and (1,2), (1,3) are dimmer.
        for (int i = 0; i < 4; i++) {
            for (int j = i + 1; j < 4; j++) {
                lineRel(b, c, tips[i], tips[j], width, i % 2 == 0 ? edgeColor : withAlpha(edgeColor, 160));
            }
        }
        for (Vec3 tip : tips) {
            // Spokes are 60% of the edge width.
            lineRel(b, c, new Vec3(0, 0, 0), tip, width * 0.6f, innerColor);
        }
    }

    /**
     * A segment as a quad of {@code width}. {@code aRel}/{@code bRel} are endpoints
     * relative to the tetra centre; {@code camCenterRel} is (center - camPos).
     */
    private static void lineRel(VertexConsumer b, Vec3 camCenterRel, Vec3 aRel, Vec3 bRel, float width, int color) {
        // Adding the camera-relative centre makes every vertex camera-relative, since positions
        // are written to the buffer as given.
        Vec3 a = camCenterRel.add(aRel);
        Vec3 bb = camCenterRel.add(bRel);
        Vec3 dir = bb.subtract(a);
        double len = dir.length();
        if (len < 1.0e-5) return;
        Vec3 n = dir.scale(1.0 / len);
        // fallback side vector if the cross product below degenerates
        Vec3 perp = new Vec3(-n.z, n.y, n.x);
        double pl = perp.length();
        if (pl < 1.0e-5) {
            perp = new Vec3(0, 0, 1);
        } else {
            perp = perp.scale(1.0 / pl);
        }
        // The quad's width direction is n × world up, or n × world X when the segment is within
        // about 18 degrees of vertical, so the quad does not turn to face the camera.
        Vec3 upv = Math.abs(n.y) < 0.95 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        Vec3 right = n.cross(upv);
        double rl = right.length();
        if (rl < 1.0e-5) {
            right = perp;
        } else {
            right = right.scale(1.0 / rl);
        }
        // Half the width goes to each side.
        right = right.scale(width / 2.0);
        // Vertices are written a−, b−, b+, a+, so the four corners form one quad in order.
        b.addVertex((float) (a.x - right.x), (float) (a.y - right.y), (float) (a.z - right.z)).setColor(color);
        b.addVertex((float) (bb.x - right.x), (float) (bb.y - right.y), (float) (bb.z - right.z)).setColor(color);
        b.addVertex((float) (bb.x + right.x), (float) (bb.y + right.y), (float) (bb.z + right.z)).setColor(color);
        b.addVertex((float) (a.x + right.x), (float) (a.y + right.y), (float) (a.z + right.z)).setColor(color);
    }

    /**
     * Camera-facing square dot quad (additive).
     */
    private static void glowDot(VertexConsumer b, Vec3 pos, Vec3 camPos, Vec3 up, Vec3 left, float size, int color) {
        Vec3 rel = pos.subtract(camPos);
        // Square with side 2·size in the camera's up/left plane, so it always faces the camera.
        Vec3 c0 = rel.add(left.scale(-size)).add(up.scale(-size));
        Vec3 c1 = rel.add(left.scale(size)).add(up.scale(-size));
        Vec3 c2 = rel.add(left.scale(size)).add(up.scale(size));
        Vec3 c3 = rel.add(left.scale(-size)).add(up.scale(size));
        b.addVertex((float) c0.x, (float) c0.y, (float) c0.z).setColor(color);
        b.addVertex((float) c1.x, (float) c1.y, (float) c1.z).setColor(color);
        b.addVertex((float) c2.x, (float) c2.y, (float) c2.z).setColor(color);
        b.addVertex((float) c3.x, (float) c3.y, (float) c3.z).setColor(color);
    }

    /**
     * A camera-facing additive disc built from `seg` fan segments.
     */
    private static void glowOrb(VertexConsumer b, Vec3 pos, Vec3 camPos, Vec3 up, Vec3 left, float radius, int color) {
        Vec3 rel = pos.subtract(camPos);
        // Ten fan segments; each is written as four vertices with the centre repeated, keeping the
        // four-vertex layout the other shapes use.
        int seg = 10;
        for (int i = 0; i < seg; i++) {
            float angle0 = (float) (i * (Math.PI * 2 / seg));
            float angle1 = (float) ((i + 1) * (Math.PI * 2 / seg));
            Vec3 edge0 = rel.add(up.scale(Math.cos(angle0) * radius)).add(left.scale(Math.sin(angle0) * radius));
            Vec3 edge1 = rel.add(up.scale(Math.cos(angle1) * radius)).add(left.scale(Math.sin(angle1) * radius));
            b.addVertex((float) rel.x, (float) rel.y, (float) rel.z).setColor(color);
            b.addVertex((float) edge0.x, (float) edge0.y, (float) edge0.z).setColor(color);
            b.addVertex((float) edge1.x, (float) edge1.y, (float) edge1.z).setColor(color);
            b.addVertex((float) rel.x, (float) rel.y, (float) rel.z).setColor(color);
        }
    }

    /**
     * Trail of dots along the line from {@code from} to {@code to}: dots are
     * emitted over the first half of {@code flightLen}, each living {@code life}
     * ticks while rising, drifting slightly sideways and fading.
     */
    private static void launchTrail(VertexConsumer b, Vec3 from, Vec3 to, float flightLen, float t, float life, Vec3 camPos, Vec3 up, Vec3 left, int count) {
        // t here is time since the flight began, so callers pass an offset t when the flight
        // starts later.
        if (t < 1f) return;
        int n = Math.max(2, count);
        for (int i = 0; i < n; i++) {
            // Emission times are spread evenly from 1 to 1 + flightLen/2: with flightLen 16 and 42
            // dots, from tick 1 to tick 9.
            float em = 1f + (i / (float) (n - 1)) * flightLen * 0.5f; // first half of flight
            float age = t - em;
            if (age < 0f || age >= life) continue;
            float p = age / life;
            // A dot's place on the line follows its emission time: a dot emitted at tick 9 of a
            // 16-tick flight sits 9/16 of the way along.
            float prog = clamp(em / Math.max(1f, flightLen), 0f, 1f);
            Vec3 base = from.lerp(to, prog);
            // Sway is a fixed sine per index, so each dot drifts the same way on every frame.
            double swayX = Math.sin(i * 12.9898) * 0.5, swayZ = Math.cos(i * 78.233) * 0.5;
            // rising from the line with a small bounded sideways drift
            Vec3 pos = base.add(swayX * 0.5 * p, 0.30f * p, swayZ * 0.5 * p);
            int col = switch (i % 4) {
                case 0 -> PINK; case 1 -> MAGENTA; case 2 -> PURPLE;
                default -> WHITE;
            };
            // Alpha fades in and out over each dot's life.
            float alpha = (float) Math.sin(p * Math.PI);
            glowDot(b, pos, camPos, up, left, 0.08f + 0.06f * (1f - p), withAlpha(col, (int)(192f * alpha)));
        }
    }

    // ── Apple item model ────────────────────────────────────────────

    private static void drawApple(Camera camera, Vec3 pos, float alpha, boolean flip, float faceYawDeg) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // Without a level no model is drawn.
        if (level == null) return;
        ItemStack apple = new ItemStack(ModItems.APPLE.get());
        Vec3 camPos = camera.getPosition();
        // Only a translucent apple changes blend, cull and depth-write state; every caller runs
        // resetGL afterwards to restore them.
        boolean translucent = alpha < 0.999f;
        if (translucent) {
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableCull();
            RenderSystem.depthMask(false);
            // Alpha is clamped to 0.05-1.0.
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, Math.max(0.05f, Math.min(1.0f, alpha)));
        }
        PoseStack pose = new PoseStack();
        // The pose is camera-relative, like the effect geometry.
        pose.translate(pos.x - camPos.x, pos.y - camPos.y, pos.z - camPos.z);
        // flip adds 180 degrees, turning the model to face the other way.
        pose.mulPose(Axis.YP.rotationDegrees(faceYawDeg + (flip ? 180f : 0f)));
        pose.scale(APPLE_MODEL_SCALE, APPLE_MODEL_SCALE, APPLE_MODEL_SCALE);
        MultiBufferSource.BufferSource itemBuffers = mc.renderBuffers().bufferSource();
        int light = 0xF000F0; // full brightness
        mc.getItemRenderer().renderStatic(apple, ItemDisplayContext.NONE, light, OverlayTexture.NO_OVERLAY, pose, itemBuffers, level, 0);
        FxRenderTypes.flushWithCameraView(itemBuffers::endBatch);
        if (translucent) {
            // Only the shader colour is reset here.
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        }
    }

    private static float facingYaw(Vec3 from, Vec3 target) {
        Vec3 d = new Vec3(target.x - from.x, 0.0, target.z - from.z);
        double len = d.length();
        if (len < 1.0e-4) return 0f;
        // atan2(x, z) in degrees: a target due +X gives 90 and due +Z gives 0; points that
        // coincide horizontally give 0.
        return (float) Math.toDegrees(Math.atan2(d.x / len, d.z / len));
    }

    /**
     * Facing without a target — the actor's horizontal look direction.
     */
    private static float facingYawOfLook(LivingEntity actor) {
        Vec3 look = horizLook(actor);
        // With horizLook = (-sin yaw, 0, cos yaw), this returns the actor's yaw negated and
        // wrapped to (-180, 180], e.g. yRot 90 gives -90.
        return (float) Math.toDegrees(Math.atan2(look.x, look.z));
    }

    /**
     * Seven rainbow hues, red through violet.
     */
    private static final int[][] RAINBOW = {
        {255, 80, 80},
        {255, 176, 80},
        {255, 255, 112},
        {112, 255, 112},
        {96, 224, 255},
        {112, 128, 255},
        {192, 96, 255},
    };

    private static int rainbow(int index, float phase) {
        // The phase moves one hue step per 0.5, and floorMod keeps negative sums in range.
        // Example: index 3, phase 2.6 → 3 + 5 = 8 → 8 mod 7 = 1.
        int idx = Math.floorMod(index + (int) (phase * 2), RAINBOW.length);
        int[] c = RAINBOW[idx];
        return argb(255, c[0], c[1], c[2]);
    }

    private static int withAlpha(int color, int alpha) {
        // Keeps the RGB bits and replaces alpha with the low 8 bits of the argument, e.g. 300 →
        // 44.
        return ((alpha & 0xFF) << 24) | (color & 0x00FFFFFF);
    }

    private static int argb(int alpha, int r, int g, int b) {
        int a = alpha & 0xFF;
        // Each channel keeps only its low 8 bits, so out-of-range values wrap rather than
        // saturate.
        return (a << 24) | ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF);
    }

    /**
     * Restores depth, cull, blend and shader colour state.
     */
    private static void resetGL() {
        // Called at the end of every skill frame that drew something, so the next cast and the
        // rest of the frame start from these defaults.
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
    }
}
