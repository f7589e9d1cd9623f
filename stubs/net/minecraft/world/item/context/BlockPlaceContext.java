// Stand-in for Minecraft's BlockPlaceContext: a UseOnContext for placing a block, with the placer's facing.
package net.minecraft.world.item.context;

import net.minecraft.core.Direction;

public class BlockPlaceContext extends UseOnContext {
    public BlockPlaceContext(UseOnContext context) {
        // Hand dropped; vanilla keeps it.
        super(context.getLevel(), context.getPlayer(), null, context.getItemInHand(), context.getHitResult());
    }

    public Direction getHorizontalDirection() {
        return getPlayer() == null ? Direction.NORTH : getPlayer().getDirection();
    }
}
