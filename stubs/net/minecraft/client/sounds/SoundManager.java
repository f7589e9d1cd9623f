// Stand-in for Minecraft's SoundManager: keeps the sounds asked to play and ticks the tickable ones (nothing is heard).
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();

    public void play(SoundInstance sound) { playing.add(sound); }

    // One client tick: tickable sounds tick; stopped and one-shot sounds are dropped.
    public void tick() {
        playing.removeIf(s -> !(s instanceof TickableSoundInstance t) || t.isStopped());
        for (SoundInstance s : List.copyOf(playing)) ((TickableSoundInstance) s).tick();
    }
}
