// Stand-in for Minecraft's ItemInHandRenderer: renders held items (draws nothing here).
package net.minecraft.client.renderer;

public class ItemInHandRenderer {
}
