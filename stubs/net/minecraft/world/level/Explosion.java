// Stand-in for Minecraft's Explosion: an explosion that happened (no blocks or entities are affected here).
package net.minecraft.world.level;

public class Explosion {
}
