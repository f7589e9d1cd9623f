/*
 * A field-less payload under the reverse_mc:suitcase_transition_ack id; receiving it is the whole
 * message, since it carries no data.
 */
package cn.lanvovik.reverse_mc.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** C→S：客户端行李箱动画已到切换点，请服务端执行传送 */
public record SuitcaseTransitionAckPayload() implements CustomPacketPayload {
    public static final Type<SuitcaseTransitionAckPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("reverse_mc", "suitcase_transition_ack"));
    /**
     * The unit codec writes no bytes and decodes every packet to this one instance.
     */
    public static final StreamCodec<ByteBuf, SuitcaseTransitionAckPayload> STREAM_CODEC =
            StreamCodec.unit(new SuitcaseTransitionAckPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
