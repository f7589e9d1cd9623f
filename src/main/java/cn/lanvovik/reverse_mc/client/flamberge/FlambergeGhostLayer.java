/*
 * Renders a translucent dark-red copy of the player model, without legs, offset from and pulsing
 * around a player performing flamberge skill 1 or 3. Each render call checks FlambergeClientState
 * and draws only for the entity whose ID matches the active actor and who still holds a
 * FlambergeItem. It reuses the parent renderer's model, so leg and pants visibility is saved,
 * turned off, and restored around the extra draw.
 */
package cn.lanvovik.reverse_mc.client.flamberge;

import cn.lanvovik.reverse_mc.item.FlambergeItem;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemStack;

/**
 * 朱雀剑技能期间渲染虚影。
 * <p>
 * 本层复用同一个 PlayerModel，在渲染前对腿部骨骼设置 {@code visible = false}，
 * 再用半透明暗红色重新绘制模型，之后恢复腿部可见性。
 */
public class FlambergeGhostLayer<T extends AbstractClientPlayer, M extends PlayerModel<T>>
        extends RenderLayer<T, M> {

    private static final float GHOST_ALPHA = 0.2509804f; // = 0x40 / 255
    private static final int GHOST_R = 0xE0;
    private static final int GHOST_G = 0x24;
    private static final int GHOST_B = 0x24;

    public FlambergeGhostLayer(RenderLayerParent<T, M> renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
                       T entity, float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {

        // 半透明虚影：技能1 和技能3 释放中激活
        if (!FlambergeClientState.isSkillActive()) return;
        if (!FlambergeClientState.isFlambergeWeapon()) return;
        int sid = FlambergeClientState.getSkillId();
        if (sid != 1 && sid != 3) return;
        // Every player rendered passes through this layer, so the ID check keeps the copy on the
        // performer alone.
        if (entity.getId() != FlambergeClientState.getActorId()) return;
        ItemStack main = entity.getMainHandItem();
        if (!(main.getItem() instanceof FlambergeItem)) return;

        poseStack.pushPose();
        // The offset is applied before the scale, so the pulse grows around the shifted origin.
        poseStack.translate(0.0f, -0.4f, 2.2f);
        // Scale swings between 0.92 and 1.08 with a period of about 25 ticks (2π / 0.25).
        float pulse = 1.0f + 0.08f * (float) Math.sin(ageInTicks * 0.25f);
        poseStack.scale(pulse, pulse, pulse);

        // 隐藏腿部：禁用基础腿部骨骼及对应的外层皮肤（pants），渲染后恢复
        M model = getParentModel();
        boolean lLegVis = model.leftLeg.visible;
        boolean rLegVis = model.rightLeg.visible;
        boolean lPantsVis = model.leftPants.visible;
        boolean rPantsVis = model.rightPants.visible;
        model.leftLeg.visible = false;
        model.rightLeg.visible = false;
        model.leftPants.visible = false;
        model.rightPants.visible = false;
        // The finally block restores visibility even if drawing throws, because the same model
        // object is used for the normal player render.
        try {
            // A translucent render type over the player's own skin lets the 0x40 alpha in color
            // blend the copy with the scene.
            RenderType rt = RenderType.entityTranslucent(entity.getSkin().texture());
            VertexConsumer consumer = bufferSource.getBuffer(rt);
            int color = 0x40E02424; // ARGB：alpha 0x40，RGB 为 GHOST_R/G/B
            model.renderToBuffer(poseStack, consumer, packedLight,
                    OverlayTexture.NO_OVERLAY, color);
        } finally {
            model.leftLeg.visible = lLegVis;
            model.rightLeg.visible = rLegVis;
            model.leftPants.visible = lPantsVis;
            model.rightPants.visible = rPantsVis;
        }

        poseStack.popPose();
    }
}
