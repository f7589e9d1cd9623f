// Stand-in for Minecraft's PlayerModel: the humanoid model with the trouser layers of a player skin (wide or slim arms look the same here).
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public final ModelPart leftPants;
    public final ModelPart rightPants;

    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
        leftPants = root.getChild("left_pants");
        rightPants = root.getChild("right_pants");
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        leftPants.copyFrom(leftLeg);
        rightPants.copyFrom(rightLeg);
    }
}
