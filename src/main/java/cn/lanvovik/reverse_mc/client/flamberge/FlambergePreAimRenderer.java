/*
 * Shows a pre-aim icon on the entity that the selected lock-on skill would target. It runs when
 * the local player holds a SkillWeaponItem in either hand and is not casting a skill. Each frame
 * after the level is drawn, resolveTarget returns the target, running findLockTarget at most once
 * per game tick. The static fields cache that result and record when the target last changed, for
 * a fade-in. findLockTarget keeps living entities within the skill's range and view cone that are
 * visible by any of three rays, and picks the smallest angle, breaking ties by distance.
 * renderAimIcon then draws one textured, camera-facing quad with fade and breathing scale.
 */
package cn.lanvovik.reverse_mc.client.flamberge;

import cn.lanvovik.reverse_mc.config.SkillCooldownConfig;
import cn.lanvovik.reverse_mc.item.SkillWeaponItem;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * 预瞄准目标 UI。
 * 条件：持有 SkillWeaponItem + 当前选中技能是可锁敌类型技能 + 未在技能动作中。
 * 直接在 AFTER_LEVEL 渲染。
 */
@EventBusSubscriber(modid = "reverse_mc", value = Dist.CLIENT)
public final class FlambergePreAimRenderer {
    /**
     * The texture is bound before the quad is emitted.
     */
    private static final ResourceLocation AIM_TEX = ResourceLocation.fromNamespaceAndPath(
            "reverse_mc", "textures/gui/flamberge_aim.png");
    /**
     * The icon's height-to-width ratio, applied to h.
     */
    private static final float AIM_ASPECT = 1.1724683F;

    // 纯视觉缓存，每个游戏 tick 最多重新查找一次目标
    private static int lastTargetId = -1;
    /**
     * The game tick of the last search; -1 forces a fresh search on the next frame.
     */
    private static long lastFindTick = -1L;
    /**
     * The tick when lastTargetId last changed, which drives the fade-in. The resets below leave it
     * alone, but they clear lastTargetId, so a target that is found again counts as new and fades
     * in again.
     */
    private static long targetSetTick = -1L;

    private FlambergePreAimRenderer() {
    }

    /**
     * The main hand is checked first, so its weapon wins when both hands hold one.
     */
    private static SkillWeaponItem heldSkillWeapon(Player player) {
        if (player.getMainHandItem().getItem() instanceof SkillWeaponItem w) return w;
        if (player.getOffhandItem().getItem() instanceof SkillWeaponItem w) return w;
        return null;
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;

        SkillWeaponItem held = heldSkillWeapon(mc.player);
        // 本地玩家正在释放技能时不显示预瞄准
        boolean localSkillInProgress = FlambergeClientState.isSkillActive()
                && FlambergeClientState.getActorId() == mc.player.getId();
        // Clearing the cache here makes the next visible frame search again instead of reusing a
        // stale target.
        if (held == null || localSkillInProgress) {
            lastTargetId = -1;
            lastFindTick = -1L;
            return;
        }
        ClientLevel level = mc.level;
        LivingEntity target = resolveTarget(mc, level);
        if (target == null) {
            lastTargetId = -1;
            lastFindTick = -1L;
            return;
        }
        renderAimIcon(event.getCamera(), level, target);
    }

    /**
     * 同一 tick 内复用缓存的目标，否则重新查找；目标变化时记录时间用于淡入。
     */
    private static LivingEntity resolveTarget(Minecraft mc, ClientLevel level) {
        long gameTime = level.getGameTime();
        // Frames within the same tick reuse the cached id; the entity is still rechecked for being
        // present and alive.
        if (lastFindTick == gameTime) {
            if (lastTargetId == -1) return null;
            Entity cached = level.getEntity(lastTargetId);
            return (cached instanceof LivingEntity living && living.isAlive()) ? living : null;
        }
        SkillWeaponItem held = heldSkillWeapon(mc.player);
        // The selected skill comes from the client state and decides whether, and how far and
        // wide, to lock on.
        LivingEntity found = findLockTarget(mc, level, held, FlambergeClientState.getSelectedSkill());
        lastFindTick = gameTime;
        if (found != null) {
            int old = lastTargetId;
            lastTargetId = found.getId();
            // For example, moving from id 12 to id 15 stamps the current tick. Finding 12 again
            // keeps the old stamp, so the fade does not restart.
            if (lastTargetId != old) targetSetTick = gameTime;
            return found;
        }
        lastTargetId = -1;
        return null;
    }

