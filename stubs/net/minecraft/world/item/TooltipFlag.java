// Stand-in for Minecraft's TooltipFlag: how a tooltip is being shown (NeoForge adds the held modifier keys).
package net.minecraft.world.item;

public interface TooltipFlag {
    boolean hasShiftDown();
}
