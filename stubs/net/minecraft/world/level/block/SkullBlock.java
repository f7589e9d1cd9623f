// Stand-in for Minecraft's SkullBlock: only its head types, which the client skull renderer switches on.
package net.minecraft.world.level.block;

public class SkullBlock {
    public interface Type {
    }

    public enum Types implements Type {
        PLAYER
    }
}
