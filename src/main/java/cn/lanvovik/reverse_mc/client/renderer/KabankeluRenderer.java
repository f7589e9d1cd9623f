/*
 * Supplies GeckoLib with one anonymous model for drawing the entity. The model maps every instance
 * to the same three asset files, whatever the entity's state.
 */
package cn.lanvovik.reverse_mc.client.renderer;

import cn.lanvovik.reverse_mc.entity.KabankeluEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Renders KabankeluEntity using the "mojing" GeckoLib model, texture and animation files.
 */
public class KabankeluRenderer extends GeoEntityRenderer<KabankeluEntity> {

    public KabankeluRenderer(EntityRendererProvider.Context ctx) {
        // The model is created once per renderer, and its methods never read the entity argument.
        super(ctx, new GeoModel<KabankeluEntity>() {
            @Override
            public ResourceLocation getModelResource(KabankeluEntity entity) {
                // fromNamespaceAndPath checks both strings for valid resource characters. An
                // invalid character, such as an uppercase letter, would throw when the model asks
                // for this path during rendering.
                return ResourceLocation.fromNamespaceAndPath(
                        "reverse_mc",
                        "geo/entity/mojing.geo.json"
                );
            }

            @Override
            public ResourceLocation getTextureResource(KabankeluEntity entity) {
                return ResourceLocation.fromNamespaceAndPath(
                        "reverse_mc",
                        "textures/entity/mojing.png"
                );
            }

            @Override
            public ResourceLocation getAnimationResource(KabankeluEntity entity) {
                return ResourceLocation.fromNamespaceAndPath(
                        "reverse_mc",
                        "animations/entity/mojing.animation.json"
                );
            }
        });
    }
}
