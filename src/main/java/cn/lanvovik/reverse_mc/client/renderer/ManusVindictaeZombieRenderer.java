/*
 * Renders the manus vindictae zombie with GeckoLib's defaulted entity model, which derives all
 * three asset paths from the single id reverse_mc:manus_vindictae_zombie and is given Head as the
 * head bone name.
 */
package cn.lanvovik.reverse_mc.client.renderer;

import cn.lanvovik.reverse_mc.entity.ManusVindictaeZombie;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class ManusVindictaeZombieRenderer extends GeoEntityRenderer<ManusVindictaeZombie> {
    public ManusVindictaeZombieRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new DefaultedEntityGeoModel<>(ResourceLocation.fromNamespaceAndPath("reverse_mc", "manus_vindictae_zombie"), "Head"));
    }
}
