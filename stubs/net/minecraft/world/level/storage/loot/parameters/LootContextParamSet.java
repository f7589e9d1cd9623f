// Stand-in for Minecraft's LootContextParamSet: the kind of situation a loot table is rolled in.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParamSet {
}
