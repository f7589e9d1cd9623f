/*
 * Runs the server side of the storm feature and the suitcase dimension through static NeoForge
 * event handlers that share one class and its static maps. Each overworld tick drives the storm
 * lifecycle held in the overworld's StormData: scheduling, start, weather upkeep, block swaps,
 * structure lifting, effects on players and mobs, and end. Each suitcase tick copies the
 * overworld's time and weather and applies the same mob storm effects. Player ticks advance the
 * syndrome level, stage and timer kept in player attachments, and run the mask, hat, gold-look and
 * glitched-item behaviour. Pigeon zones, umbrella lights, lift frontiers, gold-look state and
 * glitch timers live in static fields that are cleared in onServerStopping.
 */
package cn.lanvovik.reverse_mc.event;

import cn.lanvovik.reverse_mc.attachment.ModAttachments;
import cn.lanvovik.reverse_mc.block.ModBlocks;
import cn.lanvovik.reverse_mc.block.PlacedSuitcaseBlock;
import cn.lanvovik.reverse_mc.component.ModDataComponents;
import cn.lanvovik.reverse_mc.config.BlockBlacklist;
import cn.lanvovik.reverse_mc.config.StormBehaviorConfig;
import cn.lanvovik.reverse_mc.config.SuitcaseWorldConfig;
import cn.lanvovik.reverse_mc.curios.HatCuriosHelper;
import cn.lanvovik.reverse_mc.effect.ModEffects;
import cn.lanvovik.reverse_mc.entity.GoldConsumeGoal;
import cn.lanvovik.reverse_mc.entity.KabankeluEntity;
import cn.lanvovik.reverse_mc.entity.LightApproachGoal;
import cn.lanvovik.reverse_mc.entity.ManusVindictaeZombie;
import cn.lanvovik.reverse_mc.entity.MirrorLootPool;
import cn.lanvovik.reverse_mc.entity.ModEntities;
import cn.lanvovik.reverse_mc.entity.ZombieConvertingAccessor;
import cn.lanvovik.reverse_mc.item.EquilibriumUmbrellaItem;
import cn.lanvovik.reverse_mc.item.HatEffects;
import cn.lanvovik.reverse_mc.item.ModItems;
import cn.lanvovik.reverse_mc.item.SkillWeaponItem;
import cn.lanvovik.reverse_mc.network.CannotSleepPayload;
import cn.lanvovik.reverse_mc.network.MaskGlitchPayload;
import cn.lanvovik.reverse_mc.network.PigeonZonesPayload;
import cn.lanvovik.reverse_mc.network.StormStatePayload;
import cn.lanvovik.reverse_mc.network.StructureFloatPayload;
import cn.lanvovik.reverse_mc.storm.PreStormHelper;
import cn.lanvovik.reverse_mc.storm.StormData;
import cn.lanvovik.reverse_mc.storm.StormGoldConsumption;
import cn.lanvovik.reverse_mc.syndrome.SyndromeStageDebuffs;
import cn.lanvovik.reverse_mc.syndrome.SyndromeStageHandlers;
import cn.lanvovik.reverse_mc.syndrome.SyndromeStages;
import cn.lanvovik.reverse_mc.util.GoldRecipeCache;
import cn.lanvovik.reverse_mc.util.SpecialFoods;
import cn.lanvovik.reverse_mc.util.SuitcaseChunkLoader;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.SectionPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundGameEventPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerLookAtPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.util.Unit;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.entity.player.PlayerWakeUpEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "reverse_mc")
public class ModEvents {

