/*
 * Keeps the wheel menu's ring radius and normalized center as shared static state, clamps every
 * value through its setter, and moves it to and from a JSON file in the loader's config directory.
 * load applies only the keys it finds, and save writes all three values.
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

import net.neoforged.fml.loading.FMLPaths;

/**
 * Persistent storage for the wheel menu's settings:
 * ring radius and the normalized center point.
 *
 * Maps to config/reverse_wheel.json.
 */
public final class WheelConfig {
    /**
     * Resolved once, when the class is first initialized.
     */
    public static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("reverse_wheel.json");

    public static final float DEFAULT_RADIUS = 160f;
    public static final float DEFAULT_CENTER_X = 0.5f;
    public static final float DEFAULT_CENTER_Y = 0.5f;
    public static final float MIN_RADIUS = 60f;
    public static final float MAX_RADIUS = 320f;

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * These hold the defaults until load or a setter changes them; all callers share this one
     * copy.
     */
    private static float radius = DEFAULT_RADIUS;
    private static float centerX = DEFAULT_CENTER_X;
    private static float centerY = DEFAULT_CENTER_Y;

    private WheelConfig() {
    }

    public static void load() {
        // With no file, the current values stay as they are; load never creates the file, only
        // save does.
        if (!Files.exists(FILE)) return;
        try {
            JsonElement root = JsonParser.parseString(Files.readString(FILE));
            if (root == null || !root.isJsonObject()) return;
            var obj = root.getAsJsonObject();
            // Each key goes through its setter, so a stored radius of 500 becomes 320. If a later
            // key is not a number, the exception is swallowed and the keys already applied stay
            // set.
            if (obj.has("radius")) setRadius(obj.get("radius").getAsFloat());
            if (obj.has("centerX")) setCenterX(obj.get("centerX").getAsFloat());
            if (obj.has("centerY")) setCenterY(obj.get("centerY").getAsFloat());
        } catch (Exception ignored) {
        }
    }

    public static float getRadius() {
        return radius;
    }

    public static float getCenterX() {
        return centerX;
    }

    public static float getCenterY() {
        return centerY;
    }

    public static void setRadius(float value) {
        // The value is clamped into [60, 320]: 40 becomes 60 and 500 becomes 320.
        radius = Math.max(MIN_RADIUS, Math.min(MAX_RADIUS, value));
    }

    public static void setCenterX(float value) {
        // The center is a fraction of the screen, clamped into [0, 1]: -0.2 becomes 0.
        centerX = Math.max(0f, Math.min(1f, value));
    }

    public static void setCenterY(float value) {
        centerY = Math.max(0f, Math.min(1f, value));
    }

    public static void save() {
        JsonObject root = new JsonObject();
        root.addProperty("radius", radius);
        root.addProperty("centerX", centerX);
        root.addProperty("centerY", centerY);
        try {
            // This creates the config directory if it is missing; a write error is ignored and
            // leaves the stored settings untouched.
            Files.createDirectories(FILE.getParent());
            Files.writeString(FILE, GSON.toJson(root));
        } catch (IOException ignored) {
        }
    }
}
