/*
 * Renders the missile through GeckoLib at 88% size and points it along its current velocity
 * instead of along a stored facing. It has its own geometry but reuses the red38 texture and item
 * animation file.
 */
package cn.lanvovik.reverse_mc.client.renderer;

import cn.lanvovik.reverse_mc.entity.red38.Red38Missile;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public final class Red38MissileRenderer extends GeoEntityRenderer<Red38Missile> {

    public Red38MissileRenderer(EntityRendererProvider.Context context) {
        super(context, new GeoModel<>() {
            @Override
            public ResourceLocation getModelResource(Red38Missile missile) {
                return ResourceLocation.fromNamespaceAndPath("reverse_mc", "geo/entity/red38_missile.geo.json");
            }

            @Override
            public ResourceLocation getTextureResource(Red38Missile missile) {
                return ResourceLocation.fromNamespaceAndPath("reverse_mc", "textures/item/red38.png");
            }

            @Override
            public ResourceLocation getAnimationResource(Red38Missile missile) {
                return ResourceLocation.fromNamespaceAndPath("reverse_mc", "animations/item/red38.animation.json");
            }
        });
    }

    @Override
    protected void applyRotations(Red38Missile missile, PoseStack pose, float age, float yaw, float partialTick, float scale) {
        // Uniform scale, so it is the same whether applied before or after the rotations.
        pose.scale(0.88F, 0.88F, 0.88F);
        // The raw velocity is read with no partialTick blending, so the heading changes only when
        // the motion changes.
        Vec3 velocity = missile.getDeltaMovement();
        // Yaw is found from horizontal velocity. Moving along +z gives 0, and moving along -x
        // gives atan2(1, 0) = 90. A zero velocity also gives 0.
        float motionYaw = (float) Math.toDegrees(Math.atan2(-velocity.x, velocity.z));
        // Pitch is the climb angle against horizontal speed, then negated. For velocity (0, 1, 1),
        // atan2(1, 1) = 45 becomes -45, which the X rotation below turns back into +45.
        float motionPitch = (float) -Math.toDegrees(Math.atan2(velocity.y, Math.hypot(velocity.x, velocity.z)));
        pose.mulPose(Axis.YP.rotationDegrees(180.0F - motionYaw));
        pose.mulPose(Axis.XP.rotationDegrees(-motionPitch));
    }
}
