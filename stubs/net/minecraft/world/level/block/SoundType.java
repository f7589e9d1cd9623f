// Stand-in for Minecraft's SoundType: the sound set of a block (nothing is played).
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType WOOD = new SoundType();
    public static final SoundType METAL = new SoundType();
    public static final SoundType DEEPSLATE = new SoundType();
    public static final SoundType AMETHYST = new SoundType();
}
