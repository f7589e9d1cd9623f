// Stand-in for Minecraft's LevelLightEngine: a level's light engine (no light is computed here).
package net.minecraft.world.level.lighting;

public class LevelLightEngine {
}
