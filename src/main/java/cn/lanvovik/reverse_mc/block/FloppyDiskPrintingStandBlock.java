package cn.lanvovik.reverse_mc.block;

import cn.lanvovik.reverse_mc.block.entity.FloppyDiskPrintingStandBlockEntity;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Imprints a floppy disk onto a weapon or tool. The block entity holds the three slots and opens
 * the printing menu; the block only forwards use and drops the contents when it is removed.
 */
public class FloppyDiskPrintingStandBlock extends BaseEntityBlock {
    /**
     * Ignores the decoded properties, since every stand is built with the same fixed properties.
     */
    public static final MapCodec<FloppyDiskPrintingStandBlock> CODEC = simpleCodec(properties -> new FloppyDiskPrintingStandBlock());

    public FloppyDiskPrintingStandBlock() {
        // Hardness 3.5, blast resistance 6.0. noOcclusion keeps neighbouring faces from being
        // culled, since the model does not fill the whole block.
        super(BlockBehaviour.Properties.of()
                .strength(3.5F, 6.0F)
                .sound(SoundType.METAL)
                .noOcclusion());
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        // Must be the same CODEC instance as above, so every stand shares one codec.
        return CODEC;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // BaseEntityBlock draws nothing by default; the stand uses its block model.
        return RenderShape.MODEL;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FloppyDiskPrintingStandBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level.getBlockEntity(pos) instanceof FloppyDiskPrintingStandBlockEntity be) {
            if (!level.isClientSide) {
                // The position is written for the client menu, which looks the stand up by it.
                player.openMenu(be, buf -> buf.writeBlockPos(pos));
            }
            // On the client this counts as a success, so the hand swings. On the server the use is
            // only consumed.
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        // No stand entity at the position, so the use passes on to other handlers.
        return InteractionResult.PASS;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Drops only when the block is replaced by a different block, not on a state change.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof FloppyDiskPrintingStandBlockEntity be) {
            // Runs before super.onRemove, because super removes the block entity and the lookup
            // above would then find nothing.
            be.dropContents();
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
