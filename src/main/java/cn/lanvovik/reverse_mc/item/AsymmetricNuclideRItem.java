/*
 * Defines a plain item that stacks to one, has common rarity and adds no behaviour to the base
 * item.
 */
package cn.lanvovik.reverse_mc.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

public class AsymmetricNuclideRItem extends Item {
    public AsymmetricNuclideRItem() {
        super(new Properties()
                .stacksTo(1)
                .rarity(Rarity.COMMON));
    }
}
