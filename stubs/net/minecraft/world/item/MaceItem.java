// Stand-in for Minecraft's MaceItem: the mace, a heavy smash weapon.
package net.minecraft.world.item;

/**
 * No smash attack here, unlike Minecraft's mace.
 */
public class MaceItem extends Item {
    public MaceItem(Properties properties) {
        super(properties);
    }
}
