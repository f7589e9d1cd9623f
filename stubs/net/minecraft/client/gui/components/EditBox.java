// Stand-in for Minecraft's EditBox: a one-line text field; typed characters and backspace edit the value when focused.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/**
 * This stub has no cursor or selection, so typing always appends and backspace always removes the
 * last character, unlike the game's edits at the cursor; setHint ignores its hint, which the game
 * shows while the box is empty.
 */
public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) responder.accept(value);
    }

    public String getValue() { return value; }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) setValue(value.substring(0, length));
    }

    public void setHint(Component hint) {}

    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    @Override
    public void onClick(double mouseX, double mouseY) { setFocused(true); }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        boolean inside = clicked(mouseX, mouseY);
        setFocused(inside);
        return inside;
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (!isFocused() || c < ' ' || c == 127) return false;
        if (value.length() < maxLength) setValue(value + c);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!isFocused()) return false;
        if (keyCode == GLFW.GLFW_KEY_BACKSPACE && !value.isEmpty()) {
            setValue(value.substring(0, value.length() - 1));
            return true;
        }
        return keyCode != GLFW.GLFW_KEY_ESCAPE;
    }
}
