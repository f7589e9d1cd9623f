/*
 * Entry point that wires the mod into NeoForge when the mod is constructed. It registers two
 * server configs and loads four more. It attaches each deferred register to the mod event bus and
 * adds listeners for attributes, spawn placements, optional Curios setup, data generation and
 * creative-tab filtering. Commands go on the game bus instead. All of this runs in the constructor
 * because registries and mod-bus events fire after construction, and only listeners and registers
 * attached by then take part.
 */
package cn.lanvovik.reverse_mc;

import cn.lanvovik.reverse_mc.attachment.ModAttachments;
import cn.lanvovik.reverse_mc.block.ModBlocks;
import cn.lanvovik.reverse_mc.block.entity.ModBlockEntities;
import cn.lanvovik.reverse_mc.capability.ModCapabilities;
import cn.lanvovik.reverse_mc.command.ModCommands;
import cn.lanvovik.reverse_mc.component.ModDataComponents;
import cn.lanvovik.reverse_mc.config.BlockBlacklist;
import cn.lanvovik.reverse_mc.config.Red38Config;
import cn.lanvovik.reverse_mc.config.SkillCooldownConfig;
import cn.lanvovik.reverse_mc.config.StormBehaviorConfig;
import cn.lanvovik.reverse_mc.config.SuitcaseWorldConfig;
import cn.lanvovik.reverse_mc.config.WheelConfig;
import cn.lanvovik.reverse_mc.curios.HatCuriosHelper;
import cn.lanvovik.reverse_mc.datagen.ModBlockStateProvider;
import cn.lanvovik.reverse_mc.datagen.ModItemModelProvider;
import cn.lanvovik.reverse_mc.datagen.ModRecipeProvider;
import cn.lanvovik.reverse_mc.effect.ModEffects;
import cn.lanvovik.reverse_mc.entity.AppleEntity;
import cn.lanvovik.reverse_mc.entity.BelieverEntity;
import cn.lanvovik.reverse_mc.entity.KabankeluEntity;
import cn.lanvovik.reverse_mc.entity.KabankeluSpawning;
import cn.lanvovik.reverse_mc.entity.ManusVindictaeZombie;
import cn.lanvovik.reverse_mc.entity.MirrorDopplegangerEntity;
import cn.lanvovik.reverse_mc.entity.ModEntities;
import cn.lanvovik.reverse_mc.item.ModArmorMaterials;
import cn.lanvovik.reverse_mc.item.ModItems;
import cn.lanvovik.reverse_mc.screen.ModMenuTypes;
import cn.lanvovik.reverse_mc.sound.ModSounds;
import cn.lanvovik.reverse_mc.storm.ModParticles;
import cn.lanvovik.reverse_mc.ui.ModTabs;

import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.data.event.GatherDataEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

@Mod("reverse_mc")
public class MagicSuitcaseMod {
    public static final String MODID = "reverse_mc";

