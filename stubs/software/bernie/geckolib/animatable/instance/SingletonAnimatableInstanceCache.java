// Stand-in for GeckoLib's SingletonAnimatableInstanceCache: one manager per id (items: per stack id).
package software.bernie.geckolib.animatable.instance;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class SingletonAnimatableInstanceCache extends AnimatableInstanceCache {
    public SingletonAnimatableInstanceCache(GeoAnimatable animatable) { super(animatable); }
}
