/*
 * Draws short teleport bursts at world points: a small three-stroke star plus 14 sparks that
 * either converge on the point or fly out from it. onTeleportFx queues a burst in the static
 * ACTIVE list, stamped with the level's game time and a nanoTime seed. Once per frame, at the
 * AFTER_LEVEL stage, onRenderLevelStage walks that list. It removes bursts older than DURATION,
 * skips those hidden from the camera, and writes every stroke as a flat additive quad through
 * lineB into one consumer. It then flushes that consumer once. A burst's whole appearance comes
 * from its record, so nothing else changes between queueing and expiry.
 */
package cn.lanvovik.reverse_mc.client.flamberge;

import cn.lanvovik.reverse_mc.client.EffectOcclusion;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

@EventBusSubscriber(modid = "reverse_mc", value = Dist.CLIENT)
public final class AppleFamiliarFX {

    /**
     * Lifetime in ticks; age also includes the partial tick, so the fade advances smoothly between
     * ticks.
     */
    private static final int DURATION = 18;

    private static final int PINK_R = 0xFF, PINK_G = 0xB6, PINK_B = 0xCF;
    private static final int WHITE_R = 0xFF, WHITE_G = 0xEE, WHITE_B = 0xF2;

    /**
     * appear picks the direction: true shrinks the spark radius toward the center and grows the
     * star, false does the opposite. seed drives the spark angles.
     */
    private record Fx(Vec3 center, boolean appear, long startTick, long seed) {}
    /**
     * Entries are appended by onTeleportFx and removed only by the render loop's iterator once
     * expired.
     */
    private static final List<Fx> ACTIVE = new ArrayList<>();

    private AppleFamiliarFX() {}

    public static void onTeleportFx(double x, double y, double z, boolean appear) {
        Minecraft mc = Minecraft.getInstance();
        // With no level there is no game time to stamp, so the request is dropped.
        if (mc.level == null) return;
        ACTIVE.add(new Fx(new Vec3(x, y + 0.1, z), appear, mc.level.getGameTime(), System.nanoTime()));
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) return;
        if (ACTIVE.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        ClientLevel level = mc.level;
        Vec3 camPos = event.getCamera().getPosition();
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(true);
        long gameTime = level.getGameTime();

        // One consumer serves every burst this frame; endBatch at the bottom flushes them all
        // together.
        VertexConsumer b = FxRenderTypes.additiveConsumer();

        Iterator<Fx> it = ACTIVE.iterator();
        while (it.hasNext()) {
            Fx fx = it.next();
            float age = (gameTime - fx.startTick()) + partial;
            // Removes expired bursts, and also any burst whose start tick lies ahead of the
            // current level time.
            if (age >= DURATION || age < 0) {
                it.remove();
                continue;
            }
            // 特效中心被遮挡时不渲染传送特效
            if (EffectOcclusion.anchorBlockedFromCamera(level, camPos, fx.center(), mc.player)) continue;
            float p = age / DURATION;
            // Sine envelope: 0 at birth and death, 1 at mid-life. For example, age 4.5 gives p =
            // 0.25 and a ≈ 0.707.
            float a = (float) Math.sin(p * Math.PI);
            if (a <= 0.02f) continue;

            // Positions are made camera-relative because the quads are written in camera space.
            double cx = fx.center().x - camPos.x;
            double cy = fx.center().y - camPos.y;
            double cz = fx.center().z - camPos.z;
            long seed = fx.seed();

            // The star scale runs from 0.35 up to 0.85 for appear, and from 0.7 down to 0.2
            // otherwise.
            float star = fx.appear() ? (0.35f + 0.5f * p) : (0.2f + 0.5f * (1.0f - p));
            int starC = argb((int) (204f * a), WHITE_R, WHITE_G, WHITE_B);
            float s = 0.16f * star;
            Vec3 c = new Vec3(cx, cy, cz);
            lineB(b, c.add(-s, 0, 0), c.add(s, 0, 0), 0.045f, starC);
            lineB(b, c.add(0, 0, -s), c.add(0, 0, s), 0.045f, starC);
            // The vertical stroke reaches 1.4s up and 0.6s down. Its direction is parallel to up,
            // so lineB widens it along X.
            lineB(b, c.add(0, -s * 0.6f, 0), c.add(0, s * 1.4f, 0), 0.05f, starC);

            int count = 14;
            for (int i = 0; i < count; i++) {
                // The angle comes from the seed shifted by 0 to 18 bits, modulo 628 and divided by
                // 100, giving up to 6.27 rad. Sparks i and i+7 share an angle but differ in
                // radius.
                double ang = ((seed >> ((i % 7) * 3)) % 628) / 100.0;
                // Same idea with 4-bit steps: modulo 314 minus 1.57 gives a tilt of roughly ±π/2.
                double tilt = (((seed >> ((i % 5) * 4)) % 314) / 100.0) - 1.57;
                // The base radius cycles 0.5, 0.64, 0.78, 0.92, 1.06. For example, appear with i=4
                // and p=0.5 gives r = 0.53.
                double baseR = 0.5 + (i % 5) * 0.14;
                double r = fx.appear() ? baseR * (1.0 - p) : baseR * p;
                // Sparks nearly at the center are skipped.
                if (r < 0.03) continue;

                double px = cx + Math.cos(ang) * Math.cos(tilt) * r;
                double py = cy + Math.sin(tilt) * r;
                double pz = cz + Math.sin(ang) * Math.cos(tilt) * r;

                // Half-length flickers between 0.05 and 0.10 with progress and index.
                float spark = 0.05f + 0.05f * (float) Math.abs(Math.sin(p * 5.0 + i));
                // Sparks 0, 3, 6, 9 and 12 use the pale color; the rest are pink.
                int col = (i % 3 == 0)
                        ? argb((int) (192f * a), 0xFF, 0xEE, 0xF2)
                        : argb((int) (176f * a), PINK_R, PINK_G, PINK_B);

                lineB(b, new Vec3(px - spark, py, pz), new Vec3(px + spark, py, pz), 0.03f, col);
            }
        }
        FxRenderTypes.endBatch();
    }

