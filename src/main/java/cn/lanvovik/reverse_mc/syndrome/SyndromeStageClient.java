/*
 * Draws client-side effects keyed on the local player's storm-syndrome stage attachment.
 * onRenderGui runs after the GUI each frame. By stage, it overlays coloured blocks on the hotbar
 * (stage 4), a full-screen glitch filter (stage 7), or a red line naming the banned action (stage
 * 9). onRenderLevel handles stage 8: it draws a sagging red ribbon from the player to the nearest
 * living entity within 24 blocks. The static fields keep the ribbon's end point and sag smooth
 * from one frame to the next.
 */
package cn.lanvovik.reverse_mc.syndrome;

import cn.lanvovik.reverse_mc.attachment.ModAttachments;
import cn.lanvovik.reverse_mc.client.flamberge.FxRenderTypes;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

@EventBusSubscriber(modid = "reverse_mc", value = Dist.CLIENT)
public final class SyndromeStageClient {

    private SyndromeStageClient() {}

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // The stage is read from the player, so nothing is drawn until a world is loaded.
        if (mc.level == null || mc.player == null) return;
        LocalPlayer player = mc.player;
        int stage = player.getData(ModAttachments.STORM_SYNDROME_STAGE);
        GuiGraphics g = event.getGuiGraphics();
        int gw = mc.getWindow().getGuiScaledWidth();
        int gh = mc.getWindow().getGuiScaledHeight();
        int cy = gh / 2;

        // These are separate ifs, but stage holds one value, so at most one of these effects draws
        // in a frame.
        if (stage == 4) {
            renderInvGlitch(g, gw, gh);
        }
        if (stage == 7) {
            renderGlitchFilter(g, gw, gh, mc.level.getGameTime());
        }

