// Stand-in for NeoForge's ModelFile: a model by its resource location.
package net.neoforged.neoforge.client.model.generators;

import net.minecraft.resources.ResourceLocation;

public class ModelFile {
    public ModelFile(ResourceLocation location) {}
}
