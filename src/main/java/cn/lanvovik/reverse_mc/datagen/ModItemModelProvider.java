/*
 * Generates the suitcase item's model, whose parent is the closed suitcase block model.
 */
package cn.lanvovik.reverse_mc.datagen;

import cn.lanvovik.reverse_mc.item.ModItems;

import net.minecraft.data.PackOutput;
import net.neoforged.neoforge.client.model.generators.ItemModelProvider;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

public class ModItemModelProvider extends ItemModelProvider {
    public ModItemModelProvider(PackOutput output, ExistingFileHelper existingFileHelper) {
        super(output, "reverse_mc", existingFileHelper);
    }

    @Override
    protected void registerModels() {
        // The model file is named after the item's registry path.
        withExistingParent(ModItems.SUITCASE.getId().getPath(), modLoc("block/suitcase"));
    }
}
