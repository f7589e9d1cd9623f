/*
 * An AI goal that runs only during the pre-storm window and only while the mob has no target. It
 * finds the nearest gold item on the ground, or failing that the nearest gold block, walks to it
 * and destroys it, then gives the mob nausea and poison. canUse rescans on a staggered interval
 * and keeps its choice in two cached fields. start and tick path toward the item first, then the
 * block. tick consumes once the mob is within 1.5 blocks, and stop clears both fields.
 */
package cn.lanvovik.reverse_mc.entity;

import cn.lanvovik.reverse_mc.storm.PreStormHelper;
import cn.lanvovik.reverse_mc.util.SpecialFoods;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;

public class GoldConsumeGoal extends Goal {

    private static final double SCAN_RADIUS = 8.0;
    /**
     * Measured in game ticks.
     */
    private static final long SCAN_INTERVAL = 40;
    /**
     * Kept squared so it can be compared with squared distances without a square root: 1.5 * 1.5 =
     * 2.25.
     */
    private static final double ARRIVE_DIST_SQ = 1.5 * 1.5;
    /**
     * 20 ticks per second × 10 = 200 ticks.
     */
    private static final int EFFECT_DURATION = 20 * 10;

    private final PathfinderMob mob;
    private ItemEntity cachedItem;
    private BlockPos cachedBlock;
    private long lastScan = Long.MIN_VALUE;

    public GoldConsumeGoal(PathfinderMob mob) {
        this.mob = mob;
        // Claiming MOVE stops this goal running at the same time as other goals that also claim
        // movement.
        this.setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (mob.getTarget() != null) return false;
        if (!(mob.level() instanceof ServerLevel sl)) return false;
        // 前置雷暴提前窗口才行动
        if (!PreStormHelper.isPreStormWindow(sl)) return false;

        long now = sl.getGameTime();
        // The sentinel check has to come first: now - Long.MIN_VALUE overflows to a negative
        // number, so the first scan would never happen.
        if (lastScan == Long.MIN_VALUE || now - lastScan > SCAN_INTERVAL) {
            // Pushing lastScan ahead by 0–39 ticks staggers scans across mobs. With now = 1000 and
            // a roll of 15, lastScan becomes 1015, so the next scan runs at tick 1056.
            lastScan = now + mob.getRandom().nextInt((int) SCAN_INTERVAL);
            scan(sl);
        }
        // Between scans this returns the last result. Because stop clears the cache, canUse stays
        // false until the next scan.
        return cachedItem != null || cachedBlock != null;
    }

    @Override
    public boolean canContinueToUse() {
        if (mob.getTarget() != null) return false;
        if (cachedItem == null && cachedBlock == null) return false;
        // Keeps running once in range so tick can consume; consume clears the target.
        if (distanceToTargetSq() < ARRIVE_DIST_SQ) return true;
        // Out of range, the goal continues only while a path is active. A finished or failed path
        // ends the goal.
        return !mob.getNavigation().isDone();
    }

    @Override
    public void start() {
        this.moveToTarget();
    }

    @Override
    public void stop() {
        cachedItem = null;
        cachedBlock = null;
        mob.getNavigation().stop();
    }

    @Override
    public void tick() {
        if ((cachedItem != null || cachedBlock != null) && distanceToTargetSq() < ARRIVE_DIST_SQ) {
            consume();
            return;
        }
        // Sends the path again whenever navigation goes idle before arrival.
        if (mob.getNavigation().isDone()) {
            moveToTarget();
        }
    }

