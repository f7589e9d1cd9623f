/*
 * A plain item with no behaviour beyond a stack size of one.
 */
package cn.lanvovik.reverse_mc.item;

import net.minecraft.world.item.Item;

// 发光计时表
public class LuminousChronometerItem extends Item {

    public LuminousChronometerItem() {
        super(new Properties().stacksTo(1));
    }
}
