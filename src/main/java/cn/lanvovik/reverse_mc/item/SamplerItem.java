/*
 * A block item whose tooltip adds two fixed translated lines after the superclass lines. It then
 * reads a UseCount integer from the stack's stored block entity data and shows it against
 * MAX_USES.
 */
package cn.lanvovik.reverse_mc.item;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;

/**
 * 采样器方块物品，提示中显示剩余使用次数。
 */
public class SamplerItem extends BlockItem {

    /**
     * The tooltip only shows this as the upper figure. Nothing in this class enforces it.
     */
    public static final int MAX_USES = 3;

    public SamplerItem(net.minecraft.world.level.block.Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
        tooltipComponents.add(Component.translatable("item.reverse_mc.sampler.desc1"));
        tooltipComponents.add(Component.translatable("item.reverse_mc.sampler.desc2"));
        CustomData data = stack.getOrDefault(DataComponents.BLOCK_ENTITY_DATA, CustomData.EMPTY);
        // copyTag hands back a copy, so reading from it leaves the stack's data unchanged.
        CompoundTag tag = data.copyTag();
        if (tag != null && tag.contains("UseCount")) {
            int remaining = tag.getInt("UseCount");
            // A count of 0 or less adds no line. For example, UseCount 2 passes 2 and 3 to the
            // uses_left line, but UseCount 0 adds nothing.
            if (remaining > 0) {
                tooltipComponents.add(Component.translatable("item.reverse_mc.sampler.uses_left", remaining, MAX_USES));
            }
        }
    }
}
