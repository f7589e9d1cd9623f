// Stand-in for Minecraft's LayeredDraw: the HUD drawn in layers; the mod only supplies layers.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;

public class LayeredDraw {
    // One HUD layer.
    @FunctionalInterface
    public interface Layer {
        void render(GuiGraphics graphics, DeltaTracker deltaTracker);
    }
}
