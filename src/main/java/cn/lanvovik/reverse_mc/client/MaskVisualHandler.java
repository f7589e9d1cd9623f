/*
 * Keeps two independent timed client effects, a glitch and a ghost overlay, in static state and
 * draws them over the screen. trigger starts or restarts an effect's countdown, and the client
 * tick handler counts it down while the game is unpaused. render is called from outside this class
 * each frame and draws whichever effects are still active, and logout clears both. Each glitch
 * frame adds one of four randomised patterns, chosen by the style passed to trigger.
 */
package cn.lanvovik.reverse_mc.client;

import java.util.Random;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Client-side visual effects for:
 * - Mask breakage (glitch)
 * - Ghost overlay
 *
 * Uses a simple approach: full-screen colored overlays with random variation
 * instead of CPU pixel manipulation.
 */
@EventBusSubscriber(modid = "reverse_mc", value = Dist.CLIENT)
public class MaskVisualHandler {

    /**
     * Durations in client ticks; at the usual 20 ticks per second the glitch lasts about 2.4 s and
     * the ghost 5 s.
     */
    private static final int GLITCH_TICKS = 48;
    private static final int GHOST_TICKS = 100;

    /**
     * Written by trigger and the tick and logout handlers, and read by render.
     */
    private static boolean glitchActive = false;
    private static int glitchTicksLeft = 0;
    /**
     * Any int is accepted; renderGlitch reduces it modulo 4.
     */
    private static int glitchStyle = 0;
    private static boolean ghostActive = false;
    private static int ghostTicksLeft = 0;

    /**
     * Unseeded, so the patterns differ on every frame and every run.
     */
    private static final Random RANDOM = new Random();

    public static void trigger(boolean ghost, int style) {
        // Re-triggering resets the countdown to full rather than adding to it; a ghost trigger
        // ignores style.
        if (ghost) {
            ghostActive = true;
            ghostTicksLeft = GHOST_TICKS;
        } else {
            glitchActive = true;
            glitchTicksLeft = GLITCH_TICKS;
            glitchStyle = style;
        }
    }

    // ─── Tick ──────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // While paused the countdowns freeze, so effects resume where they left off.
        if (mc.isPaused()) return;

