/*
 * Keeps a 17×17 square of chunks around chunk (0, 0) force-loaded in a given level and stores an
 * on/off flag in that level's saved data. enableForcedLoading sets the flag and forces the chunks.
 * disableForcedLoading clears the flag and unforces them. maintainTickets re-forces the chunks
 * only while the stored flag is on. Each ServerLevel passed in gets its own flag, because the data
 * lives in that level's storage.
 */
package cn.lanvovik.reverse_mc.util;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * 箱宇宙的常加载区块管理器。
 *
 * 激活状态通过 SavedData 持久化，服务器重启后依然有效。
 * 激活时强制加载以 (0, 0) 区块为中心、半径 {@link #CHUNK_RADIUS} 的全部区块；
 * 停用时设置 {@code activated = false}、标脏并释放这些区块。
 */
public class SuitcaseChunkLoader {

    /** 8 区块半径，即 17×17 = 289 个区块。 */
    static final int CHUNK_RADIUS = 8;

    /** SavedData 键名。 */
    private static final String DATA_KEY = "suitcase_chunk_loader";

    // ====================== 公开 API ======================

    /**
     * 激活箱宇宙强制加载。
     *
     * <p>持久化 {@code activated = true}，立即为全部区块申请强制加载。</p>
     *
     * @param suitcaseLevel 箱宇宙的 ServerLevel
     */
    public static void enableForcedLoading(ServerLevel suitcaseLevel) {
        // The data is marked dirty only when the flag actually changes, but the tickets are
        // applied every time.
        LoaderData data = getOrCreateData(suitcaseLevel);
        if (!data.activated) {
            data.activated = true;
            data.setDirty();
        }
        applyTickets(suitcaseLevel);
    }

    /**
     * 维护区块状态。
     *
     * <p>若该箱宇宙已激活则重新申请全部区块的强制加载（幂等）。</p>
     */
    public static void maintainTickets(ServerLevel suitcaseLevel) {
        LoaderData data = getOrCreateData(suitcaseLevel);
        // An inactive level is left untouched, and nothing is released here.
        if (!data.activated) return;
        applyTickets(suitcaseLevel);
    }

    /**
     * 停用箱宇宙强制加载。
     *
     * <p>持久化 {@code activated = false}、标脏、释放全部区块的强制加载。</p>
     */
    public static void disableForcedLoading(ServerLevel suitcaseLevel) {
        LoaderData data = getOrCreateData(suitcaseLevel);
        // The flag is written and marked dirty even when it is already false.
        data.activated = false;
        data.setDirty();
        // Every chunk in the square is unforced, including any chunk in that range that was forced
        // by other means, because setChunkForced works on the level's shared forced-chunk set.
        releaseTickets(suitcaseLevel);
    }

    /**
     * 查询箱宇宙当前强制加载状态（从持久化数据读取）。
     */
    public static boolean isActivated(ServerLevel suitcaseLevel) {
        return getOrCreateData(suitcaseLevel).activated;
    }

    // ====================== 内部实现 ======================

    /** 获取或创建 SavedData——箱宇宙的激活状态持久化数据。 */
    static LoaderData getOrCreateData(ServerLevel level) {
        // On the first call, if no saved file exists, the no-argument constructor supplies the
        // data, so activated starts as false. Otherwise the stored tag is read through load.
        return level.getDataStorage()
                .computeIfAbsent(new SavedData.Factory<LoaderData>(
                        LoaderData::new,
                        LoaderData::load,
                        null   // 无需 DataFixer
                ), DATA_KEY);
    }

    /** 为全部区块申请强制加载。 */
    static void applyTickets(ServerLevel level) {
        // Loop values are chunk coordinates from -8 to 8 inclusive, which covers blocks -128 to
        // 143 on both the X and Z axes.
        for (int cx = -CHUNK_RADIUS; cx <= CHUNK_RADIUS; cx++) {
            for (int cz = -CHUNK_RADIUS; cz <= CHUNK_RADIUS; cz++) {
                level.setChunkForced(cx, cz, true);
            }
        }
    }

    /** 为全部区块释放强制加载。 */
    static void releaseTickets(ServerLevel level) {
        for (int cx = -CHUNK_RADIUS; cx <= CHUNK_RADIUS; cx++) {
            for (int cz = -CHUNK_RADIUS; cz <= CHUNK_RADIUS; cz++) {
                level.setChunkForced(cx, cz, false);
            }
        }
    }

    /**
     * 持久化数据容器。
     */
    static class LoaderData extends SavedData {

        /** 箱宇宙激活状态，默认未激活。 */
        boolean activated = false;

        /** NBT 反序列化。 */
        static LoaderData load(CompoundTag tag, HolderLookup.Provider registries) {
            LoaderData data = new LoaderData();
            // getBoolean yields false when the key is absent, so an empty tag loads as inactive.
            data.activated = tag.getBoolean("activated");
            return data;
        }

        /** NBT 序列化。 */
        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            // The key written here must match the one load reads.
            tag.putBoolean("activated", activated);
            return tag;
        }
    }
}
