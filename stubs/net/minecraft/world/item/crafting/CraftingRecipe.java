// Stand-in for Minecraft's CraftingRecipe: a recipe made at a crafting table.
package net.minecraft.world.item.crafting;

public interface CraftingRecipe extends Recipe<CraftingInput> {
}
