// Stand-in for Minecraft's ShovelItem: the shovel tool.
package net.minecraft.world.item;

/**
 * No path-making on use here, unlike Minecraft's shovel.
 */
public class ShovelItem extends DiggerItem {
    public ShovelItem(Tier tier, Properties properties) {
        super(tier, properties);
    }
}
