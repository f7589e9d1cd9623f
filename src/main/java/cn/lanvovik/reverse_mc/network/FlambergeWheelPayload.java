/*
 * Carries a single open flag, sent under reverse_mc:flamberge_wheel.
 */
package cn.lanvovik.reverse_mc.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** C→S：客户端上报滚轮开关状态（true=打开，false=关闭） */
public record FlambergeWheelPayload(boolean open) implements CustomPacketPayload {
    public static final Type<FlambergeWheelPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("reverse_mc", "flamberge_wheel"));
    /**
     * The flag is one byte on the wire, and decoding treats any non-zero byte as true, so only 0
     * reads as closed.
     */
    public static final StreamCodec<ByteBuf, FlambergeWheelPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, FlambergeWheelPayload::open,
            FlambergeWheelPayload::new
    );
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
