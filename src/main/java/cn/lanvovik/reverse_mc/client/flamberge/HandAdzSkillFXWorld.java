/*
 * Draws the world-space effects for three skills of one weapon. Each effect is chosen by elapsed
 * ticks since the skill started. Each render method takes anchor points from the entity's feet,
 * eye and look direction, and looks up the current target through FlambergeClientState. It then
 * runs a series of tick windows; each window computes a progress p from 0 to 1 that drives size,
 * alpha and rotation. The helpers build line geometry, and argb joins an alpha byte to the 24-bit
 * theme colours. Hash offsets take only an index and the seed, never elapsed.
 */
package cn.lanvovik.reverse_mc.client.flamberge;

import cn.lanvovik.reverse_mc.item.HandAdzSkillServer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * 斧的三个技能的世界空间特效，按技能开始后经过的刻数绘制。
 */
final class HandAdzSkillFXWorld {

    // ── 红色主题 ────────────────────────────────────────────────────
    static final int DEEP_RED    = 0xC82810;
    /**
     * The theme colours are plain 24-bit RGB with no alpha byte; every use passes through argb,
     * which supplies the opacity.
     */
    static final int BRIGHT_RED  = 0xFF4A20;
    static final int ORANGE      = 0xFF8A40;
    static final int WARM_WHITE  = 0xFFF0D0;


    /**
     * Only static members; the class is never instantiated.
     */
    private HandAdzSkillFXWorld() {}

    // ═══════════════════════════════════════════════════════════════════
    // 技能1 — 远程，蓄力后向目标发射光束
    // ═══════════════════════════════════════════════════════════════════

