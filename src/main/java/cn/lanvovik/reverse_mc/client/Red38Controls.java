/*
 * Captures player input while the player rides a Red38 craft and sends it to the server. The Pre
 * tick drains hotbar key clicks. The Post tick reads throttle, bank, aim, boost and fire, selects
 * the weapon on a key press edge, eases the boost FOV, pins the hotbar slot, and sends a
 * Red38InputPayload. The scroll handler also selects the weapon, and the render handlers hide the
 * vanilla hotbar, crosshair and hands, widen the FOV and draw Red38Hud. The static fields are
 * reset whenever the player is not mounted.
 */
package cn.lanvovik.reverse_mc.client;

import cn.lanvovik.reverse_mc.entity.red38.Red38Entity;
import cn.lanvovik.reverse_mc.network.Red38InputPayload;
import cn.lanvovik.reverse_mc.network.Red38KillPayload;
import cn.lanvovik.reverse_mc.sound.ModSounds;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * Captures client input for {@link Red38Entity}.
 *
 * <p>While mounted, throttle, bank, aim, boost, fire and weapon selection are
 * sent to the server every tick, and the vanilla hotbar, crosshair and hands
 * are suppressed.
 */
@EventBusSubscriber(modid = "reverse_mc", value = Dist.CLIENT)
public final class Red38Controls {
    private static final KeyMapping FIRE = new KeyMapping(
            "key.reverse_mc.red38_fire", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_G,
            "key.categories.reverse_mc");

    /**
     * This is the craft seen on the previous tick; a change marks a new boarding.
     */
    private static Red38Entity riding;
    private static int weapon;
    private static int lockedHotbarSlot;
    /**
     * These hold the 1 and 2 key states from the last tick, so a weapon switch happens once per
     * press and not on every held tick.
     */
    private static boolean oneDown;
    private static boolean twoDown;
    /**
     * This is the extra FOV added while boosting, smoothed across ticks.
     */
    private static float boostFov;

    private Red38Controls() {
    }

    public static int weapon() {
        return weapon;
    }

    public static String fireKey() {
        return FIRE.getTranslatedKeyMessage().getString();
    }

    public static void showKill(Red38KillPayload event) {
        Red38Hud.showKill(event);
    }

    @SubscribeEvent
    public static void keys(RegisterKeyMappingsEvent event) {
        event.register(FIRE);
    }

    @SubscribeEvent
    public static void preTick(ClientTickEvent.Pre event) {
        var mc = Minecraft.getInstance();
        if (mc.player == null || !(mc.player.getVehicle() instanceof Red38Entity)) return;

        // Swallow hotbar key presses so the selected slot does not change while mounted.
        for (var hotbarKey : mc.options.keyHotbarSlots) {
            // Several clicks can queue within one tick, so the loop drains them all.
            while (hotbarKey.consumeClick()) {
                /* Consume without applying the normal hotbar slot change. */
            }
        }
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        var mc = Minecraft.getInstance();
        // Dismounting clears all mounted state and the HUD.
        if (mc.player == null || !(mc.player.getVehicle() instanceof Red38Entity craft)) {
            riding = null;
            weapon = 0;
            twoDown = false;
            oneDown = false;
            boostFov = 0;
            Red38Hud.reset();
            return;
        }
        if (riding != craft) {
            riding = craft;
            weapon = 0;
            // Remember the hotbar slot held when boarding.
            lockedHotbarSlot = mc.player.getInventory().selected;
            // Start the player's view aligned with the craft's orientation.
            mc.player.setYRot(craft.getYRot());
            // The previous-rotation fields are set too, so frame interpolation does not swing the
            // view from the old heading.
            mc.player.yRotO = craft.getYRot();
            mc.player.setXRot(craft.getXRot());
            mc.player.xRotO = craft.getXRot();
        }
        var gameFocused = mc.screen == null && mc.isWindowActive();
        // The target is speed * 2 clamped to 6; for example, speed 2 gives 4. The value moves 10
        // percent of the way each tick and eases back to 0 when not boosting.
        boostFov = Mth.lerp(0.1F, boostFov, craft.boosting() ? Mth.clamp(craft.speed() * 2.0F, 0.0F, 6.0F) : 0.0F);
        // This gives -1, 0 or 1, and holding both keys cancels to 0.
        int throttle = gameFocused
                ? (mc.options.keyUp.isDown() ? 1 : 0) - (mc.options.keyDown.isDown() ? 1 : 0)
                : 0;
        int bank = gameFocused
                ? (mc.options.keyRight.isDown() ? 1 : 0) - (mc.options.keyLeft.isDown() ? 1 : 0)
                : 0;
        // Holding left Alt keeps the craft's own heading instead of following the view.
        boolean freeLook = InputConstants.isKeyDown(mc.getWindow().getWindow(), GLFW.GLFW_KEY_LEFT_ALT);
        // Number keys 1 and 2 select the weapon.
        boolean currentOne = gameFocused && InputConstants.isKeyDown(mc.getWindow().getWindow(), GLFW.GLFW_KEY_1);
        boolean currentTwo = gameFocused && InputConstants.isKeyDown(mc.getWindow().getWindow(), GLFW.GLFW_KEY_2);
        // A switch happens only on the tick a key goes down.
        if (currentOne && !oneDown) selectWeapon(mc, 0);
        if (currentTwo && !twoDown) selectWeapon(mc, 1);
        oneDown = currentOne;
        twoDown = currentTwo;
        // Keep the hotbar slot locked while mounted.
        mc.player.getInventory().selected = lockedHotbarSlot;
        // When the window is unfocused or free look is held, the craft's own rotation is sent
        // back, so it holds its heading. Every button is sent as released when unfocused.
        PacketDistributor.sendToServer(new Red38InputPayload(
                throttle, bank,
                gameFocused && !freeLook ? mc.player.getYRot() : craft.getYRot(),
                gameFocused && !freeLook ? mc.player.getXRot() : craft.getXRot(),
                gameFocused && mc.options.keyJump.isDown(),
                gameFocused && FIRE.isDown(), weapon));
    }

