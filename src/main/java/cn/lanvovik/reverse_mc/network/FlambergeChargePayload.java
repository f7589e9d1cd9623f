/*
 * A single charge count, sent under reverse_mc:flamberge_charge and encoded as one var-int.
 */
package cn.lanvovik.reverse_mc.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** S→C：同步当前蓄力层数 */
public record FlambergeChargePayload(int charge) implements CustomPacketPayload {
    public static final Type<FlambergeChargePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("reverse_mc", "flamberge_charge"));
    /**
     * Counts from 0 to 127 fit in one byte, so a typical update costs one byte of body, while a
     * negative count would take five.
     */
    public static final StreamCodec<ByteBuf, FlambergeChargePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, FlambergeChargePayload::charge,
            FlambergeChargePayload::new
    );
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
