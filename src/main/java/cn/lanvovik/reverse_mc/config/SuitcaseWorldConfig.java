/*
 * Keeps the suitcase-dimension and storm settings in static fields, each with a built-in default,
 * and stores them in a JSON file in the config directory. Getters and setters work only on memory;
 * save() writes every field, and load() overwrites only the fields whose keys are present. Nothing
 * is persisted until save() is called, and load() never resets a field to its default.
 */
package cn.lanvovik.reverse_mc.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.neoforged.fml.loading.FMLPaths;

public final class SuitcaseWorldConfig {

    /**
     * Resolved once at class initialisation; load and save both use this path.
     */
    public static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("reverse_suitcase.json");
    /**
     * Pretty-printed output keeps the file readable when edited by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    // 暴雨控制
    private static boolean noStorm = false;        // 维度禁用暴雨
    private static boolean mobInvincible = false;  // 维度所有生物无敌
    /**
     * This player flag starts true, while every other protection and immunity flag here starts
     * false; a missing file or key leaves it true.
     */
    private static boolean playerInvincible = true; // 玩家无敌
    private static boolean playerRainImmune = false; // 玩家在暴雨中免疫副作用

    // 免疫玩家（只存UUID和名字）
    private static String immunePlayerUUID = "";
    /**
     * Identity is kept as plain strings; an empty UUID string means no player is set, and
     * isImmunePlayer then always returns false.
     */
    private static String immunePlayerName = "";

    // 暴雨时候给玩家上CD开关
    private static boolean suitcaseCooldownEnabled = true;

    // 暴雨期间允许召唤生物开关（默认关闭）
    private static boolean spawnMobsEnabled = false;
    // 是否召唤怪物（敌对生物）
    private static boolean spawnHostile = false;
    // 是否召唤动物（中立生物）
    private static boolean spawnNeutral = false;
    // 是否召唤生物（普通生物）
    private static boolean spawnCreature = false;

    // 暴雨时方块上浮开关（默认开启）
    private static boolean stormBlockFloat = true;

    // 暴雨期间结构方块浮空开关（默认开启）
    private static boolean structureFloatEnabled = true;
    // 暴雨期间结构浮空时破坏方块开关（默认开启）
    private static boolean structureFloatBreak = true;

    /**
     * All state is static, so the class is never instantiated.
     */
    private SuitcaseWorldConfig() {
    }

    /**
     * A missing file leaves every field as it is, so defaults or earlier setter values survive.
     */
    public static void load() {
        if (!Files.exists(FILE)) return;
        try {
            JsonElement root = JsonParser.parseString(Files.readString(FILE));
            // A root that is not an object returns before any field changes.
            if (root == null || !root.isJsonObject()) return;
            JsonObject o = root.getAsJsonObject();
            // Fields are applied in the order of these lines; an array or object value makes
            // getAsBoolean or getAsString throw, and the catch keeps fields already set while
            // skipping the rest.
            if (o.has("noStorm"))          noStorm = o.get("noStorm").getAsBoolean();
            if (o.has("mobInvincible"))    mobInvincible = o.get("mobInvincible").getAsBoolean();
            if (o.has("playerInvincible")) playerInvincible = o.get("playerInvincible").getAsBoolean();
            if (o.has("playerRainImmune"))     playerRainImmune = o.get("playerRainImmune").getAsBoolean();
            if (o.has("immunePlayerUUID"))       immunePlayerUUID = o.get("immunePlayerUUID").getAsString();
            if (o.has("immunePlayerName"))       immunePlayerName = o.get("immunePlayerName").getAsString();
            if (o.has("suitcaseCooldownEnabled")) suitcaseCooldownEnabled = o.get("suitcaseCooldownEnabled").getAsBoolean();
            if (o.has("spawnMobsEnabled"))    spawnMobsEnabled = o.get("spawnMobsEnabled").getAsBoolean();
            if (o.has("spawnHostile"))        spawnHostile = o.get("spawnHostile").getAsBoolean();
            if (o.has("spawnNeutral"))        spawnNeutral = o.get("spawnNeutral").getAsBoolean();
            if (o.has("spawnCreature"))       spawnCreature = o.get("spawnCreature").getAsBoolean();
            if (o.has("stormBlockFloat"))     stormBlockFloat = o.get("stormBlockFloat").getAsBoolean();
            if (o.has("structureFloatEnabled")) structureFloatEnabled = o.get("structureFloatEnabled").getAsBoolean();
            if (o.has("structureFloatBreak"))   structureFloatBreak = o.get("structureFloatBreak").getAsBoolean();
        } catch (Exception ignored) {}
    }

