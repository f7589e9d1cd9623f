/*
 * Drives the mirror entity's pose with the vanilla player animation, but with a stronger limb
 * swing. After the parent animation runs, it adds fixed pitch offsets while the entity moves and
 * while it is hurt.
 */
package cn.lanvovik.reverse_mc.entity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;

/**
 * Mirror 镜魂的标准玩家模型。
 * 在原版 PlayerModel 动画基础上放大摆动幅度，移动时略微加强动作，受击时调整身体角度。
 */
public class MirrorPlayerModel extends PlayerModel<MirrorDopplegangerEntity> {

    public MirrorPlayerModel(ModelPart root, boolean slim) {
        super(root, slim);
    }

    @Override
    public void setupAnim(MirrorDopplegangerEntity entity, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        // The swing amount is scaled by 1.15 and capped at 1. For example, 0.5 becomes 0.575, and
        // 0.9 would give 1.035, which is clamped to 1.0.
        float amp = Math.min(1.0f, limbSwingAmount * 1.15f);
        super.setupAnim(entity, limbSwing, amp, ageInTicks, netHeadYaw, headPitch);

        if (amp > 0.05f) {
            this.body.xRot -= 0.03f;
            this.head.xRot -= 0.04f;
            this.rightArm.xRot += 0.25f;
            this.leftArm.xRot += 0.25f;
        }

        // This adds to the forward lean applied above, so a hurt entity that is also moving has
        // body.xRot shifted by 0.09 overall.
        if (entity.hurtTime > 0) {
            this.body.xRot += 0.12f;
        }
    }
}
