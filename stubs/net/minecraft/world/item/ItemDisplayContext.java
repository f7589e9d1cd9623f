// Stand-in for Minecraft's ItemDisplayContext: where an item is being rendered.
package net.minecraft.world.item;

/**
 * Only two of Minecraft's display contexts exist here.
 */
public enum ItemDisplayContext {
    NONE,
    HEAD
}
