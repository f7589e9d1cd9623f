/*
 * Draws the client-side visuals for the Flamberge second skill after the level renders, plus a
 * short green effect on entities named by a heal payload. onRenderLevelStage works out the cast
 * age from FlambergeClientState and the game time, finds the caster, and drops the cast visuals
 * when a point above the caster is blocked from the camera. It then fills one translucent pass for
 * the cheng model and one additive pass for circle, glyphs, burst, heal and flames, flushing each
 * pass through drawMesh. onHealPayload and the render pass share the static HEALED list: the
 * payload inserts or restarts entries, and the render pass draws and expires them. All geometry is
 * written as camera-relative quads by the helpers at the bottom.
 */
package cn.lanvovik.reverse_mc.client.flamberge;

import cn.lanvovik.reverse_mc.client.EffectOcclusion;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Vector3f;

import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.cache.object.GeoQuad;
import software.bernie.geckolib.cache.object.GeoVertex;

/**
 * 第二技能施放表现。全部图元经 FxRenderTypes 手写 quad,每组渲染后 drawMesh() 提交。
 * <p>
 * 持续 100 tick:施法者头顶的 cheng 模型在前 15 tick 长出并脉动;脚下赭金魔法阵随时间扩张,
 * 第 82 tick 起淡出;落字从阵上飞向模型顶端;第 70 tick 爆发光环、射线与冲波,并伴随回血绿环;
 * 全程脚下流焰、螺旋线与火星。施法锚点被遮挡时(EffectOcclusion)不渲染。
 * 被治疗实体另有 30 tick 的绿色表现。
 */
@EventBusSubscriber(modid = "reverse_mc", value = Dist.CLIENT)
public final class FlambergeSkill2FX {
    private FlambergeSkill2FX() {}

    /**
     * Cast length in ticks. An elapsed value outside [0, DURATION) switches the cast visuals off.
     */
    private static final int DURATION = 100;
    /**
     * Start tick of the burst (14 ticks long) and of the caster heal (30 ticks long). The heal
     * therefore ends at 100, the same tick as DURATION.
     */
    private static final int BURST_TICK = 70;

    private static final ResourceLocation CHENG_MODEL = ResourceLocation.fromNamespaceAndPath("reverse_mc",
            "geo/entity/cheng.geo.json");
    /**
     * Model-space height that is pinned to the computed base Y; vertices are scaled about this
     * height.
     */
    private static final float CHENG_BASE_Y = 0.5f;
    /**
     * 0.875 above the base, so at full growth the scaled model top sits 0.875 * 2.2 = 1.925 blocks
     * above the base Y.
     */
    private static final float CHENG_TOP_Y = CHENG_BASE_Y + 0.875f;
    private static final float CHENG_SCALE = 2.2f;
    /**
     * Filled lazily by chengModel(). A null lookup is not cached, so the lookup is retried on each
     * frame until it succeeds.
     */
    private static BakedGeoModel chengBakedModel;

    /**
     * Channel values passed to argb with a per-primitive alpha.
     */
    private static final int GOLD_R = 0xFF, GOLD_G = 0xD7, GOLD_B = 0x78;
    private static final int GREEN_R = 0x66, GREEN_G = 0xFF, GREEN_B = 0x8C;

    // 被治疗实体:id → 起始 tick,表现结束后清理
    private record HealFx(int entityId, long startTick) {}
    /**
     * Holds at most one entry per entity id, because onHealPayload removes any existing entry
     * before adding. Entries leave only when renderHealedCreatures finds them at least
     * HEAL_FX_DURATION ticks old.
     */
    private static final List<HealFx> HEALED = new ArrayList<>();
    private static final int HEAL_FX_DURATION = 30;

    /**
     * Twelve main glyphs (4 directions times 3). Glyph n spawns at n * 3 ticks and flies for 30,
     * so the last one (n = 11) spawns at 33 and finishes at 63.
     */
    private static final int DIRECTION_COUNT = 4;
    private static final int GLYPHS_PER_DIR = 3;
    private static final float GLYPH_SPAWN_INTERVAL = 3f;
    private static final float GLYPH_FLIGHT = 30f;

