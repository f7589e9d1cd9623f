/*
 * After the humanoid model sets its normal pose, this overrides head, body, arm and leg angles for
 * a player whose vehicle is a Red38Entity. The craft's riderBlend eases arm and leg pitch from the
 * vanilla pose toward a crouched riding pose. boostBlend adds forward lean, longer arm reach and a
 * head dip. The head is aimed relative to the craft's facing and clamped, and the hat layer copies
 * the head last.
 */
package cn.lanvovik.reverse_mc.mixin.client;

import cn.lanvovik.reverse_mc.entity.red38.Red38Entity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Third-person pose for a player riding a Red 38 — arms reach forward and legs
 * are bent, leaning further while boosting.
 */
@Mixin(HumanoidModel.class)
public abstract class Red38RiderModelMixin {

    /**
     * Extra arm pitch in radians at full boost, added on top of the lean.
     */
    private static final float BOOST_ARM_REACH = 0.78F;
    /**
     * Subtracted from the lean for the legs, so the legs tuck much less than the arms reach.
     */
    private static final float BOOST_LEG_SWING = 0.42F;

    @Inject(method = "setupAnim", at = @At("RETURN"))
    private void red38$pose(
            LivingEntity entity,
            float limbSwing,
            float limbSwingAmount,
            float ageInTicks,
            float netHeadYaw,
            float headPitch,
            CallbackInfo ci
    ) {
        if (!(entity instanceof Player) || !(entity.getVehicle() instanceof Red38Entity craft)) {
            return;
        }

        HumanoidModel<?> m = (HumanoidModel<?>) (Object) this;
        // riderBlend is sampled at partial tick 0, while boostBlend uses the frame's partial tick.
        float blend = craft.riderBlend(0f);
        float boost = craft.boostBlend(Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false));
        // 0.5236 rad is about 30 degrees, so full boost adds roughly 30 degrees of lean.
        float leanRad = boost * 0.5236F;

        // A slow sine of age gives a ±0.015 rad sway. One cycle takes 2π/0.09, about 70 ticks.
        float breath = Mth.sin(ageInTicks * 0.09F) * 0.015F;
        m.body.xRot = breath;
        m.body.yRot = 0F;

        // The rider-to-craft yaw difference is wrapped to -180..180, so 350 minus 10 becomes -20.
        // It is then limited to ±60 degrees and converted to radians.
        m.head.yRot = Mth.clamp(Mth.wrapDegrees(entity.getYRot() - craft.getYRot()), -60F, 60F)
                * Mth.DEG_TO_RAD;
        // Base tilt of -0.4 rad, dipping 0.3 more at full boost, plus the rider's pitch relative
        // to the craft clamped to ±30 degrees.
        m.head.xRot = -0.4F - boost * 0.3F
                + Mth.clamp(entity.getXRot() - craft.getXRot(), -30F, 30F) * Mth.DEG_TO_RAD;

        // At full boost, armReach is 0.5236 + 0.78 ≈ 1.30, so the arm target moves from -0.9 to
        // about -2.2 rad.
        float armReach = leanRad + boost * BOOST_ARM_REACH;
        // Blend 0 keeps the angle setupAnim produced and blend 1 uses the riding target. The yaw
        // and roll lines below are set outright, not blended.
        m.rightArm.xRot = Mth.lerp(blend, m.rightArm.xRot, -0.9F + breath - armReach);
        m.leftArm.xRot = Mth.lerp(blend, m.leftArm.xRot, -0.9F + breath - armReach);
        m.rightArm.yRot = -0.16F - boost * 0.15F;
        m.leftArm.yRot = 0.16F + boost * 0.15F;
        m.rightArm.zRot = 0.08F - boost * 0.04F;
        m.leftArm.zRot = -0.08F + boost * 0.04F;

        // legSwing is boost × (0.5236 - 0.42), about 0.10 rad at full boost and 0 with no boost.
        float legSwing = leanRad - boost * BOOST_LEG_SWING;
        // legSwing is applied after the lerp, so it is not scaled by blend.
        m.rightLeg.xRot = Mth.lerp(blend, m.rightLeg.xRot, -0.85F) - legSwing;
        m.leftLeg.xRot = Mth.lerp(blend, m.leftLeg.xRot, -0.85F) - legSwing;
        m.rightLeg.yRot = 0.18F;
        m.leftLeg.yRot = -0.18F;
        m.rightLeg.zRot = 0.18F;
        m.leftLeg.zRot = -0.18F;

        // Must come after the head angles are set, or the hat layer would show the pre-override
        // pose.
        m.hat.copyFrom(m.head);
    }
}
