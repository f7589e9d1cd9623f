// Stand-in for Minecraft's SpawnPlacementType: where an entity type may be placed by natural spawning.
package net.minecraft.world.entity;

public interface SpawnPlacementType {
}
