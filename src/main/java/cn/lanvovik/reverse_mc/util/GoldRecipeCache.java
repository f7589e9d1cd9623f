/*
 * Keeps a per-thread snapshot of every item and block produced by a crafting recipe that takes a
 * gold ingot or gold nugget as an ingredient. refresh(Level) rebuilds the snapshot by scanning all
 * recipes. It reuses the existing snapshot while the recipe manager is unchanged and the snapshot
 * is younger than 600 game ticks. isRecipeGoldItem and isRecipeGoldBlock only read the current
 * thread's snapshot. Until refresh has run on that thread, they return false for everything.
 */
package cn.lanvovik.reverse_mc.util;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public final class GoldRecipeCache {

    /**
     * The manager is held weakly, so a replaced RecipeManager can be collected while a snapshot
     * still refers to it. It is compared by identity in refresh.
     */
    private record Snapshot(
            WeakReference<RecipeManager> manager,
            long at,
            Set<Item> items,
            Set<Block> blocks
    ) {}

    /**
     * Each thread, such as the server and client threads, keeps its own snapshot. The initial
     * value holds a null manager and empty sets, so the first refresh on any thread always
     * rebuilds.
     */
    private static final ThreadLocal<Snapshot> CACHE =
            ThreadLocal.withInitial(() -> new Snapshot(new WeakReference<>(null), Long.MIN_VALUE, Set.of(), Set.of()));

    /**
     * At the standard 20 ticks per second, 600 ticks is 30 seconds.
     */
    private static final long CACHE_LIFETIME_TICKS = 600L;

    private GoldRecipeCache() {}

    public static void refresh(Level level) {
        RecipeManager rm = level.getRecipeManager();
        long now = level.getGameTime();

        Snapshot cached = CACHE.get();
        // The snapshot is reused only when all three checks hold. For a snapshot built at tick
        // 1000, a call at 1599 reuses it. A call at 1600 rebuilds it, and so does a call at 900,
        // because time moved backwards.
        if (rm == cached.manager().get() && now >= cached.at() && now - cached.at() < CACHE_LIFETIME_TICKS) {
            return;
        }

        Set<Item> items = new HashSet<>();
        Set<Block> blocks = new HashSet<>();
        ItemStack goldIngot = new ItemStack(Items.GOLD_INGOT);
        ItemStack goldNugget = new ItemStack(Items.GOLD_NUGGET);

        for (RecipeHolder<?> holder : rm.getRecipes()) {
            Recipe<?> recipe = holder.value();
            // Only crafting recipes are considered, so smelting, smithing and other recipe types
            // never add entries.
            if (!(recipe instanceof CraftingRecipe) || !recipeContainsGold(recipe, goldIngot, goldNugget)) continue;

            ItemStack result = recipe.getResultItem(level.registryAccess());
            if (result == null || result.isEmpty()) continue;

            Item it = result.getItem();
            items.add(it);
            // A block item also records its block, so a placed block can be matched by
            // isRecipeGoldBlock.
            if (it instanceof BlockItem bi) blocks.add(bi.getBlock());
        }

        // Immutable copies are stored, so a reader cannot alter the shared snapshot.
        CACHE.set(new Snapshot(
                new WeakReference<>(rm),
                now,
                Set.copyOf(items),
                Set.copyOf(blocks)
        ));
    }

    public static boolean isRecipeGoldItem(Item item) {
        return CACHE.get().items().contains(item);
    }

    public static boolean isRecipeGoldBlock(Block block) {
        return CACHE.get().blocks().contains(block);
    }

    /**
     * Each ingredient is tested against a single ingot or nugget, so tag-based ingredients that
     * accept gold also count. A recipe with no ingredients returns false.
     */
    private static boolean recipeContainsGold(Recipe<?> recipe, ItemStack goldIngot, ItemStack goldNugget) {
        for (Ingredient ing : recipe.getIngredients()) {
            if (ing.test(goldIngot) || ing.test(goldNugget)) return true;
        }
        return false;
    }
}
