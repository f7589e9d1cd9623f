/*
 * After the humanoid model poses any entity, this raises a player's arm to a fixed angle when the
 * equilibrium umbrella is held. The main-hand item moves the right arm and the off-hand item moves
 * the left. A per-model flag stops the adjustment from re-entering itself while it runs.
 */
package cn.lanvovik.reverse_mc.mixin.client;

import cn.lanvovik.reverse_mc.item.ModItems;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(HumanoidModel.class)
public abstract class HumanoidModelArmPoseMixin {
    /**
     * -120 degrees is about -2.09 radians. A negative xRot swings the arm forward and up, so the
     * arm ends up held above the head.
     */
    private static final float UMBRELLA_ARM_X_ROT = (float) Math.toRadians(-120.0D);

    /**
     * Set only while the injection body runs and cleared in finally, so a throw while reading
     * items cannot leave it stuck true and silently disable the pose.
     */
    @Unique
    private boolean reverse_mc$applyingUmbrellaPose;

    @Inject(method = "setupAnim", at = @At("RETURN"))
    private void reverse_mc$applyUmbrellaArmPose(LivingEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, CallbackInfo ci) {
        // Other living entities keep their vanilla arm pose.
        if (reverse_mc$applyingUmbrellaPose || !(entity instanceof Player player)) {
            return;
        }

        reverse_mc$applyingUmbrellaPose = true;
        try {
            boolean mainHand = player.getMainHandItem().is(ModItems.EQUILIBRIUM_UMBRELLA.get());
            boolean offHand = player.getOffhandItem().is(ModItems.EQUILIBRIUM_UMBRELLA.get());
            if (!mainHand && !offHand) {
                return;
            }

            // The double cast is needed because the mixin class is not a HumanoidModel at compile
            // time. At runtime this is the model instance.
            HumanoidModel<?> model = (HumanoidModel<?>) (Object) this;
            if (mainHand) {
                // Set outright rather than blended, overwriting whatever xRot setupAnim chose for
                // that arm.
                model.rightArm.xRot = UMBRELLA_ARM_X_ROT;
            }
            if (offHand) {
                model.leftArm.xRot = UMBRELLA_ARM_X_ROT;
            }
        } finally {
            reverse_mc$applyingUmbrellaPose = false;
        }
    }
}
