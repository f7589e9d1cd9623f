// Stand-in for Minecraft's JukeboxPlayable: the component that makes a stack playable in a jukebox (its song's key).
package net.minecraft.world.item;

import net.minecraft.resources.ResourceKey;

public record JukeboxPlayable(ResourceKey<JukeboxSong> song) {
}
