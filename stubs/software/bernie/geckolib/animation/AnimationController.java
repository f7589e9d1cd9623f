// Stand-in for GeckoLib's AnimationController: a named controller whose handler picks the animation to play.
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimationController<T extends GeoAnimatable> {
    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }

    private final T animatable;
    private final String name;
    private final AnimationStateHandler<T> handler;
    private RawAnimation currentAnimation;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> handler) {
        this.animatable = animatable;
        this.name = name;
        this.handler = handler;
    }

    public String getName() { return name; }

    public void setAnimation(RawAnimation animation) { this.currentAnimation = animation; }

    /** The animation last set; null when stopped or reset. */
    public RawAnimation getCurrentRawAnimation() { return currentAnimation; }

    public void forceAnimationReset() { this.currentAnimation = null; }

    /** Runs the handler for one frame (nothing renders here, so only a caller that wants the choice runs it). */
    public PlayState process(boolean moving) {
        PlayState result = handler.handle(new AnimationState<>(animatable, this, moving));
        if (result == PlayState.STOP) currentAnimation = null;
        return result;
    }
}