    /**
     * The suitcase's forced chunk loading is switched on again after a restart, but only if the
     * suitcase loader records the level as activated. The player tick covers a level that was
     * never activated once someone stands in it.
     */
    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        ServerLevel level = event.getServer().getLevel(PlacedSuitcaseBlock.SUITCASE_DIM);
        if (level != null && SuitcaseChunkLoader.isActivated(level)) {
            SuitcaseChunkLoader.enableForcedLoading(level);
        }
    }

    /**
     * Runs after each level's own tick, once per level. Umbrella lights and pigeon-zone sync run
     * in every server level. The suitcase branch then returns early, so only the overworld goes on
     * into the storm lifecycle.
     */
    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // Client levels stop here, which keeps the ServerLevel cast below valid.
        if (event.getLevel().isClientSide()) return;
        ServerLevel level = (ServerLevel) event.getLevel();
        tickLightSources(level);
        syncPigeonZonesToClients(level);

        // The suitcase dimension has no storm state of its own. It keeps its chunk tickets, forces
        // the overworld spawn chunks while occupied, shares daytime with the overworld and takes
        // the overworld's rain and thunder flags.
        if (level.dimension() == PlacedSuitcaseBlock.SUITCASE_DIM) {
            SuitcaseChunkLoader.maintainTickets(level);
            updateOverworldForcedLoading(level);

            ServerLevel overworld = level.getServer().overworld();
            syncSuitcaseDayTimeAndHandleSleep(level, overworld);
            LevelData owData = overworld.getLevelData();
            // Clear time 0 and rain time 24000 with the overworld's flags are written every tick.
            // The suitcase therefore never runs its own weather cycle and always shows what the
            // overworld shows.
            level.setWeatherParameters(0, 24000, owData.isRaining(), owData.isThundering());

            StormData overworldData = StormData.get(overworld);
            // Mob effects run every 4 ticks, the same rate the overworld uses. When the config
            // disables storms in the suitcase, the same slot instead strips storm buffs from
            // suitcase mobs and clears the syndrome of players inside.
            if (level.getGameTime() % 4 == 0) {
                if (SuitcaseWorldConfig.isNoStorm()) {
                    clearSuitcaseStormEffects(level);
                } else {
                    processMobStormEffects(level, overworldData);
                }
            }
            // Returning here keeps the suitcase out of storm scheduling, which only the
            // overworld's StormData drives.
            return;
        }

        // The Nether, the End and any other dimension stop here; they only ever get umbrella
        // lights and pigeon-zone sync.
        if (level.dimension() != Level.OVERWORLD) return;

        // Conversion timers count down only in the overworld tick. A converting zombie is looked
        // up with overworld.getEntity, so one that is not in the overworld is dropped from the map
        // instead of converted.
        tickZombieConversions(level);

        StormData data = StormData.get(level);
        long gameTime = level.getGameTime();
        long dayTime = level.getDayTime();

        // The storm end is compared in game time, not day time, so changing the time of day
        // neither shortens nor lengthens a running storm.
        if (data.isStormActive()) {
            if (gameTime >= data.getStormEndTime()) {
                endStorm(level, data);
            } else {
                // The remaining ticks are rewritten as both rain and thunder time on every tick,
                // so the vanilla weather cycle cannot stop the rain early. Example: end 10000 at
                // game time 9400 gives 600.
                int remaining = (int)(data.getStormEndTime() - gameTime);
                if (remaining > 0) {
                    level.setWeatherParameters(0, remaining, true, true);
                    syncStormToSuitcase(level, data);
                    // Surface blocks are swapped every 6 ticks and structure lifting runs every 30
                    // ticks, both only while the storm is running.
                    if (gameTime % 6 == 0) {
                        replaceBlocksDuringStorm(level);
                    }
                    if (gameTime % 30 == 0) {
                        tickStructureBlocksFloating(level);
                    }
                }
            }
        } else {
            // Without natural storms a storm only comes from a caller of startStorm. The return
            // also skips tickStormEffects, so rain progress does not decay in this mode.
            if (!data.isNaturalStorm()) return;
            long nextTick = data.getNextStormScheduledTick();
            // A reached schedule before day 20 is pushed back, not fired. Example: dayTime 300000
            // is day 12, so scheduleStormNext sets the next check 12000 ticks later.
            if (nextTick > 0L && gameTime >= nextTick) {
                if (dayTime / 24000L < 20L) {
                    scheduleStormNext(level, data);
                } else {
                    startStorm(level, data, true);
                }
            } else if (nextTick <= 0L) {
                scheduleStormNext(level, data);
            }
        }

        // This runs every 4 ticks during a storm, and also between storms in natural mode. In the
        // idle case it lowers players' rain progress and removes mob storm effects.
        if (gameTime % 4 == 0) {
            tickStormEffects(level, data);
        }
    }

    /**
     * Sleeping is refused in the overworld and the suitcase whenever the overworld storm is
     * active, and the player is sent a CannotSleepPayload. Beds in other dimensions keep the
     * vanilla rules.
     */
    @SubscribeEvent
    public static void onCanPlayerSleep(CanPlayerSleepEvent event) {
        Level level = event.getLevel();
        if (level.dimension() != Level.OVERWORLD
                && level.dimension() != PlacedSuitcaseBlock.SUITCASE_DIM) return;

        // Storm state is always read from the overworld's StormData, even when the bed is in the
        // suitcase.
        ServerLevel overworld = level.getServer().overworld();
        if (!StormData.get(overworld).isStormActive()) return;

        event.setProblem(Player.BedSleepingProblem.NOT_POSSIBLE_NOW);

        ServerPlayer player = event.getEntity();
        PacketDistributor.sendToPlayer(player, new CannotSleepPayload());
    }

    // ==================== 获得雨水手册 ====================

    private static void tryGrantRainstormHandbook(ServerPlayer player) {
        // hasData checks whether the attachment was ever set, not its value. Setting it right
        // after therefore makes the handbook a once-per-player grant, even though this runs on
        // every player tick.
        if (player.hasData(ModAttachments.HANDBOOK_GRANTED)) return;
        player.setData(ModAttachments.HANDBOOK_GRANTED, true);
        ItemStack handbook = new ItemStack(ModItems.RAINSTORM_HANDBOOK.get());
        // add returns false when the stack does not fit completely; whatever is left is dropped at
        // the player's feet.
        if (!player.getInventory().add(handbook)) {
            player.drop(handbook, false);
        }
    }

    // ==================== 设定下次预定风暴时刻 ====================

    private static void scheduleStormNext(ServerLevel level, StormData data) {
        // Works out the game tick at which onLevelTick will next try to start a natural storm. The
        // day count comes from day time, but the result is stored in game time because that is
        // what onLevelTick compares against.
        long dayTime = level.getDayTime();
        long gameTime = level.getGameTime();
        long dayCount = dayTime / 24000L;
        // 风暴间隔下限：36000 tick
        final long COOLDOWN = 36000L;
        // 第20天前不安排风暴，仅每 12000 tick 重新检查一次
        if (dayCount < 20) {
            // Before day 20 no storm is planned; the schedule only comes due again in 12000 ticks,
            // and the check repeats then.
            data.setNextStormScheduledTick(gameTime + 12000L);
            return;
        }
        // The wait is uniform from 36000 to 48000 ticks. Example: nextInt returns 5000, so the
        // next storm is due 41000 ticks from now.
        long wait = COOLDOWN + level.random.nextInt(12001);
        // endStorm stores the last end in day time, so the elapsed time is taken in day time and
        // folded into one day with floorMod. The wait is then raised to at least the rest of the
        // cooldown.
        if (data.getLastStormEndTime() > 0L) {
            long elapsed = Math.floorMod(dayTime - data.getLastStormEndTime(), 24000);
            if (elapsed < COOLDOWN) {
                wait = Math.max(wait, COOLDOWN - elapsed);
            }
        }
        data.setNextStormScheduledTick(gameTime + wait);
    }

    // ==================== 风暴期间地面方块随机替换 ====================

    private static void replaceBlocksDuringStorm(ServerLevel level) {
        // Every overworld player outside a pigeon zone gets one random block swap within 20 blocks
        // per call, and the call comes every 6 ticks while the storm lasts.
        for (var player : level.getServer().getPlayerList().getPlayers()) {
            if (player.level().dimension() != Level.OVERWORLD) continue;
            if (isInPigeonProtectionZone(level, player.blockPosition())) continue;
            replaceRandomBlocks(level, player.blockPosition(), 20);
        }
    }

    // ==================== 渐进抬升建筑结构 ====================

    // 活边前沿：每个部分记录一个续抬种子坐标（仅内存）。
    private static final ConcurrentHashMap<String, BlockPos> LIFT_FRONTIERS = new ConcurrentHashMap<>();

    /**
     * Natural terrain, crops and plants. isNaturalResourceBlock treats these as non-building, so
     * they are never lifted as part of a player's build.
     */
    private static final Set<Block> NON_BUILDING_BLOCKS = Set.of(
            Blocks.GRASS_BLOCK, Blocks.DIRT, Blocks.COARSE_DIRT, Blocks.ROOTED_DIRT,
            Blocks.PODZOL, Blocks.MYCELIUM, Blocks.GRAVEL, Blocks.DIRT_PATH,
            Blocks.FARMLAND, Blocks.SAND, Blocks.RED_SAND, Blocks.STONE,
            Blocks.DEEPSLATE, Blocks.MUD, Blocks.SNOW,
            Blocks.WHEAT, Blocks.CARROTS, Blocks.POTATOES, Blocks.BEETROOTS,
            Blocks.MELON, Blocks.PUMPKIN, Blocks.MELON_STEM, Blocks.ATTACHED_MELON_STEM,
            Blocks.PUMPKIN_STEM, Blocks.ATTACHED_PUMPKIN_STEM,
            Blocks.DANDELION, Blocks.POPPY, Blocks.BLUE_ORCHID, Blocks.ALLIUM,
            Blocks.AZURE_BLUET, Blocks.RED_TULIP, Blocks.ORANGE_TULIP, Blocks.WHITE_TULIP,
            Blocks.PINK_TULIP, Blocks.OXEYE_DAISY, Blocks.CORNFLOWER, Blocks.LILY_OF_THE_VALLEY,
            Blocks.SUNFLOWER, Blocks.LILAC, Blocks.ROSE_BUSH, Blocks.PEONY,
            Blocks.SHORT_GRASS, Blocks.FERN, Blocks.LARGE_FERN,
            Blocks.TALL_GRASS, Blocks.DEAD_BUSH, Blocks.SWEET_BERRY_BUSH
    );

    /**
     * Logs and leaves are matched by block tag, so any block in those tags counts, whatever its
     * namespace.
     */
    private static boolean isStructureTreeBlock(BlockState state) {
        return state.is(BlockTags.LOGS) || state.is(BlockTags.LEAVES);
    }

    /**
     * A block counts as natural if it is in the fixed set, is a tree block, or has a registry path
     * that matches one of the names below. The path test ignores the namespace, and any path
     * containing the letters "ore" matches.
     */
    private static boolean isNaturalResourceBlock(BlockState state) {
        Block b = state.getBlock();
        if (NON_BUILDING_BLOCKS.contains(b)) return true;
        // 原木/树叶视为自然资源（结构内由 isStructureBuildingBlock 另行放行）。
        if (isStructureTreeBlock(state)) return true;
        String path = BuiltInRegistries.BLOCK.getKey(b).getPath();
        return path.contains("ore")
                || path.equals("ancient_debris")
                || path.startsWith("raw_")
                || path.equals("stone") || path.equals("deepslate")
                || path.equals("andesite") || path.equals("diorite")
                || path.equals("granite") || path.equals("tuff")
                || path.equals("calcite") || path.equals("dripstone_block")
                || path.equals("pointed_dripstone")
                || path.equals("netherrack") || path.equals("basalt")
                || path.equals("blackstone") || path.equals("end_stone")
                || path.equals("sand") || path.equals("red_sand")
                || path.equals("sandstone") || path.equals("red_sandstone");
    }

    /**
     * The rule for blocks outside structures: anything that is not air, has no fluid (so
     * waterlogged blocks are excluded), is not one of the four unbreakable blocks and is not
     * natural.
     */
    private static boolean isPlayerBuildingBlock(BlockState state) {
        if (state.isAir() || !state.getFluidState().isEmpty()) return false;
        if (state.is(Blocks.BEDROCK) || state.is(Blocks.BARRIER) ||
            state.is(Blocks.END_PORTAL_FRAME) || state.is(Blocks.END_PORTAL)) return false;
        return !isNaturalResourceBlock(state);
    }

    /**
     * The rule inside structure pieces is the same, except that logs, leaves, sandstone, red
     * sandstone, snow blocks and netherrack are allowed back in. Pieces built from those materials
     * then lift whole instead of leaving holes.
     */
    private static boolean isStructureBuildingBlock(BlockState state) {
        if (state.isAir() || !state.getFluidState().isEmpty()) return false;
        if (state.is(Blocks.BEDROCK) || state.is(Blocks.BARRIER) ||
            state.is(Blocks.END_PORTAL_FRAME) || state.is(Blocks.END_PORTAL)) return false;
        if (isStructureTreeBlock(state) || state.is(Blocks.SANDSTONE) || state.is(Blocks.RED_SANDSTONE)
                || state.is(Blocks.SNOW_BLOCK) || state.is(Blocks.NETHERRACK)) {
            return true;
        }
        return !isNaturalResourceBlock(state);
    }

    /** 不参与抬升的结构：矿井、埋藏的宝藏、晶洞、沙漠井。 */
    private static final Set<ResourceLocation> NON_BUILDING_STRUCTURE_IDS = Set.of(
            ResourceLocation.withDefaultNamespace("mineshaft"),
            ResourceLocation.withDefaultNamespace("mineshaft_mesa"),
            ResourceLocation.withDefaultNamespace("buried_treasure"),
            ResourceLocation.withDefaultNamespace("geode"),
            ResourceLocation.withDefaultNamespace("desert_well"));

    /**
     * Cache of liftable structures, filled by liftableStructures. It is volatile for the
     * double-checked read there, and set to null at server stop so the next server resolves it
     * again from its own registry.
     */
    private static volatile java.util.List<Structure> LIFTABLE_STRUCTURES;

    /**
     * Logger for structure lifting; it reports the parse result and the counters every 25 rounds.
     */
    private static final org.slf4j.Logger STRUCTURE_FLOAT_LOGGER =
            org.slf4j.LoggerFactory.getLogger("reverse_mc:structure-float");

    /** 诊断计数器：每 25 轮在日志打一行。 */
    private static int liftDiagRounds = 0;
    /**
     * These counters only ever grow. Nothing resets them, not even server stop, so the logged
     * values are totals since the class was loaded.
     */
    private static int liftDiagSampleHits = 0;
    private static int liftDiagBatches = 0;
    private static int liftDiagBlocks = 0;

    /** 结构注册表中可抬升的结构子集（首次调用时解析并缓存）。 */
    private static java.util.List<Structure> liftableStructures(ServerLevel level) {
        // Double-checked locking: the volatile field is read without a lock and read again under
        // the class lock, so only one thread parses. If parsing throws, whatever was collected is
        // still cached, possibly an empty list, and structure lifting then matches nothing until
        // server stop clears the cache.
        java.util.List<Structure> list = LIFTABLE_STRUCTURES;
        if (list == null) synchronized (ModEvents.class) {
            list = LIFTABLE_STRUCTURES;
            if (list == null) {
                java.util.List<Structure> parsed = new java.util.ArrayList<>();
                try {
                    net.minecraft.core.Registry<Structure> reg =
                            level.registryAccess().registryOrThrow(Registries.STRUCTURE);
                    // Every registered structure is kept except the five excluded ids, modded
                    // structures included.
                    for (ResourceLocation id : reg.keySet()) {
                        if (NON_BUILDING_STRUCTURE_IDS.contains(id)) continue;
                        Structure s = reg.get(id);
                        if (s != null) parsed.add(s);
                    }
                } catch (Exception e) {
                    STRUCTURE_FLOAT_LOGGER.error("[structure-float] 解析可飞结构注册表失败", e);
                }
                // The immutable copy is published, so callers can iterate it while another thread
                // reads the same reference.
                list = java.util.List.copyOf(parsed);
                LIFTABLE_STRUCTURES = list;
                STRUCTURE_FLOAT_LOGGER.info("[structure-float] 可飞结构解析完成：注册表共 {} 个结构（排除黑名单后）", parsed.size());
            }
        }
        return list;
    }

    /** 取 pos 上任一可抬升结构的起始；没有则返回 null。 */
    private static net.minecraft.world.level.levelgen.structure.StructureStart structureStartToLift(ServerLevel level, BlockPos pos) {
        // Tries each liftable structure in registry order and returns the first start that has a
        // piece containing pos, or null. The cost grows with the structure registry and is paid
        // for every probe during sampling.
        net.minecraft.world.level.StructureManager sm = level.structureManager();
        for (Structure s : liftableStructures(level)) {
            // getStructureWithPieceAt returns an invalid start rather than null when nothing
            // matches, so isValid is the real test.
            var start = sm.getStructureWithPieceAt(pos, s);
            if (start.isValid()) return start;
        }
        return null;
    }

    /** 每 30 tick 一次：先续抬已有前沿，再为每名玩家采样新部分。 */
    private static void tickStructureBlocksFloating(ServerLevel level) {
        // Both config switches must be on: block floating in general and structure floating in
        // particular.
        if (!SuitcaseWorldConfig.isStormBlockFloat()) return;
        if (!SuitcaseWorldConfig.isStructureFloatEnabled()) return;

        // The overworld players are collected once, and both the frontier phase and the sampling
        // phase use this list.
        List<ServerPlayer> overworldPlayers = new java.util.ArrayList<>();
        for (ServerPlayer p : level.getServer().getPlayerList().getPlayers()) {
            if (p.level().dimension() == Level.OVERWORLD) overworldPlayers.add(p);
        }
        if (overworldPlayers.isEmpty()) return;

        // One budget of 600 blocks per round is shared. Continuing frontiers go first, so parts
        // already lifting keep going before new seeds start. Sampling stops once fewer than 8
        // blocks remain, the smallest carve size. Example: frontiers use 560, which leaves 40, and
        // sampling still runs; with 5 left it does not.
        int budget = STRUCTURE_FLOAT_BLOCK_BUDGET;
        budget = continueFrontiers(level, overworldPlayers, budget); // 先续抬已有前沿
        for (ServerPlayer p : overworldPlayers) {
            if (budget < 8) break;
            budget = sampleNewStructure(level, p, budget);
        }
        // Every 25th round, which at one round per 30 ticks is every 750 ticks, the counters are
        // logged.
        if (++liftDiagRounds % 25 == 0) {
            STRUCTURE_FLOAT_LOGGER.info(
                    "[structure-float] 诊断：累计采样命中 {} 次、广播批次 {} 批 / {} 块、当前前沿 {}、可飞结构 {} 个",
                    liftDiagSampleHits, liftDiagBatches, liftDiagBlocks,
                    LIFT_FRONTIERS.size(), liftableStructures(level).size());
        }
    }

    /** 续抬：附近有玩家的前沿各再抬一部分；抬不满则结束该前沿。 */
    private static int continueFrontiers(ServerLevel level, List<ServerPlayer> players, int budget) {
        // A frontier is one remembered seed per part. Each round, a frontier near a player lifts
        // another part, and it ends as soon as a carve comes back short.
        RandomSource rng = level.random;
        // ConcurrentHashMap iteration allows the remove and setValue calls made below while
        // looping.
        for (var entry : LIFT_FRONTIERS.entrySet()) {
            if (budget < 8) break;
            BlockPos f = entry.getValue();
            // A frontier inside a pigeon zone is skipped but kept, so it resumes if the zone goes
            // away.
            if (isInPigeonProtectionZone(level, f)) continue;
            // A frontier needs a player within 64 blocks who is not in a pigeon zone. Without one
            // it is kept untouched for a later round.
            boolean nearAnyPlayer = false;
            for (ServerPlayer p : players) {
                if (!isInPigeonProtectionZone(level, p.blockPosition())
                        && f.closerThan(p.blockPosition(), 64D)) {
                    nearAnyPlayer = true;
                    break;
                }
            }
            if (!nearAnyPlayer) continue;
            var rs = structureStartToLift(level, f);
            // A null start has two meanings. If some structure is at the seed, it is an excluded
            // structure and the frontier ends. If none is, the seed is a player build and is
            // carved with a null start.
            if (rs == null && level.structureManager().hasAnyStructureAt(f)) { // 种子落在不可抬升的结构中，结束前沿
                LIFT_FRONTIERS.remove(entry.getKey());
                continue;
            }
            // maxBlocks runs from 8 to 90: nextInt(83) gives 0 to 82, plus 8.
            int maxBlocks = 8 + rng.nextInt(STRUCTURE_FLOAT_MAX_BLOCKS - 7);
            java.util.List<BlockPos> chunk = carveBuildingPart(level, rs, f, maxBlocks);
            if (chunk.isEmpty()) {
                LIFT_FRONTIERS.remove(entry.getKey()); // 无可抬方块，结束前沿
                continue;
            }
            // The blocks are lifted before the budget is charged, so one frontier may overshoot
            // the remaining budget by up to 90 blocks.
            liftAndBroadcast(level, rs, chunk);
            budget -= chunk.size();
            // 未抬满则结束前沿，抬满才换新种子继续。
            if (chunk.size() < maxBlocks) {
                LIFT_FRONTIERS.remove(entry.getKey());
            } else {
                entry.setValue(chunk.get(rng.nextInt(chunk.size())));
            }
        }
        return budget;
    }

    /** 播种：每名玩家最多 96 次随机采样（地表上下多层偏移），命中可抬方块则抬起一部分，抬满才登记前沿。 */
    private static int sampleNewStructure(ServerLevel level, ServerPlayer player, int budget) {
        // A player standing in a pigeon zone seeds nothing this round.
        if (isInPigeonProtectionZone(level, player.blockPosition())) return budget;
        RandomSource rng = level.random;
        BlockPos center = player.blockPosition();
        // Up to 96 random columns per player, stopping early once the shared budget falls below 8.
        for (int attempt = 0; attempt < STRUCTURE_FLOAT_INTERVAL_ATTEMPTS && budget >= 8; attempt++) {
            // x and z are uniform over ±48 around the player: nextInt(97) gives 0 to 96, minus 48.
            int x = center.getX() + rng.nextInt(STRUCTURE_FLOAT_RADIUS * 2 + 1) - STRUCTURE_FLOAT_RADIUS;
            int z = center.getZ() + rng.nextInt(STRUCTURE_FLOAT_RADIUS * 2 + 1) - STRUCTURE_FLOAT_RADIUS;
            // The MOTION_BLOCKING height is the y just above the topmost motion-blocking block in
            // the column.
            int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
            // A column with nothing in it reports the minimum build height and is skipped.
            if (surfaceY <= level.getMinBuildHeight()) continue;
            // 依次试探各层偏移，取第一个可抬的位置。
            int[] verticalOffsets = {-16, -8, -1, 0, 8, 16, 24, 32, 40};
            BlockPos chosen = null;
            net.minecraft.world.level.levelgen.structure.StructureStart chosenStart = null;
            for (int offset : verticalOffsets) {
                // The clamp keeps every probe inside the build limits. Example: surface 70 with
                // offset 40 probes y 110.
                int y = Mth.clamp(surfaceY + offset,
                        level.getMinBuildHeight() + 1, level.getMaxBuildHeight() - 1);
                BlockPos probe = new BlockPos(x, y, z);
                if (isInPigeonProtectionZone(level, probe)) continue;
                var rs = structureStartToLift(level, probe);
                if (rs != null) {
                    // This counts structure hits even when the block there turns out not to be
                    // liftable, so the logged count can exceed the number of lifts.
                    liftDiagSampleHits++; // 诊断：采样命中可飞结构
                    // Inside a structure the probe block itself must be liftable; air inside a
                    // piece moves on to the next offset.
                    if (!isLiftable(level.getBlockState(probe), true)) continue;
                    chosen = probe;
                    chosenStart = rs;
                    break;
                } else if (offset == -1 && isLiftable(level.getBlockState(probe), false)
                        && hasBuildingNeighbors(level, probe)) {
                    // 结构外：仅地表下一格、且至少有两个建筑邻居的玩家建筑方块才作为种子。
                    chosen = probe;
                    break;
                }
            }
            if (chosen == null) continue;
            // The key is the bounding box of a structure piece, or "player:" plus the
            // chunk-section coordinates for player builds. Two seeds in the same piece or section
            // therefore share one frontier.
            String key = frontierKey(chosenStart, chosen);
            if (LIFT_FRONTIERS.containsKey(key)) continue; // 同部分已在续抬，跳过本采样
            // At 40 frontiers this player's remaining attempts are abandoned, not just this one.
            if (LIFT_FRONTIERS.size() >= STRUCTURE_FLOAT_MAX_FRONTIERS) return budget;
            int maxBlocks = 8 + rng.nextInt(STRUCTURE_FLOAT_MAX_BLOCKS - 7);
            java.util.List<BlockPos> chunk = carveBuildingPart(level, chosenStart, chosen, maxBlocks);
            // 少于 6 块不抬。
            if (chunk.size() < 6) continue;
            // Lifted now even if the carve is short; only a full carve becomes a frontier.
            liftAndBroadcast(level, chosenStart, chunk);
            budget -= chunk.size();
            // The stored seed is a random block from the chunk just lifted, and the next round's
            // carve starts there.
            if (chunk.size() >= maxBlocks) { // 抬满才登记为前沿
                LIFT_FRONTIERS.put(key, chunk.get(rng.nextInt(chunk.size())));
            }
        }
        return budget;
    }

    /** 六个相邻方块中至少有两个玩家建筑方块时返回 true。 */
    private static boolean hasBuildingNeighbors(ServerLevel level, BlockPos pos) {
        // Counts face neighbours that pass the player-building rule and returns true as soon as
        // two are found. This stops lone player blocks from seeding a lift.
        int neighbors = 0;
        for (Direction d : Direction.values()) {
            BlockState st = level.getBlockState(pos.relative(d));
            if (st.isAir() || !st.getFluidState().isEmpty() || !isBuildingBlock(st)) continue;
            if (++neighbors >= 2) return true;
        }
        return false;
    }

    /** 记录方块并向所有玩家广播抬升；配置开启时服务端同时清空原方块。 */
    private static void liftAndBroadcast(ServerLevel level, net.minecraft.world.level.levelgen.structure.StructureStart rs, java.util.List<BlockPos> chunk) {
        // The two lists are built in step, so entry i of ids is the block state at entry i of
        // positions. Both go out in one StructureFloatPayload.
        java.util.List<BlockPos> positions = new java.util.ArrayList<>(chunk.size());
        java.util.List<Integer> ids = new java.util.ArrayList<>(chunk.size());
        boolean breakOriginals = SuitcaseWorldConfig.isStructureFloatBreak();
        for (BlockPos p : chunk) {
            // Protected positions are left out of both the payload and the removal.
            if (isInPigeonProtectionZone(level, p)) continue;
            BlockState st = level.getBlockState(p);
            positions.add(p.immutable());
            // Block.getId gives the global block-state id, so properties such as facing travel
            // with the block.
            ids.add(Block.getId(st));
            if (!breakOriginals) continue; // 不破坏原方块时只广播
            // The contents are emptied before the block becomes air, so a container's items are
            // not spilled where it stood.
            if (level.getBlockEntity(p) instanceof net.minecraft.world.Container container) {
                container.clearContent();
            }
            level.setBlock(p, Blocks.AIR.defaultBlockState(), 34);
        }
        if (positions.isEmpty()) return;
        // Sent to every player in every dimension; the payload does not carry a dimension.
        PacketDistributor.sendToAllPlayers(new StructureFloatPayload(positions, ids));
        liftDiagBatches++;
        liftDiagBlocks += chunk.size();
    }

    /**
     * 随机 BFS：有结构时限制在结构部件内，只收可抬方块，最多 maxBlocks 个。
     */
    private static java.util.List<BlockPos> carveBuildingPart(ServerLevel level,
                                                              net.minecraft.world.level.levelgen.structure.StructureStart rs,
                                                              BlockPos seed, int maxBlocks) {
        // Breadth-first search from the seed in random order. It collects up to maxBlocks liftable
        // blocks, stays inside the structure's pieces when there is a start, and stays within 32
        // blocks of the seed.
        RandomSource rng = level.random;
        java.util.List<BlockPos> picked = new java.util.ArrayList<>();
        java.util.Set<BlockPos> visited = new java.util.HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(seed);
        visited.add(seed);
        // The guard caps the loop at 1200 polls, so sparse or hollow areas cannot make one carve
        // run for long.
        int guard = 0;

        while (!queue.isEmpty() && picked.size() < maxBlocks && guard++ < 1200) {
            BlockPos cur = queue.pollFirst();
            // 跳过信鸽保护区
            if (isInPigeonProtectionZone(level, cur)) continue;
            // 有结构时限制在结构部件内
            if (rs != null && !insideAnyPiece(rs, cur)) continue;
            BlockState st = level.getBlockState(cur);
            // Air and fluid are passed through but never collected, so separate walls of one build
            // can be reached across empty rooms. A solid block that is not liftable is a dead end.
            boolean passable = st.isAir() || !st.getFluidState().isEmpty();
            if (!passable && !isLiftable(st, rs != null)) continue; // 空气/流体可穿过但不收
            // Both liftable rules reject air and fluid, so only solid liftable blocks are ever
            // collected.
            if (isLiftable(st, rs != null)) picked.add(cur);

            // 每个方向以 85% 概率扩展，限种子 32 格内。
            for (Direction d : Direction.values()) {
                // Each of the six directions is taken with 85% chance, on average 5.1 per block,
                // which gives the lifted chunks ragged edges.
                if (rng.nextFloat() >= STRUCTURE_FLOAT_GROW_CHANCE) continue;
                BlockPos nb = cur.relative(d);
                if (isInPigeonProtectionZone(level, nb) || visited.contains(nb)) continue;
                // closerThan uses straight-line distance, so the reach is a 32-block sphere around
                // the seed, not a cube.
                if (!nb.closerThan(seed, 32.0)) continue;
                // Positions are marked visited when they are queued, so no position enters the
                // queue twice.
                visited.add(nb);
                queue.add(nb);
            }
        }
        return picked;
    }

    /**
     * Uses the pieces' bounding boxes, so a piece counts as its whole box, including the air
     * inside it.
     */
    private static boolean insideAnyPiece(net.minecraft.world.level.levelgen.structure.StructureStart rs, BlockPos pos) {
        for (net.minecraft.world.level.levelgen.structure.StructurePiece piece : rs.getPieces()) {
            if (piece.getBoundingBox().isInside(pos)) return true;
        }
        return false;
    }

    /**
     * Another name for the player-building rule, used by hasBuildingNeighbors.
     */
    private static boolean isBuildingBlock(BlockState st) {
        return isLiftable(st, false);
    }

    /**
     * A placed suitcase never lifts, under either rule.
     */
    private static boolean isLiftable(BlockState st, boolean insideStructure) {
        if (st.is(ModBlocks.PLACED_SUITCASE.get())) return false;
        return insideStructure ? isStructureBuildingBlock(st) : isPlayerBuildingBlock(st);
    }

    /**
     * Uses the first piece whose box contains pos, for example "10,60,-5,25,72,9". With no start,
     * or no piece containing pos, the chunk section is used: (100,64,-20) gives "player:6,4,-2".
     */
    private static String frontierKey(net.minecraft.world.level.levelgen.structure.StructureStart rs, BlockPos pos) {
        if (rs != null) for (net.minecraft.world.level.levelgen.structure.StructurePiece piece : rs.getPieces()) {
            net.minecraft.world.level.levelgen.structure.BoundingBox bb = piece.getBoundingBox();
            if (bb.isInside(pos)) {
                return bb.minX() + "," + bb.minY() + "," + bb.minZ()
                        + "," + bb.maxX() + "," + bb.maxY() + "," + bb.maxZ();
            }
        }
        SectionPos section = SectionPos.of(pos);
        return "player:" + section.getX() + "," + section.getY() + "," + section.getZ();
    }

    // ==================== Overworld chunk forcing ====================

    private static boolean overworldForceLoaded = false;

    /** Force-load overworld spawn chunks (17×17) while any player is in the suitcase dimension. */
    private static void updateOverworldForcedLoading(ServerLevel suitcaseLevel) {
        // Switches on the edges only: forcing goes on in the first tick a player is in the
        // suitcase and off in the first tick with none. The flag is held in memory only and is
        // reset at server stop.
        ServerLevel overworld = suitcaseLevel.getServer().overworld();
        boolean anyPlayer = !suitcaseLevel.players().isEmpty();

        if (anyPlayer) {
            if (!overworldForceLoaded) {
                overworldForceLoaded = true;
                setOverworldChunksForced(overworld, true);
            }
        } else if (overworldForceLoaded) {
            overworldForceLoaded = false;
            setOverworldChunksForced(overworld, false);
        }
    }

    /**
     * Spans spawn chunk ±8 on both axes, which is 17×17 = 289 chunks. Example: spawn x 100 is
     * chunk 6, so chunks -2 to 14.
     */
    private static void setOverworldChunksForced(ServerLevel overworld, boolean forced) {
        var spawn = overworld.getSharedSpawnPos();
        int scx = spawn.getX() >> 4;
        int scz = spawn.getZ() >> 4;
        for (int cx = scx - 8; cx <= scx + 8; cx++) {
            for (int cz = scz - 8; cz <= scz + 8; cz++) {
                overworld.setChunkForced(cx, cz, forced);
            }
        }
    }

    // ==================== Suitcase night-skip handling ====================

    /** Simple reentrancy guard for stopSleepInBed calls within handleSuitcaseNightSkip. */
    private static boolean wakingSuitcasePlayers = false;

    /**
     * Bidirectional daytime sync between overworld and the suitcase dimension,
     * plus night-skip handling when players sleep in the suitcase.
     */
    private static void syncSuitcaseDayTimeAndHandleSleep(ServerLevel suitcase, ServerLevel overworld) {
        // Start with the overworld as authoritative
        long owDayTime = overworld.getDayTime();
        long suitcaseDayTime = suitcase.getDayTime();

        // If the suitcase is ahead of the overworld, move the overworld to the
        // start of the suitcase's current day.
        if (suitcaseDayTime > owDayTime) {
            // If the suitcase is ahead, the overworld is set to the start of the suitcase's
            // current day. Example: suitcase 50000 and overworld 40000 gives 48000.
            long morning = suitcaseDayTime - (suitcaseDayTime % 24000L);
            overworld.setDayTime(morning);
            owDayTime = morning;
        }

        // We're at night. Check the suitcase's own sleep percentage.
        if (suitcase.getGameRules().getBoolean(GameRules.RULE_DAYLIGHT)
                && suitcase.canSleepThroughNights()
                && !suitcase.isDay()) {
            // The sleeping threshold is computed the same way in handleSuitcaseNightSkip: needed =
            // max(1, ceil(active·pct/100)). Spectators are not counted.
            int pct = suitcase.getGameRules().getInt(GameRules.RULE_PLAYERS_SLEEPING_PERCENTAGE);
            int active = 0;
            int deepSleeping = 0;
            for (ServerPlayer p : suitcase.players()) {
                if (!p.isSpectator()) {
                    active++;
                    if (p.isSleepingLongEnough()) deepSleeping++;
                }
            }
            // Example: 3 active players at 50% gives ceil(1.5) = 2. With no active players, needed
            // is 1 and nobody sleeps, so the night is never skipped.
            int needed = Math.max(1, Mth.ceil((active * pct) / 100.0F));
            if (deepSleeping >= needed) {
                // Threshold met: skip night and wake suitcase sleepers
                handleSuitcaseNightSkip(suitcase);
                for (ServerPlayer p : suitcase.players()) {
                    if (p.isSleeping()) {
                        p.stopSleepInBed(false, false);
                    }
                }
                owDayTime = suitcase.getDayTime();
            }
        }

        // Propagate daytime from overworld to suitcase (no-op if already equal)
        if (suitcase.getDayTime() != owDayTime) {
            // Every tick ends with the suitcase on the overworld's time, the skip result included.
            suitcase.setDayTime(owDayTime);
        }
    }

    /**
     * Night-skip handler for the suitcase dimension.
     *
     * <p>When the suitcase dimension's sleep-percentage threshold is met, advances
     * <b>all</b> dimensions to the next morning, clears the weather if no storm is
     * active and wakes the sleeping suitcase players.
     *
     * <p>A simple reentrancy guard prevents re-entry when the inner wake loop fires
     * another PlayerWakeUpEvent.
     */
    public static void handleSuitcaseNightSkip(ServerLevel suitcase) {
        // Public and also called from onPlayerWakeUp for any level, so the dimension,
        // daylight-rule and sleep checks below screen out every other case.
        MinecraftServer server = suitcase.getServer();
        if (server == null) return;
        if (suitcase.dimension() != PlacedSuitcaseBlock.SUITCASE_DIM) return;
        if (!suitcase.getGameRules().getBoolean(GameRules.RULE_DAYLIGHT)) return;
        if (!suitcase.canSleepThroughNights()) return;

        int pct = suitcase.getGameRules().getInt(GameRules.RULE_PLAYERS_SLEEPING_PERCENTAGE);
        int active = 0;
        int deepSleeping = 0;
        for (ServerPlayer p : suitcase.players()) {
            if (!p.isSpectator()) {
                active++;
                if (p.isSleepingLongEnough()) deepSleeping++;
            }
        }
        // Example: 4 active players at 100% need all 4 to have slept long enough.
        int needed = Math.max(1, Mth.ceil((active * pct) / 100.0F));
        if (deepSleeping < needed) return;

        // Advance to the next morning only when in the second half of the day.
        final long TICKS_PER_DAY = 24000L;
        long currentDayTime = suitcase.getDayTime();
        long currentCycleIndex = currentDayTime / TICKS_PER_DAY;
        // Position within the current day cycle (0..24000)
        long timeInDay = currentDayTime % TICKS_PER_DAY;

        long targetDayTime;
        // Example: 13000 is in the second half of day 0, so the target is 24000. 30000 gives a
        // time-in-day of 6000, so the time is left as it is.
        if (timeInDay >= 12000L) {
            // Second half of the day — advance to next morning
            targetDayTime = (currentCycleIndex + 1) * TICKS_PER_DAY;
        } else {
            // First half of the day — keep the current time
            targetDayTime = currentDayTime;
        }

        // Advance all dimensions to the target time.
        for (ServerLevel level : server.getAllLevels()) {
            // Every level gets the same day time, the Nether and the End included.
            level.setDayTime(targetDayTime);
        }

        // Weather is cleared only when no storm is running, so a storm's rain survives a night
        // skip.
        boolean stormActive = StormData.get(server.overworld()).isStormActive();
        if (!stormActive) {
            for (ServerLevel dimLevel : server.getAllLevels()) {
                // Zero clear time and zero rain time with both flags off stops rain and thunder at
                // once. The packets below show it on clients without a fade.
                dimLevel.setWeatherParameters(0, 0, false, false);
                // Push the cleared weather to clients.
                broadcastWeatherState(dimLevel, false, false);
            }
        }

        // Reset "time since last sleep" statistic for all suitcase players.
        for (ServerPlayer p : suitcase.players()) {
            // Resets the time-since-rest statistic for players in the suitcase, the same thing a
            // vanilla night skip does.
            p.resetStat(Stats.CUSTOM.get(Stats.TIME_SINCE_REST));
        }

        // Wake sleeping suitcase players.
        if (!wakingSuitcasePlayers) {
            // stopSleepInBed fires PlayerWakeUpEvent, which calls back into this method. The flag
            // stops that nested call from running the wake loop again, and finally clears it even
            // if a call throws.
            wakingSuitcasePlayers = true;
            try {
                for (ServerPlayer p : suitcase.players()) {
                    if (p.isSleeping()) {
                        p.stopSleepInBed(false, false);
                    }
                }
            } finally {
                wakingSuitcasePlayers = false;
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerWakeUp(PlayerWakeUpEvent event) {
        // Any server-side wake-up, in any dimension, reaches handleSuitcaseNightSkip, which
        // ignores every level except the suitcase.
        Player player = event.getEntity();
        if (player == null) return;
        if (!(player.level() instanceof ServerLevel suitcase)) return;
        if (!(player instanceof ServerPlayer)) return;

        handleSuitcaseNightSkip(suitcase);
    }

    private static void broadcastWeatherState(ServerLevel level, boolean raining, boolean thundering) {
        // Sends three vanilla game-event packets to the players in this dimension only: start or
        // stop rain, then rain level and thunder level set straight to 0 or 1. Clients change at
        // once instead of fading.
        level.getServer().getPlayerList().broadcastAll(new ClientboundGameEventPacket(
                raining ? ClientboundGameEventPacket.START_RAINING : ClientboundGameEventPacket.STOP_RAINING, 0.0F
        ), level.dimension());
        level.getServer().getPlayerList().broadcastAll(new ClientboundGameEventPacket(
                ClientboundGameEventPacket.RAIN_LEVEL_CHANGE, raining ? 1.0F : 0.0F
        ), level.dimension());
        level.getServer().getPlayerList().broadcastAll(new ClientboundGameEventPacket(
                ClientboundGameEventPacket.THUNDER_LEVEL_CHANGE, thundering ? 1.0F : 0.0F
        ), level.dimension());
    }

    /**
     * The same three packets for one player, used after a dimension change.
     */
    private static void sendWeatherStateToPlayer(ServerPlayer player, boolean raining, boolean thundering) {
        player.connection.send(new ClientboundGameEventPacket(
                raining ? ClientboundGameEventPacket.START_RAINING : ClientboundGameEventPacket.STOP_RAINING, 0.0F
        ));
        player.connection.send(new ClientboundGameEventPacket(
                ClientboundGameEventPacket.RAIN_LEVEL_CHANGE, raining ? 1.0F : 0.0F
        ));
        player.connection.send(new ClientboundGameEventPacket(
                ClientboundGameEventPacket.THUNDER_LEVEL_CHANGE, thundering ? 1.0F : 0.0F
        ));
    }

    // ==================== Storm management ====================

    public static void startStorm(ServerLevel level, StormData data) {
        // A storm started through this overload counts as manual; only the overworld tick starts
        // natural ones.
        startStorm(level, data, false);
    }

    /**
     * Example: nextInt(181) gives 100, so 520 seconds, which is 10400 ticks.
     */
    public static void startStorm(ServerLevel level, StormData data, boolean natural) {
        // Duration: 7-10 minutes real time = 8400-12000 game ticks (20 ticks/sec)
        int duration = (420 + level.random.nextInt(181)) * 20;
        long startTime = level.getGameTime();

        data.setStormActive(true);
        data.setStormStartTime(startTime);
        data.setStormDuration(duration);
        data.setStormEndTime(startTime + duration);
        // The storm id is the start game time. Shields store it in SHIELD_STORM_ID, and endStorm
        // and login use it to match shields to the storm that granted them.
        data.setStormId(startTime);
        data.setCurrentStormNatural(natural);
        // -1 clears any pending schedule, so a storm cannot be scheduled while one is already
        // running.
        data.setNextStormScheduledTick(-1L);

        // Server-side instant weather state (straight to full)
        level.setWeatherParameters(0, duration, true, true);
        // Current and previous rain and thunder levels are both set to 1, so the server does not
        // spend ticks fading in.
        level.rainLevel = 1.0F;
        level.oRainLevel = 1.0F;
        level.thunderLevel = 1.0F;
        level.oThunderLevel = 1.0F;

        // Sync suitcase weather immediately
        syncStormToSuitcase(level, data);

        // Client-side instant weather state
        broadcastWeatherState(level, true, true);
        ServerLevel suitcaseLevel = level.getServer().getLevel(PlacedSuitcaseBlock.SUITCASE_DIM);
        if (suitcaseLevel != null) {
            suitcaseLevel.rainLevel = 1.0F;
            suitcaseLevel.oRainLevel = 1.0F;
            suitcaseLevel.thunderLevel = 1.0F;
            suitcaseLevel.oThunderLevel = 1.0F;
            broadcastWeatherState(suitcaseLevel, true, true);
        }

        // Every player in every dimension is told about the state change, not only players in the
        // overworld.
        PacketDistributor.sendToAllPlayers(new StormStatePayload(true, true));
    }

    /**
     * Called every tick of an active storm and once at its start, so the suitcase's rain time
     * counts down with the storm.
     */
    public static void syncStormToSuitcase(ServerLevel level, StormData data) {
        ServerLevel suitcaseLevel = level.getServer().getLevel(PlacedSuitcaseBlock.SUITCASE_DIM);
        if (suitcaseLevel != null) {
            // Use real remaining ticks (game time diff), not daytime diff
            int remaining = (int)(data.getStormEndTime() - level.getGameTime());
            suitcaseLevel.setWeatherParameters(0, remaining, true, true);
        }
    }

    public static void endStorm(ServerLevel level, StormData data) {
        // The id is read before it is reset to -1 further down, so the shield clean-up below still
        // matches the storm that just ended.
        long stormId = data.getStormId();

        // 自然风暴结束：第20天起设定下次自然风暴时刻，否则清零
        if (data.isCurrentStormNatural()) {
            // From day 20 on, an ending natural storm stores a next natural tick 36000 to 48000
            // game ticks ahead; before that the value is reset to 0.
            if (level.getDayTime() / 24000L >= 20L) {
                long wait = 36000 + level.random.nextInt(12001);
                data.setNextNaturalStormTick(level.getGameTime() + wait);
            } else {
                data.setNextNaturalStormTick(0L);
            }
        }

        data.setStormActive(false);
        // The last end is stored in day time, which scheduleStormNext compares against day time.
        data.setLastStormEndTime(level.getDayTime());
        data.setStormId(-1L);
        data.setCurrentStormNatural(false);
        // -1 means the next natural-mode overworld tick sees no schedule and calls
        // scheduleStormNext.
        data.setNextStormScheduledTick(-1L);

        // Server-side clear weather
        level.setWeatherParameters(6000, 0, false, false);

        // Sync suitcase
        ServerLevel suitcaseLevel = level.getServer().getLevel(PlacedSuitcaseBlock.SUITCASE_DIM);
        // The suitcase gets the same 6000-tick clear spell as the overworld.
        if (suitcaseLevel != null) {
            suitcaseLevel.setWeatherParameters(6000, 0, false, false);
        }

        // Client-side instant clear
        broadcastWeatherState(level, false, false);
        if (suitcaseLevel != null) {
            broadcastWeatherState(suitcaseLevel, false, false);
        }

        // Server-side rain/thunder level instant clear
        level.rainLevel = 0.0F;
        level.oRainLevel = 0.0F;
        level.thunderLevel = 0.0F;
        level.oThunderLevel = 0.0F;
        if (suitcaseLevel != null) {
            suitcaseLevel.rainLevel = 0.0F;
            suitcaseLevel.oRainLevel = 0.0F;
            suitcaseLevel.thunderLevel = 0.0F;
            suitcaseLevel.oThunderLevel = 0.0F;
        }

        // Remove shields granted by this storm
        for (var player : level.getServer().getPlayerList().getPlayers()) {
            // Only shields tagged with this storm's id are taken away, along with the effect and
            // the buff set from clearShieldBuffs. Shields tagged with another id are left alone.
            if (player.getData(ModAttachments.HAS_SHIELD)) {
                long shieldStormId = player.getData(ModAttachments.SHIELD_STORM_ID);
                if (shieldStormId == stormId) {
                    player.setData(ModAttachments.HAS_SHIELD, false);
                    player.setData(ModAttachments.SHIELD_STORM_ID, -1L);
                    player.removeEffect(ModEffects.SHIELD);
                    clearShieldBuffs(player);
                }
            }
        }

        // 清除所有玩家物品的故障标记
        for (var player : level.getServer().getPlayerList().getPlayers()) {
            // Glitch marks are stripped from every online player's inventory. The batch timers are
            // cleared too, so the next storm marks right away.
            clearPlayerGlitch(player);
        }
        GLITCH_BATCH_TICKS.clear();

        // 清除生物的风暴效果
        clearAllMobStormBuffs(level);
        // Suitcase mobs are cleared as well, since they took the same buffs through
        // processMobStormEffects.
        if (suitcaseLevel != null) clearAllMobStormBuffs(suitcaseLevel);

        // Broadcast storm end to all players
        PacketDistributor.sendToAllPlayers(new StormStatePayload(false, true));
    }

    /**
     * Used in place of mob storm effects when the config disables storms in the suitcase. It runs
     * every 4 ticks, so anything a player brings in is wiped within 4 ticks.
     */
    private static void clearSuitcaseStormEffects(ServerLevel level) {
        clearAllMobStormBuffs(level);
        for (var player : level.getServer().getPlayerList().getPlayers()) {
            if (player.level().dimension() != PlacedSuitcaseBlock.SUITCASE_DIM) continue;
            clearStormSyndrome(player);
            player.setData(ModAttachments.STORM_RAIN_PROGRESS, 0.0);
        }
    }

    /**
     * Monsters lose the five storm buffs and their progress tag. Other non-player living entities
     * lose wither, slowness and weakness. These effects are removed whatever their source, a
     * potion included.
     */
    private static void clearAllMobStormBuffs(ServerLevel level) {
        for (var entity : level.getAllEntities()) {
            if (entity instanceof Monster monster) {
                monster.removeEffect(MobEffects.DAMAGE_BOOST);
                monster.removeEffect(MobEffects.MOVEMENT_SPEED);
                monster.removeEffect(MobEffects.FIRE_RESISTANCE);
                monster.removeEffect(MobEffects.DAMAGE_RESISTANCE);
                monster.removeEffect(MobEffects.ABSORPTION);
                monster.getPersistentData().remove("reverse_mc_storm_progress");
            }
            if (entity instanceof LivingEntity living && !(entity instanceof Player) && !(entity instanceof Monster)) {
                living.removeEffect(MobEffects.WITHER);
                living.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
                living.removeEffect(MobEffects.WEAKNESS);
            }
        }
    }

    /**
     * Removes the ten effects tied to a shield; it is called when a storm ends and takes the
     * shield away.
     */
    private static void clearShieldBuffs(Player player) {
        player.removeEffect(MobEffects.GLOWING);
        player.removeEffect(MobEffects.ABSORPTION);
        player.removeEffect(MobEffects.HEALTH_BOOST);
        player.removeEffect(MobEffects.NIGHT_VISION);
        player.removeEffect(MobEffects.FIRE_RESISTANCE);
        player.removeEffect(MobEffects.DAMAGE_RESISTANCE);
        player.removeEffect(MobEffects.JUMP);
        player.removeEffect(MobEffects.DAMAGE_BOOST);
        player.removeEffect(MobEffects.MOVEMENT_SPEED);
        player.removeEffect(MobEffects.DIG_SPEED);
    }

    /**
     * Runs every 4 overworld ticks. Players are taken from the whole server and filtered down to
     * the overworld and the suitcase, so players in the suitcase are handled here as well.
     */
    private static void tickStormEffects(ServerLevel level, StormData data) {
        // Players
        for (var player : level.getServer().getPlayerList().getPlayers()) {
            if (!isPlayerInOverworldOrSuitcase(player)) continue;
            // The pigeon-zone check uses the player's own level, so a suitcase player is checked
            // against suitcase pigeons.
            if (isInPigeonProtectionZone((ServerLevel) player.level(), player.blockPosition())) continue;

            // 持护盾的玩家跳过风暴处理
            if (player.getData(ModAttachments.HAS_SHIELD)) {
                long shieldStormId = player.getData(ModAttachments.SHIELD_STORM_ID);
                if (shieldStormId != data.getStormId()) {
                    // 护盾不属于当前风暴时同样跳过
                }
                continue;
            }
            // 佩戴面具或免疫玩家
            if (isWearingMask(player)) continue;
            // Immune players have their progress and syndrome wiped on each pass and are otherwise
            // left out.
            if (SuitcaseWorldConfig.isImmunePlayer(player.getUUID())) {
                if (player.getData(ModAttachments.STORM_RAIN_PROGRESS) > 0
                        || player.getData(ModAttachments.STORM_SYNDROME_LEVEL) > 0) {
                    clearStormSyndrome(player);
                    player.setData(ModAttachments.STORM_RAIN_PROGRESS, 0.0);
                }
                continue;
            }

            boolean inSuitcase = player.level().dimension() == PlacedSuitcaseBlock.SUITCASE_DIM;

            // 跨维度传送期间跳过风暴处理
            if (PlacedSuitcaseBlock.isTransitioning(player.getUUID())) {
                // Players in the middle of a suitcase transition are skipped, so a dimension
                // change cannot add progress partway through.
                continue;
            }

            if (data.isStormActive()) {
                // Progress rises by 1 per pass and a pass comes every 4 ticks, so 100 passes,
                // which is 400 ticks or 20 seconds of exposure, bring on syndrome level 1.
                double progress = player.getData(ModAttachments.STORM_RAIN_PROGRESS);
                int syndromeLevel = player.getData(ModAttachments.STORM_SYNDROME_LEVEL);

                // Once a syndrome exists, progress stays where it is: applySyndromeLevel reset it
                // to 0 when level 1 began, and it does not build up again until the syndrome is
                // gone.
                if (progress < 100.0 && syndromeLevel <= 0) {
                    // 在箱内或任一手持平衡伞时不累积进度
                    if (!inSuitcase
                            && !player.getMainHandItem().is(ModItems.EQUILIBRIUM_UMBRELLA.get())
                            && !player.getOffhandItem().is(ModItems.EQUILIBRIUM_UMBRELLA.get())) {
                        progress = Math.min(100.0, progress + 1.0);
                        player.setData(ModAttachments.STORM_RAIN_PROGRESS, progress);
                        if (progress >= 100.0) {
                            // Level 1 resets progress to 0 inside applySyndromeLevel, unless a
                            // command-set syndrome makes applyStormSyndrome return early.
                            applyStormSyndrome(player, 1);
                        }
                    }
                }
            } else {
                // This branch only runs between storms in natural mode. Progress then drops by 1
                // per pass, so 50 progress fades in 200 ticks.
                double progress = player.getData(ModAttachments.STORM_RAIN_PROGRESS);
                int syndromeLevel = player.getData(ModAttachments.STORM_SYNDROME_LEVEL);
                if (progress > 0 && syndromeLevel <= 0) {
                    progress = Math.max(0.0, progress - 1.0);
                    player.setData(ModAttachments.STORM_RAIN_PROGRESS, progress);
                }
            }
        }

        // 怪物与生物风暴效果
        processMobStormEffects(level, data);
    }

    /**
     * 仅在等级不符或剩余时间低于 {@code renewAt} 时重新添加效果，避免每 tick 重复添加。
     */
    private static void renewStormEffect(LivingEntity entity, Holder<MobEffect> effect,
                                         int duration, int amplifier, int renewAt) {
        // An effect is re-added only when it is missing, has a different amplifier or has fewer
        // than renewAt ticks left. Example: 60 ticks, renew at 24, called every 4 ticks, so it is
        // re-added roughly every 36 ticks. Each effect is non-ambient with particles and icon
        // shown.
        MobEffectInstance current = entity.getEffect(effect);
        if (current == null || current.getAmplifier() != amplifier || current.getDuration() < renewAt) {
            entity.addEffect(new MobEffectInstance(effect, duration, amplifier, false, true, true));
        }
    }

    /**
     * Strength III (amplifier 2), plus Speed, Fire Resistance, Resistance and Absorption at level
     * I. All run for 60 ticks and are renewed below 24.
     */
    private static void applyMonsterStormBuffs(Monster monster) {
        renewStormEffect(monster, MobEffects.DAMAGE_BOOST, 60, 2, 24);
        renewStormEffect(monster, MobEffects.MOVEMENT_SPEED, 60, 0, 24);
        renewStormEffect(monster, MobEffects.FIRE_RESISTANCE, 60, 0, 24);
        renewStormEffect(monster, MobEffects.DAMAGE_RESISTANCE, 60, 0, 24);
        renewStormEffect(monster, MobEffects.ABSORPTION, 60, 0, 24);
    }

    /**
     * Shared by the overworld, through tickStormEffects, and the suitcase tick. In both cases data
     * is the overworld's StormData.
     */
    private static void processMobStormEffects(ServerLevel level, StormData data) {
        for (var entity : level.getAllEntities()) {
            if (!(entity instanceof LivingEntity living)) continue;
            if (entity instanceof Player) continue;

            // 气象信鸽保护区内的实体获得护盾效果
            if (isInAnyPigeonZone(level, living.getBoundingBox())) {
                // 续期护盾并移除所有有害效果
                renewStormEffect(living, ModEffects.SHIELD, 80, 0, 30);
                // The active effects are copied first, because removeEffect changes the live
                // collection being iterated.
                for (MobEffectInstance instance : new ArrayList<>(living.getActiveEffects())) {
                    if (!instance.getEffect().value().isBeneficial()) {
                        living.removeEffect(instance.getEffect());
                    }
                }
                // Entities in a pigeon zone skip all storm logic and keep a renewed shield.
                continue;
            }

            if (entity instanceof Monster monster) {
                // 风暴结束时清除怪物风暴效果
                if (!data.isStormActive()) {
                    // Between storms monsters lose their buffs and their progress goes back to 0.
                    monster.removeEffect(MobEffects.DAMAGE_BOOST);
                    monster.removeEffect(MobEffects.MOVEMENT_SPEED);
                    monster.removeEffect(MobEffects.FIRE_RESISTANCE);
                    monster.removeEffect(MobEffects.DAMAGE_RESISTANCE);
                    monster.removeEffect(MobEffects.ABSORPTION);
                    // 重置风暴期间的雨水渐进计时
                    monster.getPersistentData().putDouble("reverse_mc_storm_progress", 0.0);
                    continue;
                }

                // 风暴中渐进获得 buff
                double mobProgress = monster.getPersistentData().getDouble("reverse_mc_storm_progress");
                // A monster at 100 keeps its buffs renewed and has a 10% chance per pass of a dust
                // plume above its feet.
                if (mobProgress >= 100.0) {
                    applyMonsterStormBuffs(monster);
                    if (level.random.nextFloat() < 0.1f) {
                        level.sendParticles(ParticleTypes.DUST_PLUME,
                                monster.getX(), monster.getY() + 1.0, monster.getZ(),
                                2, 0.3, 0.3, 0.3, 0.0);
                    }
                    continue;
                }
                // 累积进度（每次 +1.0）
                mobProgress = Math.min(100.0, mobProgress + 1.0);
                // Monster progress lives in persistent NBT, so it survives saving. At +1 every 4
                // ticks a monster is buffed after 400 ticks in the storm.
                monster.getPersistentData().putDouble("reverse_mc_storm_progress", mobProgress);
                if (mobProgress >= 100.0) {
                    applyMonsterStormBuffs(monster);
                }
                continue;
            }

            if (entity instanceof Monster || entity instanceof Player) continue;

            // 中立/被动生物风暴效果：有效期 200 tick，剩余不足 60 tick 时续期
            if (!data.isStormActive()) {
                // Between storms, passive and neutral mobs lose the three debuffs.
                living.removeEffect(MobEffects.WITHER);
                living.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
                living.removeEffect(MobEffects.WEAKNESS);
                continue;
            }
            // Debuffs last 200 ticks and are renewed when under 60, so each one is re-added
            // roughly every 140 ticks during a storm.
            renewStormEffect(living, MobEffects.WITHER, 200, 0, 60);
            renewStormEffect(living, MobEffects.MOVEMENT_SLOWDOWN, 200, 0, 60);
            renewStormEffect(living, MobEffects.WEAKNESS, 200, 0, 60);
        }
    }

    // ==================== Equilibrium umbrella light sources ====================

    // 平衡伞光源：每维度每实体记录放置的 LIGHT 位置。每 tick 为亮灯的持伞玩家和掉落的伞放置
    // 光源方块，位移超过 1.2 格时放新移旧，不再持伞或掉落物消失时撤光。
    private static final Map<ResourceKey<Level>, Map<UUID, BlockPos>> LIGHT_POSITIONS = new HashMap<>();
    /**
     * 1.2 blocks squared; placeLight compares squared distances, so it never takes a square root.
     */
    private static final double LIGHT_MOVE_MIN_DIST_SQ = 1.44;

    private static void tickLightSources(ServerLevel level) {
        // The per-dimension map is created on first use. keep collects the UUIDs that should have
        // a light this tick, and every other entry is removed at the end.
        Map<UUID, BlockPos> lights = LIGHT_POSITIONS.computeIfAbsent(level.dimension(), k -> new HashMap<>());
        Set<UUID> keep = new HashSet<>();
        // 玩家主/副手持伞
        for (Player player : level.players()) {
            boolean umbrellaHeld = player.getMainHandItem().is(ModItems.EQUILIBRIUM_UMBRELLA.get())
                    || player.getOffhandItem().is(ModItems.EQUILIBRIUM_UMBRELLA.get());
            // A held umbrella gives light only while its light is switched on.
            if (umbrellaHeld && EquilibriumUmbrellaItem.isLightOn(player)) {
                placeLight(level, lights, player, player.blockPosition());
                keep.add(player.getUUID());
            }
        }
        // 地面掉落的伞物品也亮起
        for (Entity entity : level.getAllEntities()) {
            // A dropped umbrella item always gives light, with no switch check.
            if (entity instanceof ItemEntity itemEntity && !itemEntity.isRemoved()
                    && itemEntity.getItem() != null && !itemEntity.getItem().isEmpty()
                    && itemEntity.getItem().is(ModItems.EQUILIBRIUM_UMBRELLA.get())) {
                placeLight(level, lights, itemEntity, itemEntity.blockPosition());
                keep.add(entity.getUUID());
            }
        }
        // 撤光：不再持伞或掉落物已消失
        var it = lights.entrySet().iterator();
        // The block is removed only if it is still a light block, so anything put in its place
        // since then stays.
        while (it.hasNext()) {
            var e = it.next();
            if (!keep.contains(e.getKey())) {
                BlockPos pos = e.getValue();
                if (pos != null && level.getBlockState(pos).is(Blocks.LIGHT)) {
                    level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                }
                it.remove();
            }
        }
    }

    /**
     * Leaves the old light alone when the new target is the same spot or the entity has moved 1.2
     * blocks or less from the old light's centre. Otherwise the old light is removed and a new one
     * placed.
     */
    private static void placeLight(ServerLevel level, Map<UUID, BlockPos> lights, Entity entity, BlockPos pos) {
        UUID id = entity.getUUID();
        BlockPos target = findLightPos(level, pos);
        if (target == null) return; // 附近无处可放，跳过

        BlockPos last = lights.get(id);
        if (last != null) {
            // 新目标与旧位置相同 → 原地保持，无需操作
            if (target.equals(last)) return;
            // 阈值内（不足 1.2 格）→ 保持旧位置，减少闪烁
            double dx = entity.getX() - (last.getX() + 0.5);
            // Example: old light at (10,64,10) and entity at (11.2,64.3,10.5) gives 0.7, -0.2 and
            // 0, which is 0.53 squared, under 1.44, so the old light stays.
            double dy = entity.getY() - (last.getY() + 0.5);
            double dz = entity.getZ() - (last.getZ() + 0.5);
            if (dx * dx + dy * dy + dz * dz <= LIGHT_MOVE_MIN_DIST_SQ) return;
            // 撤旧放新
            if (level.getBlockState(last).is(Blocks.LIGHT)) {
                level.setBlock(last, Blocks.AIR.defaultBlockState(), 3);
            }
        }
        level.setBlock(target, Blocks.LIGHT.defaultBlockState(), 3);
        lights.put(id, target.immutable());
    }

    /** 在实体位置附近找到可替换的方块位置放置光源，找不到则返回 null。 */
    private static BlockPos findLightPos(ServerLevel level, BlockPos pos) {
        // Tries the entity's own block, then above, below, north, south, east and west, and
        // returns the first spot that is air, an existing light or replaceable non-liquid
        // non-fire. It returns null when the entity is outside build height or none of the seven
        // fits.
        if (pos.getY() < level.getMinBuildHeight() || pos.getY() >= level.getMaxBuildHeight()) return null; // 越界拒绝放
        BlockPos[] candidates = {
                pos, pos.above(), pos.below(),
                pos.north(), pos.south(), pos.east(), pos.west()
        };
        for (BlockPos p : candidates) {
            if (p.getY() < level.getMinBuildHeight() || p.getY() >= level.getMaxBuildHeight()) continue; // 候选越界跳过
            BlockState cur = level.getBlockState(p);
            // 可放置：空气 / 已是 LIGHT / 可替换且不是液体或火
            boolean placeable = cur.isAir()
                    || cur.is(Blocks.LIGHT)
                    || (cur.canBeReplaced() && !cur.liquid() && !cur.is(Blocks.FIRE));
            if (placeable) return p;
        }
        return null;
    }

    // ==================== Pigeon zone protection ====================

    private static final Map<ResourceKey<Level>, Set<BlockPos>> PIGEON_POSITIONS = new HashMap<>();

    // 信鸽保护区半径（区块）：默认 2；信鸽下方为 WEATHER_DOVE_BASE 时为 5。
    private static final int PIGEON_ZONE_CHUNK_RADIUS = 2;
    /**
     * Used when the block under the pigeon is a WEATHER_DOVE_BASE.
     */
    private static final int PIGEON_ZONE_CHUNK_HALF_BOOSTED = 5;

    /**
     * 信鸽下方方块为 WEATHER_DOVE_BASE 时返回 5，否则返回 2。
     */
    public static int getPigeonZoneRadius(ServerLevel level, BlockPos pigeonPos) {
        // The radius is read from the block below on every call, so removing or placing the base
        // changes the zone straight away.
        BlockPos below = pigeonPos.below();
        BlockState state = level.getBlockState(below);
        if (state.is(ModBlocks.WEATHER_DOVE_BASE.get())) {
            return PIGEON_ZONE_CHUNK_HALF_BOOSTED;
        }
        return PIGEON_ZONE_CHUNK_RADIUS;
    }

    public static void registerPigeon(ServerLevel level, BlockPos pos) {
        // Positions are kept only in memory and cleared at server stop, so the set holds only what
        // has been registered since the server started.
        PIGEON_POSITIONS.computeIfAbsent(level.dimension(), k -> new HashSet<>()).add(pos.immutable());
    }

    public static void unregisterPigeon(ServerLevel level, BlockPos pos) {
        // The stored positions are immutable copies; BlockPos equality is by value, so a mutable
        // pos also removes them.
        Set<BlockPos> positions = PIGEON_POSITIONS.get(level.dimension());
        if (positions != null) {
            positions.remove(pos);
        }
    }

    /** 信鸽保护区包围盒：按区块对齐，竖直方向不限。 */
    private static AABB pigeonZoneBox(ServerLevel level, BlockPos center) {
        // The zone is aligned to chunks. Example: pigeon at x 37 is chunk 2; radius 2 covers
        // chunks 0 to 4, which is x 0 to 80. Radius 5 covers chunks -3 to 6, which is x -48 to
        // 112, ten chunks with the extra one on the low side.
        int radius = getPigeonZoneRadius(level, center);
        int cx = center.getX() >> 4;
        int cz = center.getZ() >> 4;
        // radius=2: 区块偏移 [-2, +2]（5x5）；radius=5: 区块偏移 [-5, +4]（10x10）
        int minChunkOffset = -radius;
        int maxChunkOffset = radius <= 2 ? radius : radius - 1;
        double minX = (cx + minChunkOffset) * 16.0;
        double maxX = (cx + maxChunkOffset + 1) * 16.0;
        double minZ = (cz + minChunkOffset) * 16.0;
        double maxZ = (cz + maxChunkOffset + 1) * 16.0;
        // Infinite y bounds make each zone a column from the build bottom to the build top.
        return new AABB(minX, Double.NEGATIVE_INFINITY, minZ,
                maxX, Double.POSITIVE_INFINITY, maxZ);
    }

    /** 包围盒与任一已启用信鸽的保护区相交。 */
    private static boolean isInAnyPigeonZone(ServerLevel level, AABB box) {
        // Only registered positions whose block entity is an enabled pigeon count. A disabled or
        // removed pigeon stays registered but is ignored until its block entity passes again.
        Set<BlockPos> positions = PIGEON_POSITIONS.get(level.dimension());
        if (positions == null || positions.isEmpty()) return false;
        for (BlockPos center : positions) {
            if (level.getBlockEntity(center) instanceof cn.lanvovik.reverse_mc.block.entity.MeteorologicalPigeonBlockEntity pigeon
                    && pigeon.isEnabled()) {
                AABB zone = pigeonZoneBox(level, center);
                // Overlap is tested on x and z only, with 0.001 of slack, so a box that just
                // touches a zone edge counts as inside.
                if (box.maxX > zone.minX - 0.001 && box.minX < zone.maxX + 0.001
                        && box.maxZ > zone.minZ - 0.001 && box.minZ < zone.maxZ + 0.001) {
                    return true;
                }
            }
        }
        return false;
    }

    /** 方块位置（按玩家大小的盒子）是否在任一已启用信鸽的保护区内。 */
    private static boolean isInPigeonProtectionZone(ServerLevel level, BlockPos pos) {
        // Tests a player-sized box, 0.8 wide and 1.8 tall, standing on pos. Example: block x 79
        // gives 79.1 to 79.9, which is inside a zone ending at 80.
        return isInAnyPigeonZone(level, new AABB(
                pos.getX() + 0.1, pos.getY(), pos.getZ() + 0.1,
                pos.getX() + 0.9, pos.getY() + 1.8, pos.getZ() + 0.9));
    }

    /**
     * The list last sent per dimension, which syncPigeonZonesToClients compares against so it only
     * sends on change.
     */
    private static final Map<ResourceKey<Level>, List<PigeonZonesPayload.PigeonZoneEntry>> LAST_SENT_PIGEON_ZONES = new HashMap<>();

    private static void syncPigeonZonesToClients(ServerLevel level) {
        // Every 10 ticks. The zones are sent to the players in the dimension when the sorted list
        // changed, and also every 200 ticks while the list is not empty.
        long gameTime = level.getGameTime();
        if (gameTime % 10 != 0) return;

        Set<BlockPos> positions = PIGEON_POSITIONS.get(level.dimension());
        List<PigeonZonesPayload.PigeonZoneEntry> active = new ArrayList<>();
        if (positions != null) {
            for (BlockPos center : positions) {
                if (level.getBlockEntity(center) instanceof cn.lanvovik.reverse_mc.block.entity.MeteorologicalPigeonBlockEntity pigeon
                        && pigeon.isEnabled()) {
                    int radius = getPigeonZoneRadius(level, center);
                    active.add(new PigeonZonesPayload.PigeonZoneEntry(center.immutable(), radius));
                }
            }
        }

        // 排序确保列表内容可比较（集合迭代顺序不确定）
        active.sort((a, b) -> {
            // Sorted by x and then z, so the same zones always come out in the same order and
            // equals can compare lists.
            int cmp = Integer.compare(a.pos().getX(), b.pos().getX());
            if (cmp != 0) return cmp;
            return Integer.compare(a.pos().getZ(), b.pos().getZ());
        });

        List<PigeonZonesPayload.PigeonZoneEntry> last = LAST_SENT_PIGEON_ZONES.get(level.dimension());
        // Records compare position and radius. On the first call last is null, so even an empty
        // list is sent once.
        boolean changed = !active.equals(last);
        boolean periodicSync = gameTime % 200 == 0 && !active.isEmpty();

        if (changed || periodicSync) {
            LAST_SENT_PIGEON_ZONES.put(level.dimension(), active);
            PacketDistributor.sendToPlayersInDimension(level,
                    new PigeonZonesPayload(level.dimension(), active));
        }
    }

    private static void sendPigeonZonesToPlayer(ServerPlayer player) {
        // Sends the current zones to one player at once, unsorted and without touching
        // LAST_SENT_PIGEON_ZONES. It is used at login and after a dimension change.
        ServerLevel level = player.serverLevel();
        Set<BlockPos> positions = PIGEON_POSITIONS.get(level.dimension());
        List<PigeonZonesPayload.PigeonZoneEntry> active = new ArrayList<>();
        if (positions != null) {
            for (BlockPos center : positions) {
                if (level.getBlockEntity(center) instanceof cn.lanvovik.reverse_mc.block.entity.MeteorologicalPigeonBlockEntity pigeon
                        && pigeon.isEnabled()) {
                    int radius = getPigeonZoneRadius(level, center);
                    active.add(new PigeonZonesPayload.PigeonZoneEntry(center.immutable(), radius));
                }
            }
        }
        PacketDistributor.sendToPlayer(player,
                new PigeonZonesPayload(level.dimension(), active));
    }

    // ==================== 收音机：重发 & 坐标注册 ====================

    private static final Map<ResourceKey<Level>, Set<BlockPos>> RADIO_POSITIONS = new HashMap<>();
    /**
     * Distance from the radio's block centre within which a player gets the music again.
     */
    private static final double RADIO_AUDIBLE_RANGE = 64.0;

    public static void registerRadio(ServerLevel level, BlockPos pos) {
        // Held only in memory like the pigeon set, and cleared at server stop.
        RADIO_POSITIONS.computeIfAbsent(level.dimension(), k -> new HashSet<>()).add(pos.immutable());
    }

    public static void unregisterRadio(ServerLevel level, BlockPos pos) {
        Set<BlockPos> positions = RADIO_POSITIONS.get(level.dimension());
        if (positions != null) {
            positions.remove(pos);
        }
    }

    /** 切换维度后向玩家重发其范围内正在播放的收音机音轨。 */
    private static void resendRadioMusicToPlayer(ServerPlayer player) {
        // For every registered radio within 64 blocks whose block entity is still playing, the
        // player is sent the song as a level event packet. Only the arriving player receives it.
        ServerLevel level = player.serverLevel();
        Set<BlockPos> positions = RADIO_POSITIONS.get(level.dimension());
        if (positions == null || positions.isEmpty()) return;
        double sqRange = RADIO_AUDIBLE_RANGE * RADIO_AUDIBLE_RANGE;
        for (BlockPos pos : positions) {
            if (player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) > sqRange) continue;
            if (!(level.getBlockEntity(pos) instanceof cn.lanvovik.reverse_mc.block.entity.RadioBlockEntity radio)) continue;
            if (!radio.isPlaying()) continue;
            radio.getSongId(level).ifPresent(id ->
                    player.connection.send(new net.minecraft.network.protocol.game.ClientboundLevelEventPacket(
                            1010, pos, id, false)));
        }
    }

    // ==================== 预兆症候群 ====================

    private static boolean isPlayerInOverworldOrSuitcase(ServerPlayer player) {
        // The two dimensions that storms affect.
        return player.level().dimension() == Level.OVERWORLD
                || player.level().dimension() == PlacedSuitcaseBlock.SUITCASE_DIM;
    }

    public static int currentStage(Player player) {
        // The stage attachment. It stays 0 when there is no syndrome, which matches the stage
        // value used with level 5.
        return player.getData(ModAttachments.STORM_SYNDROME_STAGE);
    }

    /** 读取本次症候群随机分配的 4 阶段槽（null = 尚未初始化）。 */
    private static int[] loadStageRoll(Player player) {
        // A missing tag reads as an empty array, so anything other than four entries counts as not
        // rolled yet.
        int[] stored = player.getPersistentData().getIntArray("reverse_mc_syndrome_stages");
        return stored.length == 4 ? stored : null;
    }

    private static void saveStageRoll(Player player, int[] roll) {
        player.getPersistentData().putIntArray("reverse_mc_syndrome_stages", roll);
    }

    /**
     * 解析某病级对应的阶段。病级5 固定返回阶段0。
     * 阶段槽尚未初始化时延迟生成。
     */
    private static int resolveStageForLevel(Player player, int level) {
        // Level 5 always maps to STAGE_LEVEL5. Levels 1 to 4 index the stored roll, which is
        // rolled and saved the first time it is needed: level 3 reads roll[2]. clearStormSyndrome
        // removes the roll, so each new syndrome rolls again.
        if (level >= 5) return SyndromeStages.STAGE_LEVEL5;
        int[] roll = loadStageRoll(player);
        if (roll == null) {
            roll = SyndromeStages.rollFourStages(player.level().getRandom());
            saveStageRoll(player, roll);
        }
        return roll[level - 1];
    }

    public static void applyStormSyndrome(Player player, int level) {
        // 指令设定的症候群不受病级递进（及其随机阶段）支配
        if (player.getPersistentData().getInt("reverse_mc_syndrome_command") == 1) return;
        // Reached only when the flag is not 1, so removing it just tidies leftover values.
        player.getPersistentData().remove("reverse_mc_syndrome_command");
        applySyndromeLevel(player, level, resolveStageForLevel(player, level));
    }

    public static void forceStormSyndromeStage(ServerPlayer player, int requested) {
        // 阶段0 只能与病级5 匹配；其他阶段落在病级1
        int level = (requested == SyndromeStages.STAGE_LEVEL5) ? 5 : 1;
        // Mark as command-controlled BEFORE applySyndromeLevel
        player.getPersistentData().putInt("reverse_mc_syndrome_command", 1);
        // 先退出既有阶段效果
        if (player.getData(ModAttachments.STORM_SYNDROME_LEVEL) > 0) {
            // applySyndromeLevel does not run exit hooks, so the previous stage's handlers and
            // debuffs are undone here before it is overwritten.
            SyndromeStageHandlers.onStageExit(player, currentStage(player));
            SyndromeStageDebuffs.clearStageDebuffs(player, currentStage(player));
        }
        applySyndromeLevel(player, level, requested == 0
                ? 0 : requested);
    }

    private static void applySyndromeLevel(Player player, int level, int stage) {
        // Writes level, a timer derived from the stage, the stage itself and a cleared banned
        // action, then applies the stage debuffs. Callers must exit any earlier stage first. Only
        // level 1 resets rain progress.
        player.setData(ModAttachments.STORM_SYNDROME_LEVEL, level);
        player.setData(ModAttachments.STORM_SYNDROME_TIMER,
                SyndromeStages.timerTicks(stage));
        player.setData(ModAttachments.STORM_SYNDROME_STAGE, stage);
        player.setData(ModAttachments.STORM_SYNDROME_BANNED_ACTION, 0);
        if (level == 1) {
            player.setData(ModAttachments.STORM_RAIN_PROGRESS, 0.0);
        }
        SyndromeStageDebuffs.applyStageDebuffs(player, stage);
    }

    /** 服务端 tick：箱内岛屿加载与箱子传送过渡。 */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Every server tick the suitcase island loader and any pending suitcase transitions are
        // advanced.
        cn.lanvovik.reverse_mc.block.SuitcaseIslandLoader.tick(event.getServer());
        PlacedSuitcaseBlock.tickTransitions(event.getServer());
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // The per-player server tick. In order it handles the handbook, suitcase forcing, gold
        // look, glitch marking, hats, mask, shield and zone cleansing, the syndrome timer and the
        // milk cooldown.
        Player player = event.getEntity();
        if (player.level().isClientSide()) return;

        // 授予雨水手册（仅一次）
        if (player instanceof ServerPlayer sp) tryGrantRainstormHandbook(sp);

        // 兜底：玩家身处箱内维度时确保已启用强制加载
        if (player.level().dimension() == PlacedSuitcaseBlock.SUITCASE_DIM
                && player.level() instanceof ServerLevel sl
                && !SuitcaseChunkLoader.isActivated(sl)) {
            // This covers a player who is in the suitcase before the dimension was ever activated,
            // which onServerStarted would not catch.
            SuitcaseChunkLoader.enableForcedLoading(sl);
        }

        if (player.level() instanceof ServerLevel playerLevel) {
            // 预兆期黄金注视：仅在主世界或未关闭风暴的箱内维度生效
            boolean goldEligibleDim = playerLevel.dimension() == Level.OVERWORLD
                    || (playerLevel.dimension() == PlacedSuitcaseBlock.SUITCASE_DIM
                            && !SuitcaseWorldConfig.isNoStorm());
            if (goldEligibleDim) {
                GoldRecipeCache.refresh(playerLevel);
                // Gold look needs the config switch, the pre-storm window, a non-immune player and
                // no shield effect. In every other case the cached targets are dropped, so the
                // next window starts by snapping straight to a target instead of easing in.
                if (StormBehaviorConfig.goldLook() && PreStormHelper.isPreStormWindow(playerLevel)
                        && !SuitcaseWorldConfig.isImmunePlayer(player.getUUID())
                        && !player.hasEffect(ModEffects.SHIELD)) {
                    tickStormGoldEffects(playerLevel, (ServerPlayer) player);
                } else {
                    GOLD_LOOK_TARGETS.remove(player.getUUID());
                    GOLD_LOOK_CURRENT.remove(player.getUUID());
                }
            } else {
                GOLD_LOOK_TARGETS.remove(player.getUUID());
                GOLD_LOOK_CURRENT.remove(player.getUUID());
            }
            // 故障物品标记
            if (player instanceof ServerPlayer serverPlayer) {
                // Glitch marking runs for every server player; tickGlitchMarking decides
                // eligibility itself.
                tickGlitchMarking(serverPlayer, playerLevel, playerLevel.getGameTime());
            }
        }

        // Tick equipped hat effects
        boolean wearingVanilla = player.getItemBySlot(EquipmentSlot.HEAD).is(ModItems.HAT.get());
        // The Curios head slot is checked only when that mod is loaded, and a hat in either slot
        // applies the effects.
        boolean wearingCurios = false;
        if (ModList.get().isLoaded("curios")) {
            wearingCurios = HatCuriosHelper.isWearingInHeadSlot(player, ModItems.HAT.get());
        }
        if (wearingVanilla || wearingCurios) {
            HatEffects.applyEffects(player);
        }

        // 面具：刚戴上时清除怪物仇恨，佩戴期间处理面具效果
        boolean wearingMask = isWearingMask(player);
        UUID maskId = player.getUUID();
        // MASK_WEARERS detects the tick a mask is put on, so mob targets are cleared once when it
        // goes on, not on every tick it is worn.
        boolean wasWearingMask = MASK_WEARERS.contains(maskId);
        if (wearingMask && !wasWearingMask) {
            MASK_WEARERS.add(maskId);
            clearMobTargetsOn(player);
        } else if (!wearingMask && wasWearingMask) {
            MASK_WEARERS.remove(maskId);
        }
        if (wearingMask) {
            // Runs every tick the mask is worn, including hunger, durability loss and glitch
            // damage.
            tickMaskEffects(player);
        }
        // Elchgeweih: 佩戴时不会冻结
        if (isWearingElchgeweih(player))
            player.setTicksFrozen(0);

        // 护盾或信鸽保护区：移除所有负面效果并清除症候群
        boolean inPigeonZone = isInPigeonProtectionZone((ServerLevel) player.level(), player.blockPosition());
        // A shield or a pigeon zone strips every harmful effect and the syndrome on every tick, so
        // no syndrome survives inside protection.
        if (player.getData(ModAttachments.HAS_SHIELD) || inPigeonZone) {
            for (MobEffectInstance instance : new ArrayList<>(player.getActiveEffects())) {
                if (!instance.getEffect().value().isBeneficial()) {
                    player.removeEffect(instance.getEffect());
                }
            }
            clearStormSyndrome(player);
            // 信鸽保护区内续期护盾效果
            if (inPigeonZone) {
                // The shield is renewed at 80 ticks when under 30, so it runs out within 80 ticks
                // of leaving the zone.
                renewStormEffect(player, ModEffects.SHIELD, 80, 0, 30);
            }
        }

        // Tick the storm syndrome
        int syndromeLevel = player.getData(ModAttachments.STORM_SYNDROME_LEVEL);
        // The syndrome timer counts down once per tick. When it reaches 0, a command-set syndrome
        // is cleared, level 5 ends in the punishment, and lower levels exit the stage and move up
        // one level.
        if (syndromeLevel > 0) {
            int stage = currentStage(player);

            // 每 tick 按阶段维持最大生命值修饰符
            updateMaxHealthModifier(player, stage);

            int timer = player.getData(ModAttachments.STORM_SYNDROME_TIMER);
            if (timer > 0) {
                player.setData(ModAttachments.STORM_SYNDROME_TIMER, timer - 1);
            }

            timer = player.getData(ModAttachments.STORM_SYNDROME_TIMER);
            // Example: level 2 expires, its stage exits and applyStormSyndrome(3) takes the stage
            // from roll[2].
            if (timer <= 0) {
                // 指令设定的症候群到期直接清除，不递进也不惩罚
                if (player.getPersistentData().getInt("reverse_mc_syndrome_command") == 1) {
                    clearStormSyndrome(player);
                } else if (syndromeLevel >= 5) {
                    // 病级5 超时：死亡惩罚
                    executeLevel5Punishment(player);
                } else {
                    // 退出当前阶段效果
                    SyndromeStageHandlers.onStageExit(player, stage);
                    SyndromeStageDebuffs.clearStageDebuffs(player, stage);
                    // 递进到下一病级（阶段取自已存的阶段槽）
                    applyStormSyndrome(player, syndromeLevel + 1);
                }
            }

            // Keep the mob effect in sync with the current level
            int currentLevel = player.getData(ModAttachments.STORM_SYNDROME_LEVEL);
            // Level and stage are read again, because the branch above may have cleared or
            // advanced them. The effect amplifier is level minus 1, for a 40-tick effect renewed
            // under 12.
            if (currentLevel > 0) {
                int currentStage = currentStage(player);
                renewStormEffect(player, ModEffects.STORM_SYNDROME,
                        40, currentLevel - 1, 12);
                SyndromeStageDebuffs.reapplyStageDebuffs(player, currentStage);
                if (player.level() instanceof ServerLevel serverLevel) {
                    SyndromeStageHandlers.tickStage(player, currentLevel, currentStage, serverLevel.getGameTime());
                }
            }
        }

        // 牛奶冷却
        int milkCd = player.getData(ModAttachments.MILK_COOLDOWN);
        // handleMilkDrink sets the cooldown to 600 and it counts down one per tick here, so milk
        // helps again after 30 seconds.
        if (milkCd > 0) {
            player.setData(ModAttachments.MILK_COOLDOWN, milkCd - 1);
        }
    }

    // ==================== 预兆期黄金注视与故障物品 ====================

    private static final Map<UUID, Vec3> GOLD_LOOK_TARGETS = new HashMap<>();
    /**
     * Game tick of each player's last gold scan, used to limit scans to one every 20 ticks.
     */
    private static final Map<UUID, Long> GOLD_LOOK_SCAN_TICKS = new HashMap<>();
    private static final Map<UUID, Vec3> GOLD_LOOK_CURRENT = new HashMap<>();
    /**
     * Both items and blocks must be within 10 blocks of the eyes to draw the gaze.
     */
    private static final double GOLD_LOOK_RANGE = 10.0;
    private static final long GOLD_LOOK_SCAN_INTERVAL = 20L;
    /**
     * The next batch comes 400 plus nextInt(200) ticks later, which is 400 to 599 ticks, or 20 to
     * 30 seconds.
     */
    private static final int GLITCH_BATCH_MIN_TICKS = 400;
    private static final int GLITCH_BATCH_RANDOM_TICKS = 200;
    /** 玩家下次故障物品标记的时刻（间隔 20-30 秒）。 */
    private static final Map<UUID, Long> GLITCH_BATCH_TICKS = new HashMap<>();

    /** 预兆期：玩家视线被拉向附近可见的黄金物品或方块。 */
    private static void tickStormGoldEffects(ServerLevel level, ServerPlayer player) {
        // Scans for a target every 20 ticks and keeps the result in between, so a picked-up item
        // can still hold the gaze until the next scan. Each tick the view eases toward the target.
        GoldRecipeCache.refresh(level);

        long gt = level.getGameTime();
        Long lastScan = GOLD_LOOK_SCAN_TICKS.get(player.getUUID());
        if (lastScan == null || gt - lastScan >= GOLD_LOOK_SCAN_INTERVAL) {
            GOLD_LOOK_SCAN_TICKS.put(player.getUUID(), gt);
            GOLD_LOOK_TARGETS.put(player.getUUID(), findGoldLookTarget(level, player));
        }

        Vec3 desired = GOLD_LOOK_TARGETS.get(player.getUUID());
        if (desired == null) {
            GOLD_LOOK_CURRENT.remove(player.getUUID());
            return;
        }

        Vec3 current = GOLD_LOOK_CURRENT.get(player.getUUID());
        Vec3 lookAt;
        if (current == null) {
            lookAt = desired;
        } else {
            // Moves 30% of the remaining way each tick: from 0 toward 10 it goes 3, 5.1, 6.57 and
            // so on. It snaps to the target once within 0.001 blocks, the square root of 1e-6.
            lookAt = current.lerp(desired, 0.3);
            if (lookAt.distanceToSqr(desired) < 1.0e-6) {
                lookAt = desired;
            }
        }
        GOLD_LOOK_CURRENT.put(player.getUUID(), lookAt);

        // The rotation is set on the server and a look-at packet is sent, so the client's camera
        // turns too.
        player.lookAt(EntityAnchorArgument.Anchor.EYES, lookAt);
        player.connection.send(new ClientboundPlayerLookAtPacket(
                EntityAnchorArgument.Anchor.EYES, lookAt.x, lookAt.y, lookAt.z));
    }

    private static Vec3 findGoldLookTarget(ServerLevel level, ServerPlayer player) {
        // Returns the centre of the nearest gold item entity or gold block within 10 blocks of the
        // eyes with a clear line of sight, or null. Items are scanned first and blocks may beat
        // them on distance.
        Vec3 eye = player.getEyePosition(1.0F);
        Vec3 best = null;
        double bestD = Double.MAX_VALUE;

        // The search box is the player box grown by 10 on every side. The exact range test uses
        // distance from the eyes.
        AABB box = player.getBoundingBox().inflate(GOLD_LOOK_RANGE);
        for (ItemEntity e : level.getEntities(EntityTypeTest.forClass(ItemEntity.class), box, entity -> true)) {
            if (e.isRemoved() || !SpecialFoods.isGoldItem(e.getItem())) continue;
            Vec3 p = e.position().add(0, e.getBbHeight() * 0.5, 0);
            double d = eye.distanceToSqr(p);
            if (d > GOLD_LOOK_RANGE * GOLD_LOOK_RANGE) continue;
            if (!hasLineOfSight(level, player, eye, p)) continue;
            if (d < bestD) {
                bestD = d;
                best = p;
            }
        }

        // Blocks are scanned 21×21 horizontally and from 2 below to 5 above the feet, clamped to
        // build height. That is at most 21·8·21 = 3528 block reads per scan.
        BlockPos center = player.blockPosition();
        int r = 10;
        int yMin = Math.max(level.getMinBuildHeight(), center.getY() - 2);
        int yMax = Math.min(level.getMaxBuildHeight() - 1, center.getY() + 5);
        BlockPos.MutableBlockPos scan = new BlockPos.MutableBlockPos();
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = yMin - center.getY(); dy <= yMax - center.getY(); dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    scan.set(center.getX() + dx, center.getY() + dy, center.getZ() + dz);
                    if (!SpecialFoods.isGoldBlock(level.getBlockState(scan))) continue;
                    Vec3 p = new Vec3(scan.getX() + 0.5, scan.getY() + 0.5, scan.getZ() + 0.5);
                    double d = eye.distanceToSqr(p);
                    if (d > GOLD_LOOK_RANGE * GOLD_LOOK_RANGE) continue;
                    if (!hasLineOfSight(level, player, eye, p)) continue;
                    if (d < bestD) {
                        bestD = d;
                        best = p;
                    }
                }
            }
        }

        return best;
    }

    private static boolean hasLineOfSight(ServerLevel level, Player player, Vec3 from, Vec3 to) {
        // A target within 0.0001 blocks of the eye counts as visible without casting a ray.
        Vec3 delta = to.subtract(from);
        double dist = delta.length();
        if (dist < 0.0001) return true;
        // The ray stops at collision shapes and passes through fluids, so water does not block the
        // view but glass does.
        BlockHitResult hit = level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        // Visible when the ray reaches within about 0.5 blocks of the target. A hit on the target
        // block's own face still counts, whatever the angle of approach.
        return hit.getBlockPos().equals(BlockPos.containing(to))
                || Math.sqrt(hit.getLocation().distanceToSqr(from)) >= dist - 0.5;
    }

    private static void tickGlitchMarking(ServerPlayer player, ServerLevel level, long gt) {
        // Storm state comes from the overworld whatever dimension the player is in.
        StormData data = StormData.get(level.getServer().overworld());
        boolean inStormDim = level.dimension() == Level.OVERWORLD
                || level.dimension() == PlacedSuitcaseBlock.SUITCASE_DIM;
        // In the suitcase, only players who already carry the syndrome effect are eligible.
        boolean suitcaseNeedsSyndrome = level.dimension() == PlacedSuitcaseBlock.SUITCASE_DIM
                && !player.hasEffect(ModEffects.STORM_SYNDROME);
        boolean eligible = StormBehaviorConfig.glitchItems()
                && data.isStormActive()
                && inStormDim
                && !player.hasEffect(ModEffects.SHIELD)
                && !player.getData(ModAttachments.HAS_SHIELD)
                && !isWearingMask(player)
                && !isInPigeonProtectionZone(level, player.blockPosition())
                && !SuitcaseWorldConfig.isImmunePlayer(player.getUUID())
                && !suitcaseNeedsSyndrome
                && (level.dimension() != PlacedSuitcaseBlock.SUITCASE_DIM || !SuitcaseWorldConfig.isNoStorm());

        // When not eligible, marks and the timer are cleared every tick, so marks disappear as
        // soon as protection applies.
        if (!eligible) {
            clearPlayerGlitch(player);
            GLITCH_BATCH_TICKS.remove(player.getUUID());
            return;
        }

        Long next = GLITCH_BATCH_TICKS.get(player.getUUID());
        // A missing timer marks at once. Each new batch clears the old marks first, so only one
        // batch is ever active.
        if (next == null || gt >= next) {
            clearPlayerGlitch(player);
            markRandomGlitchBatch(player);
            GLITCH_BATCH_TICKS.put(player.getUUID(),
                    gt + GLITCH_BATCH_MIN_TICKS + player.getRandom().nextInt(GLITCH_BATCH_RANDOM_TICKS));
        }
    }

    /**
     * Only the player's own main inventory (hotbar included), armor and offhand lists are scanned.
     */
    private static void clearPlayerGlitch(ServerPlayer player) {
        for (ItemStack stack : player.getInventory().items) {
            if (!stack.isEmpty()) stack.remove(ModDataComponents.GLITCHED.get());
        }
        for (ItemStack stack : player.getInventory().armor) {
            if (!stack.isEmpty()) stack.remove(ModDataComponents.GLITCHED.get());
        }
        for (ItemStack stack : player.getInventory().offhand) {
            if (!stack.isEmpty()) stack.remove(ModDataComponents.GLITCHED.get());
        }
    }

    private static void markRandomGlitchBatch(ServerPlayer player) {
        // The pool holds the inventory's own stack objects, so setting the component marks the
        // items in place.
        RandomSource random = player.getRandom();
        List<ItemStack> pools = new ArrayList<>();
        pools.addAll(player.getInventory().items);
        pools.addAll(player.getInventory().armor);
        pools.add(player.getInventory().offhand.get(0));

        for (ItemStack stack : pools) {
            if (stack.isEmpty() || isGlitchExempt(stack)) continue;
            // Example: 12 eligible stacks give about 3 marked items per batch.
            if (random.nextFloat() < 0.25F) { // 每件物品 25% 概率被标记
                stack.set(ModDataComponents.GLITCHED.get(), Unit.INSTANCE);
            }
        }
    }

    /**
     * Skill weapons, spawn eggs and any item whose id is in the mirror pool's forbidden list are
     * never marked.
     */
    private static boolean isGlitchExempt(ItemStack stack) {
        Item item = stack.getItem();
        if (item instanceof SkillWeaponItem) return true;
        if (item instanceof net.minecraft.world.item.SpawnEggItem) return true;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        if (id != null && MirrorLootPool.FORBIDDEN_IDS.contains(id.toString())) return true;
        return false;
    }

    /**
     * Only blocks use on the server, while the config switch is on and the overworld storm is
     * active. Marks left over outside a storm do not block anything.
     */
    private static boolean isGlitchedForUse(Player player, InteractionHand hand) {
        if (!(player.level() instanceof ServerLevel sl)) return false;
        if (!StormBehaviorConfig.glitchItems()) return false;
        if (!StormData.get(sl.getServer().overworld()).isStormActive()) return false;
        return player.getItemInHand(hand).has(ModDataComponents.GLITCHED.get());
    }

    @SubscribeEvent
    public static void onGlitchBlockPlace(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().isClientSide()) return;
        if (isGlitchedForUse(event.getEntity(), event.getHand())) {
            event.setCanceled(true);
            event.setUseBlock(net.neoforged.neoforge.common.util.TriState.FALSE);
            event.setUseItem(net.neoforged.neoforge.common.util.TriState.FALSE);
        }
    }

    @SubscribeEvent
    public static void onGlitchItemUse(PlayerInteractEvent.RightClickItem event) {
        if (event.getLevel().isClientSide()) return;
        if (isGlitchedForUse(event.getEntity(), event.getHand())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onGlitchEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getLevel().isClientSide()) return;
        if (isGlitchedForUse(event.getEntity(), event.getHand())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onGlitchSwapHandItems(net.neoforged.neoforge.event.entity.living.LivingSwapItemsEvent.Hands event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.level().isClientSide()) return;
        // 任一交换物品带故障标记时阻止交换。
        if (isGlitchedStack(event.getItemSwappedToMainHand())
                || isGlitchedStack(event.getItemSwappedToOffHand())) {
            event.setCanceled(true);
        }
    }

    private static boolean isGlitchedStack(ItemStack stack) {
        return !stack.isEmpty() && stack.has(ModDataComponents.GLITCHED.get());
    }

    /**
     * Only the vanilla head slot is checked; no Curios slot is checked for the mask.
     */
    public static boolean isWearingMask(Player player) {
        return player.getItemBySlot(EquipmentSlot.HEAD).is(ModItems.MANUS_VINDICTAE_MASK.get());
    }

    /** 胸甲槽是否装备 Elchgeweih。 */
    public static boolean isWearingElchgeweih(Player player) {
        return player.getItemBySlot(EquipmentSlot.CHEST).is(ModItems.ELCHGEWEIH.get());
    }

    /**
     * Scans every entity in the player's level and clears the target of any mob aiming at this
     * player.
     */
    private static void clearMobTargetsOn(Player player) {
        if (!(player.level() instanceof ServerLevel sl)) return;
        for (Entity entity : sl.getAllEntities()) {
            if (entity instanceof Mob mob && mob.getTarget() == player) {
                mob.setTarget(null);
            }
        }
    }

    /**
     * Each tick while the mask is worn: the syndrome and rain progress are wiped and buffs are
     * kept up. It also runs timed hunger, storm wear on the mask, random glitch damage and
     * particles.
     */
    private static void tickMaskEffects(Player player) {
        Level level = player.level();
        long t = level.getGameTime();

        // 清除症候群 + 完全免疫降雨
        clearStormSyndrome(player);
        player.setData(ModAttachments.STORM_RAIN_PROGRESS, 0.0);

        // 增益效果：力量 II、夜视、伤害减免
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 240, 1, false, false, true));
        // The buffs are re-added every tick at 240 ticks, so they never run out while the mask is
        // on. The strength granted is level II, amplifier 1.
        player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 240, 0, false, false, true));
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 240, 0, false, false, true));

        // 饥饿：每 4 秒 -2 食物，若饥饿值为 0 则每 4 秒扣 1 HP
        if (t % 80 == 0) {
            // Every 80 ticks (4 seconds): 2 food points are taken, or 1 starvation damage is dealt
            // when food is already 0.
            int food = player.getFoodData().getFoodLevel();
            if (food > 0) {
                player.getFoodData().setFoodLevel(Math.max(0, food - 2));
            } else {
                player.hurt(player.damageSources().starve(), 1.0f);
            }
        }

        // 暴风雨期间：每 2 秒损失 1 点耐久
        net.minecraft.server.MinecraftServer server = player.getServer();
        ServerLevel overworld = server != null ? server.overworld() : null;
        // During a storm the mask loses 1 durability every 40 ticks. A mask with 100 durability
        // would break after 4000 ticks, or 200 seconds.
        if (overworld != null && StormData.get(overworld).isStormActive() && t % 40 == 0) {
            ItemStack mask = player.getItemBySlot(EquipmentSlot.HEAD);
            if (!mask.isEmpty()) {
                mask.setDamageValue(mask.getDamageValue() + 1);
                if (mask.getDamageValue() >= mask.getMaxDamage()) {
                    // Shrinking the head stack empties the slot, and the break sound plays at a
                    // random pitch from 0.8 to 1.2.
                    mask.shrink(1);
                    level.playSound(null, player.getX(), player.getY(), player.getZ(),
                            SoundEvents.ITEM_BREAK, SoundSource.PLAYERS, 0.8f,
                            0.8f + level.random.nextFloat() * 0.4f);
                }
            }
        }

        // 故障效果：每秒 10% 几率，发送故障画面并造成 3 点魔法伤害
        if (t % 20 == 0 && level.random.nextFloat() < 0.1f) {
            // The payload carries a coin flip and a style from 0 to 3, and each glitch also deals
            // 3 magic damage. Glitches are checked every 20 ticks with a 10% chance.
            boolean ghost = level.random.nextFloat() < 0.5f;
            int style = level.random.nextInt(4);
            if (player instanceof ServerPlayer sp) {
                PacketDistributor.sendToPlayer(sp, new MaskGlitchPayload(ghost, style));
                sp.hurt(sp.damageSources().magic(), 3.0f);
            }
        }

        // 紫色粒子（每 3 秒一次）
        if (t % 60 == 0 && level instanceof ServerLevel sl) {
            // Block particles appear 0.35 blocks ahead along the horizontal look direction and
            // slightly below eye level.
            Vec3 look = player.getLookAngle();
            double cx = player.getX() + look.x * 0.35;
            double cy = player.getEyeY() - 0.15;
            double cz = player.getZ() + look.z * 0.35;
            sl.sendParticles(
                    new BlockParticleOption(ParticleTypes.BLOCK, Blocks.PURPLE_CONCRETE.defaultBlockState()),
                    cx, cy, cz, 3, 0.1, 0.05, 0.1, 0.0);
        }
    }

    /** UUID → 剩余转化 tick */
    private static final java.util.Map<UUID, Integer> CONVERTING_ZOMBIES = new HashMap<>();

    private static final int STRUCTURE_FLOAT_INTERVAL_ATTEMPTS = 96; // 每轮每名玩家的结构采样次数
    /**
     * Half-width of the square sampled around each player: x and z offsets within ±48 blocks.
     */
    private static final int STRUCTURE_FLOAT_RADIUS = 48;
    private static final int STRUCTURE_FLOAT_MAX_BLOCKS = 90;      // 单次抬升方块数上限
    private static final int STRUCTURE_FLOAT_BLOCK_BUDGET = 600;   // 每轮抬升方块总预算
    private static final float STRUCTURE_FLOAT_GROW_CHANCE = 0.85F; // BFS 向每个相邻方向扩展的概率
    private static final int STRUCTURE_FLOAT_MAX_FRONTIERS = 40;   // 同时存在的前沿数量上限

    /** 当前佩戴面具的玩家。 */
    private static final java.util.Set<UUID> MASK_WEARERS = new java.util.HashSet<>();

    /** ZOMBIE_CONVERSION_TICKS is the conversion time in ticks. */
    public static final int ZOMBIE_CONVERSION_TICKS = 200; // 10 seconds

    /**
     * A zombie counts as converting if either the accessor flag or the map says so.
     */
    public static boolean isConvertingZombie(Zombie zombie) {
        if (zombie instanceof ZombieConvertingAccessor accessor && accessor.reverseMc$isConverting()) return true;
        return CONVERTING_ZOMBIES.containsKey(zombie.getUUID());
    }

    public static void startZombieConversion(Zombie zombie) {
        // Calling again restarts the timer at 200 ticks; the map holds one entry per UUID.
        if (zombie instanceof ZombieConvertingAccessor accessor) accessor.reverseMc$setConverting(true);
        CONVERTING_ZOMBIES.put(zombie.getUUID(), ZOMBIE_CONVERSION_TICKS);
    }

    /**
     * Called only from the overworld tick. Entries for zombies that are missing, dead or removed
     * are dropped; the rest count down and convert at 0.
     */
    private static void tickZombieConversions(net.minecraft.server.level.ServerLevel level) {
        if (CONVERTING_ZOMBIES.isEmpty()) return;
        java.util.Iterator<java.util.Map.Entry<UUID, Integer>> it = CONVERTING_ZOMBIES.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            Entity entity = level.getEntity(e.getKey());
            if (!(entity instanceof Zombie zombie) || !zombie.isAlive() || zombie.isRemoved()) {
                it.remove();
                continue;
            }
            // Example: 200 becomes 199 and so on, so conversion happens on the 200th overworld
            // tick after the start.
            int remaining = e.getValue() - 1;
            if (remaining <= 0) {
                it.remove();
                if (zombie instanceof ZombieConvertingAccessor accessor) accessor.reverseMc$setConverting(false);
                convertZombieToManus(zombie);
            } else {
                e.setValue(remaining);
                // 转化动画：紫粒子从脚部向上移动
                if (level.getGameTime() % 4 == 0) {
                    // Example: 100 ticks remaining is progress 0.5, so particles rise to y + 0.2 +
                    // 0.5·height·0.8.
                    float progress = 1.0f - (remaining / (float) ZOMBIE_CONVERSION_TICKS);
                    double py = zombie.getY() + 0.2 + progress * zombie.getBbHeight() * 0.8;
                    level.sendParticles(new net.minecraft.core.particles.DustParticleOptions(
                                    net.minecraft.world.phys.Vec3.fromRGB24(0x4B0082).toVector3f(), 1.0f),
                            zombie.getX(), py, zombie.getZ(),
                            3, 0.15, 0.05, 0.15, 0.02);
                }
            }
        }
    }

    private static void convertZombieToManus(Zombie zombie) {
        // Builds the new mob at the same position and rotation, as an adult, with the same
        // equipment and health fraction, then removes the zombie and plays the cure sound.
        if (!(zombie.level() instanceof net.minecraft.server.level.ServerLevel sl)) return;
        ManusVindictaeZombie manus = ModEntities.MANUS_VINDICTAE_ZOMBIE.get().create(sl);
        if (manus == null) return;
        manus.moveTo(zombie.getX(), zombie.getY(), zombie.getZ(),
                zombie.getYRot(), zombie.getXRot());
        manus.setBaby(false);
        // 转移装备
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            manus.setItemSlot(slot, zombie.getItemBySlot(slot));
        }
        // 转移生命值百分比
        float ratio = Math.min(1.0f, zombie.getHealth() / Math.max(1.0f, zombie.getMaxHealth()));
        // The entity is added before its health is set, and the health has a floor of 0.5 so a
        // nearly dead zombie never turns into a dead mob.
        sl.addFreshEntity(manus);
        manus.setHealth(Math.max(0.5f, manus.getMaxHealth() * ratio));
        zombie.discard();
        sl.playSound(null, manus.blockPosition(), SoundEvents.ZOMBIE_VILLAGER_CURE,
                SoundSource.HOSTILE, 1.0f, 1.0f);
    }

    // ==================== 预兆症候群降血上限（阶段感知） ====================

    private static final ResourceLocation STORM_MAX_HEALTH_MODIFIER_ID =
            ResourceLocation.fromNamespaceAndPath("reverse_mc", "storm_syndrome_max_health");

    /**
     * Persistent key recording the stage whose health modifier is currently applied.
     */
    private static final String HEALTH_MODIFIER_LEVEL_KEY = "reverse_mc_health_modifier_level";

    /**
     * 按阶段维持最大生命值惩罚：阶段0 降低 40%，阶段3 降低 20%，其他阶段无惩罚。
     * 已应用的阶段记录在持久数据中，仅在阶段变化或修饰符缺失时重设修饰符。
     */
    private static void updateMaxHealthModifier(Player player, int stage) {
        // Stages 0 and 3 reduce max health; every other stage removes the modifier. The stage in
        // persistent data and the modifier's presence decide whether anything is rebuilt.
        AttributeInstance attr = player.getAttribute(Attributes.MAX_HEALTH);
        if (attr == null) return;
        int applied = player.getPersistentData().getInt(HEALTH_MODIFIER_LEVEL_KEY);
        double reduction = switch (stage) {
            case 0 -> 0.4;
            case 3 -> 0.2;
            default -> 0.0;
        };
        if (reduction > 0.0) {
            if (applied != stage || attr.getModifier(STORM_MAX_HEALTH_MODIFIER_ID) == null) {
                // 同 ID 修饰符已存在时 addTransientModifier 会抛异常，必须先移除再添加
                attr.removeModifier(STORM_MAX_HEALTH_MODIFIER_ID);
                // 按基值计算目标上限（不低于 4），换算为 ADD_MULTIPLIED_BASE 系数
                double base = attr.getBaseValue();
                // The target has a floor of 4. Example: base 20 at stage 0 gives 12, a factor of
                // -0.4; base 6 would give 3.6, raised to 4, a factor of about -0.333.
                double target = Math.max(4.0, base * (1.0 - reduction));
                double factor = (target / base) - 1.0;
                attr.addTransientModifier(new AttributeModifier(
                        STORM_MAX_HEALTH_MODIFIER_ID, factor, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                // The stage is recorded so the modifier is rebuilt only when the stage changes or
                // the modifier is missing. Stage 0 records 0, the same value as "none", so the
                // missing modifier is what brings it on for stage 0.
                player.getPersistentData().putInt(HEALTH_MODIFIER_LEVEL_KEY, stage);
            }
        } else if (applied != 0 || attr.getModifier(STORM_MAX_HEALTH_MODIFIER_ID) != null) {
            // With no reduction, the modifier is removed and the record reset only if either still
            // shows one, so quiet ticks do no work.
            attr.removeModifier(STORM_MAX_HEALTH_MODIFIER_ID);
            player.getPersistentData().putInt(HEALTH_MODIFIER_LEVEL_KEY, 0);
        }
        // 最大生命值下降时夹紧当前生命值
        if (player.getHealth() > player.getMaxHealth()) {
            // Current health is clamped when the new maximum falls below it.
            player.setHealth(player.getMaxHealth());
        }
    }

    // ==================== 穿透伤害与随机传送 ====================

    /** 穿透伤害类型（reverse_mc:piercing）。 */
    private static final net.minecraft.resources.ResourceKey<net.minecraft.world.damagesource.DamageType> PIERCING_DAMAGE_TYPE =
            net.minecraft.resources.ResourceKey.create(
                    net.minecraft.core.registries.Registries.DAMAGE_TYPE,
                    ResourceLocation.fromNamespaceAndPath("reverse_mc", "piercing"));

    /** 构造穿透伤害来源。 */
    public static net.minecraft.world.damagesource.DamageSource piercingDamageSource(net.minecraft.server.level.ServerLevel level) {
        // Both lookups throw if the damage type is not in the world's damage type registry.
        net.minecraft.core.Registry<net.minecraft.world.damagesource.DamageType> registry = level.registryAccess()
                .registryOrThrow(net.minecraft.core.registries.Registries.DAMAGE_TYPE);
        return new net.minecraft.world.damagesource.DamageSource(registry.getHolderOrThrow(PIERCING_DAMAGE_TYPE));
    }

    /** 将玩家随机传送至当前位置附近 ±8 格的有效站立点。 */
    public static void randomTeleportPlayer(ServerPlayer player, net.minecraft.server.level.ServerLevel level) {
        // Tries up to 12 random columns within ±8 blocks on x and z. Each column is scanned
        // downward from 3 above the player to find a block with two air blocks over it. If none of
        // the 12 columns has a valid spot, nothing happens.
        RandomSource random = level.random;
        double px = player.getX();
        double py = player.getY();
        double pz = player.getZ();
        for (int attempt = 0; attempt < 12; attempt++) {
            double tx = px + (random.nextDouble() * 2.0 - 1.0) * 8.0;
            double tz = pz + (random.nextDouble() * 2.0 - 1.0) * 8.0;
            int bx = net.minecraft.util.Mth.floor(tx);
            int bz = net.minecraft.util.Mth.floor(tz);
            // 从玩家上方 3 格开始向下寻找地面。
            int minY = level.getMinBuildHeight() + 1;
            int maxY = level.getMaxBuildHeight() - 2;
            int startY = Mth.clamp(net.minecraft.util.Mth.floor(py) + 3, minY, maxY);
            for (int y = startY; y >= minY; y--) {
                BlockPos feet = new BlockPos(bx, y, bz);
                BlockState feetState = level.getBlockState(feet);
                // Air and liquid are passed over, so the scan keeps going down until it finds a
                // solid top.
                if (feetState.isAir() || feetState.liquid()) continue;
                // 过滤岩浆/岩浆块/火焰/仙人掌等危险方块
                if (feetState.is(Blocks.LAVA) || feetState.is(Blocks.MAGMA_BLOCK)
                        || feetState.is(Blocks.FIRE) || feetState.is(Blocks.CACTUS)) continue;
                BlockPos stand = feet.above();
                if (!level.getBlockState(stand).isAir()) continue;
                if (!level.getBlockState(feet.above(2)).isAir()) continue;
                // The collision test uses the player's current pose, so a crouching or swimming
                // player is measured with that shape.
                var aabb = player.getDimensions(player.getPose()).makeBoundingBox(stand.getX() + 0.5, stand.getY(), stand.getZ() + 0.5);
                if (!level.noCollision(player, aabb)) continue;
                player.teleportTo(level, stand.getX() + 0.5, stand.getY(), stand.getZ() + 0.5,
                        player.getYRot(), player.getXRot());
                level.playSound(null, stand, net.minecraft.sounds.SoundEvents.ENDERMAN_TELEPORT,
                        net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.0f);
                level.sendParticles(net.minecraft.core.particles.ParticleTypes.PORTAL,
                        stand.getX() + 0.5, stand.getY() + 1, stand.getZ() + 0.5,
                        40, 0.5, 0.5, 0.5, 0.05);
                return;
            }
        }
    }

    // ==================== 风暴方块随机替换 ====================

    private static void replaceRandomBlocks(ServerLevel level, BlockPos center, int radius) {
        // 每次每名玩家替换 1 个方块
        int count = 1;
        for (int i = 0; i < count; i++) {
            // Offsets are uniform within a ±20 cube, so many picks land in air or underground and
            // are skipped.
            int dx = level.random.nextInt(radius * 2 + 1) - radius;
            int dy = level.random.nextInt(radius * 2 + 1) - radius;
            int dz = level.random.nextInt(radius * 2 + 1) - radius;
            BlockPos pos = center.offset(dx, dy, dz);
            BlockState state = level.getBlockState(pos);
            // 气象信鸽保护区内不替换
            if (isInPigeonProtectionZone(level, pos)) continue;
            // 黑名单方块跳过
            if (BlockBlacklist.isBlacklisted(state.getBlock())) continue;
            // Air, command and structure blocks, chests, anchors, beds and this mod's pigeon,
            // sampler and suitcase are never replaced. Valuable blocks are also skipped with a 20%
            // chance.
            if (state.isAir() || state.is(Blocks.BEDROCK) || state.is(Blocks.COMMAND_BLOCK)
                    || state.is(Blocks.CHAIN_COMMAND_BLOCK) || state.is(Blocks.REPEATING_COMMAND_BLOCK)
                    || state.is(Blocks.STRUCTURE_VOID) || state.is(Blocks.CHEST) || state.is(Blocks.RESPAWN_ANCHOR)
                    || isBed(state)
                    || state.is(ModBlocks.METEOROLOGICAL_PIGEON.get())
                    || state.is(ModBlocks.SAMPLER.get())
                    || state.is(ModBlocks.PLACED_SUITCASE.get())) continue;
            // 贵重方块有 20% 概率跳过
            if (isValuableBlock(state) && level.random.nextFloat() < 0.2f) continue;
            BlockState replacement;
            // Below 0.10 gives an afflatus shard, 0.10 to 0.15 a non-functional block and the rest
            // any solid candidate. Example: a roll of 0.12 picks from the non-functional list.
            float roll = level.random.nextFloat();
            if (roll < 0.10f) {
                // AFFLATUS_SHARD (~10%)
                replacement = ModBlocks.AFFLATUS_SHARD.get().defaultBlockState();
            } else if (roll < 0.15f) {
                // 随机一个非功能方块 (~5%)
                replacement = getRandomNonFunctionalBlock(level);
            } else {
                // 随机普通固体方块 (~85%)
                replacement = getRandomSolidBlock(level);
            }
            level.setBlock(pos, replacement, 3);
            level.sendParticles(ParticleTypes.SMOKE, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                    3, 0.2, 0.2, 0.2, 0.01);
        }
    }

    /** 缓存的方块候选列表，黑名单版本号变化时重建。 */
    private static volatile long blockCacheVersion = -1L;
    /**
     * Candidate lists are replaced as whole immutable lists on rebuild and never changed in place.
     */
    private static java.util.List<Block> solidBlockCandidates = java.util.List.of();
    private static java.util.List<Block> nonFunctionalBlockCandidates = java.util.List.of();

    private static void rebuildBlockCandidatesIfNeeded() {
        // The lists are rebuilt whenever the blacklist version changes. Starting at -1 makes the
        // first call rebuild unless the blacklist reports -1 itself.
        if (blockCacheVersion == BlockBlacklist.getVersion()) return;
        java.util.List<Block> solids = new java.util.ArrayList<>();
        java.util.List<Block> nonFunctional = new java.util.ArrayList<>();
        for (Block b : BuiltInRegistries.BLOCK) {
            BlockState state = b.defaultBlockState();
            // Only blocks whose default state is solid are considered, and always in that default
            // state.
            if (!state.isSolid()) continue;
            if (state.is(Blocks.AIR) || state.is(Blocks.BEDROCK) || state.is(Blocks.COMMAND_BLOCK)
                    || state.is(Blocks.CHAIN_COMMAND_BLOCK) || state.is(Blocks.REPEATING_COMMAND_BLOCK)
                    || state.is(Blocks.STRUCTURE_VOID) || state.is(Blocks.LIGHT)
                    || state.is(ModBlocks.METEOROLOGICAL_PIGEON.get())
                    || state.is(ModBlocks.SAMPLER.get())
                    || state.is(ModBlocks.PLACED_SUITCASE.get())) continue;
            // 黑名单中的方块永远不参与替换候选
            if (BlockBlacklist.isBlacklisted(b)) continue;
            solids.add(b);
            // The non-functional list is the solid list minus blocks that carry a block entity.
            if (!(b instanceof net.minecraft.world.level.block.BaseEntityBlock)) {
                nonFunctional.add(b);
            }
        }
        solidBlockCandidates = java.util.List.copyOf(solids);
        nonFunctionalBlockCandidates = java.util.List.copyOf(nonFunctional);
        blockCacheVersion = BlockBlacklist.getVersion();
    }

    private static BlockState getRandomSolidBlock(ServerLevel level) {
        // Falls back to stone when no candidate survives the filters.
        rebuildBlockCandidatesIfNeeded();
        java.util.List<Block> candidates = solidBlockCandidates;
        if (candidates.isEmpty()) return Blocks.STONE.defaultBlockState();
        return candidates.get(level.random.nextInt(candidates.size())).defaultBlockState();
    }

    private static BlockState getRandomNonFunctionalBlock(ServerLevel level) {
        // Same fallback for the non-functional list.
        rebuildBlockCandidatesIfNeeded();
        java.util.List<Block> candidates = nonFunctionalBlockCandidates;
        if (candidates.isEmpty()) return Blocks.STONE.defaultBlockState();
        return candidates.get(level.random.nextInt(candidates.size())).defaultBlockState();
    }

    /**
     * The sixteen vanilla bed colours are listed one by one.
     */
    private static boolean isBed(BlockState state) {
        return state.is(Blocks.WHITE_BED) || state.is(Blocks.ORANGE_BED)
                || state.is(Blocks.MAGENTA_BED) || state.is(Blocks.LIGHT_BLUE_BED)
                || state.is(Blocks.YELLOW_BED) || state.is(Blocks.LIME_BED)
                || state.is(Blocks.PINK_BED) || state.is(Blocks.GRAY_BED)
                || state.is(Blocks.LIGHT_GRAY_BED) || state.is(Blocks.CYAN_BED)
                || state.is(Blocks.PURPLE_BED) || state.is(Blocks.BLUE_BED)
                || state.is(Blocks.BROWN_BED) || state.is(Blocks.GREEN_BED)
                || state.is(Blocks.RED_BED) || state.is(Blocks.BLACK_BED);
    }

    /** 贵重方块：潜影盒、箱子、铁/金/钻石/下界合金块。 */
    private static boolean isValuableBlock(BlockState state) {
        // Valuable blocks are still replaceable; the caller only skips them 20% of the time.
        return state.is(BlockTags.SHULKER_BOXES)
                || state.is(Blocks.CHEST)
                || state.is(Blocks.IRON_BLOCK)
                || state.is(Blocks.GOLD_BLOCK)
                || state.is(Blocks.DIAMOND_BLOCK)
                || state.is(Blocks.NETHERITE_BLOCK);
    }

    // ==================== 预兆症候群 ====================

    public static void clearStormSyndrome(Player player) {
        // Safe to call repeatedly. With no syndrome it only resets rain progress. Otherwise it
        // runs the stage exit hooks, zeroes all four attachments, removes the effect, the command
        // flag and the stage roll, and removes the health modifier.
        int level = player.getData(ModAttachments.STORM_SYNDROME_LEVEL);
        if (level > 0) {
            // 退出当前阶段效果并移除该阶段属性修饰符
            int stage = currentStage(player);
            SyndromeStageHandlers.onStageExit(player, stage);
            SyndromeStageDebuffs.clearStageDebuffs(player, stage);
            player.setData(ModAttachments.STORM_SYNDROME_LEVEL, 0);
            player.setData(ModAttachments.STORM_SYNDROME_TIMER, 0);
            player.setData(ModAttachments.STORM_SYNDROME_STAGE, 0);
            player.setData(ModAttachments.STORM_SYNDROME_BANNED_ACTION, 0);
            player.removeEffect(ModEffects.STORM_SYNDROME);
            // 重置生命值修饰符记录与症候群持久数据
            player.getPersistentData().putInt(HEALTH_MODIFIER_LEVEL_KEY, 0);
            player.getPersistentData().remove("reverse_mc_syndrome_command");
            player.getPersistentData().remove("reverse_mc_syndrome_stages");
            // Stage -1 has no reduction, so this call removes any leftover health modifier.
            updateMaxHealthModifier(player, -1);
        }
        // The rain progress is written only when above 0, which avoids rewriting an unchanged
        // attachment on every tick of the mask or protection paths.
        if (player.getData(ModAttachments.STORM_RAIN_PROGRESS) > 0) {
            player.setData(ModAttachments.STORM_RAIN_PROGRESS, 0.0);
        }
    }

    private static void executeLevel5Punishment(Player player) {
        // The syndrome is cleared first, then the inventory, armor, offhand, respawn point and
        // experience, and only then is the lethal hit dealt.
        clearStormSyndrome(player);

        player.getInventory().clearContent();
        player.getInventory().armor.clear();
        player.getInventory().offhand.clear();
        if (player instanceof ServerPlayer sp) {
            // 清除重生点与经验
            sp.setRespawnPosition(null, null, 0f, false, false);
            sp.setExperienceLevels(0);
            sp.setExperiencePoints(0);
            // 以 storm_backtrack 伤害致死（箱内免伤不拦截此类型）
            sp.hurt(backtrackDamageSource(sp.serverLevel()), Float.MAX_VALUE);
        }
    }

    // ==================== 处罚伤害 ====================
    /** 处罚伤害类型（reverse_mc:storm_backtrack）。 */
    public static final net.minecraft.resources.ResourceKey<net.minecraft.world.damagesource.DamageType> STORM_BACKTRACK_DAMAGE_TYPE =
            net.minecraft.resources.ResourceKey.create(
                    Registries.DAMAGE_TYPE,
                    ResourceLocation.fromNamespaceAndPath("reverse_mc", "storm_backtrack"));

    private static DamageSource backtrackDamageSource(net.minecraft.server.level.ServerLevel level) {
        // Builds the punishment damage source from the world's registry; the suitcase immunity
        // handler lets this type through.
        net.minecraft.core.Registry<net.minecraft.world.damagesource.DamageType> registry = level.registryAccess()
                .registryOrThrow(net.minecraft.core.registries.Registries.DAMAGE_TYPE);
        return new net.minecraft.world.damagesource.DamageSource(registry.getHolderOrThrow(STORM_BACKTRACK_DAMAGE_TYPE));
    }

    // ==================== 使用物品 ====================

    /** 开始食用时记录的 UUID → {饥饿值, 饱和度}。 */
    private static final Map<UUID, float[]> EATING_BEFORE = new HashMap<>();

    @SubscribeEvent
    public static void onLivingUseItem(LivingEntityUseItemEvent.Finish event) {
        // Checks run in order: milk, stage-1 ingots, pre-storm gold, then the stage-1 food
        // penalty. The first match returns, so gold eaten in stage 1 during the window is handled
        // as gold.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        GoldRecipeCache.refresh(player.serverLevel());
        ItemStack item = event.getItem();

        // 牛奶桶：降低症候群等级
        if (item.is(Items.MILK_BUCKET)) {
            handleMilkDrink(player);
            // 持有护盾时重新添加护盾效果
            if (player.getData(ModAttachments.HAS_SHIELD)) {
                // The shield effect is given again with infinite duration (-1) after milk, for
                // players who hold a shield.
                player.addEffect(new MobEffectInstance(ModEffects.SHIELD,
                        -1, 0, false, true, true));
            }
            return;
        }

        // 阶段1：食用矿物锭
        if (SpecialFoods.isEdibleIngot(item) && currentStage(player) == 1) {
            // The ingot handler applies its own food, effects and item use.
            handleIngotEatingFinish(player, item);
            return;
        }

        // 预兆期食用黄金物品
        if (SpecialFoods.isGoldItem(item) && PreStormHelper.isPreStormWindow(player.serverLevel())) {
            // The saved snapshot is dropped and StormGoldConsumption handles the rest.
            EATING_BEFORE.remove(player.getUUID());
            StormGoldConsumption.finish(player, event);
            return;
        }

        // Stage 1 halves what a normal food gave, using the snapshot taken in onItemUseStart.
        if (currentStage(player) == 1 && item.getFoodProperties(player) != null) {
            float[] before = EATING_BEFORE.remove(player.getUUID());
            net.minecraft.world.food.FoodData foodData = player.getFoodData();
            if (before != null) {
                // 阶段1：按食用前后的增量扣回一半
                int foodGain = foodData.getFoodLevel() - (int) before[0];
                float satGain = foodData.getSaturationLevel() - before[1];
                if (foodGain > 0) foodData.eat(-(foodGain / 2), 0);
                if (satGain > 0) foodData.setSaturation(
                        Math.max(0, foodData.getSaturationLevel() - satGain / 2));
            } else {
                // 未记录食用前状态时按食物属性扣回一半
                FoodProperties food = item.getFoodProperties(player);
                if (food != null) {
                    int nutrition = food.nutrition();
                    foodData.eat(-(nutrition / 2), 0);
                    foodData.setSaturation(Math.max(0,
                            foodData.getSaturationLevel() - food.saturation() / 2));
                }
            }
        }
    }

    @SubscribeEvent
    public static void onItemUseStart(LivingEntityUseItemEvent.Start event) {
        // Every food use that starts records food and saturation. The finish handler and death
        // remove the entry.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (event.getItem().getFoodProperties(player) != null) {
            EATING_BEFORE.put(player.getUUID(), new float[]{
                    player.getFoodData().getFoodLevel(),
                    player.getFoodData().getSaturationLevel()
            });
        }
    }

    // ==================== 牛奶桶 ====================

    private static void handleMilkDrink(ServerPlayer player) {
        // Does nothing without a syndrome or during the cooldown. Otherwise it starts a 600-tick
        // cooldown, exits the current stage and drops one level.
        int syndromeLevel = player.getData(ModAttachments.STORM_SYNDROME_LEVEL);
        if (syndromeLevel <= 0) return;

        int milkCd = player.getData(ModAttachments.MILK_COOLDOWN);
        if (milkCd > 0) return;

        // The same 600 ticks go on the attachment, which onPlayerTick counts down, and on the item
        // cooldown shown to the client.
        player.setData(ModAttachments.MILK_COOLDOWN, 600);
        player.getCooldowns().addCooldown(Items.MILK_BUCKET, 600);

        syndromeLevel = player.getData(ModAttachments.STORM_SYNDROME_LEVEL);
        int stage = currentStage(player);
        SyndromeStageHandlers.onStageExit(player, stage);
        SyndromeStageDebuffs.clearStageDebuffs(player, stage);
        // Example: level 3 drops to 2 with its stage taken from roll[1]; level 1 drops to 0 and
        // clears the syndrome.
        int newLevel = syndromeLevel - 1;
        if (newLevel <= 0) {
            clearStormSyndrome(player);
        } else {
            applySyndromeLevel(player, newLevel, resolveStageForLevel(player, newLevel));
        }
    }

    // ==================== 食用矿物/钻石/下界合金锭 ====================

    private static void handleIngotEatingFinish(ServerPlayer player, ItemStack item) {
        // Nutrition is copper 3, iron 4, gold 5, diamond 6, and 7 for any other ingot, with a
        // saturation modifier of 0.5 for all.
        Item it = item.getItem();

        int nutrition;
        if (it == Items.COPPER_INGOT) nutrition = 3;
        else if (it == Items.IRON_INGOT) nutrition = 4;
        else if (it == Items.GOLD_INGOT) nutrition = 5;
        else if (it == Items.DIAMOND) nutrition = 6;
        else nutrition = 7;

        player.getFoodData().eat(nutrition, 0.5f);

        // Gold gives Speed II, diamond Resistance II and netherite Strength V, each for 600 ticks.
        if (it == Items.GOLD_INGOT) {
            player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 600, 1, false, false, true));
        } else if (it == Items.DIAMOND) {
            player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 600, 1, false, false, true));
        } else if (it == Items.NETHERITE_INGOT) {
            player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 600, 4, false, false, true));
        }

        // 预兆期吃金锭改为黄金惩罚，否则反胃并受伤
        if (it == Items.GOLD_INGOT && PreStormHelper.isPreStormWindow(player.serverLevel())) {
            // Gold during the pre-storm window gets the gold penalty instead of nausea and 4
            // generic damage.
            StormGoldConsumption.penalize(player);
        } else {
            player.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 200, 0, false, false, true));
            player.hurt(player.damageSources().generic(), 4.0f);
        }

        // One item is taken from the hand in use.
        player.getItemInHand(player.getUsedItemHand()).shrink(1);
    }

    // ==================== 右键食用拦截 ====================

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // Lets edible ingots (stage 1) and gold items (pre-storm window) be eaten by starting use
        // directly. Canceling with SUCCESS keeps vanilla from handling the click.
        Player player = event.getEntity();
        if (event.isCanceled()) return;
        // 故障物品不做处理
        if (isGlitchedForUse(player, event.getHand())) return;
        ItemStack stack = event.getItemStack();

        // 预兆症候群阶段1：可食用矿物锭
        if (currentStage(player) == 1 && SpecialFoods.isEdibleIngot(stack)) {
            // If the player is already using an item, the event is left uncanceled.
            if (player.isUsingItem()) return;
            player.startUsingItem(event.getHand());
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }

        // 预兆期：黄金物品开始食用
        boolean goldWindow = player.level() instanceof ServerLevel sl
                ? PreStormHelper.isPreStormWindow(sl)
                : player.level().isThundering();
        // The client has no ServerLevel, so it approximates the window by whether its level is
        // thundering.
        if (goldWindow
                && SpecialFoods.isGoldItem(stack)) {
            if (player.isUsingItem()) return;
            player.startUsingItem(event.getHand());
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    @SubscribeEvent
    public static void onLivingHeal(LivingHealEvent event) {
        // The factors multiply: stage 2 with a mask heals 0.6·0.7 = 0.42 of the amount.
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.level().isClientSide()) return;
        // 阶段2：治疗量 * 0.6
        if (currentStage(player) == 2) {
            event.setAmount(event.getAmount() * 0.6f);
        }
        // 佩戴面具：治疗量 * 0.7
        if (isWearingMask(player)) {
            event.setAmount(event.getAmount() * 0.7f);
        }
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // After a dimension change the player is sent pigeon zones, radio music and storm state,
        // and a stage-5 player's doubles explode.
        if (event.getEntity().level().isClientSide()) return;
        Player player = event.getEntity();
        net.minecraft.server.MinecraftServer server = player.getServer();
        // 阶段5：引爆该玩家的镜像替身
        if (player.getData(ModAttachments.STORM_SYNDROME_STAGE)
                == 5 && server != null) {
            // Stage 5 is read before the server-level check, so it runs whatever the new level is.
            cn.lanvovik.reverse_mc.entity.MirrorDopplegangerEntity.explodeAllFor(server, player);
        }

        net.minecraft.world.level.Level rawLevel = player.level();
        if (!(rawLevel instanceof ServerLevel level)) return;

        // 跨维度传送时立即发送信鸽区、收音机与风暴状态
        if (player instanceof ServerPlayer sp) {
            sendPigeonZonesToPlayer(sp);
            resendRadioMusicToPlayer(sp);
            StormData stormData = StormData.get(level.getServer().overworld());
            if (stormData.isStormActive()) {
                // Weather packets are sent only during a storm; the storm state payload is sent
                // either way.
                sendWeatherStateToPlayer(sp, true, true);
            }
            PacketDistributor.sendToPlayer(sp, new StormStatePayload(stormData.isStormActive(), false));
            // 重新设置雨水进度以触发同步
            double prog = sp.getData(ModAttachments.STORM_RAIN_PROGRESS);
            if (prog > 0) {
                sp.setData(ModAttachments.STORM_RAIN_PROGRESS, prog + 0.000001);
                sp.setData(ModAttachments.STORM_RAIN_PROGRESS, prog);
            }
        }

        // 192 blocks, squared, to compare with distanceToSqr.
        double range = 192.0 * 192.0;
        for (Entity entity : level.getAllEntities()) {
            if (entity == player || !(entity instanceof LivingEntity living)) continue;
            if (entity.distanceToSqr(player) > range) continue;
            // 微调生命值以触发附近受伤生物的生命值同步
            float health = living.getHealth();
            // Only injured entities are nudged by 0.0001 and set back, which forces a health
            // update for them.
            if (health < living.getMaxHealth()) {
                living.setHealth(Math.min(health + 0.0001f, living.getMaxHealth()));
                living.setHealth(health);
            }
        }

    }

    // ==================== 箱内免伤 ====================

    @SubscribeEvent
    public static void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
        // Only the suitcase dimension is affected. Punishment damage always goes through, a player
        // in the void is saved, and otherwise damage is canceled according to the mob and player
        // invincibility settings.
        LivingEntity entity = event.getEntity();
        if (entity.level().dimension() != PlacedSuitcaseBlock.SUITCASE_DIM) return;
        // 处罚伤害不受箱内免伤影响
        if (event.getSource().typeHolder().is(STORM_BACKTRACK_DAMAGE_TYPE)) return;
        // 玩家落入箱内世界底部虚空：传送回 (0.5, 65, 0.5)
        if (entity instanceof Player && entity.getY() < entity.level().getMinBuildHeight() - 16) {
            // Example: with a minimum build height of 0, the rescue starts below y -16; the damage
            // is canceled and the player sent to (0.5, 65, 0.5).
            event.setCanceled(true);
            if (entity.level() instanceof ServerLevel sl) {
                sl.playSound(null, entity.blockPosition(), SoundEvents.ENDERMAN_TELEPORT,
                        SoundSource.PLAYERS, 1.0f, 1.0f);
                sl.sendParticles(net.minecraft.core.particles.ParticleTypes.PORTAL,
                        entity.getX(), entity.getY(), entity.getZ(),
                        50, 0.5, 0.5, 0.5, 0.1);
            }
            entity.teleportTo(0.5, 65.0, 0.5);
            if (entity.level() instanceof ServerLevel arrivalLevel) {
                arrivalLevel.sendParticles(net.minecraft.core.particles.ParticleTypes.PORTAL,
                        0.5, 65.0, 0.5,
                        50, 0.5, 0.5, 0.5, 0.1);
            }
            return;
        }
        // Config decides invincibility separately for mobs and players.
        if (!(entity instanceof Player)) {
            // 按配置对生物免伤
            if (SuitcaseWorldConfig.isMobInvincible()) event.setCanceled(true);
        } else {
            // 按配置对玩家免伤
            if (SuitcaseWorldConfig.isPlayerInvincible()) event.setCanceled(true);
        }
    }

    // ==================== 护盾减伤 ====================

    @SubscribeEvent
    public static void onShieldDamageReduction(LivingIncomingDamageEvent event) {
        // Any entity with the shield effect takes half damage. Because the damage handlers
        // multiply, a shielded CHU_E player takes 0.5·0.75 = 0.375.
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide()) return;
        if (entity.hasEffect(ModEffects.SHIELD)) {
            event.setAmount(event.getAmount() * 0.5f);
        }
    }

    // ==================== CHU_E 战斗修正 ====================

    /**
     * CHU_E：带此效果的玩家受到伤害 -25%，造成伤害 +25%。
     */
    @SubscribeEvent
    public static void onChuECombat(LivingIncomingDamageEvent event) {
        // When attacker and victim both have CHU_E, the amount is scaled by 0.75·1.25 = 0.9375.
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide()) return;

        float amount = event.getAmount();
        boolean changed = false;

        // CHU_E 玩家受到的伤害 -25%
        if (victim instanceof Player p && p.hasEffect(ModEffects.CHU_E)) {
            amount *= 0.75f;
            changed = true;
        }
        // CHU_E 玩家造成的伤害 +25%
        if (event.getSource().getEntity() instanceof Player attacker
                && attacker.hasEffect(ModEffects.CHU_E)) {
            amount *= 1.25f;
            changed = true;
        }
        if (changed) event.setAmount(amount);
    }

    // ==================== 箱子安全 ====================

    @SubscribeEvent
    public static void onLivingChangeTarget(LivingChangeTargetEvent event) {
        // In the suitcase every target change is canceled, so mobs there keep whatever target they
        // already had.
        LivingEntity entity = event.getEntity();

        if (entity.level().dimension() == PlacedSuitcaseBlock.SUITCASE_DIM) {
            event.setCanceled(true);
            return;
        }

        // 面具：未被该玩家攻击过的生物不会以其为目标
        LivingEntity newTarget = event.getNewAboutToBeSetTarget();
        if (newTarget instanceof Player player && isWearingMask(player)) {
            // A mob may target a masked player only if that player was the last one to hurt it.
            if (entity.getLastHurtByMob() == player && entity.getLastHurtByMobTimestamp() > 0) return;
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Only entities joining the suitcase dimension are handled here.
        net.minecraft.world.level.Level level = event.getLevel();
        if (level.dimension() != PlacedSuitcaseBlock.SUITCASE_DIM) return;
        Entity entity = event.getEntity();
        // 箱内维度中的箱子/手提箱掉落物设为防火
        if (entity instanceof ItemEntity itemEntity
                && (itemEntity.getItem().is(Items.CHEST) || itemEntity.getItem().is(ModItems.SUITCASE.get()))) {
            // Chest and suitcase item drops in the suitcase get the fire-resistant component.
            itemEntity.getItem().set(
                    net.minecraft.core.component.DataComponents.FIRE_RESISTANT,
                    net.minecraft.util.Unit.INSTANCE);
        }
        // Restore captured villagers from their backup data.
        if (entity instanceof Villager villager
                && villager.getPersistentData().contains("suitcase_captured")
                && villager.getPersistentData().contains("suitcase_villager_backup")) {
            // The backup is read back and then removed, so it applies once. The captured marker
            // stays, so the villager is still persistent below.
            villager.readAdditionalSaveData(villager.getPersistentData().getCompound("suitcase_villager_backup"));
            villager.getPersistentData().remove("suitcase_villager_backup");
        }
        // 箱内捕获的生物不会自然消失
        if (entity instanceof Mob mob && mob.getPersistentData().contains("suitcase_captured")) {
            // Captured mobs are made persistent, so they never despawn.
            mob.setPersistenceRequired();
        }
    }

    /** 主世界的寻路生物加入时添加 GoldConsumeGoal 与 LightApproachGoal。 */
    @SubscribeEvent
    public static void onEntityJoinLevelAddPreStormGoals(EntityJoinLevelEvent event) {
        // Each pathfinder mob that joins the overworld gets the gold goal at priority 8 and the
        // light goal at priority 9.
        if (!(event.getEntity() instanceof PathfinderMob pm)) return;
        if (!(event.getLevel() instanceof ServerLevel sl)) return;
        if (sl.dimension() != Level.OVERWORLD) return;
        pm.goalSelector.addGoal(8, new GoldConsumeGoal(pm));
        pm.goalSelector.addGoal(9, new LightApproachGoal(pm));
    }

    // ==================== Shift+右击手提箱 ====================

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Sneaking with an item normally skips block use; here it is forced on for the placed
        // suitcase.
        if (event.getEntity().isShiftKeyDown()
                && event.getLevel().getBlockState(event.getPos()).is(ModBlocks.PLACED_SUITCASE.get())) {
            // 潜行时仍允许使用手提箱方块
            event.setUseBlock(net.neoforged.neoforge.common.util.TriState.TRUE);
        }
    }

    // ==================== 死亡后保留症候群数据 ====================

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // Only after death are the four syndrome attachments copied to the new player, followed by
        // the health record and any glitched items kept at death.
        if (event.isWasDeath()) {
            int level = event.getOriginal().getData(ModAttachments.STORM_SYNDROME_LEVEL);
            int timer = event.getOriginal().getData(ModAttachments.STORM_SYNDROME_TIMER);
            int stage = event.getOriginal().getData(ModAttachments.STORM_SYNDROME_STAGE);
            int banned = event.getOriginal().getData(ModAttachments.STORM_SYNDROME_BANNED_ACTION);
            event.getEntity().setData(ModAttachments.STORM_SYNDROME_LEVEL, level);
            event.getEntity().setData(ModAttachments.STORM_SYNDROME_TIMER, timer);
            event.getEntity().setData(ModAttachments.STORM_SYNDROME_STAGE, stage);
            event.getEntity().setData(ModAttachments.STORM_SYNDROME_BANNED_ACTION, banned);
            // 重置生命值修饰符记录
            event.getEntity().getPersistentData().putInt(HEALTH_MODIFIER_LEVEL_KEY, level >= 5 ? level : 0);
            // 归还死亡时保留的故障物品
            List<ItemStack> kept = GLITCHED_DEATH_ITEMS.remove(event.getEntity().getUUID());
            // Kept glitched items go back into the new inventory through add.
            if (kept != null) {
                for (ItemStack stack : kept) {
                    event.getEntity().getInventory().add(stack);
                }
            }
        }
    }

    // ==================== 故障物品死亡保留 ====================

    private static final Map<UUID, List<ItemStack>> GLITCHED_DEATH_ITEMS = new HashMap<>();

    /**
     * Doubles that were not killed drop nothing, killed ones drop only their own loot, and a
     * player's glitched drops are held back for respawn.
     */
    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        // 未被击杀的镜像替身不掉落
        if (!event.getEntity().level().isClientSide() && event.getEntity() instanceof cn.lanvovik.reverse_mc.entity.MirrorDopplegangerEntity doppelganger && !event.getEntity().getPersistentData().getBoolean("reverse_mc_mirror_killed")) {
            // Doubles without the killed flag drop nothing at all.
            event.setCanceled(true);
            return;
        }
        // 被击杀的镜像替身掉落专属战利品
        if (!event.getEntity().level().isClientSide() && event.getEntity() instanceof cn.lanvovik.reverse_mc.entity.MirrorDopplegangerEntity mirrorEntity) {
            // Killed doubles drop their own loot instead of their normal drops.
            event.setCanceled(true);
            if (event.getEntity().level() instanceof ServerLevel sl) {
                spawnMirrorLoot(sl, mirrorEntity);
            }
            return;
        }
        if (event.getEntity().level().isClientSide()) return;
        if (!(event.getEntity() instanceof Player player)) return;
        List<ItemStack> kept = null;
        // Glitched drops are copied and removed from the list, then stored by UUID until
        // onPlayerClone returns them.
        Iterator<ItemEntity> it = event.getDrops().iterator();
        while (it.hasNext()) {
            ItemStack stack = it.next().getItem();
            if (!stack.isEmpty() && stack.has(ModDataComponents.GLITCHED.get())) {
                if (kept == null) kept = new ArrayList<>();
                kept.add(stack.copy());
                it.remove(); // 不掉落，复活后归还
            }
        }
        if (kept != null) {
            GLITCHED_DEATH_ITEMS.put(player.getUUID(), kept);
        }
    }

    /** 镜像替身战利品：1-3 件发光且无敌的物品，并奖励经验。 */
    private static void spawnMirrorLoot(ServerLevel sl, cn.lanvovik.reverse_mc.entity.MirrorDopplegangerEntity mirror) {
        // The first roll passes true to the loot pool, and later rolls pass false.
        double x = mirror.getX();
        double y = mirror.getY() + 0.5;
        double z = mirror.getZ();
        // nextInt(3) gives 1 to 3 items, each glowing and invulnerable; experience is 60 plus
        // nextInt(80), which is 60 to 139.
        int count = 1 + sl.random.nextInt(3); // 1-3 件
        for (int i = 0; i < count; i++) {
            ItemStack stack = cn.lanvovik.reverse_mc.entity.MirrorLootPool.roll(sl.random, i == 0);
            if (!stack.isEmpty()) {
                ItemEntity entity = new ItemEntity(sl, x, y, z, stack);
                entity.setGlowingTag(true);
                entity.setInvulnerable(true);
                sl.addFreshEntity(entity);
            }
        }
        // 经验 60-139
        net.minecraft.world.entity.ExperienceOrb.award(sl, mirror.position(),
                60 + sl.random.nextInt(80));
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // A player who logs out at stage 5 has their doubles exploded, as on dimension change and
        // death.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        net.minecraft.server.MinecraftServer server = player.getServer();
        if (player.getData(ModAttachments.STORM_SYNDROME_STAGE)
                == 5 && server != null) {
            cn.lanvovik.reverse_mc.entity.MirrorDopplegangerEntity.explodeAllFor(server, player);
        }
    }

    // ==================== 登录同步 ====================

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Login resets the health modifier record to 0, keeps or drops the shield depending on the
        // storm id, and sends pigeon zones and storm state.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ServerLevel level = player.serverLevel();

        // Reset the health modifier flag so updateMaxHealthModifier starts
        // from a clean slate.
        player.getPersistentData().putInt("reverse_mc_health_modifier_level", 0);

        // Shield validation: during an active storm, re-add the shield effect if
        // the shield belongs to the current storm, otherwise drop the stale shield.
        StormData data = StormData.get(level);
        // Storm state here comes from the level the player logs into, and a mismatched shield is
        // dropped only while a storm is active.
        if (data.isStormActive() && player.getData(ModAttachments.HAS_SHIELD)) {
            long shieldStormId = player.getData(ModAttachments.SHIELD_STORM_ID);
            if (shieldStormId == data.getStormId()) {
                player.addEffect(new MobEffectInstance(ModEffects.SHIELD,
                        -1, 0, false, true, true));
            } else {
                player.setData(ModAttachments.HAS_SHIELD, false);
                player.setData(ModAttachments.SHIELD_STORM_ID, -1L);
            }
        }

        // Sends the zones now, without waiting for the next 10-tick sync.
        sendPigeonZonesToPlayer(player);
        PacketDistributor.sendToPlayer(player, new StormStatePayload(data.isStormActive(), false));
    }

    // ==================== 死亡处理 ====================

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // 怪物死亡时移除风暴效果
        if (event.getEntity() instanceof Monster monster) {
            // Dying monsters lose the storm buffs and their progress tag.
            monster.removeEffect(MobEffects.DAMAGE_BOOST);
            monster.removeEffect(MobEffects.MOVEMENT_SPEED);
            monster.removeEffect(MobEffects.FIRE_RESISTANCE);
            monster.removeEffect(MobEffects.DAMAGE_RESISTANCE);
            monster.removeEffect(MobEffects.ABSORPTION);
            monster.getPersistentData().remove("reverse_mc_storm_progress");
        }
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        // Death resets rain progress and drops the food snapshot. The syndrome itself is carried
        // over in onPlayerClone, unless a command set it.
        player.setData(ModAttachments.STORM_RAIN_PROGRESS, 0.0);
        EATING_BEFORE.remove(player.getUUID());

        int deathStage = player.getData(ModAttachments.STORM_SYNDROME_STAGE);
        // Stage 7 removes night vision and glowing and ends the flee state.
        if (deathStage == 7) {
            // 阶段7：移除夜视与发光并解除逃跑状态
            player.removeEffect(MobEffects.NIGHT_VISION);
            player.removeEffect(MobEffects.GLOWING);
            SyndromeStageHandlers.deactivateFlee(player);
        }
        // 指令设定的症候群在死亡时清除
        if (player.getPersistentData().getInt("reverse_mc_syndrome_command") == 1) {
            clearStormSyndrome(player);
            return;
        }

        net.minecraft.world.level.Level rawLevel = player.level();
        if (!(rawLevel instanceof ServerLevel level)) return;

        // 阶段5：引爆该玩家的镜像替身
        if (deathStage == 5) {
            // A player dying at stage 5 has their doubles exploded.
            cn.lanvovik.reverse_mc.entity.MirrorDopplegangerEntity.explodeAllFor(level.getServer(), player);
        }
    }

    // ==================== 自然生成限制 ====================

    /** 箱内维度禁止自然生成；风暴期间禁止其他模组的生物自然生成。 */
    @SubscribeEvent
    public static void onMobSpawnCheck(MobSpawnEvent.PositionCheck event) {
        // Only natural spawns are checked; spawners, eggs and commands are left alone.
        if (event.getSpawnType() != MobSpawnType.NATURAL) return;
        if (!(event.getLevel().getLevel() instanceof ServerLevel sl)) return;
        if (sl.dimension() == PlacedSuitcaseBlock.SUITCASE_DIM) {
            // Natural spawning never succeeds in the suitcase.
            event.setResult(MobSpawnEvent.PositionCheck.Result.FAIL);
            return;
        }
        // The storm check uses the spawning level's own StormData.
        StormData data = StormData.get(sl);
        if (!data.isStormActive()) return;
        ResourceLocation typeKey = BuiltInRegistries.ENTITY_TYPE.getKey(event.getEntity().getType());
        // During a storm, only minecraft and reverse_mc entity types may spawn naturally.
        if (typeKey != null && !"minecraft".equals(typeKey.getNamespace())
                && !"reverse_mc".equals(typeKey.getNamespace())) {
            event.setResult(MobSpawnEvent.PositionCheck.Result.FAIL);
        }
    }

    // ==================== 服务器停止时清理静态引用 ====================

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // 停止箱内岛屿加载
        cn.lanvovik.reverse_mc.block.SuitcaseIslandLoader.stop(event.getServer());
        // 清除静态缓存
        PIGEON_POSITIONS.clear();
        // Everything is cleared so the next server in the same process starts empty. Pigeons and
        // radios must then be registered again, and the structure list is resolved again from the
        // new registry.
        LIGHT_POSITIONS.clear();
        LAST_SENT_PIGEON_ZONES.clear();
        RADIO_POSITIONS.clear();
        EATING_BEFORE.clear();
        MASK_WEARERS.clear();
        CONVERTING_ZOMBIES.clear();
        GOLD_LOOK_TARGETS.clear();
        GOLD_LOOK_SCAN_TICKS.clear();
        GOLD_LOOK_CURRENT.clear();
        GLITCH_BATCH_TICKS.clear();
        LIFT_FRONTIERS.clear();
        LIFTABLE_STRUCTURES = null;
        // 重置静态标记
        overworldForceLoaded = false;
        wakingSuitcasePlayers = false;
    }

    // ==================== 村庄战利品 ====================

    @SubscribeEvent
    public static void onVillageLootLoad(net.neoforged.neoforge.event.LootTableLoadEvent event) {
        // Adds one pool to every vanilla village chest table: 1 to 2 rolls, each with a 60% chance
        // of 1 to 4 dust and 40% of 1 to 3 sharpodonty (weights 6 and 4).
        ResourceLocation id = event.getName();
        if (id == null) return;
        if (id.getNamespace().equals("minecraft") && id.getPath().startsWith("chests/village/")) {
            net.minecraft.world.level.storage.loot.LootPool pool = net.minecraft.world.level.storage.loot.LootPool.lootPool()
                    .setRolls(net.minecraft.world.level.storage.loot.providers.number.UniformGenerator.between(1f, 2f))
                    .add(net.minecraft.world.level.storage.loot.entries.LootItem.lootTableItem(ModItems.DUST.get())
                            .apply(net.minecraft.world.level.storage.loot.functions.SetItemCountFunction.setCount(
                                    net.minecraft.world.level.storage.loot.providers.number.UniformGenerator.between(1f, 4f)))
                            .setWeight(6))
                    .add(net.minecraft.world.level.storage.loot.entries.LootItem.lootTableItem(ModItems.SHARPODONTY.get())
                            .apply(net.minecraft.world.level.storage.loot.functions.SetItemCountFunction.setCount(
                                    net.minecraft.world.level.storage.loot.providers.number.UniformGenerator.between(1f, 3f)))
                            .setWeight(4))
                    .build();
            event.getTable().addPool(pool);
        }

    }

    // ==================== 宠物协同攻击 ====================

    @SubscribeEvent
    public static void onOwnerHurt(LivingIncomingDamageEvent event) {
        // A player hurt by another living entity, not by themselves, sends their pets after that
        // entity.
        if (!(event.getEntity() instanceof Player owner)) return;
        if (event.getSource().getEntity() == null) return;
        if (event.getEntity().level().isClientSide) return;

        Entity attacker = event.getSource().getEntity();
        if (attacker instanceof LivingEntity livingAttacker && attacker != owner) {
            summonKabankelusToAttack(owner, livingAttacker);
        }
    }

    @SubscribeEvent
    public static void onOwnerAttack(AttackEntityEvent event) {
        // A player attacking a living target sends their pets after it, unless the target is one
        // of their own tame pets.
        Player owner = event.getEntity();
        if (owner.level().isClientSide) return;

        if (event.getTarget() instanceof LivingEntity target) {
            if (target instanceof KabankeluEntity targetPet && targetPet.isTame() && owner.getUUID().equals(targetPet.getOwnerUUID())) {
                return;
            }
            summonKabankelusToAttack(owner, target);
        }
    }

    /**
     * 让主人 64 格内未待命的已驯服 Kabankelu 攻击目标。
     * @param owner 玩家
     * @param target 目标
     */
    private static void summonKabankelusToAttack(Player owner, LivingEntity target) {
        // Every tame, owned and non-staying pet within 64 blocks of the owner is given the target.
        // A pet already on that target is left alone.
        UUID ownerId = owner.getUUID();
        // 不攻击主人自己的宠物
        if (target instanceof KabankeluEntity targetPet && targetPet.isTame()
                && ownerId.equals(targetPet.getOwnerUUID())) {
            return;
        }

        // 查找主人附近所有已驯服且未待命的宠物
        AABB area = owner.getBoundingBox().inflate(64);
        List<KabankeluEntity> pets = owner.level().getEntitiesOfClass(
            KabankeluEntity.class, area,
            e -> e.isTame() && ownerId.equals(e.getOwnerUUID()) && !e.isStaying());

        for (KabankeluEntity pet : pets) {
            if (pet.getTarget() != target) {
                pet.setTarget(target);
            }
        }
    }

}
