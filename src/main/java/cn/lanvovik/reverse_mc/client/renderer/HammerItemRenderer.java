/*
 * Draws the hammer item through GeckoLib, using fixed geometry, texture and animation files from
 * reverse_mc's item folders.
 */
package cn.lanvovik.reverse_mc.client.renderer;

import cn.lanvovik.reverse_mc.item.HammerItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

public class HammerItemRenderer extends GeoItemRenderer<HammerItem> {

    public HammerItemRenderer(HammerItem item) {
        // The anonymous model ignores both the item passed to the constructor and the animatable
        // given to each method, so every hammer shares one asset set.
        super(new GeoModel<>() {
            @Override
            public ResourceLocation getModelResource(HammerItem animatable) {
                return ResourceLocation.fromNamespaceAndPath("reverse_mc", "geo/item/hammer.geo.json");
            }

            @Override
            public ResourceLocation getTextureResource(HammerItem animatable) {
                return ResourceLocation.fromNamespaceAndPath("reverse_mc", "textures/item/hammer.png");
            }

            @Override
            public ResourceLocation getAnimationResource(HammerItem animatable) {
                return ResourceLocation.fromNamespaceAndPath("reverse_mc", "animations/item/hammer.animation.json");
            }
        });
    }
}
