/*
 * Builds the vertex geometry for golden lightning effects: ribbons, jagged branching bolts, cones,
 * rings, discs, billboarded smoke, flame and spark quads, and a timed explosion that layers
 * several of these. Each shape writes groups of four position-and-colour vertices straight into
 * the given consumer. The higher-level routines (explosion, wrapBolts, creepBolt) work out world
 * positions and hand them to the primitives, and bolt builds a point list by midpoint displacement
 * and draws each segment through line. All randomness comes from Random instances seeded from
 * caller values, so equal inputs give the same shape every frame, and no state is kept between
 * calls.
 */
package cn.lanvovik.reverse_mc.client.flamberge;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.world.phys.Vec3;

/**
 * Client helpers for golden-lightning effects. Everything here emits position + colour vertices
 * and performs camera-relative offsetting, so callers pass world-space positions and we translate
 * them into the current render camera.
 */
public final class GoldenLightningFX {
    /**
     * Holds only static members, so it is never instantiated.
     */
    private GoldenLightningFX() {
    }

    // Base palette colour channels.
    public static final int R = 0xFF;
    public static final int G = 0xD6;
    public static final int B = 0x6A;
    /**
     * The bright and white-gold triples are combined with a fading alpha by explosion; bolt and
     * the other primitives take their colours as parameters instead.
     */
    public static final int BR_R = 0xFF, BR_G = 0xEE, BR_B = 0xB0;   // bright (branches)
    public static final int WH_R = 0xFF, WH_G = 0xFF, WH_B = 0xE8;    // white-gold cores

