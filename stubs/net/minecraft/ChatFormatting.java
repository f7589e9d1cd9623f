// Stand-in for Minecraft's ChatFormatting: the legacy colour and format codes, with their colour values.
package net.minecraft;

/**
 * Unlike Minecraft, several colours such as BLACK and AQUA are not defined here.
 */
public enum ChatFormatting {
    DARK_GREEN('2', 0x00AA00),
    GOLD('6', 0xFFAA00),
    GRAY('7', 0xAAAAAA),
    DARK_GRAY('8', 0x555555),
    BLUE('9', 0x5555FF),
    GREEN('a', 0x55FF55),
    RED('c', 0xFF5555),
    LIGHT_PURPLE('d', 0xFF55FF),
    YELLOW('e', 0xFFFF55),
    WHITE('f', 0xFFFFFF),
    OBFUSCATED('k', -1),
    BOLD('l', -1),
    STRIKETHROUGH('m', -1),
    UNDERLINE('n', -1),
    ITALIC('o', -1),
    RESET('r', -1);

    private final char code;
    private final int color;

    ChatFormatting(char code, int color) {
        this.code = code;
        this.color = color;
    }

    public boolean isColor() { return color >= 0; }

    public Integer getColor() { return color >= 0 ? color : null; }

    @Override
    public String toString() { return "\u00a7" + code; }
}
