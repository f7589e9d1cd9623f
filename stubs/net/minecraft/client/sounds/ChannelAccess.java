// Stand-in for Minecraft's ChannelAccess: the open sound channels (none here).
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

import com.mojang.blaze3d.audio.Channel;

public class ChannelAccess {
    private final List<Channel> channels = new ArrayList<>();

    public void executeOnChannels(Consumer<Stream<Channel>> task) { task.accept(channels.stream()); }
}
