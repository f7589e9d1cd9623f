/*
 * Draws the flight HUD for a Red38Entity craft: a fire-control panel with two weapon slots and a
 * heat gauge, a telemetry panel, a heading strip, an aim reticle, a missile lock bracket and an
 * energy bar. render works in a 540 by 300 layout, shrinks it to fit smaller screens, and calls
 * the private drawing helpers inside one pushed pose. The reticle and lock bracket project world
 * points through the matrices and camera position stored by projection, so projection must be
 * called before render for them to line up.
 */
package cn.lanvovik.reverse_mc.client;

import cn.lanvovik.reverse_mc.config.Red38Config;
import cn.lanvovik.reverse_mc.entity.red38.Red38Entity;
import cn.lanvovik.reverse_mc.network.Red38KillPayload;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public final class Red38Hud {
    private static final int IVORY = 0xFFE9DBC0;
    private static final int MUTED = 0xFF8E9A9D;
    private static final int GOLD = 0xFFDAB979;
    private static final int RED = 0xFFF05D50;
    /**
     * The two matrices are kept as single instances that projection overwrites with set, while
     * camera is replaced by reference.
     */
    private static Matrix4f projection = new Matrix4f();
    private static Matrix4f view = new Matrix4f();
    private static Vec3 camera = Vec3.ZERO;
    /**
     * Compared with the client level on each render and reassigned when it differs; reset sets it
     * back to null.
     */
    private static Object world;
    private Red38Hud() {}
    public static void reset() { world = null; }
    public static void projection(Matrix4f projectionMatrix, Matrix4f viewMatrix, Vec3 cameraPos) {
        projection.set(projectionMatrix); view.set(viewMatrix); camera = cameraPos;
    }
    public static void showKill(Red38KillPayload packet) {}
    /**
     * Builds the key under a fixed prefix, so "heat" looks up "hud.reverse_mc.red38.heat".
     */
    private static String text(String key) { return Component.translatable("hud.reverse_mc.red38." + key).getString(); }
    private static void label(GuiGraphics g, String value, int x, int y, int color) {
        g.drawString(Minecraft.getInstance().font, value, x, y, color, false);
    }
    public static void render(GuiGraphics g, Red38Entity craft) {
        Minecraft mc = Minecraft.getInstance();
        if (world != mc.level) { world = mc.level; }
        // The scale never exceeds 1, so the layout shrinks but never grows; a 270 by 150 screen
        // gives scale 0.5, and w and h below become 540 by 300.
        float scale = Math.min(1f, Math.min(g.guiWidth() / 540f, g.guiHeight() / 300f));
        int w = (int)(g.guiWidth() / scale); int h = (int)(g.guiHeight() / scale);
        // The pose pushed here is popped in the finally block, so an exception while drawing
        // cannot leave the pose stack unbalanced.
        g.pose().pushPose(); g.pose().scale(scale, scale, 1f);
        try { int x = w - 182; int y = h - 150; panel(g, x, y, 166, 130);
        label(g, "R / 38", x + 12, y + 10, IVORY); label(g, "FIRE CONTROL", x + 69, y + 11, MUTED);
        g.fill(x + 12, y + 25, x + 154, y + 26, 0x665D777C);
        weapon(g, x + 8, y + 33, 0, craft); weapon(g, x + 8, y + 64, 1, craft);
        String status = craft.overheated() ? text("overheat") : text("heat");
        label(g, status, x + 12, y + 99, craft.overheated() ? RED : MUTED); label(g, craft.heat() + "%", x + 125, y + 99, IVORY);
        // Twenty-four segments six pixels apart; heat 50 lights 12 of them, and they turn red once
        // heat is above 75.
        for (int i = 0; i < 24; i++) g.fill(x + 12 + i * 6, y + 114, x + 16 + i * 6, y + 118,
            i < craft.heat() * 24 / 100 ? (craft.heat() > 75 ? RED : GOLD) : 0xFF28383D);
        panel(g, 16, h - 114, 133, 94); label(g, craft.boosting() ? "AFTERBURNER" : "FLIGHT TELEMETRY", 27, h - 104, craft.boosting() ? RED : MUTED);
        g.pose().pushPose(); g.pose().translate(27.0F, h - 87, 0.0F); g.pose().scale(2f, 2f, 1f);
        // A nested pose draws the value at double size; speed 1.5 shows as "030".
        label(g, String.format(Locale.ROOT, "%03d", (int)(craft.speed() * 20f)), 0, 0, IVORY); g.pose().popPose();
        label(g, "m/s", 99, h - 78, MUTED); label(g, "ALT " + (int)craft.getY(), 27, h - 56, IVORY);
        label(g, text("hull") + " " + (int)craft.durability(), 27, h - 40, MUTED);
        // The hull bar shows durability as a fraction of the configured maximum, and bar clamps it
        // to 0..1.
        bar(g, 27, h - 27, 110, (float)(craft.durability() / Red38Config.DURABILITY.get()), GOLD);
        int cx = w / 2; label(g, "R E D  /  3 8", cx - 35, 17, GOLD);
        // Nine heading ticks 24 pixels apart; even offsets (including -4, -2) reach down to 44,
        // odd ones only to 41.
        for (int i = -4; i <= 4; i++) { int tx = cx + i * 24; g.fill(tx, 37, tx + 1, i % 2 == 0 ? 44 : 41, 0x887F9195); }
        // floorMod keeps negative yaw in range, so -90 displays as "270".
        label(g, String.format(Locale.ROOT, "%03d", Math.floorMod((int)craft.getYRot(), 360)), cx - 9, 48, IVORY);
        // The reticle and energy bar are drawn last, so they sit on top of the panels.
        reticle(g, craft, w, h, scale);
        energy(g, craft, w, h);
        } finally { g.pose().popPose(); }
    }
    private static void energy(GuiGraphics g, Red38Entity craft, int w, int h) {
        int barW = 148;
        int barH = 6;
        int x = w / 2 - barW / 2;
        int y = h - 42;
        float ratio = Mth.clamp(craft.energyRatio(), 0f, 1f);
        boolean boosting = craft.boosting();
        boolean empty = ratio <= 0f;
        g.fill(x - 2, y - 2, x + barW + 2, y + barH + 2, 0xCC0B1214);
        g.fill(x - 1, y - 1, x + barW + 1, y + barH + 1, 0x66E9E9E9);
        g.fill(x, y, x + barW, y + barH, 0xFF26363B);
        // Filled width is the clamped ratio times the bar width; ratio 0.5 fills 74 of 148 pixels.
        int fill = (int)(barW * ratio);
        if (fill > 0) {
            int color = empty ? RED : boosting ? 0xFFFF7A3C : ratio < .25f ? RED : GOLD;
            g.fill(x, y, x + fill, y + barH, color);
            g.fill(x, y, x + fill, y + 1, 0x66FFFFFF);
        }
        // Nine dividers mark each tenth; the first sits 14 pixels in.
        for (int i = 1; i < 10; i++) { int tx = x + barW * i / 10; g.fill(tx, y, tx + 1, y + barH, 0x6626383B); }
        String value = empty ? text("energy_empty") : text("energy") + " " + (int)craft.energy() + "%";
        g.drawCenteredString(Minecraft.getInstance().font, value, w / 2, y - 11, empty ? RED : boosting ? 0xFFFF9A5C : MUTED);
    }
    private static void panel(GuiGraphics g, int x, int y, int w, int h) {
        int white = 0xDDE9E9E9; g.fill(x, y, x + w, y + 1, white); g.fill(x, y + h - 1, x + w, y + h, white);
        g.fill(x, y, x + 1, y + h, white); g.fill(x + w - 1, y, x + w, y + h, white);
    }
    private static void weapon(GuiGraphics g, int x, int y, int type, Red38Entity craft) {
        // A slot counts as selected when its type matches the weapon chosen in Red38Controls; type
        // 0 is the gun and 1 the missile.
        boolean selected = Red38Controls.weapon() == type; outline(g, x, y, 150, 27, selected ? GOLD : 0xBBD7D7D7);
        icon(g, x + 10, y + 6, type, selected ? GOLD : MUTED);
        label(g, text(type == 0 ? "gun" : "missile"), x + 32, y + 5, selected ? IVORY : MUTED);
        label(g, type == 0 ? "KINETIC / 01" : "SEEKER / 02", x + 32, y + 17, MUTED);
        // The selected slot shows its fire key in brackets, the other its slot number "01" or
        // "02".
        label(g, selected ? "[" + Red38Controls.fireKey() + "]" : "0" + (type + 1), x + 121, y + 8, GOLD);
        // The bar grows as the cooldown runs down: a cooldown equal to the configured maximum
        // draws nothing, half of it draws half.
        if (type == 1 && craft.missileCooldown() > 0) bar(g, x + 32, y + 26, 112, 1f - craft.missileCooldown() / (float)Red38Config.MISSILE_COOLDOWN.get(), GOLD);
    }
    private static void outline(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.fill(x, y, x + w, y + 1, color); g.fill(x, y + h - 1, x + w, y + h, color);
        g.fill(x, y, x + 1, y + h, color); g.fill(x + w - 1, y, x + w, y + h, color);
    }
    /**
     * Type 0 draws two rounds seven pixels apart; any other type draws a missile body with fins
     * and a red tail.
     */
    public static void icon(GuiGraphics g, int x, int y, int type, int color) {
        if (type == 0) {
            for (int i = 0; i < 2; i++) {
                int dx = i * 7;
                g.fill(x + dx + 2, y, x + dx + 4, y + 3, IVORY);
                g.fill(x + dx + 1, y + 3, x + dx + 5, y + 11, color);
                g.fill(x + dx, y + 12, x + dx + 6, y + 14, color);
            }
        } else {
            g.fill(x + 7, y, x + 9, y + 3, IVORY);
            g.fill(x + 5, y + 3, x + 11, y + 12, color);
            g.fill(x + 2, y + 10, x + 5, y + 14, color);
            g.fill(x + 11, y + 10, x + 14, y + 14, color);
            g.fill(x + 7, y + 13, x + 9, y + 16, RED);
        }
    }
    /**
     * The track is two pixels tall and the fill is clamped, so a fraction outside 0..1 never draws
     * past the track.
     */
    private static void bar(GuiGraphics g, int x, int y, int w, float fill, int color) {
        g.fill(x, y, x + w, y + 2, 0xFF344247);
        g.fill(x, y, x + (int)(w * Mth.clamp(fill, 0f, 1f)), y + 2, color);
    }
    /**
     * Moves the point into camera-relative space, applies view then projection, and divides by w;
     * points with w at or below 0.01 or outside the -1..1 range give null, and the centre of that
     * range maps to (w/2, h/2) with y flipped.
     */
    private static int[] project(Vec3 position, int w, int h) {
        Vec3 delta = position.subtract(camera);
        Vector4f v = new Vector4f((float)delta.x, (float)delta.y, (float)delta.z, 1f);
        view.transform(v); projection.transform(v);
        if (v.w <= .01) return null;
        float x = v.x / v.w; float y = v.y / v.w;
        if (Math.abs(x) > 1f || Math.abs(y) > 1f) return null;
        return new int[]{(int)((x + 1f) * w / 2f), (int)((1f - y) * h / 2f)};
    }
    private static void reticle(GuiGraphics g, Red38Entity craft, int w, int h, float scale) {
        // The aim point lies 60 blocks ahead of the muzzle along the craft's forward direction.
        int[] aim = project(craft.muzzle().add(craft.forward().scale(60)), w, h);
        if (aim != null) { int x = aim[0]; int y = aim[1]; g.fill(x - 11, y, x - 5, y + 1, GOLD); g.fill(x + 5, y, x + 11, y + 1, GOLD);
        g.fill(x, y - 11, x + 1, y - 5, GOLD); g.fill(x, y + 5, x + 1, y + 11, GOLD); g.fill(x, y, x + 1, y + 1, IVORY); }
        Minecraft mc = Minecraft.getInstance(); Entity target = mc.level == null ? null : mc.level.getEntity(craft.lockedTargetId());
        // The lock bracket appears only with the missile selected and a locked target present in
        // the client level.
        if (Red38Controls.weapon() != 1 || target == null) return;
        int[] point = project(target.getBoundingBox().getCenter(), w, h); if (point == null) return;
        float progress = Mth.clamp(craft.lock() / (float)Red38Config.LOCK_TICKS.get(), 0f, 1f);
        // Progress 0 gives a radius of 32 and progress 0.5 gives 23; at full lock the radius is 14
        // and each arm is 2r long, so the corners join into a closed red square.
        int r = (int)(32f - progress * 18f); int color = progress >= 1f ? RED : GOLD; int length = progress >= 1f ? r * 2 : 6;
        for (int dx : new int[]{-1, 1}) for (int dy : new int[]{-1, 1}) {
            int x = point[0] + dx * r; int y = point[1] + dy * r;
            // min and max keep the rectangle ordered whichever way dx points, and the +1 covers
            // the end pixel.
            g.fill(Math.min(x, x - dx * length), y, Math.max(x, x - dx * length) + 1, y + 1, color);
            g.fill(x, Math.min(y, y - dy * length), x + 1, Math.max(y, y - dy * length) + 1, color);
        }
        // The caption sits five pixels below the bracket and shares its colour.
        g.drawCenteredString(mc.font, text(progress >= 1f ? "locked" : "tracking"), point[0], point[1] + r + 5, color);
    }
}
