/*
 * Carries one tick of pilot controls from client to server, where the handler passes it to the
 * ridden Red38Entity. The codec packs it into 13 bytes: three signed bytes, two floats and two
 * booleans.
 */
package cn.lanvovik.reverse_mc.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record Red38InputPayload(
        int throttle, int roll, float yaw, float pitch,
        boolean boost, boolean fire, int weapon
) implements CustomPacketPayload {
    public static final Type<Red38InputPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("reverse_mc", "red38_input"));
    public static final StreamCodec<ByteBuf, Red38InputPayload> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public Red38InputPayload decode(ByteBuf buf) {
                    // The read order must mirror encode exactly. Throttle, roll and weapon come
                    // back as signed bytes, so each holds -128 to 127; for example, a throttle of
                    // 200 is written as one byte and read back as -56.
                    return new Red38InputPayload(
                            buf.readByte(), buf.readByte(), buf.readFloat(), buf.readFloat(),
                            buf.readBoolean(), buf.readBoolean(), buf.readByte()
                    );
                }

                @Override
                public void encode(ByteBuf buf, Red38InputPayload input) {
                    // writeByte keeps only the low eight bits of each int, so the int fields are
                    // narrowed to one byte on the wire.
                    buf.writeByte(input.throttle());
                    buf.writeByte(input.roll());
                    buf.writeFloat(input.yaw());
                    buf.writeFloat(input.pitch());
                    buf.writeBoolean(input.boost());
                    buf.writeBoolean(input.fire());
                    buf.writeByte(input.weapon());
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
