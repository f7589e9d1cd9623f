/*
 * Draws moving copies of world blocks in the overworld while the storm runs. There are two
 * sources: single cubes sampled near the player at a rate-limited pace, and groups received
 * through onStructureFloat that move as one rigid body. Both lists are static state shared by the
 * packet handler and the per-frame render hook, and retireExpired prunes entries whose lifetime
 * has passed before any spawn or group is added. Each frame, every entry gets a progress value p
 * in [0,1). That value drives an eased rise, a sideways sway, a spin, and a shrink near the end.
 * Afterwards only the render types actually used are flushed.
 */
package cn.lanvovik.reverse_mc.client;

import cn.lanvovik.reverse_mc.config.SuitcaseWorldConfig;
import cn.lanvovik.reverse_mc.network.StructureFloatPayload;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.RenderTypeHelper;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.model.data.ModelData;

/**
 * Renders floating block copies during an active storm in the overworld.
 * Cubes drift upward around the player and spin; packet-driven groups rise as one.
 */
@EventBusSubscriber(modid = "reverse_mc", value = Dist.CLIENT)
public class StormFloatingBlocksRenderer {

    /**
     * Half-width in blocks of the square sampled around the player, so column offsets run from -44
     * to 44.
     */
    private static final int RADIUS = 44;
    /**
     * Cap on scattered floaters only; groups are capped separately by MAX_GROUPS.
     */
    private static final int MAX_ACTIVE = 70;
    /**
     * Average rate; fractional spawns carry over between frames in spawnCredit.
     */
    private static final float SPAWN_PER_SECOND = 7.0f;

    /**
     * Lifetimes are drawn uniformly between these two wall-clock durations.
     */
    private static final long LIFE_MIN_MS = 20000L;
    private static final long LIFE_MAX_MS = 110000L;

    /**
     * Total rise in blocks, reached as p approaches 1.
     */
    private static final float RISE_MIN = 7.0f;
    private static final float RISE_MAX = 70.0f;

    /**
     * Exponent applied to p, which front-loads the climb: at p=0.25 the cube is already at
     * 0.25^0.4 ≈ 0.57 of its full rise.
     */
    private static final float RISE_EASING = 0.4f;
    /**
     * Sampled y lies 0 to 3 blocks below the top motion-blocking block of the column.
     */
    private static final int SURFACE_DEPTH = 4;
    /**
     * Drift magnitude is 0.4 to 1.0 times this value, so the peak sideways sway is between 0.52
     * and 1.3 blocks.
     */
    private static final float DRIFT = 1.3f;
    /**
     * Spin is up to ±70° and tilt up to ±30°, both scaled by p, so the full angle is reached only
     * at end of life.
     */
    private static final float SPIN_DEG = 70.0f;
    private static final float TILT_DEG = 30.0f;
    /**
     * Fraction of the lifetime at the end during which scale shrinks linearly to zero.
     */
    private static final float FADE_TAIL = 0.25f;

    /**
     * Fixed-seed source used only to query a model's render types, so the returned set does not
     * depend on the world random.
     */
    private static final RandomSource FIXED_RANDOM = RandomSource.create(42L);

    /**
     * Scattered floaters; spawnNewCopies adds to it, while retireExpired, the dimension reset and
     * onStructureFloat remove from it.
     */
    private static final List<Floater> ACTIVE = new ArrayList<>();

    /** Packet-driven groups of blocks that rise together. */
    private static final List<FloatGroup> GROUPS = new ArrayList<>();
    private static final int MAX_GROUPS = 512;

    /**
     * Zero means "not yet started", so the first spawn check measures no elapsed time; leaving the
     * overworld resets it to zero again.
     */
    private static long lastSpawnCheckMs = 0L;
    private static float spawnCredit = 0f;

