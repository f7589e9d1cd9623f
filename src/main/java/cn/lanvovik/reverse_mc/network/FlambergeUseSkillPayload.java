/*
 * Carries one skill number, sent under reverse_mc:flamberge_use_skill.
 */
package cn.lanvovik.reverse_mc.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** C→S：客户端上报欲释放的技能编号 */
public record FlambergeUseSkillPayload(int skillId) implements CustomPacketPayload {
    public static final Type<FlambergeUseSkillPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("reverse_mc", "flamberge_use_skill"));
    /**
     * The codec enforces no range: any int decodes, numbers from 0 to 127 take one byte, and
     * negative numbers take five.
     */
    public static final StreamCodec<ByteBuf, FlambergeUseSkillPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, FlambergeUseSkillPayload::skillId,
            FlambergeUseSkillPayload::new
    );
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
