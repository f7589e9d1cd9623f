// Stand-in for Minecraft's CraftingInput: the grid a crafting recipe is matched against.
package net.minecraft.world.item.crafting;

public final class CraftingInput implements RecipeInput {
}
