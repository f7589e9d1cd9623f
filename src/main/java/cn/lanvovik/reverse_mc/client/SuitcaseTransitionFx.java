/*
 * Runs a four-phase screen transition on client ticks: trigger starts COVER, which after 40 ticks
 * sends an acknowledgement to the server and enters HOLD. HOLD waits for a dimension change plus
 * onChunksReady, or a 100-tick timeout, before a 30-tick REVEAL returns to IDLE through reset. All
 * state is static and shared by the tick handlers, the input handlers and render. While the phase
 * is not IDLE, movement, several key mappings and scrolling are blocked and a low-pass gain is
 * applied to sound. render draws a full-screen quad whose mask UVs shrink and grow with the eased
 * phase progress.
 */
package cn.lanvovik.reverse_mc.client;

import cn.lanvovik.reverse_mc.network.SuitcaseTransitionAckPayload;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.Input;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

/**
 * 手提箱过渡：圆形蒙版收缩直至屏幕全黑覆盖 -> 维持全黑并对声音做低通 -> 新维度就绪后圆形展开。
 * 纯客户端表现 + 客户端输入锁定；覆盖完成后向服务端发送确认。
 */
@OnlyIn(Dist.CLIENT)
@EventBusSubscriber(modid = "reverse_mc", value = Dist.CLIENT)
public class SuitcaseTransitionFx {

    private static final ResourceLocation MASK = ResourceLocation.fromNamespaceAndPath(
            "reverse_mc", "textures/gui/suitcase_transition_mask.png");

    private enum Phase { IDLE, COVER, HOLD, REVEAL }

    // ---- 调节项 ----
    private static final float INITIAL_SCALE = 1.65f;

    /**
     * Counted in HOLD ticks; it only ends HOLD while the dimension switch or chunk readiness is
     * still missing.
     */
    private static final int MAX_WAIT_CHUNKS_TICKS = 100; // 等待新世界就绪的安全上限
    // 装有着色器(iris)时揭开前多等几帧；原版只等 1 tick。
    private static final int REVEAL_GRACE_TICKS_SHADERS = 8;
    private static final int REVEAL_GRACE_TICKS_VANILLA = 1;
    // 全黑时低通滤波的最低增益。
    private static final float MUFFLE_MIN = 0.05f;

    private static Phase phase = Phase.IDLE;
    private static int age;
    private static boolean ackSent;
    private static boolean dimensionSwitched;
    private static boolean chunksReady;
    /**
     * Dimension at trigger time; with no level it is null, dimensionSwitched can never become
     * true, and HOLD ends only by the 100-tick timeout.
     */
    private static ResourceKey<Level> fromDim;
    // HOLD 中维度已切换且区块就绪的时刻；此后经过 reveal grace 才揭开。
    private static int holdReadySince = -1;

    public static boolean isInputLocked() {
        return phase != Phase.IDLE;
    }

    /**
     * Restarts from COVER even mid-transition, clearing the readiness flags so signals from an
     * earlier transition don't count.
     */
    public static void trigger(boolean entering) {
        Minecraft mc = Minecraft.getInstance();
        phase = Phase.COVER;
        age = 0;
        ackSent = false;
        dimensionSwitched = false;
        chunksReady = false;
        fromDim = mc.level != null ? mc.level.dimension() : null;
        if (mc.level != null && mc.player != null) {
            mc.level.playLocalSound(mc.player.getX(), mc.player.getY(), mc.player.getZ(),
                    SoundEvents.EVOKER_CAST_SPELL, SoundSource.MASTER, 1.1f, 0.8f, false);
        }
    }

    /**
     * Only sets a flag; trigger clears it, so a call before trigger is lost, while one during
     * COVER is kept for HOLD.
     */
    public static void onChunksReady() {
        chunksReady = true;
    }

    public static boolean shouldSuppressLevelLoadScreen() {
        return phase == Phase.COVER || phase == Phase.HOLD;
    }

    private static void reset() {
        phase = Phase.IDLE;
        age = 0;
        ackSent = false;
        dimensionSwitched = false;
        chunksReady = false;
        fromDim = null;
        holdReadySince = -1;
        SoundEngineLowPass.setLowPass(1.0f);
    }

