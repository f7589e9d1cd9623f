// Stand-in for NeoForge's BlockDropsEvent: the item entities a broken block drops; cancelling drops none.
package net.neoforged.neoforge.event.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.ICancellableEvent;

public class BlockDropsEvent extends BlockEvent implements ICancellableEvent {
    private final List<ItemEntity> drops;
    private final Entity breaker;

    public BlockDropsEvent(ServerLevel level, BlockPos pos, BlockState state, List<ItemEntity> drops, Entity breaker) {
        super(level, pos, state);
        this.drops = drops;
        this.breaker = breaker;
    }

    @Override
    public ServerLevel getLevel() { return (ServerLevel) super.getLevel(); }

    public List<ItemEntity> getDrops() { return drops; }

    /** The entity that broke the block, or null. */
    public Entity getBreaker() { return breaker; }
}
