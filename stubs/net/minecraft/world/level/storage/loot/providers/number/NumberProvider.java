// Stand-in for Minecraft's NumberProvider: a number a loot table draws (count, rolls).
package net.minecraft.world.level.storage.loot.providers.number;

import net.minecraft.util.RandomSource;

public interface NumberProvider {
    int getInt(RandomSource random);
}
