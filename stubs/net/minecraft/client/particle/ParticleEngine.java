// Stand-in for Minecraft's ParticleEngine: client particles are not simulated or drawn here; emitters asked for are dropped.
package net.minecraft.client.particle;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Entity;

public class ParticleEngine {
    public void createTrackingEmitter(Entity entity, ParticleOptions particle, int lifetime) {}

    // Makes a particle provider from the sprites of a particle type.
    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }
}
