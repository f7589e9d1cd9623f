// Stand-in for Minecraft's SkullBlock: only its head types, which the client skull renderer switches on.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class SkullBlock extends Block {
    public static final MapCodec<SkullBlock> CODEC = simpleCodec(SkullBlock::new);

    public SkullBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends SkullBlock> codec() { return CODEC; }

    public interface Type {
    }

    public enum Types implements Type {
        PLAYER
    }
}
