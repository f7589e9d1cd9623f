/*
 * A field-less payload that works as a pure signal; its unit codec writes no bytes and always
 * decodes to the same shared instance.
 */
package cn.lanvovik.reverse_mc.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record OpenBlacklistScreenPayload() implements CustomPacketPayload {
    public static final Type<OpenBlacklistScreenPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("reverse_mc", "open_blacklist_screen"));

    public static final StreamCodec<ByteBuf, OpenBlacklistScreenPayload> STREAM_CODEC =
            StreamCodec.unit(new OpenBlacklistScreenPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
