// Stand-in for GeckoLib's AnimationController: a named controller whose handler picks the animation to play (nothing runs it here).
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimationController<T extends GeoAnimatable> {
    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> handler) {}

    /**
     * Does nothing here; GeckoLib plays this animation.
     */
    public void setAnimation(RawAnimation animation) {}

    public void forceAnimationReset() {}
}
