// Stand-in for Minecraft's KeyMapping: a key binding with its held state and queued clicks.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final InputConstants.Key key;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.key = type.getOrCreate(keyCode);
        ALL.add(this);
    }

    // A press of a key: every mapping bound to it counts a click.
    public static void click(InputConstants.Key key) {
        for (KeyMapping m : ALL) if (m.key.equals(key)) m.clickCount++;
    }

    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping m : ALL) if (m.key.equals(key)) m.down = down;
    }

    public InputConstants.Key getKey() { return key; }

    public boolean isDown() { return down; }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean matches(int keyCode, int scanCode) {
        // Minecraft tries scancodes only for an unknown keysym; here scancode bindings always
        // compare the scancode.
        return key.getType() == InputConstants.Type.KEYSYM ? key.getValue() == keyCode
                : key.getType() == InputConstants.Type.SCANCODE && key.getValue() == scanCode;
    }

    public Component getTranslatedKeyMessage() {
        int code = key.getValue();
        if (key.getType() == InputConstants.Type.KEYSYM && code >= 32 && code < 127) return Component.literal(String.valueOf((char) code));
        // Minecraft's keys read like key.keyboard.f1, unlike this type-and-number form.
        return Component.translatable("key." + key.getType().name().toLowerCase() + "." + code);
    }
}
