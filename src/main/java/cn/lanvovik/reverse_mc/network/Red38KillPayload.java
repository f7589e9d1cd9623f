/*
 * Announces a Red38 kill to the client, where the handler passes it to the kills receiver in
 * Red38ClientBridge. It is registered on the "red38-2" channel alongside the aircraft effect and
 * input packets.
 */
package cn.lanvovik.reverse_mc.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server → client: a kill with the victim's name and the weapon used. */
public record Red38KillPayload(String victim, int weapon) implements CustomPacketPayload {
    public static final Type<Red38KillPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("reverse_mc", "red38_kill"));
    /**
     * The victim's name is encoded as UTF-8 and then the weapon as a VarInt, and the decoder reads
     * them back in that same order.
     */
    public static final StreamCodec<ByteBuf, Red38KillPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, Red38KillPayload::victim,
            ByteBufCodecs.VAR_INT, Red38KillPayload::weapon,
            Red38KillPayload::new
    );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
