// Stand-in for Minecraft's DustParticleOptions: a coloured dust particle of some size (colour and size are not kept: nothing draws it).
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    public DustParticleOptions(Vector3f color, float scale) {}

    @Override
    public ParticleType<DustParticleOptions> getType() { return ParticleTypes.DUST; }
}
