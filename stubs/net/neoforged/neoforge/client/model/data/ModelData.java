// Stand-in for NeoForge's ModelData: extra data a baked model is drawn with (always empty here).
package net.neoforged.neoforge.client.model.data;

public final class ModelData {
    public static final ModelData EMPTY = new ModelData();

    private ModelData() {}
}