    /**
     * Records each id with the current game time. A repeated id replaces its old entry, which
     * restarts its 30-tick effect. Negative ids are ignored. With no level the start tick is 0, so
     * the entry looks far older than 30 ticks once a level exists and is dropped on its first
     * render.
     */
    public static void onHealPayload(List<Integer> entityIds) {
        Minecraft mc = Minecraft.getInstance();
        long now = mc.level != null ? mc.level.getGameTime() : 0L;
        for (int id : entityIds) {
            if (id < 0) continue;
            HEALED.removeIf(h -> h.entityId() == id);
            HEALED.add(new HealFx(id, now));
        }
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Only the AFTER_LEVEL stage draws. Any other stage would draw the same geometry a second
        // time in that frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        ClientLevel level = mc.level;
        // Fraction of the current tick, added to whole-tick ages so that motion is smooth between
        // ticks.
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(true);
        Vec3 camPos = event.getCamera().getPosition();
        long gameTime = level.getGameTime();

        // 施法表现:技能激活 + skillId 2 + 持有 Flamberge 武器,且在持续时间内
        boolean castActive = FlambergeClientState.isSkillActive() && FlambergeClientState.getSkillId() == 2
                && FlambergeClientState.isFlambergeWeapon();
        // The age is computed only while the skill flags hold. A start tick later than the current
        // game time gives a negative age, which the next line rejects.
        long elapsed = castActive ? gameTime - FlambergeClientState.getSkillStartTick() : 0;
        castActive = castActive && elapsed >= 0 && elapsed < DURATION;
        LivingEntity caster = null;
        if (castActive) {
            Entity e = level.getEntity(FlambergeClientState.getActorId());
            // A missing, non-living or dead actor cancels the cast visuals, so the render methods
            // below can assume a live caster.
            if (e instanceof LivingEntity le && le.isAlive()) caster = le; else castActive = false;
        }

        // Fractional cast age. Without a cast it falls back to the partial tick alone.
        float t = castActive ? elapsed + partial : partial;
        // The occlusion check uses a point at 80% of the caster's bounding-box height, not the
        // feet.
        if (castActive && EffectOcclusion.anchorBlockedFromCamera(level, camPos,
                caster.getPosition(partial).add(0, caster.getBbHeight() * 0.8, 0), mc.player)) {
            castActive = false;
        }

        if (castActive) {
            Vec3 pos = caster.getPosition(partial);

            // 半透明赭金本体:cheng 模型先渲
            {
                // The translucent model goes first and is flushed before the additive consumer is
                // requested, so the two passes are kept apart in their own batches.
                VertexConsumer b = FxRenderTypes.translucentConsumer();
                renderChengScale(b, caster, pos, camPos, t);
                drawMesh(); // 先于加色层提交
            }
            // 纯加色层:魔法阵 / 落字 / 爆发 / 回血 / 流焰
            {
                // All additive parts share one consumer and are flushed together once renderFlames
                // has finished.
                VertexConsumer b = FxRenderTypes.additiveConsumer();
                renderMagicCircle(b, pos, camPos, t);
                renderGlyphs(b, caster, pos, camPos, t);
                renderBurst(b, caster, pos, camPos, t);
                renderHeal(b, caster, pos, camPos, t);
                renderFlames(b, pos, camPos, t);
                drawMesh();
            }
        }

        // 被治疗实体的表现可能发生在施法表现外,独立渲染(一次 consumer 覆盖所有实体)
        if (!HEALED.isEmpty()) {
            // Runs even when no cast is active, because healed entities have their own timing.
            VertexConsumer b = FxRenderTypes.additiveConsumer();
            renderHealedCreatures(b, level, camPos, t, partial);
            drawMesh();
        }
    }

    // === 手写矩形网格(FxRenderTypes) / cheng 模型 ===

    /** 一轮手写图元结束:整缓冲提交。 */
    private static void drawMesh() {
        // Ends the FxRenderTypes batch. The caller must flush after each consumer's geometry is
        // complete.
        FxRenderTypes.endBatch();
    }

    private static BakedGeoModel chengModel() {
        if (chengBakedModel == null) {
            chengBakedModel = GeckoLibCache.getBakedModels().get(CHENG_MODEL);
        }
        return chengBakedModel;
    }

    private static float chengBaseY(LivingEntity caster, Vec3 pos, float grow) {
        // Sits 2% above the top of the caster's bounding box and rises a further 0.4 blocks as
        // grow goes from 0 to 1. Example: height 1.8 with grow 1 gives pos.y + 2.236.
        return (float) (pos.y + caster.getBbHeight() * 1.02 + 0.4 * grow);
    }

    private static float chengTopY(LivingEntity caster, Vec3 pos, float grow) {
        // Adds the scaled model height, 1.925 * grow. The 1.8-tall example with grow 1 gives pos.y
        // + 4.161, which is where glyphs end and the burst is anchored.
        return chengBaseY(caster, pos, grow) + (CHENG_TOP_Y - CHENG_BASE_Y) * CHENG_SCALE * grow;
    }

    /** cheng 模型半透明赭金实体:前 15tick 在 pos+bbHeight*1.02 上方长出(grow: easeIn 0→1),
     *  全程轻微脉动。 */
    private static void renderChengScale(VertexConsumer b, LivingEntity caster, Vec3 pos, Vec3 camPos, float t) {
        // Cubic ease over the first 15 ticks. Example: t = 7.5 gives 0.5 cubed, 0.125. Grow stays
        // at or below 0.02 until t is about 4.07, so nothing is drawn before that.
        float grow = easeIn(clamp01(t / 15f));
        if (grow <= 0.02f) return;
        // Scale multiplier between 0.7 and 1.0.
        float pulse = 0.85f + 0.15f * (float) Math.sin(t * 0.3f);
        BakedGeoModel model = chengModel();
        if (model == null || model.topLevelBones().isEmpty()) return;

        float baseY = chengBaseY(caster, pos, grow);
        float s = CHENG_SCALE * grow * pulse;
        // Opacity follows growth. At t = 7.5 the alpha is 255 * 0.125, truncated to 31.
        int alpha = Math.min(255, (int) (255 * grow));
        int color = argb(alpha, GOLD_R, GOLD_G, GOLD_B);
        // Each top-level bone is walked recursively, and every cube of every descendant gets the
        // same scale, base and color.
        for (GeoBone bone : model.topLevelBones()) {
            renderBone(b, bone, pos, baseY, s, camPos, color);
        }
    }

