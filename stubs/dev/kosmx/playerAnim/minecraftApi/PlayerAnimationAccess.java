// Stand-in for PlayerAnimator's PlayerAnimationAccess: the animation stack of each client player.
package dev.kosmx.playerAnim.minecraftApi;

import java.util.Map;
import java.util.WeakHashMap;

import dev.kosmx.playerAnim.api.layered.AnimationStack;
import net.minecraft.client.player.AbstractClientPlayer;

public final class PlayerAnimationAccess {
    /**
     * Unlike PlayerAnimator, stacks sit in this weak map, not on players.
     */
    private static final Map<AbstractClientPlayer, AnimationStack> STACKS = new WeakHashMap<>();

    public static AnimationStack getPlayerAnimLayer(AbstractClientPlayer player) throws IllegalArgumentException {
        if (player == null) throw new IllegalArgumentException("No player");
        return STACKS.computeIfAbsent(player, p -> new AnimationStack());
    }
}
