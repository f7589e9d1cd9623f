// Stand-in for Minecraft's AdvancementHolder: a loaded advancement (none are loaded here).
package net.minecraft.advancements;

public class AdvancementHolder {
}
