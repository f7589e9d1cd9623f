// Stand-in for Minecraft's Stat: one statistic (nothing counts statistics here).
package net.minecraft.stats;

public class Stat<T> {
}