    /**
     * One copied world block: pos is the source block, bornMs and lifeMs are wall-clock times, and
     * spin and tilt are the angles reached at p=1.
     */
    private record Floater(
            BlockPos pos, BlockState state, long bornMs, long lifeMs,
            float rise, float driftX, float driftZ,
            float spinDeg, float tiltDeg
    ) {}

    /**
     * positions and states are parallel lists sharing indices; cx, cy, cz is the centroid of the
     * block centres, and the group rotates about it.
     */
    private record FloatGroup(
            List<BlockPos> positions,
            List<BlockState> states,
            double cx, double cy, double cz,
            long bornMs, long lifeMs,
            float rise, float driftX, float driftZ,
            float spinDeg, float tiltX, float tiltZ
    ) {}

    // ========== Packet-driven ==========

    public static void onStructureFloat(StructureFloatPayload payload) {
        // Adds one packet-defined group, provided the storm is active in the overworld and the
        // payload is non-empty.
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;
        if (!StormClientHandler.isStormActive() || mc.level.dimension() != Level.OVERWORLD) return;

        List<StructureFloatPayload.FloatingBlock> blocks = payload.toBlocks();
        if (blocks.isEmpty()) return;

        long nowMs = System.currentTimeMillis();
        // Pruning first keeps expired groups from counting toward MAX_GROUPS.
        retireExpired(nowMs);
        if (GROUPS.size() >= MAX_GROUPS) return;

        List<BlockPos> positions = new ArrayList<>(blocks.size());
        List<BlockState> states = new ArrayList<>(blocks.size());
        // Sums block centres (+0.5 per axis); for example, blocks at x=0 and x=1 give cx =
        // (0.5+1.5)/2 = 1.0.
        double sx = 0, sy = 0, sz = 0;
        for (var b : blocks) {
            positions.add(b.pos());
            states.add(b.state());
            sx += b.pos().getX() + 0.5;
            sy += b.pos().getY() + 0.5;
            sz += b.pos().getZ() + 0.5;
        }
        double n = blocks.size();
        RandomSource rng = mc.level.random;
        // Uses the same parameter formulas as sampleOne, but draws one set for the whole group so
        // its members move together.
        long life = LIFE_MIN_MS + (long)(rng.nextFloat() * (LIFE_MAX_MS - LIFE_MIN_MS));
        float rise = RISE_MIN + rng.nextFloat() * (RISE_MAX - RISE_MIN);
        float angle = rng.nextFloat() * Mth.TWO_PI;
        float driftMag = DRIFT * (0.4f + rng.nextFloat() * 0.6f);
        float spin = (rng.nextFloat() - 0.5f) * 2f * SPIN_DEG;
        float tiltX = (rng.nextFloat() - 0.5f) * 2f * TILT_DEG;
        float tiltZ = (rng.nextFloat() - 0.5f) * 2f * TILT_DEG;

        GROUPS.add(new FloatGroup(positions, states, sx / n, sy / n, sz / n,
                nowMs, life, rise, Mth.cos(angle) * driftMag, Mth.sin(angle) * driftMag,
                spin, tiltX, tiltZ));

        // Avoid double-rendering blocks that are already floating as scattered copies.
        Set<BlockPos> lifted = new HashSet<>(positions.size() * 2);
        lifted.addAll(positions);
        ACTIVE.removeIf(f -> lifted.contains(f.pos()));
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Drawing happens once per frame, at this stage only.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;

        long nowMs = System.currentTimeMillis();

        // Outside the overworld all state is dropped, so nothing from the overworld reappears when
        // the player returns.
        if (mc.level.dimension() != Level.OVERWORLD) {
            if (!ACTIVE.isEmpty()) ACTIVE.clear();
            if (!GROUPS.isEmpty()) GROUPS.clear();
            lastSpawnCheckMs = 0L;
            spawnCredit = 0f;
            return;
        }

        retireExpired(nowMs);

        // Only spawning needs the storm and the config flag; existing floaters and groups keep
        // animating until they expire.
        if (StormClientHandler.isStormActive() && SuitcaseWorldConfig.isStormBlockFloat()) {
            spawnNewCopies(mc, nowMs);
        }

        if (ACTIVE.isEmpty() && GROUPS.isEmpty()) return;

        Camera camera = event.getCamera();
        Vec3 camPos = camera.getPosition();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource bufferSource = mc.renderBuffers().bufferSource();

        // Guards the division below against a zero fade tail.
        final float fadeTail = Math.max(0.0001f, FADE_TAIL);

        ModelBlockRenderer modelRenderer = mc.getBlockRenderer().getModelRenderer();
        BlockColors blockColors = mc.getBlockColors();

        // Collects the entity render types written this frame, so only those batches are ended.
        Set<RenderType> usedTypes = new HashSet<>();

        // Scattered floaters
        for (Floater f : ACTIVE) {
            // A negative p (clock moved backwards) or a p of 1 or more is skipped rather than
            // drawn.
            float p = (float)(nowMs - f.bornMs) / (float)f.lifeMs;
            if (p < 0f || p >= 1f) continue;

            float riseNow = (float) Math.pow(p, RISE_EASING) * f.rise;
            // sin(πp) is 0 at birth and death and 1 at p=0.5, so the drift swings out and returns
            // to the origin.
            float sway = Mth.sin(p * (float) Math.PI);

            BlockPos origin = f.pos;
            poseStack.pushPose();

            // Translation is camera-relative because the pose stack at this stage is anchored at
            // the camera.
            poseStack.translate(
                    origin.getX() - camPos.x + f.driftX * sway,
                    origin.getY() - camPos.y + riseNow,
                    origin.getZ() - camPos.z + f.driftZ * sway
            );

            // Worked example with a tail of 0.25: at p=0.875, scale = 1 - (0.875 - 0.75)/0.25 =
            // 0.5.
            float scale = 1f;
            if (p > 1f - fadeTail) {
                scale = 1f - (p - (1f - fadeTail)) / fadeTail;
            }

            // Rotation and scaling pivot around the cube's centre instead of its corner.
            poseStack.translate(0.5, 0.5, 0.5);
            poseStack.mulPose(Axis.YP.rotationDegrees(f.spinDeg * p));
            poseStack.mulPose(Axis.XP.rotationDegrees(f.tiltDeg * p));
            poseStack.scale(scale, scale, scale);
            poseStack.translate(-0.5, -0.5, -0.5);

            // Tint is taken from the source block, while light is sampled at the cube's current
            // displaced position so its brightness follows it upward.
            renderFloatingCube(mc, poseStack, bufferSource, usedTypes, f.state, f.pos,
                    BlockPos.containing(origin.getX() + f.driftX * sway, origin.getY() + riseNow,
                            origin.getZ() + f.driftZ * sway),
                    modelRenderer, blockColors);

            poseStack.popPose();
        }

        // Packet-driven groups
        for (FloatGroup g : GROUPS) {
            float p = (float)(nowMs - g.bornMs) / (float)g.lifeMs;
            if (p < 0f || p >= 1f) continue;

            float riseNow = (float) Math.pow(p, RISE_EASING) * g.rise;
            float sway = Mth.sin(p * (float) Math.PI);

            float scale = 1f;
            if (p > 1f - fadeTail) {
                scale = 1f - (p - (1f - fadeTail)) / fadeTail;
            }

            // Group centre in camera space; every member is placed relative to this point.
            double gx = g.cx - camPos.x + g.driftX * sway;
            double gy = g.cy - camPos.y + riseNow;
            double gz = g.cz - camPos.z + g.driftZ * sway;

            for (int i = 0; i < g.positions.size(); i++) {
                BlockPos pos = g.positions.get(i);
                BlockState state = g.states.get(i);

                poseStack.pushPose();
                poseStack.translate(gx, gy, gz);
                poseStack.mulPose(Axis.YP.rotationDegrees(g.spinDeg * p));
                poseStack.mulPose(Axis.XP.rotationDegrees(g.tiltX * p));
                poseStack.mulPose(Axis.ZP.rotationDegrees(g.tiltZ * p));
                poseStack.scale(scale, scale, scale);
                // Offset from the centroid to this block's corner. Because it comes after the
                // rotations, it is rotated with the group.
                poseStack.translate(pos.getX() - g.cx, pos.getY() - g.cy, pos.getZ() - g.cz);
                // Per-layer micro-tilt so the stack feels kinetic, not rigid.
                poseStack.translate(0.5, 0.5, 0.5);
                // Per-member tilts are derived from position and centroid, so they stay constant
                // from frame to frame instead of jittering.
                poseStack.mulPose(Axis.XP.rotationDegrees(memberTilt(pos, g.cx, g.cy, g.cz)));
                poseStack.mulPose(Axis.ZP.rotationDegrees(memberTiltZ(pos, g.cx, g.cy, g.cz)));
                poseStack.translate(-0.5, -0.5, -0.5);

                // All members share one light sample, taken at the group's moved centre.
                renderFloatingCube(mc, poseStack, bufferSource, usedTypes, state, pos,
                        BlockPos.containing(g.cx + g.driftX * sway, g.cy + riseNow,
                                g.cz + g.driftZ * sway),
                        modelRenderer, blockColors);

                poseStack.popPose();
            }
        }

        // Ends only the batches this frame touched.
        for (RenderType rt : usedTypes) {
            bufferSource.endBatch(rt);
        }
    }

