// Stand-in for Minecraft's MouseHandler: mouse clicks, releases and drags go to the open screen, else to the key mappings.
package net.minecraft.client;

import org.lwjgl.glfw.GLFW;

import com.mojang.blaze3d.platform.InputConstants;

public class MouseHandler {
    private final Minecraft minecraft;
    private double x;
    private double y;

    public MouseHandler(Minecraft minecraft) { this.minecraft = minecraft; }

    // Moves the pointer (GUI-scaled coordinates); a held button drags.
    public void onMove(double x, double y, int heldButton) {
        double dx = x - this.x;
        double dy = y - this.y;
        this.x = x;
        this.y = y;
        if (heldButton >= 0 && minecraft.screen != null) minecraft.screen.mouseDragged(x, y, heldButton, dx, dy);
    }

    public void onPress(long window, int button, int action, int modifiers) {
        InputConstants.Key k = InputConstants.Type.MOUSE.getOrCreate(button);
        if (minecraft.screen != null) {
            if (action == GLFW.GLFW_PRESS) minecraft.screen.mouseClicked(x, y, button);
            else minecraft.screen.mouseReleased(x, y, button);
            return;
        }
        KeyMapping.set(k, action == GLFW.GLFW_PRESS);
        if (action == GLFW.GLFW_PRESS) KeyMapping.click(k);
    }
}
