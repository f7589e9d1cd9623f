/*
 * Hands rendering of the weather dove base block entity to GeckoLib's block renderer. Each
 * renderer instance builds its own WeatherDoveBaseModel to supply geometry, texture and animation.
 */
package cn.lanvovik.reverse_mc.client.renderer;

import cn.lanvovik.reverse_mc.block.entity.WeatherDoveBaseBlockEntity;
import cn.lanvovik.reverse_mc.client.model.WeatherDoveBaseModel;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

/**
 * GeckoLib renderer for the Weather Dove Base block.
 */
public class WeatherDoveBaseRenderer extends GeoBlockRenderer<WeatherDoveBaseBlockEntity> {

    public WeatherDoveBaseRenderer(BlockEntityRendererProvider.Context context) {
        super(new WeatherDoveBaseModel());
    }
}
