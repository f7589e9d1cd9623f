// Stand-in for GeckoLib's InstancedAnimatableInstanceCache: one manager for the one animatable instance.
package software.bernie.geckolib.animatable.instance;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class InstancedAnimatableInstanceCache extends AnimatableInstanceCache {
    public InstancedAnimatableInstanceCache(GeoAnimatable animatable) { super(animatable); }
}
