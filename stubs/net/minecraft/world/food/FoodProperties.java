// Stand-in for Minecraft's FoodProperties: how much hunger and saturation a food restores.
package net.minecraft.world.food;

public record FoodProperties(int nutrition, float saturation) {
}
