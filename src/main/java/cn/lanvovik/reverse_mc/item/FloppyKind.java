/*
 * Maps each floppy kind to the marker string saved in item data and to the chat colour for its
 * text, with a reverse lookup from marker to kind.
 */
package cn.lanvovik.reverse_mc.item;

import net.minecraft.ChatFormatting;

/** 软盘类型与刻印标记、提示文字颜色的映射。 */
public enum FloppyKind {
    ELECTRIC("electric", ChatFormatting.YELLOW),
    ABUNDANT("abundant", ChatFormatting.GOLD),
    SYNC("sync", ChatFormatting.DARK_GREEN),
    SUPPORT("support", ChatFormatting.BLUE);

    private final String marker;
    private final ChatFormatting chatColor;

    FloppyKind(String marker, ChatFormatting chatColor) {
        this.marker = marker;
        this.chatColor = chatColor;
    }

    public String marker() {
        return marker;
    }

    public ChatFormatting chatColor() {
        return chatColor;
    }

    /**
     * A linear scan over the four kinds that returns null for an unknown or null marker. Changing
     * a marker string therefore leaves already-saved imprints unmatched.
     */
    public static FloppyKind byMarker(String marker) {
        for (FloppyKind k : values()) {
            if (k.marker.equals(marker)) return k;
        }
        return null;
    }
}
