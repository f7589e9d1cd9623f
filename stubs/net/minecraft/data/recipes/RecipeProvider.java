// Stand-in for Minecraft's RecipeProvider: a data provider whose subclass builds recipes into a RecipeOutput.
package net.minecraft.data.recipes;

import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class RecipeProvider implements DataProvider {
    public RecipeProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {}

    protected void buildRecipes(RecipeOutput recipeOutput) {}

    // The unlock condition "the player has this item", as a test on an inventory stack.
    protected static Predicate<ItemStack> has(ItemLike item) {
        return stack -> stack.is(item.asItem());
    }
}
