// Stand-in for Minecraft's Explosion: where and how big an explosion was (no blocks or entities are affected here).
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;

public class Explosion {
    private final Level level;
    private final Entity source;
    private final double x, y, z;
    private final float radius;
    private final boolean fire;

    public Explosion(Level level, Entity source, double x, double y, double z, float radius, boolean fire) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.fire = fire;
    }
}
