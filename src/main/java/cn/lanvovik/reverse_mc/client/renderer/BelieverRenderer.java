/*
 * Renders the believer entity through GeckoLib, using an anonymous model that returns fixed
 * geometry, texture and animation files under reverse_mc's entity folders.
 */
package cn.lanvovik.reverse_mc.client.renderer;

import cn.lanvovik.reverse_mc.entity.BelieverEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class BelieverRenderer extends GeoEntityRenderer<BelieverEntity> {

    public BelieverRenderer(EntityRendererProvider.Context context) {
        // The model is built once when the renderer is constructed and is shared by every believer
        // drawn with it. Its methods never read the entity argument, so all believers get the same
        // assets.
        super(context, new GeoModel<>() {
            @Override
            public ResourceLocation getModelResource(BelieverEntity animatable) {
                return ResourceLocation.fromNamespaceAndPath("reverse_mc", "geo/entity/believer.geo.json");
            }

            @Override
            public ResourceLocation getTextureResource(BelieverEntity animatable) {
                return ResourceLocation.fromNamespaceAndPath("reverse_mc", "textures/entity/believer.png");
            }

            @Override
            public ResourceLocation getAnimationResource(BelieverEntity animatable) {
                return ResourceLocation.fromNamespaceAndPath("reverse_mc", "animations/entity/believer.animation.json");
            }
        });
    }
}
