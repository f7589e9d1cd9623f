// Stand-in for Minecraft's Gui: the in-game HUD (draws nothing).
package net.minecraft.client.gui;

public class Gui {
    /** The nether portal's swirl over the screen (drawn by the game; the mod's mixin hides it for a dying player). */
    protected void renderPortalOverlay(GuiGraphics guiGraphics, float alpha) {}
}
