// Stand-in for Minecraft's GameEvent: vibration-style events (nothing listens for them here).
package net.minecraft.world.level.gameevent;

import net.minecraft.core.Holder;

public class GameEvent {
    public static final Holder<GameEvent> ENTITY_PLACE = Holder.direct(new GameEvent());
}
