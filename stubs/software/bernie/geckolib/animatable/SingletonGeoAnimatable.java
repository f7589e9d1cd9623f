// Stand-in for GeckoLib's SingletonGeoAnimatable: an animatable with one shared instance (items), told apart by stack id.
package software.bernie.geckolib.animatable;

public interface SingletonGeoAnimatable extends GeoAnimatable {
}
