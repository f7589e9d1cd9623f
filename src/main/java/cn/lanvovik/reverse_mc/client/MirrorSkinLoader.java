/*
 * Resolves the skin texture of a remote player for rendering. A caller gets the cached location at
 * once, or the Steve fallback while a background task works. That task decodes the Base64 textures
 * JSON, downloads the PNG from the skin host and registers it as a dynamic texture on the client
 * thread. CACHE and LOADING are shared across threads. Every path of a load ends by storing a
 * result in CACHE and removing the uuid from LOADING, so a uuid that fails once keeps its
 * fallback.
 */
package cn.lanvovik.reverse_mc.client;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * 异步加载对端玩家皮肤
 * 从 textures Base64 中解析皮肤 URL，下载 PNG 并注册为动态纹理
 */
public final class MirrorSkinLoader {

    private MirrorSkinLoader() {}
    /**
     * Keyed by uuid; failed loads store FALLBACK here, so they are never retried.
     */
    private static final Map<String, ResourceLocation> CACHE = new ConcurrentHashMap<>();
    /**
     * Uuids whose load has started but not yet finished.
     */
    private static final Set<String> LOADING = ConcurrentHashMap.newKeySet();
    private static final ResourceLocation FALLBACK = ResourceLocation.withDefaultNamespace(
            "textures/entity/player/wide/steve.png");

    private static final Gson GSON = new Gson();
    /** Skins are only fetched from the game's skin host, and a skin larger than this is not read. */
    private static final String SKIN_HOST = "textures.minecraft.net";
    /**
     * 1 << 20 = 1,048,576 bytes.
     */
    private static final int MAX_SKIN_BYTES = 1 << 20;

    /**
     * 获取对端皮肤 ResourceLocation。如果缓存中已有直接返回，否则异步加载，
     * 加载完成前返回 FALLBACK (Steve)。
     *
     * @param uuid          对端玩家 UUID
     * @param texturesB64   对端 textures 的 Base64 值（可为 null）
     */
    public static ResourceLocation forUuid(String uuid, String texturesB64) {
        if (uuid == null || uuid.isEmpty()) return FALLBACK;

        ResourceLocation cached = CACHE.get(uuid);
        if (cached != null) return cached;

        // add returns false when another call already claimed this uuid, so only one load runs per
        // uuid.
        if (!LOADING.add(uuid)) return FALLBACK; // already loading

        // With no executor given, this runs on the common ForkJoin pool, off the render thread.
        CompletableFuture.runAsync(() -> downloadAndRegister(uuid, texturesB64));
        return FALLBACK;
    }

    private static void downloadAndRegister(String uuid, String texturesB64) {
        try {
            String url = parseSkinUrl(texturesB64);
            if (url == null) {
                CACHE.put(uuid, FALLBACK);
                LOADING.remove(uuid);
                return;
            }
            byte[] png = download(url);
            // A body under 8 bytes cannot even hold the PNG signature.
            if (png == null || png.length < 8) {
                CACHE.put(uuid, FALLBACK);
                LOADING.remove(uuid);
                return;
            }
            var img = NativeImage.read(new ByteArrayInputStream(png));
            // Hyphens are stripped for the path, e.g. uuid "12ab-34cd" gives
            // "mirror_skin_12ab34cd".
            ResourceLocation loc = ResourceLocation.fromNamespaceAndPath("reverse_mc",
                    "mirror_skin_" + uuid.replace("-", ""));
            // Register on main thread
            Minecraft mc = Minecraft.getInstance();
            // The texture is registered on the client thread. LOADING is cleared only after that,
            // so repeated calls keep returning the fallback until then.
            mc.execute(() -> {
                try {
                    mc.getTextureManager().register(loc, new DynamicTexture(img));
                    CACHE.put(uuid, loc);
                } catch (Throwable ignored) {
                    CACHE.put(uuid, FALLBACK);
                } finally {
                    LOADING.remove(uuid);
                }
            });
        } catch (Throwable e) {
            CACHE.put(uuid, FALLBACK);
            LOADING.remove(uuid);
        }
    }

    /**
     * 从 textures Base64 解析皮肤 URL。
     * JSON 结构: { "textures": { "SKIN": { "url": "http://..." } } }
     */
    private static String parseSkinUrl(String b64) {
        if (b64 == null || b64.isEmpty()) return null;
        try {
            String json = new String(Base64.getDecoder().decode(b64), StandardCharsets.UTF_8);
            JsonElement root = GSON.fromJson(json, JsonElement.class);
            // A missing level yields null and the next call throws; a non-object throws too.
            // Either way the catch below returns null.
            JsonElement url = root.getAsJsonObject()
                    .getAsJsonObject("textures")
                    .getAsJsonObject("SKIN")
                    .get("url");
            return url == null ? null : url.getAsString();
        } catch (Exception ignored) {
            return null;
        }
    }

    private static byte[] download(String url) throws Exception {
        URL skinUrl = new URL(url);
        // The host is checked before any connection is opened; other hosts give null and thus the
        // fallback.
        if (!SKIN_HOST.equals(skinUrl.getHost())) return null;
        HttpURLConnection conn = (HttpURLConnection) skinUrl.openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(10000);
        conn.setRequestProperty("User-Agent", "ReverseMC/1.0");
        try (InputStream in = conn.getInputStream()) {
            // Reading one byte past the limit tells an exactly-1 MiB skin apart from a larger one,
            // which is rejected.
            byte[] png = in.readNBytes(MAX_SKIN_BYTES + 1);
            return png.length > MAX_SKIN_BYTES ? null : png;
        } finally {
            conn.disconnect();
        }
    }
}
