package cn.lanvovik.reverse_mc.network;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * S→C：一批被风暴抬起的结构方块。
 * positions 与 stateIds 按下标一一对应，stateIds 为 {@link Block#getId(BlockState)} 得到的方块状态 ID。
 */
public record StructureFloatPayload(List<BlockPos> positions, List<Integer> stateIds) implements CustomPacketPayload {
    /**
     * Channel id; a received payload is matched to this type by it.
     */
    public static final Type<StructureFloatPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("reverse_mc", "structure_float"));

    /**
     * One lifted block as the client renders it.
     */
    public record FloatingBlock(BlockPos pos, BlockState state) {}

    /**
     * The position list goes first, then the state id list; each is a var-int count followed by
     * its elements.
     */
    public static final StreamCodec<ByteBuf, StructureFloatPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC.apply(ByteBufCodecs.list()), StructureFloatPayload::positions,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list()), StructureFloatPayload::stateIds,
            StructureFloatPayload::new
    );

    /**
     * Pairs positions with their states. Only the common length of the two lists is used.
     */
    public List<FloatingBlock> toBlocks() {
        // A longer list's extra entries are dropped, e.g. 5 positions and 3 state ids give 3
        // blocks.
        int n = Math.min(positions.size(), stateIds.size());
        List<FloatingBlock> blocks = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            // Ids are indices into the running block state registry, so both sides must share the
            // same block set; vanilla turns an id it doesn't know into air.
            blocks.add(new FloatingBlock(positions.get(i), Block.stateById(stateIds.get(i))));
        }
        return blocks;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
