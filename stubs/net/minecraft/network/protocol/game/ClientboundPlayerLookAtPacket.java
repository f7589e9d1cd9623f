// Stand-in for Minecraft's ClientboundPlayerLookAtPacket: turns the client's camera toward a point.
package net.minecraft.network.protocol.game;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.network.protocol.Packet;

public record ClientboundPlayerLookAtPacket(EntityAnchorArgument.Anchor fromAnchor, double x, double y, double z)
        implements Packet<ClientGamePacketListener> {}
