// Stand-in for Minecraft's BlockRenderDispatcher: block models and the model renderer (draws nothing).
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    private final ModelBlockRenderer modelRenderer = new ModelBlockRenderer();

    /**
     * Gives a new empty model here, not the state's baked model.
     */
    public BakedModel getBlockModel(BlockState state) { return new BakedModel() {}; }

    public ModelBlockRenderer getModelRenderer() { return modelRenderer; }

    public void renderSingleBlock(BlockState state, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {}
}
