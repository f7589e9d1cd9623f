/*
 * A one-flag server-to-client payload under the reverse_mc:suitcase_transition id; the flag picks
 * which of the two animations the client plays.
 */
package cn.lanvovik.reverse_mc.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** S→C：播放行李箱进入（entering=true）或退出（entering=false）动画 */
public record SuitcaseTransitionPayload(boolean entering) implements CustomPacketPayload {
    /**
     * The id the payload is registered and dispatched under.
     */
    public static final Type<SuitcaseTransitionPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("reverse_mc", "suitcase_transition"));
    /**
     * A single boolean byte.
     */
    public static final StreamCodec<ByteBuf, SuitcaseTransitionPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, SuitcaseTransitionPayload::entering,
            SuitcaseTransitionPayload::new
    );

    /**
     * Every instance reports the same static TYPE, so all of them share one id and one codec.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
