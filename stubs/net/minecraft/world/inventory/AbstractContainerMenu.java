// Stand-in for Minecraft's AbstractContainerMenu: the slots of an open menu, the carried stack and plain click handling.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    private ItemStack carried = ItemStack.EMPTY;
    private final MenuType<?> menuType;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) { this.menuType = menuType; }

    public MenuType<?> getType() { return menuType; }

    protected Slot addSlot(Slot slot) {
        slots.add(slot);
        return slot;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    /** Valid while the block at the menu's position is still {@code block} and the player is within 8 blocks of it. */
    protected static boolean stillValid(ContainerLevelAccess access, Player player, Block block) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).is(block)
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0, true);
    }

    /**
     * Plain click handling: PICKUP swaps or merges the carried stack with the slot, QUICK_MOVE runs quickMoveStack
     * (nothing here sends other clicks).
     */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // In Minecraft a click outside the menu (slot -999) drops the carried stack; here it does
        // nothing.
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        // The button is ignored, so a right click moves the whole stack where Minecraft takes half
        // or places one.
        switch (clickType) {
            case QUICK_MOVE -> {
                if (!slot.mayPickup(player)) return;
                ItemStack moved = quickMoveStack(player, slotId);
                while (!moved.isEmpty() && ItemStack.isSameItemSameComponents(slot.getItem(), moved)) {
                    moved = quickMoveStack(player, slotId);
                }
            }
            case PICKUP -> {
                ItemStack here = slot.getItem();
                if (carried.isEmpty()) {
                    if (!here.isEmpty() && slot.mayPickup(player)) {
                        carried = here;
                        slot.setByPlayer(ItemStack.EMPTY);
                        slot.onTake(player, carried);
                    }
                } else if (slot.mayPlace(carried)) {
                    if (here.isEmpty()) {
                        slot.setByPlayer(carried);
                        carried = ItemStack.EMPTY;
                    } else if (ItemStack.isSameItemSameComponents(here, carried)) {
                        int n = Math.min(carried.getCount(), slot.getMaxStackSize(here) - here.getCount());
                        here.grow(Math.max(n, 0));
                        carried.shrink(Math.max(n, 0));
                        slot.setChanged();
                    } else if (slot.mayPickup(player)) {
                        slot.setByPlayer(carried);
                        carried = here;
                    }
                }
            }
        }
    }

    /** Gives the carried stack back to the player when the menu closes. */
    public void removed(Player player) {
        if (!carried.isEmpty()) {
            player.getInventory().add(carried);
            carried = ItemStack.EMPTY;
        }
    }

    /** Merges into matching stacks of slots [start, end) first, then fills empty slots; true if anything moved. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int k = 0; k < end - start && !stack.isEmpty(); k++) {
                Slot slot = slots.get(reverse ? end - 1 - k : start + k);
                ItemStack here = slot.getItem();
                if (pass == 0 && !here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) {
                    int n = Math.min(stack.getCount(), slot.getMaxStackSize(here) - here.getCount());
                    if (n > 0) {
                        here.grow(n);
                        stack.shrink(n);
                        slot.setChanged();
                        moved = true;
                    }
                } else if (pass == 1 && here.isEmpty() && slot.mayPlace(stack)) {
                    int n = Math.min(stack.getCount(), slot.getMaxStackSize(stack));
                    ItemStack put = stack.copy();
                    put.setCount(n);
                    stack.shrink(n);
                    slot.setByPlayer(put);
                    moved = true;
                }
            }
        }
        return moved;
    }
}
