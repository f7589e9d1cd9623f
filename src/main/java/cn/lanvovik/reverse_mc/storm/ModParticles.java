/*
 * Registers the mod's particle types in a deferred register under reverse_mc: five plain types
 * that carry no extra data, and one ring type that carries its own options. Registering here only
 * gives each type a name and its codecs; client code must still bind a particle provider to a type
 * before it renders.
 */
package cn.lanvovik.reverse_mc.storm;

import com.mojang.serialization.MapCodec;

import java.util.function.Supplier;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModParticles {
    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "reverse_mc");

    /**
     * The false argument leaves overrideLimiter off, so these particles follow the client's
     * particle setting and may be dropped when that setting is reduced.
     */
    public static final Supplier<SimpleParticleType> PIGEON_BLACK =
            PARTICLES.register("pigeon_black", () -> new SimpleParticleType(false));

    public static final Supplier<SimpleParticleType> PIGEON_WHITE =
            PARTICLES.register("pigeon_white", () -> new SimpleParticleType(false));

    public static final Supplier<SimpleParticleType> PIGEON_BLACK_COLLAPSE =
            PARTICLES.register("pigeon_black_collapse", () -> new SimpleParticleType(false));

    public static final Supplier<SimpleParticleType> PIGEON_WHITE_COLLAPSE =
            PARTICLES.register("pigeon_white_collapse", () -> new SimpleParticleType(false));

    public static final Supplier<SimpleParticleType> CUSTOM_STORM_RAIN =
            PARTICLES.register("custom_storm_rain", () -> new SimpleParticleType(false));

    /**
     * Carries a scale and an orientation, so it needs its own type with the options' codecs
     * instead of a SimpleParticleType.
     */
    public static final Supplier<ParticleType<PigeonRingParticleOptions>> PIGEON_RING =
            PARTICLES.register("pigeon_ring", () -> new ParticleType<PigeonRingParticleOptions>(false) {
                // codec() serves the map-based form used when options are read as data, such as by
                // the particle command. streamCodec() below writes the same options into the
                // network buffers sent to clients.
                @Override
                public MapCodec<PigeonRingParticleOptions> codec() {
                    return PigeonRingParticleOptions.CODEC;
                }

                @Override
                public StreamCodec<? super RegistryFriendlyByteBuf, PigeonRingParticleOptions> streamCodec() {
                    return PigeonRingParticleOptions.STREAM_CODEC;
                }
            });
}
