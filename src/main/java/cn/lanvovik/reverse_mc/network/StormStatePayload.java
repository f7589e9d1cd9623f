/*
 * A server-to-client packet of two booleans about the storm state. For example, (true, false) is
 * encoded as byte 1 followed by byte 0.
 */
package cn.lanvovik.reverse_mc.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * S→C：同步风暴是否进行中。
 * announce=true 表示风暴刚开始或刚结束，客户端需要弹出提示；登录或换维度时的补发为 false。
 */
public record StormStatePayload(boolean stormActive, boolean announce) implements CustomPacketPayload {
    /**
     * The identifier that matches this payload to STREAM_CODEC; type() returns it.
     */
    public static final Type<StormStatePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("reverse_mc", "storm_state"));
    /**
     * Two booleans, stormActive first, then announce.
     */
    public static final StreamCodec<ByteBuf, StormStatePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, StormStatePayload::stormActive,
            ByteBufCodecs.BOOL, StormStatePayload::announce,
            StormStatePayload::new
    );

    /**
     * Lets the network layer route the payload by its TYPE.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
