// Stand-in for Minecraft's LootItemFunction: a change a loot entry applies to its item.
package net.minecraft.world.level.storage.loot.functions;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

public interface LootItemFunction {
    /**
     * Takes a random, not Minecraft's loot context.
     */
    ItemStack apply(ItemStack stack, RandomSource random);

    interface Builder {
        LootItemFunction build();
    }
}
