/*
 * Lets the storm glitch handler supply a substitute display name for any item stack. When the
 * handler returns null, the normal name lookup runs unchanged.
 */
package cn.lanvovik.reverse_mc.mixin.client;

import cn.lanvovik.reverse_mc.client.StormGlitchVisualHandler;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Replaces the hover name with the glitched name from
 * {@link StormGlitchVisualHandler} whenever one is available for the stack.
 */
@Mixin(ItemStack.class)
public abstract class ItemStackGlitchMixin {

    @Inject(method = "getHoverName", at = @At("HEAD"), cancellable = true)
    private void reverseMc$glitchItemName(CallbackInfoReturnable<Component> cir) {
        // The cast through Object is required because the mixin class does not extend ItemStack at
        // compile time.
        ItemStack self = (ItemStack) (Object) this;
        Component glitch = StormGlitchVisualHandler.getGlitchName(self);
        // setReturnValue on a cancellable callback also cancels it, so the rest of getHoverName,
        // including any custom name, is skipped.
        if (glitch != null) {
            cir.setReturnValue(glitch);
        }
    }
}
