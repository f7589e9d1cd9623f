// Stand-in for NeoForge's SlotItemHandler: a menu slot over one slot of an ItemStackHandler.
package net.neoforged.neoforge.items;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class SlotItemHandler extends Slot {
    private final ItemStackHandler handler;
    private final int index;

    public SlotItemHandler(ItemStackHandler handler, int index, int x, int y) {
        super(new SimpleContainer(0), index, x, y);
        this.handler = handler;
        this.index = index;
    }

    @Override
    public boolean mayPlace(ItemStack stack) { return !stack.isEmpty() && handler.isItemValid(index, stack); }

    @Override
    public ItemStack getItem() { return handler.getStackInSlot(index); }

    @Override
    public void set(ItemStack stack) {
        // Does not call setChanged afterwards, unlike NeoForge's slot, which marks itself changed
        // after storing.
        handler.setStackInSlot(index, stack);
    }

    @Override
    public int getMaxStackSize(ItemStack stack) { return Math.min(handler.getSlotLimit(index), stack.getMaxStackSize()); }

    @Override
    public boolean mayPickup(Player player) { return !handler.extractItem(index, 1, true).isEmpty(); }
}