        if (stage == 9) {
            int ban = player.getData(ModAttachments.STORM_SYNDROME_BANNED_ACTION);
            // A ban id of zero or less means no banned action, and nothing is drawn. Otherwise the
            // id becomes a translation key, resolved in the client's language, and the text is
            // centred 26 pixels below the screen middle.
            if (ban > 0) {
                String text = Component.translatable(SyndromeStages.banKey(ban)).getString();
                g.drawCenteredString(mc.font, text, gw / 2, cy + 26, 0xFF5555);
            }
        }
    }

    /** 物品栏乱码：在快捷栏区域绘制彩色错位块 */
    private static void renderInvGlitch(GuiGraphics g, int gw, int gh) {
        // Wall-clock milliseconds drive this animation, not game ticks.
        long t = System.currentTimeMillis();
        // 182 by 22 is the size of the vanilla hotbar, so the blocks line up with it.
        int hotbarY = gh - 22;
        int hotbarW = 182;
        int hotbarX = (gw - hotbarW) / 2;

        // 仅在快捷栏区域繁复绘制彩色错位块，制造"乱码"质感
        for (int i = 0; i < 5; i++) {
            // Each block sweeps a 222-pixel span, from 20 left of the hotbar to 20 right of it,
            // moving one pixel every 2 ms. The i * 53 term staggers the blocks. For example, when
            // i = 0 and t / 2 % 222 is 0, xx = hotbarX - 20.
            int xx = hotbarX + (int) (((t / 2 + i * 53) % (hotbarW + 40))) - 20;
            // For i = 0..4 this gives widths 18, 29, 40, 21, 32 and heights 5, 12, 10, 8, 6.
            int ww = 18 + (i * 11) % 30;
            int hh = 5 + (i * 7) % 9;
            // The vertical position cycles through 26 rows, starting 4 pixels above the hotbar's
            // top, and steps once every 90 ms.
            int yy = hotbarY - 4 + (i * 9 + (int) (t / 90)) % 26;
            int col = switch (i % 3) {
                case 0 -> packArgb(0.62f, 0x60, 0xD8, 0xFF);
                case 1 -> packArgb(0.55f, 0xFF, 0xFF, 0xFF);
                default -> packArgb(0.58f, 0xFF, 0x4A, 0xD8);
            };
            g.fill(xx, yy, xx + ww, yy + hh, col);
            g.fill(xx + ww, yy, xx + ww + 6, yy + hh, col & 0x40FFFFFF);
        }
    }

    /** 故障滤镜：扫描线、随机色条、画面抖动感 */
    private static void renderGlitchFilter(GuiGraphics g, int gw, int gh, long gameTime) {
        // The seed changes every 3 game ticks, so the same stripes redraw on every frame within
        // those ticks and then jump to a new pattern.
        Random rand = new Random(gameTime / 3L);

        // 屏幕半透明暗色覆盖
        g.fill(0, 0, gw, gh, 0x16000000);

        // 随机横向条纹（故障色块）
        for (int i = 0; i < 3; i++) {
            // Each stripe is 2 to 6 pixels tall at a random row and spans the full width.
            int sy = rand.nextInt(gh);
            int sh = 2 + rand.nextInt(5);
            int sc = switch (rand.nextInt(3)) {
                case 0 -> 0x1A3040FF;   // 蓝色
                case 1 -> 0x1A401060;   // 暗紫红色
                default -> 0x14104018;  // 暗绿色
            };
            g.fill(0, sy, gw, sy + sh, sc);
        }

        // 边缘青色描边（故障感）
        g.fill(0, 0, 2, gh, 0x1400A0A0);
        // These are 2-pixel faint cyan bars on the left and right screen edges.
        g.fill(gw - 2, 0, gw, gh, 0x1400A0A0);

        // 扫描线效果
        int scanOffset = (int) ((gameTime / 3) % 3);
        // Scan lines are 12 pixels apart, and their offset steps through 0, 1, 2 every 3 ticks.
        for (int y = scanOffset; y < gh; y += 12) {
            g.fill(0, y, gw, y + 1, 0x0A000000);
        }
    }

    /**
     * Alpha is scaled from 0..1 to a byte. For example, 0.62 * 255 = 158.1 truncates to 158
     * (0x9E). Each channel is masked to 8 bits.
     */
    private static int packArgb(float a, int r, int g, int b) {
        int A = (int) (a * 255) & 255;
        return (A << 24) | ((r & 255) << 16) | ((g & 255) << 8) | (b & 255);
    }

    // ============== 阶段 8 ==============
    private static int lineTargetId = -1;
    /**
     * The smoothed target position survives between frames. lineTargetId is -1 when there is no
     * target, which forces a snap on the next one found.
     */
    private static double lineLerpX, lineLerpY, lineLerpZ;
    /**
     * The sag is eased across frames and is not reset when the target is lost.
     */
    private static double lineSag = 0;

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The ribbon is drawn once per frame, at the AFTER_LEVEL stage only.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) return;
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null || mc.player == null) return;
        LocalPlayer player = mc.player;
        if (player.getData(ModAttachments.STORM_SYNDROME_STAGE) != 8) return;

        // 搜索玩家附近最近的活体
        LivingEntity nearest = nearestClient(level, player, 24.0);
        if (nearest == null) { lineTargetId = -1; return; }

        // 目标位置平滑插值，换目标时直接跳转
        double tx = nearest.getX(), ty = nearest.getY(), tz = nearest.getZ();
        // A new target snaps the end point straight to it. The same target moves 35% of the
        // remaining gap each frame, so the smoothing speed depends on the frame rate.
        if (lineTargetId != nearest.getId()) {
            lineTargetId = nearest.getId();
            lineLerpX = tx; lineLerpY = ty; lineLerpZ = tz;
        } else {
            lineLerpX = Mth.lerp(0.35, lineLerpX, tx);
            lineLerpY = Mth.lerp(0.35, lineLerpY, ty);
            lineLerpZ = Mth.lerp(0.35, lineLerpZ, tz);
        }

        Vec3 camPos = mc.gameRenderer.getMainCamera().getPosition();
        // Both ends sit at half the body height and have the camera position subtracted. This puts
        // the vertices in camera-relative space, which the identity matrix in quadVertex passes
        // through unchanged.
        Vec3 start = player.position().add(0, player.getBbHeight() * 0.5, 0).subtract(camPos);
        Vec3 end = new Vec3(lineLerpX, lineLerpY, lineLerpZ).add(0, nearest.getBbHeight() * 0.5, 0).subtract(camPos);

        // 绳索下坠
        double distance = player.distanceTo(nearest);
        // Closer targets sag more. At distance 10 the target sag is (1 - 0.5) * 0.9 = 0.45. At 20
        // or more it is 0.
        double targetSag = Mth.clamp(1.0 - (distance / 20.0), 0.0, 1.0) * 0.9;
        lineSag = Mth.lerp(0.4, lineSag, targetSag);
        double sag = lineSag;

        // The ribbon uses the additive render type with colour alpha 0xB8.
        VertexConsumer vc = mc.renderBuffers().bufferSource().getBuffer(FxRenderTypes.ADDITIVE);
        int color = 0xB8FF2222;    // 红色
        int segs = 10;

        float prevX = 0, prevY = 0, prevZ = 0;
        boolean first = true;

        // Eleven points make ten segments. sin(t·π) is 0 at both ends and 1 at t = 0.5, so the
        // ends stay attached and the middle drops by the full sag.
        for (int i = 0; i <= segs; i++) {
            float t = (float) i / segs;
            double ex = Mth.lerp(t, start.x, end.x);
            double ey = Mth.lerp(t, start.y, end.y);
            double ez = Mth.lerp(t, start.z, end.z);
            double down = Math.sin(t * Math.PI) * sag;

            if (first) {
                first = false;
            } else {
                lineSeg(vc, prevX, prevY, prevZ, (float) ex, (float) (ey - down), (float) ez, color);
            }
            prevX = (float) ex; prevY = (float) (ey - down); prevZ = (float) ez;
        }
        // Ending the batch flushes the quads now, within this render stage.
        mc.renderBuffers().bufferSource().endBatch(FxRenderTypes.ADDITIVE);
    }

    /**
     * Only entities strictly within range by centre distance are counted, because bestDist starts
     * at range². The inflated box is a cube, so this check also drops its corners. Returns null
     * when none qualify.
     */
    private static LivingEntity nearestClient(ClientLevel level, LocalPlayer player, double range) {
        LivingEntity best = null;
        double bestDist = range * range;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(range),
                Entity::isAlive)) {
            // The player and any other LocalPlayer are skipped, so the ribbon never points at the
            // viewer.
            if (e == player || e instanceof LocalPlayer) continue;
            double d = e.distanceToSqr(player);
            if (d < bestDist) { bestDist = d; best = e; }
        }
        return best;
    }

    private static void lineSeg(VertexConsumer vc, float x1, float y1, float z1,
                                float x2, float y2, float z2, int color) {
        float dx = x2 - x1, dy = y2 - y1, dz = z2 - z1;
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Segments shorter than 1e-4 are skipped, which avoids dividing by a near-zero length.
        if (len < 1e-4) return;
        float upX = 0, upY = 1, upZ = 0;
        // Near-vertical segments swap the up vector to X, because the cross product with Y would
        // go to zero.
        if (Math.abs(dy / (float) len) > 0.98f) { upX = 1; upY = 0; upZ = 0; }
        float w = 0.09f;
        // s = up × d
        float sx = (upY * dz - upZ * dy) * w / (float) len;
        float sy = (upZ * dx - upX * dz) * w / (float) len;
        float sz = (upX * dy - upY * dx) * w / (float) len;

        // An identity matrix is used because the coordinates are already camera-relative.
        Matrix4f m = new Matrix4f();
        quadVertex(vc, m, x1 + sx, y1 + sy, z1 + sz, color);
        quadVertex(vc, m, x2 + sx, y2 + sy, z2 + sz, color);
        quadVertex(vc, m, x2 - sx, y2 - sy, z2 - sz, color);
        quadVertex(vc, m, x1 - sx, y1 - sy, z1 - sz, color);
    }

    private static void quadVertex(VertexConsumer vc, Matrix4f m, float x, float y, float z, int color) {
        // UV and lightmap coordinates are zero, and only position and colour vary.
        vc.addVertex(m, x, y, z).setUv(0, 0).setUv2(0, 0).setColor(color);
    }
}
