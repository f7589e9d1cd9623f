// Stand-in for Minecraft's SkullBlockRenderer: renders mob and player heads (draws nothing); the render type of a head's texture.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.level.block.SkullBlock;

public class SkullBlockRenderer {
    public static RenderType getRenderType(SkullBlock.Type type, ResolvableProfile profile) {
        // Ignores type and profile; Minecraft picks the head's own texture.
        return RenderType.entityTranslucent(ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png"));
    }
}