    private static boolean shadersLoaded() {
        // Checked on each call, so the grace length follows the mod list at the moment HOLD
        // becomes ready.
        return ModList.get().isLoaded("iris");
    }

    private static int revealGraceTicks() {
        return shadersLoaded() ? REVEAL_GRACE_TICKS_SHADERS : REVEAL_GRACE_TICKS_VANILLA;
    }

    /** 当前阶段内的平滑进度 [0,1]（用于蒙版缩放与音频）。 */
    private static float easedProgress(float partialTick) {
        float t = switch (phase) {
            case COVER -> (age + partialTick) / 40f;
            case REVEAL -> (age + partialTick) / 30f;
            default -> 0f;
        };
        t = Math.max(0f, Math.min(1f, t));
        // Smoothstep: t = 0.25 gives 0.15625 and t = 0.5 gives 0.5, with zero slope at both ends;
        // the 40 and 30 divisors match the COVER and REVEAL tick thresholds in onClientTick.
        return t * t * (3f - 2f * t);
    }

    /** 蒙版缩放系数：COVER 中由 INITIAL_SCALE 缩到 0，HOLD 为 0，REVEAL 中再放大回 INITIAL_SCALE。 */
    private static float currentScale(float e) {
        return switch (phase) {
            case COVER -> INITIAL_SCALE * (1f - e);
            case HOLD -> 0f;
            case REVEAL -> INITIAL_SCALE * e;
            default -> INITIAL_SCALE;
        };
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        if (phase == Phase.IDLE) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();

        // 维度一旦变化就记录下来。
        if (!dimensionSwitched && fromDim != null && mc.level != null
                && !mc.level.dimension().equals(fromDim)) {
            dimensionSwitched = true;
        }

        // The dimension check above runs before age++ and the phase switch, so a change seen this
        // tick already counts for the HOLD test below.
        age++;
        switch (phase) {
            case COVER -> {
                // The 40th tick after trigger ends COVER, so the acknowledgement goes out once the
                // mask has fully closed; age restarts at 0 for HOLD.
                if (age >= 40) {
                    phase = Phase.HOLD;
                    age = 0;
                    ackSent = true;
                    PacketDistributor.sendToServer(new SuitcaseTransitionAckPayload());
                }
            }
            case HOLD -> {
                // 维度已切换且区块就绪后，再等 reveal grace 揭开；超时则直接揭开。
                if (dimensionSwitched && chunksReady) {
                    // Example: both flags first true at HOLD age 5 gives holdReadySince 5, so
                    // REVEAL starts at age 6 without shaders and at age 13 with them; once both
                    // are true the timeout no longer applies.
                    if (holdReadySince < 0) holdReadySince = age;
                    if (age - holdReadySince >= revealGraceTicks()) enterReveal(mc);
                } else if (age >= MAX_WAIT_CHUNKS_TICKS) {
                    enterReveal(mc);
                }
            }
            case REVEAL -> {
                // After 30 ticks the mask is back at INITIAL_SCALE and reset clears all state.
                if (age >= 30) reset();
            }
            default -> {}
        }
        // Runs after the phase change, so the first HOLD tick already uses the floor gain; it is
        // skipped once reset() has returned to IDLE, so the gain of 1.0 set by reset() stays.
        if (phase != Phase.IDLE) updateAudio();
    }

    private static void enterReveal(Minecraft mc) {
        phase = Phase.REVEAL;
        age = 0;
        if (mc.level != null && mc.player != null) {
            mc.level.playLocalSound(mc.player.getX(), mc.player.getY(), mc.player.getZ(),
                    SoundEvents.BEACON_ACTIVATE, SoundSource.MASTER, 0.9f, 1.0f, false);
        }
    }

