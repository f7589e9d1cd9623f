package cn.lanvovik.reverse_mc.config;

import cn.lanvovik.reverse_mc.item.SkillWeaponItem;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.neoforged.fml.loading.FMLPaths;

/**
 * Per-weapon, per-skill cooldown overrides stored in config/reverse_cooldown.json.
 * Each entry may also contain:
 *   "lockPlayer": false      - if absent, defaults to true
 *   "unlimitedCharge": true  - if absent, defaults to false
 *
 * File format:
 * {
 *   "namespace:weapon": {"skill1":5, "skill2":30, "skill3":120, "lockPlayer":false, "unlimitedCharge":true}
 * }
 */
public final class SkillCooldownConfig {

    public static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("reverse_cooldown.json");
    public static final int CHARGE_MAX = 5;
    public static final double MIN_SECONDS = 1.0;
    public static final double MAX_SECONDS = 200.0;

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /** key = weapon skill id, value = int[3] ticks (0 = use default) */
    private static final Map<String, int[]> OVERRIDES = new HashMap<>();
    /** key = weapon skill id, value = lock-player flag (absent -> default true) */
    private static final Map<String, Boolean> LOCK_PLAYER = new HashMap<>();
    /** key = weapon skill id, value = unlimited-charge flag (absent -> default false) */
    private static final Map<String, Boolean> UNLIMITED_CHARGE = new HashMap<>();

    private SkillCooldownConfig() {
    }

    // -- Load / Save ------------------------------------------------------

    public static void load() {
        // All three maps are cleared before the file check, so a missing file resets every
        // override to its default.
        OVERRIDES.clear();
        LOCK_PLAYER.clear();
        UNLIMITED_CHARGE.clear();
        if (!Files.exists(FILE)) return;
        try {
            JsonElement root = JsonParser.parseString(Files.readString(FILE));
            if (root == null || !root.isJsonObject()) return;
            for (Map.Entry<String, JsonElement> e : root.getAsJsonObject().entrySet()) {
                if (!e.getValue().isJsonObject()) continue;
                int[] arr = new int[3];
                JsonObject o = e.getValue().getAsJsonObject();
                // getAsInt on a non-number throws. The catch below then stops the loop, and only
                // the weapons read before that point keep their settings.
                arr[0] = o.has("skill1") ? o.get("skill1").getAsInt() : 0;
                arr[1] = o.has("skill2") ? o.get("skill2").getAsInt() : 0;
                arr[2] = o.has("skill3") ? o.get("skill3").getAsInt() : 0;
                // An entry whose slots are all 0 or negative is not stored, so it falls back to
                // the base cooldowns.
                if (arr[0] > 0 || arr[1] > 0 || arr[2] > 0) {
                    OVERRIDES.put(e.getKey(), arr);
                }
                if (o.has("lockPlayer")) {
                    LOCK_PLAYER.put(e.getKey(), o.get("lockPlayer").getAsBoolean());
                }
                if (o.has("unlimitedCharge")) {
                    UNLIMITED_CHARGE.put(e.getKey(), o.get("unlimitedCharge").getAsBoolean());
                }
            }
        } catch (Exception ignored) {
        }
    }

    // -- Query ------------------------------------------------------------

    /** Returns the effective cooldown in ticks for the given weapon item + skill slot. */
    public static int getCooldownTicks(SkillWeaponItem weapon, int skillId) {
        int[] arr = OVERRIDES.get(weapon.skillWeaponId());
        // A slot value of 0 means no override. Out-of-range skill ids and unset slots use the
        // weapon's base cooldown.
        if (arr != null && skillId >= 1 && skillId <= 3 && arr[skillId - 1] > 0) {
            return arr[skillId - 1];
        }
        return weapon.baseCooldownTicks(skillId);
    }

    /** Returns the raw saved tick count (0 means "no explicit override"). */
    public static int getConfiguredTicks(String weaponId, int skillId) {
        int[] arr = OVERRIDES.get(weaponId);
        if (arr != null && skillId >= 1 && skillId <= 3) return arr[skillId - 1];
        return 0;
    }

    /** Sets the cooldown for a specific weapon + skill slot (editing only the given slot). */
    public static void setCooldownTicks(String weaponId, int skillId, int ticks) {
        // Creating the array happens before the skillId check. An invalid skillId still adds an
        // all-zero entry, and that entry is saved as zeros.
        int[] arr = OVERRIDES.computeIfAbsent(weaponId, k -> new int[3]);
        // The value is clamped to at least 1 tick, so setting 0 cannot clear an override. Only the
        // all-zero drop on load does that.
        if (skillId >= 1 && skillId <= 3) arr[skillId - 1] = Math.max(1, ticks);
    }

    /**
     * Returns true when players should be locked (default true).
     */
    public static boolean isLockPlayerEnabled(String weaponId) {
        Boolean v = LOCK_PLAYER.get(weaponId);
        // An unset flag means true, so only an explicit false is stored or saved.
        return v == null || v;
    }

    /** Sets whether players should be locked. Pass true to remove the override (restores default). */
    public static void setLockPlayer(String weaponId, boolean enabled) {
        // Enabling removes the key instead of storing true. This keeps the map holding only
        // non-default values.
        if (enabled) LOCK_PLAYER.remove(weaponId);
        else LOCK_PLAYER.put(weaponId, false);
    }

    /** Returns true when the charge limit has been removed for this weapon. */
    public static boolean isUnlimitedChargeEnabled(String weaponId) {
        return UNLIMITED_CHARGE.getOrDefault(weaponId, false);
    }

    /** Enables or removes the unlimited-charge override. */
    public static void setUnlimitedCharge(String weaponId, boolean enabled) {
        if (enabled) UNLIMITED_CHARGE.put(weaponId, true);
        else UNLIMITED_CHARGE.remove(weaponId);
    }

    /** Returns all weapon IDs that have cooldown overrides. */
    public static Set<String> configuredWeapons() {
        // This returns the live key set, so changes to the map show through it.
        return OVERRIDES.keySet();
    }

    // -- Persistence ------------------------------------------------------

    public static void save() {
        JsonObject root = new JsonObject();
        // Collect all IDs that have any form of config
        Set<String> keys = new TreeSet<>();
        keys.addAll(OVERRIDES.keySet());
        keys.addAll(LOCK_PLAYER.keySet());
        keys.addAll(UNLIMITED_CHARGE.keySet());
        for (String key : keys) {
            JsonObject o = new JsonObject();
            int[] arr = OVERRIDES.get(key);
            if (arr != null) {
                o.addProperty("skill1", arr[0]);
                o.addProperty("skill2", arr[1]);
                o.addProperty("skill3", arr[2]);
            }
            Boolean lp = LOCK_PLAYER.get(key);
            // Only non-default flags are written. lockPlayer is written only when false and
            // unlimitedCharge only when true.
            if (lp != null && !lp) o.addProperty("lockPlayer", false);
            Boolean uc = UNLIMITED_CHARGE.get(key);
            if (uc != null && uc) o.addProperty("unlimitedCharge", true);
            // A key that appears in any map is written, even if its object ends up empty.
            root.add(key, o);
        }
        try {
            Files.createDirectories(FILE.getParent());
            Files.writeString(FILE, GSON.toJson(root));
        } catch (IOException ignored) {
        }
    }
}
