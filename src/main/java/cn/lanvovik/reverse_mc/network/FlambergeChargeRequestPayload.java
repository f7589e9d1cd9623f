/*
 * An empty packet whose id, reverse_mc:flamberge_charge_request, is all it carries.
 */
package cn.lanvovik.reverse_mc.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** C→S：请求最新蓄力层数（请求服务端回包） */
public record FlambergeChargeRequestPayload() implements CustomPacketPayload {
    public static final Type<FlambergeChargeRequestPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("reverse_mc", "flamberge_charge_request"));
    /**
     * The unit codec writes no bytes and returns this one preallocated instance on every decode.
     */
    public static final StreamCodec<ByteBuf, FlambergeChargeRequestPayload> STREAM_CODEC = StreamCodec.unit(new FlambergeChargeRequestPayload());
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
