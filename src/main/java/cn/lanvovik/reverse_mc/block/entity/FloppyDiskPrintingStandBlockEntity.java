/*
 * Holds a three-slot inventory for imprinting a floppy disk's kind onto a base item: slot 0 takes
 * the base item, slot 1 the disk, and slot 2 shows a result. On the server, any change to slot 0
 * or 1 rebuilds slot 2 through updatePreview, and the menu calls commitResultTake once the result
 * is taken to use up the inputs. The same handler backs the menu, NBT saving and the client sync
 * tag, and dropContents empties it into the world.
 */
package cn.lanvovik.reverse_mc.block.entity;

import cn.lanvovik.reverse_mc.item.FloppyImprintHelper;
import cn.lanvovik.reverse_mc.item.FloppyKind;
import cn.lanvovik.reverse_mc.screen.FloppyPrintingMenu;
import cn.lanvovik.reverse_mc.sound.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

public class FloppyDiskPrintingStandBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * Shared with FloppyPrintingMenu by reference, so menu slot rules and preview updates all come
     * from the overrides in ImprintHandler.
     */
    private final ImprintHandler handler = new ImprintHandler();

    public FloppyDiskPrintingStandBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.FLOPPY_DISK_PRINTING_STAND.get(), pos, state);
    }

    /** 槽0：输入子件；槽1：软盘；槽2：输出（不可手动放入） */
    public ItemStackHandler getHandler() { return handler; }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.reverse_mc.floppy_disk_printing_stand");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new FloppyPrintingMenu(containerId, playerInventory, handler,
                ContainerLevelAccess.create(level, worldPosition), this);
    }

    /** 将所有槽位的物品掉落到世界中。 */
    public void dropContents() {
        // Only the server spawns item entities; on a client this does nothing.
        if (level == null || level.isClientSide) return;
        BlockPos bp = getBlockPos();
        for (int i = 0; i < 3; i++) {
            ItemStack s = handler.getStackInSlot(i);
            if (!s.isEmpty()) {
                ItemEntity e = new ItemEntity(level, bp.getX() + 0.5, bp.getY() + 0.5, bp.getZ() + 0.5, s);
                e.setDefaultPickUpDelay();
                level.addFreshEntity(e);
                // Clearing slot 0 or 1 fires onContentsChanged, which runs updatePreview and
                // empties slot 2, so a preview built from both inputs is removed before the loop
                // reaches slot 2 and is not dropped.
                handler.setStackInSlot(i, ItemStack.EMPTY);
            }
        }
        setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // The "Inv" key must match the one read in loadAdditional and written in getUpdateTag.
        tag.put("Inv", handler.serializeNBT(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Without the key the handler keeps its current contents.
        if (tag.contains("Inv")) handler.deserializeNBT(registries, tag.getCompound("Inv"));
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // Sends the inventory in the initial chunk sync so clients see the slots without opening
        // the menu.
        tag.put("Inv", handler.serializeNBT(registries));
        return tag;
    }

    // ── 内部 Handler ─────────────────────────────────────────────

    private class ImprintHandler extends ItemStackHandler {
        ImprintHandler() { super(3); }

        @Override
        public int getSlotLimit(int slot) {
            // Slots 1 and 2 hold a single item; slot 0 keeps the handler's default limit.
            return (slot == 1 || slot == 2) ? 1 : super.getSlotLimit(slot);
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return switch (slot) {
                case 0 -> FloppyImprintHelper.isCombinableBase(stack);
                case 1 -> FloppyImprintHelper.isFloppyDisk(stack);
                // Nothing can be inserted into slot 2, so its content is only ever written by
                // updatePreview through setStackInSlot.
                case 2 -> false;
                default -> super.isItemValid(slot, stack);
            };
        }

        @Override
        protected void onContentsChanged(int slot) {
            super.onContentsChanged(slot);
            // Previews are computed only on the server, and the client copy of the inventory never
            // reacts.
            if (level == null || level.isClientSide) return;
            setChanged();
            // Slot 2 is excluded because updatePreview writes slot 2 itself, which calls back into
            // this method with slot 2 and would otherwise recurse.
            if (slot == 0 || slot == 1) updatePreview(this);
        }
    }

    /**
     * 输入变化时更新槽2预览。
     */
    private void updatePreview(ItemStackHandler h) {
        ItemStack base = h.getStackInSlot(0);
        ItemStack disk = h.getStackInSlot(1);

        if (base.isEmpty() || disk.isEmpty()) {
            // 任意输入为空，清空预览
            if (!h.getStackInSlot(2).isEmpty()) h.setStackInSlot(2, ItemStack.EMPTY);
            return;
        }
        // setStackInSlot and NBT loading skip isItemValid, so the base is checked again here.
        if (!FloppyImprintHelper.isCombinableBase(base)) {
            h.setStackInSlot(2, ItemStack.EMPTY);
            return;
        }
        FloppyKind kind = FloppyImprintHelper.floppyKindOf(disk);
        // A null kind means the disk is not recognised, so no result is offered.
        if (kind == null) {
            h.setStackInSlot(2, ItemStack.EMPTY);
            return;
        }
        // 已有相同印记：清空预览
        if (FloppyImprintHelper.hasImprint(base, kind)) {
            if (!h.getStackInSlot(2).isEmpty()) h.setStackInSlot(2, ItemStack.EMPTY);
            return;
        }
        // The copy holds a single item, matching the one base item consumed on take.
        ItemStack out = base.copyWithCount(1);
        FloppyImprintHelper.addImprint(out, kind);
        h.setStackInSlot(2, out);
        setChanged();
    }

    /**
     * 领取成品后调用：消耗槽0与槽1各 1 个物品。
     */
    public void commitResultTake() {
        if (level == null || level.isClientSide) return;
        boolean consumed = false;
        if (!handler.extractItem(0, 1, false).isEmpty()) consumed = true;
        if (!handler.extractItem(1, 1, false).isEmpty()) consumed = true;
        // The sound and save mark happen only when at least one input was actually removed.
        if (consumed) {
            level.playSound(null, worldPosition, ModSounds.FLOPPY_IMPRINT_TAKE.get(), SoundSource.BLOCKS, 0.9f, 1.0f);
            setChanged();
        }
    }
}
