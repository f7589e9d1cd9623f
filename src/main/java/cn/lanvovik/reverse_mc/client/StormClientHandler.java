/*
 * Runs a client-side storm effect that is driven entirely by static state shared across event
 * handlers. setStormActive starts or ends the storm, playing a sound and queueing a popup when
 * asked to announce it. While the storm flag is set, each client tick spawns upward-moving rain
 * particles in two rings around the player, capped by a particle budget tracked in
 * CustomStormRainParticle. When an announced end arrives, a 60-tick fade drives the level's rain
 * and thunder strength from full to zero. Separate handlers mirror movement controls at syndrome
 * stage 2, draw centered status lines from player attachments, and pause ticking between logout
 * and the next login.
 */
package cn.lanvovik.reverse_mc.client;

import cn.lanvovik.reverse_mc.attachment.ModAttachments;
import cn.lanvovik.reverse_mc.client.particle.CustomStormRainParticle;
import cn.lanvovik.reverse_mc.sound.ModSounds;
import cn.lanvovik.reverse_mc.storm.ModParticles;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;

// 暴雨客户端逻辑：状态管理、降雨粒子生成、输入反转与 HUD。
@EventBusSubscriber(modid = "reverse_mc", value = Dist.CLIENT)
public class StormClientHandler {
    /**
     * Stays true during the end fade so that rain keeps spawning until the countdown reaches zero.
     */
    private static boolean stormActive = false;
    /**
     * Set on logout and cleared on login, so ticks that arrive in between do nothing.
     */
    private static boolean shuttingDown = false;
    /**
     * Identity of the level seen on the previous tick, used to notice a world or dimension change.
     */
    private static ClientLevel lastLevel = null;
    private static int stormEndFadeTicks = 0; // 暴雨结束渐变计数
    private static final int STORM_END_FADE_TICKS = 60; // 3秒渐变
    private static final int SUSTAINED_SPAWN_PER_TICK = 60;
    /**
     * If the particle budget is used up and no rain particle has died for longer than this, the
     * counter is assumed stale and cleared.
     */
    private static final long STALL_RESET_MS = 1000;
    private static final double RAIN_SPAWN_RADIUS = 100.0;
    private static final double RAIN_NEAR_RADIUS = 24.0;
    private static final double RAIN_SPAWN_HEIGHT_BELOW_FEET = 15.0;

    public static boolean isStormActive() {
        return stormActive;
    }

    /**
     * An unannounced stop only clears the flag when no fade is running, so it cannot cut short a
     * fade that is already counting down.
     */
    public static void setStormActive(boolean active, boolean announce) {
        if (active) {
            stormActive = true;
            stormEndFadeTicks = 0;
            if (announce) {
                playStormSubtitle(ModSounds.STORM_START.get());
                StormPopupHandler.enqueue("the storm is coming");
            }
        } else {
            // 结束：渐隐 3 秒。
            if (announce) {
                playStormSubtitle(ModSounds.STORM_END.get());
                StormPopupHandler.enqueue("the storm has passed");
                // Rain and thunder are pinned to full here, so the fade always starts from 1.0
                // whatever the weather showed before.
                stormEndFadeTicks = STORM_END_FADE_TICKS;
                // 先把降雨强度设为满值，再逐步渐隐。
                Minecraft mc = Minecraft.getInstance();
                if (mc.level != null) {
                    mc.level.rainLevel = 1.0f;
                    mc.level.oRainLevel = 1.0f;
                    mc.level.thunderLevel = 1.0f;
                    mc.level.oThunderLevel = 1.0f;
                }
                stormActive = true; // 保持激活只是为了跑渐隐逻辑
            } else if (stormEndFadeTicks <= 0) {
                stormActive = false;
            }
        }
    }

