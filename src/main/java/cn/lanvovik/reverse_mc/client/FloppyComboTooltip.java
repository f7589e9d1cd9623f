/*
 * Appends one coloured line to a stack's tooltip for each recognised marker on that stack. Markers
 * come from FloppyImprintHelper, and each one is mapped to a FloppyKind. The kind's marker builds
 * the translation key and its chat colour styles the line, and lines follow marker order after the
 * existing tooltip lines.
 */
package cn.lanvovik.reverse_mc.client;

import cn.lanvovik.reverse_mc.item.FloppyImprintHelper;
import cn.lanvovik.reverse_mc.item.FloppyKind;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * Adds colored marker lines to floppy tooltips.
 */
@EventBusSubscriber(modid = "reverse_mc", value = Dist.CLIENT)
public final class FloppyComboTooltip {

    private FloppyComboTooltip() {
    }

    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        List<String> markers = FloppyImprintHelper.markers(stack);
        // Stacks with no markers leave the tooltip untouched.
        if (markers.isEmpty()) {
            return;
        }
        List<Component> tip = event.getToolTip();
        for (String marker : markers) {
            FloppyKind kind = FloppyKind.byMarker(marker);
            // Markers with no matching kind are skipped, so unknown strings add no line.
            if (kind == null) {
                continue;
            }
            // The key follows the pattern item.reverse_mc.<marker>_floppy, for example marker "x"
            // gives item.reverse_mc.x_floppy.
            tip.add(Component.translatable("item.reverse_mc." + kind.marker() + "_floppy")
                    .withStyle(kind.chatColor()));
        }
    }
}
