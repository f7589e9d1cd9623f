// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection; with no client, sent packets are kept in order.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final MinecraftServer server;
    private final List<Packet<?>> sent = new ArrayList<>();

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public void send(Packet<?> packet) { sent.add(packet); }

    /** The client-bound packets sent so far (what a client would have received). */
    public List<Packet<?>> getSentPackets() { return Collections.unmodifiableList(sent); }
}
