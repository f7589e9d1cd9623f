// Stand-in for Minecraft's LevelLoadStatusManager: tracks whether the joined level is ready (the local level is ready at once here).
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;

public class LevelLoadStatusManager {
    private boolean ready;

    public void tick() {
        Minecraft mc = Minecraft.getInstance();
        if (mc != null && mc.player != null && mc.level != null) ready = true;
    }

    public boolean levelReady() { return ready; }
}