    static void renderSkill1(ClientLevel level, LivingEntity entity, float elapsed,
                             Vec3 cam, VertexConsumer vc, long seed) {
        final int hit = 3; // 蓄力结束、发射开始的刻
        // The anchor sits at 85% of eye height. origin is pushed 0.9 blocks along the look vector,
        // and both charge and firing effects centre on it.
        Vec3 eye   = entity.position().add(0, entity.getEyeHeight() * 0.85, 0);
        Vec3 look  = entity.getLookAngle();
        Vec3 origin = eye.add(look.scale(0.9));
        Vec3 feet  = entity.position();

        // 目标位置；无目标时取视线前方20格
        Entity tgt = level.getEntity(FlambergeClientState.getTargetId());
        Vec3 target;
        if (tgt != null) {
            // Aims at 55% of the target's bounding-box height. The else branch puts the beam
            // endpoint 20 blocks ahead, so the beam always has an end even without a target.
            target = tgt.position().add(0, tgt.getBbHeight() * 0.55, 0);
        } else {
            target = eye.add(look.scale(20));
        }

        // ── 蓄能阶段(0-3刻): 红光汇聚 ───────────────────────────
        if (elapsed < hit) {
            // Charge progress over the first three ticks. At elapsed 1.5, p = 0.5 and a = 200 ×
            // 0.75 = 150.
            float p = elapsed / hit;
            int a = (int)(200 * (0.5f + 0.5f * p));
            // 飞入的能量微粒
            for (int i = 0; i < 10; i++) {
                // ph scales p by a per-index factor, so the particles converge at different rates.
                // r shrinks from 1.68 at ph 0 to 0.08 at ph 1, and each point slides from 2.2
                // blocks behind origin onto it.
                float ph = p * (0.6f + 0.4f * FxKit.hash(i, seed));
                double ang = FxKit.hash(i + 7, seed) * Math.PI * 2 + p * 4;
                double r = 1.6f * (1 - ph) + 0.08f;
                Vec3 pt = origin.add(look.scale(-2.2f * (1 - ph)))
                        .add(Math.cos(ang)*r, Math.sin(ang)*r, Math.sin(ang*1.3)*r*0.6);
                FxKit.glowOrb(vc, pt, cam, 0.10f + 0.08f * FxKit.hash(i + 3, seed), argb(a, ORANGE));
            }
            // 汇聚的灵能球
            FxKit.glowOrb(vc, origin, cam, 0.25f + 0.45f * p, argb((int)(170 * p), BRIGHT_RED));
            FxKit.glowOrb(vc, origin, cam, 0.04f + 0.07f * p, argb((int)(220 * p), WARM_WHITE));

            // ringH takes camera-relative float coordinates, unlike glowOrb, which takes a world
            // Vec3 plus cam. A rotation of p × 720 gives two full turns over the charge.
            FxKit.ringH(vc, cx(feet, cam), cy(feet, cam) + 0.06f, cz(feet, cam),
                    1.2f + 0.5f * p, 0.14f, p * 720, argb(a, DEEP_RED), argb(a / 2, 0x701008), 36);
        }

        // ── 发射阶段: 枪口爆发、光束与命中特效 ───────────────
        if (elapsed >= hit) {
            // Fire progress spans four ticks after hit. At elapsed 5, p = 0.5 and a = 127. The
            // clamp holds p at 1 from tick 7 on, so alpha reaches 0 while the calls continue.
            float p = Math.min(1f, (elapsed - hit) / 4f);
            int a = (int)(255 * (1 - p));
            FxKit.glowOrb(vc, origin, cam, 2.6f * (1 - p * 0.55f), argb(a, DEEP_RED));
            FxKit.glowOrb(vc, origin, cam, 1.5f * (1 - p * 0.5f), argb(a, ORANGE));
            FxKit.glowOrb(vc, origin, cam, 0.25f, argb(a, WARM_WHITE));
            FxKit.glowOrb(vc, origin, cam, 0.12f, argb(a, 0xFFFFFF));
            FxKit.starBurst(vc, origin, cam, p, 1.8f, seed, argb(235, WARM_WHITE), argb(210, ORANGE), argb(160, DEEP_RED));
            FxKit.shockWave(vc, origin, cam, p, 1.1f, seed, argb(210, BRIGHT_RED), argb(130, DEEP_RED));
            // 环膨胀
            verticalRing(vc, origin, look, cam, 0.6f + p * 2.2f, (int)(230 * (1 - p)));
            // 指向目标的光束
            FxKit.thickBeam(vc, origin, target, cam, 1.9f, 0.62f, argb((int)(a * 0.6), DEEP_RED), argb(a, ORANGE));
            // The inner, thinner beam over the outer one gives a white-hot core inside the red
            // shell.
            FxKit.thickBeam(vc, origin, target, cam, 0.70f, 0.30f, argb((int)(a * 0.5), ORANGE), argb(a, WARM_WHITE));
            // 能量螺旋飞往目标
            FxKit.helix(vc, origin, target, cam, 8f, 0.60f, elapsed * 3.4f, 0.08f,
                    argb((int)(a * 0.95), ORANGE), argb((int)(a * 0.70), WARM_WHITE), seed);
            // The negative phase and different speed make this helix counter-rotate against the
            // first.
            FxKit.helix(vc, origin, target, cam, 5f, 0.30f, -elapsed * 4.4f, 0.05f,
                    argb((int)(a * 0.85), BRIGHT_RED), 0xFFFFFFFF, seed + 5);
            // Ten orbs sit at fraction tt of the origin-to-target segment. Their index-only hash
            // keeps each orb at the same fraction every frame.
            for (int i = 0; i < 10; i++) {
                float tt = 0.08f + 0.90f * FxKit.hash(i, seed);
                Vec3 pp = origin.add(target.subtract(origin).scale(tt));
                FxKit.glowOrb(vc, pp, cam, 0.15f + 0.10f * FxKit.hash(i + 4, seed), argb((int)(a * 0.9), ORANGE));
            }
            // Impact bursts draw only for a real entity. The 20-block fallback point gets the beam
            // but no explosion.
            if (tgt != null) {
                // 命中碎屑+激波+余烬
                FxKit.starBurst(vc, target, cam, p, 3.4f, seed + 3, argb(245, ORANGE), argb(215, BRIGHT_RED), argb(150, 0x500A05));
                FxKit.shockWave(vc, target, cam, p, 2.2f, seed + 4, argb(200, BRIGHT_RED), argb(115, DEEP_RED));
                FxKit.shockWave(vc, target, cam, p, 3.2f, seed + 6, argb(150, DEEP_RED), argb(85, 0x500A05));
                FxKit.emberSwarm(vc, target, cam, p, 28, 4.0f, 2.0f, seed + 7,
                        argb(225, ORANGE), argb(185, DEEP_RED), argb(125, 0x503020));
                // This ring lies at the target's feet rather than at the aim point; its width and
                // alpha fall to zero as p reaches 1.
                FxKit.ringH(vc, cx(tgt.position(), cam), cy(tgt.position(), cam) + 0.05f, cz(tgt.position(), cam),
                        1.0f + 4.5f * p, 0.15f * (1 - p), 0, argb((int)(180 * (1 - p)), BRIGHT_RED), 0xFFFFFFFF, 40);
            }
            // One smoke particle is added per call once p passes 0.5, that is after elapsed 5. The
            // total count therefore depends on how often this method runs.
            if (p > 0.5f) {
                level.addParticle(ParticleTypes.SMOKE, origin.x, origin.y, origin.z, 0, 0.08, 0);
            }
        }
    }

