// Stand-in for Minecraft's PotionItem: a drinkable potion (its effects are in the potion contents component).
package net.minecraft.world.item;

/**
 * Not drinkable here; Minecraft's potion item is drunk and applies its effects.
 */
public class PotionItem extends Item {
    public PotionItem(Properties properties) {
        super(properties);
    }
}
