// Stand-in for Minecraft's KeyboardHandler: key presses and typed characters go to the open screen, else to the key mappings.
package net.minecraft.client;

import org.lwjgl.glfw.GLFW;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) { this.minecraft = minecraft; }

    /**
     * Unlike NeoForge's client, this posts no input events and handles no debug keys.
     */
    public void keyPress(long window, int key, int scancode, int action, int modifiers) {
        InputConstants.Key k = InputConstants.Type.KEYSYM.getOrCreate(key);
        InputConstants.setHeld(key, action != GLFW.GLFW_RELEASE);
        if (minecraft.screen != null) {
            KeyMapping.set(k, false);
            if (action == GLFW.GLFW_RELEASE) minecraft.screen.keyReleased(key, scancode, modifiers);
            else if (key == GLFW.GLFW_KEY_ESCAPE && minecraft.screen.shouldCloseOnEsc()) minecraft.screen.onClose();
            else minecraft.screen.keyPressed(key, scancode, modifiers);
            return;
        }
        if (action == GLFW.GLFW_RELEASE) {
            KeyMapping.set(k, false);
        } else {
            KeyMapping.set(k, true);
            if (action == GLFW.GLFW_PRESS) KeyMapping.click(k);
        }
    }

    public void charTyped(long window, int codePoint, int modifiers) {
        // Minecraft passes non-BMP code points as surrogate pairs.
        if (minecraft.screen != null && Character.isBmpCodePoint(codePoint)) minecraft.screen.charTyped((char) codePoint, modifiers);
    }
}
