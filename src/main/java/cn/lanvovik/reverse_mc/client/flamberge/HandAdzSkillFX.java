/*
 * Draws client-side visual effects while the local client state reports an active "hand_adz"
 * skill, in three independent layers: additive world geometry, full-screen tinted radial overlays,
 * and a yaw/pitch shake of the local player's camera. All three check the same gate and derive a
 * fractional tick count since the skill started, so their timing stays in step. Impact moments
 * come from the tick constants in HandAdzSkillServer, so screen pulses and camera kicks land on
 * the same ticks the server uses for hits. Skill id 1 and 2 get their own timelines, and any other
 * id is treated as skill 3.
 */
package cn.lanvovik.reverse_mc.client.flamberge;

import cn.lanvovik.reverse_mc.item.HandAdzSkillServer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

@EventBusSubscriber(modid = "reverse_mc", value = Dist.CLIENT)
public final class HandAdzSkillFX {

    private HandAdzSkillFX() {}

    private static final ResourceLocation RADIAL_FLASH    = ResourceLocation.fromNamespaceAndPath("reverse_mc", "textures/misc/radial_flash.png");
    private static final ResourceLocation RADIAL_VIGNETTE = ResourceLocation.fromNamespaceAndPath("reverse_mc", "textures/misc/radial_vignette.png");

