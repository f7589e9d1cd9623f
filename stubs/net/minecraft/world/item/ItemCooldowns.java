// Stand-in for Minecraft's ItemCooldowns: a player's per-item use cooldowns, counted in the ticks the player's tick advances.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, Integer> endTicks = new HashMap<>();
    private int tickCount;

    public boolean isOnCooldown(Item item) {
        Integer end = endTicks.get(item);
        return end != null && end > tickCount;
    }

    public void addCooldown(Item item, int ticks) { endTicks.put(item, tickCount + ticks); }

    /** Called once per player tick; drops the cooldowns that have run out. */
    public void tick() {
        tickCount++;
        endTicks.values().removeIf(end -> end <= tickCount);
    }
}
