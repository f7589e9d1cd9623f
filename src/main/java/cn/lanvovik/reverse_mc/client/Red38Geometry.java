/*
 * Builds glowing transient geometry as camera-relative quads in two render types that share the
 * same settings. Those settings are additive blending, depth test without depth writes, no culling
 * and full-bright light. GLOW and CORE each own a fixed byte buffer, so callers can fetch a
 * consumer with buffer any number of times in a frame. They emit lines, rings and plumes into it,
 * then call flush once; the glow batch is ended before the core batch.
 */
package cn.lanvovik.reverse_mc.client;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.LinkedHashMap;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/** Immediate-mode transient geometry using Minecraft's own framebuffer/depth state. */
public final class Red38Geometry {
    /**
     * Both types use the same 262144-byte size.
     */
    private static final RenderType GLOW = type("red38_glow", 262144), CORE = type("red38_core", 262144);
    private static final MultiBufferSource.BufferSource BUFFERS = createBuffers();
    private Red38Geometry() {}
    /**
     * Fixed buffers keep one builder per type across getBuffer calls until endBatch. The 1024-byte
     * builder serves any other render type.
     */
    private static MultiBufferSource.BufferSource createBuffers() {
        LinkedHashMap<RenderType, ByteBufferBuilder> fixed = new LinkedHashMap<>();
        fixed.put(GLOW, new ByteBufferBuilder(262_144));
        fixed.put(CORE, new ByteBufferBuilder(131_072));
        return MultiBufferSource.immediateWithBuffers(fixed, new ByteBufferBuilder(1024));
    }
    /**
     * Only color is written, so overlapping translucent quads do not hide each other, while LEQUAL
     * still lets terrain occlude them. A white texture sampled at UV 0.5 leaves the tint to the
     * vertex color.
     */
    private static RenderType type(String name, int bufferSize) { return RenderType.create(name, DefaultVertexFormat.POSITION_COLOR_TEX_LIGHTMAP, VertexFormat.Mode.QUADS, bufferSize,
        false, false, RenderType.CompositeState.builder()
            .setShaderState(new RenderStateShard.ShaderStateShard(GameRenderer::getPositionColorTexLightmapShader))
            .setTextureState(new RenderStateShard.TextureStateShard(ResourceLocation.fromNamespaceAndPath("reverse_mc", "textures/misc/white.png"), false, false))
            .setTransparencyState(RenderStateShard.LIGHTNING_TRANSPARENCY).setDepthTestState(RenderStateShard.LEQUAL_DEPTH_TEST)
            .setWriteMaskState(RenderStateShard.COLOR_WRITE).setCullState(RenderStateShard.NO_CULL)
            .setLightmapState(RenderStateShard.LIGHTMAP).createCompositeState(false)); }
    public static VertexConsumer buffer(boolean core) { return BUFFERS.getBuffer(core ? CORE : GLOW); }
    /**
     * Glow is ended first so the brighter core is drawn over it.
     */
    public static void flush() { BUFFERS.endBatch(GLOW); BUFFERS.endBatch(CORE); }
    /**
     * Alpha is scaled to 0–255, clamped and placed in the top byte. For example, alpha 0.5 gives
     * 127, which is 0x7F.
     */
    public static int color(int rgb, float alpha) { return (Math.min(255, Math.max(0, (int) (alpha * 255))) << 24) | (rgb & 0xFFFFFF); }
    /**
     * Positions are made relative to the camera before the cast to float, keeping precision far
     * from the origin.
     */
    private static void vertex(VertexConsumer buffer, Vec3 point, Vec3 cam, int color) { buffer.addVertex((float) (point.x - cam.x), (float) (point.y - cam.y), (float) (point.z - cam.z)).setColor(color).setUv(0.5f, 0.5f).setLight(0xF000F0); }
    /**
     * Vertices a and d take ac while b and c take dc, so color blends along the a→b direction.
     */
    public static void quad(VertexConsumer buffer, Vec3 a, Vec3 b, Vec3 c, Vec3 d, Vec3 cam, int ac, int dc) { vertex(buffer, a, cam, ac); vertex(buffer, b, cam, dc); vertex(buffer, c, cam, dc); vertex(buffer, d, cam, ac); }
    public static void line(VertexConsumer buffer, Vec3 a, Vec3 b, Vec3 cam, double width, int color) {
        // The width offset is perpendicular to both the segment and the view ray, so the strip
        // faces the camera.
        Vec3 side = b.subtract(a).cross(a.subtract(cam)).normalize().scale(width * 0.5);
        // Falls back to an x-axis offset when the cross product is degenerate, for example when
        // the segment points straight at the camera.
        if (side.lengthSqr() < 1.0E-9) side = new Vec3(width * 0.5, 0, 0);
        quad(buffer, a.subtract(side), b.subtract(side), b.add(side), a.add(side), cam, color, color);
    }
    /**
     * A 64-segment band from radius out to radius + width in the plane perpendicular to normal;
     * spin offsets every angle.
     */
    public static void ring(VertexConsumer buffer, Vec3 center, Vec3 normal, Vec3 cam, double radius, double width, int color, float spin) {
        Vec3 u = normal.cross(Math.abs(normal.y) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0)).normalize(), v = normal.cross(u).normalize();
        int segments = 64;
        for (int i = 0; i < segments; i++) {
            double a = i * Math.PI * 2 / segments + spin, b = (i + 1) * Math.PI * 2 / segments + spin;
            Vec3 da = u.scale(Math.cos(a)).add(v.scale(Math.sin(a))), db = u.scale(Math.cos(b)).add(v.scale(Math.sin(b)));
            quad(buffer, center.add(da.scale(radius)), center.add(db.scale(radius)), center.add(db.scale(radius + width)), center.add(da.scale(radius + width)), cam, color, color);
        }
    }
    /**
     * Quadratic Bezier: t=0 gives a, t=1 gives c, and t=0.5 gives 0.25a + 0.5b + 0.25c.
     */
    public static Vec3 bezier(Vec3 a, Vec3 b, Vec3 c, double t) { return a.scale((1 - t) * (1 - t)).add(b.scale(2 * t * (1 - t))).add(c.scale(t * t)); }
    /**
     * The weights 0.55, 0.28 and 0.17 sum to 1, so the result stays within [-1, 1].
     */
    private static double noise(double t, double time) { return Math.sin(t * 8.1 + time) * 0.55 + Math.sin(t * 19.3 - time * 1.3) * 0.28 + Math.sin(t * 37.7 + time * 0.7) * 0.17; }
    /**
     * A tube along a Bezier curve that bends upward (0.1 at the control point, 0.22 at the end).
     * It is drawn in two passes: an outer glow at 1.6×radius and a core at 0.6×radius.
     */
    public static void plume(Vec3 start, Vec3 rear, Vec3 cam, float time, double length, double radius) {
        // When rear is vertical, the cross product with up collapses, so the x axis is used
        // instead.
        Vec3 u = rear.cross(new Vec3(0, 1, 0)).normalize(); if (u.lengthSqr() < 0.01) u = new Vec3(1, 0, 0); Vec3 v = rear.cross(u).normalize(), control = start.add(rear.scale(length * 0.55)).add(0, 0.1, 0), end = start.add(rear.scale(length)).add(0, 0.22, 0);
        for (int pass = 0; pass < 2; pass++) { VertexConsumer buffer = buffer(pass == 1); double r = radius * (pass == 0 ? 1.6 : 0.6);
            for (int i = 0; i < 16; i++) { double a = i / 16.0, b = (i + 1) / 16.0; Vec3 p0 = bezier(start, control, end, a), p1 = bezier(start, control, end, b);
                // The radius tapers linearly to zero at the tail, and the noise scales it between
                // 0.64 and 1.0 of that value.
                double r0 = r * (1 - a) * (0.82 + noise(a * 2, time * 0.7) * 0.18), r1 = r * (1 - b) * (0.82 + noise(b * 2, time * 0.7) * 0.18);
                int outerStart = color(pass == 0 ? 0xf05b1d : 0xfff3b0, (float) ((1 - a) * (pass == 0 ? 0.27 : 0.85))), outerEnd = color(pass == 0 ? 0xcc2311 : 0xffbe49, (float) ((1 - b) * (pass == 0 ? 0.23 : 0.75)));
                // Each length step is closed with 12 quads at 30° steps around the curve.
                for (int side = 0; side < 12; side++) { double ang0 = side * Math.PI / 6, ang1 = (side + 1) * Math.PI / 6; Vec3 d0 = u.scale(Math.cos(ang0)).add(v.scale(Math.sin(ang0))), d1 = u.scale(Math.cos(ang1)).add(v.scale(Math.sin(ang1)));
                    quad(buffer, p0.add(d0.scale(r0)), p1.add(d0.scale(r1)), p1.add(d1.scale(r1)), p0.add(d1.scale(r0)), cam, outerStart, outerEnd); }
            } }
    }
}
