// Stand-in for Minecraft's Component: chat text, literal or translatable, with a style and appended siblings.
package net.minecraft.network.chat;

public interface Component {
    // The literal text, or (no language is loaded) the key; then the siblings' text.
    String getString();

    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0]); }

    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args); }

    static MutableComponent empty() { return literal(""); }
}