    private static void renderBone(VertexConsumer b, GeoBone bone, Vec3 pos, float baseY, float s,
                                   Vec3 camPos, int color) {
        // Bones add no transform of their own here. Only cube pivots and rotations are applied.
        for (GeoCube cube : bone.getCubes()) renderCubeModel(b, cube, pos, baseY, s, camPos, color);
        for (GeoBone child : bone.getChildBones()) renderBone(b, child, pos, baseY, s, camPos, color);
    }

    /** GeoCube 的 quad:绕 pivot 按立方体旋转,再按 s 缩放并定位到 pos / baseY。 */
    private static void renderCubeModel(VertexConsumer b, GeoCube cube, Vec3 pos, float baseY, float s,
                                        Vec3 camPos, int color) {
        Vec3 pivot = cube.pivot();
        Vec3 rot = cube.rotation();
        // The pivot is divided by 16 before it is used with the vertex positions.
        float px = (float) (pivot.x / 16.0);
        float py = (float) (pivot.y / 16.0);
        float pz = (float) (pivot.z / 16.0);
        for (GeoQuad quad : cube.quads()) {
            if (quad == null) continue;
            GeoVertex[] verts = quad.vertices();
            // Quads with fewer than four vertices are skipped, because the consumer expects
            // exactly four vertices per quad.
            if (verts.length < 4) continue;
            for (int i = 0; i < 4; i++) {
                Vector3f p = new Vector3f(verts[i].position());
                // Rotation is applied about the cube pivot, in order X, Y, Z. The values go
                // straight to rotateAxis, which takes radians. Unrotated cubes skip the translate
                // and rotate steps.
                if (rot.x != 0 || rot.y != 0 || rot.z != 0) {
                    p.sub(px, py, pz);
                    p.rotateAxis((float) rot.x, 1, 0, 0);
                    p.rotateAxis((float) rot.y, 0, 1, 0);
                    p.rotateAxis((float) rot.z, 0, 0, 1);
                    p.add(px, py, pz);
                }
                // X and Z are scaled about the caster's position. All three coordinates are made
                // camera-relative.
                float wx = (float) (pos.x + p.x * s) - (float) camPos.x;
                // Y is scaled about CHENG_BASE_Y and shifted to baseY, so model height 0.5 lands
                // exactly on baseY.
                float wy = baseY + ((p.y - CHENG_BASE_Y) * s) - (float) camPos.y;
                float wz = (float) (pos.z + p.z * s) - (float) camPos.z;
                b.addVertex(wx, wy, wz).setColor(color);
            }
        }
    }

    // === 施法表现 ===

    /** 魔法阵半径:80 tick 内由 1.8 ease-in 扩张到 5.0 */
    private static float circleRadius(float t) {
        // Example: t = 40 gives u = 0.5 and an eased value of 0.125, so the radius is 1.8 + 0.4 =
        // 2.2. From t = 80 on, the radius stays at 5.0.
        return 1.8f + 3.2f * easeIn(clamp01(t / 80f));
    }

    /** 魔法阵:加色大环 + 反向内环 + 中心亮环 + 辐条 + 符文点,82 tick 后淡出 */
    private static void renderMagicCircle(VertexConsumer b, Vec3 pos, Vec3 camPos, float t) {
        float fade = 1f;
        // A linear fade over 14 ticks after tick 82. Example: t = 89 gives fade 0.5, and at t = 96
        // the fade reaches 0, so the method returns.
        if (t > 82) fade = Math.max(0f, 1f - (t - 82) / 14f);
        if (fade <= 0.01f) return;

        // Lifted 0.06 above the caster's feet.
        float cy = (float) (pos.y + 0.06);
        float r = circleRadius(t);
        // The ring and spoke helpers read this as degrees. The outer parts turn 0.9 degrees per
        // tick and the inner ring turns the other way at 0.7.
        float rot = t * 0.9f;
        float rot2 = -t * 0.7f;
        int gold = argb((int) (200 * fade), GOLD_R, GOLD_G, GOLD_B);
        int goldDim = argb((int) (128 * fade), GOLD_R, GOLD_G, GOLD_B);
        int goldBright = argb((int) (240 * fade), 0xFF, 0xE8, 0xB0);

        // 大环 + 反向内环 + 中心亮环
        ring(b, pos.x, cy, pos.z, camPos, r, 0.1f, rot, gold, goldDim, 48);
        ring(b, pos.x, cy, pos.z, camPos, r * 0.55f, 0.08f, rot2, gold, goldDim, 36);
        ring(b, pos.x, cy, pos.z, camPos, r * 0.16f, 0.05f, rot, goldBright, goldBright, 20);

        // 辐条:12 道,内→外半径
        spokes(b, pos.x, cy, pos.z, camPos, r * 0.16f, r * 0.55f, rot, 12, gold, 0.045f);

        // 符文点:每圈 8 个
        runeMarkers(b, pos.x, cy, pos.z, camPos, r, rot, 0.12f, goldBright);
        // The second marker ring sits 0.45 outside the main ring and turns backwards at 1.4 times
        // the speed.
        runeMarkers(b, pos.x, cy, pos.z, camPos, r + 0.45f, -rot * 1.4f, 0.07f, goldDim);
    }

