// Stand-in for Minecraft's ChunkMap: which players see which chunk (by view distance).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.ChunkPos;

public class ChunkMap {
    private static final int VIEW_DISTANCE = 10;

    private final ServerLevel level;

    ChunkMap(ServerLevel level) { this.level = level; }

    /** Players within view distance of the chunk (the mod asks for all of them, not only the rim). */
    public List<ServerPlayer> getPlayers(ChunkPos pos, boolean onlyOnWatchDistanceEdge) {
        // onlyOnWatchDistanceEdge is ignored here, unlike Minecraft.
        List<ServerPlayer> result = new ArrayList<>();
        for (ServerPlayer p : level.players()) {
            int dx = Math.abs(((int) Math.floor(p.getX()) >> 4) - pos.x);
            int dz = Math.abs(((int) Math.floor(p.getZ()) >> 4) - pos.z);
            if (Math.max(dx, dz) <= VIEW_DISTANCE) result.add(p);
        }
        return result;
    }
}
