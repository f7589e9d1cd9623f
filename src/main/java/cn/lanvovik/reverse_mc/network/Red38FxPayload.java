/*
 * Describes one Red38 visual effect between two points, tagged by a small kind code. The
 * hand-written codec puts it on the wire as one byte for the kind followed by six doubles, 49
 * bytes in all.
 */
package cn.lanvovik.reverse_mc.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/** Red38 visual effect (shot, impact, explosion or sonic) between two points. */
public record Red38FxPayload(int kind, Vec3 start, Vec3 end) implements CustomPacketPayload {
    /**
     * Kind codes; they are sent in one byte.
     */
    public static final int SHOT = 0;
    public static final int IMPACT = 1;
    public static final int EXPLOSION = 2;
    public static final int SONIC = 3;

    public static final Type<Red38FxPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("reverse_mc", "red38_fx"));
    public static final StreamCodec<ByteBuf, Red38FxPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override public Red38FxPayload decode(ByteBuf b) {
            // The kind is read as an unsigned byte, so only 0 to 255 survive the round trip; a
            // kind of 256 would arrive as 0. The coordinates must be read in the same x, y, z
            // order, start before end, that encode writes them.
            return new Red38FxPayload(b.readUnsignedByte(),
                    new Vec3(b.readDouble(), b.readDouble(), b.readDouble()),
                    new Vec3(b.readDouble(), b.readDouble(), b.readDouble()));
        }
        @Override public void encode(ByteBuf b, Red38FxPayload v) {
            b.writeByte(v.kind());
            b.writeDouble(v.start.x).writeDouble(v.start.y).writeDouble(v.start.z);
            b.writeDouble(v.end.x).writeDouble(v.end.y).writeDouble(v.end.z);
        }
    };

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
