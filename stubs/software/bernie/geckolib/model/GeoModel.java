// Stand-in for GeckoLib's GeoModel: where an animatable's geometry, texture and animations live; bones of the baked model.
package software.bernie.geckolib.model;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.GeoBone;

public abstract class GeoModel<T extends GeoAnimatable> {
    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    /** A bone of the baked model by name; no model is baked here, so none is found. */
    public Optional<GeoBone> getBone(String name) { return Optional.empty(); }
}
