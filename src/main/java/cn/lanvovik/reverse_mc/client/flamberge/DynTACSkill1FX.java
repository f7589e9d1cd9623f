/*
 * Draws the client-side visuals for the first Flamberge skill on the DynTAC weapon, once per frame
 * after the level is rendered. Each frame first draws and ages any ground cracks. Then, if skill 1
 * is active, it builds a clock from the ticks since the skill started plus the partial tick, and
 * layers dash, kick, sky-lightning and down-kick effects on that clock. The crack list and the
 * last known target position are static state shared between frames. A crack is only created by
 * the down-kick step and only removed by the crack renderer once it expires.
 */
package cn.lanvovik.reverse_mc.client.flamberge;

import cn.lanvovik.reverse_mc.client.EffectOcclusion;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

@EventBusSubscriber(modid = "reverse_mc", value = Dist.CLIENT)
public final class DynTACSkill1FX {
    /**
     * Length of the skill timeline in ticks. Elapsed must be below this, so the fractional clock t
     * stays under 65 and any later window bound, such as 89 for the lightning, is cut off here.
     */
    private static final int DURATION = 65;
    private static final int KICK_HIT_TICK = 35;
    private static final int DOWN_KICK_TICK = 55;
    /**
     * Lifetime of a ground crack in game ticks, counted from its startTick by renderCracks.
     */
    private static final int CRACK_DURATION = 100;

    /**
     * One crack decal: its ground position, the game tick it appeared, and the seed that fixes its
     * random layout so every frame redraws the same shape.
     */
    private record GroundCrack(Vec3 pos, long startTick, long seed) {
    }

    /**
     * Live cracks. New cracks are only added while this list is empty, so it holds at most one
     * entry.
     */
    private static final List<GroundCrack> CRACKS = new ArrayList<>();

