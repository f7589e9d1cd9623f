/*
 * Shows one line of centered text at a time, with later requests waiting in first-in-first-out
 * order. enqueue either shows a popup at once, when nothing is active, or appends it to the queue.
 * The post-tick handler counts down the active popup, skipping paused ticks, and promotes the next
 * queued one at zero. render draws only the active popup, and logout clears all of this shared
 * static state.
 */
package cn.lanvovik.reverse_mc.client;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

@OnlyIn(Dist.CLIENT)
@EventBusSubscriber(modid = "reverse_mc", value = Dist.CLIENT)
public class StormPopupHandler {

    // 显示持续时间
    private static final int DISPLAY_TICKS = 60; // 3 秒
    
    // 颜色设置 (默认略显神秘的紫色)
    private static final int TEXT_COLOR_PURPLE = 0xFFAA00AA;
    
    // 在屏幕上的垂直位置 (屏幕高度的 30%)
    private static final float SCREEN_Y_RATIO = 0.30f;

    /**
     * ticks is the full display length; the running countdown lives in activeTicksLeft, so the
     * record stays unchanged while it is shown.
     */
    private record Popup(String text, int color, int ticks) {}

    private static Popup activePopup = null;
    private static int activeTicksLeft = 0;
    /**
     * The queue is non-empty only while a popup is active, because expiry polls it and only an
     * empty poll leaves activePopup null.
     */
    private static final Deque<Popup> popupQueue = new ArrayDeque<>();

    public static void enqueue(String text) {
        enqueue(text, TEXT_COLOR_PURPLE);
    }

    public static void enqueue(String text, int color) {
        enqueue(text, color, DISPLAY_TICKS);
    }

    public static void enqueue(String text, int color, int ticks) {
        Popup popup = new Popup(text, color, ticks);
        if (activePopup == null) {
            activePopup = popup;
            activeTicksLeft = ticks;
        } else {
            popupQueue.addLast(popup);
        }
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        if (activePopup == null) return;
        
        Minecraft mc = Minecraft.getInstance();
        if (mc.isPaused()) return;
        
        // Pre-decrement: with ticks 60 the popup is drawn for 60 unpaused ticks, and ticks of 0 or
        // less still lasts one tick.
        if (--activeTicksLeft <= 0) {
            activePopup = popupQueue.pollFirst();
            if (activePopup != null) {
                activeTicksLeft = activePopup.ticks();
            }
        }
    }

    /**
     * 玩家登出时清除状态，防止状态泄漏到下一个世界。
     */
    @SubscribeEvent
    public static void onClientLogout(
            ClientPlayerNetworkEvent.LoggingOut event) {
        activePopup = null;
        activeTicksLeft = 0;
        popupQueue.clear();
    }

    public static void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        if (activePopup == null) return;
        
        Minecraft mc = Minecraft.getInstance();
        // 仅在有 level 和 player 时渲染
        if (mc.level == null || mc.player == null) return;

        int guiWidth = mc.getWindow().getGuiScaledWidth();
        int guiHeight = mc.getWindow().getGuiScaledHeight();

        int textWidth = mc.font.width(activePopup.text);
        
        // Example: a 320-wide GUI and 100-wide text give x = 110, and text wider than the GUI
        // gives a negative x; a GUI height of 240 gives y = 72.
        int x = (guiWidth - textWidth) / 2;
        int y = (int) (guiHeight * SCREEN_Y_RATIO);
        
        // 居中显示
        graphics.drawString(mc.font, activePopup.text, x, y, activePopup.color, false);
    }
}
