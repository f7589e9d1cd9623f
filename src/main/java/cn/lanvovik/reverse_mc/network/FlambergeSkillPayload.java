/*
 * Names an actor, a target and a skill number together with a start flag, under
 * reverse_mc:flamberge_skill.
 */
package cn.lanvovik.reverse_mc.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * S→C：通知角色正在对某实体使用某技能
 * @param actorId 施法者实体 ID
 * @param targetId 目标实体 ID
 * @param skillId 技能编号
 * @param start true=开始动画，false=结束动画
 */
public record FlambergeSkillPayload(int actorId, int targetId, int skillId, boolean start) implements CustomPacketPayload {
    public static final Type<FlambergeSkillPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("reverse_mc", "flamberge_skill"));
    /**
     * The codec writes three var-ints and then one boolean byte, in record order. For actor 5,
     * target 9 and skill 2 with start set, the body is the four bytes 05 09 02 01.
     */
    public static final StreamCodec<ByteBuf, FlambergeSkillPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, FlambergeSkillPayload::actorId,
            ByteBufCodecs.VAR_INT, FlambergeSkillPayload::targetId,
            ByteBufCodecs.VAR_INT, FlambergeSkillPayload::skillId,
            ByteBufCodecs.BOOL,    FlambergeSkillPayload::start,
            FlambergeSkillPayload::new
    );
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
