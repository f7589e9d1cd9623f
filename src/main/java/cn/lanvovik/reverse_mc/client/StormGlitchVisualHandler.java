package cn.lanvovik.reverse_mc.client;

import cn.lanvovik.reverse_mc.component.ModDataComponents;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Client-side visuals for glitched items while the storm is active.
 *
 * - Glitched items get a shared dynamic noise texture (red/orange/yellow).
 * - The item name is replaced by a scrambled one that changes every 10 game ticks.
 */
@EventBusSubscriber(modid = "reverse_mc", value = Dist.CLIENT)
public final class StormGlitchVisualHandler {

    // --- Tunables (client-side only) ---
    private static final int TEX_SIZE = 16;

    /**
     * Glyph pool for scrambled names. Every character is a single UTF-16 unit, so charAt picks
     * whole glyphs.
     */
    private static final String GLITCH_CHARS = "\u2591\u2592\u2593\u2588@#$%&*?+\u4e2d\u6587\u4e71\u7801\u7b26\u53f7\u6d3a\u6e23\u2026"; // dense-ish, includes some CJK

    // Cached scrambled name per stack instance, cleared on the name cadence.
    private static final Map<ItemStack, Component> GLITCH_NAMES = new IdentityHashMap<>();

    private static final Random RANDOM = new Random();

    private static long lastTextureTick = Long.MIN_VALUE;
    private static long lastNameTick = Long.MIN_VALUE;

    private static NativeImage glitchImage;
    private static DynamicTexture glitchTexture;
    private static ResourceLocation glitchTexId;

    private StormGlitchVisualHandler() {}

    public static boolean isGlitched(ItemStack stack) {
        // Null and empty stacks are never treated as glitched.
        if (stack == null || stack.isEmpty()) return false;
        if (!StormClientHandler.isStormActive()) return false;
        return stack.has(ModDataComponents.GLITCHED.get());
    }

    /**
     * Call anywhere that would otherwise show an item name.
     * Returns a scrambled name if this stack is glitched and the storm is active, otherwise null.
     */
    public static Component getGlitchName(ItemStack stack) {
        if (!isGlitched(stack)) return null;

        Minecraft mc = Minecraft.getInstance();
        // Without a level the tick is 0, so names are cached until a level exists.
        long gt = mc.level != null ? mc.level.getGameTime() : 0L;

        // Reset the cached names every 10 game ticks.
        if (lastNameTick == Long.MIN_VALUE || gt - lastNameTick >= 10) {
            lastNameTick = gt;
            GLITCH_NAMES.clear();
        }

        return GLITCH_NAMES.computeIfAbsent(stack, s -> randomGlitchName());
    }

    /**
     * Returns the dynamic fake texture for glitched items.
     * Call on the client thread.
     */
    public static ResourceLocation getGlitchTex() {
        ensureTexture();
        return glitchTexId;
    }

    /**
     * Creates and registers the glitch texture if it does not exist yet.
     */
    public static void ensureGlitchTexture() {
        ensureTexture();
    }

    // === Update loop ===

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;
        if (mc.isPaused()) return;

        if (!StormClientHandler.isStormActive()) {
            // Storm over: drop cached names and timers.
            clearAll();
            return;
        }

        long gt = mc.level.getGameTime();

        // Regenerate the texture every 5 game ticks once it exists.
        if (glitchTexture != null && (lastTextureTick == Long.MIN_VALUE || gt - lastTextureTick >= 5)) {
            lastTextureTick = gt;
            regenerateTexture();
        }
    }

    @SubscribeEvent
    public static void onClientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        clearAll();
    }

    private static void clearAll() {
        GLITCH_NAMES.clear();
        // Only the caches and timers are reset. The texture stays registered and is reused in the
        // next storm.
        lastTextureTick = Long.MIN_VALUE;
        lastNameTick = Long.MIN_VALUE;
    }

    private static Component randomGlitchName() {
        // Make the name shape not too long on UI.
        int len = 3 + RANDOM.nextInt(5);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            sb.append(GLITCH_CHARS.charAt(RANDOM.nextInt(GLITCH_CHARS.length())));
        }
        return Component.literal(sb.toString());
    }

    // === Texture generation ===

    private static void ensureTexture() {
        if (glitchTexture != null) return;

        // A 16×16 image is registered once under a fixed id. Later calls return early on the
        // non-null texture.
        glitchImage = new NativeImage(TEX_SIZE, TEX_SIZE, false);
        glitchTexture = new DynamicTexture(glitchImage);

        glitchTexId = ResourceLocation.fromNamespaceAndPath("reverse_mc", "textures/gui/storm_glitch");
        Minecraft.getInstance().getTextureManager().register(glitchTexId, glitchTexture);

        regenerateTexture();
    }

    private static void regenerateTexture() {
        if (glitchImage == null) return;

        // Palette (RGB) - intentionally "cursed red/orange/yellow"
        for (int y = 0; y < TEX_SIZE; y++) {
            for (int x = 0; x < TEX_SIZE; x++) {
                float t = RANDOM.nextFloat();
                // Brightness factor in [0.7, 1.3). Values above 1 can push channels past 255, e.g.
                // 255 × 1.2 = 306, which bleeds into the next byte when packed.
                float flick = 0.70f + 0.60f * RANDOM.nextFloat();

                int r, g, b;
                if (t < 0.30f) {
                    r = (int)(255 * flick);
                    g = (int)(240 * flick);
                    b = (int)(150 * flick);
                } else if (t < 0.68f) {
                    r = (int)(255 * flick);
                    g = (int)(150 * flick);
                    b = (int)(50 * flick);
                } else {
                    r = (int)(240 * flick);
                    g = (int)(80 * flick);
                    b = (int)(30 * flick);
                }

                // Alpha: mostly high; occasionally more transparent pixels.
                int a = 170 + RANDOM.nextInt(86);
                if (RANDOM.nextFloat() < 0.16f) {
                    a = 60 + RANDOM.nextInt(90);
                }

                // Packs the channels in ABGR order, with red in the low byte, as setPixelRGBA
                // expects.
                int color = (a << 24) | (b << 16) | (g << 8) | r;
                glitchImage.setPixelRGBA(x, y, color);
            }
        }

        // Pushes the changed pixels to the GPU. Without this the texture would keep showing its
        // previous contents.
        glitchTexture.upload();
    }
}
