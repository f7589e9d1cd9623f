// Stand-in for Minecraft's LootTable: a list of loot pools, rolled with the level's random (no loot context here).
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class LootTable {
    private final List<LootPool> pools = new ArrayList<>();

    public void addPool(LootPool pool) { pools.add(pool); }

    /** What one roll of every pool gives. */
    public List<ItemStack> getRandomItems(LootParams params) {
        List<ItemStack> items = new ArrayList<>();
        for (LootPool pool : pools) pool.addRandomItems(items::add, params.getLevel().getRandom());
        // Pools are rolled with the level's random only; Minecraft's table also applies its own
        // functions.
        return items;
    }
}
