/*
 * Client-side visual effects for the aircraft and missile entities, driven by one packet entry
 * point and two event handlers. receive queues a timed burst from a server payload; tick advances
 * a private clock, expires bursts and keeps per-aircraft trail state keyed by entity id; render
 * redraws everything each frame through Red38Geometry and then flushes it. All three share the
 * static BURSTS, TRAILS, clock and world fields, and both collections are emptied whenever the
 * client level object changes. The geometry flush has to run while the pushed model-view matrix is
 * still active.
 */
package cn.lanvovik.reverse_mc.client;

import cn.lanvovik.reverse_mc.entity.red38.Red38Entity;
import cn.lanvovik.reverse_mc.entity.red38.Red38Missile;
import cn.lanvovik.reverse_mc.network.Red38FxPayload;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayDeque;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4fStack;

/** Client-only VFX: ribbon trails, summon rings, ascent sigils, bursts, and jet plumes. */
@EventBusSubscriber(modid = "reverse_mc", value = Dist.CLIENT)
public final class Red38Effects {
    /**
     * Capped at 256 entries by receive, which drops the oldest first.
     */
    private static final ArrayDeque<Burst> BURSTS = new ArrayDeque<>();
    /**
     * Keyed by entity id, so a trail follows its aircraft between ticks and is dropped once the
     * aircraft stops being seen.
     */
    private static final ConcurrentHashMap<Integer, Trail> TRAILS = new ConcurrentHashMap<>();
    /**
     * Last level compared by identity; a change clears both collections so ids from a previous
     * level never match new entities.
     */
    private static Object world;
    /**
     * Counts only unpaused ticks with a loaded level; burst ages and trail "seen" stamps are
     * measured against it.
     */
    private static long clock;
    private Red38Effects() {}
    /**
     * Ignores payloads while no level is loaded.
     */
    public static void receive(Red38FxPayload fx) {
        if (Minecraft.getInstance().level == null) return;
        if (BURSTS.size() >= 256) BURSTS.removeFirst();
        // Lifetime in ticks: explosion 26, sonic 18, shot 5, any other kind 12. A shot received at
        // clock 100 is removed at clock 106, the first tick where 106 - 100 > 5.
        BURSTS.addLast(new Burst(fx, clock, fx.kind() == Red38FxPayload.EXPLOSION ? 26 : fx.kind() == Red38FxPayload.SONIC ? 18 : fx.kind() == Red38FxPayload.SHOT ? 5 : 12));
    }
    @SubscribeEvent public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Runs before the null and pause check, so leaving a world also clears the effects.
        if (world != mc.level) { world = mc.level; BURSTS.clear(); TRAILS.clear(); }
        if (mc.level == null || mc.isPaused()) return;
        clock++;
        BURSTS.removeIf(b -> clock - b.tick > b.duration);
        for (Entity e : mc.level.entitiesForRendering()) {
            // Only aircraft within 160 blocks of the player get trail updates, and only while a
            // player exists.
            if (!(e instanceof Red38Entity craft) || mc.player == null || craft.distanceToSqr(mc.player) > 160 * 160) continue;
            Trail trail = TRAILS.computeIfAbsent(craft.getId(), id -> new Trail());
            trail.seen = clock;
            // The ascent origin is captured only on the tick the aircraft enters mode 1, so the
            // sigil stays where the ascent began.
            if (craft.mode() == 1 && trail.mode != 1) trail.ascentOrigin = craft.position().add(0, 0.04, 0);
            trail.mode = craft.mode();
            // While boosting, the current exhaust point is pushed to the front and the deque is
            // trimmed to 22. Otherwise one point is dropped from the oldest end per tick, so a
            // full trail drains in 22 ticks.
            if (craft.boosting()) {
                trail.points.addFirst(craft.renderPoint(0, 0.5, -0.9, craft.renderYaw(0), craft.renderPitch(0), craft.renderBank(0)));
                while (trail.points.size() > 22) trail.points.removeLast();
            } else if (!trail.points.isEmpty()) trail.points.removeLast();
        }
        // Trails whose aircraft went unseen for more than 3 ticks are discarded.
        TRAILS.entrySet().removeIf(entry -> clock - entry.getValue().seen > 3);
    }
    @SubscribeEvent public static void render(RenderLevelStageEvent event) {
        // Draws only once per frame, after the level has rendered.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        Vec3 cam = event.getCamera().getPosition();
        // Hands this frame's matrices and camera position to Red38Hud.
        Red38Hud.projection(event.getProjectionMatrix(), event.getModelViewMatrix(), cam);
        // Adding the partial tick to the clock makes animations move smoothly between ticks.
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false), time = clock + partial;
        // The event's model-view matrix is pushed onto the global stack; the finally block pops it
        // even if drawing throws.
        Matrix4fStack stack = RenderSystem.getModelViewStack(); stack.pushMatrix(); stack.mul(event.getModelViewMatrix()); RenderSystem.applyModelViewMatrix();
        try {
            for (Entity e : mc.level.entitiesForRendering()) {
                if (e.position().distanceToSqr(cam) > 160 * 160) continue;
                if (e instanceof Red38Entity craft) aircraft(craft, cam, time, partial);
                // A missile plume starts 0.3 behind the missile along its reversed look direction,
                // with length 1.8 and radius 0.12.
                if (e instanceof Red38Missile missile) { Vec3 pos = missile.getPosition(partial), rear = Vec3.directionFromRotation(missile.getXRot(), missile.getYRot()).scale(-1); Red38Geometry.plume(pos.add(rear.scale(0.3)), rear, cam, time, 1.8, 0.12); }
            }
            for (Burst burst : BURSTS) drawBurst(burst, cam, time);
            // Submits both batches while the pushed matrix is still in effect.
            Red38Geometry.flush();
        } finally { stack.popMatrix(); RenderSystem.applyModelViewMatrix(); }
    }
    private static void aircraft(Red38Entity craft, Vec3 cam, float time, float partial) {
        // Offset from the tick position to this frame's interpolated position; it is added to
        // every renderPoint result below.
        Vec3 correction = craft.getPosition(partial).subtract(craft.position());
        float yaw = craft.renderYaw(partial), pitch = craft.renderPitch(partial), roll = craft.renderBank(partial);
        Vec3 exhaust = craft.renderPoint(0, 0.5, -0.91, yaw, pitch, roll).add(correction), forward = Vec3.directionFromRotation(pitch, yaw);
        // Mode 2 draws a jet plume, lengthened from 0.85 to 3.6 while boosting.
        if (craft.mode() == 2) {
            Red38Geometry.plume(exhaust, forward.scale(-1), cam, time, craft.boosting() ? 3.6 : 0.85, craft.boosting() ? 0.22 : 0.09);
            // Above speed 0.35, each side gets a 16-segment Bezier streak. Its alpha,
            // sin(t·π)·0.18, is 0 at both ends and 0.18 at the middle.
            if (craft.speed() > 0.35) for (int side : new int[]{-1, 1}) {
                Vec3 a = craft.renderPoint(side * 0.3, 0.55, 0.9, yaw, pitch, roll).add(correction),
                    b = craft.renderPoint(side * 0.72, 0.82, -0.5, yaw, pitch, roll).add(correction),
                    c = craft.renderPoint(side * 0.45, 0.62, -2.0, yaw, pitch, roll).add(correction);
                Vec3 previous = a;
                for (int i = 1; i <= 16; i++) {
                    double t = i / 16d; Vec3 point = Red38Geometry.bezier(a, b, c, t);
                    Red38Geometry.line(Red38Geometry.buffer(false), previous, point, cam, 0.04, Red38Geometry.color(0x9eddea, (float) (Math.sin(t * Math.PI) * 0.18)));
                    previous = point;
                }
            }
        }
        Trail trail = TRAILS.get(craft.getId());
        if (trail != null) {
            // The first segment starts at this frame's exhaust so the trail stays attached, then
            // runs from newest to oldest point.
            Vec3 previous = exhaust; int i = 0;
            for (Vec3 point : trail.points) {
                // The first segment has fade 1 and the 22nd has 1 - 21/22 ≈ 0.045, so both width
                // and alpha taper toward the tail.
                float fade = 1 - i++ / 22f;
                Red38Geometry.line(Red38Geometry.buffer(false), previous, point, cam, 0.24 * fade, Red38Geometry.color(0xff5f22, fade * 0.2f));
                Red38Geometry.line(Red38Geometry.buffer(true), previous, point, cam, 0.035 * fade, Red38Geometry.color(0xffcf76, fade * 0.5f));
                previous = point;
            }
            // The ascent sigil lies flat, with its normal pointing up, at the stored origin with
            // radius 1.55.
            if (craft.mode() == 1 && trail.ascentOrigin != null) sigil(trail.ascentOrigin, cam, time, 1.55, new Vec3(0, 1, 0));
        }
        // The summon sigil grows as summonTicks counts down. At 10 its radius is 0.12, at 5 it is
        // 0.38, and at 0 it is not drawn; the clamp keeps values above 10 at 0.12. Doubling the
        // time makes it spin twice as fast.
        if (craft.summonTicks() > 0) { float f = 1 - craft.summonTicks() / 10f; sigil(craft.renderPoint(0.65, 0.65, 0.5, yaw, pitch, roll).add(correction), cam, time * 2, 0.12 + Mth.clamp(f, 0, 1) * 0.52, forward); }
    }
    /**
     * Draws a glow ring, a thin core ring and an inner ring at 0.73 radius. Inside them go 12
     * radial ticks and six 120° chords, which form two triangles, all rotating 0.025 rad per tick.
     */
    private static void sigil(Vec3 origin, Vec3 cam, float time, double radius, Vec3 normal) {
        Red38Geometry.ring(Red38Geometry.buffer(false), origin, normal, cam, radius, 0.1, Red38Geometry.color(0xff962d, 0.22f), 0);
        Red38Geometry.ring(Red38Geometry.buffer(true), origin, normal, cam, radius, 0.015, Red38Geometry.color(0xffe0a0, 0.85f), 0);
        Red38Geometry.ring(Red38Geometry.buffer(true), origin, normal, cam, radius * 0.73, 0.02, Red38Geometry.color(0xf4c66a, 0.6f), 0);
        // The in-plane basis crosses the normal with the x axis when the normal is near vertical,
        // so the cross product does not vanish.
        Vec3 a = normal.cross(Math.abs(normal.y) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0)).normalize(), b = normal.cross(a).normalize();
        for (int i = 0; i < 12; i++) {
            double angle = i * Math.PI / 6 + time * 0.025; Vec3 dir = a.scale(Math.cos(angle)).add(b.scale(Math.sin(angle)));
            Red38Geometry.line(Red38Geometry.buffer(true), origin.add(dir.scale(radius * 0.8)), origin.add(dir.scale(radius * 0.92)), cam, 0.025, Red38Geometry.color(0xffe2ad, 0.8f));
            Vec3 next = a.scale(Math.cos(angle + 2 * Math.PI / 3)).add(b.scale(Math.sin(angle + 2 * Math.PI / 3)));
            if (i % 2 == 0) Red38Geometry.line(Red38Geometry.buffer(true), origin.add(dir.scale(radius * 0.7)), origin.add(next.scale(radius * 0.7)), cam, 0.014, Red38Geometry.color(0xedc578, 0.45f));
        }
    }
    private static void drawBurst(Burst burst, Vec3 cam, float time) {
        // age runs from 0 to 1 over the burst's lifetime, and fade is its complement.
        float age = Mth.clamp((time - burst.tick) / burst.duration, 0, 1), fade = 1 - age; Red38FxPayload fx = burst.event;
        // Bursts farther than 200 blocks from the camera are skipped.
        if (fx.start().distanceToSqr(cam) > 200 * 200) return;
        if (fx.kind() == Red38FxPayload.SHOT) {
            // The muzzle flash lasts the first 45% of the shot's life: four spokes at 45° steps
            // around the aim direction, shrinking as muzzle falls.
            if (age < 0.45f) {
                Vec3 dir = fx.end().subtract(fx.start()).normalize(), a = dir.cross(new Vec3(0, 1, 0)).normalize(), b = dir.cross(a).normalize(); float muzzle = 1 - age / 0.45f;
                for (int i = 0; i < 4; i++) { double r = i * Math.PI / 2 + Math.PI / 4; Vec3 end = fx.start().add(dir.scale(0.35)).add(a.scale(Math.cos(r) * 0.24 * muzzle)).add(b.scale(Math.sin(r) * 0.24 * muzzle));
                    Red38Geometry.line(Red38Geometry.buffer(false), fx.start(), end, cam, 0.12 * muzzle, Red38Geometry.color(0xff832c, muzzle * 0.6f));
                    Red38Geometry.line(Red38Geometry.buffer(true), fx.start(), end, cam, 0.035 * muzzle, Red38Geometry.color(0xfff5ce, muzzle)); }
            }
            // The tracer segment slides along start→end. At age 0 it spans 0 to 0.12; at age 0.5
            // it spans 0.35 to 0.77; the far end reaches 1 at age ≈ 0.68.
            Vec3 near = fx.start().lerp(fx.end(), Math.max(0, age * 1.3 - 0.3)), far = fx.start().lerp(fx.end(), Math.min(1, age * 1.3 + 0.12));
            Red38Geometry.line(Red38Geometry.buffer(false), near, far, cam, 0.1, Red38Geometry.color(0xff851f, fade * 0.45f));
            Red38Geometry.line(Red38Geometry.buffer(true), near, far, cam, 0.025, Red38Geometry.color(0xfff0b2, fade));
            return;
        }
        if (fx.kind() == Red38FxPayload.SONIC) {
            // For sonic bursts, end is used as a direction. The center moves back along it by
            // 2·age times its length, and the ring widens from radius 0.8 to 4.6.
            Vec3 center = fx.start().subtract(fx.end().scale(age * 2f));
            Red38Geometry.ring(Red38Geometry.buffer(false), center, fx.end(), cam, 0.8 + age * 3.8, 0.28 * fade, Red38Geometry.color(0xc7edf2, fade * 0.23f), 0);
            Red38Geometry.ring(Red38Geometry.buffer(true), center, fx.end(), cam, 0.8 + age * 3.8, 0.025, Red38Geometry.color(0xf6e6be, fade * 0.65f), 0); return;
        }
        // Explosions use scale 3.5; every other remaining kind uses 0.45.
        float scale = fx.kind() == Red38FxPayload.EXPLOSION ? 3.5f : 0.45f;
        Red38Geometry.ring(Red38Geometry.buffer(false), fx.start(), new Vec3(0, 1, 0), cam, 0.1 + age * scale * 2f, 0.18 * fade, Red38Geometry.color(0xff9437, fade * 0.5f), 0);
        Red38Geometry.ring(Red38Geometry.buffer(true), fx.start(), new Vec3(1, 0.25, 0).normalize(), cam, age * scale, 0.035, Red38Geometry.color(0xffdea0, fade), 0);
        // 28 sparks spread over a sphere: y is spaced evenly from about 0.964 down to -0.964, and
        // each spark turns a further 2.399963 rad around the vertical axis.
        for (int i = 0; i < 28; i++) {
            double y = 1 - 2 * (i + 0.5) / 28, r = Math.sqrt(1 - y * y), angle = i * 2.399963; Vec3 dir = new Vec3(Math.cos(angle) * r, y, Math.sin(angle) * r);
            // A spark pointing nearly straight up or down falls back to the x axis for its
            // sideways bend.
            Vec3 start = fx.start().add(dir.scale(age * scale * 0.8)), ac = dir.cross(new Vec3(0, 1, 0)); if (ac.lengthSqr() < 0.001) ac = new Vec3(1, 0, 0);
            Vec3 control = start.add(ac.normalize().scale(Math.sin(i * 2.7 + time * 0.08) * scale * 0.4)).add(0, scale * 0.25 * fade, 0);
            // The spark's end droops by age²·scale·0.2, and each spark is drawn as a 4-segment
            // Bezier through a wobbling control point.
            Vec3 end = start.add(dir.scale(scale * fade * 0.8)).add(0, -age * age * scale * 0.2, 0); Vec3 prev = start;
            for (int s = 1; s <= 4; s++) { Vec3 point = Red38Geometry.bezier(start, control, end, s / 4d);
                Red38Geometry.line(Red38Geometry.buffer(false), prev, point, cam, 0.12 * fade, Red38Geometry.color(0xe95620, fade * 0.4f));
                Red38Geometry.line(Red38Geometry.buffer(true), prev, point, cam, 0.025 * fade, Red38Geometry.color(0xffe3a2, fade)); prev = point; }
        }
    }
    /**
     * tick is the clock value when the payload arrived.
     */
    private record Burst(Red38FxPayload event, long tick, int duration) {}
    /**
     * points holds the newest sample first; mode is the previous tick's mode, used to detect entry
     * into mode 1.
     */
    private static class Trail { final ArrayDeque<Vec3> points = new ArrayDeque<>(); Vec3 ascentOrigin; long seen; int mode; }
}
