/*
 * Defines a plain item that stacks to 64 and adds no behaviour.
 */
package cn.lanvovik.reverse_mc.item;

import net.minecraft.world.item.Item;

public class DustItem extends Item {
    public DustItem() {
        super(new Properties()
                .stacksTo(64));
    }
}