    // ═══════════════════════════════════════════════════════════════════
    // 技能2 — 近战，环绕自身的旋转斩击与三次脉冲
    // ═══════════════════════════════════════════════════════════════════

    static void renderSkill2(ClientLevel level, LivingEntity entity, float elapsed,
                             Vec3 cam, VertexConsumer vc, long seed) {
        // 脉冲在第5、15、25刻触发，各持续7刻
        Vec3 feet = entity.position();
        // The trail and pulse effects centre one block above the feet.
        Vec3 center = feet.add(0, 1.0, 0);
        float R = 3.0f;
        // At 36 degrees per tick, the swing completes a revolution every 10 ticks.
        float ang = elapsed * 36f; // 旋转角度（度）
        // The pulse factor oscillates between 0.5 and 1.0 and dims the rising helix.
        float pulse = 0.75f + 0.25f * (float) Math.sin(elapsed * 0.8f);

        // 身周上升的螺旋
        FxKit.helix(vc, feet.add(0, 0.2, 0), feet.add(0, 2.3, 0), cam, 3.0f, 0.90f,
                elapsed * 2.2f, 0.09f,
                argb((int)(150 * pulse), BRIGHT_RED), argb((int)(120 * pulse), ORANGE), seed);

        // 脚下地面的两道旋转环
        FxKit.ringH(vc, cx(feet, cam), cy(feet, cam) + 0.05f, cz(feet, cam), R * 0.55f, 0.12f, ang,
                argb(140, DEEP_RED), argb(70, 0x701008), 36);
        // The outer ring turns the other way at 1.2 times the speed of the inner one.
        FxKit.ringH(vc, cx(feet, cam), cy(feet, cam) + 0.09f, cz(feet, cam), R * 0.80f, 0.07f, -ang * 1.2f,
                argb(120, BRIGHT_RED), 0xFFFFFFFF, 32);

        // 环绕的旋转拖尾，越靠后越暗
        int segs = 72;
        // The trail covers the 100 degrees behind ang in 72 steps of 100/72 degrees each.
        for (int i = 0; i < segs; i++) {
            float t = (float) i / segs;
            float trail = t * 100f;
            // v = (1 − t)², so the trail fades toward its tail. At i = 36, t = 0.5, v = 0.25, the
            // width is 0.075 and the red alpha is 42.
            float v = 1f - trail / 100f;
            v = v * v;
            // Segments with v ≤ 0.03 (t ≥ about 0.827, i = 60 to 71) are skipped.
            if (v <= 0.03f) continue;
            double a0 = Math.toRadians(ang - trail);
            double a1 = Math.toRadians(ang - trail - 100.0 / segs);
            // A vertical wobble of ±0.15 gives three waves around the circle and drifts with
            // elapsed.
            double yo = Math.sin(a0 * 3.0 + elapsed * 0.35) * 0.15;
            Vec3 q0 = center.add(Math.cos(a0) * R, 0.15 + yo, Math.sin(a0) * R);
            Vec3 q1 = center.add(Math.cos(a1) * R, 0.15 + yo, Math.sin(a1) * R);
            FxKit.line(vc, q0, q1, cam, 0.30f * v, argb((int)(170 * v), BRIGHT_RED));
            FxKit.line(vc, q0, q1, cam, 0.10f * v, argb((int)(140 * v), WARM_WHITE));
            // A second, thinner orange trail runs at 70% radius and sits higher.
            Vec3 p0 = center.add(Math.cos(a0) * R * 0.7, 0.50 + yo * 0.6, Math.sin(a0) * R * 0.7);
            Vec3 p1 = center.add(Math.cos(a1) * R * 0.7, 0.50 + yo * 0.6, Math.sin(a1) * R * 0.7);
            FxKit.line(vc, p0, p1, cam, 0.16f * v, argb((int)(120 * v), ORANGE));
        }

        // 三次脉冲的激波
        int[] hitTicks = {HandAdzSkillServer.SKILL2_HIT1_TICK, HandAdzSkillServer.SKILL2_HIT2_TICK, HandAdzSkillServer.SKILL2_HIT3_TICK};
        // Each pulse takes the seven ticks from its server-side hit tick; outside that window
        // nothing is drawn for that pulse.
        for (int h = 0; h < hitTicks.length; h++) {
            if (elapsed < hitTicks[h] || elapsed >= hitTicks[h] + 7) continue;
            // Halfway through a window (hit tick + 3.5), p = 0.5 and a = 240 × 0.7 = 168.
            float p = (elapsed - hitTicks[h]) / 7f;
            int a = (int)(240 * (1 - p * 0.6f));
            FxKit.shockWave(vc, center, cam, p, 1.1f, seed + h * 13, argb(a, BRIGHT_RED), argb((int)(a * 0.6), DEEP_RED));
            // This ring expands from radius 0.5 to 0.5 + 4.2 = 4.7 blocks.
            FxKit.ringH(vc, cx(center, cam), cy(center, cam) + 0.25f, cz(center, cam),
                    0.5f + (R + 1.2f) * p, 0.09f, ang * 0.5f, argb((int)(a * 0.9), WARM_WHITE), 0xFFFFFFFF, 44);
            // 脉冲前段的星爆
            if (p < 0.4f) {
                // The star burst gets its own progress p / 0.4, which reaches 1 when the pulse is
                // 40% through.
                FxKit.starBurst(vc, center, cam, p / 0.4f, 1.6f, seed + h * 5,
                        argb(215, ORANGE), argb(180, BRIGHT_RED), argb(120, 0x500A05));
            }
            // 向外扩散的光点
            for (int k = 0; k < 14; k++) {
                // Fourteen orbs sit evenly spaced and turn with ang. Their radius grows from 1.5
                // to 3.3 blocks as p goes from 0 to 1.
                double a2 = Math.toRadians(ang + k * (360.0 / 14));
                Vec3 pt = center.add(Math.cos(a2) * R * (0.5f + 0.6f * p),
                        -0.3 + 0.7 * FxKit.hash(k, seed), Math.sin(a2) * R * (0.5f + 0.6f * p));
                FxKit.glowOrb(vc, pt, cam, 0.15f, argb((int)(a * 0.85), ORANGE));
            }
            // 向外飞溅的尘粒
            for (int k = 0; k < 6; k++) {
                // The h × 9 term gives each pulse its own dust directions. Horizontal speed is
                // fixed at 0.65.
                double a2 = FxKit.hash(k + h * 9, seed) * Math.PI * 2;
                level.addParticle(new DustParticleOptions(new Vector3f(1f, 0.3f, 0.1f), 1.2f),
                        center.x, center.y - 0.4, center.z,
                        Math.cos(a2) * 0.65, (0.12 + FxKit.hash(k + 3, seed) * 0.45), Math.sin(a2) * 0.65);
            }
        }
    }

