// Stand-in for PlayerAnimator's IAnimation: one playing animation layer.
package dev.kosmx.playerAnim.api.layered;

public interface IAnimation {
    boolean isActive();
}
