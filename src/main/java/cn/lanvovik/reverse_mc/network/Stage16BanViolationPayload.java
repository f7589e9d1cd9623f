/*
 * Reports a ban id from client to server. The server punishes the sender only when the player is
 * at stage 9 and this id equals the banned action stored for them.
 */
package cn.lanvovik.reverse_mc.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record Stage16BanViolationPayload(int banId) implements CustomPacketPayload {

    public static final Type<Stage16BanViolationPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("reverse_mc", "stage16_ban_violation"));

    /**
     * Built with StreamCodec.of from explicit encode and decode lambdas around a single VarInt, so
     * ids from 0 to 127 take one byte on the wire.
     */
    public static final StreamCodec<ByteBuf, Stage16BanViolationPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, payload) -> ByteBufCodecs.VAR_INT.encode(buf, payload.banId()),
                    buf -> new Stage16BanViolationPayload(ByteBufCodecs.VAR_INT.decode(buf))
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
