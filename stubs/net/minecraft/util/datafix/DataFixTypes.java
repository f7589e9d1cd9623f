// Stand-in for Minecraft's DataFixTypes: the kind of data a saved file is upgraded as; nothing is upgraded here.
package net.minecraft.util.datafix;

/**
 * No constants here, unlike Minecraft's.
 */
public enum DataFixTypes {}
