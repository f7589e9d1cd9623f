// Stand-in for Minecraft's HumanoidModel: the humanoid body parts, posed by setupAnim (head look and limb swing).
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

/**
 * setupAnim here only turns the head and swings the limbs, with the right arm in step with the
 * right leg rather than against it as in the game; ageInTicks is ignored.
 */
public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart head;
    public final ModelPart hat;
    public final ModelPart body;
    public final ModelPart rightArm;
    public final ModelPart leftArm;
    public final ModelPart rightLeg;
    public final ModelPart leftLeg;

    public HumanoidModel(ModelPart root) {
        head = root.getChild("head");
        hat = root.getChild("hat");
        body = root.getChild("body");
        rightArm = root.getChild("right_arm");
        leftArm = root.getChild("left_arm");
        rightLeg = root.getChild("right_leg");
        leftLeg = root.getChild("left_leg");
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        head.yRot = netHeadYaw * ((float) Math.PI / 180F);
        head.xRot = headPitch * ((float) Math.PI / 180F);
        body.yRot = 0.0F;
        float swing = (float) Math.cos(limbSwing * 0.6662F);
        rightArm.xRot = swing * 2.0F * limbSwingAmount * 0.5F;
        leftArm.xRot = -swing * 2.0F * limbSwingAmount * 0.5F;
        rightLeg.xRot = swing * 1.4F * limbSwingAmount;
        leftLeg.xRot = -swing * 1.4F * limbSwingAmount;
        hat.copyFrom(head);
    }

    // How an arm holds an item.
    public enum ArmPose {
        EMPTY
    }
}