    /** 落字:4 方向 × 每方向 3 个,每 3 tick 依次生成,螺旋内收并升向模型顶端。 */
    private static void renderGlyphs(VertexConsumer b, LivingEntity caster, Vec3 pos, Vec3 camPos, float t) {
        float circR = circleRadius(t);
        float grow = easeIn(clamp01(t / 15f));
        float targetY = chengTopY(caster, pos, grow);
        for (int dir = 0; dir < DIRECTION_COUNT; dir++) {
            for (int k = 0; k < GLYPHS_PER_DIR; k++) {
                // Spawn order runs through all three glyphs of direction 0 before direction 1.
                // Example: dir 2 with k 1 gives index 7 and a spawn at tick 21.
                float spawn = (dir * GLYPHS_PER_DIR + k) * GLYPH_SPAWN_INTERVAL;
                float tt = t - spawn;
                if (tt < 0 || tt > GLYPH_FLIGHT) continue;
                float u = tt / GLYPH_FLIGHT;
                // Alpha rises and falls as a half sine over the flight, peaking at u = 0.5.
                float alpha = (float) Math.sin(u * Math.PI);
                if (alpha <= 0.02f) continue;
                // The three glyphs of each direction start at -10, 10 and 30 degrees from the
                // direction's 90-degree base angle. Over the flight they sweep 2 radians while the
                // radius shrinks from the circle radius to 0.
                float baseAng = (float) Math.toRadians(dir * 90f + k * 20f - 10f);
                float ang = baseAng + u * 2f;
                float radius = circR * (1f - u);
                Vec3 p = new Vec3(pos.x + Math.cos(ang) * radius,
                        pos.y + 0.2f + u * (targetY - pos.y - 0.2f), pos.z + Math.sin(ang) * radius);
                drawGlyph(b, p, camPos, alpha, 1f);
            }
        }
        // 背景小落字(24 个,较淡)
        for (int i = 0; i < 24; i++) {
            // Eight spawn slots 2.5 ticks apart in each of three waves that start 8 ticks apart.
            // The last one, i = 23, spawns at 33.5.
            float spawn = (i % 8) * 2.5f + (i / 8) * 8f;
            float tt = t - spawn;
            if (tt < 0 || tt > GLYPH_FLIGHT) continue;
            float u = tt / GLYPH_FLIGHT;
            float alpha = (float) Math.sin(u * Math.PI);
            if (alpha <= 0.02f) continue;
            // Angle and radius come from fixed multiples of i modulo 360 and 100. This spreads the
            // background glyphs without random numbers, so they land in the same place every
            // frame.
            float ang = (float) Math.toRadians((i * 47f) % 360f);
            // The radius runs from 25% to 100% of the circle radius and shrinks to 40% of that by
            // the end of the flight.
            float radius = circR * (0.25f + 0.75f * ((i * 37f) % 100f) / 100f) * (1f - u * 0.6f);
            Vec3 p = new Vec3(pos.x + Math.cos(ang) * radius,
                    pos.y + 0.12f + u * (targetY - pos.y - 0.12f), pos.z + Math.sin(ang) * radius);
            drawGlyph(b, p, camPos, alpha * 0.8f, 0.7f);
        }
    }

    /** 符文:金色竖线 + 细横线 + 下方暗红竖线,均朝向相机 */
    private static void drawGlyph(VertexConsumer b, Vec3 p, Vec3 camPos, float alpha, float scale) {
        int color = argb((int) (255 * alpha), GOLD_R, GOLD_G, GOLD_B);
        int colorDim = argb((int) (216 * alpha), 0xFF, 0xC0, 0x60);
        // Every size scales with scale. The background glyphs use 0.7, which gives a 0.266-tall
        // stroke.
        float h = 0.38f * scale;
        line(b, p, p.add(0, h, 0), camPos, 0.09f * scale, color);
        line(b, p.add(-0.14f * scale, h * 0.5f, 0), p.add(0.14f * scale, h * 0.5f, 0), camPos, 0.05f * scale, colorDim);
        int scarlet = argb((int) (136 * alpha), 0x80, 0x06, 0x06);
        // The dark red tail starts 0.05 below the glyph point whatever the scale, and reaches 0.55
        // * scale below it.
        line(b, p.add(0, -0.05f, 0), p.add(0, -0.55f * scale, 0), camPos, 0.05f * scale, scarlet);
    }