    private static void updateAudio() {
        float gain;
        if (phase == Phase.COVER) {
            // Gain falls from 1.0 to 0.05 over COVER, stays at 0.05 in HOLD, and rises back in
            // REVEAL; age is whole ticks, so partialTick is 0.
            gain = 1f - (1f - MUFFLE_MIN) * easedProgress(0f);
        } else if (phase == Phase.HOLD) {
            gain = MUFFLE_MIN;
        } else {
            // Example: REVEAL age 15 gives e = 0.5 and gain 0.05 + 0.95 × 0.5 = 0.525, the same
            // value COVER reaches at age 20.
            gain = MUFFLE_MIN + (1f - MUFFLE_MIN) * easedProgress(0f);
        }
        SoundEngineLowPass.setLowPass(gain);
    }

    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        if (phase == Phase.IDLE) {
            return;
        }
        // Clears the movement input, so the player stands still and neither jumps nor sneaks while
        // the phase is not IDLE.
        Input input = event.getInput();
        input.up = false;
        input.down = false;
        input.left = false;
        input.right = false;
        input.forwardImpulse = 0f;
        input.leftImpulse = 0f;
        input.jumping = false;
        input.shiftKeyDown = false;
    }

    @SubscribeEvent
    public static void onClientTickPre(ClientTickEvent.Pre event) {
        if (phase == Phase.IDLE) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return;
        }
        // Runs at the start of each client tick and takes one pending click from each listed
        // mapping, so a single press of drop, inventory, offhand swap, chat, attack, use, pick or
        // a hotbar key is swallowed.
        mc.options.keyDrop.consumeClick();
        mc.options.keyInventory.consumeClick();
        mc.options.keySwapOffhand.consumeClick();
        mc.options.keyChat.consumeClick();
        mc.options.keyAttack.consumeClick();
        mc.options.keyUse.consumeClick();
        mc.options.keyPickItem.consumeClick();
        for (int i = 0; i < 9; i++) {
            mc.options.keyHotbarSlots[i].consumeClick();
        }
    }

    @SubscribeEvent
    public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        if (isInputLocked()) {
            // Cancelling keeps the scroll from being handled, such as switching the hotbar slot.
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        reset();
    }

    // 为蒙版纹理设置线性过滤与边缘钳制；纹理 id 变化时重新设置。
    private static int preparedMaskId = -1;

    private static void prepareMaskTexture() {
        AbstractTexture texture = Minecraft.getInstance().getTextureManager().getTexture(MASK);
        int id = texture.getId();
        // Sets the parameters only when the texture id differs from the last one prepared, so they
        // are applied once per id.
        if (id == preparedMaskId) return;
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        preparedMaskId = id;
    }

    public static void render(GuiGraphics graphics, DeltaTracker delta) {
        if (phase == Phase.IDLE) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }

        // Uses the partial tick so the mask moves smoothly between ticks; HOLD yields scale 0
        // whatever the progress.
        float e = easedProgress(delta.getGameTimeDeltaPartialTick(true));
        float s = currentScale(e);
        int w = mc.getWindow().getGuiScaledWidth();
        int h = mc.getWindow().getGuiScaledHeight();

        // 四边形撑满屏幕，中心的蒙版随 s 缩放；UV 跨度与 s 成反比 -> 圆孔收缩/扩张。
        Matrix4f pose = graphics.pose().last().pose();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::getPositionTexShader);
        RenderSystem.setShaderTexture(0, MASK);
        prepareMaskTexture();

        final float half;
        // Guards the division below: HOLD gives s = 0, and near the end of COVER s is tiny.
        if (s <= 0.001f) {
            // 缩放近乎为 0：UV 跨度取极大值，蒙版被钳制采样到边缘 -> 全黑遮挡。
            half = 100f;
        } else {
            // Example: s = 1.65 gives half ≈ 0.303, so UVs 0.197 to 0.803 stretch the texture's
            // middle across the screen; s = 0.825 gives UVs about -0.106 to 1.106, showing the
            // whole texture smaller with clamped edges around it.
            half = 0.5f / s;
        }
        final float minU = 0.5f - half;
        final float maxU = 0.5f + half;
        final float minV = 0.5f - half;
        final float maxV = 0.5f + half;

        // Vertices go top-left, bottom-left, bottom-right, top-right in GUI coordinates, covering
        // the full scaled screen.
        BufferBuilder bb = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX);
        bb.addVertex(pose, 0f, 0f, 0f).setUv(minU, minV);
        bb.addVertex(pose, 0f, h, 0f).setUv(minU, maxV);
        bb.addVertex(pose, w, h, 0f).setUv(maxU, maxV);
        bb.addVertex(pose, w, 0f, 0f).setUv(maxU, minV);
        BufferUploader.drawWithShader(bb.buildOrThrow());

        RenderSystem.disableBlend();
    }
}
