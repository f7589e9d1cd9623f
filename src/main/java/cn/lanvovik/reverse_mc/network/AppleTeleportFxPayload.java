/*
 * Packs a world position and an appear flag under reverse_mc:apple_teleport_fx. The composite
 * codec writes x, y and z as 8-byte doubles and then the flag as one byte, 25 bytes in all, and
 * rebuilds the record through its canonical constructor.
 */
package cn.lanvovik.reverse_mc.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record AppleTeleportFxPayload(double x, double y, double z, boolean appear) implements CustomPacketPayload {
    public static final Type<AppleTeleportFxPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("reverse_mc", "apple_teleport_fx"));

    public static final StreamCodec<ByteBuf, AppleTeleportFxPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.DOUBLE, AppleTeleportFxPayload::x,
            ByteBufCodecs.DOUBLE, AppleTeleportFxPayload::y,
            ByteBufCodecs.DOUBLE, AppleTeleportFxPayload::z,
            ByteBufCodecs.BOOL,   AppleTeleportFxPayload::appear,
            AppleTeleportFxPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
