// Stand-in for GeckoLib's GeoItem: an animated item that hands its renderers to the client.
package software.bernie.geckolib.animatable;

import java.util.function.Consumer;

import software.bernie.geckolib.animatable.client.GeoRenderProvider;

public interface GeoItem extends SingletonGeoAnimatable {
    /** Hands the item's render provider to the client; nothing renders here. */
    default void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {}
}
