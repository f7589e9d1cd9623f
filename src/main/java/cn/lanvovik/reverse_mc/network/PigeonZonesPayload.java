/*
 * Describes pigeon zones for one dimension: a dimension key plus a list of centre positions with
 * radii. The list is encoded through ENTRY_CODEC, so the whole payload is written as a dimension
 * key, a length and then each entry in turn.
 */
package cn.lanvovik.reverse_mc.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public record PigeonZonesPayload(
        net.minecraft.resources.ResourceKey<Level> dimension,
        List<PigeonZoneEntry> zones
) implements CustomPacketPayload {
    public static final Type<PigeonZonesPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("reverse_mc", "pigeon_zones"));

    /**
     * One zone: a block position and a radius in whole units, sent as a VarInt.
     */
    public record PigeonZoneEntry(BlockPos pos, int radius) {}

    /**
     * Writes the position with BlockPos's own codec, then the radius. Small non-negative radii (0
     * to 127) take one byte.
     */
    private static final StreamCodec<ByteBuf, PigeonZoneEntry> ENTRY_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, PigeonZoneEntry::pos,
            ByteBufCodecs.VAR_INT, PigeonZoneEntry::radius,
            PigeonZoneEntry::new
    );

    /**
     * The dimension key is written first, then the list as a length prefix followed by each entry.
     * An empty list is valid and sends just the length.
     */
    public static final StreamCodec<ByteBuf, PigeonZonesPayload> STREAM_CODEC = StreamCodec.composite(
            net.minecraft.resources.ResourceKey.streamCodec(net.minecraft.core.registries.Registries.DIMENSION),
            PigeonZonesPayload::dimension,
            ENTRY_CODEC.apply(ByteBufCodecs.list()),
            PigeonZonesPayload::zones,
            PigeonZonesPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
