package cn.lanvovik.reverse_mc.config;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Runtime blacklist of blocks.
 * Persisted to config/reverse_blacklist.json.
 *
 * Three built-in mod-specific entries are on the blacklist by default;
 * once the user removes them they are recorded as removed defaults
 * and are not re-added on load.
 */
public final class BlockBlacklist {

    /** Built-in default entries. */
    private static final Set<ResourceLocation> DEFAULT_IDS = Set.of(
            ResourceLocation.fromNamespaceAndPath("reverse_mc", "meteorological_pigeon"),
            ResourceLocation.fromNamespaceAndPath("reverse_mc", "placed_suitcase"),
            ResourceLocation.fromNamespaceAndPath("reverse_mc", "sampler")
    );

    /**
     * This set is plain, not synchronized. All changes go through load, save and clear, and each
     * of them bumps the version afterwards.
     */
    private static final Set<ResourceLocation> BLACKLIST = new HashSet<>();

    /** Monotonic counter incremented whenever the blacklist changes. */
    private static volatile long version = 0L;

    private BlockBlacklist() {}

    // ------------------------------------------------------------------
    // Load / save
    // ------------------------------------------------------------------

    public static void load() {
        BlacklistJsonUtil.Data data = BlacklistJsonUtil.load();
        // Clearing first makes load a full replace, not a merge. Entries removed from the file
        // disappear from memory.
        BLACKLIST.clear();
        BLACKLIST.addAll(data.entries());
        // Always add built-in defaults unless user explicitly removed them
        for (ResourceLocation def : DEFAULT_IDS) {
            // Defaults are added after the file entries. A default listed in removedDefaults stays
            // off even if it also appears in entries.
            if (!data.removedDefaults().contains(def)) {
                BLACKLIST.add(def);
            }
        }
        // The version is bumped even when nothing changed, so readers can only tell that a reload
        // happened.
        version++;
    }

    /**
     * Saves the given collection as the new blacklist.
     * Defaults that are absent from {@code ids} are remembered as removed,
     * so they will not be re-added on next load.
     */
    public static void save(Collection<ResourceLocation> ids) {
        // The in-memory set is replaced before the file is written. It stays updated even if the
        // write fails.
        BLACKLIST.clear();
        for (ResourceLocation id : ids) {
            if (id != null && BuiltInRegistries.BLOCK.containsKey(id)) {
                BLACKLIST.add(id);
            }
        }
        // Each default missing from the new list is recorded as removed. For example, saving only
        // meteorological_pigeon records placed_suitcase and sampler as removed.
        Set<ResourceLocation> removedDefaults = new HashSet<>(DEFAULT_IDS);
        removedDefaults.removeAll(BLACKLIST);
        BlacklistJsonUtil.save(BLACKLIST, removedDefaults);
        version++;
    }

    /**
     * All defaults are written as removed, so a later load yields an empty blacklist unless
     * entries are added.
     */
    public static void clear() {
        BLACKLIST.clear();
        // Record all defaults as removed so they don't come back
        BlacklistJsonUtil.save(BLACKLIST, DEFAULT_IDS);
        version++;
    }

    // ------------------------------------------------------------------
    // Queries
    // ------------------------------------------------------------------

    public static long getVersion() { return version; }

    public static boolean isBlacklisted(Block block) {
        // getKey returns a non-null key for every registered block, so an unregistered block
        // matches no entry and is not blacklisted.
        return BLACKLIST.contains(BuiltInRegistries.BLOCK.getKey(block));
    }

    public static boolean isBlacklisted(BlockState state) {
        return isBlacklisted(state.getBlock());
    }

    public static Set<ResourceLocation> getBlacklist() {
        // This returns a read-only live view, not a copy. Later loads and saves show through it.
        return Collections.unmodifiableSet(BLACKLIST);
    }
}
