package cn.lanvovik.reverse_mc.entity;

import cn.lanvovik.reverse_mc.storm.PreStormHelper;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Makes an untargeted mob walk to the nearest light source during the pre-storm window and stay
 * by it. Sibling of GoldConsumeGoal: same scan and movement, but nothing is consumed on arrival.
 * The umbrella's LIGHT blocks count as light sources, so a lit umbrella draws mobs too.
 */
public class LightApproachGoal extends Goal {

    /**
     * Horizontal reach in blocks. Each scan covers 17 by 17 columns from 2 below to 5 above the
     * mob, so 17 × 17 × 8 = 2312 block reads.
     */
    private static final double SCAN_RADIUS = 8.0;
    /**
     * Minimum gap between scans, in ticks (40 ticks is 2 s).
     */
    private static final long SCAN_INTERVAL = 40;
    /**
     * Squared so distances compare without a square root: arrival means within 2 blocks of the
     * light's centre.
     */
    private static final double ARRIVE_DIST_SQ = 2.0 * 2.0;

    private final PathfinderMob mob;
    private BlockPos cachedLight;
    /**
     * Sentinel meaning "never scanned", so the first canUse call always scans.
     */
    private long lastScan = Long.MIN_VALUE;

    public LightApproachGoal(PathfinderMob mob) {
        this.mob = mob;
        // MOVE only, so goals that just look around can still run alongside this one.
        this.setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        // Any target takes precedence, so the mob fights rather than walking to the light.
        if (mob.getTarget() != null) return false;
        if (!(mob.level() instanceof ServerLevel sl)) return false;
        // 前置雷暴提前窗口才行动
        if (!PreStormHelper.isPreStormWindow(sl)) return false;

        long now = sl.getGameTime();
        // lastScan may be set ahead of now, which delays the next scan to 41 to 80 ticks later.
        // For example, at tick 1000 with a roll of 15, lastScan becomes 1015 and the next scan
        // runs at tick 1056.
        if (lastScan == Long.MIN_VALUE || now - lastScan > SCAN_INTERVAL) {
            // Staggered like GoldConsumeGoal, so mobs don't all scan on the same tick.
            lastScan = now + mob.getRandom().nextInt((int) SCAN_INTERVAL);
            scan(sl);
        }
        // A mob already standing by the light does not start again; it just stays there.
        return cachedLight != null && distanceToLightSq() >= ARRIVE_DIST_SQ;
    }

    @Override
    public boolean canContinueToUse() {
        if (mob.getTarget() != null) return false;
        if (cachedLight == null) return false;
        // The light may be gone meanwhile (umbrella put away, torch broken).
        if (!isLightSource(mob.level().getBlockState(cachedLight))) return false;
        // Ending here runs stop(), which clears the cached light. canUse then stays false until a
        // later scan finds a light 2 or more blocks away.
        if (distanceToLightSq() < ARRIVE_DIST_SQ) return false;
        // A path that finishes short of the light, for example because it is blocked, also ends
        // the goal.
        return !mob.getNavigation().isDone();
    }

    @Override
    public void start() {
        this.moveToLight();
    }

    @Override
    public void stop() {
        // After clearing, only a scheduled scan can set a light again, so the goal cannot restart
        // before then.
        cachedLight = null;
        mob.getNavigation().stop();
    }

    @Override
    public void tick() {
        if (cachedLight == null) return;
        if (distanceToLightSq() < ARRIVE_DIST_SQ) {
            // 到达光源旁：停下
            mob.getNavigation().stop();
            return;
        }
        if (mob.getNavigation().isDone()) {
            moveToLight();
        }
    }

    private void moveToLight() {
        if (cachedLight == null) return;
        // Aims at the block's horizontal centre but at its base height.
        mob.getNavigation().moveTo(
                cachedLight.getX() + 0.5, cachedLight.getY(), cachedLight.getZ() + 0.5, 1.0);
    }

    private double distanceToLightSq() {
        // With no light, the distance is effectively infinite, so nothing ever counts as arrived.
        if (cachedLight == null) return Double.MAX_VALUE;
        double dx = mob.getX() - (cachedLight.getX() + 0.5);
        // Uses the block centre vertically too. A mob level with a torch one block away gets 1 +
        // 0.25 + 0 = 1.25, which is under 4, so it counts as arrived.
        double dy = mob.getY() - (cachedLight.getY() + 0.5);
        double dz = mob.getZ() - (cachedLight.getZ() + 0.5);
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Any block that gives off light, the umbrella's LIGHT blocks included.
     */
    private static boolean isLightSource(BlockState state) {
        return state.getLightEmission() > 0;
    }

    private void scan(ServerLevel sl) {
        // Cleared first so a failed scan leaves nothing stale and canUse returns false.
        cachedLight = null;

        BlockPos center = mob.blockPosition();
        double bestD = Double.MAX_VALUE;

        // 光源方块（与 GoldConsumeGoal 相同的扁平搜索范围）
        int radius = (int) SCAN_RADIUS;
        // Clamped to the world's build limits so the scan never reads outside the valid height.
        int yMin = Math.max(sl.getMinBuildHeight(), center.getY() - 2);
        int yMax = Math.min(sl.getMaxBuildHeight() - 1, center.getY() + 5);
        BlockPos.MutableBlockPos scan = new BlockPos.MutableBlockPos();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = yMin - center.getY(); dy <= yMax - center.getY(); dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    scan.set(center.getX() + dx, center.getY() + dy, center.getZ() + dz);
                    if (isLightSource(sl.getBlockState(scan))) {
                        double d = mob.distanceToSqr(scan.getX() + 0.5, scan.getY() + 0.5, scan.getZ() + 0.5);
                        // Strict < keeps the first of several equally near lights, in loop order.
                        if (d < bestD) {
                            bestD = d;
                            // immutable() because scan is reused on every iteration.
                            cachedLight = scan.immutable();
                        }
                    }
                }
            }
        }
    }
}
