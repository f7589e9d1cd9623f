// Stand-in for Minecraft's HangingEntity: an entity (painting, item frame) attached to a block.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class HangingEntity extends Entity {
    protected BlockPos pos = BlockPos.ZERO;

    protected HangingEntity(EntityType<? extends HangingEntity> type, Level level) {
        super(type, level);
    }

    public BlockPos getPos() { return pos; }

    /**
     * Always true; vanilla checks the supporting block.
     */
    public boolean survives() { return true; }
}
