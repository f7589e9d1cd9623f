// Stand-in for Minecraft's HoeItem: the hoe tool.
package net.minecraft.world.item;

/**
 * Tilling is absent: useOn passes, unlike Minecraft's hoe.
 */
public class HoeItem extends DiggerItem {
    public HoeItem(Tier tier, Properties properties) {
        super(tier, properties);
    }
}
