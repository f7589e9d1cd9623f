// Stand-in for Minecraft's BowItem: a bow, drawn and released to shoot arrows.
package net.minecraft.world.item;

/**
 * This bow does not draw or shoot.
 */
public class BowItem extends Item {
    public BowItem(Properties properties) {
        super(properties);
    }
}
