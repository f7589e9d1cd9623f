/*
 * Keeps the zone lists the server sends for each dimension and draws their chunk-aligned outer
 * boundary as a scrolling energy wall during the after-weather render stage. onZonesReceived
 * replaces a dimension's list. onRenderLevelStage rebuilds the shared CACHE of boundary segments
 * whenever the dimension or zone list changes, or every 20 game ticks, then calls render, which
 * sets blend and depth state around drawWallLayer. rebuildGeometry turns each zone into a Rect
 * through zoneRect, and addEdge cuts each side of a Rect into pieces, keeping only the pieces that
 * no neighbouring rect covers. isInsidePigeonZone repeats the zoneRect arithmetic, so point tests
 * agree with the drawn walls.
 */
package cn.lanvovik.reverse_mc.client;

import cn.lanvovik.reverse_mc.network.PigeonZonesPayload;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import net.minecraft.Util;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * 将服务端下发的归巢区域边界渲染为能量墙。
 * <p>
 * 各区域按区块对齐为矩形，相邻矩形互相覆盖的边会被去掉，只画外轮廓。
 * {@link #isInsidePigeonZone} 与渲染几何同源，供客户端逻辑判定使用。
 */
@EventBusSubscriber(modid = "reverse_mc", value = Dist.CLIENT)
public class PigeonBoundaryRenderer {

    /** 原版世界边界贴图，用作能量墙。 */
    private static final ResourceLocation FORCEFIELD = ResourceLocation.withDefaultNamespace("textures/misc/forcefield.png");
    /** 边界颜色（冷青色）。 */
    private static final float BORDER_R = 0.75F, BORDER_G = 0.97F, BORDER_B = 1.0F;
    /** 半径不超过该值时矩形两侧对称扩展。 */
    private static final int ZONE_CHUNK_RADIUS = 2;
    private static final int ZONE_CHUNK_HALF_BOOSTED = ZONE_CHUNK_RADIUS + 3;
    /** 几何定期重建的间隔（tick）。 */
    private static final long REBUILD_INTERVAL_TICKS = 20L;
    private static final float GLOW_PULSE_PERIOD_MS = 2200.0F;

    /** 按维度保存服务端下发的区域列表。 */
    private static final Map<ResourceKey<Level>, List<PigeonZonesPayload.PigeonZoneEntry>> ZONES =
            new HashMap<>();

    /**
     * 单条边界线段：与 {@code axis=c} 竖线（或横线）的 [from, to] 段。
     * {@code axis} 为跨度轴坐标，{@code vertical} 为 true 时该段沿 Z 跨度、X 固定。
     */
    private record Segment(double axis, double from, double to, boolean vertical, boolean maxSide) {}

    /** 区域的水平包围矩形（方块坐标）。 */
    private record Rect(double minX, double minZ, double maxX, double maxZ) {}

    /** 合并重叠边后的边界线段缓存。 */
    private static final List<Segment> CACHE = new ArrayList<>();
    /** 上次重建几何时的游戏刻。 */
    private static long lastRebuildTick = -1L;
    /** 缓存所属维度；变化时立即重建。 */
    private static ResourceKey<Level> lastDimension = null;
    /** 上次重建时的区域快照，用来发现区域增减。 */
    private static List<PigeonZonesPayload.PigeonZoneEntry> lastZoneSnapshot = List.of();

    /** 收到载荷后整张替换该维度的区域列表；空列表则移除该维度。 */
    public static void onZonesReceived(PigeonZonesPayload payload) {
        // An empty list removes the key, so later lookups get null and both rendering and
        // isInsidePigeonZone return early.
        if (payload.zones().isEmpty()) {
            ZONES.remove(payload.dimension());
        } else {
            // The copy keeps the stored list separate from the payload's list, so the snapshot
            // comparison in onRenderLevelStage sees a change only when a new payload arrives.
            ZONES.put(payload.dimension(), new ArrayList<>(payload.zones()));
        }
    }

    /**
     * 判定坐标是否落在该维度任一区域的区块矩形内，与渲染几何同源。
     */
    public static boolean isInsidePigeonZone(ResourceKey<Level> dimension, double x, double z) {
        var zones = ZONES.get(dimension);
        if (zones == null || zones.isEmpty()) return false;
        for (var entry : zones) {
            var pos = entry.pos();
            int half = entry.radius();
            // The arithmetic shift floors toward negative infinity, so block x = -1 maps to chunk
            // -1, not chunk 0.
            int cx = pos.getX() >> 4;
            int cz = pos.getZ() >> 4;

            // A radius of 2 covers chunks cx-2..cx+2, which is 5 chunks or 80 blocks. A radius of
            // 3 gives maxOffset 2, so it covers cx-3..cx+2, which is 6 chunks.
            int maxOffset = half <= ZONE_CHUNK_RADIUS ? half : half - 1;
            // The +1 on the max side moves to the far edge of the last chunk. For example, cx = 0
            // and half = 2 give minX = -32 and maxX = 48.
            double minX = (cx - half) * 16.0;
            double maxX = (cx + maxOffset + 1) * 16.0;
            double minZ = (cz - half) * 16.0;
            double maxZ = (cz + maxOffset + 1) * 16.0;
            // The bounds are inclusive, so a point lying exactly on a wall counts as inside.
            if (x >= minX && x <= maxX && z >= minZ && z <= maxZ) return true;
        }
        return false;
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Every other stage returns here, so the walls are drawn once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;
        ClientLevel level = mc.level;
        ResourceKey<Level> dim = level.dimension();
        List<PigeonZonesPayload.PigeonZoneEntry> zones = ZONES.get(dim);
        if (zones == null || zones.isEmpty()) return;

        // 维度切换、区域变化或到达重建间隔时重建几何。
        long gameTime = level.getGameTime();
        // This is a reference comparison. lastDimension starts as null, so the first frame always
        // rebuilds; lastRebuildTick starting at -1 also forces that.
        boolean dimensionChanged = lastDimension != dim;
        // List equality compares entries element by element against the copy taken at the last
        // rebuild.
        boolean zoneChanged = !lastZoneSnapshot.equals(zones);
        if (dimensionChanged || zoneChanged || gameTime - lastRebuildTick >= REBUILD_INTERVAL_TICKS) {
            rebuildGeometry(dim, zones);
            lastRebuildTick = gameTime;
        }
        // Skips all render-state changes when there is nothing to draw.
        if (CACHE.isEmpty()) return;

        render(event.getCamera(), mc);
    }

    /**
     * 合并全部区域矩形的边，去掉被其它矩形覆盖的部分，结果写入缓存。
     */
    private static void rebuildGeometry(ResourceKey<Level> dim,
                                        List<PigeonZonesPayload.PigeonZoneEntry> zones) {
        List<Rect> rects = new ArrayList<>();
        for (var entry : zones) {
            // Two zones in the same chunk with the same radius produce equal Rects. addEdge skips
            // only the rect itself, by reference, so an equal copy would cover every edge of the
            // other and both walls would vanish.
            Rect rect = zoneRect(entry.pos(), entry.radius());
            // 去掉重复矩形。
            if (!rects.contains(rect)) rects.add(rect);
        }

        // CACHE is cleared and refilled in place, because render and drawWallLayer read this same
        // list.
        CACHE.clear();
        for (Rect a : rects) {
            // vertical=true handles the min-X and max-X sides, and vertical=false handles the
            // min-Z and max-Z sides, so four calls cover each rectangle.
            addEdge(CACHE, rects, a, true,  false);
            addEdge(CACHE, rects, a, true,  true);
            addEdge(CACHE, rects, a, false, false);
            addEdge(CACHE, rects, a, false, true);
        }
        lastDimension = dim;
        // The copy is compared in onRenderLevelStage; any change to the shape formula here must
        // also be made in isInsidePigeonZone.
        lastZoneSnapshot = new ArrayList<>(zones);
    }

    /** 与 {@link #isInsidePigeonZone} 同源：半径大于 2 时正方向少扩展一圈区块。 */
    private static Rect zoneRect(BlockPos center, int half) {
        int cx = center.getX() >> 4;
        int cz = center.getZ() >> 4;
        int maxOffset = half <= ZONE_CHUNK_RADIUS ? half : half - 1;
        return new Rect((cx - half) * 16.0,
                        (cz - half) * 16.0,
                        (cx + maxOffset + 1) * 16.0,
                        (cz + maxOffset + 1) * 16.0);
    }

    /** 把单个矩形的一条边减去其它矩形完全覆盖的范围，余下区间才是外立面。 */
    private static void addEdge(List<Segment> out, List<Rect> rects, Rect a,
                                boolean vertical, boolean max) {
        // c is the fixed coordinate of the chosen side, and u1..u2 is its span along the other
        // axis.
        double c = vertical ? (max ? a.maxX : a.minX) : (max ? a.maxZ : a.minZ);
        double u1 = vertical ? a.minZ : a.minX;
        double u2 = vertical ? a.maxZ : a.maxX;
        // The sorted, de-duplicated cut points split the side wherever another rect's span starts
        // or ends strictly inside it. Each resulting piece is therefore either wholly inside or
        // wholly outside any other rect's span.
        TreeSet<Double> cuts = new TreeSet<>();
        cuts.add(u1);
        cuts.add(u2);
        for (Rect b : rects) {
            if (b == a) continue;
            double bu1 = vertical ? b.minZ : b.minX;
            double bu2 = vertical ? b.maxZ : b.maxX;
            if (bu1 > u1 && bu1 < u2) cuts.add(bu1);
            if (bu2 > u1 && bu2 < u2) cuts.add(bu2);
        }

        // NaN marks that no previous cut exists yet, so the first cut only sets the start of the
        // first piece.
        double prev = Double.NaN;
        for (double cut : cuts) {
            if (Double.isNaN(prev)) { prev = cut; continue; }
            double za = prev;
            double zb = cut;
            boolean covered = false;
            for (Rect b : rects) {
                if (b == a) continue;
                // A piece is hidden only by a rect that crosses the line c toward the outside of
                // a. Take a with X 0..32 and b with X 32..64: on a's max side c = 32, and b.minX
                // <= 32 < b.maxX, so it counts. On b's min side c = 32, and a.minX < 32 <= a.maxX,
                // so it counts too. The shared wall is removed from both rects.
                boolean extendsOut = vertical
                        ? (max ? (b.minX <= c && b.maxX > c) : (b.minX < c && b.maxX >= c))
                        : (max ? (b.minZ <= c && b.maxZ > c) : (b.minZ < c && b.maxZ >= c));
                if (!extendsOut) continue;
                double bMin = vertical ? b.minZ : b.minX;
                double bMax = vertical ? b.maxZ : b.maxX;
                // One rect has to span the whole piece; the cut points make partial overlap
                // impossible.
                if (bMin <= za && bMax >= zb) { covered = true; break; }
            }
            // Adjacent uncovered pieces stay as separate segments and are not merged.
            if (!covered) out.add(new Segment(c, za, zb, vertical, max));
            prev = cut;
        }
    }

    private static void render(Camera camera, Minecraft mc) {
        double camX = camera.getPosition().x;
        double camY = camera.getPosition().y;
        double camZ = camera.getPosition().z;

        // 只画渲染距离内的线段。
        double renderDist = mc.options.getEffectiveRenderDistance() * 16;

        // The fixed factor dims the border colour to 85 percent.
        float pulse = 0.85F;
        float r = BORDER_R * pulse;
        float g = BORDER_G * pulse;
        float b = BORDER_B * pulse;

        RenderSystem.enableBlend();
        RenderSystem.enableDepthTest();
        // 与原版世界边界相同的混合方式。
        RenderSystem.blendFuncSeparate(
                GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE,
                GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO
        );
        RenderSystem.setShaderTexture(0, FORCEFIELD);
        // Depth is written only when useShaderTransparency is true.
        RenderSystem.depthMask(Minecraft.useShaderTransparency());

        RenderSystem.setShader(GameRenderer::getPositionTexShader);
        // 负多边形偏移，避免与方块表面深度冲突。
        RenderSystem.polygonOffset(-3.0F, -3.0F);
        RenderSystem.enablePolygonOffset();
        // Culling is off so each wall is visible from both sides.
        RenderSystem.disableCull();

        // The walls span from -depthFar to +depthFar around the camera height, so they look
        // unbounded vertically.
        float depthFar = mc.gameRenderer.getDepthFar();
        // uvShift cycles from 0 to 1 every 3000 ms, which scrolls the texture diagonally.
        float uvShift = Util.getMillis() % 3000L / 3000.0F;
        // V is tied to world height at 0.5 per block. For example, camY = 65 gives frac(32.5) =
        // 0.5, so uvTop = -0.5. A wall 2*depthFar tall spans depthFar in V, which also gives 0.5
        // per block.
        float uvTop = (float) -Mth.frac(camY * 0.5D);
        float uvBottom = uvTop + depthFar;
        drawWallLayer(camX, camY, camZ, renderDist, r, g, b, depthFar, uvShift, uvTop, uvBottom, 1.0F);

        // Restores the state changed above. The colour reset is needed because drawWallLayer
        // leaves the last segment's alpha set.
        RenderSystem.enableCull();
        RenderSystem.polygonOffset(0.0F, 0.0F);
        RenderSystem.disablePolygonOffset();
        RenderSystem.disableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.depthMask(true);
    }

    /**
     * 按缓存线段绘制一层边界墙，透明度随与相机的距离衰减。
     */
    private static void drawWallLayer(double camX, double camY, double camZ, double renderDist,
                                      float r, float g, float b, float depthFar,
                                      float uvShift, float uvTop, float uvBottom, float alphaMul) {
        BufferBuilder bufferbuilder = Tesselator.getInstance()
                .begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX);

        // The fade runs to twice the cutoff, so alpha is still 0.5 at renderDist. With 12 chunks,
        // renderDist = 192, and a segment 96 blocks away gets 1 - 96/384 = 0.75.
        double fadeDist = renderDist * 2.0D;

        for (Segment seg : CACHE) {
            // Only the perpendicular distance to the segment's line is measured, not the distance
            // to its endpoints.
            double dist = seg.vertical() ? Math.abs(camX - seg.axis()) : Math.abs(camZ - seg.axis());
            if (dist > renderDist) continue;
            float alpha = (float) Mth.clamp(1.0 - dist / fadeDist, 0.0, 1.0) * alphaMul;
            // Since alpha is at least 0.5 * alphaMul here, this cutoff only matters when alphaMul
            // is below about 0.06.
            if (alpha <= 0.03F) continue;
            // Each segment has its own alpha, so vertices queued under the previous colour are drawn first.
            MeshData pending = bufferbuilder.build();
            if (pending != null) BufferUploader.drawWithShader(pending);
            bufferbuilder = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX);
            RenderSystem.setShaderColor(r, g, b, alpha);

            double s1 = seg.from();
            double s2 = seg.to();
            if (seg.vertical()) {
                // Clips the segment to the camera's render window along its span.
                s1 = Math.max(s1, camZ - renderDist);
                s2 = Math.min(s2, camZ + renderDist);
            } else {
                s1 = Math.max(s1, camX - renderDist);
                s2 = Math.min(s2, camX + renderDist);
            }
            if (s2 <= s1) continue;

            // 每格一个 quad，纹理沿跨度每 2 格回绕一次（0.5 uv/格），
            // sign 决定 u 的走向。
            float sign = (seg.vertical() == seg.maxSide()) ? -1.0F : 1.0F;
            // The starting U follows the parity of the first block, so the 2-block texture stays
            // aligned to the world grid after clipping. For example, s1 = 5 starts at 0.5.
            float uOffset = (Mth.floor(s1) & 1) * 0.5F;
            for (double pos = s1; pos < s2; pos++, uOffset += 0.5F) {
                // The last quad may be partial. For example, 0.3 blocks left gives uLen = 0.15.
                double len = Math.min(1.0, s2 - pos);
                float uLen = (float) len * 0.5F;
                if (seg.vertical()) {
                    float x = (float) (seg.axis() - camX);
                    // Vertices are relative to the camera, which keeps the float coordinates
                    // small.
                    bufferbuilder.addVertex(x, -depthFar, (float) (pos - camZ)).setUv(uvShift + sign * uOffset, uvShift + uvBottom);
                    bufferbuilder.addVertex(x, -depthFar, (float) (pos + len - camZ)).setUv(uvShift + sign * (uLen + uOffset), uvShift + uvBottom);
                    bufferbuilder.addVertex(x, depthFar, (float) (pos + len - camZ)).setUv(uvShift + sign * (uLen + uOffset), uvShift + uvTop);
                    bufferbuilder.addVertex(x, depthFar, (float) (pos - camZ)).setUv(uvShift + sign * uOffset, uvShift + uvTop);
                } else {
                    float z = (float) (seg.axis() - camZ);
                    bufferbuilder.addVertex((float) (pos - camX), -depthFar, z).setUv(uvShift + sign * uOffset, uvShift + uvBottom);
                    bufferbuilder.addVertex((float) (pos + len - camX), -depthFar, z).setUv(uvShift + sign * (uLen + uOffset), uvShift + uvBottom);
                    bufferbuilder.addVertex((float) (pos + len - camX), depthFar, z).setUv(uvShift + sign * (uLen + uOffset), uvShift + uvTop);
                    bufferbuilder.addVertex((float) (pos - camX), depthFar, z).setUv(uvShift + sign * uOffset, uvShift + uvTop);
                }
            }
        }

        // Draws whatever the last segment queued.
        MeshData meshdata = bufferbuilder.build();
        if (meshdata != null) BufferUploader.drawWithShader(meshdata);
    }
}
