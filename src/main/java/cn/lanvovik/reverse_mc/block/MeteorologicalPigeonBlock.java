package cn.lanvovik.reverse_mc.block;

import cn.lanvovik.reverse_mc.block.entity.MeteorologicalPigeonBlockEntity;
import cn.lanvovik.reverse_mc.block.entity.ModBlockEntities;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Protects the chunks around it from the storm while enabled. Using it toggles the protection;
 * the block entity keeps the state, the light above and the particles.
 */
public class MeteorologicalPigeonBlock extends BaseEntityBlock {
    /**
     * Ignores the decoded properties, since every pigeon is built with the same fixed properties.
     */
    public static final MapCodec<MeteorologicalPigeonBlock> CODEC = simpleCodec(properties -> new MeteorologicalPigeonBlock());

    public MeteorologicalPigeonBlock() {
        // Hardness 5.0 makes this block slower to mine than the other machines. Blast resistance
        // is 6.0.
        super(BlockBehaviour.Properties.of()
                .strength(5.0F, 6.0F)
                .sound(SoundType.METAL)
                .noOcclusion());
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // BaseEntityBlock draws nothing by default; the pigeon uses its block model.
        return RenderShape.MODEL;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MeteorologicalPigeonBlockEntity(pos, state);
    }

    /**
     * createTickerHelper returns null for any other block entity type, so only the pigeon's own
     * entity is ticked.
     */
    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The entity's tick returns at once on the client, so no side is checked here.
        return createTickerHelper(type, ModBlockEntities.METEOROLOGICAL_PIGEON.get(), MeteorologicalPigeonBlockEntity::tick);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Only the main hand reaches this method, so that hand is passed on.
        if (level.getBlockEntity(pos) instanceof MeteorologicalPigeonBlockEntity be) {
            // The result of the block entity is returned unchanged, so it alone decides success or
            // pass.
            return be.use(state, level, pos, player, InteractionHand.MAIN_HAND, hit);
        }
        // With no pigeon entity at the position, the use passes on.
        return InteractionResult.PASS;
    }
}
