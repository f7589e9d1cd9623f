/*
 * Swaps the skin on player-head blocks: at the start of the render-type lookup, a player skull
 * whose profile maps to a bundled texture gets a translucent entity render type for that texture
 * instead of the vanilla one.
 */
package cn.lanvovik.reverse_mc.mixin.client;

import cn.lanvovik.reverse_mc.block.SuitcaseIslandDecorations;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.SkullBlockRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.level.block.SkullBlock;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(SkullBlockRenderer.class)
public abstract class SuitcaseSkullRendererMixin {
    @Inject(method = "getRenderType", at = @At("HEAD"), cancellable = true)
    private static void reverseMc$bundledSkin(SkullBlock.Type type, ResolvableProfile profile,
            CallbackInfoReturnable<RenderType> cir) {
        // Other skull types return without touching the callback, so the vanilla logic handles
        // them unchanged.
        if (type != SkullBlock.Types.PLAYER) {
            return;
        }

        ResourceLocation texture = SuitcaseIslandDecorations.textureFor(profile);
        // Null means there is no bundled skin for this profile, and leaving the return value unset
        // lets the original lookup run.
        if (texture != null) {
            cir.setReturnValue(RenderType.entityTranslucent(texture));
        }
    }
}
