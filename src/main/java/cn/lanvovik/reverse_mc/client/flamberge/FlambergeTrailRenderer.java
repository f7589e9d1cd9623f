/*
 * Draws a fading ribbon behind the Flamberge blade tip during skill 1. On each frame where the
 * shared skill state says the skill is active on a Flamberge, the actor's blade tip for the
 * current progress is added to SAMPLES. Every frame, all samples then age, old ones drop out, and
 * each pair of neighbours is joined into a camera-facing quad that narrows, dims and darkens with
 * age. SAMPLES is the only state and persists across frames, so the trail fades out after the
 * skill ends.
 */
package cn.lanvovik.reverse_mc.client.flamberge;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "reverse_mc", value = Dist.CLIENT)
public final class FlambergeTrailRenderer {
    /**
     * Samples are dropped once their age reaches this limit; their fraction of it drives width,
     * alpha and colour.
     */
    private static final float MAX_AGE_TICKS = 8.0f;
    private static final float BLADE_LENGTH_SKILL = 1.8f;
    private static final float MAX_WIDTH = 0.55f;
    private static final int KIND_SKILL_THIRD = 1;

    private record Sample(Vec3 pos, float age, int kind) {
    }

    /**
     * Oldest first, newest last, at most 40 entries; samples are taken per frame, so how long a
     * stretch of time the trail covers depends on frame rate.
     */
    private static final List<Sample> SAMPLES = new ArrayList<>();

    private FlambergeTrailRenderer() {
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;
        ClientLevel level = mc.level;

        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(true);
        boolean firstPerson = mc.options.getCameraType() == CameraType.FIRST_PERSON;

        // Samples follow the skill's actor; the local player's own trail is skipped in first person.
        if (FlambergeClientState.isSkillActive()
                && FlambergeClientState.isFlambergeWeapon()
                && FlambergeClientState.getSkillId() == 1) {

            Entity actor = level.getEntity(FlambergeClientState.getActorId());
            if (actor instanceof Player p) {
                float progress = FlambergeClientState.getSkillProgress();
                // Samples are taken only strictly inside the swing, with progress between 0.001
                // and 0.999.
                if (progress > 0.001f && progress < 0.999f && (!firstPerson || p != mc.player)) {
                    // The blade angle sweeps from 3.0 to -1.0 radians.
                    Vec3 tip = bladeTip(p, progress, BLADE_LENGTH_SKILL, 3.0f, -1.0f);
                    pushSample(tip, KIND_SKILL_THIRD);
                }
            }
        }

        // Ageing runs every frame, even when no sample was added, so the trail decays after the
        // skill stops.
        ageSamples(partial);
        renderTrail(event.getCamera());
    }

    private static void pushSample(Vec3 pos, int kind) {
        SAMPLES.add(new Sample(pos, 0, kind));
        // Drops the oldest sample once the list holds more than 40.
        if (SAMPLES.size() > 40) SAMPLES.remove(0);
    }

    /**
     * Adds this frame's partial-tick value to each age and rebuilds the list without samples at or
     * beyond MAX_AGE_TICKS; the list is rebuilt because Sample is immutable.
     */
    private static void ageSamples(float partial) {
        List<Sample> next = new ArrayList<>(SAMPLES.size());
        for (Sample s : SAMPLES) {
            float age = s.age() + partial;
            if (age < MAX_AGE_TICKS) {
                next.add(new Sample(s.pos(), age, s.kind()));
            }
        }
        SAMPLES.clear();
        SAMPLES.addAll(next);
    }

    /**
     * Returns the blade tip for the given skill progress. The blade angle is
     * interpolated from startRad to endRad in the player's vertical facing plane.
     */
    private static Vec3 bladeTip(Player player, float progress, float bladeLength, float startRad, float endRad) {
        float yaw = player.getYRot();
        double hy = Math.toRadians(yaw);
        // Yaw 0 gives forward along +Z and yaw 90 along -X; hRight is forward turned a quarter
        // turn about the vertical.
        Vec3 hForward = new Vec3(-Math.sin(hy), 0.0, Math.cos(hy));
        Vec3 hRight = new Vec3(hForward.z, 0.0, -hForward.x);
        Vec3 up = new Vec3(0.0, 1.0, 0.0);

        // Sideways offset peaks at mid-swing.
        float a = startRad + (endRad - startRad) * progress;
        // At a = 3.0 the direction points almost straight back with a slight upward tilt; at a =
        // -1.0 it points forward and steeply down.
        Vec3 bladeDir = hForward.scale((float) Math.cos(a)).add(up.scale((float) Math.sin(a)));
        double lat = Math.sin(progress * Math.PI) * 0.35;
        bladeDir = bladeDir.add(hRight.scale(lat)).normalize();

        // The blade pivots from a point 1.05 above the player's position and 0.35 ahead of it.
        Vec3 anchor = player.position().add(up.scale(1.05)).add(hForward.scale(0.35));
        return anchor.add(bladeDir.scale(bladeLength));
    }

