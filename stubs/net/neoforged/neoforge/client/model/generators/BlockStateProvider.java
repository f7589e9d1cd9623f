// Stand-in for NeoForge's BlockStateProvider: block state variants and block item models a mod declares (none is written here).
package net.neoforged.neoforge.client.model.generators;

import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

public abstract class BlockStateProvider implements DataProvider {
    /** The block models a provider refers to. */
    public static class BlockModelProvider {
        /**
         * There is no existence check here; NeoForge throws when the model file is missing.
         */
        public ModelFile getExistingFile(ResourceLocation location) { return new ModelFile(location); }
    }

    protected final String modid;
    private final BlockModelProvider models = new BlockModelProvider();

    protected BlockStateProvider(PackOutput output, String modid, ExistingFileHelper existingFileHelper) { this.modid = modid; }

    protected abstract void registerStatesAndModels();

    public ResourceLocation modLoc(String path) { return ResourceLocation.fromNamespaceAndPath(modid, path); }

    public BlockModelProvider models() { return models; }

    public VariantBlockStateBuilder getVariantBuilder(Block block) { return new VariantBlockStateBuilder(block); }

    public void simpleBlockItem(Block block, ModelFile model) {}
}