    /** Scrolling selects the weapon instead of the hotbar slot. */
    @SubscribeEvent
    public static void scroll(InputEvent.MouseScrollingEvent event) {
        var mc = Minecraft.getInstance();
        if (mc.player == null || !(mc.player.getVehicle() instanceof Red38Entity)
                || mc.screen != null) return;
        if (event.getScrollDeltaY() != 0) {
            // Scrolling up picks weapon 0 and scrolling down picks weapon 1.
            var selected = event.getScrollDeltaY() > 0 ? 0 : 1;
            if (weapon != selected) selectWeapon(mc, selected);
        }
        // Never let the wheel reach the vanilla hotbar.
        event.setCanceled(true);
    }

    private static void selectWeapon(Minecraft mc, int selected) {
        // Selecting the current weapon does nothing, so the switch sound plays only on a real
        // change.
        if (weapon == selected) return;
        weapon = selected;
        mc.player.playSound(ModSounds.RED38_SWITCH.get(), 0.6F, 1.0F);
    }

    /** Hide the vanilla hotbar and crosshair while mounted. */
    @SubscribeEvent
    public static void hideVanilla(RenderGuiLayerEvent.Pre event) {
        var mc = Minecraft.getInstance();
        if (mc.player != null && mc.player.getVehicle() instanceof Red38Entity
                && (event.getName().equals(VanillaGuiLayers.HOTBAR)
                || event.getName().equals(VanillaGuiLayers.CROSSHAIR))) event.setCanceled(true);
    }

    /** Hide the first-person hands while mounted. */
    @SubscribeEvent
    public static void hands(RenderHandEvent event) {
        var player = Minecraft.getInstance().player;
        if (player != null && player.getVehicle() instanceof Red38Entity) event.setCanceled(true);
    }

    /** Widen the FOV while boosting, scaled by the FOV effect setting. */
    @SubscribeEvent
    public static void fov(ViewportEvent.ComputeFov event) {
        var mc = Minecraft.getInstance();
        // Only the configured world FOV pass is changed.
        if (!event.usedConfiguredFov() || mc.player == null
                || !(mc.player.getVehicle() instanceof Red38Entity)) return;
        // A FOV effect scale of 0 turns off the boost widening.
        event.setFOV(event.getFOV() + boostFov * mc.options.fovEffectScale().get());
    }

    @SubscribeEvent
    public static void hud(RenderGuiEvent.Post event) {
        var mc = Minecraft.getInstance();
        if (mc.options.hideGui || mc.screen != null || mc.player == null
                || !(mc.player.getVehicle() instanceof Red38Entity craft)) return;
        // The HUD is skipped while the GUI is hidden or a screen is open.
        Red38Hud.render(event.getGuiGraphics(), craft);
    }
}
