// Stand-in for Minecraft's BlockTags: the vanilla block tags the mod names, their members matched by block id.
package net.minecraft.tags;

import java.util.function.Predicate;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> LOGS = create("logs", id -> vanilla(id)
            && (id.getPath().endsWith("_log") || id.getPath().endsWith("_wood") || id.getPath().endsWith("_stem") || id.getPath().endsWith("_hyphae")));
    public static final TagKey<Block> LEAVES = create("leaves", id -> vanilla(id) && id.getPath().endsWith("_leaves"));
    public static final TagKey<Block> SHULKER_BOXES = create("shulker_boxes", id -> vanilla(id) && id.getPath().endsWith("shulker_box"));
    /**
     * Matches no block here, unlike Minecraft, where it holds blocks a wooden tool cannot mine for
     * drops, such as iron ore.
     */
    public static final TagKey<Block> INCORRECT_FOR_WOODEN_TOOL = create("incorrect_for_wooden_tool", id -> false);
    public static final TagKey<Block> INCORRECT_FOR_DIAMOND_TOOL = create("incorrect_for_diamond_tool", id -> false);

    private static boolean vanilla(ResourceLocation id) { return id.getNamespace().equals("minecraft"); }

    private static TagKey<Block> create(String name, Predicate<ResourceLocation> members) {
        return TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(name), members);
    }
}
