/*
 * Supplies GeckoLib with the geometry, texture and animation file locations for the weather dove
 * base block entity. Each method ignores the block entity it is given and returns a fixed path in
 * the reverse_mc namespace, so every instance shares the same model, skin and animations.
 */
package cn.lanvovik.reverse_mc.client.model;

import cn.lanvovik.reverse_mc.block.entity.WeatherDoveBaseBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class WeatherDoveBaseModel extends GeoModel<WeatherDoveBaseBlockEntity> {
    @Override
    public ResourceLocation getModelResource(WeatherDoveBaseBlockEntity animatable) {
        // The namespace and path resolve under assets/reverse_mc in the resource pack.
        return ResourceLocation.fromNamespaceAndPath("reverse_mc", "geo/block/weather_dove_base.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(WeatherDoveBaseBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("reverse_mc", "textures/block/weather_dove_base.png");
    }

    @Override
    public ResourceLocation getAnimationResource(WeatherDoveBaseBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("reverse_mc", "animations/block/weather_dove_base.animation.json");
    }
}
