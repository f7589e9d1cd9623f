/*
 * Reports whether the overworld's storm data shows an active storm, and returns false for every
 * other dimension without reading any data.
 */
package cn.lanvovik.reverse_mc.storm;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public final class PreStormHelper {
    public static final int SAFE_DAYS = 20;

    private PreStormHelper() {}

    public static boolean isPreStormWindow(ServerLevel level) {
        if (level.dimension() != Level.OVERWORLD) return false;
        return StormData.get(level).isStormActive();
    }
}
