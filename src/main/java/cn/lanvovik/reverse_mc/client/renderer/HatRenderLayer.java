package cn.lanvovik.reverse_mc.client.renderer;

import cn.lanvovik.reverse_mc.item.ModItems;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * 草帽渲染层：头盔栏是草帽时，把草帽物品模型画在头上。
 * <p>
 * Added to the player renderers (every skin model) and the armor stand renderer. The hat is
 * placed the same way as in the Curios head slot (see HatCurioRenderer), so both look alike.
 */
public class HatRenderLayer<T extends LivingEntity, M extends HumanoidModel<T>> extends RenderLayer<T, M> {

    public HatRenderLayer(RenderLayerParent<T, M> renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
                       T entity, float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        ItemStack stack = entity.getItemBySlot(EquipmentSlot.HEAD);
        // Only the helmet slot is checked. A hat worn elsewhere is not drawn by this layer.
        if (stack.isEmpty() || !stack.is(ModItems.HAT.get())) return;

        // Everything below is undone by the matching popPose, so later layers see the caller's
        // pose unchanged.
        poseStack.pushPose();

        // 将 HEAD 部位的 ModelPart 变换压入矩阵，使物品跟随头部转动
        this.getParentModel().head.translateAndRotate(poseStack);

        // 定位：translate 向上 + rotate 180 + scale 0.625（与 Curios 头饰一致）
        poseStack.translate(0, -0.25f, 0);
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0f));
        // Negative Y and Z scale flips the item back upright after the head model's transform;
        // 0.625 shrinks it to head size.
        poseStack.scale(0.625f, -0.625f, -0.625f);

        // Uses the wearer's light and hurt overlay, so the hat darkens and flashes red with the
        // entity. The entity id is the seed, so the model looks the same from frame to frame.
        Minecraft.getInstance().getItemRenderer().renderStatic(
                entity, stack, ItemDisplayContext.HEAD, false,
                poseStack, bufferSource, entity.level(),
                packedLight, LivingEntityRenderer.getOverlayCoords(entity, 0f), entity.getId()
        );

        // Must pair with the pushPose above. A return between them would leave the caller's pose
        // stack unbalanced.
        poseStack.popPose();
    }
}
