// Stand-in for Minecraft's AvoidEntityGoal: runs away from a nearby entity of a class that matches a test.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class AvoidEntityGoal<T extends LivingEntity> extends Goal {
    protected final PathfinderMob mob;
    private final Class<T> avoidClass;
    private final float maxDist;
    private final double walkSpeedModifier;
    private final Predicate<LivingEntity> avoidPredicate;
    protected T toAvoid;

    /**
     * The sprint speed is dropped here; Minecraft's goal switches to it when the avoided entity is
     * within 7 blocks.
     */
    public AvoidEntityGoal(PathfinderMob mob, Class<T> avoidClass, float maxDist, double walkSpeedModifier,
                           double sprintSpeedModifier, Predicate<LivingEntity> avoidPredicate) {
        this.mob = mob;
        this.avoidClass = avoidClass;
        this.maxDist = maxDist;
        this.walkSpeedModifier = walkSpeedModifier;
        this.avoidPredicate = avoidPredicate;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        toAvoid = null;
        double best = Double.MAX_VALUE;
        for (T e : mob.level().getEntitiesOfClass(avoidClass, mob.getBoundingBox().inflate(maxDist, 3.0, maxDist),
                e -> e.isAlive() && avoidPredicate.test(e))) {
            double d = mob.distanceToSqr(e);
            if (d < best) {
                best = d;
                toAvoid = e;
            }
        }
        return toAvoid != null;
    }

    @Override
    public boolean canContinueToUse() { return !mob.getNavigation().isDone(); }

    /**
     * Flees straight away by maxDist; Minecraft's goal picks a random spot away and fails canUse
     * when none is found.
     */
    @Override
    public void start() {
        Vec3 away = mob.position().subtract(toAvoid.position());
        Vec3 dir = away.lengthSqr() < 1.0E-6 ? new Vec3(1, 0, 0) : away.normalize();
        Vec3 to = mob.position().add(dir.scale(maxDist));
        mob.getNavigation().moveTo(to.x, to.y, to.z, walkSpeedModifier);
    }

    @Override
    public void stop() {
        toAvoid = null;
    }
}
