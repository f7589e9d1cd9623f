// Stand-in for PlayerAnimator's PlayerAnimationRegistry: animations found as assets/<namespace>/player_animation/<path>.json on the classpath.
package dev.kosmx.playerAnim.minecraftApi;

import java.util.HashMap;
import java.util.Map;

import dev.kosmx.playerAnim.api.IPlayable;
import net.minecraft.resources.ResourceLocation;

public final class PlayerAnimationRegistry {
    private static final Map<ResourceLocation, IPlayable> ANIMATIONS = new HashMap<>();

    // The animation of that id, or null when no such file is shipped. A started animation stays active (its keyframes are not played here).
    public static IPlayable getAnimation(ResourceLocation id) {
        return ANIMATIONS.computeIfAbsent(id, key -> {
            String path = "assets/" + key.getNamespace() + "/player_animation/" + key.getPath() + ".json";
            if (PlayerAnimationRegistry.class.getClassLoader().getResource(path) == null) return null;
            return () -> () -> true;
        });
    }
}
