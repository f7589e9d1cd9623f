// Stand-in for Minecraft's LevelChunk: a 16x16 column of a level (blocks live in the level itself).
package net.minecraft.world.level.chunk;

public class LevelChunk {
}