    private static LivingEntity findLockTarget(Minecraft mc, ClientLevel level, SkillWeaponItem held, int selectedSkill) {
        // Returns null when the selected skill does not lock on.
        if (held == null || !held.isLockOnSkill(selectedSkill)) return null;
        double lockRange = held.lockRangeForSkill(selectedSkill);
        double lockAngle = held.lockAngleForSkill(selectedSkill);
        Player player = mc.player;
        Vec3 eye = player.getEyePosition(1.0F);
        Vec3 look = player.getLookAngle();
        // The inflated box is only a coarse filter; the true spherical range is checked against
        // the eye distance below.
        AABB box = player.getBoundingBox().inflate(lockRange, lockRange, lockRange);
        boolean lockPlayers = SkillCooldownConfig.isLockPlayerEnabled(held.skillWeaponId());
        // 中心、脚、眼三点任一可见即可；选最接近准星者，角度相同时取更近者
        LivingEntity best = null;
        double bestAngle = Double.MAX_VALUE;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box)) {
            if (e == player || !e.isAlive()) continue;
            if (!lockPlayers && e instanceof Player) continue;
            Vec3 center = e.position().add(0, e.getBbHeight() * 0.5, 0);
            Vec3 to = center.subtract(eye);
            double dist = to.length();
            if (dist > lockRange) continue;
            // The dot product is clamped so that rounding slightly past ±1 cannot make acos return
            // NaN. Looking straight at the centre gives 0°.
            double angle = Math.toDegrees(Math.acos(clampDot(to.normalize().dot(look))));
            if (angle > lockAngle) continue;
            Vec3 foot = e.position();
            Vec3 head = e.getEyePosition(1.0F);
            if (!hasLineOfSight(level, eye, center, player)
                    && !hasLineOfSight(level, eye, foot, player)
                    && !hasLineOfSight(level, eye, head, player)) continue;
            // Angles within 1e-4 degrees count as equal, and then the closer entity wins. For
            // example, 5.00005° at 3 blocks replaces 5.0° at 4 blocks.
            if (angle < bestAngle - 1.0e-4 || (Math.abs(angle - bestAngle) <= 1.0e-4 && dist < bestDist)) {
                bestAngle = angle;
                bestDist = dist;
                best = e;
            }
        }
        return best;
    }

    private static boolean hasLineOfSight(ClientLevel level, Vec3 from, Vec3 to, Entity viewer) {
        Vec3 delta = to.subtract(from);
        double dist = delta.length();
        // Coincident points count as visible, which also avoids a degenerate clip.
        if (dist < 0.0001) return true;
        BlockHitResult hit = level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, viewer));
        // Clip returns the first block hit, or the end point if nothing is hit. The ray counts as
        // clear when that point is no nearer than the target, allowing a slack of 0.25 in squared
        // distance. At 10 blocks, a hit must be at least about 9.987 away.
        return hit.getLocation().distanceToSqr(from) >= (dist * dist - 0.25);
    }

    private static double clampDot(double v) {
        return Math.max(-1.0, Math.min(1.0, v));
    }

    /**
     * 在目标胸部高度绘制朝向相机的瞄准图标，略向相机方向偏移，带淡入与呼吸缩放。
     * 尺寸按目标包围盒计算。
     */
    private static void renderAimIcon(Camera camera, ClientLevel level, LivingEntity target) {
        long gameTime = level.getGameTime();
        // 平滑进入淡入（纯视觉）
        float alpha = 1.0F;
        if (targetSetTick >= 0) {
            // Ramps up over 6 whole ticks. Three ticks after the target changes the alpha is 0.5,
            // and on the change tick itself it is 0, so nothing is drawn.
            alpha = Math.min(1.0F, (gameTime - targetSetTick) / 6.0F);
        }
        if (alpha <= 0.01F) return;

        // For a 0.6 × 1.8 entity the size is 0.6 + 0.63 = 1.23; it never goes below 0.6.
        float size = Math.max(0.6F, (float) (target.getBbWidth() * 1.0 + target.getBbHeight() * 0.35));
        // 呼吸脉动
        float breath = 1.0F + 0.05F * (float) Math.sin(gameTime * 0.25F);
        float w = size * breath;
        float h = w * AIM_ASPECT;

        // Uses the partial tick to interpolate the target position, so the icon tracks smoothly
        // between ticks.
        float partial = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(true);
        Vec3 pos = target.getPosition(partial);
        // 图标中心：目标胸部高度
        Vec3 anchor = new Vec3(pos.x, pos.y + target.getBbHeight() * 0.5, pos.z);
        Vec3 camPos = camera.getPosition();
        // 朝相机方向偏移，避免图标被目标模型遮挡
        Vec3 toCam = camPos.subtract(anchor);
        double camDist = toCam.length();
        if (camDist > 0.0001) {
            // Scaling the vector to the camera by w × 0.15 / camDist moves the anchor exactly 0.15
            // × w toward the camera.
            anchor = anchor.add(toCam.scale(w * 0.15 / camDist));
        }

        // Building the quad from the camera's up and left vectors keeps it facing the screen at
        // any view angle.
        Vec3 up    = new Vec3(camera.getUpVector());
        Vec3 left  = new Vec3(camera.getLeftVector());

        RenderSystem.setShaderTexture(0, AIM_TEX);
        // The fade is applied through the shader colour rather than the vertex colour, so it must
        // be restored after drawing.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, alpha);

        VertexConsumer buffer = FxRenderTypes.translucentTexConsumer();
        double cx = anchor.x - camPos.x;
        double cy = anchor.y - camPos.y;
        double cz = anchor.z - camPos.z;
        // The corners run counter-clockwise from bottom-right in view. The UVs put v = 0 at the
        // top, so the texture appears upright.
        Vec3 corner0 = new Vec3(cx, cy, cz).add(left.scale(-w / 2.0)).add(up.scale(-h / 2.0));
        Vec3 corner1 = new Vec3(cx, cy, cz).add(left.scale(w / 2.0)).add(up.scale(-h / 2.0));
        Vec3 corner2 = new Vec3(cx, cy, cz).add(left.scale(w / 2.0)).add(up.scale(h / 2.0));
        Vec3 corner3 = new Vec3(cx, cy, cz).add(left.scale(-w / 2.0)).add(up.scale(h / 2.0));
        buffer.addVertex((float) corner0.x, (float) corner0.y, (float) corner0.z).setUv(0.0F, 1.0F);
        buffer.addVertex((float) corner1.x, (float) corner1.y, (float) corner1.z).setUv(1.0F, 1.0F);
        buffer.addVertex((float) corner2.x, (float) corner2.y, (float) corner2.z).setUv(1.0F, 0.0F);
        buffer.addVertex((float) corner3.x, (float) corner3.y, (float) corner3.z).setUv(0.0F, 0.0F);
        FxRenderTypes.endBatch();

        // Restores opaque white so rendering that follows is not tinted by this icon's alpha.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }
}
