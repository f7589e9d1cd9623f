// Stand-in for Minecraft's RecipeCategory: the recipe book tab a recipe goes in.
package net.minecraft.data.recipes;

public enum RecipeCategory {
    /**
     * Only these five; Minecraft's enum has more, such as BUILDING_BLOCKS and FOOD.
     */
    REDSTONE, TRANSPORTATION, TOOLS, COMBAT, MISC
}
