/*
 * Renders the manus vindictae mask as worn armour through GeckoLib, loading fixed armour-folder
 * assets. It also offers a lookup of the model's Head bone.
 */
package cn.lanvovik.reverse_mc.client.renderer;

import cn.lanvovik.reverse_mc.item.ManusVindictaeMaskItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoArmorRenderer;

public class ManusVindictaeMaskRenderer extends GeoArmorRenderer<ManusVindictaeMaskItem> {

    public ManusVindictaeMaskRenderer(ManusVindictaeMaskItem item) {
        // The anonymous model never reads the constructor's item or the per-call animatable, so
        // every mask shares one asset set.
        super(new GeoModel<>() {
            @Override
            public ResourceLocation getModelResource(ManusVindictaeMaskItem animatable) {
                return ResourceLocation.fromNamespaceAndPath("reverse_mc", "geo/armor/manus_vindictae_mask.geo.json");
            }

            @Override
            public ResourceLocation getTextureResource(ManusVindictaeMaskItem animatable) {
                return ResourceLocation.fromNamespaceAndPath("reverse_mc", "textures/armor/manus_vindictae_mask.png");
            }

            @Override
            public ResourceLocation getAnimationResource(ManusVindictaeMaskItem animatable) {
                return ResourceLocation.fromNamespaceAndPath("reverse_mc", "animations/armor/manus_vindictae_mask.animation.json");
            }
        });
    }

    /** Map to the "Head" bone so the mask tracks the head's rotation and position. */
    public GeoBone getHeadBone(GeoModel<ManusVindictaeMaskItem> model) {
        // The name must match a bone in the geometry file exactly. When it is absent, orElse turns
        // the empty Optional into null, and callers have to check for that.
        return model.getBone("Head").orElse(null);
    }
}