    private static void playStormSubtitle(SoundEvent event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;
        mc.level.playLocalSound(
                mc.player.getX(),
                mc.player.getY(),
                mc.player.getZ(),
                event,
                SoundSource.WEATHER,
                1.0F,
                1.0F,
                false
        );
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();

        if (mc.level == null || mc.player == null) return;

        if (shuttingDown) return;

        if (mc.isPaused()) return;

        LocalPlayer player = mc.player;

        ClientLevel level = mc.level;
        // A new level instance means the particles counted earlier belong to the old world, so the
        // counter starts again from zero.
        if (level != lastLevel) {
            lastLevel = level;
            CustomStormRainParticle.resetActiveCount();
        }

        // 暴雨结束渐变：rainLevel 从 1→0
        if (stormEndFadeTicks > 0) {
            stormEndFadeTicks--;
            if (mc.level != null) {
                // The fraction of fade left, computed after the decrement: the first fading tick
                // gives 59/60 ≈ 0.983 and the last gives 0. Setting the previous-tick fields too
                // keeps interpolation from blending back toward the older value.
                float t = stormEndFadeTicks / (float) STORM_END_FADE_TICKS;
                mc.level.rainLevel = t;
                mc.level.oRainLevel = t;
                mc.level.thunderLevel = t;
                mc.level.oThunderLevel = t;
            }
            // The fade ends the storm on its own, and this same tick then spawns no rain.
            if (stormEndFadeTicks == 0) {
                stormActive = false;
            }
        }

        if (stormActive) {
            spawnReverseRainParticles(level, player);
        }
    }

    /**
     * 在玩家周围生成自定义降雨粒子。
     * 粒子从玩家脚下方向上移动。
     */
    private static void spawnReverseRainParticles(ClientLevel level, LocalPlayer player) {
        Minecraft mc = Minecraft.getInstance();
        ParticleStatus particleStatus = mc.options.particles().get();
        if (particleStatus == ParticleStatus.MINIMAL) return;

        // DECREASED halves the rate from 60 to 30 particles per tick, and MINIMAL has already
        // returned with none.
        int scale = particleStatus == ParticleStatus.DECREASED ? 2 : 1;
        int desiredSpawns = SUSTAINED_SPAWN_PER_TICK / scale;

        CustomStormRainParticle.healInflatedCount();
        int activeCount = CustomStormRainParticle.getActiveCount();
        // Free room under a fixed ceiling of 96000 live rain particles.
        int currentCount = 96000 - activeCount;
        if (currentCount <= 0) {
            long sinceDeath = System.currentTimeMillis() - CustomStormRainParticle.getLastDeathMillis();
            // The budget is full and nothing has died for over a second, so the count is treated
            // as stuck and the full budget is restored. If a particle died recently, this tick is
            // skipped instead.
            if (sinceDeath > STALL_RESET_MS) {
                CustomStormRainParticle.resetActiveCount();
                currentCount = 96000;
            } else {
                return;
            }
        }

        int toSpawn = Math.min(desiredSpawns, currentCount);
        ResourceKey<Level> playerDimension = level.dimension();

        // Seven eighths go to the inner ring. At 60 that is floor(52.5) = 52 near and 8 far, and
        // at 30 it is floor(26.25) = 26 near and 4 far.
        int nearSpawnCount = (int) Math.floor(toSpawn * 7.0 / 8.0);
        spawnRainZone(level, player, playerDimension, nearSpawnCount, 0.0, RAIN_NEAR_RADIUS);
        spawnRainZone(level, player, playerDimension, toSpawn - nearSpawnCount, RAIN_NEAR_RADIUS, RAIN_SPAWN_RADIUS);
    }

    private static void spawnRainZone(ClientLevel level, LocalPlayer player, ResourceKey<Level> playerDimension,
                                      int count, double minR, double maxR) {
        // Every particle starts 15 blocks below the player's feet and rises from there.
        double spawnY = player.getY() - RAIN_SPAWN_HEIGHT_BELOW_FEET;
        for (int i = 0; i < count; i++) {
            // The radius is drawn uniformly rather than by area, so particles per unit area thin
            // out toward the outer edge of each ring.
            double rangeR = minR + level.random.nextDouble() * (maxR - minR);
            double rangeTheta = level.random.nextDouble() * Math.PI * 2.0;
            double x = player.getX() + Math.cos(rangeTheta) * rangeR;
            double z = player.getZ() + Math.sin(rangeTheta) * rangeR;
            // Points where this returns true are dropped and not redrawn, so fewer than count
            // particles may spawn.
            if (PigeonBoundaryRenderer.isInsidePigeonZone(playerDimension, x, z)) {
                continue;
            }

            // Adds a horizontal drift between -0.01 and 0.01 on each axis, while the upward speed
            // stays fixed at 0.22.
            double xSpeed = (level.random.nextDouble() - 0.5) * 0.02;
            double ySpeed = 0.22;
            double zSpeed = (level.random.nextDouble() - 0.5) * 0.02;
            level.addParticle(ModParticles.CUSTOM_STORM_RAIN.get(), true, x, spawnY, z, xSpeed, ySpeed, zSpeed);
        }
    }

