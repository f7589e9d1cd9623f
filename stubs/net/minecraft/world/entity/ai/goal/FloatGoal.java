// Stand-in for Minecraft's FloatGoal: keeps a mob afloat in water (not simulated here).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) {
        this.mob = mob;
    }

    @Override
    public boolean canUse() { return mob.isInWater(); }
}