    public MagicSuitcaseMod(IEventBus modEventBus, ModContainer modContainer) {
        // Both files use the SERVER type, so their values are loaded per world when a server
        // starts, not at construction; code must not read them before that.
        modContainer.registerConfig(ModConfig.Type.SERVER, Red38Config.SPEC, "reverse_mc-red38.toml");
        modContainer.registerConfig(ModConfig.Type.SERVER, StormBehaviorConfig.SPEC, "reverse_mc-storm.toml");
        // These four configs are read by their own load calls during construction, before any
        // registry or listener below runs.
        BlockBlacklist.load();
        SkillCooldownConfig.load();
        SuitcaseWorldConfig.load();
        WheelConfig.load();
        // Blocks go through a register method on ModBlocks, while the other registries expose
        // their DeferredRegister fields directly; each must be attached before the registry events
        // fire.
        ModBlocks.register(modEventBus);
        ModItems.ITEMS.register(modEventBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modEventBus);
        ModMenuTypes.MENUS.register(modEventBus);
        ModTabs.CREATIVE_TABS.register(modEventBus);
        ModAttachments.ATTACHMENTS.register(modEventBus);
        ModDataComponents.DATA_COMPONENTS.register(modEventBus);
        ModEffects.EFFECTS.register(modEventBus);
        ModArmorMaterials.ARMOR_MATERIALS.register(modEventBus);
        ModParticles.PARTICLES.register(modEventBus);
        ModSounds.SOUND_EVENTS.register(modEventBus);
        ModEntities.ENTITY_TYPES.register(modEventBus);
        // The event type is inferred from the parameter of ModCapabilities.register.
        modEventBus.addListener(ModCapabilities::register);

        // The .get() calls resolve entity types here because this event fires after the entity
        // registry is filled; a mob type added to ModEntities without a matching put here has no
        // attribute set.
        modEventBus.addListener((EntityAttributeCreationEvent event) -> {
            event.put(ModEntities.MANUS_VINDICTAE_ZOMBIE.get(), ManusVindictaeZombie.createAttributes().build());
            event.put(ModEntities.APPLE_ENTITY.get(), AppleEntity.createAttributes().build());
            event.put(ModEntities.MIRROR_DOPPELGANGER.get(), MirrorDopplegangerEntity.createAttributes().build());
            event.put(ModEntities.KABANKELU.get(), KabankeluEntity.createAttributes().build());
            event.put(ModEntities.BELIEVER.get(), BelieverEntity.createAttributes().build());
        });
        // REPLACE discards any placement predicate registered earlier for these two types, so only
        // the mod's own checks decide ground spawns on a heightmap that ignores leaves.
        modEventBus.addListener((RegisterSpawnPlacementsEvent event) -> {
            event.register(ModEntities.KABANKELU.get(), SpawnPlacementTypes.ON_GROUND,
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, KabankeluSpawning::check, RegisterSpawnPlacementsEvent.Operation.REPLACE);
            event.register(ModEntities.MANUS_VINDICTAE_ZOMBIE.get(), SpawnPlacementTypes.ON_GROUND,
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, ManusVindictaeZombie::checkManusSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        });
        // RegisterCommandsEvent is a game event, so this listener goes on NeoForge.EVENT_BUS
        // rather than the mod bus.
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent event) -> ModCommands.register(event.getDispatcher()));

        modEventBus.addListener((FMLCommonSetupEvent event) -> {
            // Curios is optional; HatCuriosHelper is reached only behind this check, so its
            // Curios-dependent code is not run when Curios is absent.
            if (ModList.get().isLoaded("curios")) HatCuriosHelper.registerCurioItem(ModItems.HAT.get());
        });
        // Data generation: recipes for the server data, block states and item models for the client
        // resources.
        modEventBus.addListener((GatherDataEvent event) -> {
            // Each provider is added only for the run types its flag enables, and all three write
            // into the same pack output.
            event.getGenerator().addProvider(event.includeServer(),
                    new ModRecipeProvider(event.getGenerator().getPackOutput(), event.getLookupProvider()));
            event.getGenerator().addProvider(event.includeClient(),
                    new ModBlockStateProvider(event.getGenerator().getPackOutput(), event.getExistingFileHelper()));
            event.getGenerator().addProvider(event.includeClient(),
                    new ModItemModelProvider(event.getGenerator().getPackOutput(), event.getExistingFileHelper()));
        });
        // Ten vanilla tabs are listed; for each one the hat's default stack is removed from both
        // the tab itself and search, while tabs not listed, such as the mod's own, keep it.
        modEventBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            if (event.getTabKey() == CreativeModeTabs.COMBAT || event.getTabKey() == CreativeModeTabs.BUILDING_BLOCKS
                    || event.getTabKey() == CreativeModeTabs.REDSTONE_BLOCKS || event.getTabKey() == CreativeModeTabs.NATURAL_BLOCKS
                    || event.getTabKey() == CreativeModeTabs.FUNCTIONAL_BLOCKS
                    || event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES
                    || event.getTabKey() == CreativeModeTabs.OP_BLOCKS || event.getTabKey() == CreativeModeTabs.INGREDIENTS
                    || event.getTabKey() == CreativeModeTabs.SPAWN_EGGS || event.getTabKey() == CreativeModeTabs.FOOD_AND_DRINKS)
                event.remove(ModItems.HAT.get().getDefaultInstance(), CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
        });
    }
}
