/*
 * Mixin into the base Item class that runs before the vanilla logic. Stacks that SpecialFoods
 * treats as edible ingots or gold items get the eating animation and a 32-tick use time. All other
 * stacks fall through to the normal methods.
 */
package cn.lanvovik.reverse_mc.mixin;

import cn.lanvovik.reverse_mc.util.SpecialFoods;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Item.class)
public abstract class ItemUseMixin {

    @Inject(method = "getUseAnimation", at = @At("HEAD"), cancellable = true)
    private void reverseMc$specialUseAnimation(ItemStack stack, CallbackInfoReturnable<UseAnim> cir) {
        // Both injections use the same test, so the animation and the duration always change
        // together.
        if (SpecialFoods.isEdibleIngot(stack) || SpecialFoods.isGoldItem(stack)) {
            cir.setReturnValue(UseAnim.EAT);
        }
    }

    @Inject(method = "getUseDuration", at = @At("HEAD"), cancellable = true)
    private void reverseMc$specialUseDuration(ItemStack stack, LivingEntity entity, CallbackInfoReturnable<Integer> cir) {
        if (SpecialFoods.isEdibleIngot(stack) || SpecialFoods.isGoldItem(stack)) {
            // 32 ticks is 1.6 seconds at 20 ticks per second.
            cir.setReturnValue(32);
        }
    }
}