    /**
     * Hashes the position with the centroid, then maps floorMod(h,1000) to [-6°, 6°); for example,
     * h=250 gives (0.25-0.5)*12 = -3°.
     */
    private static float memberTilt(BlockPos pos, double cx, double cy, double cz) {
        int h = (pos.getX() * 31 + pos.getY() * 17 + pos.getZ() * 7) ^ (int)(cx * 7.31 + cy * 3.17 + cz * 5.79);
        return ((Math.floorMod(h, 1000) / 1000f) - 0.5f) * 12f;
    }

    /**
     * Same scheme with different multipliers, so the Z tilt varies independently of the X tilt.
     */
    private static float memberTiltZ(BlockPos pos, double cx, double cy, double cz) {
        int h = (pos.getX() * 11 + pos.getY() * 29 + pos.getZ() * 13) ^ (int)(cx * 5.13 + cy * 2.71 + cz * 7.93);
        return ((Math.floorMod(h, 1000) / 1000f) - 0.5f) * 12f;
    }

    private static void renderFloatingCube(
            Minecraft mc, PoseStack poseStack, MultiBufferSource.BufferSource bufferSource,
            Set<RenderType> usedTypes, BlockState state, BlockPos tintPos, BlockPos lightPos,
            ModelBlockRenderer modelRenderer, BlockColors blockColors
    ) {
        // Packed block and sky light at the given position.
        int light = LevelRenderer.getLightColor(mc.level, lightPos);

        BakedModel model = mc.getBlockRenderer().getBlockModel(state);
        // Colour from tint index 0, unpacked to 0..1 floats; for example, 0xFF8000 gives r=1.0,
        // g≈0.50, b=0.
        int tint = blockColors.getColor(state, mc.level, tintPos, 0);
        float r = ((tint >> 16) & 0xFF) / 255.0f;
        float g = ((tint >> 8) & 0xFF) / 255.0f;
        float b = (tint & 0xFF) / 255.0f;

        for (RenderType rt : model.getRenderTypes(state, FIXED_RANDOM, ModelData.EMPTY)) {
            // Each chunk render type is mapped to its entity counterpart for drawing through the
            // immediate buffer source.
            RenderType entityRt = RenderTypeHelper.getEntityRenderType(rt, false);
            modelRenderer.renderModel(
                    poseStack.last(),
                    bufferSource.getBuffer(entityRt),
                    state,
                    model,
                    r, g, b,
                    light,
                    OverlayTexture.NO_OVERLAY,
                    ModelData.EMPTY,
                    rt
            );
            usedTypes.add(entityRt);
        }
    }

