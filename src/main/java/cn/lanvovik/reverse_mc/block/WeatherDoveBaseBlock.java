/*
 * Declares a block whose behaviour sits in a WeatherDoveBaseBlockEntity created for each placed
 * block. Its normal model is not drawn, which leaves rendering to that entity.
 */
package cn.lanvovik.reverse_mc.block;

import cn.lanvovik.reverse_mc.block.entity.WeatherDoveBaseBlockEntity;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class WeatherDoveBaseBlock extends BaseEntityBlock {
    /**
     * The codec builds a fresh block with default properties and ignores its decoded argument.
     */
    public static final MapCodec<WeatherDoveBaseBlock> CODEC = simpleCodec(p -> new WeatherDoveBaseBlock());

    public WeatherDoveBaseBlock() {
        // Hardness 3 and blast resistance 6. The block drops only with the right tool, and
        // noOcclusion keeps neighbouring faces from being culled against it.
        super(BlockBehaviour.Properties.of()
                .strength(3.0F, 6.0F)
                .sound(SoundType.DEEPSLATE)
                .requiresCorrectToolForDrops()
                .noOcclusion());
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WeatherDoveBaseBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }
}
