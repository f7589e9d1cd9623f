/*
 * A horizontal-facing block that holds one item with a jukebox-playable component in its
 * RadioBlockEntity and starts playing it. The HAS_RECORD state property mirrors whether a disc is
 * held, and both interaction paths branch on that flag. Using an empty hand ejects the disc, and
 * inserting a disc consumes one item. Breaking or replacing the block ejects the disc too. State
 * changes happen only on the server, and the client just returns a sided success for the arm
 * swing. Per-tick work is delegated to RadioBlockEntity.tick.
 */
package cn.lanvovik.reverse_mc.block;

import cn.lanvovik.reverse_mc.block.entity.ModBlockEntities;
import cn.lanvovik.reverse_mc.block.entity.RadioBlockEntity;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.JukeboxPlayable;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class RadioBlock extends BaseEntityBlock {
    /**
     * The codec ignores the properties it is given and always builds the block through the
     * no-argument constructor, so its properties are fixed.
     */
    public static final MapCodec<RadioBlock> CODEC = simpleCodec(properties -> new RadioBlock());
    public static final BooleanProperty HAS_RECORD = BlockStateProperties.HAS_RECORD;
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    /**
     * Boxes are in sixteenths of a block, and each is the north box turned about the centre: north
     * x 2.35–13.25 and z 4.84–10.375 become east x 5.625–11.16 (16−10.375 to 16−4.84) and z
     * 2.35–13.25; all sit from 0.5 to 8.97 high.
     */
    private static final VoxelShape SHAPE_NORTH = Block.box(2.35, 0.5, 4.84, 13.25, 8.97, 10.375);
    private static final VoxelShape SHAPE_EAST = Block.box(5.625, 0.5, 2.35, 11.16, 8.97, 13.25);
    private static final VoxelShape SHAPE_SOUTH = Block.box(2.75, 0.5, 5.625, 13.65, 8.97, 11.16);
    private static final VoxelShape SHAPE_WEST = Block.box(4.84, 0.5, 2.75, 10.375, 8.97, 13.65);

    public RadioBlock() {
        super(BlockBehaviour.Properties.of()
                .strength(1.0F, 2.0F)
                .sound(SoundType.WOOD)
                .noOcclusion());
        this.registerDefaultState(this.stateDefinition.any().setValue(HAS_RECORD, false).setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(HAS_RECORD, FACING);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The front faces the placing player: someone looking north places a radio whose FACING is
        // SOUTH.
        return this.defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // The baked block model is not drawn, but getShape still supplies the outline and the
        // default collision.
        return RenderShape.INVISIBLE;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // FACING only holds horizontal values, so default effectively means NORTH.
        return switch (state.getValue(FACING)) {
            case EAST -> SHAPE_EAST;
            case SOUTH -> SHAPE_SOUTH;
            case WEST -> SHAPE_WEST;
            default -> SHAPE_NORTH;
        };
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RadioBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // createTickerHelper yields a ticker only when the type is RADIO, and no side check is
        // made here, so it is installed in client and server levels alike.
        return createTickerHelper(type, ModBlockEntities.RADIO.get(), (level1, pos, state1, blockEntity) -> RadioBlockEntity.tick(level1, pos, state1, blockEntity));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Ejecting needs both the state flag and a matching block entity; if either is missing,
        // the click passes.
        if (state.getValue(HAS_RECORD) && level.getBlockEntity(pos) instanceof RadioBlockEntity be) {
            if (!level.isClientSide) {
                be.popOutTheItem();
                // The flag is cleared after the item pops out; UPDATE_ALL notifies neighbours and
                // syncs clients.
                level.setBlock(pos, state.setValue(HAS_RECORD, false), Block.UPDATE_ALL);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        return InteractionResult.PASS;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // With a disc already loaded, any held item falls through to useWithoutItem, so the click
        // ejects the current disc instead of swapping it.
        if (state.getValue(HAS_RECORD)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // Only stacks carrying the jukebox-playable component are accepted; anything else gets the
        // default interaction.
        JukeboxPlayable playable = stack.get(DataComponents.JUKEBOX_PLAYABLE);
        if (playable == null) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (!level.isClientSide) {
            // Splits off a one-item stack for the radio and takes one from the player's held
            // stack.
            ItemStack insert = stack.consumeAndReturn(1, player);
            if (level.getBlockEntity(pos) instanceof RadioBlockEntity be) {
                be.setRecord(insert);
                be.startPlaying(level, pos);
            }
            // The flag is set after the block entity has its record, so the state and the stored
            // disc agree when the update syncs.
            level.setBlock(pos, state.setValue(HAS_RECORD, true), Block.UPDATE_ALL);
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Only a change to a different block ejects the disc; toggling HAS_RECORD via setBlock
        // also calls onRemove, and without this check each toggle would pop the disc.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof RadioBlockEntity be) {
            be.popOutTheItem();
        }
        // The super call removes the block entity, so the disc must be popped before it.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
