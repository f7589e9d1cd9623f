// Stand-in for Minecraft's JukeboxSong: a music disc's sound, description and length.
package net.minecraft.world.item;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;

public record JukeboxSong(Holder<SoundEvent> soundEvent, Component description, float lengthInSeconds, int comparatorOutput) {
    /** Finished one second after its length has played. */
    public boolean hasFinished(long ticksSinceSongStarted) {
        return ticksSinceSongStarted >= (long) Math.ceil(lengthInSeconds * 20.0F) + 20L;
    }

    /** The song of the stack's jukebox-playable component, looked up in the jukebox song registry. */
    public static Optional<Holder<JukeboxSong>> fromStack(HolderLookup.Provider registries, ItemStack stack) {
        JukeboxPlayable playable = stack.get(DataComponents.JUKEBOX_PLAYABLE);
        if (playable == null) return Optional.empty();
        return registries.lookupOrThrow(Registries.JUKEBOX_SONG).get(playable.song()).map(h -> h);
    }
}
