// Stand-in for NeoForge's BuildCreativeModeTabContentsEvent: the items a creative tab shows in its own list.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class BuildCreativeModeTabContentsEvent extends Event implements IModBusEvent {
    private final ResourceKey<CreativeModeTab> tabKey;
    private final List<ItemStack> parentEntries;

    public BuildCreativeModeTabContentsEvent(ResourceKey<CreativeModeTab> tabKey, List<ItemStack> parentEntries) {
        this.tabKey = tabKey;
        this.parentEntries = new ArrayList<>(parentEntries);
    }

    public ResourceKey<CreativeModeTab> getTabKey() { return tabKey; }

    public List<ItemStack> getParentEntries() { return parentEntries; }

    /** Removes every entry of the same item and components from the tab's list. */
    public void remove(ItemStack stack, CreativeModeTab.TabVisibility visibility) {
        // Visibility is ignored here; NeoForge removes only from the lists it names.
        parentEntries.removeIf(s -> ItemStack.isSameItemSameComponents(s, stack));
    }
}
