// Stand-in for GeckoLib's AnimatableManager: the registrar an animatable adds its controllers to (nothing keeps them here).
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimatableManager<T extends GeoAnimatable> {
    /** Collects the controllers an animatable registers. */
    public static final class ControllerRegistrar {
        /**
         * Drops the controller, unlike GeckoLib, which keeps it.
         */
        public ControllerRegistrar add(AnimationController<?> controller) { return this; }
    }
}
