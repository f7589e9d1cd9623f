// Stand-in for NeoForge's PacketDistributor: sends payloads through the in-process loopback. A client-bound payload goes
// to the client's handler when that player is the running client's player; otherwise (decoded again) it is kept per player.
package net.neoforged.neoforge.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class PacketDistributor {
    private static final Map<UUID, List<CustomPacketPayload>> CLIENT_BOUND = new HashMap<>();

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        toClient(player, payload);
        for (CustomPacketPayload p : payloads) toClient(player, p);
    }

    public static void sendToPlayersInDimension(ServerLevel level, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (ServerPlayer player : level.players()) sendToPlayer(player, payload, payloads);
    }

    public static void sendToPlayersNear(ServerLevel level, ServerPlayer excluded, double x, double y, double z, double radius,
            CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (ServerPlayer player : level.players()) {
            if (player == excluded) continue;
            double dx = player.getX() - x, dy = player.getY() - y, dz = player.getZ() - z;
            if (dx * dx + dy * dy + dz * dz < radius * radius) sendToPlayer(player, payload, payloads);
        }
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) sendToPlayer(player, payload, payloads);
    }

    /** From the running client to the server, as sent by the server's player of the same UUID. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        Player local = localPlayer();
        if (server == null || local == null) return;
        ServerPlayer sender = server.getPlayerList().getPlayer(local.getUUID());
        if (sender == null) return;
        PayloadRegistrar.transfer(payload, false, sender, true);
        for (CustomPacketPayload p : payloads) PayloadRegistrar.transfer(p, false, sender, true);
    }

    private static void toClient(ServerPlayer player, CustomPacketPayload payload) {
        Player local = localPlayer();
        if (local != null && local.getUUID().equals(player.getUUID())) {
            PayloadRegistrar.transfer(payload, true, local, true);
            return;
        }
        CustomPacketPayload copy = PayloadRegistrar.transfer(payload, true, player, false);
        // Kept for the life of the process; NeoForge records no sent payloads.
        CLIENT_BOUND.computeIfAbsent(player.getUUID(), k -> new ArrayList<>()).add(copy);
    }

    /** The running client's player, or null when no client runs. */
    private static Player localPlayer() {
        Minecraft mc = Minecraft.getInstance();
        return mc == null ? null : mc.player;
    }

    /** The client-bound payloads sent to this player so far (no client runs to receive them). */
    public static List<CustomPacketPayload> sentTo(ServerPlayer player) {
        return CLIENT_BOUND.getOrDefault(player.getUUID(), List.of());
    }
}
