// Stand-in for Mojang's InputConstants: keys and the held-key state of a window (set by the KeyboardHandler, no GLFW polling).
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public final class InputConstants {
    public static final int KEY_C = 67;
    public static final int KEY_V = 86;
    private static final Set<Integer> HELD = new HashSet<>();

    /**
     * Ignores window: every window shares the held keys.
     */
    public static boolean isKeyDown(long window, int key) { return HELD.contains(key); }

    // Stand-in hook: the KeyboardHandler records presses and releases here.
    public static void setHeld(int key, boolean held) {
        if (held) HELD.add(key);
        else HELD.remove(key);
    }

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        public Key getOrCreate(int value) { return new Key(this, value); }
    }

    // One key: its kind and code.
    public record Key(Type type, int value) {
        public Type getType() { return type; }

        public int getValue() { return value; }
    }
}
