// Stand-in for Minecraft's LootItemFunction: a change a loot entry applies to its item.
package net.minecraft.world.level.storage.loot.functions;

public interface LootItemFunction {
    interface Builder {
        LootItemFunction build();
    }
}
