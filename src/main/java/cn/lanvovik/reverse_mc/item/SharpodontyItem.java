/*
 * A plain item with no custom behaviour that stacks up to 64.
 */
package cn.lanvovik.reverse_mc.item;

import net.minecraft.world.item.Item;

public class SharpodontyItem extends Item {

    public SharpodontyItem() {
        super(new Properties().stacksTo(64));
    }
}