    /**
     * Plain reads of the static fields; no synchronisation is used here.
     */
    public static boolean isNoStorm()         { return noStorm; }
    public static boolean isMobInvincible()   { return mobInvincible; }
    public static boolean isPlayerInvincible(){ return playerInvincible; }
    public static boolean isPlayerRainImmune(){ return playerRainImmune; }
    public static String getImmunePlayerUUID(){ return immunePlayerUUID; }
    public static String getImmunePlayerName(){ return immunePlayerName; }

    /**
     * Matches against uuid.toString(), the lowercase hyphenated form, so the stored string must
     * equal it exactly; an empty stored value never matches.
     */
    public static boolean isImmunePlayer(UUID uuid) {
        return !immunePlayerUUID.isEmpty() && immunePlayerUUID.equals(uuid.toString());
    }

    /**
     * These setters change memory only; save() must follow for a change to reach the file.
     */
    public static void setNoStorm(boolean value)           { noStorm = value; }
    public static void setMobInvincible(boolean value)     { mobInvincible = value; }
    public static void setPlayerInvincible(boolean value)  { playerInvincible = value; }
    public static void setPlayerRainImmune(boolean value)  { playerRainImmune = value; }

    /**
     * A null argument is stored as an empty string, so setImmunePlayer(null, null) clears the
     * immune player and keeps later string calls from failing on null.
     */
    public static void setImmunePlayer(String uuid, String name) {
        immunePlayerUUID = uuid != null ? uuid : "";
        immunePlayerName = name != null ? name : "";
    }

    public static boolean isSuitcaseCooldownEnabled() { return suitcaseCooldownEnabled; }
    public static void setSuitcaseCooldownEnabled(boolean value) { suitcaseCooldownEnabled = value; }

    /**
     * The master spawn switch and the three category flags are separate fields, all false by
     * default; this class does not combine them, callers read each one.
     */
    public static boolean isSpawnMobsEnabled() { return spawnMobsEnabled; }
    public static boolean isSpawnHostile()     { return spawnHostile; }
    public static boolean isSpawnNeutral()     { return spawnNeutral; }
    public static boolean isSpawnCreature()    { return spawnCreature; }
    public static void setSpawnMobsEnabled(boolean value) { spawnMobsEnabled = value; }
    public static void setSpawnHostile(boolean value)     { spawnHostile = value; }
    public static void setSpawnNeutral(boolean value)     { spawnNeutral = value; }
    public static void setSpawnCreature(boolean value)    { spawnCreature = value; }

    /**
     * The block-float flag starts true, as do both structure-float flags below.
     */
    public static boolean isStormBlockFloat() { return stormBlockFloat; }

    public static boolean isStructureFloatBreak()   { return structureFloatBreak; }
    public static boolean isStructureFloatEnabled()  { return structureFloatEnabled; }
    public static void setStormBlockFloat(boolean value) { stormBlockFloat = value; }
    public static void setStructureFloatBreak(boolean v) { structureFloatBreak = v; }
    public static void setStructureFloatEnabled(boolean v) { structureFloatEnabled = v; }

    /**
     * Every field is written, including ones still at their default, so after save the file holds
     * all 14 keys and a later load restores the full state.
     */
    public static void save() {
        JsonObject root = new JsonObject();
        root.addProperty("noStorm",          noStorm);
        root.addProperty("mobInvincible",    mobInvincible);
        root.addProperty("playerInvincible", playerInvincible);
        root.addProperty("playerRainImmune",     playerRainImmune);
        root.addProperty("immunePlayerUUID",     immunePlayerUUID);
        root.addProperty("immunePlayerName",     immunePlayerName);
        root.addProperty("suitcaseCooldownEnabled", suitcaseCooldownEnabled);
        root.addProperty("spawnMobsEnabled",     spawnMobsEnabled);
        root.addProperty("spawnHostile",        spawnHostile);
        root.addProperty("spawnNeutral",        spawnNeutral);
        root.addProperty("spawnCreature",       spawnCreature);
        root.addProperty("stormBlockFloat",      stormBlockFloat);
        root.addProperty("structureFloatEnabled", structureFloatEnabled);
        root.addProperty("structureFloatBreak",   structureFloatBreak);
        // The directory is created for first use; an IOException is ignored, so the file may stay
        // out of date while memory holds the new values.
        try {
            Files.createDirectories(FILE.getParent());
            Files.writeString(FILE, GSON.toJson(root));
        } catch (IOException ignored) {}
    }
}
