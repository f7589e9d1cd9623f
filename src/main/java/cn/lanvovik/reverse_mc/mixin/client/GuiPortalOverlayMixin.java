/*
 * Cancels the HUD's portal overlay before it draws anything whenever the client player exists and
 * its death timer is above zero, so the nether-portal tint stays off the screen during and after
 * death.
 */
package cn.lanvovik.reverse_mc.mixin.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Hides the portal overlay while the player is dying or dead. */
@OnlyIn(Dist.CLIENT)
@Mixin(Gui.class)
public class GuiPortalOverlayMixin {

    @Inject(method = "renderPortalOverlay", at = @At("HEAD"), cancellable = true)
    private void reverse_mc$hidePortalOverlayWhileDead(GuiGraphics guiGraphics, float alpha, CallbackInfo ci) {
        LocalPlayer player = Minecraft.getInstance().player;
        // deathTime stays 0 while the player is alive and rises once it dies, so any positive
        // value means death has begun. A null player leaves vanilla drawing untouched.
        if (player != null && player.deathTime > 0) {
            ci.cancel();
        }
    }
}
