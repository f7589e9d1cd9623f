/*
 * A cooldown snapshot made of a weapon id string and three remaining-time counters, one per skill,
 * sent under reverse_mc:flamberge_cooldown.
 */
package cn.lanvovik.reverse_mc.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** S→C：同步大剑技能冷却（绑定当前持有的武器 ID） */
public record FlambergeCooldownPayload(
        String weaponId,
        int skill1Remaining,
        int skill2Remaining,
        int skill3Remaining) implements CustomPacketPayload {
    public static final Type<FlambergeCooldownPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("reverse_mc", "flamberge_cooldown"));
    /**
     * The string goes first, as a var-int byte length followed by its UTF-8 bytes, and the three
     * counters follow as var-ints. The composite codec reads them back in the same order to build
     * the record.
     */
    public static final StreamCodec<ByteBuf, FlambergeCooldownPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, FlambergeCooldownPayload::weaponId,
            ByteBufCodecs.VAR_INT,     FlambergeCooldownPayload::skill1Remaining,
            ByteBufCodecs.VAR_INT,     FlambergeCooldownPayload::skill2Remaining,
            ByteBufCodecs.VAR_INT,     FlambergeCooldownPayload::skill3Remaining,
            FlambergeCooldownPayload::new
    );
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