    /**
     * Removes entries whose age has reached their lifetime, which matches the render loop's p ≥ 1
     * skip.
     */
    private static void retireExpired(long nowMs) {
        Iterator<Floater> it = ACTIVE.iterator();
        while (it.hasNext()) {
            Floater f = it.next();
            if (nowMs - f.bornMs >= f.lifeMs) it.remove();
        }
        Iterator<FloatGroup> git = GROUPS.iterator();
        while (git.hasNext()) {
            FloatGroup g = git.next();
            if (nowMs - g.bornMs >= g.lifeMs) git.remove();
        }
    }

    private static void spawnNewCopies(Minecraft mc, long nowMs) {
        // On the first call the timestamp is seeded, so dtSec is 0.
        if (lastSpawnCheckMs == 0L) lastSpawnCheckMs = nowMs;
        float dtSec = (nowMs - lastSpawnCheckMs) / 1000f;
        lastSpawnCheckMs = nowMs;

        // Example at 7 per second: 50 ms frames add 0.35 each, so the third frame reaches 1.05,
        // spawns one and keeps 0.05.
        spawnCredit += dtSec * SPAWN_PER_SECOND;
        int toSpawn = (int) spawnCredit;
        if (toSpawn <= 0) return;
        spawnCredit -= toSpawn;

        // Credit is already spent even when the cap stops the loop or a sample returns null.
        for (int i = 0; i < toSpawn && ACTIVE.size() < MAX_ACTIVE; i++) {
            Floater f = sampleOne(mc, mc.player.blockPosition(), nowMs);
            if (f != null) ACTIVE.add(f);
        }
    }

