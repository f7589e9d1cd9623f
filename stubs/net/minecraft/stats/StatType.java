// Stand-in for Minecraft's StatType: a family of statistics, one Stat per value.
package net.minecraft.stats;

public class StatType<T> {
    /**
     * A new Stat on each call; Minecraft caches one per value.
     */
    public Stat<T> get(T value) { return new Stat<>(); }
}
