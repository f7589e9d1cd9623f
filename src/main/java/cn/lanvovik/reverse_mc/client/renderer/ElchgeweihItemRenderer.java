/*
 * Draws the elchgeweih item through GeckoLib. It uses the same armour-folder geometry, texture and
 * animation files as ElchgeweihRenderer, so the item matches the worn piece.
 */
package cn.lanvovik.reverse_mc.client.renderer;

import cn.lanvovik.reverse_mc.item.ElchgeweihItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

public class ElchgeweihItemRenderer extends GeoItemRenderer<ElchgeweihItem> {
    public ElchgeweihItemRenderer(ElchgeweihItem item) {
        // The item constructor parameter is not read. The model paths are constants shared by
        // every renderer instance.
        super(new GeoModel<>() {
            @Override
            public ResourceLocation getModelResource(ElchgeweihItem animatable) {
                return ResourceLocation.fromNamespaceAndPath("reverse_mc", "geo/armor/elchgeweih.geo.json");
            }

            @Override
            public ResourceLocation getTextureResource(ElchgeweihItem animatable) {
                return ResourceLocation.fromNamespaceAndPath("reverse_mc", "textures/armor/elchgeweih.png");
            }

            @Override
            public ResourceLocation getAnimationResource(ElchgeweihItem animatable) {
                return ResourceLocation.fromNamespaceAndPath("reverse_mc", "animations/armor/elchgeweih.animation.json");
            }
        });
    }
}
