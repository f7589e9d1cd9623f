/*
 * A hint packet holding a hint kind from the constants below and a seconds value, both sent as
 * var-ints under reverse_mc:flamberge_hint.
 */
package cn.lanvovik.reverse_mc.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * S→C：操作无效时的浮空提示。
 * 类型：0=技能冷却中  1=无目标  2=技能3未解锁  3=技能3不可用
 */
public record FlambergeHintPayload(int hintType, int seconds) implements CustomPacketPayload {
    /**
     * Hint kinds are plain ints rather than an enum, so both sides must agree on these numbers. An
     * unknown value still decodes without error.
     */
    public static final int HINT_COOLDOWN         = 0;
    public static final int HINT_NO_TARGET        = 1;
    public static final int HINT_SKILL3_LOCKED    = 2;
    public static final int HINT_SKILL3_UNAVAILABLE = 3;

    public static final Type<FlambergeHintPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("reverse_mc", "flamberge_hint"));
    /**
     * The fields are written in record order, so kind 0 with 5 seconds encodes as the two bytes 00
     * 05.
     */
    public static final StreamCodec<ByteBuf, FlambergeHintPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, FlambergeHintPayload::hintType,
            ByteBufCodecs.VAR_INT, FlambergeHintPayload::seconds,
            FlambergeHintPayload::new
    );
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
