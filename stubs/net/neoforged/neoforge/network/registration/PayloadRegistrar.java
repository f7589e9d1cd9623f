// Stand-in for NeoForge's PayloadRegistrar: keeps each payload's codec and handler per direction (in-process loopback).
package net.neoforged.neoforge.network.registration;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    private record Registration<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                               IPayloadHandler<T> handler) {}

    private static final Map<ResourceLocation, Registration<?>> TO_CLIENT = new HashMap<>();
    private static final Map<ResourceLocation, Registration<?>> TO_SERVER = new HashMap<>();
    /**
     * Server-bound work waits here until runQueuedWork is called, unlike NeoForge, whose
     * enqueueWork runs it on the server thread's own task queue.
     */
    private static final Queue<Runnable> SERVER_WORK = new ArrayDeque<>();

    /** The version string is not checked: both sides are this same process. */
    public PayloadRegistrar(String version) {}

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        add(TO_CLIENT, type, codec, handler);
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        add(TO_SERVER, type, codec, handler);
        return this;
    }

    private static <T extends CustomPacketPayload> void add(Map<ResourceLocation, Registration<?>> map, CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        if (map.putIfAbsent(type.id(), new Registration<>(codec, handler)) != null)
            throw new IllegalStateException("Payload " + type.id() + " registered twice");
    }

    /**
     * Encodes the payload with its registered codec, decodes it again and, when {@code handle} is set, hands the copy
     * to the handler registered for the receiving side; {@code player} is the sending or receiving player.
     * Returns the decoded copy (or the payload itself when it is client-bound, not handled and no codec is registered).
     */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> T transfer(T payload, boolean toClient, Player player, boolean handle) {
        ResourceLocation id = payload.type().id();
        Registration<T> reg = (Registration<T>) (toClient ? TO_CLIENT : TO_SERVER).get(id);
        if (reg == null) {
            // Client-bound payloads whose codec only the client registers: with no client, kept as sent.
            if (toClient && !handle) return payload;
            throw new IllegalStateException("No " + (toClient ? "client" : "server") + "-bound payload registered as " + id);
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), player.registryAccess());
        reg.codec().encode(buf, payload);
        T copy = reg.codec().decode(buf);
        if (handle) {
            reg.handler().handle(copy, new IPayloadContext() {
                @Override
                public Player player() { return player; }

                @Override
                public CompletableFuture<Void> enqueueWork(Runnable task) {
                    CompletableFuture<Void> done = new CompletableFuture<>();
                    Runnable run = () -> {
                        task.run();
                        done.complete(null);
                    };
                    if (toClient) Minecraft.getInstance().execute(run);
                    else SERVER_WORK.add(run);
                    return done;
                }
            });
        }
        return copy;
    }

    /**
     * Runs the work server-bound handlers queued; the server tick calls this. (Client-bound work goes to the client's
     * Minecraft.execute, run on the next client tick.)
     */
    public static void runQueuedWork() {
        for (int n = SERVER_WORK.size(); n > 0; n--) SERVER_WORK.poll().run();
    }
}
