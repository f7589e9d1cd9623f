// Stand-in for Minecraft's ShapelessRecipeBuilder: a list of ingredients in any slots.
package net.minecraft.data.recipes;

import java.util.function.Predicate;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

public class ShapelessRecipeBuilder {
    private final Item result;
    private final int count;
    private final NonNullList<Ingredient> ingredients = NonNullList.create();

    private ShapelessRecipeBuilder(ItemLike result, int count) {
        this.result = result.asItem();
        this.count = count;
    }

    public static ShapelessRecipeBuilder shapeless(RecipeCategory category, ItemLike result) { return shapeless(category, result, 1); }

    public static ShapelessRecipeBuilder shapeless(RecipeCategory category, ItemLike result, int count) {
        return new ShapelessRecipeBuilder(result, count);
    }

    public ShapelessRecipeBuilder requires(ItemLike item) { return requires(item, 1); }

    public ShapelessRecipeBuilder requires(ItemLike item, int quantity) {
        for (int i = 0; i < quantity; i++) ingredients.add(Ingredient.of(item));
        return this;
    }

    /** Unlock conditions are not kept: no recipe book here. */
    public ShapelessRecipeBuilder unlockedBy(String name, Predicate<ItemStack> criterion) { return this; }

    /**
     * Saves without the game's check for an unlock criterion, which throws there when none is
     * given, and passes null for the advancement the game builds.
     */
    public void save(RecipeOutput output) {
        ItemStack stack = new ItemStack(result, count);
        output.accept(BuiltInRegistries.ITEM.getKey(result), new CraftingRecipe() {
            @Override
            public ItemStack getResultItem(HolderLookup.Provider registries) { return stack; }

            @Override
            public NonNullList<Ingredient> getIngredients() { return ingredients; }
        }, null);
    }
}
