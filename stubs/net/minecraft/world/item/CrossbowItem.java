// Stand-in for Minecraft's CrossbowItem: a crossbow, charged then fired.
package net.minecraft.world.item;

/**
 * This crossbow does not charge or fire.
 */
public class CrossbowItem extends Item {
    public CrossbowItem(Properties properties) {
        super(properties);
    }
}