    // ── Layer 1: 3D world effects ────────────────────────────────────────────

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) return;
        if (!isHandAdzActive()) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;

        Entity actorEntity = mc.level.getEntity(FlambergeClientState.getActorId());
        if (!(actorEntity instanceof LivingEntity actor)) return;

        // Elapsed includes the partial tick so effects animate smoothly between game ticks.
        float elapsed = elapsedF(mc.level, event.getPartialTick().getGameTimeDeltaPartialTick(true));
        int skillId = FlambergeClientState.getSkillId();
        Vec3 camPos = event.getCamera().getPosition();
        // Seeding with the actor's entity id keeps each actor's procedural pattern stable from
        // frame to frame.
        long seed = actor.getId();
        VertexConsumer consumer = FxRenderTypes.additiveConsumer();
        try {
            switch (skillId) {
                case 1 -> HandAdzSkillFXWorld.renderSkill1(mc.level, actor, elapsed, camPos, consumer, seed);
                case 2 -> HandAdzSkillFXWorld.renderSkill2(mc.level, actor, elapsed, camPos, consumer, seed);
                // Any skill id other than 1 or 2 falls through to the skill 3 renderer.
                default -> HandAdzSkillFXWorld.renderSkill3(mc.level, actor, elapsed, camPos, consumer, seed);
            }
        } finally {
            // Flushed in finally so vertices already written to the additive buffer are submitted
            // even if a renderer throws.
            FxRenderTypes.endBatch();
        }
    }

    // ── Layer 2: Screen-space radial effects ─────────────────────────────────

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        if (!isHandAdzActive()) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        float elapsed = elapsedF(mc.level, event.getPartialTick().getGameTimeDeltaPartialTick(true));
        int skillId = FlambergeClientState.getSkillId();
        GuiGraphics g = event.getGuiGraphics();
        int w = mc.getWindow().getGuiScaledWidth();
        int h = mc.getWindow().getGuiScaledHeight();

        // Persistent red vignette ambiance
        float vigAlpha = 0.14f + 0.03f * (float) Math.sin(elapsed * 0.4f);
        drawRadial(g, RADIAL_VIGNETTE, w, h, 1f, 0.12f, 0.05f, vigAlpha);

        // Per-skill impact pulses
        if (skillId == 1) {
            int f = HandAdzSkillServer.SKILL1_FIRE_TICK;
            if (elapsed >= f && elapsed < f + 2) {
                // A white flash fading linearly over two ticks: alpha 0.5 at the fire tick, 0.28
                // one tick later, about 0.08 just before the window closes.
                drawRadial(g, RADIAL_FLASH, w, h, 1f, 1f, 1f, 0.5f - 0.22f * (elapsed - f));
            }
            if (elapsed >= f && elapsed < f + 4) {
                // Half a sine period across four ticks, so the red pulse rises from 0 to 0.5 at
                // two ticks after the fire tick and falls back to 0.
                float p = (float) Math.sin((elapsed - f) * Math.PI / 4.0) * 0.5f;
                drawRadial(g, RADIAL_FLASH, w, h, 1f, 0.18f, 0.08f, Math.max(0f, p));
            }

        } else if (skillId == 2) {
            int[] hits = {HandAdzSkillServer.SKILL2_HIT1_TICK, HandAdzSkillServer.SKILL2_HIT2_TICK, HandAdzSkillServer.SKILL2_HIT3_TICK};
            for (int f : hits) {
                if (elapsed >= f && elapsed < f + 4) {
                    float p = (float) Math.sin((elapsed - f) * Math.PI / 4.0) * 0.5f;
                    drawRadial(g, RADIAL_FLASH, w, h, 1f, 0.22f, 0.08f, Math.max(0f, p));
                }
            }

        } else {
            int f1 = HandAdzSkillServer.SKILL3_HIT1_TICK, f2 = HandAdzSkillServer.SKILL3_HIT2_TICK, f3 = HandAdzSkillServer.SKILL3_HIT3_TICK;
            // Only the first two hits get the small red pulse; the third hit gets the stronger
            // treatment below.
            for (int f : new int[]{f1, f2}) {
                if (elapsed >= f && elapsed < f + 4) {
                    float p = (float) Math.sin((elapsed - f) * Math.PI / 4.0) * 0.5f;
                    drawRadial(g, RADIAL_FLASH, w, h, 1f, 0.22f, 0.08f, Math.max(0f, p));
                }
            }
            if (elapsed >= f3 && elapsed < f3 + 2) {
                // Starts brighter than skill 1's flash: 0.55 at the hit, 0.30 one tick later.
                drawRadial(g, RADIAL_FLASH, w, h, 1f, 1f, 1f, 0.55f - 0.25f * (elapsed - f3));
            }
            if (elapsed >= f3 && elapsed < f3 + 6) {
                // Longer and stronger red pulse: half a sine over six ticks, peaking at 0.6 three
                // ticks after the final hit.
                float p = (float) Math.sin((elapsed - f3) * Math.PI / 6.0) * 0.6f;
                drawRadial(g, RADIAL_FLASH, w, h, 1f, 0.18f, 0.08f, Math.max(0f, p));
            }
        }
    }

    // ── Layer 3: Camera kick ─────────────────────────────────────────────────

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        if (!isHandAdzActive()) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;

        // Only apply camera kick for the local player's own skill
        if (FlambergeClientState.getActorId() != mc.player.getId()) return;

        float elapsed = elapsedF(mc.level, (float) event.getPartialTick());
        float kick = kickStrength(elapsed);
        // Tails of the decaying kick fall below this threshold and are skipped instead of
        // producing an imperceptible shake.
        if (kick <= 0.01f) return;

        // The seed changes every tenth of a tick, so the offsets jitter rapidly rather than
        // holding one direction for the whole kick.
        long seed = mc.player.getId() * 31L + (long)(elapsed * 10);
        // Each hash result is shifted by 0.5 and scaled by the kick, with yaw weighted 2.0 and
        // pitch 1.6, so pitch shakes a little less than yaw.
        float yawKick   = (FxKit.hash(1, seed) - 0.5f) * 2.0f * kick;
        float pitchKick = (FxKit.hash(2, seed) - 0.5f) * 1.6f * kick;

        event.setYaw(event.getYaw() + yawKick);
        event.setPitch(event.getPitch() + pitchKick);
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    private static void drawRadial(GuiGraphics g, ResourceLocation tex,
                                   int w, int h, float r, float gr, float b, float a) {
        // Near-zero alphas are skipped, which also drops the negative values that sine-based
        // callers pass through.
        if (a <= 0.01f) return;
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderTexture(0, tex);
        RenderSystem.setShaderColor(r, gr, b, Math.min(1f, a));
        // Passing the screen size as both region and texture size stretches the whole texture
        // across the scaled GUI area.
        g.blit(tex, 0, 0, 0f, 0f, w, h, w, h);
        // Resets the tint so later GUI drawing is not coloured by this overlay.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.enableBlend();
    }

    /**
     * Returns the first matching window's value, so overlapping windows use the earlier hit.
     */
    private static float kickStrength(float elapsed) {
        int skillId = FlambergeClientState.getSkillId();
        if (skillId == 1) {
            int f = HandAdzSkillServer.SKILL1_FIRE_TICK;
            // Decays from 1.0 at the fire tick to 0.25 three ticks later.
            if (elapsed >= f && elapsed < f + 4) return 1.0f - (elapsed - f) * 0.25f;
        } else if (skillId == 2) {
            int[] hits = {HandAdzSkillServer.SKILL2_HIT1_TICK, HandAdzSkillServer.SKILL2_HIT2_TICK, HandAdzSkillServer.SKILL2_HIT3_TICK};
            for (int f : hits) {
                // Each of the three hits decays from 0.55 to 0.16 across its four-tick window.
                if (elapsed >= f && elapsed < f + 4) return 0.55f - (elapsed - f) * 0.13f;
            }
        } else {
            int f1 = HandAdzSkillServer.SKILL3_HIT1_TICK, f2 = HandAdzSkillServer.SKILL3_HIT2_TICK, f3 = HandAdzSkillServer.SKILL3_HIT3_TICK;
            if (elapsed >= f1 && elapsed < f1 + 3) return 0.6f - (elapsed - f1) * 0.18f;
            if (elapsed >= f2 && elapsed < f2 + 3) return 0.6f - (elapsed - f2) * 0.18f;
            // The final hit is the strongest and longest kick: 1.35 at the hit, 0.35 five ticks
            // later, about 0.15 at the window's end.
            if (elapsed >= f3 && elapsed < f3 + 6) return 1.35f - (elapsed - f3) * 0.2f;
        }
        return 0f;
    }

    /**
     * Example: game time 1005, start tick 1000 and partial 0.5 give 5.5 elapsed ticks.
     */
    private static float elapsedF(ClientLevel level, float partial) {
        return (level.getGameTime() - FlambergeClientState.getSkillStartTick()) + partial;
    }

    /**
     * Both the active flag and the weapon name must match, so another weapon's skill never
     * triggers these effects.
     */
    private static boolean isHandAdzActive() {
        return FlambergeClientState.isSkillActive()
                && "hand_adz".equals(FlambergeClientState.getActiveWeapon());
    }
}
