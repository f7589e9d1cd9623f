// Stand-in for Minecraft's Packet: a vanilla packet for a listener; sent packets are kept, not handled.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {}
