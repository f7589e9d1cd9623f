// Stand-in for Minecraft's SpawnPlacementTypes: the vanilla spawn placement types the mod names.
package net.minecraft.world.entity;

public final class SpawnPlacementTypes {
    public static final SpawnPlacementType ON_GROUND = new SpawnPlacementType() {};
}
