// Stand-in for NeoForge's ItemModelProvider: item models a mod declares, with their parent model (none is written here).
package net.neoforged.neoforge.client.model.generators;

import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

public abstract class ItemModelProvider implements DataProvider {
    protected final String modid;

    protected ItemModelProvider(PackOutput output, String modid, ExistingFileHelper existingFileHelper) { this.modid = modid; }

    protected abstract void registerModels();

    public ResourceLocation modLoc(String path) { return ResourceLocation.fromNamespaceAndPath(modid, path); }

    /**
     * Unlike NeoForge, the parent's existence goes unchecked here.
     */
    public ModelFile withExistingParent(String name, ResourceLocation parent) { return new ModelFile(modLoc("item/" + name)); }
}
