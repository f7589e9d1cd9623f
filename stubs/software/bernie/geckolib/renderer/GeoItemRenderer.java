// Stand-in for GeckoLib's GeoItemRenderer: renders an animated item with its GeoModel (draws nothing here).
package software.bernie.geckolib.renderer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

public class GeoItemRenderer<T extends Item & GeoAnimatable> extends BlockEntityWithoutLevelRenderer {
    public GeoItemRenderer(GeoModel<T> model) {}
}
