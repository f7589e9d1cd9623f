// Stand-in for Minecraft's Ingredient: the items that fit one recipe slot.
package net.minecraft.world.item.crafting;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of());

    private final List<Item> items;

    private Ingredient(List<Item> items) { this.items = items; }

    public static Ingredient of(ItemLike... items) {
        return new Ingredient(Arrays.stream(items).map(ItemLike::asItem).toList());
    }

    public ItemStack[] getItems() { return items.stream().map(ItemStack::new).toArray(ItemStack[]::new); }

    @Override
    public boolean test(ItemStack stack) {
        // An empty stack never matches here, while vanilla's empty ingredient matches exactly the
        // empty stacks.
        return stack != null && !stack.isEmpty() && items.contains(stack.getItem());
    }
}
