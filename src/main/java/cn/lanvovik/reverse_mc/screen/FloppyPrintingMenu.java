package cn.lanvovik.reverse_mc.screen;

import cn.lanvovik.reverse_mc.block.ModBlocks;
import cn.lanvovik.reverse_mc.block.entity.FloppyDiskPrintingStandBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * The printing stand's menu: a base item, a floppy disk and the imprinted result, over the stand's
 * own item handler. The stand fills the result slot itself; taking it consumes one of each input.
 */
public class FloppyPrintingMenu extends AbstractContainerMenu {
    /** Handler slot indices, the same as the stand's: base, floppy, then the result preview. */
    private static final int BASE_SLOT = 0;
    private static final int FLOPPY_SLOT = 1;
    private static final int RESULT_SLOT = 2;
    private static final int STAND_SLOTS = 3;
    /**
     * Exclusive end of the player slots: 3 stand slots + 27 main + 9 hotbar = 39, in the order
     * they are added below.
     */
    private static final int PLAYER_END = STAND_SLOTS + 36;

    private final ContainerLevelAccess access;
    /**
     * Null on the client when the stand is not loaded there.
     */
    @Nullable
    private final FloppyDiskPrintingStandBlockEntity blockEntity;

    /**
     * Client side. The server writes the stand's position; the client uses its own copy of the
     * stand's handler so slot checks match the server, or an empty handler if it has none.
     */
    public FloppyPrintingMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        // The read must match what the server wrote when opening the menu, or the rest of the
        // buffer is misread.
        this(containerId, playerInventory, standAt(playerInventory, extraData.readBlockPos()));
    }

    private FloppyPrintingMenu(int containerId, Inventory playerInventory, @Nullable FloppyDiskPrintingStandBlockEntity stand) {
        // A fresh 3-slot handler keeps slot indices 0..2 valid when no stand is found; nothing
        // else holds it, so nothing can be printed through it.
        this(containerId, playerInventory, stand != null ? stand.getHandler() : new ItemStackHandler(STAND_SLOTS),
                ContainerLevelAccess.NULL, stand);
    }

    public FloppyPrintingMenu(int containerId, Inventory playerInventory, ItemStackHandler handler,
                              ContainerLevelAccess access, @Nullable FloppyDiskPrintingStandBlockEntity blockEntity) {
        super(ModMenuTypes.FLOPPY_DISK_PRINTING_STAND.get(), containerId);
        this.access = access;
        this.blockEntity = blockEntity;

        // The handler decides what each input slot accepts.
        this.addSlot(new SlotItemHandler(handler, BASE_SLOT, 27, 47));
        this.addSlot(new SlotItemHandler(handler, FLOPPY_SLOT, 76, 47));
        this.addSlot(new SlotItemHandler(handler, RESULT_SLOT, 134, 47) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // The result is only ever written by the stand.
                return false;
            }

            @Override
            public void onTake(Player player, ItemStack stack) {
                // The stack is handed over first; the stand consumes its inputs after.
                super.onTake(player, stack);
                // Taking the result uses up one base and one floppy.
                if (FloppyPrintingMenu.this.blockEntity != null) {
                    // Skipped when no stand was found, as on a client that has not loaded it;
                    // there the server's stand does the consuming.
                    FloppyPrintingMenu.this.blockEntity.commitResultTake();
                }
            }
        });

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9..35 are the main rows; the hotbar (0..8) is added last, so
                // it sits at menu slots 30..38.
                this.addSlot(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            this.addSlot(new Slot(playerInventory, col, 8 + col * 18, 142));
        }
    }

    @Nullable
    private static FloppyDiskPrintingStandBlockEntity standAt(Inventory playerInventory, BlockPos pos) {
        // Null when the position holds no block entity or one of another type.
        return playerInventory.player.level().getBlockEntity(pos) instanceof FloppyDiskPrintingStandBlockEntity stand
                ? stand : null;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack result = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return result;

        ItemStack stack = slot.getItem();
        result = stack.copy();
        // The result is taken whole; a partial move would leave a preview the stand has already
        // counted as taken.
        if (index == RESULT_SLOT) {
            // The result goes to the player, hotbar end first.
            if (!this.moveItemStackTo(stack, STAND_SLOTS, PLAYER_END, true)) {
                return ItemStack.EMPTY;
            }
            // Lets the slot react to the count taken, as vanilla result slots do.
            slot.onQuickCraft(stack, result);
        } else if (index < STAND_SLOTS) {
            if (!this.moveItemStackTo(stack, STAND_SLOTS, PLAYER_END, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!this.moveItemStackTo(stack, BASE_SLOT, RESULT_SLOT, false)) {
            // Items neither input takes move between the main inventory and the hotbar.
            int hotbarStart = PLAYER_END - 9;
            // hotbarStart = 39 - 9 = 30.
            if (index < hotbarStart) {
                if (!this.moveItemStackTo(stack, hotbarStart, PLAYER_END, false)) {
                    return ItemStack.EMPTY;
                }
            } else if (!this.moveItemStackTo(stack, STAND_SLOTS, hotbarStart, false)) {
                return ItemStack.EMPTY;
            }
        }

        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // Nothing moved; returning empty stops vanilla from calling this again for the same click.
        if (stack.getCount() == result.getCount()) {
            return ItemStack.EMPTY;
        }
        // For the result slot this runs commitResultTake, so each shift-click consumes one base
        // and one floppy.
        slot.onTake(player, stack);
        return result;
    }

    @Override
    public boolean stillValid(Player player) {
        // The client's access is NULL, which the vanilla check treats as valid; the server checks
        // distance to the stand block.
        return stillValid(this.access, player, ModBlocks.FLOPPY_DISK_PRINTING_STAND.get());
    }
}
