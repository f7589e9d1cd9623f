/*
 * Renders the entity through GeckoLib, using the red38 geometry and texture shared with the item
 * and a separate entity animation file. Orientation comes from the entity's own interpolated yaw,
 * pitch and bank, not from the yaw GeckoLib passes in. Pitch and roll pivot half a block above the
 * model origin.
 */
package cn.lanvovik.reverse_mc.client.renderer;

import cn.lanvovik.reverse_mc.entity.red38.Red38Entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public final class Red38EntityRenderer extends GeoEntityRenderer<Red38Entity> {

    public Red38EntityRenderer(EntityRendererProvider.Context context) {
        // The anonymous model returns fixed paths for every instance: geometry from geo/item and
        // animations from animations/entity.
        super(context, new GeoModel<>() {
            @Override
            public ResourceLocation getModelResource(Red38Entity entity) {
                return ResourceLocation.fromNamespaceAndPath("reverse_mc", "geo/item/red38.geo.json");
            }

            @Override
            public ResourceLocation getTextureResource(Red38Entity entity) {
                return ResourceLocation.fromNamespaceAndPath("reverse_mc", "textures/item/red38.png");
            }

            @Override
            public ResourceLocation getAnimationResource(Red38Entity entity) {
                return ResourceLocation.fromNamespaceAndPath("reverse_mc", "animations/entity/red38.animation.json");
            }
        });
    }

    @Override
    protected void applyRotations(Red38Entity entity, PoseStack pose, float age, float yaw, float partialTick, float scale) {
        // All three angles are read from the entity at partialTick, so the yaw parameter is
        // ignored.
        float renderYaw = entity.renderYaw(partialTick);
        float renderPitch = entity.renderPitch(partialTick);
        float renderRoll = entity.renderBank(partialTick);
        // Yaw is applied first, so the pitch and roll below turn about the already-yawed axes. For
        // example, a yaw of 90 gives a 90-degree turn.
        pose.mulPose(Axis.YP.rotationDegrees(180.0F - renderYaw));
        // Lifting by 0.5, rotating, and then lowering by 0.5 makes pitch and roll pivot at half a
        // block up instead of at the base.
        pose.translate(0.0, 0.5, 0.0);
        pose.mulPose(Axis.XP.rotationDegrees(-renderPitch));
        pose.mulPose(Axis.ZP.rotationDegrees(-renderRoll));
        pose.translate(0.0, -0.5, 0.0);
    }
}