    /**
     * 线段加宽为水平展开的四边形。
     * right = 方向 × up，若退化则回退为 X 轴。
     * 四角：v0=a-right, v1=b-right, v2=b+right, v3=a+right。
     */
    private static void lineB(VertexConsumer b, Vec3 a, Vec3 bb, float width, int color) {
        Vec3 d = bb.subtract(a);
        double len = d.length();
        // Degenerate segments shorter than 1e-4 produce no quad.
        if (len < 1e-4) return;
        Vec3 n = d.normalize();
        Vec3 up = new Vec3(0, 1, 0);
        Vec3 right = n.cross(up);
        double rl = right.length();
        // A segment parallel to up makes the cross product vanish, so X is used as the widening
        // axis.
        if (rl < 1e-3) {
            right = new Vec3(1, 0, 0);
            rl = 1.0;
        }
        right = right.normalize().scale(width / 2.0);
        // right has no Y component, so each Y comes straight from the endpoint and a horizontal
        // segment becomes a flat ribbon.
        float x0 = (float)(a.x - right.x), y0 = (float)(a.y),        z0 = (float)(a.z - right.z);
        float x1 = (float)(bb.x - right.x), y1 = (float)(bb.y),      z1 = (float)(bb.z - right.z);
        float x2 = (float)(bb.x + right.x), y2 = (float)(bb.y),      z2 = (float)(bb.z + right.z);
        float x3 = (float)(a.x + right.x), y3 = (float)(a.y),        z3 = (float)(a.z + right.z);
        b.addVertex(x0, y0, z0).setColor(color);
        b.addVertex(x1, y1, z1).setColor(color);
        b.addVertex(x2, y2, z2).setColor(color);
        b.addVertex(x3, y3, z3).setColor(color);
    }

    private static int argb(int alpha, int r, int g, int b) {
        // Each channel is masked to 8 bits. Callers pass alpha at most 204, so no overflow reaches
        // the other channels.
        return ((alpha & 0xFF) << 24) | ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF);
    }
}
