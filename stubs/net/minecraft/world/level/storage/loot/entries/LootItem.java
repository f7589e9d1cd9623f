// Stand-in for Minecraft's LootItem: a loot entry dropping an item.
package net.minecraft.world.level.storage.loot.entries;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;

/**
 * The stack is made with only a random source, and every function is applied; the game's LootItem
 * gets a LootContext and also checks conditions.
 */
public class LootItem extends LootPoolSingletonContainer {
    private final Item item;

    private LootItem(Item item, int weight, List<LootItemFunction> functions) {
        super(weight, functions);
        this.item = item;
    }

    @Override
    public void createItemStack(Consumer<ItemStack> output, RandomSource random) {
        ItemStack stack = new ItemStack(item);
        for (LootItemFunction function : functions) stack = function.apply(stack, random);
        output.accept(stack);
    }

    public static LootPoolSingletonContainer.Builder<?> lootTableItem(ItemLike item) {
        return new Builder(item.asItem());
    }

    private static final class Builder extends LootPoolSingletonContainer.Builder<Builder> {
        private final Item item;

        Builder(Item item) { this.item = item; }

        @Override
        protected Builder getThis() { return this; }

        @Override
        public LootPoolEntryContainer build() { return new LootItem(item, weight, functions); }
    }
}
