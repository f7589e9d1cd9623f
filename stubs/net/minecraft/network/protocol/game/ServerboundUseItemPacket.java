// Stand-in for Minecraft's ServerboundUseItemPacket: the client uses the item in a hand.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.InteractionHand;

public class ServerboundUseItemPacket implements Packet<ServerGamePacketListener> {
    private final InteractionHand hand;

    public ServerboundUseItemPacket(InteractionHand hand) { this.hand = hand; }

    public InteractionHand getHand() { return hand; }
}
