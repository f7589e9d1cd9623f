package cn.lanvovik.reverse_mc.block;

import cn.lanvovik.reverse_mc.item.ModItems;
import cn.lanvovik.reverse_mc.item.SamplerItem;

import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Blocks of the mod. Their block items go into ModItems.ITEMS, which the mod registers on its own,
 * so register() only attaches the block register.
 */
public class ModBlocks {
    /**
     * The namespace is written out here. Every block, and its block item, is registered as
     * reverse_mc:<name>.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("reverse_mc");

    /**
     * The suitcase as placed in the world. It has no block item: picking it up with sneak-use gives
     * back the suitcase item. It cannot be mined, so the suitcase can't be lost by breaking it.
     */
    public static final DeferredBlock<PlacedSuitcaseBlock> PLACED_SUITCASE = BLOCKS.register("placed_suitcase",
            () -> new PlacedSuitcaseBlock(BlockBehaviour.Properties.of()
                    .strength(-1.0F, 3600000.0F)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
                    .noLootTable()
                    .pushReaction(PushReaction.BLOCK)));

    /**
     * The sampler's item shows the remaining uses, so it gets its own block item class.
     */
    public static final DeferredBlock<SamplerBlock> SAMPLER = registerBlock("sampler", SamplerBlock::new,
            block -> new SamplerItem(block, new Item.Properties()));

    /**
     * Gets a plain BlockItem under the same name through registerBlock.
     */
    public static final DeferredBlock<MeteorologicalPigeonBlock> METEOROLOGICAL_PIGEON =
            registerBlock("meteorological_pigeon", MeteorologicalPigeonBlock::new);

    public static final DeferredBlock<RadioBlock> RADIO = registerBlock("radio", RadioBlock::new);

    public static final DeferredBlock<FloppyDiskPrintingStandBlock> FLOPPY_DISK_PRINTING_STAND =
            registerBlock("floppy_disk_printing_stand", FloppyDiskPrintingStandBlock::new);

    public static final DeferredBlock<WeatherDoveBaseBlock> WEATHER_DOVE_BASE =
            registerBlock("weather_dove_base", WeatherDoveBaseBlock::new);

    /**
     * A plain block that the storm leaves behind in place of other blocks.
     */
    public static final DeferredBlock<Block> AFFLATUS_SHARD = registerBlock("afflatus_shard",
            () -> new Block(BlockBehaviour.Properties.of()
                    .strength(1.5F, 6.0F)
                    .sound(SoundType.AMETHYST)));

    /**
     * Registers the block and a plain block item of the same name.
     */
    private static <T extends Block> DeferredBlock<T> registerBlock(String name, Supplier<T> block) {
        // A default, empty Item.Properties gives a plain item with the standard stack size.
        return registerBlock(name, block, b -> new BlockItem(b, new Item.Properties()));
    }

    /**
     * Registers the block and, under the same name, the block item the factory builds for it.
     */
    private static <T extends Block> DeferredBlock<T> registerBlock(String name, Supplier<T> block,
                                                                    Function<T, ? extends Item> item) {
        // The block and its item share one name, so each block's item id matches its block id.
        DeferredBlock<T> holder = BLOCKS.register(name, block);
        // holder.get() runs only when the item register calls the supplier, which happens after
        // blocks are registered. Resolving it here instead would fail, because the block does not
        // exist yet.
        ModItems.registerItem(name, () -> item.apply(holder.get()));
        return holder;
    }

    public static void register(IEventBus eventBus) {
        // Only blocks are attached here. Their items ride on ModItems.ITEMS, which must be
        // attached separately.
        BLOCKS.register(eventBus);
    }
}
