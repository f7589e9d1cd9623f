// Stand-in for Minecraft's Enchantment: an entry of the data-driven enchantment registry, with the items it applies to (its effects are not rebuilt).
package net.minecraft.world.item.enchantment;

import java.util.Optional;

import net.minecraft.core.HolderSet;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record Enchantment(EnchantmentDefinition definition) {
    public boolean isSupportedItem(ItemStack stack) { return stack.is(definition.supportedItems()); }

    public record EnchantmentDefinition(HolderSet<Item> supportedItems, Optional<HolderSet<Item>> primaryItems) {
    }
}
