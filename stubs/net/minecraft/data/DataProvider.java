// Stand-in for Minecraft's DataProvider: something that generates data (recipes, models); not run here.
package net.minecraft.data;

/**
 * Minecraft's DataProvider declares run and getName; this one declares nothing.
 */
public interface DataProvider {}
