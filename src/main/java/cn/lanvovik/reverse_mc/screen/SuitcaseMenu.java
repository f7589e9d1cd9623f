package cn.lanvovik.reverse_mc.screen;

import cn.lanvovik.reverse_mc.item.MagicSuitcaseItem;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

import org.jetbrains.annotations.Nullable;

/**
 * The suitcase's 54 slots, laid out like a double chest. The items live in the held suitcase's
 * container component; the menu copies them in when it opens and writes them back on every change
 * and when it closes. The held suitcase is locked in place while the menu is open.
 */
public class SuitcaseMenu extends AbstractContainerMenu {
    private static final int ROWS = 6;
    /**
     * 6 * 9 = 54: menu slots 0..53 are the suitcase, 54..80 the main inventory, 81..89 the hotbar.
     */
    private static final int CONTAINER_SIZE = ROWS * 9;

    private final SimpleContainer container;
    private final Player player;
    @Nullable
    private final InteractionHand hand;
    /**
     * The held suitcase stack itself, not a copy, so writes land on the item in the hand.
     */
    private final ItemStack suitcase;
    /**
     * Inventory index of the held suitcase: the selected hotbar slot, 40 for the offhand, or -1.
     */
    private final int lockedSlot;

    /**
     * Client side. The server sends no extra data; the slots are filled by the menu sync.
     */
    public SuitcaseMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        this(containerId, playerInventory, playerInventory.player, ContainerLevelAccess.NULL);
    }

    /**
     * The access is not needed: the menu is bound to the held suitcase, not to a block.
     */
    public SuitcaseMenu(int containerId, Inventory playerInventory, Player player, ContainerLevelAccess access) {
        super(ModMenuTypes.SUITCASE.get(), containerId);
        this.player = player;
        // The item opens the menu from whichever hand used it; the main hand is checked first.
        if (player.getMainHandItem().getItem() instanceof MagicSuitcaseItem) {
            this.hand = InteractionHand.MAIN_HAND;
            // The selected hotbar index (0..8) is also the stack's inventory index.
            this.lockedSlot = playerInventory.selected;
        } else if (player.getOffhandItem().getItem() instanceof MagicSuitcaseItem) {
            this.hand = InteractionHand.OFF_HAND;
            this.lockedSlot = Inventory.SLOT_OFFHAND;
        } else {
            this.hand = null;
            // -1 matches no slot, so nothing is locked; stillValid is false, so the menu closes.
            this.lockedSlot = -1;
        }
        this.suitcase = this.hand != null ? player.getItemInHand(this.hand) : ItemStack.EMPTY;

        this.container = new SimpleContainer(CONTAINER_SIZE);
        // Loaded before the listener is added, so loading does not trigger a write back.
        this.suitcase.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY)
                .copyInto(this.container.getItems());
        // Every slot change is written straight back, so the stack is never behind the menu.
        this.container.addListener(changed -> saveToSuitcase());
        this.container.startOpen(player);

        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < 9; col++) {
                this.addSlot(new Slot(this.container, col + row * 9, 8 + col * 18, 18 + row * 18));
            }
        }

        // Player inventory below, at the double chest offsets.
        int offset = (ROWS - 4) * 18;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                this.addSlot(new PlayerSlot(playerInventory, col + row * 9 + 9, 8 + col * 18, 103 + row * 18 + offset));
            }
        }
        for (int col = 0; col < 9; col++) {
            this.addSlot(new PlayerSlot(playerInventory, col, 8 + col * 18, 161 + offset));
        }
    }

    /**
     * Writes the slots into the suitcase's container component. Only the server writes; the
     * client's copy of the stack is updated by the inventory sync.
     */
    private void saveToSuitcase() {
        // An empty stack means neither hand held a suitcase, so there is nothing to write to.
        if (this.player.level().isClientSide || this.suitcase.isEmpty()) return;
        this.suitcase.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(this.container.getItems()));
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack result = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        // mayPickup is false for the locked slot, so shift-click can't move the open suitcase
        // either.
        if (slot.hasItem() && slot.mayPickup(player)) {
            ItemStack stack = slot.getItem();
            result = stack.copy();
            if (index < CONTAINER_SIZE) {
                // Suitcase to player, filling the hotbar end first like a chest.
                if (!this.moveItemStackTo(stack, CONTAINER_SIZE, this.slots.size(), true)) {
                    return ItemStack.EMPTY;
                }
            } else if (!this.moveItemStackTo(stack, 0, CONTAINER_SIZE, false)) {
                return ItemStack.EMPTY;
            }
            if (stack.isEmpty()) {
                slot.setByPlayer(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }
        }
        return result;
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // A number-key or offhand swap would move the held suitcase out from under the menu.
        if (clickType == ClickType.SWAP && button == this.lockedSlot) return;
        super.clicked(slotId, button, clickType, player);
    }

    @Override
    public boolean stillValid(Player player) {
        // Valid while the very same suitcase stack is still in the hand it was opened from.
        return this.hand != null && !this.suitcase.isEmpty() && player.getItemInHand(this.hand) == this.suitcase;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // One more write on close, while the container is still marked open; stopOpen comes last.
        saveToSuitcase();
        this.container.stopOpen(player);
    }

    /**
     * A player inventory slot; the one holding the open suitcase can't be taken from.
     */
    private class PlayerSlot extends Slot {
        PlayerSlot(Inventory inventory, int slot, int x, int y) {
            super(inventory, slot, x, y);
        }

        @Override
        public boolean mayPickup(Player player) {
            // Only inventory indices 0..35 get a PlayerSlot, so this only matches the main-hand
            // case; the offhand has no slot here.
            return this.getContainerSlot() != SuitcaseMenu.this.lockedSlot && super.mayPickup(player);
        }
    }
}
