// Stand-in for Minecraft's SoundInstance: one sound to play (playback is not rebuilt).
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
    default boolean canStartSilent() { return false; }
}
