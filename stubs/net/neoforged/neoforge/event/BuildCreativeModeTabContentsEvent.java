// Stand-in for NeoForge's BuildCreativeModeTabContentsEvent: the items a creative tab shows, in its own list and in search.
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
    private final List<ItemStack> searchEntries;

    public BuildCreativeModeTabContentsEvent(ResourceKey<CreativeModeTab> tabKey, List<ItemStack> parentEntries,
            List<ItemStack> searchEntries) {
        this.tabKey = tabKey;
        this.parentEntries = new ArrayList<>(parentEntries);
        this.searchEntries = new ArrayList<>(searchEntries);
    }

    public ResourceKey<CreativeModeTab> getTabKey() { return tabKey; }

    public List<ItemStack> getParentEntries() { return parentEntries; }

    public List<ItemStack> getSearchEntries() { return searchEntries; }

    /** Removes every entry of the same item and components from the lists the visibility names. */
    public void remove(ItemStack stack, CreativeModeTab.TabVisibility visibility) {
        if (visibility != CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY)
            parentEntries.removeIf(s -> ItemStack.isSameItemSameComponents(s, stack));
        if (visibility != CreativeModeTab.TabVisibility.PARENT_TAB_ONLY)
            searchEntries.removeIf(s -> ItemStack.isSameItemSameComponents(s, stack));
    }
}
