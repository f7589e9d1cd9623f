/*
 * Builds camera-relative effect geometry by appending quads to a caller-supplied VertexConsumer,
 * each as four addVertex/setColor pairs. The primitives line, quadBeam, glowOrb and ringH write
 * ribbons, fan discs and flat rings. The composite effects starBurst, shockWave, emberSwarm and
 * helix combine those primitives. They scale size and alpha by a sine envelope over age01, which
 * must lie strictly between 0 and 1. They jitter their layout with hash(i, seed), so the same seed
 * draws the same shape every frame. No state is kept, and colors are packed ARGB ints whose alpha
 * is replaced through withAlpha.
 */
package cn.lanvovik.reverse_mc.client.flamberge;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.phys.Vec3;

/**
 * Pure geometry/color helpers for the effect renderers. All world-space geometry
 * is emitted relative to the camera (callers pass {@code camPos}) in float
 * precision.
 */
public final class FxKit {
    private FxKit() {
    }

    /** Packs ARGB components into a single int. */
    public static int argb(int a, int r, int g, int b) {
        // Each component is masked to 8 bits, so an out-of-range value wraps instead of spilling
        // into the next channel; for example, argb(255, 256, 0, 0) yields 0xFF000000.
        return ((a & 0xFF) << 24) | ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF);
    }

    /** Deterministic hash → [0,1), stable per (index, seed). */
    public static float hash(int i, long seed) {
        // The large multiplier spreads tiny argument changes across the fractional digits, so
        // neighbouring indices give unrelated values that depend only on i and seed.
        double v = Math.sin(i * 127.1 + seed * 311.7) * 43758.5453;
        // Subtracting floor keeps only the fractional part, which is non-negative even for
        // negative v; for example, -2.3 becomes 0.7.
        v -= Math.floor(v);
        return (float) v;
    }

    /** Camera-facing quad between two world points (a ribbon of the given width). */
    public static void line(VertexConsumer b, Vec3 from, Vec3 to, Vec3 camPos, float width, int color) {
        Vec3 full = to.subtract(from);
        // A zero-length segment has no direction, so nothing is emitted.
        if (full.lengthSqr() < 1.0e-8) return;
        Vec3 dir = full.normalize();
        Vec3 toCenter = from.subtract(camPos);
        double dl = toCenter.length();
        // If the start point sits on the camera, +Z stands in as the view direction so the cross
        // product below stays defined.
        Vec3 view = dl < 1.0e-4 ? new Vec3(0, 0, 1) : toCenter.scale(1.0 / dl);
        // The cross of segment direction and view ray is perpendicular to both, which makes the
        // ribbon face the camera.
        Vec3 across = dir.cross(view);
        double al = across.length();
        // A segment pointing straight along the view ray has no visible width axis and is skipped.
        if (al < 1.0e-4) return;
        Vec3 perp = across.normalize().scale(width * 0.5);
        Vec3 a = from.subtract(camPos);
        Vec3 c = to.subtract(camPos);
        // The corners go from-minus, to-minus, to-plus, from-plus, walking the rectangle's
        // perimeter as one quad.
        b.addVertex((float) (a.x - perp.x), (float) (a.y - perp.y), (float) (a.z - perp.z)).setColor(color);
        b.addVertex((float) (c.x - perp.x), (float) (c.y - perp.y), (float) (c.z - perp.z)).setColor(color);
        b.addVertex((float) (c.x + perp.x), (float) (c.y + perp.y), (float) (c.z + perp.z)).setColor(color);
        b.addVertex((float) (a.x + perp.x), (float) (a.y + perp.y), (float) (a.z + perp.z)).setColor(color);
    }

    /** Billboarded filled disc of {@code radius}, built from 14 fan segments. */
    public static void glowOrb(VertexConsumer b, Vec3 pos, Vec3 camPos, float radius, int color) {
        Vec3 center = pos.subtract(camPos);
        Vec3 toCam = pos.subtract(camPos);
        double tl = toCam.length();
        if (tl < 1.0e-4) return;
        toCam = toCam.scale(1.0 / tl);
        // This is the horizontal perpendicular of the view direction; it vanishes when looking
        // straight up or down, and the check below then skips the orb.
        Vec3 right = new Vec3(-toCam.z, 0, toCam.x);
        double rl = right.length();
        if (rl < 1.0e-4) return;
        right = right.normalize();
        // The up vector completes an orthonormal basis in the disc's plane, so the disc faces the
        // camera.
        Vec3 up = right.cross(toCam).normalize();
        int seg = 14;
        for (int i = 0; i < seg; i++) {
            // Each of the 14 segments spans 2π/14, about 0.449 rad.
            float a0 = (float) (i * (Math.PI * 2 / seg));
            float a1 = (float) ((i + 1) * (Math.PI * 2 / seg));
            Vec3 p0 = center.add(right.scale(Math.cos(a0) * radius)).add(up.scale(Math.sin(a0) * radius));
            Vec3 p1 = center.add(right.scale(Math.cos(a1) * radius)).add(up.scale(Math.sin(a1) * radius));
            // fan triangle center→p0→p1 as a degenerate quad
            b.addVertex((float) center.x, (float) center.y, (float) center.z).setColor(color);
            b.addVertex((float) p0.x, (float) p0.y, (float) p0.z).setColor(color);
            b.addVertex((float) p1.x, (float) p1.y, (float) p1.z).setColor(color);
            // Repeating the center as the fourth vertex lets a triangle travel through a quad-mode
            // buffer.
            b.addVertex((float) center.x, (float) center.y, (float) center.z).setColor(color);
        }
    }

    /**
     * Impact burst: a core orb with a white inner halo, plus radial rays laid out
     * on a golden-angle sphere spiral, alternating between two ray colors.
     */
    public static void starBurst(VertexConsumer b, Vec3 center, Vec3 camPos, float age01,
            float reach, long seed, int coreBurn, int rayDominant, int rayAccent) {
        // Ages at or outside 0 and 1 draw nothing.
        if (age01 <= 0f || age01 >= 1f) return;
        // The envelope peaks at age 0.5 and falls to 0 at both ends; at age 0.25 it is about
        // 0.707.
        float env = (float) Math.sin(age01 * Math.PI);
        if (env <= 0.02f) return;
        // The core radius grows linearly; at age 0.5 with reach 1 it is 1.3.
        float coreR = (0.4f + 1.8f * age01) * reach;

        // core orb + white inner halo
        glowOrb(b, center, camPos, coreR, withAlpha(coreBurn, (int) (230 * env)));
        // Passing -1 keeps all RGB bits set, so the inner halo is white at the given alpha.
        glowOrb(b, center, camPos, coreR * 0.5f, withAlpha(-1, (int) (176 * env)));

        // jittered radial rays — golden-angle sphere spiral
        int n = 30;
        // The golden angle, about 2.4 rad, keeps successive rays from lining up around the
        // vertical axis.
        double golden = Math.PI * (3 - Math.sqrt(5));
        float maxL = (0.8f + 4.6f * age01) * reach;
        for (int i = 0; i < n; i++) {
            // Heights step evenly from near +1 to near -1; for n = 30, ray 0 sits at about 0.967,
            // and rr is the sphere's radius at that height.
            double y = 1 - 2.0 * (i + 0.5) / n;
            double rr = Math.sqrt(Math.max(0, 1 - y * y));
            double th = golden * i;
            double x = Math.cos(th) * rr;
            double z = Math.sin(th) * rr;
            // This squashes and lifts the vertical spread, so y = 1 maps to 0.97 and y = -1 maps
            // to -0.73, biasing rays upward.
            double yv = y * 0.85 + 0.12;
            // Length jitter ranges from 0.72 to 1.22 of maxL.
            float lenJ = 0.72f + 0.5f * hash(i, seed);
            // Rays thin as the burst ages, with a per-ray width factor between 0.8 and 1.2.
            float w = (0.09f - 0.03f * age01) * reach * (0.8f + 0.4f * hash(i + 97, seed));
            Vec3 tip = center.add(x * maxL * lenJ, yv * maxL * lenJ, z * maxL * lenJ);
            // Even rays use the dominant color at up to alpha 204, and odd rays use the accent
            // color at up to 136.
            int col = i % 2 == 0 ? withAlpha(rayDominant, (int) (204 * env)) : withAlpha(rayAccent, (int) (136 * env));
            line(b, center, tip, camPos, w, col);
        }
    }

    /**
     * Shockwave ring expanding along the ground plane, with a secondary
     * trailing ring, a raised ring and a sparse halo of dissipating sparks.
     */
    public static void shockWave(VertexConsumer b, Vec3 center, Vec3 camPos, float age01, float reach, long seed,
                                 int coreBurn, int coreSteel) {
        if (age01 <= 0f || age01 >= 1f) return;
        float env = (float) Math.sin(age01 * Math.PI);
        if (env <= 0.02f) return;
        // The ring radius grows from 0.6 to 4.4 times reach over the lifetime.
        float rad = (0.6f + 3.8f * age01) * reach;
        // The center is made camera-relative here because ringH takes raw floats and does not
        // subtract camPos itself.
        float cx = (float) (center.x - camPos.x);
        float cy = (float) (center.y - camPos.y);
        float cz = (float) (center.z - camPos.z);
        // headline ring — wide, fades as it races out
        ringH(b, cx, cy + 0.04f, cz, rad, 0.16f * reach, age01 * 360f, withAlpha(coreBurn, (int) (192 * env)), withAlpha(coreSteel, (int) (96 * env)), 40);
        // trailing bright tight ring just behind the headline
        ringH(b, cx, cy + 0.06f, cz, rad * 0.96f, 0.05f * reach, -age01 * 300f, withAlpha(-1, (int) (136 * env)), -1, 36);
        // raised ring lifting above the ground
        float vlift = cy + 0.4f + 1.6f * age01 * reach;
        // The raised ring spins opposite to the headline ring and uses a single color, because cB
        // is -1.
        ringH(b, cx, vlift, cz, (0.5f + 2.4f * age01) * reach, 0.08f * reach, -age01 * 240f, withAlpha(coreBurn, (int) (112 * env)), -1, 30);
        // dissipating sparks
        int sparks = 16;
        for (int i = 0; i < sparks; i++) {
            // The sparks are spaced 2π/16 apart, plus up to 0.4 rad of jitter.
            double ang = (i * (Math.PI * 2 / sparks)) + hash(i, seed) * 0.4;
            float r = rad * (0.7f + 0.5f * hash(i + 31, seed));
            // This point stays in world space because glowOrb subtracts camPos on its own.
            Vec3 p = center.add(Math.cos(ang) * r, 0.08f, Math.sin(ang) * r);
            float sz = 0.09f * reach * (1 - age01 * 0.5f);
            glowOrb(b, p, camPos, sz, withAlpha(coreBurn, (int) (144 * env * (1 - age01 * 0.5f))));
        }
    }

    /** Ember swarm lifting off a surface — drifting sparks cycling through three colors. */
    public static void emberSwarm(VertexConsumer b, Vec3 center, Vec3 camPos, float age01, int count,
                                  float spread, float lift, long seed, int c1, int c2, int c3) {
        if (age01 <= 0f || age01 >= 1f) return;
        // Age is stretched by 1.6 and clamped, so the envelope peaks at age 0.3125 and reaches
        // zero at 0.625; after that, alpha truncates to 0 for the rest of the lifetime.
        float env = (float) Math.sin(Math.min(1f, age01 * 1.6f) * Math.PI);
        for (int i = 0; i < count; i++) {
            float h1 = hash(i, seed), h2 = hash(i + 101, seed);
            double ang = (i * (Math.PI * 2 / count)) + h1 * 0.8;
            // The swarm widens with age, scaled by a per-ember factor between 0.3 and 1.2.
            float r = spread * (0.3f + 0.9f * h2) * (0.3f + 0.9f * age01);
            float y = lift * (0.2f + 0.9f * age01) * (0.5f + h1) + h2 * 0.3f;
            Vec3 p = center.add(Math.cos(ang) * r, y, Math.sin(ang) * r);
            // Colors cycle c1, c2, c3 by index, so each color gets every third ember.
            int base = switch (i % 3) {
                case 0 -> c1;
                case 1 -> c2;
                default -> c3;
            };
            float sz = (0.07f + 0.08f * h1) * (1 - age01 * 0.4f);
            glowOrb(b, p, camPos, sz, withAlpha(base, (int) (204 * env * (1 - age01 * 0.45f))));
        }
    }

    /**
     * Helical ribbon — short tangent segments spiraling around the axis from
     * {@code from} to {@code to}, fading from {@code colorA} to {@code colorB}.
     */
    public static void helix(VertexConsumer b, Vec3 from, Vec3 to, Vec3 camPos, float turns, float radius,
                             float t, float width, int colorA, int colorB, long seed) {
        Vec3 axis = to.subtract(from);
        double len = axis.length();
        // Axes shorter than 0.3 draw nothing.
        if (len < 0.3) return;
        Vec3 fwd = axis.scale(1.0 / len);
        // The reference axis is chosen far from fwd so that the cross product below cannot
        // collapse to zero.
        Vec3 ref = Math.abs(fwd.y) < 0.9 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        Vec3 up = fwd.cross(ref).normalize();
        Vec3 right = fwd.cross(up).normalize();
        // The helix uses about 6 segments per unit length with a floor of 16; for example, a
        // length of 5 gives 30 steps.
        int steps = Math.max(16, (int) (len * 6));
        // The phase advances with t and is offset by a seed-dependent number of radians.
        double spin = t * 0.35 + (seed % 64);
        for (int i = 0; i < steps; i++) {
            float p = (float) i / steps;
            float ang = (float) (p * turns * Math.PI * 2 + spin);
            float wob = radius * (0.7f + 0.3f * hash(i, seed));
            Vec3 base = from.add(fwd.scale(len * p));
            Vec3 pt = base.add(up.scale(Math.cos(ang) * wob)).add(right.scale(Math.sin(ang) * wob));
            // The first half fades colorA from alpha 240 to 168 at p = 0.5; the second half raises
            // colorB from 120 toward 240.
            int c = p < 0.5f ? withAlpha(colorA, (int) (240 * (0.4f + 0.6f * (1 - p)))) : withAlpha(colorB, (int) (240 * p));
            // This is the circle's tangent direction, so each segment lies along the spiral and is
            // 2.8 × width long.
            Vec3 tangent = up.scale(-Math.sin(ang)).add(right.scale(Math.cos(ang))).scale(width * 1.4f);
            line(b, pt.subtract(tangent), pt.add(tangent), camPos, width, c);
        }
    }

    /** Multi-pass thick beam: a wide soft outer glow + a tight bright core. */
    public static void thickBeam(VertexConsumer b, Vec3 from, Vec3 to, Vec3 camPos,
                                 float outerWidth, float coreWidth, int glowColor, int coreColor) {
        Vec3 d = to.subtract(from);
        if (d.lengthSqr() < 1.0e-8) return;
        Vec3 dir = d.normalize();
        Vec3 rel = from.subtract(camPos);
        double rl = rel.length();
        Vec3 toCam = rl < 1.0e-4 ? new Vec3(0, 0, 1) : rel.scale(1.0 / rl);
        Vec3 perpA = dir.cross(toCam);
        // If the beam points along the view ray, the X axis is used as the first plane's offset.
        if (perpA.lengthSqr() < 1.0e-8) perpA = new Vec3(1, 0, 0);
        perpA = perpA.normalize();
        // The second plane is perpendicular to both the beam and the first plane, giving the beam
        // a crossed cross-section.
        Vec3 perpB = dir.cross(perpA).normalize();

        Vec3 a = from.subtract(camPos);
        Vec3 c = to.subtract(camPos);

        // outer glow (two perpendicular planes for volume)
        quadBeam(b, a, c, perpA.scale(outerWidth * 0.5), glowColor);
        // The second glow plane draws at 70% of the glow alpha; for example, 200 becomes 140.
        quadBeam(b, a, c, perpB.scale(outerWidth * 0.5), withAlpha(glowColor, alphaOf(glowColor) * 7 / 10));
        // bright core
        quadBeam(b, a, c, perpA.scale(coreWidth * 0.5), withAlpha(coreColor, 204));
        // The core alpha is fixed at 204, whatever alpha coreColor carries.
        quadBeam(b, a, c, perpB.scale(coreWidth * 0.5), withAlpha(coreColor, 204));
    }

    /**
     * The corners follow the same order as in line, so both ribbons wind the same way.
     */
    private static void quadBeam(VertexConsumer b, Vec3 a, Vec3 c, Vec3 perp, int color) {
        b.addVertex((float) (a.x - perp.x), (float) (a.y - perp.y), (float) (a.z - perp.z)).setColor(color);
        b.addVertex((float) (c.x - perp.x), (float) (c.y - perp.y), (float) (c.z - perp.z)).setColor(color);
        b.addVertex((float) (c.x + perp.x), (float) (c.y + perp.y), (float) (c.z + perp.z)).setColor(color);
        b.addVertex((float) (a.x + perp.x), (float) (a.y + perp.y), (float) (a.z + perp.z)).setColor(color);
    }

    /** Horizontal ring (ground shockwave). */
    public static void ringH(VertexConsumer b, float cx, float cy, float cz, float outer, float thickness,
                             float spinDeg, int cA, int cB, int seg) {
        // The inner radius never drops below 0.01; a thickness at or beyond outer produces a
        // near-solid disc.
        float inner = Math.max(0.01f, outer - thickness);
        for (int i = 0; i < seg; i++) {
            // Offsetting every segment by spinDeg rotates the whole ring, which is what makes the
            // animated spin visible.
            float ang0 = (float) Math.toRadians(spinDeg + i * (360f / seg));
            float ang1 = (float) Math.toRadians(spinDeg + (i + 1) * (360f / seg));
            float ix0 = cx + (float) Math.cos(ang0) * inner, iz0 = cz + (float) Math.sin(ang0) * inner;
            float ox0 = cx + (float) Math.cos(ang0) * outer, oz0 = cz + (float) Math.sin(ang0) * outer;
            float ix1 = cx + (float) Math.cos(ang1) * inner, iz1 = cz + (float) Math.sin(ang1) * inner;
            float ox1 = cx + (float) Math.cos(ang1) * outer, oz1 = cz + (float) Math.sin(ang1) * outer;
            // cB is used on even segments only when its int value is non-negative, which requires
            // alpha below 128; -1 gives a single-color ring.
            int c = (cB >= 0 && i % 2 == 0) ? cB : cA;
            // The corners are inner start, inner end, outer end, outer start, forming one annulus
            // segment.
            b.addVertex(ix0, cy, iz0).setColor(c);
            b.addVertex(ix1, cy, iz1).setColor(c);
            b.addVertex(ox1, cy, oz1).setColor(c);
            b.addVertex(ox0, cy, oz0).setColor(c);
        }
    }

    public static int alphaOf(int argb) {
        // The unsigned shift keeps the top byte as 0 to 255 even when the color int is negative.
        return (argb >>> 24) & 0xFF;
    }

    public static int withAlpha(int argb, int a) {
        // Only the low 8 bits of a are kept, so 256 becomes alpha 0.
        return ((a & 0xFF) << 24) | (argb & 0x00FFFFFF);
    }
}
