/*
 * Shows one short red hint line near the bottom of the screen for a fixed number of ticks. enqueue
 * turns a hint type from FlambergeHintPayload into translated text and restarts the timer,
 * replacing any hint already showing; the client tick handler counts down and clears it, logout
 * clears it at once, and render draws whatever text is current.
 */
package cn.lanvovik.reverse_mc.client.flamberge;

import cn.lanvovik.reverse_mc.network.FlambergeHintPayload;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

@OnlyIn(Dist.CLIENT)
@EventBusSubscriber(modid = "reverse_mc", value = Dist.CLIENT)
public final class FlambergeHintHandler {

    /**
     * 40 ticks, about two seconds at the normal 20 ticks per second.
     */
    private static final int DISPLAY_TICKS = 40;
    private static final int TEXT_COLOR = 0xFFE02424;

    private static String activeText = null;
    private static int ticksLeft = 0;

    private FlambergeHintHandler() {
    }

    public static void enqueue(int hintType, int seconds) {
        if (hintType == FlambergeHintPayload.HINT_COOLDOWN) {
            // The seconds value fills the translated message's argument.
            activeText = "\uFF01" + Component.translatable(
                    "message.reverse_mc.flamberge.skill_cooldown", seconds).getString();
        } else if (hintType == FlambergeHintPayload.HINT_NO_TARGET) {
            activeText = "\uFF01" + Component.translatable(
                    "message.reverse_mc.flamberge.no_target").getString();
        } else if (hintType == FlambergeHintPayload.HINT_SKILL3_LOCKED) {
            activeText = "\uFF01" + Component.translatable(
                    "message.reverse_mc.flamberge.skill3_locked", seconds).getString();
        } else {
            // Any hint type not matched above shows the skill 3 unavailable message.
            activeText = "\uFF01" + Component.translatable(
                    "message.reverse_mc.flamberge.skill3_unavailable").getString();
        }
        ticksLeft = DISPLAY_TICKS;
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        if (ticksLeft <= 0) return;
        Minecraft mc = Minecraft.getInstance();
        // The countdown holds while paused, so the hint keeps its remaining time.
        if (mc.isPaused()) return;
        if (--ticksLeft <= 0) {
            activeText = null;
        }
    }

    @SubscribeEvent
    public static void onClientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        activeText = null;
        // Clearing on logout keeps a hint from carrying into the next session.
        ticksLeft = 0;
    }

    public static void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        if (activeText == null) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;

        int guiWidth = mc.getWindow().getGuiScaledWidth();
        int guiHeight = mc.getWindow().getGuiScaledHeight();
        int textWidth = mc.font.width(activeText);
        // Centered from the measured text width and placed 90 GUI-scaled pixels above the bottom
        // edge, drawn without shadow.
        int x = (guiWidth - textWidth) / 2;
        int y = guiHeight - 90;

        graphics.drawString(mc.font, activeText, x, y, TEXT_COLOR, false);
    }
}