    // 登出时重置状态
    @SubscribeEvent
    public static void onClientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        stormActive = false;
        stormEndFadeTicks = 0;
        shuttingDown = true;
        lastLevel = null;
        CustomStormRainParticle.resetActiveCount();
    }

    @SubscribeEvent
    public static void onClientLogin(ClientPlayerNetworkEvent.LoggingIn event) {
        shuttingDown = false;
    }

    // 暴雨症候第二阶段：操作反转——前后、左右、跳跃/下蹲均反转
    @SubscribeEvent
    public static void onMovementInputUpdate(MovementInputUpdateEvent event) {
        // The controls are mirrored only when the syndrome stage attachment equals exactly 2.
        if (!(event.getEntity() instanceof LocalPlayer player)) return;
        int stage = player.getData(ModAttachments.STORM_SYNDROME_STAGE);
        if (stage != 2) return;
        Input input = event.getInput();
        // 前后反转：前进↔后退
        boolean temp;
        temp = input.up;
        input.up = input.down;
        input.down = temp;
        // 左右反转：左移↔右移
        temp = input.left;
        input.left = input.right;
        input.right = temp;
        // 移动冲量同样取反
        input.forwardImpulse = -input.forwardImpulse;
        input.leftImpulse = -input.leftImpulse;
        // 跳跃/下蹲反转：jumping ↔ shiftKeyDown
        temp = input.jumping;
        input.jumping = input.shiftKeyDown;
        input.shiftKeyDown = temp;
    }

    /**
     * 渲染暴雨HUD
     */
    public static void renderStormHud(GuiGraphics graphics, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        LocalPlayer player = mc.player;
        int yOffset = 5;

        // 进度条（暴雨准备期）
        double rainProgress = player.getData(ModAttachments.STORM_RAIN_PROGRESS);
        if (rainProgress > 0) {
            String label = "【距离患上暴雨症候 ";
            // The progress value is rounded to a whole number, so 42.6 shows as 43.
            String value = String.format("%.0f", rainProgress);
            String suffix = "%】";
            int totalWidth = mc.font.width(label + value + suffix);
            // The line is centered on its full width, and each piece is then drawn after the
            // previous one's width so the colours line up: label white, number and percent sign
            // red, closing bracket white.
            int x = (mc.getWindow().getGuiScaledWidth() - totalWidth) / 2;

            graphics.drawString(mc.font, label, x, yOffset, 0xFFFFFF, false);
            x += mc.font.width(label);
            graphics.drawString(mc.font, value, x, yOffset, 0xFF0000, false);
            x += mc.font.width(value);
            graphics.drawString(mc.font, "%", x, yOffset, 0xFF0000, false);
            x += mc.font.width("%");
            graphics.drawString(mc.font, "】", x, yOffset, 0xFFFFFF, false);
            // Each line that is drawn moves the following ones 12 pixels down, and skipped lines
            // leave no gap.
            yOffset += 12;
        }

        // 症候升级倒计时
        int stage = player.getData(ModAttachments.STORM_SYNDROME_LEVEL);
        int graceTimer = player.getData(ModAttachments.STORM_SYNDROME_TIMER);
        if (stage > 0 && graceTimer > 0) {
            // Converts ticks to whole seconds at 20 ticks per second, rounding down, so 399 ticks
            // shows 19s.
            int seconds = graceTimer / 20;
            String gracePrefix = "【暴雨症候升级倒计时:" + seconds + "s】";
            int graceWidth = mc.font.width(gracePrefix);
            graphics.drawString(mc.font, gracePrefix, (mc.getWindow().getGuiScaledWidth() - graceWidth) / 2, yOffset, 0xFF4444, false);
            yOffset += 12;
        }

        // 症候等级 5 且剩余不足 20 秒时：回溯倒计时提示
        if (stage == 5 && graceTimer > 0 && graceTimer <= 400) {
            int seconds = graceTimer / 20;
            String revText = "距离被回溯还剩 " + seconds + " 秒";
            int revWidth = mc.font.width(revText);
            graphics.drawString(mc.font, revText, (mc.getWindow().getGuiScaledWidth() - revWidth) / 2, yOffset, 0xFFFFFF, false);
        }
    }
}
