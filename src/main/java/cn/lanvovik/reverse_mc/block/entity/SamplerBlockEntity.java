/*
 * Block entity for a sampler block that starts with three tries at obtaining an asymmetric nuclide
 * R item, allowed only while the storm tracked by StormData is active. On the server, use spends
 * one try, rolls a 10% chance and reports the result with the try number. It removes the block
 * after the last try. useCount (tries left) and useSequence (number of the next try) are saved to
 * NBT and sent to clients through the update tag.
 */
package cn.lanvovik.reverse_mc.block.entity;

import cn.lanvovik.reverse_mc.item.ModItems;
import cn.lanvovik.reverse_mc.storm.StormData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public class SamplerBlockEntity extends BlockEntity {
    /**
     * Tries left. setUseCount can overwrite it, and at 0 or below use does nothing and returns
     * PASS.
     */
    private int useCount = 3;
    private int useSequence = 1; // 下一次使用的序号 (1~3)

    public SamplerBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.SAMPLER.get(), pos, blockState);
    }

    /**
     * Empty; the sampler has no per-tick behaviour.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, SamplerBlockEntity blockEntity) {

    }

    public int getUseCount() {
        return useCount;
    }

    public void setUseCount(int count) {
        this.useCount = count;
        setChanged();
    }

    // 处理方块的使用 (右键交互)
    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // The client returns SUCCESS with no state change; all counting happens on the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;

        ServerLevel serverLevel = (ServerLevel) level;
        StormData stormData = StormData.get(serverLevel);

        // 检查风暴状态
        if (!stormData.isStormActive()) {
            // Outside a storm the attempt is refused with a red action-bar message and no try is
            // spent.
            player.displayClientMessage(Component.translatable("message.reverse_mc.sampler.not_storm")
                    .setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFF0000))), true);
            return InteractionResult.SUCCESS;
        }

        if (this.useCount <= 0) {
            return InteractionResult.PASS;
        }

        // 获取当前的序列号并递增
        int currentUse = this.useSequence;
        this.useCount--;
        this.useSequence++;
        setChanged();
        // Flag 3 notifies neighbours and sends the block update to clients, carrying the new
        // counts through getUpdateTag.
        level.sendBlockUpdated(pos, state, state, 3);

        // Uses the sequence read before incrementing, so a fresh sampler shows (1/3), (2/3), then
        // (3/3). The denominator stays 3 whatever useCount holds.
        String countLabel = "(" + currentUse + "/3)";

        // 10% 获取概率 (RandomSource 返回 0.0-1.0)
        if (level.random.nextDouble() < 0.1) {
            // 成功获取 R 核素
            ItemStack nuclide = new ItemStack(ModItems.ASYMMETRIC_NUCLIDE_R.get());
            // Inventory.add returns false when the stack cannot be fully stored, and the nuclide
            // is then dropped at the centre of the block's top face.
            if (!player.getInventory().add(nuclide)) {
                // 包满了，丢地上
                ItemEntity itemEntity = new ItemEntity(level,
                        pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5, nuclide);
                itemEntity.setPickUpDelay(0);
                // Lifespan is in ticks, so 6000 ticks is five minutes at 20 ticks per second;
                // pickup delay 0 allows immediate collection.
                itemEntity.lifespan = 6000;
                level.addFreshEntity(itemEntity);
            }

            player.displayClientMessage(Component.translatable("message.reverse_mc.sampler.success")
                    .append(" " + countLabel)
                    .setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFFF00))), true);
            // A null player sends the sound to every nearby player, including the user.
            level.playSound(null, pos, SoundEvents.ANVIL_USE, SoundSource.BLOCKS, 1.0f, 1.0f);
        } else {
            // 失败
            player.displayClientMessage(Component.translatable("message.reverse_mc.sampler.fail")
                    .append(" " + countLabel), true);
            level.playSound(null, pos, SoundEvents.ANVIL_BREAK, SoundSource.BLOCKS, 1.0f, 1.0f);
        }

        // 使用次数耗尽，销毁方块
        if (this.useCount <= 0) {
            // Removes the block right after the try that brings useCount to 0; false means nothing
            // drops.
            level.destroyBlock(pos, false);
        }

        return InteractionResult.SUCCESS;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.saveAdditional(tag, provider);
        tag.putInt("UseCount", useCount);
        tag.putInt("UseSequence", useSequence);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.loadAdditional(tag, provider);
        this.useCount = tag.getInt("UseCount");
        this.useSequence = tag.getInt("UseSequence");
        // A missing UseSequence tag reads as 0, so it is raised to 1; UseCount gets no such floor.
        if (this.useSequence < 1) this.useSequence = 1;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider provider) {
        CompoundTag tag = super.getUpdateTag(provider);
        tag.putInt("UseCount", useCount);
        tag.putInt("UseSequence", useSequence);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
