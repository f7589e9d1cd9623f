// Stand-in for GeckoLib's AnimatableInstanceCache: the animation managers of one animatable (none is made here).
package software.bernie.geckolib.animatable.instance;

import software.bernie.geckolib.animatable.GeoAnimatable;

public abstract class AnimatableInstanceCache {
    protected AnimatableInstanceCache(GeoAnimatable animatable) {}
}
