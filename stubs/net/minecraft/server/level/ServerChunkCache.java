// Stand-in for Minecraft's ServerChunkCache: every chunk counts as loaded, so tickets change nothing.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    public final ChunkMap chunkMap;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();

    ServerChunkCache(ServerLevel level) { this.chunkMap = new ChunkMap(level); }

    /**
     * This never returns null, while Minecraft's getChunkNow returns null for a chunk that is not
     * fully loaded.
     */
    public synchronized LevelChunk getChunkNow(int x, int z) {
        return chunks.computeIfAbsent(ChunkPos.asLong(x, z), k -> new LevelChunk());
    }

    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value) {}

    public <T> void removeRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value) {}
}
