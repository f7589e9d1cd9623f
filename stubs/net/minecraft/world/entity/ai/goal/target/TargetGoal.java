// Stand-in for Minecraft's TargetGoal: a goal that picks the mob's attack target.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

public abstract class TargetGoal extends Goal {
    protected final Mob mob;
    protected LivingEntity targetMob;

    protected TargetGoal(Mob mob) {
        this.mob = mob;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    /**
     * No follow range, team or sight checks here, unlike Minecraft's TargetGoal.
     */
    @Override
    public boolean canContinueToUse() {
        LivingEntity target = mob.getTarget();
        return target != null && target.isAlive() && (targetMob == null || target == targetMob);
    }

    @Override
    public void stop() {
        targetMob = null;
    }
}
