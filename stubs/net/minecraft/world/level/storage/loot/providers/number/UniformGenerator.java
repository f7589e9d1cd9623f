// Stand-in for Minecraft's UniformGenerator: a number drawn uniformly between two bounds.
package net.minecraft.world.level.storage.loot.providers.number;

import net.minecraft.util.RandomSource;

public record UniformGenerator(float min, float max) implements NumberProvider {
    /** A float drawn between the bounds, rounded. */
    @Override
    public int getInt(RandomSource random) { return Math.round(min + random.nextFloat() * (max - min)); }

    public static UniformGenerator between(float min, float max) {
        return new UniformGenerator(min, max);
    }
}
