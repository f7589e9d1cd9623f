// Stand-in for Minecraft's Fluids: the fluids the stand-in blocks carry.
package net.minecraft.world.level.material;

public final class Fluids {
    public static final Fluid EMPTY = new Fluid();
    public static final Fluid LAVA = new Fluid();
}
