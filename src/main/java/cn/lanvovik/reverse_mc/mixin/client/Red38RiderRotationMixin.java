/*
 * Replaces the living-entity renderer's body rotation step for a player riding a Red38Entity; all
 * other entities get vanilla rotations. The pose stack is turned to the craft's interpolated yaw.
 * Pitch and bank are then applied about a deck pivot, a forward lean scaled by boostBlend is
 * applied about the hips, and a fixed backward tilt is applied about seat height. Each transform
 * acts in the frame left by the one before, so reordering them changes the result.
 */
package cn.lanvovik.reverse_mc.mixin.client;

import cn.lanvovik.reverse_mc.entity.red38.Red38Entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * LivingEntityRenderer#setupRotations — for a player riding a Red 38, replaces the
 * vanilla rotations with the craft's yaw, pitch and bank around a deck pivot.
 */
@Mixin(LivingEntityRenderer.class)
public abstract class Red38RiderRotationMixin {

    /**
     * Translating to this point, rotating, and translating back makes pitch and bank turn the
     * rider about the deck instead of the feet.
     */
    private static final float PIVOT_Y = 0.66F;
    private static final float PIVOT_Z = -0.08F;
    /** Pivot height for the forward lean while boosting. */
    private static final float HIP_Y = 0.75F;
    /**
     * The lean angle at full boost, scaled down by boostBlend below it.
     */
    private static final float BOOST_LEAN_DEG = 30F;

    @Inject(
            method = "setupRotations",
            at = @At("HEAD"),
            cancellable = true
    )
    private void red38$align(
            LivingEntity entity,
            PoseStack pose,
            float bob,
            float yRot,
            float partialTick,
            float scale,
            CallbackInfo ci
    ) {
        if (!(entity instanceof Player) || !(entity.getVehicle() instanceof Red38Entity craft)) {
            return;
        }

        // 180 minus yaw follows the vanilla facing convention, so the rider faces the craft's
        // heading rather than its own body yaw.
        pose.mulPose(Axis.YP.rotationDegrees(180f - craft.renderYaw(partialTick)));
        pose.translate(0F, PIVOT_Y, PIVOT_Z);
        pose.mulPose(Axis.XP.rotationDegrees(-craft.renderPitch(partialTick)));
        pose.mulPose(Axis.ZP.rotationDegrees(-craft.renderBank(partialTick)));
        // Undoes the pivot offset so the later transforms start from the original origin again.
        pose.translate(0F, -PIVOT_Y, -PIVOT_Z);

        float lean = craft.boostBlend(partialTick);
        // Skips the lean transforms when boost is effectively zero.
        if (lean > 0.001F) {
            pose.translate(0F, HIP_Y, 0F);
            pose.mulPose(Axis.XP.rotationDegrees(-BOOST_LEAN_DEG * lean));
            pose.translate(0F, -HIP_Y, 0F);
        }

        // Tilt the body back around a pivot at seat height.
        pose.translate(0.0, 0.55, 0.0);
        // Applied after the lean, so this tilt turns within the already leaned frame.
        pose.mulPose(Axis.XP.rotationDegrees(-38F));
        pose.translate(0.0, -0.55, 0.0);
        // Cancelling skips vanilla's own body yaw and its other rotation cases, so the rider's
        // rotation comes only from the steps above.
        ci.cancel();
    }
}
