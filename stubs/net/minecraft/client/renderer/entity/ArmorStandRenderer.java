// Stand-in for Minecraft's ArmorStandRenderer: the renderer of armor stands (a humanoid model here).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.decoration.ArmorStand;

public class ArmorStandRenderer extends LivingEntityRenderer<ArmorStand, HumanoidModel<ArmorStand>> {
    public ArmorStandRenderer(EntityRendererProvider.Context context) {
        // Uses the player layer here, whereas Minecraft's uses an armor-stand model and layer.
        super(context, new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER)), 0.0F);
    }

    @Override
    public ResourceLocation getTextureLocation(ArmorStand entity) {
        return ResourceLocation.withDefaultNamespace("textures/entity/armorstand/wood.png");
    }
}
