// Stand-in for Minecraft's BlockEntityWithoutLevelRenderer: the special item renderer (draws nothing here).
package net.minecraft.client.renderer;

public class BlockEntityWithoutLevelRenderer {
}