    private DynTACSkill1FX() {
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        ClientLevel level = mc.level;
        Vec3 camPos = event.getCamera().getPosition();
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(true);
        long gameTime = level.getGameTime();

        // Ground cracks persist for their whole life regardless of the live skill state
        renderCracks(level, camPos, partial, gameTime);

        if (!FlambergeClientState.isSkillActive() || !FlambergeClientState.isDynTACWeapon()) return;
        if (FlambergeClientState.getSkillId() != 1) return;

        // Both values are whole game ticks, so elapsed is the tick index into the timeline. A
        // start tick in the future gives a negative value and is skipped.
        long elapsed = gameTime - FlambergeClientState.getSkillStartTick();
        if (elapsed < 0 || elapsed >= DURATION) return;
        Entity actor = level.getEntity(FlambergeClientState.getActorId());
        if (!(actor instanceof LivingEntity player) || !player.isAlive()) return;
        Entity targetEnt = level.getEntity(FlambergeClientState.getTargetId());
        // A missing or dead target does not stop the effect: target becomes null and the position
        // falls back to lastTargetPos below.
        LivingEntity target = (targetEnt instanceof LivingEntity le && le.isAlive()) ? le : null;
        Vec3 playerPos = player.getPosition(partial);
        Vec3 targetPos = target != null ? target.getPosition(partial) : lastTargetPos;
        // Until a live target has been seen, lastTargetPos is null and only the cracks are drawn.
        if (targetPos == null) return;
        if (target != null) lastTargetPos = targetPos;
        // Fractional clock used for all phase windows. For example, elapsed 35 with partial 0.4
        // gives t = 35.4, which is inside both the kick and the arc windows.
        float t = (float) elapsed + partial;

        // Occlusion is tested from the camera to the player's mid-body. When it is blocked, the
        // skill visuals are skipped for this frame, but the cracks have already been drawn above.
        if (EffectOcclusion.anchorBlockedFromCamera(level, camPos, playerPos.add(0, player.getBbHeight() * 0.5, 0), mc.player)) {
            return;
        }

        VertexConsumer b = FxRenderTypes.additiveConsumer();
        int wrapColor = GoldenLightningFX.argb(168, 255, 214, 106);
        int wrapBranch = GoldenLightningFX.argb(96, 255, 238, 176);

        // Persistent electric wrap bolts (player + lock target). Always-on.
        GoldenLightningFX.wrapBolts(b, playerPos.add(0, player.getBbHeight() * 0.5, 0), player.getBbHeight(),
                camPos, gameTime, 6, wrapColor, wrapBranch);
        if (target != null) {
            // The +37 offset on the time seed keeps the target's wrap bolts from using the same
            // seed as the player's on the same tick.
            GoldenLightningFX.wrapBolts(b, targetPos.add(0, target.getBbHeight() * 0.5, 0), target.getBbHeight(),
                    camPos, gameTime + 37, 5, wrapColor, wrapBranch);
        }

        // Rotating 4-spike lock marker on target
        if (target != null) renderLockMarker(b, target, camPos, t);

        // Flat unit vector from player to target, used to aim the dash cone and the trail.
        Vec3 dir = horizontalDir(playerPos, targetPos);

        // Dash: cone ahead of the player along the dash direction plus a bolt trailing behind
        if (t >= 20 && t < 37) {
            // progress is 0 at t = 20 and 1 at the kick tick 35. It keeps growing to about 1.13
            // before the window closes at 37, so the cone and trail stretch a little further in
            // the last two ticks.
            float progress = (t - 20) / (float) (KICK_HIT_TICK - 20);
            Vec3 coneTip = playerPos.add(dir.scale(1.1 + progress * 0.7)).add(0, 1.1f, 0);
            // Cone alpha ramps from 128*0.6 ≈ 76 at the start of the dash to 128 at progress 1.
            int coneColor = GoldenLightningFX.argb((int) (128f * (0.6f + 0.4f * progress)), 255, 214, 106);
            GoldenLightningFX.cone(b, coneTip, dir.scale(-1), 1.1f, 0.46f, camPos, coneColor, 10);
            Vec3 trailStart = playerPos.add(dir.scale(-0.9 - progress * 1.4)).add(0, 1.1f, 0);
            Vec3 trailEnd = playerPos.add(dir.scale(0.4)).add(0, 1.15f, 0);
            // The seed is derived from the game tick, so it changes once per tick rather than once
            // per frame.
            GoldenLightningFX.bolt(b, trailStart, trailEnd, camPos, 0.08f, wrapColor, wrapBranch, gameTime * 61 + 7);
        }

        // Kick impact: explosion at the target's center
        if (t >= KICK_HIT_TICK && t < KICK_HIT_TICK + 30) {
            // age runs from 0 toward 1 over 30 ticks. Since t ends below 65, it stays just under 1
            // at the end of the skill.
            float age = (t - KICK_HIT_TICK) / 30f;
            // Without a live target its height is unknown, so the hit point is placed 1 block
            // above the remembered position.
            Vec3 hit = targetPos.add(0, target != null ? target.getBbHeight() * 0.5 : 1.0, 0);
            GoldenLightningFX.explosion(b, hit, camPos, age, 1.35f, gameTime * 17 + 5);
        }

        // Lightning strikes from the sky onto the target, followed by the down kick
        if (t >= 47 && t < 89) {
            Vec3 hit = targetPos.add(0, target != null ? target.getBbHeight() * 0.5 : 1.0, 0);
            // Bolts every other tick
            if ((gameTime & 1) == 0) {
                // The sky origin sits 16 to 20 blocks above the hit point, cycling with gameTime %
                // 5, and sways up to 0.6 blocks horizontally.
                double skyH = 16 + (gameTime % 5);
                Vec3 sky = new Vec3(hit.x + Math.sin(gameTime * 0.9) * 0.6, hit.y + skyH,
                        hit.z + Math.cos(gameTime * 0.7) * 0.6);
                int main = GoldenLightningFX.argb(255, 255, 242, 176);
                int branch = GoldenLightningFX.argb(144, 255, 214, 106);
                GoldenLightningFX.bolt(b, sky, hit, camPos, 0.18f, main, branch, gameTime * 91 + 13);
                GoldenLightningFX.bolt(b, sky.add(1.2, -2.0, 0.4), hit.add(0.6, 0, 0.5), camPos, 0.09f, branch, branch, gameTime * 91 + 29);
                GoldenLightningFX.bolt(b, sky.add(-1.1, -3.0, -0.5), hit.add(-0.5, 0, -0.4), camPos, 0.06f, branch, branch, gameTime * 91 + 37);
            }
            // The down kick: on the final stretch, burst at the hit, and spawn the ground crack
            if (t >= DOWN_KICK_TICK) {
                // boomAge starts at 0 at tick 55 and only reaches about 0.33 before the skill ends
                // at 65.
                float boomAge = (t - DOWN_KICK_TICK) / 30f;
                GoldenLightningFX.explosion(b, hit, camPos, boomAge, 1.7f, gameTime * 31 + 3);
            }
            // The emptiness check stops later frames in this 1.5-tick window from adding a second
            // crack. No crack is added while an earlier one is still alive.
            if (t >= DOWN_KICK_TICK && t < DOWN_KICK_TICK + 1.5f) {
                if (CRACKS.isEmpty()) {
                    // Uses targetPos.y rather than the mid-body hit height, so the crack lies at
                    // the target's foot level. The seed is derived from the spawn tick.
                    CRACKS.add(new GroundCrack(new Vec3(hit.x, targetPos.y, hit.z), gameTime, gameTime * 97 + 41));
                }
            }
        }

        // Twin arcs orbiting the player between the kick and the down kick
        if (t >= KICK_HIT_TICK && t < DOWN_KICK_TICK) {
            // rotP goes from 0 to 1 across the 20 ticks between the kick and the down kick. Over
            // that span the arc ends widen from radius 0.9 to 1.4 and rise from 1.2 to 1.8 blocks.
            float rotP = (t - KICK_HIT_TICK) / 20f;
            float ang = t * 0.9f;
            float rad = 0.9f + 0.5f * rotP;
            Vec3 arcC = playerPos.add(Math.cos(ang) * rad, 1.2f + 0.6f * rotP, Math.sin(ang) * rad);
            // The second arc end is offset by π so the two ends sit on opposite sides of the
            // player.
            Vec3 arcC2 = playerPos.add(Math.cos(ang + Math.PI) * rad, 1.2f + 0.6f * rotP, Math.sin(ang + Math.PI) * rad);
            int arcColor = GoldenLightningFX.argb((int) (112f * (0.5f + 0.5f * rotP)), 255, 238, 176);
            GoldenLightningFX.bolt(b, playerPos.add(0, 0.4f, 0), arcC, camPos, 0.06f, arcColor, wrapBranch, gameTime * 53 + 21);
            GoldenLightningFX.bolt(b, playerPos.add(0, 0.4f, 0), arcC2, camPos, 0.06f, arcColor, wrapBranch, gameTime * 53 + 22);
        }

        // Ends the batch started by additiveConsumer above. It is reached only when every early
        // return was passed.
        FxRenderTypes.endBatch();
    }

