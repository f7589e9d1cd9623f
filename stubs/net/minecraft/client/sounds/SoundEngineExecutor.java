// Stand-in for Minecraft's SoundEngineExecutor: the sound thread; tasks run at once here.
package net.minecraft.client.sounds;

import java.util.concurrent.Executor;

public class SoundEngineExecutor implements Executor {
    @Override
    public void execute(Runnable task) { task.run(); }
}
