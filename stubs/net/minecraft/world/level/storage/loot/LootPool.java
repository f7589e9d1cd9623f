// Stand-in for Minecraft's LootPool: rolls and weighted entries of a loot table.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootPoolSingletonContainer;

import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public class LootPool {
    private final NumberProvider rolls;
    private final List<LootPoolEntryContainer> entries;

    private LootPool(NumberProvider rolls, List<LootPoolEntryContainer> entries) {
        this.rolls = rolls;
        this.entries = List.copyOf(entries);
    }

    public static Builder lootPool() { return new Builder(); }

    /** Each roll picks one entry by weight and gives its stack. */
    void addRandomItems(Consumer<ItemStack> output, RandomSource random) {
        int total = 0;
        // Luck is fixed at zero here, so an entry's quality never shifts its weight; Minecraft's
        // passes the context's luck.
        for (LootPoolEntryContainer e : entries) total += ((LootPoolSingletonContainer) e).getWeight(0.0F);
        // Rolls are only the provider's count here; Minecraft's first checks the pool's conditions
        // and adds bonus rolls scaled by luck.
        for (int roll = rolls.getInt(random); roll > 0 && total > 0; roll--) {
            int pick = random.nextInt(total);
            for (LootPoolEntryContainer e : entries) {
                LootPoolSingletonContainer entry = (LootPoolSingletonContainer) e;
                if ((pick -= entry.getWeight(0.0F)) < 0) {
                    entry.createItemStack(output, random);
                    break;
                }
            }
        }
    }

    public static class Builder {
        private NumberProvider rolls;
        private final List<LootPoolEntryContainer> entries = new ArrayList<>();

        public Builder setRolls(NumberProvider rolls) {
            this.rolls = rolls;
            return this;
        }

        public Builder add(LootPoolEntryContainer.Builder<?> entry) {
            entries.add(entry.build());
            return this;
        }

        public LootPool build() { return new LootPool(rolls, entries); }
    }
}
