/*
 * Declares the deferred register of block entity types under the "reverse_mc" namespace and its
 * six entries, each pairing an entity constructor with the one block it may be attached to. The
 * suppliers run only when the register fires during registry events, so each ModBlocks block is
 * resolved lazily with get() at that point. Block entity classes reach their types through these
 * holders in their constructors, as in ModBlockEntities.FLOPPY_DISK_PRINTING_STAND.get().
 */
package cn.lanvovik.reverse_mc.block.entity;

import cn.lanvovik.reverse_mc.block.ModBlocks;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "reverse_mc");

    /**
     * Declared as a plain Supplier, so callers get only get() rather than the DeferredHolder API
     * the other entries expose.
     */
    public static final Supplier<BlockEntityType<PlacedSuitcaseBlockEntity>> PLACED_SUITCASE =
            BLOCK_ENTITIES.register("placed_suitcase",
                    () -> BlockEntityType.Builder.of(PlacedSuitcaseBlockEntity::new, ModBlocks.PLACED_SUITCASE.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SamplerBlockEntity>> SAMPLER =
            BLOCK_ENTITIES.register("sampler",
                    () -> BlockEntityType.Builder.of(SamplerBlockEntity::new, ModBlocks.SAMPLER.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MeteorologicalPigeonBlockEntity>> METEOROLOGICAL_PIGEON =
            BLOCK_ENTITIES.register("meteorological_pigeon",
                    () -> BlockEntityType.Builder.of(MeteorologicalPigeonBlockEntity::new, ModBlocks.METEOROLOGICAL_PIGEON.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RadioBlockEntity>> RADIO =
            BLOCK_ENTITIES.register("radio",
                    () -> BlockEntityType.Builder.of(RadioBlockEntity::new, ModBlocks.RADIO.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FloppyDiskPrintingStandBlockEntity>> FLOPPY_DISK_PRINTING_STAND =
            BLOCK_ENTITIES.register("floppy_disk_printing_stand",
                    () -> BlockEntityType.Builder.of(FloppyDiskPrintingStandBlockEntity::new,
                            ModBlocks.FLOPPY_DISK_PRINTING_STAND.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WeatherDoveBaseBlockEntity>> WEATHER_DOVE_BASE =
            BLOCK_ENTITIES.register("weather_dove_base",
                    () -> BlockEntityType.Builder.of(WeatherDoveBaseBlockEntity::new,
                            ModBlocks.WEATHER_DOVE_BASE.get()).build(null));
}