    // ═══════════════════════════════════════════════════════════════════
    // 技能3 — 两次斩击、蓄力起跳后向目标发射
    // ═══════════════════════════════════════════════════════════════════

    static void renderSkill3(ClientLevel level, LivingEntity entity, float elapsed,
                             Vec3 cam, VertexConsumer vc, long seed) {
        // 时刻表: hit1=5, hit2=20, 蓄能=22-30, 腾空=30-40, 起跳=30-36, 发射=40-48
        final int HIT1 = HandAdzSkillServer.SKILL3_HIT1_TICK, HIT2 = HandAdzSkillServer.SKILL3_HIT2_TICK, JUMP_START = HandAdzSkillServer.SKILL3_JUMP_TICK, FALL_END = 40;

        // Each position is recomputed from the entity every call, so the effects follow it through
        // the jump.
        Vec3 feet = entity.position();
        Vec3 mid  = feet.add(0, 1.2, 0); // 胸口高度
        Vec3 look = entity.getLookAngle();
        Vec3 eye  = entity.position().add(0, entity.getEyeHeight() * 0.85, 0);
        // swingOrigin is placed the way skill 1 places origin: 85% eye height, 0.9 blocks forward.
        Vec3 swingOrigin = eye.add(look.scale(0.9));
        Entity tgt = level.getEntity(FlambergeClientState.getTargetId());
        // Without a target, the aim point is 6 blocks ahead of chest height.
        Vec3 target = tgt != null ? tgt.position().add(0, tgt.getBbHeight() * 0.55, 0) : mid.add(look.scale(6));

        // ── 两次斩击弧 ───────────────────────────
        slashArc(vc, mid, target, cam, elapsed, 1, 4, 1, seed);           // hit1斩击
        // The slash windows are literal ticks: the first runs from tick 1 over 4 ticks plus a
        // 4-tick fade (ticks 1 to 9), the second from 12 to 24. A side of −1 mirrors the tilt for
        // the backhand.
        slashArc(vc, mid, target, cam, elapsed, 12, 8, -1, seed + 7);     // hit2反手斩

        // ── 命中时的爆发与落点冲击环 ────────────
        for (int h : new int[] {HIT1, HIT2}) {
            // Each hit has a seven-tick window, as in skill 2.
            if (elapsed < h || elapsed >= h + 7) continue;
            float p = (elapsed - h) / 7f;
            if (tgt != null) {
                FxKit.starBurst(vc, target, cam, p, 2.6f, seed + h,
                        argb(230, ORANGE), argb(200, BRIGHT_RED), argb(140, 0x500A05));
                FxKit.shockWave(vc, target, cam, p, 2.4f, seed + h + 1,
                        argb(190, BRIGHT_RED), argb(110, DEEP_RED));
            }
            // 地表灰尘
            Vec3 gp = new Vec3(target.x, feet.y, target.z);
            // gp is the target's horizontal position at the entity's foot height, so the dust
            // lands on the entity's ground level.
            FxKit.emberSwarm(vc, gp, cam, p, 12, 2.4f, 1.2f, seed + h,
                    argb(200, 0x8B4526), argb(160, BRIGHT_RED), argb(110, 0x6B3419));
            FxKit.ringH(vc, cx(gp, cam), cy(gp, cam) + 0.05f, cz(gp, cam), 1.2f + 2.2f * p, 0.10f * (1 - p),
                    0, argb((int)(160 * (1 - p)), DEEP_RED), 0xFFFFFFFF, 32);
            // 地面溅起的尘粒
            for (int k = 0; k < 5; k++) {
                // The hash index k + h shifts the dust pattern between the two hits.
                double a2 = FxKit.hash(k + h, seed) * Math.PI * 2;
                level.addParticle(new DustParticleOptions(new Vector3f(0.6f, 0.22f, 0.09f), 1f),
                        gp.x, gp.y + 0.1, gp.z, Math.cos(a2) * 0.55, 0.32, Math.sin(a2) * 0.55);
            }
        }

        // ── 蓄能阶段 22-30刻: 脚下收缩的光环与光点 ──────────────
        if (elapsed >= 22f && elapsed < JUMP_START) {
            // Progress is measured over eight ticks from 22. The ring shrinks from 2.2 to 1.0 and
            // turns 540 degrees, one and a half turns.
            float p = (elapsed - 22f) / 8f;
            int a = (int)(190 * (0.4f + 0.6f * p));
            FxKit.ringH(vc, cx(feet, cam), cy(feet, cam) + 0.05f, cz(feet, cam),
                    2.2f - 1.2f * p, 0.13f, p * 540, argb(a, DEEP_RED), argb(a / 2, 0x701008), 36);
            for (int i = 0; i < 8; i++) {
                double a2 = FxKit.hash(i, seed) * Math.PI * 2;
                // The points are drawn in from radius 2.1 to 0.3 and sink toward the ground as p
                // grows.
                double rr = 1.8f * (1 - p) + 0.3f;
                Vec3 pt = feet.add(Math.cos(a2) * rr, 0.15 + 0.9 * (1 - p) * FxKit.hash(i + 4, seed),
                        Math.sin(a2) * rr);
                FxKit.glowOrb(vc, pt, cam, 0.10f, argb(a, ORANGE));
            }
        }

        // ── 起跳 30-36刻 ───────────────────────
        if (elapsed >= JUMP_START && elapsed < JUMP_START + 6) {
            // The launch burst spans six ticks from JUMP_START.
            float p = (elapsed - JUMP_START) / 6f;
            FxKit.shockWave(vc, feet, cam, p, 1.3f, seed + 17, argb(210, BRIGHT_RED), argb(120, DEEP_RED));
            FxKit.emberSwarm(vc, feet, cam, p, 16, 2.2f, 1.6f, seed + 18,
                    argb(200, 0x8B4526), argb(160, DEEP_RED), argb(110, 0x6B3419));
            for (int i = 0; i < 6; i++) {
                double a2 = FxKit.hash(i, seed) * Math.PI * 2;
                level.addParticle(new DustParticleOptions(new Vector3f(0.55f, 0.2f, 0.12f), 1f),
                        feet.x + Math.cos(a2) * 0.5, feet.y + 0.1, feet.z + Math.sin(a2) * 0.5,
                        Math.cos(a2) * 0.35, 0.5, Math.sin(a2) * 0.35);
            }
        }

        // ── 腾空 30-40刻: 枪口蓄能 + 目标瞄准线 ──────────────────
        if (elapsed >= JUMP_START && elapsed < FALL_END) {
            // Progress runs across the airborne span, FALL_END − JUMP_START ticks. The float
            // elapsed makes the division fractional.
            float p = (elapsed - JUMP_START) / (FALL_END - JUMP_START);
            // The glow never fully vanishes: alpha grows from 40 to 200, and from 30 to 230 for
            // the white core.
            FxKit.glowOrb(vc, swingOrigin, cam, 0.20f + 0.50f * p, argb((int)(160 * p + 40), BRIGHT_RED));
            FxKit.glowOrb(vc, swingOrigin, cam, 0.10f + 0.22f * p, argb((int)(200 * p + 30), WARM_WHITE));
            // 瞄准线
            if (tgt != null) {
                FxKit.line(vc, swingOrigin, target, cam, 0.030f, argb((int)(90 * p), BRIGHT_RED));
            }
        }

        // ── 发射 40-48刻 ────────────────────────────
        if (elapsed >= FALL_END && elapsed < FALL_END + 8) {
            // The shot spans eight ticks, and a falls from 255 to 51 rather than to 0.
            float p = (elapsed - FALL_END) / 8f;
            int a = (int)(255 * (1 - p * 0.8f));
            // 前半段的枪口爆发
            if (p < 0.5f) {
                // pp runs at twice the speed over the first half. At elapsed 42, p = 0.25, pp =
                // 0.5 and a2 = 127.
                float pp = p / 0.5f;
                int a2 = (int)(255 * (1 - pp));
                FxKit.glowOrb(vc, swingOrigin, cam, 2.8f * (1 - pp * 0.5f), argb(a2, DEEP_RED));
                FxKit.glowOrb(vc, swingOrigin, cam, 1.6f * (1 - pp * 0.5f), argb(a2, ORANGE));
                FxKit.glowOrb(vc, swingOrigin, cam, 0.80f, argb(a2, WARM_WHITE));
                FxKit.starBurst(vc, swingOrigin, cam, pp, 2.0f, seed + 11,
                        argb(235, WARM_WHITE), argb(200, ORANGE), argb(150, DEEP_RED));
                verticalRing(vc, swingOrigin, look, cam, 0.6f + pp * 2.0f, (int)(220 * (1 - pp)));
            }
            // 指向目标的光束与螺旋
            if (tgt != null) {
                FxKit.thickBeam(vc, swingOrigin, target, cam, 2.0f, 0.65f,
                        argb((int)(a * 0.6), DEEP_RED), argb(a, ORANGE));
                FxKit.thickBeam(vc, swingOrigin, target, cam, 0.8f, 0.32f,
                        argb((int)(a * 0.5), ORANGE), argb(a, WARM_WHITE));
                FxKit.helix(vc, swingOrigin, target, cam, 6f, 0.55f, elapsed * 3.4f, 0.08f,
                        argb((int)(a * 0.95), ORANGE), argb((int)(a * 0.65), WARM_WHITE), seed + 11);
            }
            // 身后的速度线
            Vec3 side = new Vec3(-look.z, 0, look.x);
            // side is look turned 90 degrees in the horizontal plane, (−z, 0, x). Each speed line
            // starts near the eye and trails 1.6 blocks plus a hash length backwards.
            for (int i = 0; i < 8; i++) {
                Vec3 s0 = eye.add(side.scale((FxKit.hash(i, seed) - 0.5) * 1.2))
                        .add(0, (FxKit.hash(i + 3, seed) - 0.5) * 0.8, 0);
                FxKit.line(vc, s0, s0.subtract(look.scale(1.6f + FxKit.hash(i + 5, seed))),
                        cam, 0.050f, argb((int)(a * 0.75), ORANGE));
            }
            // 目标处的爆炸
            if (tgt != null) {
                FxKit.starBurst(vc, target, cam, p, 3.8f, seed + 13,
                        argb(245, ORANGE), argb(215, BRIGHT_RED), argb(155, 0x500A05));
                FxKit.shockWave(vc, target, cam, p, 3.4f, seed + 14, argb(205, BRIGHT_RED), argb(115, DEEP_RED));
                FxKit.shockWave(vc, target, cam, p, 4.4f, seed + 15, argb(150, DEEP_RED), argb(85, 0x500A05));
                FxKit.emberSwarm(vc, target, cam, p, 24, 4.2f, 2.2f, seed + 16,
                        argb(225, ORANGE), argb(185, DEEP_RED), argb(125, 0x503020));
            }
            // Five dust particles are added per call and are thrown mostly along the look
            // direction.
            for (int i = 0; i < 5; i++) {
                level.addParticle(new DustParticleOptions(new Vector3f(1f, 0.38f, 0.12f), 1.4f),
                        swingOrigin.x, swingOrigin.y, swingOrigin.z,
                        look.x * 0.4 + (FxKit.hash(i, seed) - 0.5) * 0.45,
                        look.y * 0.3,
                        look.z * 0.4 + (FxKit.hash(i + 5, seed) - 0.5) * 0.45);
            }
        }
    }

