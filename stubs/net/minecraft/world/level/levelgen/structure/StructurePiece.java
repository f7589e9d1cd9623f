// Stand-in for Minecraft's StructurePiece: one piece of a placed structure, with its box.
package net.minecraft.world.level.levelgen.structure;

public abstract class StructurePiece {
    public abstract BoundingBox getBoundingBox();
}