    private void consume() {
        ServerLevel sl = (ServerLevel) mob.level();

        if (cachedItem != null) {
            // The item may have been picked up or despawned since the scan.
            if (!cachedItem.isRemoved()) cachedItem.discard();
            cachedItem = null;
        } else if (cachedBlock != null) {
            // Flag 3 both notifies neighbors and sends the change to clients.
            sl.setBlock(cachedBlock, Blocks.AIR.defaultBlockState(), 3);
            cachedBlock = null;
        }

        // Amplifier 0 is level I. The effect is not ambient, and both its particles and its icon
        // are shown.
        mob.addEffect(new MobEffectInstance(MobEffects.CONFUSION, EFFECT_DURATION, 0, false, true, true));
        mob.addEffect(new MobEffectInstance(MobEffects.POISON, EFFECT_DURATION, 0, false, true, true));
        mob.getNavigation().stop();
    }

    private void moveToTarget() {
        if (cachedItem != null) {
            mob.getNavigation().moveTo(cachedItem, 1.0);
        } else if (cachedBlock != null) {
            // Targets the horizontal center of the block at its base height.
            mob.getNavigation().moveTo(
                    cachedBlock.getX() + 0.5, cachedBlock.getY(), cachedBlock.getZ() + 0.5, 1.0);
        }
    }

    private double distanceToTargetSq() {
        if (cachedItem != null) {
            double dx = mob.getX() - cachedItem.getX();
            double dy = mob.getY() - cachedItem.getY();
            double dz = mob.getZ() - cachedItem.getZ();
            return dx * dx + dy * dy + dz * dz;
        }
        if (cachedBlock != null) {
            // Measures to the block's center, so a mob standing directly on top of it has dy =
            // 0.5, giving 0.25 < 2.25, and is counted as arrived.
            double dx = mob.getX() - (cachedBlock.getX() + 0.5);
            double dy = mob.getY() - (cachedBlock.getY() + 0.5);
            double dz = mob.getZ() - (cachedBlock.getZ() + 0.5);
            return dx * dx + dy * dy + dz * dz;
        }
        // With no target the distance is never below the arrival threshold.
        return Double.MAX_VALUE;
    }

    private void scan(ServerLevel sl) {
        // Cleared first, so a target that has gone away is dropped when nothing new is found.
        cachedItem = null;
        cachedBlock = null;

        BlockPos center = mob.blockPosition();
        double bestItemD = Double.MAX_VALUE;
        double bestBlockD = Double.MAX_VALUE;

        // 1) 地上黄金物品 (ItemEntity)
        List<ItemEntity> items = sl.getEntities(
                EntityTypeTest.forClass(ItemEntity.class),
                new AABB(center).inflate(SCAN_RADIUS),
                item -> !item.isRemoved() && SpecialFoods.isGoldItem(item.getItem())
        );
        // The query box is the mob's block inflated by 8 on every side, a 17-block cube.
        for (ItemEntity e : items) {
            double d = mob.distanceToSqr(e);
            if (d < bestItemD) {
                bestItemD = d;
                cachedItem = e;
            }
        }

        // 2) 黄金方块（扁平搜索，脚下或地上）
        int radius = (int) SCAN_RADIUS;
        // Only 2 blocks below to 5 above, clamped to build limits. The upper build limit is
        // exclusive, hence the -1. This makes at most 17 × 8 × 17 = 2312 block reads per scan.
        int yMin = Math.max(sl.getMinBuildHeight(), center.getY() - 2);
        int yMax = Math.min(sl.getMaxBuildHeight() - 1, center.getY() + 5);
        // One mutable position is reused for every cell.
        BlockPos.MutableBlockPos scan = new BlockPos.MutableBlockPos();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = yMin - center.getY(); dy <= yMax - center.getY(); dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    scan.set(center.getX() + dx, center.getY() + dy, center.getZ() + dz);
                    if (SpecialFoods.isGoldBlock(sl.getBlockState(scan))) {
                        double d = mob.distanceToSqr(scan.getX() + 0.5, scan.getY() + 0.5, scan.getZ() + 0.5);
                        // A strict comparison keeps the first block found when distances tie.
                        if (d < bestBlockD) {
                            bestBlockD = d;
                            // The mutable position changes on the next step, so an immutable copy
                            // must be stored.
                            cachedBlock = scan.immutable();
                        }
                    }
                }
            }
        }


    }
}
