// Stand-in for NeoForge's ItemModelProvider: item models a mod declares, kept by name as their parent model.
package net.neoforged.neoforge.client.model.generators;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

public abstract class ItemModelProvider implements DataProvider {
    protected final String modid;
    private final Map<String, ResourceLocation> parents = new LinkedHashMap<>();

    protected ItemModelProvider(PackOutput output, String modid, ExistingFileHelper existingFileHelper) { this.modid = modid; }

    protected abstract void registerModels();

    public ResourceLocation modLoc(String path) { return ResourceLocation.fromNamespaceAndPath(modid, path); }

    public ModelFile withExistingParent(String name, ResourceLocation parent) {
        parents.put(name, parent);
        return new ModelFile(modLoc("item/" + name));
    }
}
