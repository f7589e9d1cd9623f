// Stand-in for Minecraft's PathNavigation: records where the mob was told to go (no pathfinding here).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private Vec3 target;

    public PathNavigation(Mob mob) {}

    public boolean moveTo(double x, double y, double z, double speedModifier) {
        this.target = new Vec3(x, y, z);
        return true;
    }

    public boolean moveTo(Entity entity, double speedModifier) {
        this.target = entity.position();
        return true;
    }

    public void stop() { target = null; }

    /**
     * Stays false until stop, unlike vanilla's finished path.
     */
    public boolean isDone() { return target == null; }
}
