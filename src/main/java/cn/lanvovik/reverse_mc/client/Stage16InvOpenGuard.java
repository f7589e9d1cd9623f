/*
 * Cancels the inventory screen before it opens when the local player's syndrome stage and
 * banned-action attachments both match the checked values, then tells the server which banned
 * action was attempted. Screens of any other type, and any call made before a player and level
 * exist, pass through untouched.
 */
package cn.lanvovik.reverse_mc.client;

import cn.lanvovik.reverse_mc.attachment.ModAttachments;
import cn.lanvovik.reverse_mc.network.Stage16BanViolationPayload;
import cn.lanvovik.reverse_mc.syndrome.SyndromeStages;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "reverse_mc", value = Dist.CLIENT)
public final class Stage16InvOpenGuard {

    private Stage16InvOpenGuard() {}

    @SubscribeEvent
    public static void onScreenOpen(ScreenEvent.Opening event) {
        if (!(event.getScreen() instanceof InventoryScreen)) return;
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // Both the player and the level must exist before reading attachments, because getData is
        // called on the player.
        if (player == null || mc.level == null) return;
        // 阶段 9 且被禁止的动作为 6（打开背包）时，拦截界面并通知服务端
        if (player.getData(ModAttachments.STORM_SYNDROME_STAGE) != 9) return;
        if (player.getData(ModAttachments.STORM_SYNDROME_BANNED_ACTION) != SyndromeStages.BAN_OPEN_INV) return;
        // Cancelling the Opening event stops the screen from being shown. The payload is sent only
        // on this blocked path, carrying the same ban constant that was matched.
        event.setCanceled(true);
        PacketDistributor.sendToServer(new Stage16BanViolationPayload(SyndromeStages.BAN_OPEN_INV));
    }
}
