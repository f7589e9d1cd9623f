// Stand-in for Minecraft's ShapedRecipeBuilder: rows of key characters and what each key is.
package net.minecraft.data.recipes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.ItemLike;

public class ShapedRecipeBuilder {
    private final Item result;
    private final int count;
    private final List<String> rows = new ArrayList<>();
    private final Map<Character, Ingredient> key = new LinkedHashMap<>();

    private ShapedRecipeBuilder(ItemLike result, int count) {
        this.result = result.asItem();
        this.count = count;
    }

    public static ShapedRecipeBuilder shaped(RecipeCategory category, ItemLike result) { return shaped(category, result, 1); }

    public static ShapedRecipeBuilder shaped(RecipeCategory category, ItemLike result, int count) {
        return new ShapedRecipeBuilder(result, count);
    }

    public ShapedRecipeBuilder define(Character symbol, ItemLike item) {
        key.put(symbol, Ingredient.of(item));
        return this;
    }

    public ShapedRecipeBuilder pattern(String row) {
        rows.add(row);
        return this;
    }

    /** Unlock conditions are not kept: no recipe book here. */
    public ShapedRecipeBuilder unlockedBy(String name, Predicate<ItemStack> criterion) { return this; }

    /**
     * Unlike the game, skips the checks for a missing unlock criterion and for defined but unused
     * keys; an undefined symbol throws NullPointerException and a row shorter than the first
     * throws StringIndexOutOfBoundsException, where the game rejects both.
     */
    public void save(RecipeOutput output) {
        int width = rows.get(0).length(), height = rows.size();
        NonNullList<Ingredient> ingredients = NonNullList.withSize(width * height, Ingredient.EMPTY);
        for (int r = 0; r < height; r++) {
            for (int c = 0; c < width; c++) {
                char ch = rows.get(r).charAt(c);
                if (ch != ' ') ingredients.set(r * width + c, key.get(ch));
            }
        }
        output.accept(BuiltInRegistries.ITEM.getKey(result), new ShapedRecipe(width, height, ingredients, new ItemStack(result, count)), null);
    }
}
