/*
 * Decides whether an item, stack or block counts as gold, and how much food a stack gives when
 * eaten as gold. The gold checks first consult fixed vanilla sets and then fall back to
 * GoldRecipeCache. Their answer therefore also depends on the last refresh on the calling thread.
 * goldNutrition uses a fixed table and then falls back to item rarity.
 */
package cn.lanvovik.reverse_mc.util;

import java.util.Set;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A utility class.
 * <br>
 * It provides BASE LISTS of "gold items / blocks" and a REALTIME JUDGMENT FUNCTION
 */
public final class SpecialFoods {
    private SpecialFoods() {
    }


    /**
     * Matching is by item type alone, so stack count and components are ignored.
     */
    public static final Set<Item> EDIBLE_INGOTS = Set.of(
            Items.DIAMOND,
            Items.IRON_INGOT,
            Items.GOLD_INGOT,
            Items.NETHERITE_INGOT,
            Items.COPPER_INGOT
    );

    /**
     * Membership here is checked before the recipe cache, so these items count as gold even before
     * any refresh.
     */
    public static final Set<Item> BASE_GOLD_ITEMS = Set.of(
            Items.GOLD_INGOT,
            Items.GOLD_NUGGET,
            Items.GOLD_BLOCK,
            Items.RAW_GOLD,
            Items.RAW_GOLD_BLOCK,
            Items.GOLD_ORE,
            Items.DEEPSLATE_GOLD_ORE,
            Items.NETHER_GOLD_ORE,
            Items.GOLDEN_APPLE,
            Items.ENCHANTED_GOLDEN_APPLE,
            Items.GOLDEN_CARROT,
            Items.GILDED_BLACKSTONE
    );

    /**
     * These are the placeable counterparts of the base items, used when the check receives a block
     * state instead of a stack.
     */
    public static final Set<Block> BASE_GOLD_BLOCKS = Set.of(
            Blocks.GOLD_BLOCK,
            Blocks.RAW_GOLD_BLOCK,
            Blocks.GOLD_ORE,
            Blocks.DEEPSLATE_GOLD_ORE,
            Blocks.NETHER_GOLD_ORE,
            Blocks.GILDED_BLACKSTONE
    );


    public static boolean isEdibleIngot(ItemStack stack) {
        return EDIBLE_INGOTS.contains(stack.getItem());
    }

    public static boolean isGoldItem(ItemStack stack) {
        // A null or empty stack is rejected before any set is consulted.
        if (stack == null || stack.isEmpty()) return false;
        Item it = stack.getItem();
        return BASE_GOLD_ITEMS.contains(it) || GoldRecipeCache.isRecipeGoldItem(it);
    }

    public static boolean isGoldBlock(BlockState state) {
        Block b = state.getBlock();
        // A block counts as gold if it is in the base set, or if its block item came from a gold
        // crafting recipe in the current snapshot.
        return BASE_GOLD_BLOCKS.contains(b) || GoldRecipeCache.isRecipeGoldBlock(b);
    }

    /**
     * Food points of gold items
     */
    public static int goldNutrition(ItemStack stack) {
        // A null or empty stack gives no food points.
        if (stack == null || stack.isEmpty()) return 0;
        Item it = stack.getItem();

        // The checks run top to bottom, and a listed item returns its fixed value. For example,
        // GOLDEN_APPLE returns 9 and never reaches the rarity switch.
        if (it == Items.GOLD_NUGGET) return 2;
        if (it == Items.RAW_GOLD) return 4;
        if (it == Items.GILDED_BLACKSTONE) return 4;
        if (it == Items.GOLD_INGOT) return 5;
        if (it == Items.GOLD_ORE || it == Items.DEEPSLATE_GOLD_ORE || it == Items.NETHER_GOLD_ORE) return 6;
        if (it == Items.GOLDEN_CARROT) return 6;
        if (it == Items.GOLD_BLOCK || it == Items.RAW_GOLD_BLOCK) return 8;
        if (it == Items.GOLDEN_APPLE) return 9;
        if (it == Items.ENCHANTED_GOLDEN_APPLE) return 12;

        // for other items, eat based on their rarity
        return switch (stack.getRarity()) {
            // This method does not check whether the stack is gold, so any other non-empty stack
            // gets a value here. For example, a RARE stack gives 9 and a common one gives 4.
            case UNCOMMON -> 6;
            case RARE -> 9;
            case EPIC -> 12;
            default -> 4;
        };
    }
}