    // ── helpers ─────────────────────────────────────────────────────────

    /** 沿目标方向展开、向侧面倾斜的斩击弧 */
    private static void slashArc(VertexConsumer vc, Vec3 origin, Vec3 target, Vec3 cam,
                                 float elapsed, int start, int len, int side, long seed) {
        // The arc is live for len ticks plus four; p is clamped at 1 for those last four, so the
        // arc holds its final shape while it fades.
        if (elapsed < start || elapsed >= start + len + 4) return;
        float p = Math.min(1f, (elapsed - start) / (float) len);
        Vec3 toT = target.subtract(origin);
        double dist = toT.length();
        // A target nearer than 0.3 blocks gives no usable direction, so nothing is drawn.
        if (dist < 0.3) return;
        Vec3 fwd = toT.scale(1.0 / dist);
        Vec3 up = new Vec3(0, 1, 0);
        // rgt is perpendicular to both fwd and world up; side picks which way it points.
        Vec3 rgt = fwd.cross(up).normalize().scale(side);
        // 上方向朝侧面倾斜38°
        Vec3 tiltUp = up.add(rgt.scale(Math.tan(Math.toRadians(38)))).normalize();
        // rgt is rebuilt from tiltUp, so rgt and tiltUp again span a plane perpendicular to fwd.
        rgt = fwd.cross(tiltUp).normalize();
        // The arc centre moves from 30% to 80% of the way to the target. Meanwhile the radius
        // grows from 3.4 to 5.2.
        Vec3 center = origin.add(fwd.scale(dist * (0.3f + 0.5f * p)));
        float R = 3.4f + 1.8f * p;
        int a = (int)(240 * (1 - p * 0.5f));
        // 内外两层弧线
        Vec3 prevIn = null, prevOut = null;
        for (int k = 0; k <= 14; k++) {
            // Fifteen points from −105 to +105 degrees give 14 segments over a 210-degree arc.
            double ang = Math.toRadians(-105 + k * 15);
            Vec3 dir = rgt.scale(Math.cos(ang)).add(tiltUp.scale(Math.sin(ang)));
            Vec3 po = center.add(dir.scale(R));
            Vec3 pi = center.add(dir.scale(R * 0.76));
            if (k > 0) {
                // The two red strokes join consecutive full-radius points, and the white stroke
                // joins consecutive points at 76% radius.
                FxKit.line(vc, prevIn, po, cam, 0.55f, argb((int)(a * 0.35), DEEP_RED));
                FxKit.line(vc, prevIn, po, cam, 0.30f, argb(a, BRIGHT_RED));
                FxKit.line(vc, prevOut, pi, cam, 0.10f, argb((int)(a * 0.9), WARM_WHITE));
            }
            prevIn = po; prevOut = pi;
        }
        // 沿弧旋转的光点
        for (int i = 0; i < 10; i++) {
            // Ten orbs span −90 to +90 degrees and slide by up to 70 degrees in the direction
            // given by side.
            double ang = Math.toRadians(-90 + i * 20 + p * 70 * side);
            Vec3 sp = center.add(rgt.scale(Math.cos(ang) * R * 0.9))
                    .add(tiltUp.scale(Math.sin(ang) * R * 0.9));
            FxKit.glowOrb(vc, sp, cam, 0.14f, argb((int)(a * 0.85), ORANGE));
        }
        // 弧心闪光
        if (p > 0.12f && p < 0.70f) {
            // The flash lives while p is between 0.12 and 0.70. At p = 0.41, t = 0.5 and the
            // radius is 0.45.
            float t = (p - 0.12f) / 0.58f;
            FxKit.glowOrb(vc, center, cam, 0.90f * (1 - t), argb((int)(210 * (1 - t)), WARM_WHITE));
        }
    }

