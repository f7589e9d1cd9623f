// Stand-in for Minecraft's Structure: a structure kind (kept in the STRUCTURE registry; nothing generates here).
package net.minecraft.world.level.levelgen.structure;

public abstract class Structure {
}
