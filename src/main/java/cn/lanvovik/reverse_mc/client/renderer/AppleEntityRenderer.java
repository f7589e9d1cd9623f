/*
 * Draws the apple entity by rendering the apple item's static model at the entity's position
 * instead of an entity model. The item is lifted, turned to the entity's yaw and shrunk to 90%.
 * When the entity reports it is casting, nothing is drawn.
 */
package cn.lanvovik.reverse_mc.client.renderer;

import cn.lanvovik.reverse_mc.entity.AppleEntity;
import cn.lanvovik.reverse_mc.item.ModItems;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Renders the {@code apple} entity using the {@code reverse_mc:apple} item model at a reduced scale.
 */
public class AppleEntityRenderer extends EntityRenderer<AppleEntity> {

    /**
     * Applied after the lift and rotation, so it shrinks only the item and not the 0.35 offset.
     */
    private static final float MODEL_SCALE = 0.9f;

    public AppleEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(AppleEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        if (entity.isCasting()) return; // not drawn while casting

        Minecraft mc = Minecraft.getInstance();
        // A new stack is built each frame, and only its item type affects the drawn model.
        ItemStack apple = new ItemStack(ModItems.APPLE.get());
        // The push/pop pair confines every transform to this item, so the pose stack returns
        // unchanged to the caller.
        poseStack.pushPose();
        // Lift the item slightly above the entity's position.
        poseStack.translate(0.0, 0.35, 0.0);
        // Example: a yaw of 90 gives a 90° turn about the Y axis, and a yaw of 0 gives 180°.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - entity.getYRot()));
        poseStack.scale(MODEL_SCALE, MODEL_SCALE, MODEL_SCALE);
        // The NONE context applies no display transforms for hand, GUI or ground. The entity id is
        // passed as the model's random seed, so the look stays stable per entity.
        mc.getItemRenderer().renderStatic(
                apple,
                ItemDisplayContext.NONE,
                packedLight,
                OverlayTexture.NO_OVERLAY,
                poseStack,
                buffer,
                entity.level(),
                entity.getId()
        );
        poseStack.popPose();
    }

    @Override
    public ResourceLocation getTextureLocation(AppleEntity entity) {
        return null; // items don't use an entity texture
    }
}