    /**
     * Last position seen for a live target. It is static, so it carries over between frames and
     * between skill uses, and it is never cleared.
     */
    private static Vec3 lastTargetPos = null;

    private static Vec3 horizontalDir(Vec3 from, Vec3 to) {
        Vec3 d = new Vec3(to.x - from.x, 0, to.z - from.z);
        double len = d.length();
        // When target and player share the same column, the direction is undefined, so +Z is used
        // instead of dividing by a near-zero length.
        if (len < 0.0001) return new Vec3(0, 0, 1);
        return d.scale(1.0 / len);
    }

    private static void renderLockMarker(VertexConsumer b, LivingEntity target, Vec3 camPos, float t) {
        Vec3 center = target.getPosition(0f).add(0, target.getBbHeight() * 0.5, 0);
        // Spin in degrees at 4 per tick, so one full turn takes 90 ticks.
        float rot = (t * 4.0f) % 360f;
        // Radius is half the target width plus 0.4, pulsing between 90% and 100%. A 0.6-wide
        // target gives 0.63 to 0.7.
        float radius = (float) (target.getBbWidth() / 2.0 + 0.4) * (0.9f + 0.1f * (float) Math.sin(t * 0.3f));
        float bottomY = (float) (target.getY() + 0.05);
        float topY = (float) (target.getY() + target.getBbHeight() + 0.3);
        int ringColor = GoldenLightningFX.argb(208, 255, 238, 176);
        int ringDim = GoldenLightningFX.argb(112, 255, 214, 106);
        int lineColor = GoldenLightningFX.argb(176, 255, 238, 176);
        GoldenLightningFX.ring(b, center.x, bottomY, center.z, camPos, radius + 0.15f, 0.08f, rot, ringColor, ringDim, 24);
        // Four spokes 90 degrees apart run from a point 0.3 above the target's head down to points
        // on the spinning ground circle.
        for (int i = 0; i < 4; i++) {
            double a0 = Math.toRadians(rot + i * 90.0);
            Vec3 eq = new Vec3(center.x + Math.cos(a0) * radius, bottomY, center.z + Math.sin(a0) * radius);
            GoldenLightningFX.line(b, center.add(0, topY - center.y, 0), eq, camPos, 0.05f, lineColor);
        }
        GoldenLightningFX.line(b, new Vec3(center.x, bottomY, center.z), new Vec3(center.x, topY, center.z),
                camPos, 0.08f, GoldenLightningFX.argb(80, 255, 214, 106));
    }

