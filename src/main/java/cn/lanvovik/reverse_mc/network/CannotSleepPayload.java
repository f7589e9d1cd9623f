/*
 * An empty packet identified only by reverse_mc:cannot_sleep, so its arrival is the entire
 * message.
 */
package cn.lanvovik.reverse_mc.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record CannotSleepPayload() implements CustomPacketPayload {
    public static final Type<CannotSleepPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("reverse_mc", "cannot_sleep"));
    /**
     * The unit codec writes no bytes and returns this same instance on every decode.
     */
    public static final StreamCodec<ByteBuf, CannotSleepPayload> STREAM_CODEC = StreamCodec.unit(new CannotSleepPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
