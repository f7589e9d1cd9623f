// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection; with no client, sent packets are kept in order.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.protocol.Packet;

public class ServerGamePacketListenerImpl {
    private final List<Packet<?>> sent = new ArrayList<>();

    public void send(Packet<?> packet) { sent.add(packet); }

    /** The client-bound packets sent so far (what a client would have received). */
    public List<Packet<?>> getSentPackets() { return Collections.unmodifiableList(sent); }
}
