/*
 * Draws the CHU_E effect around every living player who has it: two tall textured panels hovering
 * behind the player to either side, and four cloud billboards orbiting the player. Once per frame
 * at AFTER_LEVEL, onRenderLevelStage turns each player's remaining duration into an age measured
 * against a fixed 600-tick total. renderForPlayer derives an eased entrance factor and a linear
 * exit fade from that age, places the panels and orbit centers from the player's yaw, and then
 * draws four textured groups in turn. Each group binds its texture, fills a fresh consumer and
 * flushes it through draw before the next bind. paintingQuad builds yaw-fixed upright quads
 * revealed from the top down, while cloudQuad computes an orbit position and passes it to the
 * camera-facing billboardQuad.
 */
package cn.lanvovik.reverse_mc.client.flamberge;

import cn.lanvovik.reverse_mc.client.EffectOcclusion;
import cn.lanvovik.reverse_mc.effect.ModEffects;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * DynTACChu E 视觉：
 * - painting_2/painting_1 在玩家身后两侧飘浮
 * - cloud_1/cloud_2 绕 Y 轴公转环绕玩家
 * - 入场展开 + 出场淡出
 */
@EventBusSubscriber(modid = "reverse_mc", value = Dist.CLIENT)
public final class DynTACChuEFX {

    private static final ResourceLocation PAINTING_LEFT_TEX =
            ResourceLocation.fromNamespaceAndPath("reverse_mc", "textures/misc/painting_2.png");
    private static final ResourceLocation PAINTING_RIGHT_TEX =
            ResourceLocation.fromNamespaceAndPath("reverse_mc", "textures/misc/painting_1.png");
    private static final ResourceLocation CLOUD1_TEX =
            ResourceLocation.fromNamespaceAndPath("reverse_mc", "textures/misc/cloud_1.png");
    private static final ResourceLocation CLOUD2_TEX =
            ResourceLocation.fromNamespaceAndPath("reverse_mc", "textures/misc/cloud_2.png");

    /**
     * Height-per-width multipliers. For example, the left panel is 0.80 wide, so 0.80 × 1280/440 ≈
     * 2.33 tall.
     */
    private static final float PAINTING2_ASPECT = 1280f / 440f;
    private static final float PAINTING1_ASPECT = 3.2690058F;
    private static final float CLOUD1_ASPECT = 0.65889215F;
    private static final float CLOUD2_ASPECT = 1840f / 4000f;

    /**
     * Age is computed as EFFECT_TOTAL minus remaining duration, so the entrance timing assumes the
     * effect started at 600 ticks.
     */
    private static final int EFFECT_TOTAL = 600;
    private static final int ENTRANCE_TICKS = 40;
    private static final int EXIT_TICKS = 20;
    /**
     * Radians per tick, so one full orbit takes about 2π / 0.035 ≈ 180 ticks.
     */
    private static final double CLOUD_ORBIT_SPEED = 0.035;

    private DynTACChuEFX() {}

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        // The whole effect, for every player, is hidden while the local player is spectating.
        if (mc.player != null && mc.player.isSpectator()) return;

        ClientLevel level = mc.level;
        Camera camera = event.getCamera();
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(true);
        long gameTime = level.getGameTime();
        // Continuous time, including the partial tick, drives the bobbing and the orbits.
        float time = gameTime + partial;