    /** 模型顶端爆发(BURST_TICK 起 14 tick):喷发环 + 射线 + 圆盘 + 地面冲波与火星。 */
    private static void renderBurst(VertexConsumer b, LivingEntity caster, Vec3 pos, Vec3 camPos, float t) {
        // Drawn only for t from 70 to 84. Example: t = 77 gives bt = 7, bp = 0.5, full alpha and a
        // ring radius of 2.1.
        if (t < BURST_TICK) return;
        float bt = t - BURST_TICK;
        if (bt > 14) return;
        float bp = bt / 14f;
        float alpha = (float) Math.sin(bp * Math.PI);
        if (alpha <= 0.02f) return;

        // Uses full growth (1), not the current grow, because growth is complete long before tick
        // 70.
        float beamY = chengTopY(caster, pos, 1f);
        // beamY is already absolute, since it includes pos.y, so it is used directly as the
        // anchor height at the model top.
        Vec3 anchor = new Vec3(pos.x, beamY, pos.z);
        // The eruption ring grows from 0.3 to 3.9 blocks across the burst.
        float br = 0.3f + 3.6f * bp;
        // 喷发环(扩张 + 旋转,高亮色)
        ring(b, anchor.x, anchor.y, anchor.z, camPos, br, 0.12f, bt * 6f,
                argb((int) (255 * alpha), 0xFF, 0xE8, 0xB0), argb((int) (224 * alpha), 0xFF, 0xC0, 0x70), 40);
        // 16 道水平放射光线
        for (int i = 0; i < 16; i++) {
            // Sixteen rays 22.5 degrees apart, turning 4 degrees per burst tick. Their length
            // grows from 1.2 to 5.2.
            float a = (float) Math.toRadians(i * 22.5f + bt * 4f);
            float len = 1.2f + 4.0f * bp;
            Vec3 from = anchor;
            Vec3 to = anchor.add(Math.cos(a) * len, 0, Math.sin(a) * len);
            line(b, from, to, camPos, 0.05f, argb((int) (232 * alpha), 0xFF, 0xF0, 0xC0));
        }
        // 闪光圆盘 + 冲波
        disc(b, anchor.x, anchor.y, anchor.z, camPos, 0.4f + 1.6f * bp, argb((int) (144 * alpha), 0xFF, 0xFF, 0xE8));
        // The shock wave and embers sit at the feet and one block up, not at the model top, and
        // are driven by the same burst progress bp.
        FxKit.shockWave(b, pos, camPos, bp, 2.1f, 7702L, argb(0xFF, GOLD_R, GOLD_G, GOLD_B),
                argb(0xFF, 0xC0, 0x8A, 0x30));
        FxKit.emberSwarm(b, pos.add(0, 1, 0), camPos, bp, 28, 2.6f, 2.8f, 7703L,
                argb(0xFF, 0xFF, 0xE8, 0xB0), argb(0xFF, 0xFF, 0xC0, 0x60), argb(0xFF, 0xFF, 0xF6, 0xDC));
    }

    /** 施法者自身回血表现:上升的绿环 + 光柱 + 漂浮十字 */
    private static void renderHeal(VertexConsumer b, LivingEntity caster, Vec3 pos, Vec3 camPos, float t) {
        if (t < BURST_TICK) return;
        // Progress over 30 ticks from BURST_TICK. Its half-sine alpha peaks at tick 85.
        float hp = clamp01((t - BURST_TICK) / 30f);
        float ha = (float) Math.sin(hp * Math.PI);
        if (ha <= 0.02f) return;
        // Stacked rings from 0.3 up to about 1.7 above the feet, 0.35 apart. All rings share one
        // radius, which grows from 0.7 to 2.5.
        for (float h = 0.3f; h <= 1.7f; h += 0.35f) {
            float rr = 0.7f + 1.8f * hp;
            ring(b, pos.x, pos.y + h, pos.z, camPos, rr, 0.09f, t * 2f,
                    argb((int) (128 * ha), GREEN_R, GREEN_G, GREEN_B),
                    argb((int) (80 * ha), GREEN_R, GREEN_G, GREEN_B), 24);
        }
        line(b, pos.add(0, 0.1, 0), pos.add(0, caster.getBbHeight() + 0.4f, 0), camPos, 0.22f,
                argb((int) (80 * ha), GREEN_R, GREEN_G, GREEN_B));
        // Fixed offsets and phases for five floating crosses. Each one drifts up and outward with
        // heal progress and sways in Z.
        float[] xs = {0f, 0.55f, -0.55f, 0.35f, -0.35f};
        float[] ys = {1.05f, 1.45f, 0.85f, 0.6f, 1.7f};
        float[] ph = {0f, 1.3f, 2.6f, 3.9f, 5.2f};
        for (int i = 0; i < 5; i++) {
            float drift = hp * (0.6f + 0.3f * (float) Math.sin(ph[i]));
            Vec3 c = pos.add(xs[i] * (1f + drift * 0.5f), ys[i] + drift,
                    0.25f * (float) Math.sin(t * 0.5f + ph[i]));
            cross(b, c, camPos, 0.42f, argb((int) (224 * ha), GREEN_R, GREEN_G, GREEN_B));
        }
    }

