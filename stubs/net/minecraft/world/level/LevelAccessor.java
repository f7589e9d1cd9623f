// Stand-in for Minecraft's LevelAccessor: the general level view that events hand out (a Level is one).
package net.minecraft.world.level;

public interface LevelAccessor extends BlockGetter {
}
