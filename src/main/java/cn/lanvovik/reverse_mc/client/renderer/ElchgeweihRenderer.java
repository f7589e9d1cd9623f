/*
 * Renders the elchgeweih item as worn armour through GeckoLib, loading fixed files from
 * reverse_mc's armour folders. It also exposes a lookup of the model's Head bone.
 */
package cn.lanvovik.reverse_mc.client.renderer;

import cn.lanvovik.reverse_mc.item.ElchgeweihItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoArmorRenderer;

public class ElchgeweihRenderer extends GeoArmorRenderer<ElchgeweihItem> {
    public ElchgeweihRenderer(ElchgeweihItem item) {
        // The paths match ElchgeweihItemRenderer, so a change to one asset path needs the same
        // change in both classes.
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

    public GeoBone getBodyBone(GeoModel<ElchgeweihItem> model) {
        // Looks up the bone named Head by exact name. If the loaded geometry has no bone with that
        // name, it returns null, so any caller must handle null.
        return model.getBone("Head").orElse(null);
    }
}
