/*
 * Carries the two spawn parameters for the pigeon ring particle: a size and an orientation index.
 * It provides a MapCodec that reads and writes them as named fields and a StreamCodec that sends
 * them over the network. Both codecs rebuild the object through the two-argument constructor.
 */
package cn.lanvovik.reverse_mc.storm;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public class PigeonRingParticleOptions implements ParticleOptions {

    /**
     * Stored as given; clamping to zero happens in the particle.
     */
    private final float scale;

    /**
     * Any int is accepted, and the particle reduces it modulo four to pick a facing.
     */
    private final int orientation;

    public PigeonRingParticleOptions(float scale, int orientation) {
        this.scale = scale;
        this.orientation = orientation;
    }

    public float getScale() {
        return scale;
    }

    public int getOrientation() {
        return orientation;
    }

    public static final MapCodec<PigeonRingParticleOptions> CODEC = RecordCodecBuilder.mapCodec(instance ->
            instance.group(
                    Codec.FLOAT.fieldOf("scale").forGetter(PigeonRingParticleOptions::getScale),
                    Codec.INT.fieldOf("orientation").forGetter(PigeonRingParticleOptions::getOrientation)
            ).apply(instance, PigeonRingParticleOptions::new)
    );

    /**
     * Writes the scale as a float and then the orientation as an int, reading them back in the
     * same order into the constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PigeonRingParticleOptions> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.FLOAT,
            PigeonRingParticleOptions::getScale,
            ByteBufCodecs.INT,
            PigeonRingParticleOptions::getOrientation,
            PigeonRingParticleOptions::new
    );

    @Override
    public ParticleType<?> getType() {
        // Links these options to the registered pigeon ring particle type, which decides which
        // provider the client uses.
        return ModParticles.PIGEON_RING.get();
    }
}
