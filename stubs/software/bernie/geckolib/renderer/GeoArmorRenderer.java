// Stand-in for GeckoLib's GeoArmorRenderer: renders an animated armor item as a humanoid model (draws nothing here).
package software.bernie.geckolib.renderer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.world.item.Item;
import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.model.GeoModel;

@SuppressWarnings("rawtypes")
public class GeoArmorRenderer<T extends Item & GeoItem> extends HumanoidModel {
    public GeoArmorRenderer(GeoModel<T> model) { super(new EntityModelSet().bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)); }
}
