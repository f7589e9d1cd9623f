/*
 * Plays a short client-side chain-lightning effect from entity-id chains sent by a strike payload.
 * onStrikePayload fixes world positions for the caster and each target at the moment the payload
 * arrives, and stores one bolt record per usable chain in the static ACTIVE list. At the
 * AFTER_LEVEL render stage, each bolt is drawn link by link over DURATION ticks, with more links
 * revealed and less alpha as it ages. Records are removed only while rendering, once they expire.
 */
package cn.lanvovik.reverse_mc.client.flamberge;

import cn.lanvovik.reverse_mc.client.EffectOcclusion;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

@EventBusSubscriber(modid = "reverse_mc", value = Dist.CLIENT)
public final class FloppyElectricFX {
    private static final int DURATION = 16;
    private static final int R = 255;
    private static final int G = 225;
    private static final int B = 77;
    private static final int WR = 255;
    private static final int WG = 255;
    private static final int WB = 230;

    private record BoltFx(Vec3 start, List<Vec3> points, long seed, long startTick) {}

    private static final List<BoltFx> ACTIVE = new ArrayList<>();

    private FloppyElectricFX() {}

    /**
     * If the caster is missing or dead, start stays null and every chain is dropped. A single
     * missing or dead target drops its whole chain. The positions are snapshots taken now, so the
     * bolts do not follow entities that move.
     */
    public static void onStrikePayload(int casterId, List<List<Integer>> chains) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || chains == null || chains.isEmpty()) {
            return;
        }
        long now = mc.level.getGameTime();
        long seedBase = System.nanoTime();
        Vec3 start = null;
        Entity caster = mc.level.getEntity(casterId);
        if (caster instanceof LivingEntity living && living.isAlive()) {
            start = living.getPosition(1.0F).add(0.0D, living.getBbHeight() * 0.40D, 0.0D);
        }
        int chainIdx = 0;
        for (List<Integer> chain : chains) {
            if (chain == null || chain.isEmpty()) {
                continue;
            }
            List<Vec3> pts = new ArrayList<>();
            boolean ok = start != null;
            for (int id : chain) {
                Entity ent = mc.level.getEntity(id);
                if (!(ent instanceof LivingEntity living) || !living.isAlive()) {
                    ok = false;
                    break;
                }
                pts.add(living.getPosition(1.0F).add(0.0D, living.getBbHeight() * 0.5D, 0.0D));
            }
            if (ok) {
                // Chain index times 131 gives each chain its own jitter seed; empty chains are
                // skipped before the index is incremented.
                ACTIVE.add(new BoltFx(start, List.copyOf(pts), seedBase + chainIdx * 131L, now));
            }
            chainIdx++;
        }
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            return;
        }
        if (ACTIVE.isEmpty()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        ClientLevel level = mc.level;
        Vec3 camPos = event.getCamera().getPosition();
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(true);
        long gameTime = level.getGameTime();
        VertexConsumer b = FxRenderTypes.additiveConsumer();

        Iterator<BoltFx> it = ACTIVE.iterator();
        while (it.hasNext()) {
            BoltFx fx = it.next();
            long age = gameTime - fx.startTick();
            // A negative age can only occur if game time went backwards, and such records are
            // removed rather than drawn.
            if (age >= DURATION || age < 0L) {
                it.remove();
                continue;
            }
            // An occluded bolt is skipped for this frame but kept, so it can reappear until it
            // expires.
            if (EffectOcclusion.anchorBlockedFromCamera(level, camPos, fx.start(), mc.player)) {
                continue;
            }
            float p = (age + partial) / (float) DURATION;
            if (p >= 1.0F) {
                continue;
            }
            // Worked example: age 8 with partial 0.5 gives p = 8.5/16 = 0.53, so a = 1 - 0.28 =
            // 0.72. With 3 points, reveal = (int)(1.59) + 1 = 2 links.
            float a = 1.0F - p * p;
            Vec3 prev = fx.start();
            int n = fx.points().size();
            int reveal = Math.max(1, Math.min(n, (int) (p * n) + 1));
            for (int idx = 0; idx < reveal; idx++) {
                Vec3 center = fx.points().get(idx);
                // prev is never null for a stored bolt, because only chains with a caster start
                // are ever added.
                if (prev == null) break;
                int core = GoldenLightningFX.argb((int)(240 * a), Math.min(255, R), Math.min(255, G + idx * 6), B);
                int dim = GoldenLightningFX.argb((int)(136 * a), WR, WG, WB);
                // Each link is 0.012 thinner than the one before, down to a floor of 0.05; link 6
                // would be 0.048 and is raised to 0.05.
                float width = Math.max(0.05f, 0.12f - idx * 0.012f);
                // The gameTime term changes the seed every tick, so the jagged path re-rolls each
                // tick.
                GoldenLightningFX.bolt(b, prev, center, camPos, width, core, dim, fx.seed() + idx * 97L + gameTime * 101L);
                float rr = 0.5f + 0.8f * (1.0f - p);
                int ringC = GoldenLightningFX.argb((int)(112 * a), R, G, B);
                // The ring radius shrinks from 1.3 at p = 0 toward 0.5 as p nears 1.
                GoldenLightningFX.ring(b, center.x, center.y - 0.15F, center.z, camPos, rr, 0.04f + 0.10f * (1.0f - p), gameTime * 9.0f, ringC, -1, 20);
                prev = center;
            }
        }
        // Reached only when ACTIVE was non-empty, so the batch is flushed once after all the bolts
        // are drawn.
        FxRenderTypes.endBatch();
    }
}