        // Pre-decrement: a fresh 48-tick glitch stays on for 48 unpaused ticks and turns off on
        // the tick that brings it to 0.
        if (glitchActive && --glitchTicksLeft <= 0) glitchActive = false;
        if (ghostActive && --ghostTicksLeft <= 0) ghostActive = false;
    }

    // ─── Logout cleanup ──────────────────────────────────────────────

    @SubscribeEvent
    public static void onClientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clearing here keeps an effect from carrying into the next session; glitchStyle is left
        // alone because trigger sets it again before any glitch can show.
        glitchActive = false;
        glitchTicksLeft = 0;
        ghostActive = false;
        ghostTicksLeft = 0;
    }

    // ─── Render overlay ──────────────────────────────────────────────

    public static void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        // Early exit before touching the window when neither effect is active.
        if (!glitchActive && !ghostActive) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;

        int w = mc.getWindow().getGuiScaledWidth();
        int h = mc.getWindow().getGuiScaledHeight();
        // Guards the later nextInt(w) and nextInt(h) calls, which throw for a bound of zero or
        // less.
        if (w <= 0 || h <= 0) return;

        // Glitch draws first, so an active ghost overlay lands on top of it.
        if (glitchActive) {
            renderGlitch(graphics, w, h);
        }

        if (ghostActive) {
            renderGhost(graphics, w, h);
        }
    }

    /**
     * Glitch: randomized colored overlays that vary each frame.
     * Each frame generates new random scanlines, blocks, and noise patches.
     */
    private static void renderGlitch(GuiGraphics graphics, int w, int h) {
        // Full-screen base tint: purple with random alpha
        int baseAlpha = 60 + RANDOM.nextInt(70);
        // baseAlpha ranges from 60 to 129 out of 255.
        graphics.fill(0, 0, w, h, withAlpha(0xAA00FF, baseAlpha));

        // Rotate between glitch styles
        switch (glitchStyle % 4) {
            // For negative styles the remainder is negative; for example -1 gives -1, which falls
            // to the flash bands.
            case 0 -> renderVerticalScanlines(graphics, w, h);
            case 1 -> renderHorizontalScanlines(graphics, w, h);
            case 2 -> renderScatteredBlocks(graphics, w, h);
            default -> renderFlashBands(graphics, w, h);
        }
    }

    private static void renderVerticalScanlines(GuiGraphics graphics, int w, int h) {
        // Draws 6 to 19 bars, each 1 to 10 px wide, clipped at the right edge; for example x = w-3
        // with bw = 10 ends at w.
        int bars = 6 + RANDOM.nextInt(14);
        for (int i = 0; i < bars; i++) {
            int x = RANDOM.nextInt(w);
            int bw = 1 + RANDOM.nextInt(10);
            int alpha = 70 + RANDOM.nextInt(130);
            graphics.fill(x, 0, Math.min(w, x + bw), h, withAlpha(0x8A2BE2, alpha));
        }
    }

    private static void renderHorizontalScanlines(GuiGraphics graphics, int w, int h) {
        // Draws 6 to 17 bars, 1 to 8 px tall with alpha 70 to 199, clipped at the bottom edge.
        int bars = 6 + RANDOM.nextInt(12);
        for (int i = 0; i < bars; i++) {
            int y = RANDOM.nextInt(h);
            int bh = 1 + RANDOM.nextInt(8);
            int alpha = 70 + RANDOM.nextInt(130);
            graphics.fill(0, y, w, Math.min(h, y + bh), withAlpha(0x8A2BE2, alpha));
        }
    }

    private static void renderScatteredBlocks(GuiGraphics graphics, int w, int h) {
        // Draws 5 to 16 blocks, each 4 to 43 px per side, clipped at the right and bottom edges.
        int blocks = 5 + RANDOM.nextInt(12);
        for (int i = 0; i < blocks; i++) {
            int x = RANDOM.nextInt(w);
            int y = RANDOM.nextInt(h);
            int bw = 4 + RANDOM.nextInt(40);
            int bh = 4 + RANDOM.nextInt(40);
            int alpha = 60 + RANDOM.nextInt(120);
            graphics.fill(x, y, Math.min(w, x + bw), Math.min(h, y + bh), withAlpha(0x9B30FF, alpha));
        }
    }

    private static void renderFlashBands(GuiGraphics graphics, int w, int h) {
        // One band 3 to 16 px tall at a random row, with alpha 120 to 219.
        int bandY = RANDOM.nextInt(h);
        int bandH = 3 + RANDOM.nextInt(14);
        graphics.fill(0, bandY, w, Math.min(h, bandY + bandH), withAlpha(0xCC33FF, 120 + RANDOM.nextInt(100)));

        // Occasional pale plum flash
        if (RANDOM.nextFloat() < 0.3f) {
            // Drawn on roughly 30% of frames, over the band.
            graphics.fill(0, 0, w, h, withAlpha(0xDDA0DD, 40 + RANDOM.nextInt(60)));
        }
    }

    /**
     * Ghost: purple translucent overlay with drifting bands.
     */
    private static void renderGhost(GuiGraphics graphics, int w, int h) {
        // Translucent purple overlay
        graphics.fill(0, 0, w, h, withAlpha(0x6633CC, 34));

        // Drifting vertical bands
        int bands = 3 + RANDOM.nextInt(3);
        // Draws 3 to 5 bands, each 2 to 17 px wide and re-placed every frame, so the drift comes
        // from redrawing rather than from tracked positions.
        for (int i = 0; i < bands; i++) {
            int bw = 2 + RANDOM.nextInt(16);
            int x = RANDOM.nextInt(w);
            int alpha = 50 + RANDOM.nextInt(70);
            graphics.fill(x, 0, Math.min(w, x + bw), h, withAlpha(0x9966FF, alpha));
        }

        // Occasional translucent lavender flash
        if (RANDOM.nextFloat() < 0.15f) {
            // About 15% of frames get this extra wash, with alpha 26 to 55.
            graphics.fill(0, 0, w, h, withAlpha(0xAA77FF, 26 + RANDOM.nextInt(30)));
        }
    }

    /**
     * Packs alpha into the top byte above the low 24 RGB bits and clamps out-of-range alpha; for
     * example, 300 becomes 255, giving 0xFF on top.
     */
    private static int withAlpha(int rgb, int alpha) {
        int a = Mth.clamp(alpha, 0, 255);
        return (a & 0xFF) << 24 | (rgb & 0xFFFFFF);
    }
}
