/*
 * A list of entity ids, sent under reverse_mc:flamberge_skill2_heal.
 */
package cn.lanvovik.reverse_mc.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** S→C：技能2命中后同步已命中目标的实体 ID，驱动客户端治疗显示 */
public record FlambergeSkill2HealPayload(List<Integer> entityIds) implements CustomPacketPayload {

    public static final Type<FlambergeSkill2HealPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("reverse_mc", "flamberge_skill2_heal"));

    /**
     * The list codec writes a var-int element count and then each id as a var-int. An empty list
     * is therefore a single zero byte, and [12, 40] becomes 02 0C 28.
     */
    public static final StreamCodec<ByteBuf, FlambergeSkill2HealPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list()), FlambergeSkill2HealPayload::entityIds,
            FlambergeSkill2HealPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
