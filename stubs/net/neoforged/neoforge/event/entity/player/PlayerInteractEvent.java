// Stand-in for NeoForge's PlayerInteractEvent: a player uses a hand on a block, an item or an entity.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.util.TriState;

/*
 * Not a PlayerEvent here, and getEntity() is generic: the mod tests "event.getEntity() instanceof Player player", which
 * Java 17 rejects when the expression's type is already Player. Assigned to a Player (or passed where one is wanted)
 * it reads as the host's method does.
 */
public class PlayerInteractEvent extends Event {
    private final Player player;
    private final InteractionHand hand;
    private final BlockPos pos;

    public PlayerInteractEvent(Player player, InteractionHand hand, BlockPos pos) {
        this.player = player;
        this.hand = hand;
        this.pos = pos;
    }

    /** The interacting player, typed as the caller needs (a Player). */
    @SuppressWarnings("unchecked")
    public <T extends LivingEntity> T getEntity() { return (T) player; }

    public InteractionHand getHand() { return hand; }

    public ItemStack getItemStack() { return player.getItemInHand(hand); }

    public BlockPos getPos() { return pos; }

    public Level getLevel() { return player.level(); }

    /** Right click on a block; cancelling stops both uses (the per-use allow or deny is not read here). */
    public static class RightClickBlock extends PlayerInteractEvent implements ICancellableEvent {
        public RightClickBlock(Player player, InteractionHand hand, BlockPos pos) {
            super(player, hand, pos);
        }

        public void setUseBlock(TriState useBlock) {}

        public void setUseItem(TriState useItem) {}
    }

    /** Right click with an item, not on a block; cancelling stops the use (the cancellation result is not read here). */
    public static class RightClickItem extends PlayerInteractEvent implements ICancellableEvent {
        public RightClickItem(Player player, InteractionHand hand) {
            super(player, hand, player.blockPosition());
        }

        public void setCancellationResult(InteractionResult result) {}
    }

    /** Left click on a block; cancelling stops the hit. */
    public static class LeftClickBlock extends PlayerInteractEvent implements ICancellableEvent {
        public LeftClickBlock(Player player, BlockPos pos) {
            super(player, InteractionHand.MAIN_HAND, pos);
        }
    }

    /** Right click on an entity; cancelling stops the interaction. */
    public static class EntityInteract extends PlayerInteractEvent implements ICancellableEvent {
        private final Entity target;

        public EntityInteract(Player player, InteractionHand hand, Entity target) {
            super(player, hand, target.blockPosition());
            this.target = target;
        }

        public Entity getTarget() { return target; }
    }
}