    /**
     * Masks each channel to 8 bits before shifting, so an out-of-range value wraps instead of
     * spilling into the next channel; argb(255, R, G, B) gives 0xFFFFD66A. Fully opaque white
     * packs to -1, which ring reads as "no dim colour".
     */
    public static int argb(int a, int r, int g, int b) {
        return ((a & 0xFF) << 24) | ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF);
    }

    /**
     * A camera-facing quad (ribbon) between two world-space endpoints.
     */
    public static void line(VertexConsumer consumer, Vec3 start, Vec3 end, Vec3 camPos, float width, int color) {
        // A segment shorter than 0.0001 emits nothing, so each call writes either zero or four
        // vertices.
        Vec3 dir = end.subtract(start);
        double len = dir.length();
        if (len < 0.0001) return;
        Vec3 n = dir.normalize();
        Vec3 cf = start.subtract(camPos);
        double cl = cf.length();
        // View direction runs from the camera to the start point, falling back to +Z when the
        // camera sits on that point.
        Vec3 camFwd = cl < 0.0001 ? new Vec3(0, 0, 1) : cf.scale(1.0 / cl);
        // The cross product is perpendicular to both the segment and the view ray, which turns the
        // ribbon's flat side toward the camera; a segment pointing straight at the camera gives a
        // zero vector and is skipped below.
        Vec3 right = n.cross(camFwd);
        double rl = right.length();
        if (rl < 0.0001) return;
        // Half the width goes on each side, so the ribbon's full width equals width.
        right = right.normalize().scale(width / 2.0);

        Vec3 startRel = start.subtract(camPos);
        Vec3 endRel = end.subtract(camPos);

        // Vertex order is start-left, end-left, end-right, start-right, which walks once around
        // the quad's edge.
        consumer.addVertex((float) (startRel.x - right.x), (float) (startRel.y - right.y), (float) (startRel.z - right.z)).setColor(color);
        consumer.addVertex((float) (endRel.x - right.x), (float) (endRel.y - right.y), (float) (endRel.z - right.z)).setColor(color);
        consumer.addVertex((float) (endRel.x + right.x), (float) (endRel.y + right.y), (float) (endRel.z + right.z)).setColor(color);
        consumer.addVertex((float) (startRel.x + right.x), (float) (startRel.y + right.y), (float) (startRel.z + right.z)).setColor(color);
    }

    /**
     * A jagged, branching lightning bolt from {@code start} to {@code end}. Deterministic for a given seed.
     */
    public static void bolt(VertexConsumer consumer, Vec3 start, Vec3 end, Vec3 camPos, float width, int color, int branchColor, long seed) {
        // Every random draw below comes from this one generator in a fixed order, so the same seed
        // and endpoints always give the same bolt, trunk and forks included.
        Random rnd = new Random(seed);
        List<Vec3> pts = new ArrayList<>();
        pts.add(start);
        pts.add(end);

        // Midpoint-subdivide with a jitter that shrinks each pass.
        double amplitude = Math.max(0.35, end.subtract(start).length() * 0.22);
        // Each pass turns n points into 2n-1, so three passes give 2, 3, 5, 9 points and 8 trunk
        // segments. The jitter starts at 22% of the length with a floor of 0.35; for a length of
        // 10 it runs 2.2, 1.1, 0.55 and ends at 0.275.
        int detail = 3;
        for (int i = 0; i < detail; i++) {
            List<Vec3> next = new ArrayList<>();
            for (int j = 0; j < pts.size() - 1; j++) {
                Vec3 p0 = pts.get(j);
                Vec3 p1 = pts.get(j + 1);
                Vec3 mid = p0.add(p1).scale(0.5);
                Vec3 dir = p1.subtract(p0);
                // horizontal perpendicular; vertical jitter is added separately
                Vec3 perp = new Vec3(-dir.z, 0, dir.x);
                // The horizontal perpendicular (-dz, 0, dx) has zero length for a vertical
                // segment, so +X is used instead.
                double pl = perp.length();
                if (pl > 1e-4) perp = perp.scale(1.0 / pl);
                else perp = new Vec3(1, 0, 0);
                // Both offsets are uniform in [-amplitude, amplitude); dx moves sideways along the
                // horizontal perpendicular and dy moves straight up or down.
                double dx = (rnd.nextDouble() - 0.5) * 2.0 * amplitude;
                double dy = (rnd.nextDouble() - 0.5) * 2.0 * amplitude;
                mid = mid.add(perp.scale(dx)).add(0, dy, 0);
                // Only p0 and the midpoint are added here, so shared points appear once; the final
                // endpoint is appended after the loop.
                next.add(p0);
                next.add(mid);
            }
            next.add(pts.get(pts.size() - 1));
            pts = next;
            amplitude *= 0.5;
        }

        // Main trunk.
        for (int j = 0; j < pts.size() - 1; j++) {
            line(consumer, pts.get(j), pts.get(j + 1), camPos, width, color);
        }

        // Forks: spray a few mini strands off random points along the trunk.
        int branches = 2 + rnd.nextInt(3);
        // Draws two to four forks.
        for (int k = 0; k < branches; k++) {
            // idx lies in 1..size-2, which keeps forks off the first point; with 9 points it
            // ranges over 1..7, so idx+1 always exists.
            int idx = 1 + rnd.nextInt(Math.max(1, pts.size() - 2));
            Vec3 base = pts.get(idx);
            Vec3 dir = pts.get(Math.min(idx + 1, pts.size() - 1)).subtract(base);
            double bl = dir.length();
            // A zero-length segment skips the fork but has already used up a random draw, which
            // keeps the later forks the same.
            if (bl < 0.0001) continue;
            Vec3 n = dir.scale(1.0 / bl);
            Vec3 perp = new Vec3(-n.z, 0, n.x);
            // frac is 0.25–0.6, so the tip sits 20%–48% of the segment length forward, up to 25%
            // of it to either side, and 12%–22% of it higher.
            double frac = 0.25 + rnd.nextDouble() * 0.35;
            Vec3 tip = base.add(n.scale(bl * frac * 0.8))
                    .add(perp.scale((rnd.nextDouble() - 0.5) * bl * 0.5))
                    .add(0, bl * 0.12 + rnd.nextDouble() * bl * 0.1, 0);
            // Uses the trunk's amplitude after all three halvings, scaled by 0.6 (0.165 for the
            // length-10 example), and the same generator, so fork shapes also follow from the
            // seed.
            List<Vec3> bpts = subdivide(base, tip, 3, amplitude * 0.6, rnd);
            for (int j = 0; j < bpts.size() - 1; j++) {
                // Forks are drawn at 60% of the trunk width in branchColor.
                line(consumer, bpts.get(j), bpts.get(j + 1), camPos, width * 0.6F, branchColor);
            }
        }
    }

    /**
     * A small midpoint-displaced point set for branch strands.
     */
    private static List<Vec3> subdivide(Vec3 start, Vec3 end, int depth, double amplitude, Random rnd) {
        // Works like the trunk subdivision but moves points sideways only; depth d gives 2^d+1
        // points, and depth 0 returns just the two endpoints.
        List<Vec3> pts = new ArrayList<>();
        pts.add(start);
        pts.add(end);
        for (int i = 0; i < depth; i++) {
            List<Vec3> next = new ArrayList<>();
            for (int j = 0; j < pts.size() - 1; j++) {
                Vec3 p0 = pts.get(j);
                Vec3 p1 = pts.get(j + 1);
                Vec3 mid = p0.add(p1).scale(0.5);
                Vec3 dir = p1.subtract(p0);
                Vec3 perp = new Vec3(-dir.z, 0, dir.x);
                double pl = perp.length();
                if (pl > 1e-4) perp = perp.scale(1.0 / pl);
                else perp = new Vec3(1, 0, 0);
                mid = mid.add(perp.scale((rnd.nextDouble() - 0.5) * 2.0 * amplitude));
                next.add(p0);
                next.add(mid);
            }
            next.add(pts.get(pts.size() - 1));
            pts = next;
            amplitude *= 0.5;
        }
        return pts;
    }

    /**
     * A cone with its point at {@code tip} and its base {@code height} further along {@code dir}.
     *
     * @param segments number of side facets
     */
    public static void cone(VertexConsumer consumer, Vec3 tip, Vec3 dir, float height, float baseRadius,
                            Vec3 camPos, int color, int segments) {
        // A near-zero direction falls back to +Z so the basis below is still defined.
        Vec3 n = dir.lengthSqr() < 1e-8 ? new Vec3(0, 0, 1) : dir.normalize();
        // build orthonormal basis around n
        Vec3 up = Math.abs(n.y) < 0.9 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        Vec3 right = n.cross(up).normalize();
        // right, fwd and n form an orthonormal frame, and the base circle lies in the right–fwd
        // plane.
        Vec3 fwd = right.cross(n).normalize();
        Vec3 base = tip.add(n.scale(height));

        Vec3 baseRel = base.subtract(camPos);
        Vec3 tipRel = tip.subtract(camPos);
        // Each facet is a triangle written as four vertices with the tip repeated; the base is
        // left open, and zero segments draw nothing.
        for (int i = 0; i < segments; i++) {
            // Facet i spans angles i·360°/segments to (i+1)·360°/segments, which is 45° steps for
            // 8 segments.
            float a0 = (float) (i * (2.0 * Math.PI / segments));
            float a1 = (float) ((i + 1) * (2.0 * Math.PI / segments));
            Vec3 r0 = right.scale(Math.cos(a0) * baseRadius).add(fwd.scale(Math.sin(a0) * baseRadius));
            Vec3 r1 = right.scale(Math.cos(a1) * baseRadius).add(fwd.scale(Math.sin(a1) * baseRadius));
            Vec3 p0 = baseRel.add(r0);
            Vec3 p1 = baseRel.add(r1);
            consumer.addVertex((float) tipRel.x, (float) tipRel.y, (float) tipRel.z).setColor(color);
            consumer.addVertex((float) p0.x, (float) p0.y, (float) p0.z).setColor(color);
            consumer.addVertex((float) p1.x, (float) p1.y, (float) p1.z).setColor(color);
            consumer.addVertex((float) tipRel.x, (float) tipRel.y, (float) tipRel.z).setColor(color);
        }
    }

    /**
     * age01 is the effect's normalised lifetime; scale multiplies ring, halo, disc and flame
     * widths.
     */
    public static void explosion(VertexConsumer consumer, Vec3 center, Vec3 camPos,
                                 float age01, float scale, long seed) {
        // Only ages strictly between 0 and 1 draw anything.
        if (age01 <= 0 || age01 >= 1) return;
        // fade rises from 0 to 1 at age 0.5 and falls back to 0, and it scales every alpha below.
        float fade = (float) Math.sin(age01 * Math.PI);
        // Skips the faintest frames, which are ages below about 0.006 and above about 0.994.
        if (fade <= 0.02f) return;
        // Radius grows linearly from 0.5 to 3.9; at age 0.5 it is 2.2 before scale.
        float ringRadius = 0.5f + 3.4f * age01;
        // Smoke, flames and sparks draw from this generator in that order. Their random parameters
        // stay the same across frames, and only age moves them.
        Random rnd = new Random(seed);

        // expanding ground rings, counter-rotating
        ring(consumer, center.x, center.y + 0.05f, center.z, camPos, ringRadius * scale, 0.22f * scale,
                age01 * 360f, argb((int) (255 * fade), R, G, B), argb((int) (160 * fade), BR_R, BR_G, BR_B), 40);
        // The inner ring is at 78% of the outer radius, spins the other way at 300° per lifetime
        // and uses the swapped colour pair.
        ring(consumer, center.x, center.y + 0.05f, center.z, camPos, ringRadius * 0.78f * scale, 0.16f * scale,
                -age01 * 300f, argb((int) (208 * fade), BR_R, BR_G, BR_B), argb((int) (112 * fade), R, G, B), 32);

        // rising halo ring
        ring(consumer, center.x, center.y + 0.5 + 1.4f * age01 * scale, center.z, camPos,
                (0.6f + 2.2f * age01) * scale, 0.1f * scale, age01 * 240f,
                argb((int) (128 * fade), WH_R, WH_G, WH_B), -1, 24);

        // core flash (flat disc) — gives a bright initial burst.
        disc(consumer, center.x, center.y + 0.06f, center.z, camPos, (0.6f + 2.0f * age01) * scale,
                argb((int) (160 * fade), WH_R, WH_G, WH_B));

        // smoke puffs drifting outward
        int smoke = 24;
        // Each puff gets a direction, a tilt of ±0.45, and a speed of 0.7–2.0 that is multiplied
        // by age to give its outward travel.
        for (int i = 0; i < smoke; i++) {
            double ang = rnd.nextDouble() * Math.PI * 2;
            double tilt = (rnd.nextDouble() - 0.5) * 0.9;
            double spd = 0.7 + rnd.nextDouble() * 1.3;
            double out = spd * age01;
            // x and z draw separate radius factors, so a puff drifts near but not exactly along
            // its angle; its height starts with a random lift that shrinks to nothing at the end
            // of life.
            Vec3 pos = center.add(Math.cos(ang) * (0.35 + rnd.nextDouble() * 0.9) * out,
                    0.2f + tilt * out + 0.35f * rnd.nextDouble() * (1.0f - age01),
                    Math.sin(ang) * (0.35 + rnd.nextDouble() * 0.9) * out);
            // Size is 0.38–0.70 and shrinks to 20% of that as age nears 1.
            float size = (0.38f + rnd.nextFloat() * 0.32f) * (1.0f - age01 * 0.8f);
            // Per-puff alpha is fade scaled by a random 0.45–1.0.
            float alpha = (float) (fade * (0.45 + 0.55 * rnd.nextDouble()));
            smokePuff(consumer, pos, camPos, size,
                    argb((int) (112 * alpha), R, G, B),
                    argb((int) (56 * alpha), 0xE8, 0xB0, 0x50));
        }

        // flames near the centre
        for (int i = 0; i < 7; i++) {
            // Seven flames start at random points within 0.6 of the centre, at ground height.
            double ang = rnd.nextDouble() * Math.PI * 2;
            double rad = rnd.nextDouble() * 0.6f;
            Vec3 pos = center.add(Math.cos(ang) * rad, 0.0, Math.sin(ang) * rad);
            // Height is 1.0–2.2, dropping to 40% of that by the end; the top colour's alpha of 4
            // makes each flame fade out toward its tip.
            float h = (1.0f + rnd.nextFloat() * 1.2f) * (1.0f - age01 * 0.6f);
            flame(consumer, pos, camPos, h, 0.22f * scale,
                    argb((int) (128 * fade), 0xFF, 0xD0, 0x60),
                    argb(4, 0xFF, 0xE0, 0x80));
        }

        // sparks flying outward
        for (int i = 0; i < 12; i++) {
            // Twelve sparks fly straight out at 1.6–3.8 units per lifetime.
            double ang = rnd.nextDouble() * Math.PI * 2;
            double spd = 1.6 + rnd.nextDouble() * 2.2;
            Vec3 pos = center.add(Math.cos(ang) * spd * age01,
                    0.1f + rnd.nextDouble() * 0.5 * (1.0f - age01),
                    Math.sin(ang) * spd * age01);
            Vec3 toCam = pos.subtract(camPos);
            double cl = toCam.length();
            if (cl < 1e-4) continue;
            Vec3 fwd = toCam.scale(1.0 / cl);
            // Builds the same upright billboard as smokePuff; a camera straight above or below
            // gives a zero right vector, and that spark is skipped.
            Vec3 right = new Vec3(-fwd.z, 0, fwd.x);
            double rl = right.length();
            if (rl < 1e-4) continue;
            // Half-size is 0.05 and shrinks to 0.025 at the end of life.
            right = right.normalize().scale(0.05f * (1.0f - age01 * 0.5f));
            Vec3 up = new Vec3(0, 0.05f * (1.0f - age01 * 0.5f), 0);
            Vec3 rel = pos.subtract(camPos);
            // Spark alpha fades faster than fade alone, down to 30% of it as age nears 1.
            int spark = argb((int) (192 * fade * (1.0f - age01 * 0.7f)), BR_R, BR_G, BR_B);
            consumer.addVertex((float) (rel.x - right.x), (float) (rel.y - up.y), (float) (rel.z - right.z)).setColor(spark);
            consumer.addVertex((float) (rel.x + right.x), (float) (rel.y - up.y), (float) (rel.z + right.z)).setColor(spark);
            consumer.addVertex((float) (rel.x + right.x), (float) (rel.y + up.y), (float) (rel.z + right.z)).setColor(spark);
            consumer.addVertex((float) (rel.x - right.x), (float) (rel.y + up.y), (float) (rel.z - right.z)).setColor(spark);
        }
    }

    /**
     * A single camera-billboarded quad representing a smoke puff.
     * {@code colorDim} is used on the bottom edge, {@code color} on the top edge.
     */
    public static void smokePuff(VertexConsumer consumer, Vec3 pos, Vec3 camPos, float size,
                                 int color, int colorDim) {
        // Returns without drawing when the camera is on the point or straight above or below it.
        Vec3 toCam = pos.subtract(camPos);
        double cl = toCam.length();
        if (cl < 1e-4) return;
        Vec3 fwd = toCam.scale(1.0 / cl);
        // The right vector is horizontal, so the quad turns only around the vertical axis and
        // always stays upright.
        Vec3 right = new Vec3(-fwd.z, 0, fwd.x);
        double rl = right.length();
        if (rl < 1e-4) return;
        right = right.normalize().scale(size / 2.0);
        // Half-height is 0.75×size, so the puff is 1.5×size tall and size wide.
        Vec3 up = new Vec3(0, size * 0.75, 0);
        Vec3 rel = pos.subtract(camPos);
        consumer.addVertex((float) (rel.x - right.x), (float) (rel.y - up.y), (float) (rel.z - right.z)).setColor(colorDim);
        consumer.addVertex((float) (rel.x + right.x), (float) (rel.y - up.y), (float) (rel.z + right.z)).setColor(colorDim);
        consumer.addVertex((float) (rel.x + right.x), (float) (rel.y + up.y), (float) (rel.z + right.z)).setColor(color);
        consumer.addVertex((float) (rel.x - right.x), (float) (rel.y + up.y), (float) (rel.z - right.z)).setColor(color);
    }

    /**
     * A camera-billboarded flame: {@code colorBottom} at the base, {@code colorTop} at the narrower tip.
     */
    public static void flame(VertexConsumer consumer, Vec3 base, Vec3 camPos, float height, float width,
                             int colorBottom, int colorTop) {
        // Uses the same upright billboard and degenerate-view checks as smokePuff.
        Vec3 toCam = base.subtract(camPos);
        double fl = toCam.length();
        if (fl < 1e-4) return;
        Vec3 fwd = toCam.scale(1.0 / fl);
        Vec3 right = new Vec3(-fwd.z, 0, fwd.x);
        double rl = right.length();
        if (rl < 1e-4) return;
        right = right.normalize().scale(width / 2.0);
        Vec3 top = base.add(0, height, 0);
        Vec3 bottomRel = base.subtract(camPos);
        Vec3 topRel = top.subtract(camPos);
        // The top edge is 45% of the base width, which makes a trapezoid that narrows upward.
        float tw = 0.45f;
        consumer.addVertex((float) (bottomRel.x - right.x), (float) bottomRel.y, (float) (bottomRel.z - right.z)).setColor(colorBottom);
        consumer.addVertex((float) (bottomRel.x + right.x), (float) bottomRel.y, (float) (bottomRel.z + right.z)).setColor(colorBottom);
        consumer.addVertex((float) (topRel.x + right.x * tw), (float) topRel.y, (float) (topRel.z + right.z * tw)).setColor(colorTop);
        consumer.addVertex((float) (topRel.x - right.x * tw), (float) topRel.y, (float) (topRel.z - right.z * tw)).setColor(colorTop);
    }

    /**
     * Flat horizontal ring of radius {@code radius} and thickness {@code thickness}, rotated by
     * {@code rotDeg}. Even segments use {@code colorDim} unless it is -1.
     */
    public static void ring(VertexConsumer consumer, double cx, double cy, double cz, Vec3 camPos,
                            float radius, float thickness, float rotDeg, int color, int colorDim, int segments) {
        // The camera offset is taken once for the centre, and every ring vertex is built from it.
        double ox = cx - camPos.x;
        double oy = cy - camPos.y;
        double oz = cz - camPos.z;
        // The inner radius never drops below 0.01, so a thickness at or above the radius gives a
        // nearly solid disc.
        float rIn = Math.max(0.01f, radius - thickness);
        for (int i = 0; i < segments; i++) {
            // Slice i spans 360°/segments starting from rotDeg, which is 9° slices for 40
            // segments.
            float a0 = (float) Math.toRadians(rotDeg + i * (360f / segments));
            float a1 = (float) Math.toRadians(rotDeg + (i + 1) * (360f / segments));
            double x00 = ox + Math.cos(a0) * rIn, z00 = oz + Math.sin(a0) * rIn;
            double x01 = ox + Math.cos(a0) * radius, z01 = oz + Math.sin(a0) * radius;
            double x10 = ox + Math.cos(a1) * rIn, z10 = oz + Math.sin(a1) * rIn;
            double x11 = ox + Math.cos(a1) * radius, z11 = oz + Math.sin(a1) * radius;
            // With a dim colour given, slices alternate dim and full starting from slice 0; -1
            // means one colour throughout.
            int sliceColor = (colorDim != -1 && (i % 2 == 0)) ? colorDim : color;
            // Vertex order is inner a0, inner a1, outer a1, outer a0.
            consumer.addVertex((float) x00, (float) oy, (float) z00).setColor(sliceColor);
            consumer.addVertex((float) x10, (float) oy, (float) z10).setColor(sliceColor);
            consumer.addVertex((float) x11, (float) oy, (float) z11).setColor(sliceColor);
            consumer.addVertex((float) x01, (float) oy, (float) z01).setColor(sliceColor);
        }
    }

    /**
     * A flat filled disc of the given radius.
     */
    public static void disc(VertexConsumer consumer, double cx, double cy, double cz, Vec3 camPos,
                            float radius, int color) {
        double ox = cx - camPos.x;
        double oy = cy - camPos.y;
        double oz = cz - camPos.z;
        // Always 16 wedges of 22.5°, each written as four vertices with the centre repeated to
        // form a triangle.
        for (int i = 0; i < 16; i++) {
            float a0 = (float) Math.toRadians(i * 22.5f);
            float a1 = (float) Math.toRadians((i + 1) * 22.5f);
            consumer.addVertex((float) ox, (float) oy, (float) oz).setColor(color);
            consumer.addVertex((float) (ox + Math.cos(a0) * radius), (float) oy, (float) (oz + Math.sin(a0) * radius)).setColor(color);
            consumer.addVertex((float) (ox + Math.cos(a1) * radius), (float) oy, (float) (oz + Math.sin(a1) * radius)).setColor(color);
            consumer.addVertex((float) ox, (float) oy, (float) oz).setColor(color);
        }
    }

    /**
     * Wraps a body of the given height around {@code center} in a few crackling bolts.
     */
    public static void wrapBolts(VertexConsumer consumer, Vec3 center, double height, Vec3 camPos,
                                 long tick, int count, int color, int branchColor) {
        // Bolts span from 40% of height below the centre to 55% above it.
        double baseY = center.y - height * 0.40;
        double topY = center.y + height * 0.55;
        for (int i = 0; i < count; i++) {
            // The start angle moves 3° per tick, and the i·71° offset spreads the bolts around the
            // body.
            double ang0 = (tick * 3.0 + i * 71.0) % 360.0 * Math.PI / 180.0;
            // (i·37 % 100)/100 is a fixed per-bolt fraction: bolt 0 gets 0, and bolt 1 gets 0.37,
            // placing it 0.327·height above baseY.
            double y0 = baseY + height * 0.8 * (0.15 + 0.7 * ((i * 37 % 100) / 100.0));
            // Each bolt rises 25%–65% of height and ends 0.4–0.8 radians further around.
            double y1 = y0 + height * (0.25 + 0.4 * ((i * 53 % 100) / 100.0));
            double ang1 = ang0 + (0.4 + 0.4 * ((i * 29 % 100) / 100.0));
            // The radius pulses with sin(tick·0.4 + i) between 70% and 100% of 0.28·height and is
            // never below 0.4.
            double r = Math.max(0.4, height * 0.28 * (0.7 + 0.3 * Math.sin(tick * 0.4 + i)));
            Vec3 p0 = center.add(Math.cos(ang0) * r, y0 - center.y, Math.sin(ang0) * r);
            Vec3 p1 = center.add(Math.cos(ang1) * r, y1 - center.y, Math.sin(ang1) * r);
            // The seed depends only on tick and index, so a bolt keeps its shape for every frame
            // within one tick and changes on the next.
            bolt(consumer, p0, p1, camPos, 0.05F, color, branchColor, tick * 97L + i * 131);
        }
    }

    /**
     * A creeping bolt: a bolt from {@code from} that has grown toward {@code to} by
     * {@code progress} (drawn only strictly between 0 and 1).
     */
    public static void creepBolt(VertexConsumer consumer, Vec3 from, Vec3 to, Vec3 camPos,
                                 float progress, int color, int branchColor, long seed) {
        // Progress outside the open interval (0, 1) draws nothing.
        if (progress <= 0 || progress >= 1) return;
        // The tip is a straight-line point between the endpoints, the midpoint at 0.5, and the
        // fixed seed keeps the same jitter pattern while the bolt grows.
        Vec3 tip = from.add(to.subtract(from).scale(progress));
        bolt(consumer, from, tip, camPos, 0.06F, color, branchColor, seed);
    }
}
