package cn.lanvovik.reverse_mc.mixin.client;

import cn.lanvovik.reverse_mc.client.SuitcaseTransitionFx;

import net.minecraft.client.KeyboardHandler;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While the input lock is active, key presses are cancelled but releases go through,
 * so keys held when the lock started don't stay stuck as "held".
 */
@Mixin(KeyboardHandler.class)
public abstract class KeyboardHandlerInputLockMixin {

    /**
     * At HEAD, so cancelled presses never reach key mappings or screens.
     */
    @Inject(method = "keyPress", at = @At("HEAD"), cancellable = true)
    private void reverseMc$swallowKey(long window, int key, int scancode, int action, int modifiers, CallbackInfo ci) {
        // Only GLFW_PRESS is swallowed. Releases and repeats pass through, so a key held when the
        // lock starts can still be released.
        if (action == GLFW.GLFW_PRESS && SuitcaseTransitionFx.isInputLocked()) {
            ci.cancel();
        }
    }
}
