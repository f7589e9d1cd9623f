// Stand-in for Minecraft's LevelData: a level's time and weather flags.
package net.minecraft.world.level.storage;

public interface LevelData {
    boolean isRaining();

    boolean isThundering();
}
