/*
 * Renders the red38 item through GeckoLib. It uses the same geometry and texture files as the
 * entity but reads its animation from the item animation folder.
 */
package cn.lanvovik.reverse_mc.client.renderer;

import cn.lanvovik.reverse_mc.item.Red38Item;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

public class Red38ItemRenderer extends GeoItemRenderer<Red38Item> {
    public Red38ItemRenderer(Red38Item item) {
        // None of the paths depend on the animatable, so every item instance uses the same model,
        // texture and animation.
        super(new GeoModel<>() {
            @Override
            public ResourceLocation getModelResource(Red38Item animatable) {
                return ResourceLocation.fromNamespaceAndPath("reverse_mc", "geo/item/red38.geo.json");
            }

            @Override
            public ResourceLocation getTextureResource(Red38Item animatable) {
                return ResourceLocation.fromNamespaceAndPath("reverse_mc", "textures/item/red38.png");
            }

            @Override
            public ResourceLocation getAnimationResource(Red38Item animatable) {
                return ResourceLocation.fromNamespaceAndPath("reverse_mc", "animations/item/red38.animation.json");
            }
        });
    }
}