    /** 被治疗实体周身的绿环 + 光柱 + 十字 */
    private static void renderHealedCreatures(VertexConsumer b, ClientLevel level, Vec3 camPos,
                                              float t, float partial) {
        if (HEALED.isEmpty()) return;
        Iterator<HealFx> it = HEALED.iterator();
        while (it.hasNext()) {
            HealFx fx = it.next();
            // Age is measured from the stored start tick. Expired entries are removed through the
            // iterator, which is safe while iterating. Entries whose start is still in the future
            // are kept but not drawn.
            long ageTicks = level.getGameTime() - fx.startTick();
            if (ageTicks >= HEAL_FX_DURATION) { it.remove(); continue; }
            if (ageTicks < 0) continue;
            float age = ageTicks + partial;
            float p = age / HEAL_FX_DURATION;
            float a = (float) Math.sin(p * Math.PI);
            if (a <= 0.02f) continue;
            Entity e = level.getEntity(fx.entityId());
            // An entity that is missing or dead is skipped but not removed, so it can appear again
            // if it comes back before its 30 ticks run out.
            if (!(e instanceof LivingEntity healed) || !healed.isAlive()) continue;

            float width = healed.getBbWidth();
            float height = healed.getBbHeight();
            // Size follows the larger bounding-box dimension. Example: width 0.6 with height 1.8
            // gives 0.35 + 0.99 = 1.34.
            float scale = 0.35f + Math.max(width, height) * 0.55f;
            Vec3 pPos = healed.getPosition(partial);
            Vec3 c = pPos.add(0, height * 0.5, 0);

            // The ring starts 0.3 wider and contracts towards scale * 1.2 as the effect ages.
            float rr = scale * 1.2f + 0.3f * (1f - p);
            ring(b, c.x, c.y + height * 0.25f, c.z, camPos, rr, 0.1f, age * 3f,
                    argb((int) (128 * a), GREEN_R, GREEN_G, GREEN_B),
                    argb((int) (80 * a), GREEN_R, GREEN_G, GREEN_B), 20);
            ring(b, c.x, c.y + height * 0.75f, c.z, camPos, rr * 0.7f, 0.08f, -age * 2.2f,
                    argb((int) (117 * a), GREEN_R, GREEN_G, GREEN_B),
                    argb((int) (80 * a), GREEN_R, GREEN_G, GREEN_B), 20);
            line(b, c.add(0, -height * 0.3f, 0), c.add(0, height * 0.7f, 0), camPos, scale * 0.22f,
                    argb((int) (80 * a), GREEN_R, GREEN_G, GREEN_B));
            float[] xs = {0f, width * 0.6f, -width * 0.6f};
            float[] ys = {height * 0.5f, height * 0.8f, height * 0.25f};
            float[] ph = {0f, 1.6f, 3.2f};
            for (int i = 0; i < 3; i++) {
                // Here drift shrinks as p grows, so the crosses settle inwards. This is the
                // reverse of the caster heal, where drift grows.
                float drift = (1f - p) * (0.4f + 0.2f * (float) Math.sin(ph[i] * 1.3f));
                Vec3 cc = c.add(xs[i] * (1f + drift), ys[i] + drift * 0.4f, (float) Math.sin(age * 0.5f + ph[i]) * 0.2f);
                cross(b, cc, camPos, 0.42f, argb((int) (224 * a), GREEN_R, GREEN_G, GREEN_B));
            }
        }
    }

    /** 6 条脚下流焰片 + 阵边 10 条小焰 + 两条螺旋上升线 + 火星。 */
    private static void renderFlames(VertexConsumer b, Vec3 pos, Vec3 camPos, float t) {
        for (int k = 0; k < 6; k++) {
            // Six flames 60 degrees apart. The t * 0.8 term is added in radians, not degrees.
            float a = (float) Math.toRadians(k * 60f) + t * 0.8f;
            // The radius oscillates between 0.75 and 1.35, and each flame's height oscillates
            // between 0.6 and 2.0.
            float radius = 1.05f + 0.3f * (float) Math.sin(t * 0.11f + k * 1.7f);
            Vec3 base = pos.add(Math.cos(a) * radius, 0.08f, Math.sin(a) * radius);
            float h = 1.3f + 0.7f * (float) Math.sin(t * 0.5f + k * 2.1f);
            float w = 0.32f + 0.1f * (float) Math.sin(t * 0.7f + k * 1.1f);
            int bottom = argb((int) (96 * (0.6f + 0.4f * (float) Math.sin(t * 0.4f + k))), 0xB0, 0x18, 0x0C);
            // The top color has an alpha of 4, so each flame fades almost fully towards its tip.
            int top = argb(0x04, 0x80, 0x0C, 0x06);
            flame(b, base, camPos, h, w, bottom, top);
        }
        // 第二圈:沿魔法阵外缘的小焰
        float r = circleRadius(t);
        for (int k = 0; k < 10; k++) {
            float a = (float) Math.toRadians(k * 36f) - t * 0.5f;
            Vec3 base = pos.add(Math.cos(a) * r, 0.06f, Math.sin(a) * r);
            float h = 0.45f + 0.3f * (float) Math.sin(t * 0.6f + k * 1.3f);
            int bottom = argb((int) (80 * (0.5f + 0.5f * (float) Math.sin(t * 0.3f + k))), 0xB0, 0x18, 0x0C);
            flame(b, base, camPos, h, 0.16f, bottom, argb(0x04, 0x80, 0x0C, 0x06));
        }
        // 螺旋上升线
        FxKit.helix(b, pos.add(0, 0.2, 0), pos.add(0, 3.0, 0), camPos, 2.2f, 1.0f, t,
                0.11f, argb(0xFF, 0xC0, 0x30, 0x10), argb(0xFF, 0x80, 0x0C, 0x06), 6601L);
        FxKit.helix(b, pos.add(0, 0.2, 0), pos.add(0, 2.8, 0), camPos, -2.0f, 0.8f, t * 1.3f,
                0.09f, argb(0xFF, 0x80, 0x0C, 0x06), argb(0xFF, 0xFF, 0xC0, 0x70), 6602L);
        // 火星
        FxKit.emberSwarm(b, pos.add(0, 0.6, 0), camPos, 0.5f + 0.5f * (float) Math.sin(t * 0.25f), 22, 1.8f, 2.4f, 6603L,
                argb(0xFF, 0xB0, 0x18, 0x0C), argb(0xFF, 0x80, 0x0C, 0x06), argb(0xFF, 0xFF, 0xC0, 0x70));
    }

