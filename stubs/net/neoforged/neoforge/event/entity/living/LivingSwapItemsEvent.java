// Stand-in for NeoForge's LivingSwapItemsEvent: an entity swaps items between slots.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class LivingSwapItemsEvent extends LivingEvent {
    protected LivingSwapItemsEvent(LivingEntity entity) { super(entity); }

    /** The main-hand and off-hand items are swapped; cancelling keeps them in place. */
    public static class Hands extends LivingSwapItemsEvent implements ICancellableEvent {
        private final ItemStack toMainHand;
        private final ItemStack toOffHand;

        public Hands(LivingEntity entity, ItemStack toMainHand, ItemStack toOffHand) {
            super(entity);
            this.toMainHand = toMainHand;
            this.toOffHand = toOffHand;
        }

        public ItemStack getItemSwappedToMainHand() { return toMainHand; }

        public ItemStack getItemSwappedToOffHand() { return toOffHand; }
    }
}
