package cn.lanvovik.reverse_mc.client.renderer;

import cn.lanvovik.reverse_mc.client.MirrorSkinLoader;
import cn.lanvovik.reverse_mc.entity.MirrorDopplegangerEntity;
import cn.lanvovik.reverse_mc.entity.MirrorPlayerModel;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.CustomHeadLayer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;

/**
 * Renders each {@link MirrorDopplegangerEntity} as the vanilla player model. Two model instances
 * (regular and slim) are held and the right one is selected per-frame from the entity's
 * slim-skin flag.
 * <p>The texture is resolved client-side via {@link MirrorSkinLoader} from the owner's UUID.</p>
 */
public class MirrorDopplegangerRenderer
        extends HumanoidMobRenderer<MirrorDopplegangerEntity, MirrorPlayerModel> {

    /**
     * Both variants are baked once in the constructor; render() only swaps the reference, so
     * nothing is allocated per frame.
     */
    private final MirrorPlayerModel normalModel;
    private final MirrorPlayerModel slimModel;

    public MirrorDopplegangerRenderer(EntityRendererProvider.Context ctx) {
        // Default model is the regular Steve; render() swaps to slim on the fly.
        super(ctx, new MirrorPlayerModel(ctx.bakeLayer(ModelLayers.PLAYER), false), 0.5F);
        // The cast holds because the constructor passes a MirrorPlayerModel to super just above.
        this.normalModel = (MirrorPlayerModel) this.model;
        this.slimModel   = new MirrorPlayerModel(ctx.bakeLayer(ModelLayers.PLAYER_SLIM), true);

        // Mirror the player layer set so equipped armour / held items / head items render.
        this.addLayer(new HumanoidArmorLayer<>(
                this,
                new HumanoidModel<>(ctx.bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)),
                new HumanoidModel<>(ctx.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR)),
                ctx.getModelManager()));
        // The layers bind to this renderer rather than to a model instance, so they keep working
        // after render() swaps the active model.
        this.addLayer(new ItemInHandLayer<>(this, ctx.getItemInHandRenderer()));
        this.addLayer(new CustomHeadLayer<MirrorDopplegangerEntity, MirrorPlayerModel>(
                this, ctx.getModelSet(), 1.0F, 1.0F, 1.0F, ctx.getItemInHandRenderer()));
    }

    @Override
    public void render(MirrorDopplegangerEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Pick the player model variant matching the entity's synced slim flag.
        this.model = entity.isSkinSlim() ? slimModel : normalModel;

        // Grow in smoothly over the first 16 ticks on top of the inherited render.
        poseStack.pushPose();
        // Progress from 0 to 1 over 16 ticks; partialTick keeps the growth smooth between ticks.
        float fresh = Math.min(1.0F, (entity.tickCount + partialTick) / 16F);
        // Smoothstep easing, for example fresh 0.5 gives 0.5 and fresh 0.25 gives about 0.16.
        float scale = fresh * fresh * (3.0F - 2.0F * fresh);
        // Once fully grown, scaling is skipped so no identity transform is applied.
        if (scale < 1.0F) poseStack.scale(scale, scale, scale);
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        poseStack.popPose();
    }

    @Override
    public ResourceLocation getTextureLocation(MirrorDopplegangerEntity entity) {
        // The skin is looked up by owner UUID together with the entity's synced skin texture data.
        return MirrorSkinLoader.forUuid(entity.getOwnerUuid(), entity.getSkinTextures());
    }
}
