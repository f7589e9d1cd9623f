/*
 * Draws the radio block's own model floating above its block and bobbing up and down over time.
 * Each frame, render takes a sine offset from the level's game time plus the partial tick and
 * lifts the pose by that offset. It then tints the model with the block's colour-handler colour
 * and draws it once for each render type the model reports. The push and pop around the drawing
 * keep the lift from carrying over into later rendering.
 */
package cn.lanvovik.reverse_mc.client.renderer;

import cn.lanvovik.reverse_mc.block.entity.RadioBlockEntity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.RenderTypeHelper;
import net.neoforged.neoforge.client.model.data.ModelData;

public class RadioBlockEntityRenderer implements BlockEntityRenderer<RadioBlockEntity> {

    public RadioBlockEntityRenderer(BlockEntityRendererProvider.Context context) {}

    /**
     * Together with FLOAT_AMP, this keeps the model between 0.43 and 0.67 blocks above the block's
     * origin.
     */
    private static final double FLOAT_BASE = 0.55;  // base height above block
    private static final double FLOAT_AMP = 0.12;   // bob amplitude

    @Override
    public void render(RadioBlockEntity blockEntity, float partialTick, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        Minecraft mc = Minecraft.getInstance();
        Level level = blockEntity.getLevel();
        BlockState state = blockEntity.getBlockState();

        // With no level, time stays at zero, so the offset comes only from partialTick.
        long gameTime = level != null ? level.getGameTime() : 0L;
        // Advancing 0.12 radians per tick gives a cycle of about 52.4 ticks. For example, at
        // gameTime 13 with partialTick 0, sin(1.56) is close to 1, so the offset is close to
        // +0.12.
        double bob = Math.sin((gameTime + partialTick) * 0.12) * FLOAT_AMP;

        poseStack.pushPose();
        poseStack.translate(0.0, FLOAT_BASE + bob, 0.0);

        BakedModel model = mc.getBlockRenderer().getBlockModel(state);
        BlockColors blockColors = mc.getBlockColors();
        // Asks for tint index 0 and splits the packed RGB into 0–1 floats. For example, 0xFF8000
        // gives r=1, g≈0.502, b=0.
        int color = blockColors.getColor(state, level, blockEntity.getBlockPos(), 0);
        float r = ((color >> 16) & 0xFF) / 255f;
        float g = ((color >> 8) & 0xFF) / 255f;
        float b = (color & 0xFF) / 255f;

        ModelBlockRenderer modelRenderer = mc.getBlockRenderer().getModelRenderer();
        // A fixed seed makes the model's render-type query give the same answer every frame.
        RandomSource random = RandomSource.create(42L);
        ModelData modelData = ModelData.EMPTY;

        for (RenderType renderType : model.getRenderTypes(state, random, modelData)) {
            // The block layer is mapped to an entity render type because the buffers come from the
            // entity-style MultiBufferSource.
            RenderType entityRenderType = RenderTypeHelper.getEntityRenderType(renderType, false);
            // The original block render type goes last so the model can choose the quads for that
            // layer.
            modelRenderer.renderModel(
                    poseStack.last(),
                    bufferSource.getBuffer(entityRenderType),
                    state,
                    model,
                    r, g, b,
                    packedLight,
                    packedOverlay,
                    modelData,
                    renderType);
        }

        poseStack.popPose();
    }

    @Override
    public boolean shouldRenderOffScreen(RadioBlockEntity blockEntity) {
        // Visibility follows the default bounds check for this block entity.
        return false;
    }
}
