/*
 * Keeps the receiving-level loading screen from opening while the suitcase transition asks for it
 * to be hidden. All other screens pass through.
 */
package cn.lanvovik.reverse_mc.mixin.client;

import cn.lanvovik.reverse_mc.client.SuitcaseTransitionFx;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Minecraft.class)
public abstract class MinecraftReceivingLevelMixin {

    @Inject(method = "setScreen", at = @At("HEAD"), cancellable = true)
    private void reverseMc$suppressReceivingLevel(Screen screen, CallbackInfo ci) {
        // Cancelling at HEAD means the current screen stays in place. The instanceof check also
        // rejects a null screen, so clearing the screen is never blocked.
        if (screen instanceof ReceivingLevelScreen && SuitcaseTransitionFx.shouldSuppressLevelLoadScreen()) {
            ci.cancel();
        }
    }
}
