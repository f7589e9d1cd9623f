/*
 * Draws a placed suitcase each frame by rendering its block state's baked model through the
 * client's block renderer, using the pose, light and overlay supplied by the block entity
 * dispatcher.
 */
package cn.lanvovik.reverse_mc.client.renderer;

import cn.lanvovik.reverse_mc.block.entity.PlacedSuitcaseBlockEntity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Renders a placed suitcase from the block's baked model.
 */
public class PlacedSuitcaseRenderer implements BlockEntityRenderer<PlacedSuitcaseBlockEntity> {

    /**
     * The context is not kept. The block renderer is fetched from the client instance on every
     * draw instead.
     */
    public PlacedSuitcaseRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void render(PlacedSuitcaseBlockEntity blockEntity, float partialTicks, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // The state is read fresh each frame, so a change to the block state shows up on the next
        // draw.
        BlockState state = blockEntity.getBlockState();

        // Render the static suitcase shell (box geometry) from the block's baked model.
        float openNess = blockEntity.getOpenNess(partialTicks);
        openNess      = 1.0F - openNess;
        openNess      = 1.0F - openNess * openNess * openNess;
        // The model is drawn in the block-local space that the dispatcher has already set on the
        // pose stack, with no extra translation or rotation.
        Minecraft.getInstance().getBlockRenderer().renderSingleBlock(state, poseStack, bufferSource, packedLight, packedOverlay);
    }

    @Override
    public boolean shouldRenderOffScreen(PlacedSuitcaseBlockEntity blockEntity) {
        // Returning true keeps the suitcase drawn even when its block position falls outside the
        // camera's view.
        return true;
    }
}
