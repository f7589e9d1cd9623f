// Stand-in for Minecraft's AbstractSoundInstance: a sound event with volume, pitch, position and looping.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected float volume = 1.0F;
    protected float pitch = 1.0F;
    protected double x, y, z;
    protected boolean looping;
    protected int delay;

    /**
     * Sound, source and random are dropped here; Minecraft keeps them.
     */
    protected AbstractSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {}
}