    private static void renderTrail(Camera camera) {
        // At least two samples are needed to form a segment.
        if (SAMPLES.size() < 2) return;

        Vec3 camPos = camera.getPosition();
        Vector3f lookV = camera.getLookVector();
        Vec3 camForward = new Vec3(lookV.x, lookV.y, lookV.z);

        VertexConsumer buffer = FxRenderTypes.additiveConsumer();

        for (int i = 0; i < SAMPLES.size() - 1; i++) {
            Sample sampleA = SAMPLES.get(i);
            Sample sampleB = SAMPLES.get(i + 1);

            Vec3 startPos = sampleA.pos();
            Vec3 endPos = sampleB.pos();
            Vec3 seg = endPos.subtract(startPos);
            double segLen = seg.length();
            if (segLen < 0.0001) continue;

            Vec3 dir = seg.normalize();
            // Crossing the segment with the look vector gives a sideways direction that keeps each
            // quad facing the camera; segments parallel to the view direction are skipped.
            Vec3 right = dir.cross(camForward);
            double rl = right.length();
            if (rl < 0.0001) continue;
            right = right.normalize();

            float ageFracA = Math.min(1.0f, sampleA.age() / MAX_AGE_TICKS);
            float ageFracB = Math.min(1.0f, sampleB.age() / MAX_AGE_TICKS);

            // Width falls linearly from 0.55 at age 0 to 0.0825 at the age limit; an age fraction
            // of 0.5 gives about 0.32.
            float widthA = MAX_WIDTH * (1.0f - ageFracA * 0.85f);
            float widthB = MAX_WIDTH * (1.0f - ageFracB * 0.85f);

            if (widthA < 0.02f && widthB < 0.02f) continue;

            float alphaA = 1.0f - ageFracA;
            float alphaB = 1.0f - ageFracB;
            if (alphaA <= 0.01f && alphaB <= 0.01f) continue;

            // Squaring makes the fade faster early on: an age fraction of 0.5 leaves a quarter of
            // full alpha.
            alphaA = alphaA * alphaA;
            alphaB = alphaB * alphaB;

            Vec3 ra = right.scale(widthA / 2.0);
            Vec3 rb = right.scale(widthB / 2.0);

            Vec3 ca = startPos.subtract(camPos);
            Vec3 cb = endPos.subtract(camPos);

            int colorA = colorFor(sampleA.kind(), alphaA, ageFracA);
            int colorB = colorFor(sampleB.kind(), alphaB, ageFracB);

            // Vertices run start-left, end-left, end-right, start-right, so each segment is one
            // quad whose width and colour taper from end to end.
            buffer.addVertex((float) (ca.x - ra.x), (float) (ca.y - ra.y), (float) (ca.z - ra.z)).setColor(colorA);
            buffer.addVertex((float) (cb.x - rb.x), (float) (cb.y - rb.y), (float) (cb.z - rb.z)).setColor(colorB);
            buffer.addVertex((float) (cb.x + rb.x), (float) (cb.y + rb.y), (float) (cb.z + rb.z)).setColor(colorB);
            buffer.addVertex((float) (ca.x + ra.x), (float) (ca.y + ra.y), (float) (ca.z + ra.z)).setColor(colorA);
        }

        FxRenderTypes.endBatch();
    }

    /**
     * Blends from pale red (255, 150, 150) toward dark red (70, 6, 6); an age fraction of 0.5
     * gives (162, 78, 78).
     */
    private static int colorFor(int kind, float alpha, float ageFrac) {
        // Pale red fading to deep red with age.
        int r = (int) Mth.lerp(ageFrac, 255.0f, 70.0f);
        int g = (int) Mth.lerp(ageFrac, 150.0f, 6.0f);
        int b = (int) Mth.lerp(ageFrac, 150.0f, 6.0f);
        int a = ((int) (alpha * 255.0f)) & 0xFF;
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
