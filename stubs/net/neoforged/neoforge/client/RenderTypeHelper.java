// Stand-in for NeoForge's RenderTypeHelper: maps a block render type to the entity render type for drawing it as an item or entity.
package net.neoforged.neoforge.client;

import net.minecraft.client.renderer.RenderType;

/**
 * The cull flag is ignored; NeoForge uses it to choose among translucent types.
 */
public final class RenderTypeHelper {
    /** Nothing is drawn here, so the block render type serves as the entity one. */
    public static RenderType getEntityRenderType(RenderType chunkRenderType, boolean cull) { return chunkRenderType; }
}
