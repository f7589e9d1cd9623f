/*
 * Adds a few pixels of time-varying jitter to GUI item drawing while the local player's storm
 * stage value equals 4, except for stacks the glitch handler marks as glitched. The hook cancels
 * the original draw and redraws the same stack through a shorter renderItem overload at shifted
 * coordinates. A static flag lets that nested call fall through to vanilla drawing. The phase
 * depends on wall-clock milliseconds and screen position, so neighbouring slots do not move in
 * step.
 */
package cn.lanvovik.reverse_mc.mixin.client;

import cn.lanvovik.reverse_mc.attachment.ModAttachments;
import cn.lanvovik.reverse_mc.client.StormGlitchVisualHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 第五阶段：{@link GuiGraphics#renderItem} 画出的物品随时间抖动。
 * <p>只位移 x/y，<b>不动原始 {@code stack}</b>。
 */
@Mixin(GuiGraphics.class)
public abstract class Stage5ItemShakeMixin {

    /** 防自递归——重绘时调回 renderItem 不再二次抖动。 */
    @Unique
    private static boolean reverseMc$inShakeRepaint = false;

    /**
     * Targets the full renderItem overload that the shorter overloads lead into, so one hook
     * covers each entry point.
     */
    @Inject(
            method = "renderItem(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/level/Level;Lnet/minecraft/world/item/ItemStack;IIII)V",
            at = @At("HEAD"),
            cancellable = true
    )
    private void reverseMc$shakeItemRepaint(LivingEntity entity, Level level, ItemStack stack,
            int x, int y, int seed, int guiOffset, CallbackInfo ci) {
        if (reverseMc$inShakeRepaint) return;
        if (!isStage5()) return;

        // 故障中的物品不抖动。
        if (StormGlitchVisualHandler.isGlitched(stack)) return;

        // Cancelled before the redraw, so the unshifted item is never drawn.
        ci.cancel();

        // 相位由毫秒时间与坐标共同决定，不同位置的抖动彼此错开。
        long t = System.currentTimeMillis();

        // Masked to 0..1023. For example, x=16 at t=100000 gives 496+5000=5496, and 5496&1023 is
        // 376.
        int px = (x * 31 + (int) (t / 20)) & 0x3ff;
        int py = (y * 13 + (int) (t / 40)) & 0x3ff;

        final double amp = 2.5d;
        // amp 2.5 with an int cast that truncates toward zero keeps each offset an integer from -2
        // to 2 pixels.
        int dx = (int) (amp * Math.sin(t / 70.0 + px / 180.0));
        int dy = (int) (amp * Math.sin(t / 55.0 + py / 160.0));

        // The shorter overloads lead back into this method, so the flag must be set before
        // redrawing and cleared in finally, even if drawing throws.
        reverseMc$inShakeRepaint = true;
        try {
            // With an entity, its overload is used so entity-dependent rendering is kept. Without
            // one, the plain stack overload is used.
            if (entity != null) {
                ((GuiGraphics) (Object) this).renderItem(entity, stack, x + dx, y + dy, seed);
            } else {
                ((GuiGraphics) (Object) this).renderItem(stack, x + dx, y + dy);
            }
        } finally {
            reverseMc$inShakeRepaint = false;
        }
    }

    /** 只检查本地玩家的阶段。 */
    private static boolean isStage5() {
        Minecraft mc = Minecraft.getInstance();
        // Only the local player's attachment is read; the entity passed to renderItem plays no
        // part.
        return mc.player != null && mc.level != null
                && mc.player.getData(ModAttachments.STORM_SYNDROME_STAGE) == 4;
    }
}