    // === 图元助手 ===

    private static void line(VertexConsumer b, Vec3 a, Vec3 bb, Vec3 camPos, float width, int color) {
        // Builds a flat quad along segment a to bb, widened at right angles to both the segment
        // and the view ray to a, so it faces the camera. Zero-length segments are skipped.
        Vec3 dir = bb.subtract(a);
        double len = dir.length();
        if (len < 0.0001) return;
        Vec3 n = dir.normalize();
        Vec3 cf = a.subtract(camPos);
        double cl = cf.length();
        // When the camera sits exactly on a, a fixed +Z forward keeps the cross product defined.
        Vec3 camFwd = cl < 0.0001 ? new Vec3(0, 0, 1) : cf.scale(1.0 / cl);
        Vec3 right = n.cross(camFwd);
        double rl = right.length();
        // A segment pointing straight along the view ray gives no sideways direction, so nothing
        // is drawn.
        if (rl < 0.0001) return;
        right = right.normalize().scale(width / 2);
        Vec3 ca = a.subtract(camPos);
        Vec3 cb = bb.subtract(camPos);
        b.addVertex((float) (ca.x - right.x), (float) (ca.y - right.y), (float) (ca.z - right.z)).setColor(color);
        b.addVertex((float) (cb.x - right.x), (float) (cb.y - right.y), (float) (cb.z - right.z)).setColor(color);
        b.addVertex((float) (cb.x + right.x), (float) (cb.y + right.y), (float) (cb.z + right.z)).setColor(color);
        b.addVertex((float) (ca.x + right.x), (float) (ca.y + right.y), (float) (ca.z + right.z)).setColor(color);
    }

    private static void ring(VertexConsumer b, double cx, double cy, double cz, Vec3 camPos,
                             float radius, float thickness, float rotDeg, int color, int colorDim, int segments) {
        double ox = cx - camPos.x, oy = cy - camPos.y, oz = cz - camPos.z;
        // The inner radius is never below 0.01. A thickness larger than the radius therefore gives
        // a nearly filled disc.
        float rIn = Math.max(0.01f, radius - thickness);
        for (int i = 0; i < segments; i++) {
            float a0 = (float) Math.toRadians(rotDeg + i * (360f / segments));
            float a1 = (float) Math.toRadians(rotDeg + (i + 1) * (360f / segments));
            double x00 = ox + Math.cos(a0) * rIn, z00 = oz + Math.sin(a0) * rIn;
            double x01 = ox + Math.cos(a0) * radius, z01 = oz + Math.sin(a0) * radius;
            double x10 = ox + Math.cos(a1) * rIn, z10 = oz + Math.sin(a1) * rIn;
            double x11 = ox + Math.cos(a1) * radius, z11 = oz + Math.sin(a1) * radius;
            // Even segments use colorDim only when its packed int is non-negative. argb puts alpha
            // in the sign bit, so that holds only for alphas below 128. For example, goldDim at
            // fade 1 has alpha 128, so every segment takes color.
            int c = (colorDim >= 0 && i % 2 == 0) ? colorDim : color;
            b.addVertex((float) x00, (float) oy, (float) z00).setColor(c);
            b.addVertex((float) x10, (float) oy, (float) z10).setColor(c);
            b.addVertex((float) x11, (float) oy, (float) z11).setColor(c);
            b.addVertex((float) x01, (float) oy, (float) z01).setColor(c);
        }
    }

