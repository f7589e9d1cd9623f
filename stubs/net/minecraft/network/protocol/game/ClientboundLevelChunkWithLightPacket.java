// Stand-in for Minecraft's ClientboundLevelChunkWithLightPacket: a whole chunk sent to a client.
package net.minecraft.network.protocol.game;

import java.util.BitSet;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.lighting.LevelLightEngine;

public record ClientboundLevelChunkWithLightPacket(LevelChunk chunk, LevelLightEngine lightEngine, BitSet skyChangedLights,
        BitSet blockChangedLights) implements Packet<ClientGamePacketListener> {}