    /** 垂直于axis的光环 */
    private static void verticalRing(VertexConsumer vc, Vec3 center, Vec3 axis, Vec3 cam, float radius, int alpha) {
        // The reference axis is swapped when axis is nearly vertical, so the cross product stays
        // well away from zero length.
        Vec3 ref = Math.abs(axis.y) < 0.9 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        Vec3 u = axis.cross(ref).normalize();
        // u and v form an orthonormal basis of the plane perpendicular to axis.
        Vec3 v = axis.cross(u).normalize();
        int N = 30;
        Vec3 prev = null;
        // The loop visits N + 1 = 31 points; the last equals the first, so 30 segments close the
        // ring.
        for (int i = 0; i <= N; i++) {
            double a = i * (Math.PI * 2 / N);
            Vec3 pos = center.add(u.scale(Math.cos(a) * radius)).add(v.scale(Math.sin(a) * radius));
            if (i > 0) {
                FxKit.line(vc, prev, pos, cam, 0.12f, argb(alpha, BRIGHT_RED));
                FxKit.line(vc, prev, pos, cam, 0.045f, argb((int)(alpha * 0.85), WARM_WHITE));
            }
            prev = pos;
        }
    }

    // ── small util ──────────────────────────────────────────────────────
    static float cx(Vec3 v, Vec3 cam) { return (float)(v.x - cam.x); }
    /**
     * cx, cy and cz give the float offset of a point from the camera, the form ringH expects.
     */
    static float cy(Vec3 v, Vec3 cam) { return (float)(v.y - cam.y); }
    static float cz(Vec3 v, Vec3 cam) { return (float)(v.z - cam.z); }
    /**
     * Alpha is masked to eight bits before the shift, so argb(300, c) uses alpha 44. argb(128,
     * ORANGE) gives 0x80FF8A40.
     */
    static int argb(int a, int rgb) { return (a & 0xFF) << 24 | (rgb & 0xFFFFFF); }
}
