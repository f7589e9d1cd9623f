// Stand-in for Minecraft's ParticleOptions: what a particle to spawn is, by its type.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