    private static void renderCracks(ClientLevel level, Vec3 camPos, float partial, long gameTime) {
        if (CRACKS.isEmpty()) return;
        Iterator<GroundCrack> it = CRACKS.iterator();
        boolean any = false;
        VertexConsumer b = FxRenderTypes.translucentConsumer();
        while (it.hasNext()) {
            GroundCrack c = it.next();
            long age = gameTime - c.startTick();
            // Expired cracks are removed through the iterator, which is the only place the list
            // shrinks.
            if (age >= CRACK_DURATION) { it.remove(); continue; }
            any = true;
            // alpha fades in over the first 20% of the lifetime and out over the last 20%. Age 10
            // gives p 0.1, appear 0.5 and alpha 0.5; age 90 gives fade 0.5.
            float p = (float) age / CRACK_DURATION;
            float appear = Math.min(1f, p / 0.2f);
            float fade = Math.min(1f, (1f - p) / 0.2f);
            float alpha = Math.min(appear, fade);
            // At age 0 alpha is 0, so a crack first shows on the tick after it spawns.
            if (alpha <= 0.02f) continue;
            // A fresh Random from the stored seed replays the same number sequence every frame.
            // Adding, removing or reordering the rnd calls below changes every crack's layout.
            Random rnd = new Random(c.seed());
            Vec3 pos = c.pos();
            int crackColor = GoldenLightningFX.argb((int) (176f * alpha), 26, 18, 10);
            int crackDim = GoldenLightningFX.argb((int) (112f * alpha), 42, 32, 18);
            int cracks = 9;
            for (int i = 0; i < cracks; i++) {
                double ang = rnd.nextDouble() * Math.PI * 2;
                // Each crack is two segments. The first runs from 0.12 off the centre to a bend at
                // half length, and the second runs to a tip 0.7 to 2.5 blocks out. The bend and
                // tip are turned 0.3 and -0.2 radians from the base angle.
                double len = 0.7 + rnd.nextDouble() * 1.8;
                Vec3 a = pos.add(Math.cos(ang) * 0.12, 0.02, Math.sin(ang) * 0.12);
                Vec3 mid = pos.add(Math.cos(ang + 0.3) * len * 0.5, 0.02, Math.sin(ang + 0.3) * len * 0.5);
                Vec3 bb = pos.add(Math.cos(ang - 0.2) * len, 0.02, Math.sin(ang - 0.2) * len);
                float w = 0.06f + rnd.nextFloat() * 0.08f;
                GoldenLightningFX.line(b, a, mid, camPos, w * 1.2f, i % 2 == 0 ? crackColor : crackDim);
                GoldenLightningFX.line(b, mid, bb, camPos, w, crackColor);
            }
            int shards = 6;
            for (int i = 0; i < shards; i++) {
                double ang = rnd.nextDouble() * Math.PI * 2;
                double dist = 0.35 + rnd.nextDouble() * 1.4;
                double h = 0.06 + rnd.nextDouble() * 0.3;
                // Shards float 0.06 to 0.36 above the ground, 0.35 to 1.75 blocks from the centre.
                Vec3 cpos = pos.add(Math.cos(ang) * dist, h, Math.sin(ang) * dist);
                float sz = 0.12f + rnd.nextFloat() * 0.16f;
                int col = (i % 3 == 0) ? crackColor : crackDim;
                shard(b, cpos, camPos, sz, col);
            }
            GoldenLightningFX.disc(b, pos.x, pos.y + 0.01, pos.z, camPos, 0.7f,
                    GoldenLightningFX.argb((int) (64f * alpha), 20, 14, 8));
        }
        // The batch is ended only when at least one crack was live. any is also set for cracks
        // skipped for low alpha.
        if (any) FxRenderTypes.endBatch();
    }

    /**
     * Emits one quad for a debris shard, turned toward the camera around the vertical axis only.
     * Its width runs horizontally across the view and its height points straight up, with the top
     * edge 70% as wide as the bottom. Vertices are written relative to the camera position.
     */
    private static void shard(VertexConsumer b, Vec3 pos, Vec3 camPos, float size, int color) {
        Vec3 toCam = pos.subtract(camPos);
        double cl = toCam.length();
        // A shard at the camera position has no view direction, so nothing is drawn.
        if (cl < 0.0001) return;
        Vec3 fwd = toCam.scale(1.0 / cl);
        Vec3 right = new Vec3(-fwd.z, 0, fwd.x).normalize().scale(size / 2);
        Vec3 up = new Vec3(0, size * 0.8, 0);
        Vec3 c = pos.subtract(camPos);
        b.addVertex((float) (c.x - right.x), (float) (c.y - up.y), (float) (c.z - right.z)).setColor(color);
        b.addVertex((float) (c.x + right.x), (float) (c.y - up.y), (float) (c.z + right.z)).setColor(color);
        b.addVertex((float) (c.x + right.x * 0.7f), (float) (c.y + up.y), (float) (c.z + right.z * 0.7f)).setColor(color);
        b.addVertex((float) (c.x - right.x * 0.7f), (float) (c.y + up.y), (float) (c.z - right.z * 0.7f)).setColor(color);
    }
}
