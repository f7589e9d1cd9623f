// Stand-in for Minecraft's DustParticleOptions: a coloured dust particle of some size.
package net.minecraft.core.particles;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    public static final StreamCodec<ByteBuf, DustParticleOptions> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.FLOAT, o -> o.color.x,
            ByteBufCodecs.FLOAT, o -> o.color.y,
            ByteBufCodecs.FLOAT, o -> o.color.z,
            ByteBufCodecs.FLOAT, DustParticleOptions::getScale,
            (r, g, b, s) -> new DustParticleOptions(new Vector3f(r, g, b), s));

    private final Vector3f color;
    private final float scale;

    public DustParticleOptions(Vector3f color, float scale) {
        this.color = color;
        this.scale = scale;
    }

    public Vector3f getColor() { return color; }

    public float getScale() { return scale; }

    @Override
    public ParticleType<DustParticleOptions> getType() { return ParticleTypes.DUST; }
}
