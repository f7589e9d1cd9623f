// Stand-in for Minecraft's SkullBlockEntity: a head (its owner profile is not kept: nothing draws it).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.level.block.state.BlockState;

public class SkullBlockEntity extends BlockEntity {
    public SkullBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.SKULL, pos, state);
    }

    public void setOwner(ResolvableProfile owner) { setChanged(); }
}