    private static Floater sampleOne(Minecraft mc, BlockPos origin, long nowMs) {
        RandomSource rng = mc.level.random;

        // Up to 12 random columns are tried; if all fail, the method returns null.
        for (int attempt = 0; attempt < 12; attempt++) {
            // nextInt(89) - 44 yields an offset between -44 and 44 inclusive.
            int x = origin.getX() + rng.nextInt(RADIUS * 2 + 1) - RADIUS;
            int z = origin.getZ() + rng.nextInt(RADIUS * 2 + 1) - RADIUS;

            if (PigeonBoundaryRenderer.isInsidePigeonZone(mc.level.dimension(), x, z)) continue;

            // The heightmap value is the first position above the top block, so subtracting 1
            // selects that top block.
            int y = mc.level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) - 1;
            y -= rng.nextInt(SURFACE_DEPTH);
            // Columns whose depth offset falls below the build floor are rejected.
            if (y < mc.level.getMinBuildHeight()) continue;

            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = mc.level.getBlockState(pos);
            // Rejects air, fluid-bearing states, block entities and both end-portal blocks.
            if (state.isAir() || !state.getFluidState().isEmpty()) continue;
            if (state.hasBlockEntity()
                || state.is(Blocks.END_PORTAL_FRAME)
                || state.is(Blocks.END_PORTAL)) continue;

            float angle = rng.nextFloat() * Mth.TWO_PI;
            float driftMag = DRIFT * (0.4f + rng.nextFloat() * 0.6f);
            long life = LIFE_MIN_MS + (long)(rng.nextFloat() * (LIFE_MAX_MS - LIFE_MIN_MS));
            float rise = RISE_MIN + rng.nextFloat() * (RISE_MAX - RISE_MIN);
            float driftX = Mth.cos(angle) * driftMag;
            float driftZ = Mth.sin(angle) * driftMag;
            float spin = (rng.nextFloat() - 0.5f) * 2f * SPIN_DEG;
            float tilt = (rng.nextFloat() - 0.5f) * 2f * TILT_DEG;

            return new Floater(pos.immutable(), state, nowMs, life, rise, driftX, driftZ, spin, tilt);
        }
        return null;
    }

}
