// Stand-in for Minecraft's LootContextParamSets: the situations loot tables are rolled in (a chest's here).
package net.minecraft.world.level.storage.loot.parameters;

public final class LootContextParamSets {
    public static final LootContextParamSet CHEST = new LootContextParamSet();
}
