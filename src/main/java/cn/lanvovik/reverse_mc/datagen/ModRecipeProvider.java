/*
 * Generates the crafting recipes for the mod's items and blocks as data-generation output: one
 * shapeless recipe and twenty-one shaped ones. The data generator constructs the provider and then
 * calls buildRecipes once, passing the sink that receives each finished recipe. Every recipe is
 * built by a builder chain that names the result and category, lays out ingredients, adds an
 * unlock criterion and hands the result to that sink. Several recipes consume outputs of others:
 * the Hoffmann knot, transmutator and harmonizer feed the umbrella, pigeon and dove base, and the
 * blank floppy feeds the four other floppies.
 */
package cn.lanvovik.reverse_mc.datagen;

import cn.lanvovik.reverse_mc.block.ModBlocks;
import cn.lanvovik.reverse_mc.item.ModItems;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.data.recipes.RecipeProvider;
import net.minecraft.data.recipes.ShapedRecipeBuilder;
import net.minecraft.data.recipes.ShapelessRecipeBuilder;

/**
 * Each recipe saved here gets an id derived from its result item, so every result appears only
 * once; a second recipe for the same result would need an explicit id in save, or the two would
 * collide.
 */
public class ModRecipeProvider extends RecipeProvider {

    /**
     * The registry lookup future goes straight to the base class, which waits for it before asking
     * for recipes, so nothing here has to resolve it.
     */
    public ModRecipeProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        super(output, registries);
    }

    /**
     * Each chain ends in save, which needs at least one unlockedBy criterion. The criterion
     * unlocks the recipe in the player's recipe book once the named item is in the inventory; it
     * does not restrict crafting. With no result count given, each recipe yields one item.
     */
    @Override
    protected void buildRecipes(RecipeOutput recipeOutput) {
        // Shapeless, so the book and clock may sit in any two slots of the grid; the recipe is
        // unlocked by holding the book alone.
        ShapelessRecipeBuilder.shapeless(RecipeCategory.MISC, ModItems.RAINSTORM_HANDBOOK.get())
                .requires(net.minecraft.world.item.Items.BOOK)
                .requires(net.minecraft.world.item.Items.CLOCK)
                .unlockedBy("has_book", has(net.minecraft.world.item.Items.BOOK))
                .save(recipeOutput);

        // In a shaped recipe every non-space pattern character must have a matching define, and
        // every defined key must be used. This one takes 4 obsidian in the corners, a clock above
        // a chest, 2 eyes of ender on either side of it, and a book and quill at the bottom.
        ShapedRecipeBuilder.shaped(RecipeCategory.TOOLS, ModItems.SUITCASE.get())
                .pattern("oco")
                .pattern("ehe")
                .pattern("obo")
                .define('o', net.minecraft.world.level.block.Blocks.OBSIDIAN)
                .define('c', net.minecraft.world.item.Items.CLOCK)
                .define('h', net.minecraft.world.level.block.Blocks.CHEST)
                .define('e', net.minecraft.world.item.Items.ENDER_EYE)
                .define('b', net.minecraft.world.item.Items.WRITABLE_BOOK)
                .unlockedBy("has_chest", has(net.minecraft.world.level.block.Blocks.CHEST))
                .save(recipeOutput);

        // Counting the pattern gives 5 blue wool, 3 leather and 1 cyan dye; the key 'g' stands for
        // the dye here, not glass or gold as in other recipes.
        ShapedRecipeBuilder.shaped(RecipeCategory.COMBAT, ModItems.HAT.get())
                .pattern("blb")
                .pattern("lgl")
                .pattern("bbb")
                .define('b', net.minecraft.world.item.Items.BLUE_WOOL)
                .define('l', net.minecraft.world.item.Items.LEATHER)
                .define('g', net.minecraft.world.item.Items.CYAN_DYE)
                .unlockedBy("has_leather", has(net.minecraft.world.item.Items.LEATHER))
                .save(recipeOutput);

        // A row of 3 glass over redstone, glowstone dust and redstone, over 3 iron ingots; the
        // uppercase 'E' is a separate key from any lowercase 'e' in other recipes because keys are
        // case-sensitive.
        ShapedRecipeBuilder.shaped(RecipeCategory.TOOLS, ModItems.LUMINOUS_CHRONOMETER.get())
                .pattern("ggg")
                .pattern("rEr")
                .pattern("iii")
                .define('g', net.minecraft.world.level.block.Blocks.GLASS)
                .define('r', net.minecraft.world.item.Items.REDSTONE)
                .define('E', net.minecraft.world.item.Items.GLOWSTONE_DUST)
                .define('i', net.minecraft.world.item.Items.IRON_INGOT)
                .unlockedBy("has_glowstone", has(net.minecraft.world.item.Items.GLOWSTONE_DUST))
                .save(recipeOutput);

        // The spaces in the bottom row are empty slots, so only the centre bottom holds the
        // transmutator and both bottom corners must stay empty. This recipe needs the outputs of
        // the knot, harmonizer and transmutator recipes further down.
        ShapedRecipeBuilder.shaped(RecipeCategory.COMBAT, ModItems.EQUILIBRIUM_UMBRELLA.get())
                .pattern("pKp")
                .pattern("sHs")
                .pattern(" T ")
                .define('p', net.minecraft.world.item.Items.PHANTOM_MEMBRANE)
                .define('K', ModItems.HOFFMANN_KNOT.get())
                .define('s', net.minecraft.world.item.Items.STICK)
                .define('H', ModItems.HARMONIZER.get())
                .define('T', ModItems.TRANSMUTATOR.get())
                .unlockedBy("has_hoffmann_knot", has(ModItems.HOFFMANN_KNOT.get()))
                .save(recipeOutput);

        // Takes 5 iron ingots, 1 asymmetric nuclide R, 2 afflatus shards and 1 redstone. The shard
        // is a block entry, and define takes the item form of the block.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.TRANSMUTATOR.get())
                .pattern("iii")
                .pattern("iNi")
                .pattern("aRa")
                .define('i', net.minecraft.world.item.Items.IRON_INGOT)
                .define('N', ModItems.ASYMMETRIC_NUCLIDE_R.get())
                .define('a', ModBlocks.AFFLATUS_SHARD.get())
                .define('R', net.minecraft.world.item.Items.REDSTONE)
                .unlockedBy("has_asymmetric_nuclide_r", has(ModItems.ASYMMETRIC_NUCLIDE_R.get()))
                .save(recipeOutput);

        // Shares the nuclide ingredient and unlock trigger with the transmutator, so both recipes
        // appear in the book together; the grid is 4 gold, 1 diamond, 1 nuclide, 2 iron and 1
        // paper.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.HARMONIZER.get())
                .pattern("gDg")
                .pattern("gNg")
                .pattern("ipi")
                .define('g', net.minecraft.world.item.Items.GOLD_INGOT)
                .define('D', net.minecraft.world.item.Items.DIAMOND)
                .define('N', ModItems.ASYMMETRIC_NUCLIDE_R.get())
                .define('i', net.minecraft.world.item.Items.IRON_INGOT)
                .define('p', net.minecraft.world.item.Items.PAPER)
                .unlockedBy("has_asymmetric_nuclide_r", has(ModItems.ASYMMETRIC_NUCLIDE_R.get()))
                .save(recipeOutput);

        // Uses two transmutators, one harmonizer and one knot, so crafting one pigeon means first
        // crafting those intermediates, plus 2 iron blocks, 2 afflatus shards and a gold block.
        ShapedRecipeBuilder.shaped(RecipeCategory.REDSTONE, ModBlocks.METEOROLOGICAL_PIGEON.get())
                .pattern("iKi")
                .pattern("THT")
                .pattern("aGa")
                .define('i', net.minecraft.world.level.block.Blocks.IRON_BLOCK)
                .define('K', ModItems.HOFFMANN_KNOT.get())
                .define('T', ModItems.TRANSMUTATOR.get())
                .define('H', ModItems.HARMONIZER.get())
                .define('a', ModBlocks.AFFLATUS_SHARD.get())
                .define('G', net.minecraft.world.level.block.Blocks.GOLD_BLOCK)
                .unlockedBy("has_hoffmann_knot", has(ModItems.HOFFMANN_KNOT.get()))
                .save(recipeOutput);

        // Symmetric in both directions: obsidian in the 4 corners, iron ingots on the 4 edges and
        // redstone in the centre.
        ShapedRecipeBuilder.shaped(RecipeCategory.REDSTONE, ModBlocks.SAMPLER.get())
                .pattern("oio")
                .pattern("iri")
                .pattern("oio")
                .define('o', net.minecraft.world.level.block.Blocks.OBSIDIAN)
                .define('i', net.minecraft.world.item.Items.IRON_INGOT)
                .define('r', net.minecraft.world.item.Items.REDSTONE)
                .unlockedBy("has_obsidian", has(net.minecraft.world.level.block.Blocks.OBSIDIAN))
                .save(recipeOutput);

        // Seven string, with the bottom-left and bottom-right slots empty because of the spaces in
        // the last row.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.HOFFMANN_KNOT.get())
                .pattern("sss")
                .pattern("sss")
                .pattern(" s ")
                .define('s', net.minecraft.world.item.Items.STRING)
                .unlockedBy("has_string", has(net.minecraft.world.item.Items.STRING))
                .save(recipeOutput);

        // The top row is iron, gold, cornflower from left to right; five emeralds fill the rest of
        // the grid around the central jukebox.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModBlocks.RADIO.get())
                .pattern("igc")
                .pattern("eJe")
                .pattern("eee")
                .define('i', net.minecraft.world.item.Items.IRON_INGOT)
                .define('g', net.minecraft.world.item.Items.GOLD_INGOT)
                .define('c', net.minecraft.world.item.Items.CORNFLOWER)
                .define('e', net.minecraft.world.item.Items.EMERALD)
                .define('J', net.minecraft.world.item.Items.JUKEBOX)
                .unlockedBy("has_jukebox", has(net.minecraft.world.item.Items.JUKEBOX))
                .save(recipeOutput);

        // Lowercase 'i' is an iron ingot and uppercase 'I' an iron block, so the top row needs 2
        // ingots and the bottom row 3 full blocks.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModBlocks.FLOPPY_DISK_PRINTING_STAND.get())
                .pattern("igi")
                .pattern("rCr")
                .pattern("III")
                .define('i', net.minecraft.world.item.Items.IRON_INGOT)
                .define('g', net.minecraft.world.level.block.Blocks.GLASS)
                .define('r', net.minecraft.world.item.Items.REDSTONE)
                .define('C', net.minecraft.world.item.Items.CRAFTING_TABLE)
                .define('I', net.minecraft.world.level.block.Blocks.IRON_BLOCK)
                .unlockedBy("has_crafting_table", has(net.minecraft.world.item.Items.CRAFTING_TABLE))
                .save(recipeOutput);
        // Redstone in the corners, paper on the edges and an iron ingot in the centre; its result
        // is the base ingredient 'B' of the four floppy recipes that follow.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.BLANK_FLOPPY.get())
                .pattern("rpr")
                .pattern("pip")
                .pattern("rpr")
                .define('r', net.minecraft.world.item.Items.REDSTONE)
                .define('p', net.minecraft.world.item.Items.PAPER)
                .define('i', net.minecraft.world.item.Items.IRON_INGOT)
                .unlockedBy("has_blank_floppy", has(ModItems.BLANK_FLOPPY.get()))
                .save(recipeOutput);

        // Each floppy variant below keeps one blank floppy in the centre and fills the two side
        // slots and the four corners, or the top and bottom slots, with paired materials. Here
        // that is 4 redstone, 2 lightning rods and 2 glowstone dust.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.ELECTRIC_FLOPPY.get())
                .pattern("rLr")
                .pattern("gBg")
                .pattern("rLr")
                .define('r', net.minecraft.world.item.Items.REDSTONE)
                .define('L', net.minecraft.world.item.Items.LIGHTNING_ROD)
                .define('g', net.minecraft.world.item.Items.GLOWSTONE_DUST)
                .define('B', ModItems.BLANK_FLOPPY.get())
                .unlockedBy("has_blank_floppy", has(ModItems.BLANK_FLOPPY.get()))
                .save(recipeOutput);

        // The corners take 4 ender pearls and the edges 4 amethyst shards around the blank floppy.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.SYNC_FLOPPY.get())
                .pattern("eae")
                .pattern("aBa")
                .pattern("eae")
                .define('e', net.minecraft.world.item.Items.ENDER_PEARL)
                .define('a', net.minecraft.world.item.Items.AMETHYST_SHARD)
                .define('B', ModItems.BLANK_FLOPPY.get())
                .unlockedBy("has_blank_floppy", has(ModItems.BLANK_FLOPPY.get()))
                .save(recipeOutput);

        // Gold ingots go in the 4 corners, apples above and below the floppy, and emeralds to its
        // left and right.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.ABUNDANT_FLOPPY.get())
                .pattern("gAg")
                .pattern("eBe")
                .pattern("gAg")
                .define('g', net.minecraft.world.item.Items.GOLD_INGOT)
                .define('A', net.minecraft.world.item.Items.APPLE)
                .define('e', net.minecraft.world.item.Items.EMERALD)
                .define('B', ModItems.BLANK_FLOPPY.get())
                .unlockedBy("has_blank_floppy", has(ModItems.BLANK_FLOPPY.get()))
                .save(recipeOutput);

        // Same frame as the abundant floppy with ghast tears in place of apples and golden carrots
        // in place of emeralds; because both keep gold in the corners, the grids differ only in
        // those four middle-edge slots.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.SUPPORT_FLOPPY.get())
                .pattern("gTg")
                .pattern("cBc")
                .pattern("gTg")
                .define('g', net.minecraft.world.item.Items.GOLD_INGOT)
                .define('T', net.minecraft.world.item.Items.GHAST_TEAR)
                .define('c', net.minecraft.world.item.Items.GOLDEN_CARROT)
                .define('B', ModItems.BLANK_FLOPPY.get())
                .unlockedBy("has_blank_floppy", has(ModItems.BLANK_FLOPPY.get()))
                .save(recipeOutput);

        // Two trial blades stacked in the centre column, with the justice heart to the left and
        // the law soul to the right of the lower one and a netherite ingot under them; all four
        // corners stay empty.
        ShapedRecipeBuilder.shaped(RecipeCategory.COMBAT, ModItems.FLAMBERGE.get())
                .pattern(" T ")
                .pattern("HTL")
                .pattern(" I ")
                .define('H', ModItems.JUSTICE_HEART.get())
                .define('T', ModItems.TRIAL_BLADE.get())
                .define('L', ModItems.LAW_SOUL.get())
                .define('I', net.minecraft.world.item.Items.NETHERITE_INGOT)
                .unlockedBy("has_trial_blade", has(ModItems.TRIAL_BLADE.get()))
                .save(recipeOutput);

        // Six iron blocks fill the top and bottom rows; the middle row is a shard, the iron axe
        // and a shard.
        ShapedRecipeBuilder.shaped(RecipeCategory.COMBAT, ModItems.HAND_ADZ.get())
                .pattern("III")
                .pattern("SAS")
                .pattern("III")
                .define('I', net.minecraft.world.level.block.Blocks.IRON_BLOCK)
                .define('S', ModBlocks.AFFLATUS_SHARD.get())
                .define('A', net.minecraft.world.item.Items.IRON_AXE)
                .unlockedBy("has_iron_axe", has(net.minecraft.world.item.Items.IRON_AXE))
                .save(recipeOutput);

        // The layout is not symmetric: a lever top left and a redstone block bottom left, with the
        // fire charge on the right of the middle row. Shaped matching also accepts the horizontal
        // mirror image, so the flipped layout crafts the same item. It uses 5 iron blocks in
        // total.
        ShapedRecipeBuilder.shaped(RecipeCategory.TRANSPORTATION, ModItems.RED38.get())
                .pattern("LII")
                .pattern("IPF")
                .pattern("RII")
                .define('L', net.minecraft.world.item.Items.LEVER)
                .define('I', net.minecraft.world.level.block.Blocks.IRON_BLOCK)
                .define('P', net.minecraft.world.item.Items.PHANTOM_MEMBRANE)
                .define('F', net.minecraft.world.item.Items.FIRE_CHARGE)
                .define('R', net.minecraft.world.level.block.Blocks.REDSTONE_BLOCK)
                .unlockedBy("has_phantom_membrane", has(net.minecraft.world.item.Items.PHANTOM_MEMBRANE))
                .save(recipeOutput);

        // Six blue wool in a cup shape around one iron ingot; the bottom corners are empty.
        ShapedRecipeBuilder.shaped(RecipeCategory.COMBAT, ModItems.ELCHGEWEIH.get())
                .pattern("WWW")
                .pattern("WIW")
                .pattern(" W ")
                .define('W', net.minecraft.world.level.block.Blocks.BLUE_WOOL)
                .define('I', net.minecraft.world.item.Items.IRON_INGOT)
                .unlockedBy("has_blue_wool", has(net.minecraft.world.level.block.Blocks.BLUE_WOOL))
                .save(recipeOutput);

        // A stone top row, the transmutator, nuclide and harmonizer across the middle, and 3
        // afflatus shards along the bottom; unlocked by holding a transmutator, which itself needs
        // the nuclide.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModBlocks.WEATHER_DOVE_BASE.get())
                .pattern("SSS")
                .pattern("TNH")
                .pattern("AAA")
                .define('S', net.minecraft.world.level.block.Blocks.STONE)
                .define('T', ModItems.TRANSMUTATOR.get())
                .define('N', ModItems.ASYMMETRIC_NUCLIDE_R.get())
                .define('H', ModItems.HARMONIZER.get())
                .define('A', ModBlocks.AFFLATUS_SHARD.get())
                .unlockedBy("has_transmutator", has(ModItems.TRANSMUTATOR.get()))
                .save(recipeOutput);
    }
}
