package cn.lanvovik.reverse_mc.block.entity;

import cn.lanvovik.reverse_mc.block.PlacedSuitcaseBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds the lid animation of a placed suitcase and whether it is the return suitcase of the
 * suitcase world. The lid follows the block's OPENED state; only the client animates it.
 */
public class PlacedSuitcaseBlockEntity extends BlockEntity {
    /**
     * Openness change per tick, so a full open or close takes 10 ticks.
     */
    private static final float LID_SPEED = 0.1F;

    /**
     * Saved as "ReturnSuitcase". The lid state is not saved, because it is rebuilt from the block
     * state on load.
     */
    private boolean returnSuitcase = false;
    private float openness;
    private float oOpenness;

    public PlacedSuitcaseBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.PLACED_SUITCASE.get(), pos, state);
        // A suitcase that loads already open starts open, so its lid does not replay the opening.
        this.openness = isOpen(state) ? 1.0F : 0.0F;
        this.oOpenness = this.openness;
    }

    private static boolean isOpen(BlockState state) {
        // hasProperty is checked first because getValue throws when the state lacks OPENED.
        return state.hasProperty(PlacedSuitcaseBlock.OPENED) && state.getValue(PlacedSuitcaseBlock.OPENED);
    }

    public static void lidAnimateTick(Level level, BlockPos pos, BlockState state, PlacedSuitcaseBlockEntity be) {
        // The previous value is stored first, so getOpenNess blends from last tick's openness to
        // this tick's.
        be.oOpenness = be.openness;
        // Moves toward the target by a fixed step and stops exactly on it.
        float target = isOpen(state) ? 1.0F : 0.0F;
        // The clamp stops the lid exactly on the target. For example, 0.95 + 0.1 gives 1.0, not
        // 1.05.
        if (be.openness < target) {
            be.openness = Math.min(target, be.openness + LID_SPEED);
        } else if (be.openness > target) {
            be.openness = Math.max(target, be.openness - LID_SPEED);
        }
    }

    /**
     * Openness from 0 (closed) to 1 (open), interpolated between the last two ticks.
     */
    public float getOpenNess(float partialTicks) {
        return Mth.lerp(partialTicks, this.oOpenness, this.openness);
    }

    public void setReturnSuitcase(boolean returnSuitcase) {
        this.returnSuitcase = returnSuitcase;
        // Marks the entity changed so the flag is written on the next save.
        setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putBoolean("ReturnSuitcase", this.returnSuitcase);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing key reads as false, so older suitcases load as ordinary ones.
        this.returnSuitcase = tag.getBoolean("ReturnSuitcase");
    }
}
