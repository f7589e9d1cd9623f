// Stand-in for Minecraft's ServerTickRateManager: whether the game is frozen.
package net.minecraft.server;

public class ServerTickRateManager {
    private boolean frozen;

    public void setFrozen(boolean frozen) { this.frozen = frozen; }

    /** The game ticks normally unless frozen (stepping is not rebuilt). */
    public boolean runsNormally() { return !frozen; }
}
