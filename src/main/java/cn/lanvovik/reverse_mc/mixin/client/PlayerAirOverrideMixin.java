package cn.lanvovik.reverse_mc.mixin.client;

import cn.lanvovik.reverse_mc.attachment.ModAttachments;

import net.minecraft.tags.FluidTags;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Stage 6: air drains outside water and refills while the head is submerged.
 * Once air reaches zero the player takes periodic drowning damage. Runs at the
 * end of {@code aiStep} so it overrides vanilla breathing, and Water Breathing
 * is removed every step.
 */
@Mixin(LivingEntity.class)
public abstract class PlayerAirOverrideMixin {

    /**
     * These are per aiStep, about 20 per second. Out of water, 300 air empties in about 38 steps;
     * underwater it refills in 60.
     */
    private static final int DRAIN   = 8;
    private static final int REFILL  = 5;

    /**
     * RETURN runs after vanilla's breathing logic, so these values overwrite its air changes for
     * this step.
     */
    @Inject(method = "aiStep", at = @At("RETURN"))
    private void reverseMcAirOverride(CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (!(self instanceof Player player)) return;
        if (player.getData(ModAttachments.STORM_SYNDROME_STAGE) != 6) return;

        boolean headInWater = player.isEyeInFluid(FluidTags.WATER);
        int air = player.getAirSupply();
        int max = player.getMaxAirSupply();
        if (headInWater) {
            air = Math.min(max, air + REFILL);
        } else {
            air = Math.max(0, air - DRAIN);
        }
        player.setAirSupply(air);

        // Damage is dealt on the server only, once every 10 game ticks while air is at zero.
        if (!player.level().isClientSide() && air <= 0 && (player.level().getGameTime() % 10) == 0) {
            player.hurt(player.damageSources().drown(), 1.0f);
        }

        // Removed every step so the effect cannot restore vanilla breathing.
        player.removeEffect(MobEffects.WATER_BREATHING);
    }
}
