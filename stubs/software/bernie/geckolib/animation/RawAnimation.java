// Stand-in for GeckoLib's RawAnimation: a chain of named animation stages, each played once or looped (not kept here).
package software.bernie.geckolib.animation;

public final class RawAnimation {
    private RawAnimation() {}

    public static RawAnimation begin() { return new RawAnimation(); }

    public RawAnimation thenPlay(String animationName) { return this; }

    public RawAnimation thenLoop(String animationName) { return this; }
}
