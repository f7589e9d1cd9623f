// Stand-in for Minecraft's ChestType: a chest alone or as one side of a double chest.
package net.minecraft.world.level.block.state.properties;

public enum ChestType {
    SINGLE, LEFT, RIGHT
}
