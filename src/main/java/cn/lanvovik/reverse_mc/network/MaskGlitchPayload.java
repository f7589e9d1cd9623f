/*
 * Pairs a ghost flag with a style number under reverse_mc:mask_glitch.
 */
package cn.lanvovik.reverse_mc.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * 服务端广播 → 客户端：控制"脸上闪一下"面具叠加的参数
 *
 * ghost=true  → 细节缺失面具
 * ghost=false → 熊头灾变面具
 * style       → mask_overlay 贴图行号
 */
public record MaskGlitchPayload(boolean ghost, int style) implements CustomPacketPayload {
    public static final Type<MaskGlitchPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("reverse_mc", "mask_glitch"));

    /**
     * Style uses a fixed 4-byte big-endian INT rather than a var-int, so the body is always 5
     * bytes. For example, ghost=false with style=3 encodes as 00 00 00 00 03.
     */
    public static final StreamCodec<ByteBuf, MaskGlitchPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, MaskGlitchPayload::ghost,
            ByteBufCodecs.INT,  MaskGlitchPayload::style,
            MaskGlitchPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
