/*
 * Holds a caster id and a list of chains, where each chain is a list of entity ids, sent under
 * reverse_mc:floppy_strike.
 */
package cn.lanvovik.reverse_mc.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record FloppyStrikePayload(int casterId, List<List<Integer>> chains) implements CustomPacketPayload {
    public static final Type<FloppyStrikePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("reverse_mc", "floppy_strike"));

    /**
     * The nested codec writes the chain count, then for each chain its length and its ids, all as
     * var-ints. For caster 7 with chains [[1,2],[3]], the body is 07 02 02 01 02 01 03.
     */
    public static final StreamCodec<ByteBuf, FloppyStrikePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, FloppyStrikePayload::casterId,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list()).apply(ByteBufCodecs.list()),
            FloppyStrikePayload::chains,
            FloppyStrikePayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
