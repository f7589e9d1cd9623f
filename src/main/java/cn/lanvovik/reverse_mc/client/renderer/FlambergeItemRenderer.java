/*
 * Draws the flamberge item through GeckoLib, using fixed geometry, texture and animation files
 * from reverse_mc's item folders.
 */
package cn.lanvovik.reverse_mc.client.renderer;

import cn.lanvovik.reverse_mc.item.FlambergeItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

public class FlambergeItemRenderer extends GeoItemRenderer<FlambergeItem> {
    public FlambergeItemRenderer(FlambergeItem item) {
        // The anonymous model ignores both the item passed to the constructor and the animatable
        // passed to each method, so every flamberge renders the same.
        super(new GeoModel<>() {
            @Override
            public ResourceLocation getModelResource(FlambergeItem animatable) {
                return ResourceLocation.fromNamespaceAndPath("reverse_mc", "geo/item/flamberge.geo.json");
            }

            @Override
            public ResourceLocation getTextureResource(FlambergeItem animatable) {
                return ResourceLocation.fromNamespaceAndPath("reverse_mc", "textures/item/flamberge.png");
            }

            @Override
            public ResourceLocation getAnimationResource(FlambergeItem animatable) {
                return ResourceLocation.fromNamespaceAndPath("reverse_mc", "animations/item/flamberge.animation.json");
            }
        });
    }
}
