// Stand-in for Minecraft's ShapedRecipeBuilder: rows of key characters, what each key is, and the unlock conditions.
package net.minecraft.data.recipes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.ItemLike;

public class ShapedRecipeBuilder {
    private final RecipeCategory category;
    private final Item result;
    private final int count;
    private final List<String> rows = new ArrayList<>();
    private final Map<Character, Ingredient> key = new LinkedHashMap<>();
    private final Map<String, Predicate<ItemStack>> criteria = new LinkedHashMap<>();

    private ShapedRecipeBuilder(RecipeCategory category, ItemLike result, int count) {
        this.category = category;
        this.result = result.asItem();
        this.count = count;
    }

    public static ShapedRecipeBuilder shaped(RecipeCategory category, ItemLike result) { return shaped(category, result, 1); }

    public static ShapedRecipeBuilder shaped(RecipeCategory category, ItemLike result, int count) {
        return new ShapedRecipeBuilder(category, result, count);
    }

    public ShapedRecipeBuilder define(Character symbol, ItemLike item) {
        if (key.containsKey(symbol)) throw new IllegalArgumentException("Symbol '" + symbol + "' is already defined!");
        if (symbol == ' ') throw new IllegalArgumentException("Symbol ' ' (whitespace) is reserved and cannot be defined");
        key.put(symbol, Ingredient.of(item));
        return this;
    }

    public ShapedRecipeBuilder pattern(String row) {
        if (!rows.isEmpty() && row.length() != rows.get(0).length()) throw new IllegalArgumentException("Pattern must be the same width on every line!");
        rows.add(row);
        return this;
    }

    public ShapedRecipeBuilder unlockedBy(String name, Predicate<ItemStack> criterion) {
        criteria.put(name, criterion);
        return this;
    }

    public void save(RecipeOutput output) {
        if (criteria.isEmpty()) throw new IllegalStateException("No way of obtaining recipe " + BuiltInRegistries.ITEM.getKey(result));
        if (rows.isEmpty()) throw new IllegalStateException("No pattern is defined for shaped recipe " + BuiltInRegistries.ITEM.getKey(result) + "!");
        Set<Character> unused = new LinkedHashSet<>(key.keySet());
        int width = rows.get(0).length(), height = rows.size();
        NonNullList<Ingredient> ingredients = NonNullList.withSize(width * height, Ingredient.EMPTY);
        for (int r = 0; r < height; r++) {
            for (int c = 0; c < width; c++) {
                char ch = rows.get(r).charAt(c);
                if (ch == ' ') continue;
                Ingredient ing = key.get(ch);
                if (ing == null) throw new IllegalStateException("Pattern references symbol '" + ch + "' but it's not defined in the key");
                unused.remove(ch);
                ingredients.set(r * width + c, ing);
            }
        }
        if (!unused.isEmpty()) throw new IllegalStateException("Ingredients are defined but not used in pattern for recipe: " + unused);
        output.accept(BuiltInRegistries.ITEM.getKey(result), new ShapedRecipe(width, height, ingredients, new ItemStack(result, count)), null);
    }
}