        for (Player player : level.players()) {
            if (!player.isAlive()) continue;

            MobEffectInstance inst = player.getEffect(ModEffects.CHU_E);
            if (inst == null) continue;

            int remaining = inst.getDuration();
            // A negative duration (infinite effect) is treated as fully entered, so it stays in
            // the settled pose.
            if (remaining < 0) remaining = EFFECT_TOTAL - ENTRANCE_TICKS;
            // Once the effect reaches zero there is nothing left to fade.
            if (remaining <= 0) continue;

            // The position is interpolated with the partial tick so the effect follows the player
            // smoothly between ticks.
            Vec3 pos = player.getPosition(partial);
            // 玩家身体中部被遮挡时不渲染
            if (EffectOcclusion.anchorBlockedFromCamera(level, camera.getPosition(),
                    pos.add(0, 1.0, 0), mc.player)) continue;
            renderForPlayer(camera, player, pos, remaining, time);
        }
    }

    private static void renderForPlayer(Camera camera, Player player, Vec3 pos, int remaining, float time) {
        // For example, remaining 580 gives age 20.
        int age = Math.max(0, EFFECT_TOTAL - remaining);

        float ent = clamp(age / (float) ENTRANCE_TICKS, 0F, 1F);
        // Smoothstep easing: age 20 gives 0.5, which stays 0.5, while age 10 gives 0.25, which
        // becomes about 0.156.
        ent = ent * ent * (3F - 2F * ent);
        // Stays 1 until the last 20 ticks, then drops linearly. For example, remaining 5 gives
        // 0.25.
        float exit = clamp((remaining - 0F) / EXIT_TICKS, 0F, 1F);
        float lifeAlpha = Math.min(ent, exit);
        if (lifeAlpha <= 0.01F) return;

        Vec3 camPos = camera.getPosition();
        // The camera basis is used only for the clouds, so they always face the viewer.
        Vec3 up = new Vec3(camera.getUpVector());
        Vec3 left = new Vec3(camera.getLeftVector());

        double yawRad = Math.toRadians(player.getYRot());
        // Horizontal facing from yaw: yaw 0 gives +Z and yaw 90 gives −X.
        Vec3 look = new Vec3(-Math.sin(yawRad), 0, Math.cos(yawRad));
        Vec3 behind = new Vec3(-look.x, 0, -look.z);

        // The left panel sits 40° off straight-behind. Its facing normal is turned a further 8°
        // back toward centre.
        Vec3 leftDir = rotateYaw(behind, 40);
        Vec3 leftNormal = rotateYaw(leftDir, -8);
        float leftFloat = (float) Math.sin(time * 0.05 + 1.0) * 0.08F;
        // 1.35 out from the player and 1.25 up, bobbing by ±0.08.
        Vec3 leftCenter = pos.add(leftDir.scale(1.35)).add(0, 1.25 + leftFloat, 0);

        Vec3 rightDir = rotateYaw(behind, -40);
        Vec3 rightNormal = rotateYaw(rightDir, 8);
        float rightFloat = (float) Math.sin(time * 0.06 + 2.5) * 0.09F;
        // The right panel sits closer and higher, at 1.15 out and 1.85 up, with a slightly faster
        // bob of ±0.09.
        Vec3 rightCenter = pos.add(rightDir.scale(1.15)).add(0, 1.85 + rightFloat, 0);

        float leftW = 0.80F;
        float leftH = leftW * PAINTING2_ASPECT;
        float rightW = 0.62F;
        float rightH = rightW * PAINTING1_ASPECT;

        RenderSystem.setShaderTexture(0, PAINTING_LEFT_TEX);
        VertexConsumer b = FxRenderTypes.translucentTexColorConsumer();
        // The panels use ent as the reveal and exit as the alpha: they unroll during the entrance
        // at full opacity and fade only during the exit.
        paintingQuad(b, camPos, leftCenter, leftNormal, leftW, leftH, ent, 0xFF, exit);
        draw();

        RenderSystem.setShaderTexture(0, PAINTING_RIGHT_TEX);
        b = FxRenderTypes.translucentTexColorConsumer();
        paintingQuad(b, camPos, rightCenter, rightNormal, rightW, rightH, ent, 0xFF, exit);
        draw();

        RenderSystem.setShaderTexture(0, CLOUD1_TEX);
        b = FxRenderTypes.translucentTexColorConsumer();
        // The four clouds start at 0°, 90°, 180° and 270° from the look direction. They share one
        // speed and a zero phase, so they stay 90° apart and bob in step.
        cloudQuad(
                b, camPos, up, left, pos, look,
                0, CLOUD_ORBIT_SPEED, 0,
                1.30F, 1.30F * CLOUD1_ASPECT,
                ent, time, 0xFF, lifeAlpha
        );
        cloudQuad(
                b, camPos, up, left, pos, look,
                180, CLOUD_ORBIT_SPEED, 0,
                1.30F, 1.30F * CLOUD1_ASPECT,
                ent, time, 0xFF, lifeAlpha
        );
        draw();

        RenderSystem.setShaderTexture(0, CLOUD2_TEX);
        b = FxRenderTypes.translucentTexColorConsumer();
        cloudQuad(
                b, camPos, up, left, pos, look,
                90, CLOUD_ORBIT_SPEED, 0,
                1.20F, 1.20F * CLOUD2_ASPECT,
                ent, time, 0xFF, lifeAlpha
        );
        cloudQuad(
                b, camPos, up, left, pos, look,
                270, CLOUD_ORBIT_SPEED, 0,
                1.20F, 1.20F * CLOUD2_ASPECT,
                ent, time, 0xFF, lifeAlpha
        );
        draw();
    }

    private static void paintingQuad(VertexConsumer b,
                                     Vec3 camPos,
                                     Vec3 centerWorld,
                                     Vec3 normal,
                                     float width,
                                     float height,
                                     float reveal,
                                     int brightness,
                                     float alpha) {
        Vec3 up = new Vec3(0, 1, 0);
        // right is horizontal, so the quad stands upright and faces along the normal regardless of
        // where the camera is.
        Vec3 right = normal.cross(up).normalize();
        if (right.lengthSqr() < 1e-6) right = new Vec3(1, 0, 0);
        right = right.normalize();

        // The top edge stays fixed at center + height/2 while the bottom grows downward. For
        // example, height 2.33 with reveal 0.5 shows 1.16 hanging from the top.
        float visibleH = height * reveal;
        double topY = centerWorld.y + height / 2.0;
        Vec3 rel = new Vec3(centerWorld.x, topY - visibleH / 2.0, centerWorld.z).subtract(camPos);
        Vec3 c0 = rel.add(right.scale(-width / 2.0)).add(up.scale(-visibleH / 2.0));
        Vec3 c1 = rel.add(right.scale(width / 2.0)).add(up.scale(-visibleH / 2.0));
        Vec3 c2 = rel.add(right.scale(width / 2.0)).add(up.scale(visibleH / 2.0));
        Vec3 c3 = rel.add(right.scale(-width / 2.0)).add(up.scale(visibleH / 2.0));

        int c = argb(alpha, brightness, brightness, brightness);

        // The bottom V equals reveal, so the top part of the image is shown cropped rather than
        // squashed.
        b.addVertex((float) c0.x, (float) c0.y, (float) c0.z).setUv(0F, reveal).setColor(c);
        b.addVertex((float) c1.x, (float) c1.y, (float) c1.z).setUv(1F, reveal).setColor(c);
        b.addVertex((float) c2.x, (float) c2.y, (float) c2.z).setUv(1F, 0F).setColor(c);
        b.addVertex((float) c3.x, (float) c3.y, (float) c3.z).setUv(0F, 0F).setColor(c);
    }

    private static void cloudQuad(VertexConsumer b,
                                  Vec3 camPos,
                                  Vec3 up,
                                  Vec3 left,
                                  Vec3 playerPos,
                                  Vec3 look,
                                  double baseAngleDeg,
                                  double orbitSpeed,
                                  double phase,
                                  float width,
                                  float height,
                                  float entrance,
                                  float time,
                                  int brightness,
                                  float lifeAlpha) {
        double orbit = time * orbitSpeed + phase;
        // The orbit angle in radians is converted to degrees and added to the cloud's base angle
        // around the look direction.
        Vec3 dir = rotateYaw(look, baseAngleDeg + Math.toDegrees(orbit));
        // During the entrance the radius grows from 0.3 to 1.45 and the size from 0.45 to 1.0.
        double radius = 0.3 + 1.15 * entrance;
        // Height above the feet bobs between 0.2 and 0.4.
        double heightY = 0.3 + Math.sin(time * 0.07 + phase) * 0.1;
        Vec3 center = playerPos.add(dir.scale(radius)).add(0, heightY, 0);
        float scale = 0.45f + 0.55f * entrance;
        float w = width * scale;
        float h = height * scale;
        float alpha = 0.9f * lifeAlpha;
        // V runs across the full 0 to 1 range, so the whole texture is shown.
        billboardQuad(b, camPos, up, left, center, w, h, 0F, 1F, argb(alpha, brightness, brightness, brightness));
    }

    private static void billboardQuad(VertexConsumer b,
                                     Vec3 camPos,
                                     Vec3 up,
                                     Vec3 left,
                                     Vec3 centerWorld,
                                     float width,
                                     float height,
                                     float uvV0,
                                     float uvV1,
                                     int color) {
        // The corners are built from the camera's left and up vectors, so the quad always faces
        // the camera. V1 is at the bottom and V0 at the top.
        Vec3 rel = centerWorld.subtract(camPos);
        Vec3 c0 = rel.add(left.scale(-width / 2.0)).add(up.scale(-height / 2.0));
        Vec3 c1 = rel.add(left.scale(width / 2.0)).add(up.scale(-height / 2.0));
        Vec3 c2 = rel.add(left.scale(width / 2.0)).add(up.scale(height / 2.0));
        Vec3 c3 = rel.add(left.scale(-width / 2.0)).add(up.scale(height / 2.0));

        b.addVertex((float) c0.x, (float) c0.y, (float) c0.z).setUv(0F, uvV1).setColor(color);
        b.addVertex((float) c1.x, (float) c1.y, (float) c1.z).setUv(1F, uvV1).setColor(color);
        b.addVertex((float) c2.x, (float) c2.y, (float) c2.z).setUv(1F, uvV0).setColor(color);
        b.addVertex((float) c3.x, (float) c3.y, (float) c3.z).setUv(0F, uvV0).setColor(color);
    }

    private static Vec3 rotateYaw(Vec3 v, double deg) {
        double a = Math.toRadians(deg);
        double c = Math.cos(a);
        double s = Math.sin(a);
        // Rotates around Y within the XZ plane. For example, (0,0,1) by 90° gives (−1,0,0).
        return new Vec3(v.x * c - v.z * s, v.y, v.x * s + v.z * c);
    }

    private static int argb(float alpha, int r, int g, int b) {
        // Alpha is clamped to the range 0 to 1 before scaling. For example, 0.9 × 255 gives 229.
        int a = (int) (Math.max(0F, Math.min(1F, alpha)) * 255f) & 0xFF;
        return (a << 24) | ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF);
    }

    private static float clamp(float v, float lo, float hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    private static void draw() {
        // Flushes the current batch so its quads draw with the texture bound just before.
        FxRenderTypes.endBatch();
    }
}
