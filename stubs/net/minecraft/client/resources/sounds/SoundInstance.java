// Stand-in for Minecraft's SoundInstance: one sound to play (playback is not rebuilt).
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
    ResourceLocation getLocation();

    SoundSource getSource();

    float getVolume();

    float getPitch();

    default boolean canStartSilent() { return false; }
}