    /** 辐条:从 rIn 到 rOut 的径向线 */
    private static void spokes(VertexConsumer b, double cx, double cy, double cz, Vec3 camPos,
                               float rIn, float rOut, float rotDeg, int count, int color, float width) {
        for (int i = 0; i < count; i++) {
            float a = (float) Math.toRadians(rotDeg + i * (360f / count));
            Vec3 pIn = new Vec3(cx + Math.cos(a) * rIn, cy, cz + Math.sin(a) * rIn);
            Vec3 pOut = new Vec3(cx + Math.cos(a) * rOut, cy, cz + Math.sin(a) * rOut);
            line(b, pIn, pOut, camPos, width, color);
        }
    }

    private static void runeMarkers(VertexConsumer b, double cx, double cy, double cz, Vec3 camPos,
                                    float radius, float rotDeg, float size, int color) {
        // Eight axis-aligned squares of half-size size in the horizontal plane. Only their centres
        // turn with rotDeg, not their edges.
        double ox = cx - camPos.x, oy = cy - camPos.y, oz = cz - camPos.z;
        for (int i = 0; i < 8; i++) {
            float a = (float) Math.toRadians(rotDeg + i * 45f);
            double px = ox + Math.cos(a) * radius, pz = oz + Math.sin(a) * radius;
            b.addVertex((float) (px - size), (float) oy, (float) (pz - size)).setColor(color);
            b.addVertex((float) (px + size), (float) oy, (float) (pz - size)).setColor(color);
            b.addVertex((float) (px + size), (float) oy, (float) (pz + size)).setColor(color);
            b.addVertex((float) (px - size), (float) oy, (float) (pz + size)).setColor(color);
        }
    }

    private static void disc(VertexConsumer b, double cx, double cy, double cz, Vec3 camPos,
                             float radius, int color) {
        double ox = cx - camPos.x, oy = cy - camPos.y, oz = cz - camPos.z;
        for (int i = 0; i < 16; i++) {
            float a0 = (float) Math.toRadians(i * 22.5f);
            float a1 = (float) Math.toRadians((i + 1) * 22.5f);
            // The centre vertex is repeated, so each four-vertex quad collapses into a triangular
            // wedge. Sixteen wedges make the disc.
            b.addVertex((float) ox, (float) oy, (float) oz).setColor(color);
            b.addVertex((float) (ox + Math.cos(a0) * radius), (float) oy, (float) (oz + Math.sin(a0) * radius)).setColor(color);
            b.addVertex((float) (ox + Math.cos(a1) * radius), (float) oy, (float) (oz + Math.sin(a1) * radius)).setColor(color);
            b.addVertex((float) ox, (float) oy, (float) oz).setColor(color);
        }
    }

    /** 流焰片:竖直四边形(水平朝向相机,底宽顶窄,底部着色顶部近透明)。 */
    private static void flame(VertexConsumer b, Vec3 base, Vec3 camPos, float height, float width,
                              int colorBottom, int colorTop) {
        Vec3 toCam = base.subtract(camPos);
        double fl = toCam.length();
        if (fl < 0.0001) return;
        Vec3 fwd = toCam.scale(1.0 / fl);
        // A horizontal vector at right angles to the camera direction. It is zero when the camera
        // is directly above or below base, and then nothing is drawn.
        Vec3 right = new Vec3(-fwd.z, 0, fwd.x);
        double rl = right.length();
        if (rl < 0.0001) return;
        right = right.normalize().scale(width / 2);
        Vec3 top = base.add(0, height, 0);
        Vec3 ca = base.subtract(camPos);
        Vec3 cb = top.subtract(camPos);
        float bx = (float) ca.x, by = (float) ca.y, bz = (float) ca.z;
        float tx = (float) cb.x, ty = (float) cb.y, tz = (float) cb.z;
        float rx = (float) right.x, rz = (float) right.z;
        // The top edge is 45% of the bottom width, which gives the tapered flame shape.
        float tw = 0.45f;
        b.addVertex(bx - rx, by, bz - rz).setColor(colorBottom);
        b.addVertex(bx + rx, by, bz + rz).setColor(colorBottom);
        b.addVertex(tx + rx * tw, ty, tz + rz * tw).setColor(colorTop);
        b.addVertex(tx - rx * tw, ty, tz - rz * tw).setColor(colorTop);
    }

    private static void cross(VertexConsumer b, Vec3 center, Vec3 camPos, float size, int color) {
        // A horizontal X bar and a vertical Y bar, each as wide as 22% of the cross size and
        // billboarded through line.
        line(b, center.add(-size / 2.0, 0, 0), center.add(size / 2.0, 0, 0), camPos, size * 0.22f, color);
        line(b, center.add(0, -size / 2.0, 0), center.add(0, size / 2.0, 0), camPos, size * 0.22f, color);
    }

    private static float clamp01(float v) {
        return Math.max(0f, Math.min(1f, v));
    }

    /** 三次缓入 */
    private static float easeIn(float u) {
        // Maps 0 to 0 and 1 to 1 while staying slow early. Example: 0.5 gives 0.125.
        return u * u * u;
    }

    private static int argb(int alpha, int r, int g, int b) {
        // Each channel is masked to 8 bits, so out-of-range inputs wrap instead of spilling into
        // other channels. Alpha fills the top byte, so alpha 128 or more gives a negative int.
        return ((alpha & 0xFF) << 24) | ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF);
    }
}
