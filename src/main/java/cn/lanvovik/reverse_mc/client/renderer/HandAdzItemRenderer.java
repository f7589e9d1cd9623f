/*
 * Draws the hand adz item through GeckoLib, using fixed geometry, texture and animation files from
 * reverse_mc's item folders.
 */
package cn.lanvovik.reverse_mc.client.renderer;

import cn.lanvovik.reverse_mc.item.HandAdzItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

public class HandAdzItemRenderer extends GeoItemRenderer<HandAdzItem> {

    public HandAdzItemRenderer(HandAdzItem item) {
        // The anonymous model ignores the item passed to the constructor and the animatable given
        // to each method, so every hand adz shares one asset set.
        super(new GeoModel<>() {
            @Override
            public ResourceLocation getModelResource(HandAdzItem animatable) {
                return ResourceLocation.fromNamespaceAndPath("reverse_mc", "geo/item/hand_adz.geo.json");
            }

            @Override
            public ResourceLocation getTextureResource(HandAdzItem animatable) {
                return ResourceLocation.fromNamespaceAndPath("reverse_mc", "textures/item/hand_adz.png");
            }

            @Override
            public ResourceLocation getAnimationResource(HandAdzItem animatable) {
                return ResourceLocation.fromNamespaceAndPath("reverse_mc", "animations/item/hand_adz.animation.json");
            }
        });
    }
}
