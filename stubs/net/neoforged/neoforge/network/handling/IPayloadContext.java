// Stand-in for NeoForge's IPayloadContext: the player a payload came from or went to, and work queued for the next tick.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();

    /** Runs the task on the next tick of the receiving side. */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
