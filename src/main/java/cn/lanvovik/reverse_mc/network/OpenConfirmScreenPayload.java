/*
 * Carries an entity id, a display name and a release flag, the same id and mode that
 * PendingCapture holds for the capture and release confirmation.
 */
package cn.lanvovik.reverse_mc.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record OpenConfirmScreenPayload(int entityId, String entityName, boolean isRelease) implements CustomPacketPayload {
    public static final Type<OpenConfirmScreenPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("reverse_mc", "open_confirm_screen"));

    /**
     * The fields are encoded in declaration order: entity id as a VarInt, name as a UTF-8 string,
     * then the release flag as a single boolean byte. Decoding rebuilds the record through its
     * canonical constructor.
     */
    public static final StreamCodec<ByteBuf, OpenConfirmScreenPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, OpenConfirmScreenPayload::entityId,
                    ByteBufCodecs.STRING_UTF8, OpenConfirmScreenPayload::entityName,
                    ByteBufCodecs.BOOL, OpenConfirmScreenPayload::isRelease,
                    OpenConfirmScreenPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
