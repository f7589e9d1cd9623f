// Stand-in for Minecraft's BlockStateParser: reads "namespace:block[prop=value,...]" into a block state (no NBT, no tags).
package net.minecraft.commands.arguments.blocks;

import java.util.Optional;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockStateParser {
    /**
     * allowNbt is ignored and no {…} tag is read here; Minecraft parses block NBT when allowed.
     */
    public static BlockResult parseForBlock(HolderLookup<Block> lookup, String input, boolean allowNbt)
            throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        int bracket = input.indexOf('[');
        String name = bracket < 0 ? input : input.substring(0, bracket);
        ResourceLocation id = ResourceLocation.tryParse(name);
        if (id == null) throw new CommandSyntaxException("Invalid block id '" + name + "'", reader);
        Optional<Holder.Reference<Block>> holder = lookup.get(ResourceKey.create(Registries.BLOCK, id));
        if (holder.isEmpty()) throw new CommandSyntaxException("Unknown block type '" + id + "'", reader);
        Block block = holder.get().value();
        BlockState state = block.defaultBlockState();
        if (bracket >= 0) {
            if (!input.endsWith("]")) throw new CommandSyntaxException("Expected closing ] for block state properties", reader);
            String body = input.substring(bracket + 1, input.length() - 1).trim();
            if (!body.isEmpty()) {
                for (String pair : body.split(",")) {
                    int eq = pair.indexOf('=');
                    if (eq < 0) throw new CommandSyntaxException("Expected value for property '" + pair.trim() + "'", reader);
                    String key = pair.substring(0, eq).trim();
                    String value = pair.substring(eq + 1).trim();
                    Property<?> property = block.getStateDefinition().getProperty(key);
                    if (property == null)
                        throw new CommandSyntaxException("Block " + id + " does not have property '" + key + "'", reader);
                    // A property given twice keeps its last value here, while Minecraft rejects it
                    // as settable only once.
                    state = withValue(state, property, value, id);
                }
            }
        }
        return new BlockResult(state);
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String value,
                                                                  ResourceLocation id) throws CommandSyntaxException {
        Optional<T> parsed = property.getValue(value);
        if (parsed.isEmpty())
            throw new CommandSyntaxException("Block " + id + " does not accept '" + value + "' for " + property.getName() + " property");
        return state.setValue(property, parsed.get());
    }

    /**
     * Holds only the state; Minecraft's record also carries the parsed property map and NBT.
     */
    public record BlockResult(BlockState blockState) {}
}
