// Stand-in for Minecraft's SoundEngine: the sound library holder (the mod's mixin reaches its channels; nothing plays here).
package net.minecraft.client.sounds;

public class SoundEngine {
    private final ChannelAccess channelAccess = new ChannelAccess();
    private final SoundEngineExecutor executor = new SoundEngineExecutor();

    /** Opens the sound library (no library is opened here; the mod's mixin resets its filter). */
    private void loadLibrary() {}
}
