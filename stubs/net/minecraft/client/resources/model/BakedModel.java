// Stand-in for Minecraft's BakedModel: a baked block/item model; with no quads here it has no render types.
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public interface BakedModel {
    default List<RenderType> getRenderTypes(BlockState state, RandomSource random, ModelData data) { return List.of(); }
}
