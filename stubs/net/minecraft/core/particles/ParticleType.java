// Stand-in for Minecraft's ParticleType: a registered kind of particle (nothing reads its codecs here; a type may give them).
package net.minecraft.core.particles;

import com.mojang.serialization.MapCodec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public class ParticleType<T extends ParticleOptions> {
    public ParticleType(boolean overrideLimiter) {}

    public MapCodec<T> codec() { return null; }

    public StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() { return null; }
}
