// Stand-in for Minecraft's ArmorItem: a wearable item of an armor material, for one armor slot.
package net.minecraft.world.item;

import net.minecraft.core.Holder;

public class ArmorItem extends Item {
    public ArmorItem(Holder<ArmorMaterial> material, Type type, Properties properties) {
        super(properties);
    }

    public enum Type {
        HELMET,
        CHESTPLATE
    }
}
