/*
 * Generates the placed suitcase's blockstate by giving each of the eight combinations of FACING
 * (north, east, south, west) and OPENED an existing model. Closed states use "block/suitcase" and
 * opened states use "block/suitcase1", each turned about the Y axis by 0, 90, 180 or 270 degrees
 * for north, east, south and west. The block's item form is also given the closed model.
 */
package cn.lanvovik.reverse_mc.datagen;

import cn.lanvovik.reverse_mc.block.ModBlocks;
import cn.lanvovik.reverse_mc.block.PlacedSuitcaseBlock;

import net.minecraft.core.Direction;
import net.minecraft.data.PackOutput;
import net.neoforged.neoforge.client.model.generators.BlockStateProvider;
import net.neoforged.neoforge.client.model.generators.ModelFile;
import net.neoforged.neoforge.client.model.generators.VariantBlockStateBuilder;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

public class ModBlockStateProvider extends BlockStateProvider {
    public ModBlockStateProvider(PackOutput output, ExistingFileHelper existingFileHelper) {
        // "reverse_mc" sets the namespace that modLoc resolves against, so the model paths below
        // are looked up under it.
        super(output, "reverse_mc", existingFileHelper);
    }

    @Override
    protected void registerStatesAndModels() {
        // getExistingFile requires these models to already exist in the resources; generation
        // fails if either one is missing.
        ModelFile suitcaseClosed = models().getExistingFile(modLoc("block/suitcase"));
        ModelFile suitcaseOpened = models().getExistingFile(modLoc("block/suitcase1"));

        VariantBlockStateBuilder builder = getVariantBuilder(ModBlocks.PLACED_SUITCASE.get());
        // The rotation steps by 90 degrees per facing, starting from north at 0; for example, EAST
        // maps to rotationY(90).
        builder.partialState().with(PlacedSuitcaseBlock.FACING, Direction.NORTH).with(PlacedSuitcaseBlock.OPENED, false)
                .modelForState().modelFile(suitcaseClosed).rotationY(0).addModel();
        builder.partialState().with(PlacedSuitcaseBlock.FACING, Direction.EAST).with(PlacedSuitcaseBlock.OPENED, false)
                .modelForState().modelFile(suitcaseClosed).rotationY(90).addModel();
        builder.partialState().with(PlacedSuitcaseBlock.FACING, Direction.SOUTH).with(PlacedSuitcaseBlock.OPENED, false)
                .modelForState().modelFile(suitcaseClosed).rotationY(180).addModel();
        builder.partialState().with(PlacedSuitcaseBlock.FACING, Direction.WEST).with(PlacedSuitcaseBlock.OPENED, false)
                .modelForState().modelFile(suitcaseClosed).rotationY(270).addModel();

        // The opened variants repeat the closed rotations exactly, so a suitcase keeps its facing
        // when it opens.
        builder.partialState().with(PlacedSuitcaseBlock.FACING, Direction.NORTH).with(PlacedSuitcaseBlock.OPENED, true)
                .modelForState().modelFile(suitcaseOpened).rotationY(0).addModel();
        builder.partialState().with(PlacedSuitcaseBlock.FACING, Direction.EAST).with(PlacedSuitcaseBlock.OPENED, true)
                .modelForState().modelFile(suitcaseOpened).rotationY(90).addModel();
        builder.partialState().with(PlacedSuitcaseBlock.FACING, Direction.SOUTH).with(PlacedSuitcaseBlock.OPENED, true)
                .modelForState().modelFile(suitcaseOpened).rotationY(180).addModel();
        builder.partialState().with(PlacedSuitcaseBlock.FACING, Direction.WEST).with(PlacedSuitcaseBlock.OPENED, true)
                .modelForState().modelFile(suitcaseOpened).rotationY(270).addModel();

        // The block item reuses the closed model.
        simpleBlockItem(ModBlocks.PLACED_SUITCASE.get(), suitcaseClosed);
    }
}
