// Stand-in for Minecraft's LootPoolSingletonContainer: a loot entry giving one stack, with weight and functions.
package net.minecraft.world.level.storage.loot.entries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

import net.minecraft.world.level.storage.loot.functions.LootItemFunction;

public abstract class LootPoolSingletonContainer extends LootPoolEntryContainer {
    protected final int weight;
    protected final List<LootItemFunction> functions;

    protected LootPoolSingletonContainer(int weight, List<LootItemFunction> functions) {
        this.weight = weight;
        this.functions = List.copyOf(functions);
    }

    /**
     * Luck is ignored here and the weight is returned as set; the game adds the entry's quality
     * times luck, floors it and keeps it at zero or more.
     */
    public int getWeight(float luck) { return weight; }

    /** Gives the entry's stack, changed by its functions. */
    public abstract void createItemStack(Consumer<ItemStack> output, RandomSource random);

    public abstract static class Builder<T extends Builder<T>> extends LootPoolEntryContainer.Builder<T> {
        protected int weight = 1;
        protected final List<LootItemFunction> functions = new ArrayList<>();

        protected abstract T getThis();

        public T apply(LootItemFunction.Builder function) {
            functions.add(function.build());
            return getThis();
        }

        public T setWeight(int weight) {
            this.weight = weight;
            return getThis();
        }
    }
}
