/*
 * Draws a lock-on marker around the current skill target once per frame, after the level has been
 * rendered. It draws only when the client skill state reports an active skill with id 1 or 3 while
 * the flamberge weapon is held, and when that state's target id resolves to a living entity.
 * renderLock builds three shapes: a vertical beam, a spinning wireframe of four equator points
 * joined to apexes above and below the target, and a flat ring at the target's feet. Every shape
 * is queued as camera-relative quads in one additive batch, which is ended once. The fade comes
 * from the skill progress and the pulse and spin from the game time.
 */
package cn.lanvovik.reverse_mc.client.flamberge;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

@EventBusSubscriber(modid = "reverse_mc", value = Dist.CLIENT)
public final class FlambergeLockOnRenderer {
    private FlambergeLockOnRenderer() {}

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // The event fires once for each render stage, so filtering to AFTER_LEVEL makes the marker
        // draw once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            return;
        }
        if (!FlambergeClientState.isSkillActive()) {
            return;
        }
        if (!FlambergeClientState.isFlambergeWeapon()) {
            return;
        }
        int skillId = FlambergeClientState.getSkillId();
        if (skillId != 1 && skillId != 3) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            return;
        }

        // The target id comes from the client skill state; the entity may be unloaded or dead, and
        // either case draws nothing.
        Entity target = mc.level.getEntity(FlambergeClientState.getTargetId());
        if (!(target instanceof LivingEntity living) || !living.isAlive()) {
            return;
        }

        renderLock(event.getCamera(), mc, living);
    }

    private static void renderLock(Camera camera, Minecraft mc, LivingEntity target) {
        float progress = FlambergeClientState.getSkillProgress();
        // Fades in over the first eighth of the skill and out over the last fifth. For example,
        // progress 0.05 gives 0.4 × 1 = 0.4, progress 0.5 gives 1, and progress 0.9 gives 1 × 0.5
        // = 0.5.
        float appear = Math.min(1.0F, progress * 8.0F) * Math.min(1.0F, (1.0F - progress) * 5.0F);
        if (appear <= 0.01F) {
            return;
        }
        // Oscillates between 0.5 and 1.0, with a period of about 25 ticks (2π / 0.25).
        float pulse = 0.75F + 0.25F * (float) Math.sin(mc.level.getGameTime() * 0.25F);
        Vec3 camPos = camera.getPosition();
        // The anchor is the bounding-box centre lowered by 10% of the entity's height.
        Vec3 center = target.getBoundingBox().getCenter().subtract(0, target.getBbHeight() * 0.1, 0);
        double topY = target.getBoundingBox().maxY + 0.4;
        double bottomY = target.getBoundingBox().minY;
        // Spins at 4° per tick, so one full turn takes 90 ticks; the modulo keeps the float angle
        // small as the game time grows.
        float rot = (mc.level.getGameTime() % 3600) * 4.0F;

        VertexConsumer buffer = FxRenderTypes.additiveConsumer();

        // The beam is faint, with alpha at most 64 when appear is 1.
        int beamColor = argb((int) (appear * 64), 224, 36, 36);
        float beamHalfWidth = 0.10F;
        // The beam quad is widened along world X only, not turned toward the camera. It runs from
        // the target's feet to 0.4 above its box.
        addBeam(buffer,
                center.x - camPos.x, bottomY - camPos.y, center.z - camPos.z,
                center.x - camPos.x, topY - camPos.y, center.z - camPos.z,
                beamHalfWidth, beamColor);

        // For a 0.6-wide entity, the base is 0.3 + 0.35 = 0.65, which scales down to 0.325 at the
        // lowest pulse.
        float radius = (float) (target.getBbWidth() / 2.0 + 0.35) * pulse;
        Vec3[] eq = new Vec3[4];
        for (int i = 0; i < 4; i++) {
            float ang = (float) Math.toRadians(rot + i * 90.0F);
            // The four equator points are 90° apart in the horizontal plane through the anchor,
            // rotated by rot.
            eq[i] = new Vec3(Math.cos(ang) * radius, 0, Math.sin(ang) * radius).add(center);
        }
        Vec3 apexTop = new Vec3(center.x, topY, center.z);
        Vec3 apexBottom = new Vec3(center.x, bottomY, center.z);
        int lineColor = argb((int) (appear * 235), 255, 128, 128);
        int darkColor = argb((int) (appear * 200), 48, 8, 8);
        float w = 0.045F;
        for (Vec3 e : eq) {
            lineQuad(buffer, apexTop, e, camPos, w, lineColor);
        }
        for (Vec3 e : eq) {
            lineQuad(buffer, apexBottom, e, camPos, w, lineColor);
        }
        for (int i = 0; i < 4; i++) {
            // Edges 0 and 2 use the bright colour and edges 1 and 3 the dark one, so the rim
            // alternates as it spins.
            lineQuad(buffer, eq[i], eq[(i + 1) % 4], camPos, w, i % 2 == 0 ? lineColor : darkColor);
        }

        // The ring radius does not pulse. For a 0.6 width it is 0.95.
        float groundR = (float) (target.getBbWidth() / 2.0 + 0.65);
        int ringColor = argb((int) (appear * 190), 255, 112, 96);
        int ringDark = argb((int) (appear * 130), 176, 32, 32);
        drawGroundRing(buffer, (float) (center.x - camPos.x), (float) (bottomY - camPos.y), (float) (center.z - camPos.z), groundR, rot, ringColor, ringDark);

        // Called once, after every quad in this frame's marker has been queued.
        FxRenderTypes.endBatch();
    }

    /**
     * Emits one quad, with both ends offset by ±halfWidth on X only.
     */
    private static void addBeam(VertexConsumer buffer,
                                double x0, double y0, double z0,
                                double x1, double y1, double z1,
                                float halfWidth, int color) {
        buffer.addVertex((float) (x0 - halfWidth), (float) y0, (float) z0).setColor(color);
        buffer.addVertex((float) (x0 + halfWidth), (float) y0, (float) z0).setColor(color);
        buffer.addVertex((float) (x1 + halfWidth), (float) y1, (float) z1).setColor(color);
        buffer.addVertex((float) (x1 - halfWidth), (float) y1, (float) z1).setColor(color);
    }

    /**
     * Builds 36 segments of 10° each, starting at rotDeg. Each segment is a flat quad between the
     * inner and outer radius at height cy. Thickness is at least 0.06; for radius 0.95 it is
     * 0.114. Every third segment uses the bright colour.
     */
    private static void drawGroundRing(VertexConsumer buffer, float cx, float cy, float cz, float radius, float rotDeg, int color, int colorDark) {
        int segments = 36;
        float thickness = Math.max(0.06F, radius * 0.12F);
        float rIn = radius - thickness;
        for (int i = 0; i < segments; i++) {
            float a0 = (float) Math.toRadians(rotDeg + i * (360.0F / segments));
            float a1 = (float) Math.toRadians(rotDeg + (i + 1) * (360.0F / segments));
            float x00 = cx + (float) Math.cos(a0) * rIn;
            float z00 = cz + (float) Math.sin(a0) * rIn;
            float x01 = cx + (float) Math.cos(a0) * radius;
            float z01 = cz + (float) Math.sin(a0) * radius;
            float x10 = cx + (float) Math.cos(a1) * rIn;
            float z10 = cz + (float) Math.sin(a1) * rIn;
            float x11 = cx + (float) Math.cos(a1) * radius;
            float z11 = cz + (float) Math.sin(a1) * radius;
            int c = (i % 3 == 0) ? color : colorDark;
            buffer.addVertex(x00, cy, z00).setColor(c);
            buffer.addVertex(x10, cy, z10).setColor(c);
            buffer.addVertex(x11, cy, z11).setColor(c);
            buffer.addVertex(x01, cy, z01).setColor(c);
        }
    }

    /**
     * Builds a ribbon from a to b that faces the camera. It is widened along the cross product of
     * the line direction and the view ray to a. A zero-length line is skipped, and so is a line
     * seen end-on, where that cross product vanishes.
     */
    private static void lineQuad(VertexConsumer buffer, Vec3 a, Vec3 b, Vec3 camPos, float width, int color) {
        Vec3 dir = b.subtract(a);
        double len = dir.length();
        if (len < 0.0001) {
            return;
        }
        Vec3 n = dir.normalize();
        Vec3 camForward = cameraForward(camPos, a);
        Vec3 right = n.cross(camForward);
        double rl = right.length();
        if (rl < 0.0001) {
            return;
        }
        right = right.normalize().scale(width / 2.0);
        Vec3 ca = a.subtract(camPos);
        Vec3 cb = b.subtract(camPos);
        buffer.addVertex((float) (ca.x - right.x), (float) (ca.y - right.y), (float) (ca.z - right.z)).setColor(color);
        buffer.addVertex((float) (cb.x - right.x), (float) (cb.y - right.y), (float) (cb.z - right.z)).setColor(color);
        buffer.addVertex((float) (cb.x + right.x), (float) (cb.y + right.y), (float) (cb.z + right.z)).setColor(color);
        buffer.addVertex((float) (ca.x + right.x), (float) (ca.y + right.y), (float) (ca.z + right.z)).setColor(color);
    }

    /**
     * Returns the unit vector from the camera to the point, or +Z when the two nearly coincide, so
     * the result is never zero.
     */
    private static Vec3 cameraForward(Vec3 camPos, Vec3 point) {
        Vec3 v = point.subtract(camPos);
        double l = v.length();
        return l < 0.0001 ? new Vec3(0, 0, 1) : v.scale(1.0 / l);
    }

    /**
     * Each channel is masked to 8 bits before packing, so only the low byte of each argument
     * counts.
     */
    private static int argb(int alpha, int r, int g, int b) {
        return ((alpha & 0xFF) << 24) | ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF);
    }
}
