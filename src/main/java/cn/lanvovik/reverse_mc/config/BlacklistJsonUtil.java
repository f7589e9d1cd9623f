/*
 * Reads and writes the block blacklist file as two sets of block ids: the listed entries and the
 * removed defaults. load() always returns a new Data record and never throws; any read or parse
 * error simply ends parsing early. save() always writes the object form with both keys present.
 * Both directions pass each id through the same block-registry check, so an id for a block that is
 * not registered is dropped on read and never written.
 */
package cn.lanvovik.reverse_mc.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLPaths;

/**
 * JSON storage utility for the block blacklist.
 * File: config/reverse_blacklist.json
 *
 * Format:
 * {
 *   "entries": [ "namespace:id", ... ],
 *   "removedDefaults": [ "namespace:id", ... ]
 * }
 *
 * Plain JSON arrays are also accepted and read as entries only.
 */
public final class BlacklistJsonUtil {

    /**
     * Resolved once, when the class initialises, from the loader's config directory; load and save
     * both use this one path.
     */
    public static final Path FILE =
            FMLPaths.CONFIGDIR.get().resolve("reverse_blacklist.json");

    /**
     * Pretty printing makes saved files indented and multi-line, so they are easier to edit by
     * hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private BlacklistJsonUtil() {}

    // ------------------------------------------------------------------
    // Data holder record
    // ------------------------------------------------------------------

    public record Data(Set<ResourceLocation> entries, Set<ResourceLocation> removedDefaults) {}

    // ------------------------------------------------------------------
    // API
    // ------------------------------------------------------------------

    /**
     * Loads data from the JSON file.
     * Supports both the object format and the plain-array format.
     */
    public static Data load() {
        // New sets are created on every call, so the caller owns the returned Data; a missing file
        // yields two empty sets.
        Set<ResourceLocation> entries = new HashSet<>();
        Set<ResourceLocation> removedDefaults = new HashSet<>();
        if (!Files.exists(FILE)) return new Data(entries, removedDefaults);
        try {
            JsonElement root = JsonParser.parseString(Files.readString(FILE));
            if (root == null) return new Data(entries, removedDefaults);

            // A root that is neither an array nor an object, such as a bare string, matches no
            // branch and yields empty sets.
            if (root.isJsonArray()) {
                // Plain array = entries only, removedDefaults empty
                parseIdArray(root.getAsJsonArray(), entries);
            } else if (root.isJsonObject()) {
                JsonObject obj = root.getAsJsonObject();
                // Each key is checked on its own, so a file with only "entries", or with a
                // non-array "removedDefaults", still loads whatever is valid.
                if (obj.has("entries") && obj.get("entries").isJsonArray()) {
                    parseIdArray(obj.getAsJsonArray("entries"), entries);
                }
                if (obj.has("removedDefaults") && obj.get("removedDefaults").isJsonArray()) {
                    parseIdArray(obj.getAsJsonArray("removedDefaults"), removedDefaults);
                }
            }
        } catch (Exception ignored) {
            // Corrupt file — return what was read so far
        }
        // Example: entries ["minecraft:stone", "bad id", 5] gives {minecraft:stone} if stone is
        // registered; "bad id" fails tryParse and 5 is not a string.
        return new Data(entries, removedDefaults);
    }

    /**
     * Saves data in the object format.
     */
    public static void save(Collection<ResourceLocation> ids, Collection<ResourceLocation> removedDefaults) {
        // Both arrays are added even when empty, so a reload always finds the object format.
        JsonObject root = new JsonObject();
        root.add("entries", toJsonArray(ids));
        root.add("removedDefaults", toJsonArray(removedDefaults));
        try {
            // The config directory is created first so writing works on a fresh install; save
            // returns normally either way, so callers cannot tell whether the write happened.
            Files.createDirectories(FILE.getParent());
            Files.writeString(FILE, GSON.toJson(root));
        } catch (IOException ignored) {
            // Config write failures are non-fatal
        }
    }

    // ------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------

    private static void parseIdArray(JsonArray arr, Set<ResourceLocation> out) {
        // Non-string elements, unparsable ids and ids missing from the block registry are skipped
        // without error; the Set drops duplicates.
        for (JsonElement el : arr) {
            if (el.isJsonPrimitive() && el.getAsJsonPrimitive().isString()) {
                ResourceLocation id = ResourceLocation.tryParse(el.getAsString());
                if (id != null && BuiltInRegistries.BLOCK.containsKey(id)) {
                    out.add(id);
                }
            }
        }
    }

    /**
     * Nulls and unregistered ids are filtered with the same test as parseIdArray, so anything
     * written here is accepted on load; array order follows the collection's iteration order.
     */
    private static JsonArray toJsonArray(Collection<ResourceLocation> ids) {
        List<String> valid = new ArrayList<>();
        for (ResourceLocation id : ids) {
            if (id != null && BuiltInRegistries.BLOCK.containsKey(id)) {
                valid.add(id.toString());
            }
        }
        JsonArray arr = new JsonArray();
        for (String s : valid) arr.add(s);
        return arr;
    }
}
