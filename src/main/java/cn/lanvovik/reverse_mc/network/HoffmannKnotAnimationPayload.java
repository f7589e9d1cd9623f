/*
 * An empty packet under reverse_mc:hoffmann_knot_animation, so its id is the whole message.
 */
package cn.lanvovik.reverse_mc.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record HoffmannKnotAnimationPayload() implements CustomPacketPayload {
    public static final Type<HoffmannKnotAnimationPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("reverse_mc", "hoffmann_knot_animation"));
    /**
     * The unit codec writes no bytes and returns this same instance on every decode.
     */
    public static final StreamCodec<ByteBuf, HoffmannKnotAnimationPayload> STREAM_CODEC =
            StreamCodec.unit(new HoffmannKnotAnimationPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
