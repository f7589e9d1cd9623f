// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection; with no client, sent packets are kept in order.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class ServerGamePacketListenerImpl {
    private final List<Packet<?>> sent = new ArrayList<>();
    private ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; }

    public void send(Packet<?> packet) { sent.add(packet); }

    /** The client-bound packets sent so far (what a client would have received). */
    public List<Packet<?>> getSentPackets() { return Collections.unmodifiableList(sent); }

    /** The client used the item in a hand: posts RightClickItem and, unless that is cancelled, uses the stack. */
    public void handleUseItem(ServerboundUseItemPacket packet) {
        InteractionHand hand = packet.getHand();
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand)).isCanceled()) return;
        // Calls Item.use directly; Minecraft also checks cooldown and game mode and stores the
        // returned stack.
        player.getItemInHand(hand).getItem().use(player.level(), player, hand);
    }
}
