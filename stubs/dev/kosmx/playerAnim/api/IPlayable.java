// Stand-in for PlayerAnimator's IPlayable: an animation that can be started as a layer.
package dev.kosmx.playerAnim.api;

import dev.kosmx.playerAnim.api.layered.IAnimation;

public interface IPlayable {
    IAnimation playAnimation();
}
