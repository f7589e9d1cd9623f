// Stand-in for Minecraft's ChunkMap: which players see which chunk (by view distance).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.ChunkPos;

public class ChunkMap {
    private final ServerLevel level;
    private int viewDistance = 10;

    ChunkMap(ServerLevel level) {
        this.level = level;
    }

    /** Players within view distance of the chunk ({@code onlyOnWatchDistanceEdge} asks for the rim only). */
    public List<ServerPlayer> getPlayers(ChunkPos pos, boolean onlyOnWatchDistanceEdge) {
        List<ServerPlayer> result = new ArrayList<>();
        for (ServerPlayer p : level.players()) {
            int dx = Math.abs(((int) Math.floor(p.getX()) >> 4) - pos.x);
            int dz = Math.abs(((int) Math.floor(p.getZ()) >> 4) - pos.z);
            int d = Math.max(dx, dz);
            if (onlyOnWatchDistanceEdge ? d == viewDistance : d <= viewDistance) result.add(p);
        }
        return result;
    }
}
