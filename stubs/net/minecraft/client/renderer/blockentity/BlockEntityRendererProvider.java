// Stand-in for Minecraft's BlockEntityRendererProvider: makes a block-entity renderer from the renderer context.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> create(Context context);

    // What a block-entity renderer is made with.
    class Context {
    }
}
