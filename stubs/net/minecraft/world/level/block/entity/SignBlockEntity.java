// Stand-in for Minecraft's SignBlockEntity: a sign (its text is not kept: nothing reads or draws it).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class SignBlockEntity extends BlockEntity {
    public SignBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.SIGN, pos, state);
    }

    public boolean setText(SignText text, boolean front) {
        setChanged();
        // Always true here; Minecraft returns whether the text changed.
        return true;
    }
}
