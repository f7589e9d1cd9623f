/*
 * Turns a placed suitcase into a two-way door between the dimension it sits in and a dedicated
 * suitcase dimension, with an island built there on first use. A player move is only scheduled at
 * first: scheduleTransition records a pending transition and a position anchor in static
 * per-player maps, freezes the server tick rate and sends a payload to that client.
 * confirmTransition then performs the dimension change, and tickTransitions, given the server,
 * pins anchored players in place and releases them after a timeout or a short delay; the freeze
 * lifts once no pending or unfreeze entries remain. ensureSpawnPlatform keeps a saved record of
 * the island's entry position and of its decoration and entity versions. A second saved record per
 * dimension tracks one placed suitcase position, cleared when a suitcase is picked up or replaced.
 */
package cn.lanvovik.reverse_mc.block;

import cn.lanvovik.reverse_mc.attachment.ModAttachments;
import cn.lanvovik.reverse_mc.block.entity.ModBlockEntities;
import cn.lanvovik.reverse_mc.block.entity.PlacedSuitcaseBlockEntity;
import cn.lanvovik.reverse_mc.config.SuitcaseWorldConfig;
import cn.lanvovik.reverse_mc.item.ModItems;
import cn.lanvovik.reverse_mc.network.SuitcaseTransitionPayload;

import com.mojang.serialization.MapCodec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FurnaceBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;
import org.slf4j.LoggerFactory;

public class PlacedSuitcaseBlock extends BaseEntityBlock {

    @Override
    public MapCodec<PlacedSuitcaseBlock> codec() { return CODEC; }
    /**
     * Codec for the block type; simpleCodec rebuilds the block from its Properties through the
     * one-argument constructor.
     */
    public static final MapCodec<PlacedSuitcaseBlock> CODEC = simpleCodec(PlacedSuitcaseBlock::new);

    /**
     * Starts false; while false a plain use opens the lid instead of moving the player, so a
     * closed suitcase needs two uses to travel.
     */
    public static final BooleanProperty OPENED = BooleanProperty.create("opened");
    /**
     * Shares the horizontal FACING property, so only the four compass directions occur; it picks
     * the side the player arrives on and the yaw they face.
     */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;

    /**
     * ResourceKey.create returns interned keys, so comparing this against level.dimension() with
     * == works.
     */
    public static final ResourceKey<Level> SUITCASE_DIM = ResourceKey.create(
            Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("reverse_mc", "suitcase_world"));

    /**
     * 300 ticks is 15 seconds at 20 ticks per second. Example: last teleport at game time 1000 and
     * a new try at 1100 gives 100 elapsed, so 200 ticks remain and the message shows 200 / 20 =
     * 10.
     */
    private static final long TELEPORT_COOLDOWN_TICKS = 300;
    /**
     * Islands whose saved entityRestoreVersion is below this value run the entity restorer until
     * it reports completion.
     */
    private static final int ENTITY_RESTORE_VERSION = 2;
    /**
     * Fixed home of the return suitcase. loadChunkedIsland moves the diamond entry block to (0,
     * 64, 0), so the suitcase placed one block above it lands exactly here; it is also the default
     * spawnPos of SuitcaseSpawnData.
     */
    private static final BlockPos DEFAULT_RETURN_SUITCASE = new BlockPos(0, 65, 0);
    /**
     * A fixed position that removeDefaultSuitcaseBugs clears of suitcase blocks unless it is the
     * return suitcase position being passed in.
     */
    private static final BlockPos STRAY_RETURN_SUITCASE = new BlockPos(-29, 71, -33);
    /**
     * Transitions waiting for confirmTransition, keyed by player UUID; static and in memory only,
     * so one map serves every level and nothing survives a restart.
     */
    private static final Map<java.util.UUID, PendingTransition> PENDING_TRANSITIONS = new HashMap<>();
    /**
     * Server tick count at which a player whose dimension change has already run gets released.
     */
    private static final Map<java.util.UUID, Integer> UNFREEZE_AT = new HashMap<>();
    /**
     * Position each transitioning player is held at; an entry exists from scheduleTransition until
     * releasePlayer, which is what isTransitioning reports.
     */
    private static final Map<java.util.UUID, Anchor> TRANSITION_ANCHORS = new HashMap<>();

    public static boolean isTransitioning(java.util.UUID playerId) {
        return TRANSITION_ANCHORS.containsKey(playerId);
    }

    /**
     * Snapshot of a player's dimension, position and rotation; tickTransitions moves the player
     * back onto it while they are in that dimension.
     */
    private static final class Anchor {
        private final ResourceKey<Level> dim; private final double x, y, z; private final float yRot, xRot;
        private Anchor(ResourceKey<Level> dim, double x, double y, double z, float yRot, float xRot) { this.dim = dim; this.x = x; this.y = y; this.z = z; this.yRot = yRot; this.xRot = xRot; }
    }

    /**
     * One scheduled move: the destination, the dimension the player left from (checked again at
     * confirmation), and the server tick it started on, used for the 200-tick timeout. finished is
     * set by confirmTransition so a second confirmation does nothing.
     */
    private static final class PendingTransition {
        private final net.minecraft.world.level.portal.DimensionTransition transition;
        private final ResourceKey<Level> fromDim;
        private final int startTick;
        private boolean finished;
        private PendingTransition(net.minecraft.world.level.portal.DimensionTransition transition, ResourceKey<Level> fromDim, int startTick) { this.transition = transition; this.fromDim = fromDim; this.startTick = startTick; }
    }

    /**
     * Box in sixteenths of a block: 2 to 14 on x and z and 0 to 5 on y, so the outline is 12 by 5
     * by 12 pixels.
     */
    private static final VoxelShape SHAPE = Block.box(2, 0, 2, 14, 5, 14);

    /**
     * Every new suitcase starts closed and facing north; placement code elsewhere can override
     * FACING.
     */
    public PlacedSuitcaseBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(OPENED, false)
                .setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be registered here, otherwise the setValue calls in the constructor
        // and in useWithoutItem would throw.
        builder.add(OPENED, FACING);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The outline is the same for every state, open or closed and in any facing.
        return SHAPE;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each placed suitcase owns a PlacedSuitcaseBlockEntity; ensureSpawnPlatform relies on it
        // existing right after setBlock to mark the return suitcase.
        return new PlacedSuitcaseBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // BaseEntityBlock renders nothing by default, so MODEL is needed for the block's JSON
        // model to be drawn.
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // Only client levels get a ticker, which runs the lid animation; the server gets null and
        // does no per-tick work for this block. createTickerHelper yields null when the requested
        // type is not PLACED_SUITCASE.
        return level.isClientSide ? createTickerHelper(blockEntityType,
                ModBlockEntities.PLACED_SUITCASE.get(),
                (lvl, bePos, beState, be) -> PlacedSuitcaseBlockEntity.lidAnimateTick(
                        lvl, bePos, beState, be)) : null;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                                Player player, BlockHitResult hitResult) {
        // The client reports success at once so the hand swings; all state changes happen on the
        // server side below.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.FAIL;

        // Sneaking picks the suitcase up whether it is open or closed, so sneaking never triggers
        // a teleport.
        if (player.isShiftKeyDown()) {
            pickUpSuitcase(level, pos, sp);
            return InteractionResult.SUCCESS;
        }

        // 未打开时先打开箱子
        if (!state.getValue(OPENED)) {
            // Opening changes only the OPENED value of the same block, so onRemove sees the same
            // block and the dimension tracker is kept.
            level.setBlock(pos, state.setValue(OPENED, true), Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
            level.playSound(null, pos, SoundEvents.CHEST_OPEN, SoundSource.BLOCKS, 1.0f, 1.0f);
            return InteractionResult.SUCCESS;
        }

        // 已打开 → 传送
        if (level.dimension() == SUITCASE_DIM) {
            // 在箱中世界 → 回主世界
            returnToOverworld(sp);
        } else {
            // 在主世界 → 去箱中世界
            teleportToDimension(sp, pos, state);
        }

        // Reached only for an already open suitcase: in the suitcase dimension returnToOverworld
        // runs, anywhere else teleportToDimension; both only schedule a move that
        // confirmTransition completes later.
        return InteractionResult.SUCCESS;
    }

    /**
     * Does nothing when the block entity is missing or of another type. The tracker is cleared
     * first, then the block is removed, and the item goes to the inventory or is dropped.
     */
    private void pickUpSuitcase(Level level, BlockPos pos, ServerPlayer player) {
        if (!(level.getBlockEntity(pos) instanceof PlacedSuitcaseBlockEntity be)) return;

        // 拿起后清除该维度的追踪
        clearSuitcaseFromDimension(level);

        // A fresh item of the suitcase type is given back; nothing is copied from the block
        // entity.
        ItemStack stack = new ItemStack(ModItems.SUITCASE.get());

        // Removing the block also runs onRemove, which clears the same tracker a second time.
        level.removeBlock(pos, false);

        // When the inventory cannot take the stack it is dropped at the block centre, for example
        // at (10.5, 64.5, -3.5) for a suitcase at (10, 64, -3).
        if (!player.getInventory().add(stack)) {
            Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack);
        }
        level.playSound(null, pos, SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 1.0f, 1.0f);
        // Particles can only be sent from a ServerLevel: 20 puffs spread 0.5 blocks on each axis.
        if (level instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.POOF, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 20, 0.5, 0.5, 0.5, 0.1);
        }
    }

    private void teleportToDimension(ServerPlayer player, BlockPos pos, BlockState state) {
        // Uses the game time of the level the player is in now, and the stored timestamp below
        // comes from the same kind of clock.
        long now = player.serverLevel().getGameTime();
        // The cooldown is skipped when disabled in config, when no time was stored, or when the
        // stored value is Long.MIN_VALUE.
        Long lastTp = player.getData(ModAttachments.LAST_TELEPORT_TIME);
        if (SuitcaseWorldConfig.isSuitcaseCooldownEnabled()
                && lastTp != null && lastTp != Long.MIN_VALUE && now - lastTp < TELEPORT_COOLDOWN_TICKS) {
            // Remaining ticks are shown as whole seconds, rounded down by integer division; 39
            // ticks left shows as 1.
            long remaining = TELEPORT_COOLDOWN_TICKS - (now - lastTp);
            player.sendSystemMessage(Component.translatable("message.reverse_mc.cooldown", remaining / 20));
            return;
        }

        Direction facing = state.getValue(FACING);

        // 保存回程信息
        player.setData(ModAttachments.RETURN_DIM.get(),
                player.serverLevel().dimension().location().toString());
        // Return data and the teleport time are written before the dimension and island are
        // checked, so an attempt that stops below still records them and restarts the cooldown.
        player.setData(ModAttachments.RETURN_X.get(), pos.getX());
        player.setData(ModAttachments.RETURN_Y.get(), pos.getY());
        player.setData(ModAttachments.RETURN_Z.get(), pos.getZ());
        player.setData(ModAttachments.RETURN_FACING.get(), facing.getName());
        player.setData(ModAttachments.LAST_TELEPORT_TIME.get(), now);

        // A null level means the suitcase dimension is not loaded or registered, and the player is
        // left where they are.
        ServerLevel dimLevel = player.server.getLevel(SUITCASE_DIM);
        if (dimLevel == null) return;

        // May build the island on its first call; null means the island could not be loaded and no
        // move is scheduled.
        BlockPos spawnPos = ensureSpawnPlatform(dimLevel);
        if (spawnPos == null) {
            LoggerFactory.getLogger(PlacedSuitcaseBlock.class).error("箱中世界小岛初始化失败，未执行维度切换");
            return;
        }
        // The player arrives one block from the return suitcase on the side the source suitcase
        // faces; with the return suitcase at (0, 65, 0) and facing EAST the target is (1, 65, 0).
        BlockPos targetPos = spawnPos.relative(facing);

        // Facing the opposite direction turns the player back toward the suitcase: facing EAST
        // gives WEST, whose yRot is 90.
        float yaw = facing.getOpposite().toYRot();

        // Arrival is the centre of the target block with no velocity and level pitch; DO_NOTHING
        // runs no extra step after the change.
        DimensionTransition transition = new DimensionTransition(
                dimLevel,
                Vec3.atCenterOf(targetPos),
                Vec3.ZERO,
                yaw, 0.0f,
                DimensionTransition.DO_NOTHING
        );

        // true tells the client payload that the player is entering the suitcase dimension.
        scheduleTransition(player, transition, true);
    }

    /**
     * Replaces any earlier pending entry and anchor for the same player. The freeze applies to the
     * whole server, not only to this player, and stays until releasePlayer finds no pending or
     * unfreeze entries left.
     */
    private static void scheduleTransition(ServerPlayer player, DimensionTransition transition, boolean entering) {
        MinecraftServer server = player.server;
        ServerLevel currentLevel = player.serverLevel();
        PENDING_TRANSITIONS.put(player.getUUID(), new PendingTransition(transition, currentLevel.dimension(), server.getTickCount()));
        TRANSITION_ANCHORS.put(player.getUUID(), new Anchor(currentLevel.dimension(), player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot()));
        server.tickRateManager().setFrozen(true);
        // The player is not moved here; confirmTransition does that, and if it never runs,
        // tickTransitions releases the player 200 ticks after the start.
        PacketDistributor.sendToPlayer(player, new SuitcaseTransitionPayload(entering));
    }

    public static void confirmTransition(ServerPlayer player) {
        // Removing the entry first makes a repeated confirmation find nothing and return.
        PendingTransition pending = PENDING_TRANSITIONS.remove(player.getUUID());
        if (pending == null || pending.finished) return;
        pending.finished = true;
        MinecraftServer server = player.server;
        // Aborts without moving when the player left, died or is no longer in the dimension
        // recorded at scheduling; the release may lift the freeze.
        if (player.hasDisconnected() || !player.isAlive() || player.serverLevel().dimension() != pending.fromDim) {
            releasePlayer(server, player.getUUID());
            return;
        }
        // The actual dimension change uses the transition prepared when the move was scheduled.
        player.changeDimension(pending.transition);
        if (player.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.PORTAL, player.getX(), player.getY() + 1.0, player.getZ(), 30, 0.5, 0.5, 0.5, 0.1);
        }
        // The anchor is moved to the arrival point, so tickTransitions holds the player at the
        // destination instead of dragging them back to where they started.
        TRANSITION_ANCHORS.put(player.getUUID(), new Anchor(player.serverLevel().dimension(), player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot()));
        // Released 40 ticks later, two seconds at 20 ticks per second; the freeze stays in place
        // until then.
        UNFREEZE_AT.put(player.getUUID(), server.getTickCount() + 40);
    }

    /**
     * Returns at once when nothing is pending or waiting to unfreeze, so anchors alone are not
     * enforced. Example: a move scheduled at tick 1000 and never confirmed is released at tick
     * 1200; one confirmed at tick 1000 is released at tick 1040.
     */
    public static void tickTransitions(net.minecraft.server.MinecraftServer server) {
        if (PENDING_TRANSITIONS.isEmpty() && UNFREEZE_AT.isEmpty()) return;
        int now = server.getTickCount();
        List<java.util.UUID> toRelease = new ArrayList<>();
        for (var entry : PENDING_TRANSITIONS.entrySet()) {
            PendingTransition pending = entry.getValue();
            // Only unconfirmed entries time out; confirmed ones have already been removed by
            // confirmTransition.
            if (!pending.finished && now - pending.startTick >= 200) toRelease.add(entry.getKey());
        }
        for (var entry : UNFREEZE_AT.entrySet()) {
            if (now >= entry.getValue()) toRelease.add(entry.getKey());
        }
        for (var entry : TRANSITION_ANCHORS.entrySet()) {
            ServerPlayer p = server.getPlayerList().getPlayer(entry.getKey());
            // A player no longer on the server is released so their entries cannot keep the server
            // frozen.
            if (p == null) { toRelease.add(entry.getKey()); continue; }
            Anchor anchor = entry.getValue();
            // Players are held only while in the anchor's dimension; there the position is reset
            // and velocity zeroed on every call.
            if (p.serverLevel().dimension() == anchor.dim) {
                p.moveTo(anchor.x, anchor.y, anchor.z, anchor.yRot, anchor.xRot);
                p.setDeltaMovement(Vec3.ZERO);
            }
        }
        // Releases happen after all loops because releasePlayer removes from the maps being
        // iterated. A UUID listed twice is harmless: the second release finds nothing to remove.
        for (java.util.UUID uuid : toRelease) releasePlayer(server, uuid);
    }

    /**
     * Clears all three maps for the player, but lifts the freeze only when no pending and no
     * unfreeze entries remain for anyone, so one player's release does not end another player's
     * freeze.
     */
    private static void releasePlayer(MinecraftServer server, java.util.UUID uuid) {
        PENDING_TRANSITIONS.remove(uuid);
        UNFREEZE_AT.remove(uuid);
        TRANSITION_ANCHORS.remove(uuid);
        if (PENDING_TRANSITIONS.isEmpty() && UNFREEZE_AT.isEmpty()) {
            server.tickRateManager().setFrozen(false);
        }
    }

    public static void returnToOverworld(ServerPlayer player) {
        // Missing or empty return data sends the player through the death-location and world-spawn
        // fallbacks instead.
        String returnDimStr = player.getData(ModAttachments.RETURN_DIM);
        if (returnDimStr == null || returnDimStr.isEmpty()) {
            // 没有回程信息，回到上次死亡点或世界出生点
            returnToLastDeathLocation(player);
            return;
        }

        // 有回程信息，回到原箱子位置前方
        int rx = player.getData(ModAttachments.RETURN_X);
        // The coordinates are the source suitcase position saved by teleportToDimension.
        int ry = player.getData(ModAttachments.RETURN_Y);
        int rz = player.getData(ModAttachments.RETURN_Z);

        // A malformed stored dimension string makes ResourceLocation.parse throw.
        ResourceKey<Level> returnDim = ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.parse(returnDimStr));
        ServerLevel returnLevel = player.server.getLevel(returnDim);
        // A return dimension that is not loaded leaves the player in place with nothing scheduled.
        if (returnLevel == null) return;

        BlockPos sourcePos = new BlockPos(rx, ry, rz);
        String savedFacing = player.getData(ModAttachments.RETURN_FACING);
        // Direction.byName returns null for an unknown name, so NORTH is used then.
        Direction facing = Direction.byName(savedFacing);
        if (facing == null) facing = Direction.NORTH;

        // Example: a suitcase at (5, 70, -2) saved with facing "east" sends the player to the
        // centre of (6, 70, -2), turned to yRot 90 toward the suitcase.
        BlockPos targetPos = sourcePos.relative(facing, 1);
        float yaw = facing.getOpposite().toYRot();

        DimensionTransition transition = new DimensionTransition(
                returnLevel,
                Vec3.atCenterOf(targetPos),
                Vec3.ZERO,
                yaw, 0.0f,
                DimensionTransition.DO_NOTHING
        );

        // false marks the payload as leaving the suitcase dimension.
        scheduleTransition(player, transition, false);
    }

    /**
     * 返回上次死亡地点（无回程信息时使用）
     */
    private static void returnToLastDeathLocation(ServerPlayer player) {
        // Falls back to world spawn when there is no death record, when the death happened in the
        // player's current dimension, or when the death dimension is not loaded.
        Optional<GlobalPos> deathLoc = player.getLastDeathLocation();
        if (deathLoc.isEmpty()) {
            // 没有死亡记录，回到世界出生点
            returnToWorldSpawn(player);
            return;
        }

        GlobalPos deathPos = deathLoc.get();
        ResourceKey<Level> deathDim = deathPos.dimension();

        // 死亡地点就在当前维度时，回到世界出生点
        if (deathDim == player.serverLevel().dimension()) {
            returnToWorldSpawn(player);
            return;
        }

        ServerLevel returnLevel = player.server.getLevel(deathDim);
        if (returnLevel == null) {
            returnToWorldSpawn(player);
            return;
        }

        BlockPos targetPos = deathPos.pos();
        // A death below y 0 is replaced by the death dimension's shared spawn; a death at y -40 in
        // a dimension uses that dimension's spawn position.
        if (targetPos.getY() < 0) {
            // y 为负时改用目标维度的出生点
            BlockPos spawnPos = returnLevel.getSharedSpawnPos();
            targetPos = new BlockPos(spawnPos.getX(), spawnPos.getY(), spawnPos.getZ());
        }

        // 使用死亡地点
        DimensionTransition transition = new DimensionTransition(
                returnLevel,
                Vec3.atBottomCenterOf(targetPos).add(0, 0, 0),
                Vec3.ZERO,
                player.getYRot(), player.getXRot(),
                DimensionTransition.DO_NOTHING
        );

        // The player's feet go to the bottom centre of the target block and their current rotation
        // is kept, unlike the suitcase return, which centres them and turns them.
        scheduleTransition(player, transition, false);
    }

    /**
     * 返回世界出生点（最终回退方案）
     */
    private static void returnToWorldSpawn(ServerPlayer player) {
        // Nothing is scheduled when the overworld level is absent.
        ServerLevel overworld = player.server.getLevel(Level.OVERWORLD);
        if (overworld == null) return;

        BlockPos spawnPos = overworld.getSharedSpawnPos();
        // Like the death fallback, this keeps the player's rotation and puts their feet at the
        // bottom centre of the shared spawn block.
        DimensionTransition transition = new DimensionTransition(
                overworld,
                Vec3.atBottomCenterOf(spawnPos),
                Vec3.ZERO,
                player.getYRot(), player.getXRot(),
                DimensionTransition.DO_NOTHING
        );
        scheduleTransition(player, transition, false);
    }

    public static BlockPos ensureSpawnPlatform(ServerLevel dimLevel) {
        // State is kept in the suitcase dimension's data storage under "suitcase_spawn";
        // computeIfAbsent creates a fresh record on first use, with initialized false.
        SuitcaseSpawnData data = dimLevel.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(SuitcaseSpawnData::new, SuitcaseSpawnData::new),
                "suitcase_spawn");

        if (data.initialized) {
            // A suitcase recorded anywhere but (0, 65, 0) is moved there, facing west and marked
            // as the return suitcase, and the record is updated.
            if (!DEFAULT_RETURN_SUITCASE.equals(data.spawnPos)) {
                BlockPos stray = data.spawnPos;
                if (dimLevel.getBlockState(stray).is(ModBlocks.PLACED_SUITCASE.get())) {
                    // The old block is removed before the new one is marked, because its onRemove
                    // clears the dimension's tracker; marking afterwards leaves the tracker on the
                    // new position.
                    dimLevel.setBlock(stray, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
                }
                dimLevel.setBlock(DEFAULT_RETURN_SUITCASE,
                    ModBlocks.PLACED_SUITCASE.get().defaultBlockState().setValue(FACING, Direction.WEST),
                    Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
                markSuitcasePlacedInDimension(dimLevel, DEFAULT_RETURN_SUITCASE);
                // setBlock creates the block entity, but the instanceof check guards against a
                // different block being there.
                if (dimLevel.getBlockEntity(DEFAULT_RETURN_SUITCASE) instanceof PlacedSuitcaseBlockEntity be) {
                    be.setReturnSuitcase(true);
                }
                data.spawnPos = DEFAULT_RETURN_SUITCASE;
                data.setDirty();
            }
            // After relocation spawnPos equals the default, so only the fixed stray position can
            // still be cleared here.
            removeDefaultSuitcaseBugs(dimLevel, data.spawnPos);
            // Decorations are re-applied when the stored version is older than the current one;
            // afterwards the suitcase is set facing west again and the new version is saved.
            if (data.decorationVersion < SuitcaseIslandDecorations.VERSION) {
                SuitcaseIslandDecorations.apply(dimLevel);
                BlockState suitcase = dimLevel.getBlockState(data.spawnPos);
                if (suitcase.is(ModBlocks.PLACED_SUITCASE.get())) {
                    dimLevel.setBlock(data.spawnPos, suitcase.setValue(FACING, Direction.WEST), Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
                }
                data.decorationVersion = SuitcaseIslandDecorations.VERSION;
                data.setDirty();
            }
            // Runs on every call until the restorer reports completion through its callback.
            restoreIslandEntitiesIfNeeded(dimLevel, data);
            return data.spawnPos;
        }

        // When loading fails nothing is saved and initialized stays false, so the next call tries
        // to load the island again.
        BlockPos spawnPos = loadChunkedIsland(dimLevel);
        if (spawnPos == null) return null;
        // The entry suitcase is placed facing west, tracked for this dimension and flagged as the
        // return suitcase before decorations are applied.
        dimLevel.setBlock(spawnPos,
                ModBlocks.PLACED_SUITCASE.get().defaultBlockState().setValue(FACING, Direction.WEST),
                Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
        markSuitcasePlacedInDimension(dimLevel, spawnPos);
        if (dimLevel.getBlockEntity(spawnPos) instanceof PlacedSuitcaseBlockEntity be) {
            be.setReturnSuitcase(true);
        }
        SuitcaseIslandDecorations.apply(dimLevel);
        // All record fields are set together and marked dirty so the data storage writes them out.
        data.initialized = true;
        data.decorationVersion = SuitcaseIslandDecorations.VERSION;
        data.spawnPos = spawnPos;
        data.setDirty();
        // The entry from loadChunkedIsland is always (0, 65, 0), the default position, so this
        // call cannot remove the suitcase just placed.
        removeDefaultSuitcaseBugs(dimLevel, spawnPos);
        restoreIslandEntitiesIfNeeded(dimLevel, data);
        return spawnPos;
    }

    /**
     * Two independent removals, each only when a suitcase block is there: the fixed stray position
     * unless it equals returnSuitcasePos, and returnSuitcasePos itself when it is not null and not
     * (0, 65, 0). Example: a suitcase at (5, 70, 5) passed in is replaced by air. A null position
     * still lets the stray check run, since equals(null) is false.
     */
    public static void removeDefaultSuitcaseBugs(ServerLevel level, BlockPos returnSuitcasePos) {
        if (!STRAY_RETURN_SUITCASE.equals(returnSuitcasePos)
                && level.getBlockState(STRAY_RETURN_SUITCASE).is(ModBlocks.PLACED_SUITCASE.get())) {
            level.setBlock(STRAY_RETURN_SUITCASE, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
        }
        if (returnSuitcasePos != null && !DEFAULT_RETURN_SUITCASE.equals(returnSuitcasePos)
                && level.getBlockState(returnSuitcasePos).is(ModBlocks.PLACED_SUITCASE.get())) {
            level.setBlock(returnSuitcasePos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
        }
    }

    private static void restoreIslandEntitiesIfNeeded(ServerLevel level, SuitcaseSpawnData data) {
        // The callback is what saves the new version; until it runs, each call to
        // ensureSpawnPlatform starts the restorer again.
        if (data.entityRestoreVersion >= ENTITY_RESTORE_VERSION) return;
        // The restorer gets the block under the entry suitcase, which is the spruce-plank block
        // that replaced the diamond.
        SuitcaseIslandEntityRestorer.restoreMissingEntities(level, data.spawnPos.below(), () -> {
            data.entityRestoreVersion = ENTITY_RESTORE_VERSION;
            data.setDirty();
        });
    }

    /**
     * Captures the chunk origin from entry names ending like "island_x-16_y48_z32.nbt", giving
     * (-16, 48, 32); the $ anchors the match to the end of the name.
     */
    private static final java.util.regex.Pattern ISLAND_CHUNK_NAME =
            java.util.regex.Pattern.compile("_x(-?\\d+)_y(-?\\d+)_z(-?\\d+)\\.nbt$");

    /**
     * Reads the zip twice because a ZipInputStream only goes forward and the translation needs the
     * diamond position before any block is placed. Any failure, including a missing resource, ends
     * with null; exceptions are logged.
     */
    @Nullable
    private static BlockPos loadChunkedIsland(ServerLevel level) {
        BlockPos diamondPos = null;
        int placed = 0;
        int chunks = 0;
        try {
            try (InputStream resource = PlacedSuitcaseBlock.class.getResourceAsStream(
                    "/data/reverse_mc/suitcase_island_nbt_chunks.zip")) {
                // A missing resource gives null here; try-with-resources skips closing a null
                // resource.
                if (resource == null) return null;
                // 第一遍：找到唯一的钻石块作为入口
                try (ZipInputStream zip = new ZipInputStream(resource)) {
                    ZipEntry z;
                    while ((z = zip.getNextEntry()) != null) {
                        // Directory entries carry no NBT and are skipped.
                        if (z.isDirectory()) continue;
                        java.util.regex.Matcher m = ISLAND_CHUNK_NAME.matcher(z.getName());
                        if (!m.find()) continue;
                        int ox = Integer.parseInt(m.group(1));
                        int oy = Integer.parseInt(m.group(2));
                        int oz = Integer.parseInt(m.group(3));
                        // Each entry is copied to a byte array so the NBT reader works on a
                        // separate stream bounded to this entry.
                        CompoundTag root = NbtIo.readCompressed(new ByteArrayInputStream(zip.readAllBytes()), NbtAccounter.unlimitedHeap());
                        // Type 10 is the NBT compound id; the lowercase key is tried first, then
                        // the capitalised one.
                        ListTag p = root.getList("palette", 10);
                        if (p.isEmpty()) p = root.getList("Palette", 10);
                        // Stays -1 when this chunk's palette has no diamond block, so its stored
                        // state indices do not match.
                        int diamondIndex = -1;
                        for (int i = 0; i < p.size(); i++) {
                            if ("minecraft:diamond_block".equals(p.getCompound(i).getString("Name"))) { diamondIndex = i; break; }
                        }
                        ListTag blocks = root.getList("blocks", 10);
                        if (blocks.isEmpty()) blocks = root.getList("Blocks", 10);
                        for (int i = 0; i < blocks.size(); i++) {
                            CompoundTag b = blocks.getCompound(i);
                            int stateIndex = b.contains("state") ? b.getInt("state") : b.getInt("State");
                            if (stateIndex != diamondIndex) continue;
                            ListTag pos = b.getList("pos", 3);
                            // Only three-element positions count; the world position is the chunk
                            // origin plus the local offset.
                            if (pos.size() == 3) {
                                // A second diamond anywhere in the zip throws, which the outer
                                // catch turns into null.
                                if (diamondPos != null) throw new IOException("小岛存在多个钻石块，无法确定手提箱入口");
                                diamondPos = new BlockPos(ox + pos.getInt(0), oy + pos.getInt(1), oz + pos.getInt(2));
                            }
                        }
                        zip.closeEntry();
                    }
                }
                // An island without a diamond block cannot give an entry and throws.
                if (diamondPos == null) throw new IOException("小岛中没有钻石块入口");
                // 平移使钻石块位于 (0, 64, 0)
                BlockPos offset = new BlockPos(-diamondPos.getX(), 64 - diamondPos.getY(), -diamondPos.getZ());
                BlockPos translatedDiamond = diamondPos.offset(offset);
                // 第二遍：放置方块
                try (InputStream second = PlacedSuitcaseBlock.class.getResourceAsStream(
                        "/data/reverse_mc/suitcase_island_nbt_chunks.zip");
                     ZipInputStream zip = new ZipInputStream(second)) {
                    ZipEntry z;
                    while ((z = zip.getNextEntry()) != null) {
                        java.util.regex.Matcher m = ISLAND_CHUNK_NAME.matcher(z.getName());
                        if (!m.find()) continue;
                        int ox = Integer.parseInt(m.group(1));
                        int oy = Integer.parseInt(m.group(2));
                        int oz = Integer.parseInt(m.group(3));
                        CompoundTag root = NbtIo.readCompressed(new ByteArrayInputStream(zip.readAllBytes()), NbtAccounter.unlimitedHeap());
                        // Each palette entry becomes one state, so the indices stored in the
                        // blocks line up with this list.
                        List<BlockState> palette = parseStructurePalette(root.getList("palette", 10));
                        ListTag blocks = root.getList("blocks", 10);
                        for (int i = 0; i < blocks.size(); i++) {
                            CompoundTag b = blocks.getCompound(i);
                            ListTag pos = b.getList("pos", 3);
                            int index = b.getInt("state");
                            // Entries with a bad position or an index outside the palette are
                            // skipped.
                            if (pos.size() != 3 || index < 0 || index >= palette.size()) continue;
                            BlockState state = palette.get(index);
                            // Air is skipped, so blocks already in the level at those positions
                            // stay.
                            if (state.isAir()) continue;
                            BlockPos target = new BlockPos(
                                    ox + pos.getInt(0) + offset.getX(),
                                    oy + pos.getInt(1) + offset.getY(),
                                    oz + pos.getInt(2) + offset.getZ());
                            // Suitcase states stored in the structure are never placed, leaving
                            // the entry suitcase from ensureSpawnPlatform as the only one.
                            // UPDATE_CLIENTS alone sends no neighbour updates during bulk
                            // placement, and placed counts only calls that setBlock reports as a
                            // change.
                            if (!state.is(ModBlocks.PLACED_SUITCASE.get()) && level.setBlock(target, state, Block.UPDATE_CLIENTS)) {
                                placed++;
                            }
                        }
                        // Counts every matched entry, including one that placed nothing.
                        chunks++;
                        zip.closeEntry();
                    }
                }
                // Exactly 210 chunks and at least one placed block are required; 209 chunks throws
                // and the method returns null.
                if (chunks != 210 || placed == 0) {
                    throw new IOException("小岛分块不完整：已读取 " + chunks + " / 210 个分块，放置 " + placed + " 个方块");
                }
                // One above the translated diamond, which is (0, 65, 0).
                BlockPos suitcasePos = translatedDiamond.above();
                level.setBlock(suitcasePos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                // The diamond marker is replaced with spruce planks, so the finished island
                // contains no diamond block at the entry.
                level.setBlock(translatedDiamond, Blocks.SPRUCE_PLANKS.defaultBlockState(), Block.UPDATE_ALL);
                removeDefaultSuitcaseBugs(level, suitcasePos);
                LoggerFactory.getLogger(PlacedSuitcaseBlock.class).info(
                        "箱中世界小岛加载成功：{} 个分块，{} 个非空气方块，入口位于 {}", chunks, placed, suitcasePos);
                return suitcasePos;
            }
        } catch (Exception exception) {
            // Catches every exception, including the IOExceptions thrown above, logs it and
            // returns null.
            LoggerFactory.getLogger(PlacedSuitcaseBlock.class).error("无法加载 chunked NBT 小岛；不会生成旧建筑", exception);
            return null;
        }
    }

    /**
     * Builds text such as "minecraft:oak_stairs[facing=east,half=bottom]" from Name and Properties
     * and parses it, allowing NBT. If parsing fails the block's default state is used, or air, so
     * the list always has one state per entry.
     */
    private static List<BlockState> parseStructurePalette(ListTag paletteTag) {
        List<BlockState> palette = new ArrayList<>(paletteTag.size());
        for (int i = 0; i < paletteTag.size(); i++) {
            CompoundTag entry = paletteTag.getCompound(i);
            String name = entry.getString("Name");
            StringBuilder text = new StringBuilder(name);
            CompoundTag properties = entry.getCompound("Properties");
            if (!properties.isEmpty()) {
                text.append('[');
                boolean first = true;
                for (String key : properties.getAllKeys()) {
                    if (!first) text.append(',');
                    text.append(key).append('=').append(properties.getString(key));
                    first = false;
                }
                text.append(']');
            }
            try {
                palette.add(net.minecraft.commands.arguments.blocks.BlockStateParser.parseForBlock(
                        net.minecraft.core.registries.BuiltInRegistries.BLOCK.asLookup(), text.toString(), true).blockState());
            } catch (Exception ignored) {
                Block block = net.minecraft.core.registries.BuiltInRegistries.BLOCK.get(ResourceLocation.parse(name));
                palette.add(block == null ? Blocks.AIR.defaultBlockState() : block.defaultBlockState());
            }
        }
        return palette;
    }

    /**
     * Decodes a single litematic file: each region's bit-packed states are unpacked, non-air
     * blocks are collected, the first diamond found is moved to (0, 64, 0) and everything is
     * placed with the same offset. Returns the block above the diamond, or null on an empty result
     * or an IO or runtime error.
     */
    @Nullable
    private static BlockPos loadLitematic(ServerLevel level) {
        try (InputStream input = PlacedSuitcaseBlock.class.getResourceAsStream(
                "/data/reverse_mc/suitcase_world.litematic")) {
            if (input == null) return null;
            CompoundTag root = NbtIo.readCompressed(input, NbtAccounter.unlimitedHeap());
            CompoundTag regions = root.getCompound("Regions");
            List<BlockPos> schematicPositions = new ArrayList<>();
            List<BlockState> schematicStates = new ArrayList<>();
            BlockPos diamondPos = null;

            for (String regionName : regions.getAllKeys()) {
                CompoundTag region = regions.getCompound(regionName);
                int[] position = region.getIntArray("Position");
                int[] size = region.getIntArray("Size");
                if (position.length < 3 || size.length < 3) continue;
                // Signs of the region size are dropped, and a region with any zero size is
                // skipped.
                int sx = Math.abs(size[0]), sy = Math.abs(size[1]), sz = Math.abs(size[2]);
                if (sx == 0 || sy == 0 || sz == 0) continue;

                ListTag paletteTag = region.getList("BlockStatePalette", 10);
                // Tries the "BlockStatePalette" key first and "Palette" second; entries are parsed
                // the same way as in parseStructurePalette.
                if (paletteTag.isEmpty()) paletteTag = region.getList("Palette", 10);
                List<BlockState> palette = new ArrayList<>(paletteTag.size());
                for (int i = 0; i < paletteTag.size(); i++) {
                    CompoundTag entry = paletteTag.getCompound(i);
                    String name = entry.getString("Name");
                    StringBuilder stateText = new StringBuilder(name);
                    CompoundTag properties = entry.getCompound("Properties");
                    if (!properties.isEmpty()) {
                        stateText.append('[');
                        boolean first = true;
                        for (String key : properties.getAllKeys()) {
                            if (!first) stateText.append(',');
                            stateText.append(key).append('=').append(properties.getString(key));
                            first = false;
                        }
                        stateText.append(']');
                    }
                    try {
                        palette.add(net.minecraft.commands.arguments.blocks.BlockStateParser.parseForBlock(
                                net.minecraft.core.registries.BuiltInRegistries.BLOCK.asLookup(),
                                stateText.toString(), true).blockState());
                    } catch (Exception ignored) {
                        Block block = net.minecraft.core.registries.BuiltInRegistries.BLOCK.get(ResourceLocation.parse(name));
                        palette.add(block == null ? Blocks.AIR.defaultBlockState() : block.defaultBlockState());
                    }
                }
                if (palette.isEmpty()) continue;
                // 位压缩的方块状态数组，每项可跨越两个 long
                long[] packed = region.getLongArray("BlockStates");
                // Bits per entry fit the largest palette index, with a minimum of 2. Example: 5
                // entries gives 32 - numberOfLeadingZeros(4) = 3 bits; 1 or 3 entries gives 2
                // bits.
                int bits = Math.max(2, 32 - Integer.numberOfLeadingZeros(palette.size() - 1));
                long mask = (1L << bits) - 1L;
                for (int lx = 0; lx < sx; lx++) {
                    for (int ly = 0; ly < sy; ly++) {
                        for (int lz = 0; lz < sz; lz++) {
                            // x varies fastest, then z, then y; in a 4 by 2 by 3 region, (1, 1, 2)
                            // is index 1 + 4 * (2 + 3 * 1) = 21.
                            int index = lx + sx * (lz + sz * ly);
                            long bitIndex = (long) index * bits;
                            int word = (int) (bitIndex >>> 6);
                            int offset = (int) (bitIndex & 63);
                            // Example with 3 bits: index 21 starts at bit 63, so word 0 with
                            // offset 63 supplies one bit and word 1, shifted left by 1, the other
                            // two. A word beyond the array reads as 0.
                            long value = word < packed.length ? packed[word] >>> offset : 0L;
                            if (offset + bits > 64 && word + 1 < packed.length) {
                                value |= packed[word + 1] << (64 - offset);
                            }
                            int paletteIndex = (int) (value & mask);
                            // A decoded index outside the palette is skipped.
                            if (paletteIndex >= palette.size()) continue;
                            int wx = position[0] + lx, wy = position[1] + ly, wz = position[2] + lz;
                            BlockState state = palette.get(paletteIndex);
                            if (state.isAir()) continue;
                            BlockPos worldPos = new BlockPos(wx, wy, wz);
                            schematicPositions.add(worldPos);
                            schematicStates.add(state);
                            // Only the first diamond in iteration order becomes the entry; later
                            // ones are placed as ordinary diamond blocks.
                            if (diamondPos == null && state.is(Blocks.DIAMOND_BLOCK)) diamondPos = worldPos;
                        }
                    }
                }
            }
            // Nothing is placed unless at least one block and a diamond were found.
            if (schematicPositions.isEmpty() || diamondPos == null) return null;
            // 以钻石块上方作为入口位置，钻石块本身替换为云杉木板
            BlockPos offset = new BlockPos(-diamondPos.getX(), 64 - diamondPos.getY(), -diamondPos.getZ());
            BlockPos translatedDiamond = diamondPos.offset(offset);
            for (int i = 0; i < schematicPositions.size(); i++) {
                BlockPos target = schematicPositions.get(i).offset(offset);
                BlockState state = schematicStates.get(i);
                // All collected blocks are placed with the same offset that moves the diamond to
                // (0, 64, 0).
                level.setBlock(target, state, Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
            }
            BlockPos above = translatedDiamond.above();
            // The entry spot is only overwritten when something other than air is there.
            if (!level.getBlockState(above).isAir()) {
                level.setBlock(above, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
            }
            level.setBlock(translatedDiamond, Blocks.SPRUCE_PLANKS.defaultBlockState(),
                    Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
            LoggerFactory.getLogger(PlacedSuitcaseBlock.class)
                    .info("箱中世界 Litematic 初始建筑加载成功：{} 个方块，入口位于 {}", schematicPositions.size(), above);
            return above;
        } catch (IOException | RuntimeException exception) {
            LoggerFactory.getLogger(PlacedSuitcaseBlock.class).error("无法加载箱中世界 Litematic 初始建筑，回退旧建筑生成", exception);
            return null;
        }
    }

    /**
     * Places a fixed two-storey building around x 0, z 0 with its floor just above y 63, using set
     * placements in order: solid walls first with windows and the door cut in afterwards, later
     * placements overwriting earlier ones at the same position. It ends by filling one chest with
     * diamonds.
     */
    private static void buildManor(ServerLevel level) {
        BlockState STONE_BRICK = Blocks.STONE_BRICKS.defaultBlockState();
        BlockState MOSSY_STONE_BRICK = Blocks.MOSSY_STONE_BRICKS.defaultBlockState();
        BlockState POLISHED_ANDESITE = Blocks.POLISHED_ANDESITE.defaultBlockState();
        BlockState DARK_OAK_PLANKS = Blocks.DARK_OAK_PLANKS.defaultBlockState();
        BlockState DARK_OAK_LOG = Blocks.DARK_OAK_LOG.defaultBlockState();
        BlockState DARK_OAK_STAIRS = Blocks.DARK_OAK_STAIRS.defaultBlockState();
        BlockState DARK_OAK_SLAB = Blocks.DARK_OAK_SLAB.defaultBlockState();
        BlockState DARK_OAK_FENCE = Blocks.DARK_OAK_FENCE.defaultBlockState();
        BlockState DARK_OAK_DOOR = Blocks.DARK_OAK_DOOR.defaultBlockState();
        BlockState GLASS = Blocks.GLASS.defaultBlockState();
        BlockState BRICKS = Blocks.BRICKS.defaultBlockState();
        BlockState STONE_BRICK_STAIRS = Blocks.STONE_BRICK_STAIRS.defaultBlockState();
        BlockState COBBLESTONE = Blocks.COBBLESTONE.defaultBlockState();
        BlockState LANTERN = Blocks.LANTERN.defaultBlockState();
        BlockState AIR = Blocks.AIR.defaultBlockState();

        // Layers from this base: bedrock at 63, ground floor at 64, lower walls 65 to 68, upper
        // floor at 69, upper walls 70 and 71, roof from 72.
        int baseY = 63;

        // ===== 地基 =====
        // 基岩地基（比宅邸大一圈）
        for (int x = -7; x <= 7; x++) {
            // Bedrock covers x -7 to 7 and z -6 to 6, 15 by 13 blocks.
            for (int z = -6; z <= 6; z++) {
                level.setBlock(new BlockPos(x, baseY, z), Blocks.BEDROCK.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        // 入口石板路
        for (int x = -2; x <= 2; x++) {
            // Stone bricks cover x -2 to 2 at z 7 and 8; gravel then covers x -1 to 1 at z 7 to 9.
            for (int z = 7; z <= 8; z++) {
                level.setBlock(new BlockPos(x, baseY, z), STONE_BRICK, Block.UPDATE_ALL);
            }
        }
        for (int z = 7; z <= 9; z++) {
            level.setBlock(new BlockPos(0, baseY, z), Blocks.GRAVEL.defaultBlockState(), Block.UPDATE_ALL);
            level.setBlock(new BlockPos(-1, baseY, z), Blocks.GRAVEL.defaultBlockState(), Block.UPDATE_ALL);
            level.setBlock(new BlockPos(1, baseY, z), Blocks.GRAVEL.defaultBlockState(), Block.UPDATE_ALL);
        }
        // 草地草坪
        for (int x = -4; x <= 4; x++) {
            // The lawn runs after the path and covers x -4 to 4 at z 7 to 17, so it overwrites the
            // stone brick and gravel placed at these positions just before.
            for (int z = 7; z <= 17; z++) {
                level.setBlock(new BlockPos(x, baseY, z), Blocks.GRASS_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
            }
        }

        // ===== 一楼地板 =====
        for (int x = -6; x <= 6; x++) {
            // 13 by 11 planks at y 64, the same footprint as the walls.
            for (int z = -5; z <= 5; z++) {
                level.setBlock(new BlockPos(x, baseY + 1, z), DARK_OAK_PLANKS, Block.UPDATE_ALL);
            }
        }
        // 门前磨制安山岩
        for (int x = -1; x <= 1; x++) {
            // Replaces the floor planks at x -1 to 1 on the z 5 row and extends to z 6 outside the
            // wall line.
            for (int z = 5; z <= 6; z++) {
                level.setBlock(new BlockPos(x, baseY + 1, z), POLISHED_ANDESITE, Block.UPDATE_ALL);
            }
        }

        // ===== 一楼墙壁 =====
        for (int y = 0; y < 4; y++) {
            // A ring four blocks high at x ±6 and z ±5; the corners are set by the x loop.
            int wy = baseY + 2 + y;
            for (int x = -6; x <= 6; x++) {
                level.setBlock(new BlockPos(x, wy, -5), STONE_BRICK, Block.UPDATE_ALL);
                level.setBlock(new BlockPos(x, wy, 5), STONE_BRICK, Block.UPDATE_ALL);
            }
            for (int z = -4; z <= 4; z++) {
                level.setBlock(new BlockPos(-6, wy, z), STONE_BRICK, Block.UPDATE_ALL);
                level.setBlock(new BlockPos(6, wy, z), STONE_BRICK, Block.UPDATE_ALL);
            }
        }
        // 入口大门（南墙中央）
        level.setBlock(new BlockPos(0, baseY + 2, 5), AIR, Block.UPDATE_ALL);
        // The door gap is cleared first, then both halves are set facing south in the south wall.
        level.setBlock(new BlockPos(0, baseY + 3, 5), AIR, Block.UPDATE_ALL);
        level.setBlock(new BlockPos(0, baseY + 2, 5),
                DARK_OAK_DOOR.setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER).setValue(DoorBlock.FACING, Direction.SOUTH),
                Block.UPDATE_ALL);
        level.setBlock(new BlockPos(0, baseY + 3, 5),
                DARK_OAK_DOOR.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER).setValue(DoorBlock.FACING, Direction.SOUTH),
                Block.UPDATE_ALL);
        // 南北墙窗户（高窗）
        int[][] frontWindows = {{-4, -3}, {3, 4}};
        // Glass at y 66 and 67 for x -4 to -3 and x 3 to 4, in both the north and south walls.
        for (int[] pair : frontWindows) {
            for (int x = pair[0]; x <= pair[1]; x++) {
                for (int wy = baseY + 3; wy <= baseY + 4; wy++) {
                    level.setBlock(new BlockPos(x, wy, -5), GLASS, Block.UPDATE_ALL);
                }
            }
        }
        for (int[] pair : frontWindows) {
            for (int x = pair[0]; x <= pair[1]; x++) {
                for (int wy = baseY + 3; wy <= baseY + 4; wy++) {
                    level.setBlock(new BlockPos(x, wy, 5), GLASS, Block.UPDATE_ALL);
                }
            }
        }
        // 侧窗（高窗）
        int[] sideWindowsZ = {-4, -2, 0, 2, 4};
        // Side windows sit on every second z from -4 to 4 in both end walls, at y 66 and 67.
        for (int z : sideWindowsZ) {
            for (int wy = baseY + 3; wy <= baseY + 4; wy++) {
                level.setBlock(new BlockPos(-6, wy, z), GLASS, Block.UPDATE_ALL);
                level.setBlock(new BlockPos(6, wy, z), GLASS, Block.UPDATE_ALL);
            }
        }

        // ===== 二楼楼板 =====
        for (int x = -6; x <= 6; x++) {
            // The upper floor at y 69 also caps the lower walls.
            for (int z = -5; z <= 5; z++) {
                level.setBlock(new BlockPos(x, baseY + 6, z), DARK_OAK_PLANKS, Block.UPDATE_ALL);
            }
        }

        // ===== 二楼墙壁 =====
        for (int y = 0; y < 2; y++) {
            // Upper walls are two blocks high, y 70 and 71.
            int wy = baseY + 7 + y;
            for (int x = -6; x <= 6; x++) {
                level.setBlock(new BlockPos(x, wy, -5), STONE_BRICK, Block.UPDATE_ALL);
                level.setBlock(new BlockPos(x, wy, 5), STONE_BRICK, Block.UPDATE_ALL);
            }
            for (int z = -4; z <= 4; z++) {
                level.setBlock(new BlockPos(-6, wy, z), STONE_BRICK, Block.UPDATE_ALL);
                level.setBlock(new BlockPos(6, wy, z), STONE_BRICK, Block.UPDATE_ALL);
            }
        }
        // 二楼窗户
        for (int[] pair : frontWindows) {
            // Upper windows use the same x spans as below, at y 70 only.
            for (int x = pair[0]; x <= pair[1]; x++) {
                level.setBlock(new BlockPos(x, baseY + 7, -5), GLASS, Block.UPDATE_ALL);
                level.setBlock(new BlockPos(x, baseY + 7, 5), GLASS, Block.UPDATE_ALL);
            }
        }
        for (int z : sideWindowsZ) {
            level.setBlock(new BlockPos(-6, baseY + 7, z), GLASS, Block.UPDATE_ALL);
            level.setBlock(new BlockPos(6, baseY + 7, z), GLASS, Block.UPDATE_ALL);
        }
        // 入口上方小窗
        for (int x = -1; x <= 1; x++) {
            // Adds glass at x -1 to 1 at y 70 on the south wall, joining nothing placed earlier at
            // those positions.
            level.setBlock(new BlockPos(x, baseY + 7, 5), GLASS, Block.UPDATE_ALL);
        }

        // ===== 屋檐（南北两侧） =====
        // 深色橡木台阶
        for (int x = -6; x <= 6; x++) {
            // Eave stairs at y 71 sit one block outside the walls, at z -6 facing south and z 6
            // facing north.
            level.setBlock(new BlockPos(x, baseY + 8, -6),
                    Blocks.DARK_OAK_STAIRS.defaultBlockState().setValue(StairBlock.HALF, Half.BOTTOM).setValue(StairBlock.FACING, Direction.SOUTH),
                    Block.UPDATE_ALL);
            level.setBlock(new BlockPos(x, baseY + 8, 6),
                    Blocks.DARK_OAK_STAIRS.defaultBlockState().setValue(StairBlock.HALF, Half.BOTTOM).setValue(StairBlock.FACING, Direction.NORTH),
                    Block.UPDATE_ALL);
        }

        // ===== 三角形屋顶 =====
        // 屋顶台阶位于 baseY+9 至 baseY+13
        for (int yOffset = 0; yOffset <= 4; yOffset++) {
            // Layer y runs 72 to 76; stairs go at z ±(5 - yOffset), so 5, 4, 3, 2, 1. From yOffset
            // 1 the layer below is filled with planks between; at yOffset 1 stairs sit at z ±4 on
            // y 73 and planks fill z -3 to 3 on y 72.
            int y = baseY + 8 + 1 + yOffset;
            int margin = yOffset;  // 每层向内收缩一格
            int halfZ = 5 - margin;
            int halfZInner = 4 - margin;
            for (int x = -6; x <= 6; x++) {
                if (halfZ >= 0) {
                    level.setBlock(new BlockPos(x, y, halfZ),
                            Blocks.DARK_OAK_STAIRS.defaultBlockState().setValue(StairBlock.HALF, Half.BOTTOM).setValue(StairBlock.FACING, Direction.NORTH),
                            Block.UPDATE_ALL);
                    level.setBlock(new BlockPos(x, y, -halfZ),
                            Blocks.DARK_OAK_STAIRS.defaultBlockState().setValue(StairBlock.HALF, Half.BOTTOM).setValue(StairBlock.FACING, Direction.SOUTH),
                            Block.UPDATE_ALL);
                }
                // 内侧填充
                if (halfZInner >= 0 && yOffset >= 1) {
                    for (int z = -halfZInner; z <= halfZInner; z++) {
                        // At the top layer halfZInner is 0, so the only z in range is skipped and
                        // no plank goes under the ridge.
                        if (halfZInner == 0 && z == 0) continue; // 跳过脊柱
                        level.setBlock(new BlockPos(x, y - 1, z), DARK_OAK_PLANKS, Block.UPDATE_ALL);
                    }
                }
            }
        }
        // 屋顶脊柱（中间一行）
        for (int x = -6; x <= 6; x++) {
            // The ridge is a row of slabs at y 77 over z 0.
            level.setBlock(new BlockPos(x, baseY + 8 + 6, 0), DARK_OAK_SLAB, Block.UPDATE_ALL);
        }

        // ===== 山墙（东西两端） =====
        for (int yOffset = 0; yOffset <= 3; yOffset++) {
            // For y 72 to 75 and the shrinking z span, a wall block goes at x ±7 only where x ±6
            // on that row holds air or dark oak planks.
            int y = baseY + 8 + 1 + yOffset;
            int halfZ = 5 - yOffset;
            for (int z = -halfZ; z <= halfZ; z++) {
                // 东山墙
                BlockState existing = level.getBlockState(new BlockPos(6, y, z));
                if (existing.isAir() || existing.getBlock() == Blocks.DARK_OAK_PLANKS) {
                    level.setBlock(new BlockPos(7, y, z), STONE_BRICK, Block.UPDATE_ALL);
                }
                // 西山墙
                existing = level.getBlockState(new BlockPos(-6, y, z));
                if (existing.isAir() || existing.getBlock() == Blocks.DARK_OAK_PLANKS) {
                    level.setBlock(new BlockPos(-7, y, z), STONE_BRICK, Block.UPDATE_ALL);
                }
            }
        }

        // ===== 两座砖砌烟囱（向上突出屋顶） =====
        int[][] chimneys = {{-3, -4}, {4, -4}};
        // Chimney tops reach y 79. Each chimney is a 2 by 2 brick column from y 65: the one at
        // {-3, -4} covers x -4 to -3 and z -4 to -3.
        int towerTopY = baseY + 8 + 8;  // 比屋脊高2格
        for (int[] c : chimneys) {
            for (int wy = baseY + 2; wy <= towerTopY; wy++) {
                level.setBlock(new BlockPos(c[0] - 1, wy, c[1]), BRICKS, Block.UPDATE_ALL);
                level.setBlock(new BlockPos(c[0], wy, c[1]), BRICKS, Block.UPDATE_ALL);
                level.setBlock(new BlockPos(c[0], wy, c[1] + 1), BRICKS, Block.UPDATE_ALL);
                level.setBlock(new BlockPos(c[0] - 1, wy, c[1] + 1), BRICKS, Block.UPDATE_ALL);
            }
        }
        // 烟囱顶
        for (int[] c : chimneys) {
            // A ring of four stone-brick stairs at y 80 caps each chimney.
            BlockPos topCenter = new BlockPos(c[0] - 1, towerTopY + 1, c[1]);
            level.setBlock(topCenter, STONE_BRICK_STAIRS, Block.UPDATE_ALL);
            level.setBlock(new BlockPos(c[0], towerTopY + 1, c[1]), STONE_BRICK_STAIRS, Block.UPDATE_ALL);
            level.setBlock(new BlockPos(c[0], towerTopY + 1, c[1] + 1), STONE_BRICK_STAIRS, Block.UPDATE_ALL);
            level.setBlock(new BlockPos(c[0] - 1, towerTopY + 1, c[1] + 1), STONE_BRICK_STAIRS, Block.UPDATE_ALL);
        }

        // ===== 入口两侧装饰圆柱 =====
        for (int side = -1; side <= 1; side += 2) {
            // Pillars at x -1 and x 1, z 6: logs at y 65 and 66 with a fence on top at 67.
            int px = side;
            level.setBlock(new BlockPos(px, baseY + 2, 6), DARK_OAK_LOG, Block.UPDATE_ALL);
            level.setBlock(new BlockPos(px, baseY + 3, 6), DARK_OAK_LOG, Block.UPDATE_ALL);
            level.setBlock(new BlockPos(px, baseY + 4, 6), DARK_OAK_FENCE, Block.UPDATE_ALL);
        }
        // 入口拱廊屋顶
        level.setBlock(new BlockPos(0, baseY + 5, 6), DARK_OAK_LOG, Block.UPDATE_ALL);
        // A log at y 68 above the door and three south-facing stairs in front of it at z 7 form
        // the porch roof.
        for (int px = -1; px <= 1; px++) {
            level.setBlock(new BlockPos(px, baseY + 5, 7),
                    Blocks.DARK_OAK_STAIRS.defaultBlockState().setValue(StairBlock.HALF, Half.BOTTOM).setValue(StairBlock.FACING, Direction.SOUTH),
                    Block.UPDATE_ALL);
        }

        // ===== 墙角苔石砖 =====
        level.setBlock(new BlockPos(-6, baseY + 2, -5), MOSSY_STONE_BRICK, Block.UPDATE_ALL);
        // Mossy stone bricks replace the four bottom corner blocks of the lower walls.
        level.setBlock(new BlockPos(6, baseY + 2, -5), MOSSY_STONE_BRICK, Block.UPDATE_ALL);
        level.setBlock(new BlockPos(-6, baseY + 2, 5), MOSSY_STONE_BRICK, Block.UPDATE_ALL);
        level.setBlock(new BlockPos(6, baseY + 2, 5), MOSSY_STONE_BRICK, Block.UPDATE_ALL);
        // 入口两侧基座
        level.setBlock(new BlockPos(-1, baseY + 2, 5), STONE_BRICK, Block.UPDATE_ALL);
        // These wall blocks beside the door are set again; the lanterns at y 67 replace wall
        // blocks on either side.
        level.setBlock(new BlockPos(1, baseY + 2, 5), STONE_BRICK, Block.UPDATE_ALL);
        level.setBlock(new BlockPos(-1, baseY + 3, 5), STONE_BRICK, Block.UPDATE_ALL);
        level.setBlock(new BlockPos(1, baseY + 3, 5), STONE_BRICK, Block.UPDATE_ALL);
        level.setBlock(new BlockPos(-1, baseY + 4, 5), LANTERN, Block.UPDATE_ALL);
        level.setBlock(new BlockPos(1, baseY + 4, 5), LANTERN, Block.UPDATE_ALL);

        // ===== 清空宅邸内部 =====
        for (int x = -5; x <= 5; x++) {
            // Only stone-brick variants inside x -5 to 5, z -4 to 4 at y 65 to 68 are turned to
            // air; chimney bricks, glass and wood there are kept.
            for (int z = -4; z <= 4; z++) {
                for (int y = 2; y <= 5; y++) {
                    BlockPos p = new BlockPos(x, baseY + y, z);
                    BlockState st = level.getBlockState(p);
                    if (st.getBlock() == Blocks.STONE_BRICKS
                            || st.getBlock() == Blocks.MOSSY_STONE_BRICKS
                            || st.getBlock() == Blocks.CRACKED_STONE_BRICKS) {
                        level.setBlock(p, AIR, Block.UPDATE_ALL);
                    }
                }
            }
        }
        // 二楼清空
        for (int x = -5; x <= 5; x++) {
            // The upper storey clears only plain stone bricks, at y 70 and 71.
            for (int z = -4; z <= 4; z++) {
                for (int y = 7; y <= 8; y++) {
                    BlockPos p = new BlockPos(x, baseY + y, z);
                    BlockState st = level.getBlockState(p);
                    if (st.getBlock() == Blocks.STONE_BRICKS) {
                        level.setBlock(p, AIR, Block.UPDATE_ALL);
                    }
                }
            }
        }

        // ===== 内部布置（一楼） =====
        int floorY = baseY + 2;
        // 箱子
        level.setBlock(new BlockPos(2, floorY, 4),
                Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, Direction.NORTH).setValue(ChestBlock.TYPE, ChestType.LEFT),
                Block.UPDATE_ALL);
        // Two chests at y 65, LEFT and RIGHT halves facing north, joined into one double chest at
        // x 2 and 3, z 4.
        level.setBlock(new BlockPos(3, floorY, 4),
                Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, Direction.NORTH).setValue(ChestBlock.TYPE, ChestType.RIGHT),
                Block.UPDATE_ALL);
        // 床
        level.setBlock(new BlockPos(0, floorY, -3),
                Blocks.WHITE_BED.defaultBlockState().setValue(BedBlock.FACING, Direction.NORTH).setValue(BedBlock.PART, BedPart.HEAD),
                Block.UPDATE_ALL);
        // The foot is at z -2 and the head one block north at z -3, matching the north facing.
        level.setBlock(new BlockPos(0, floorY, -2),
                Blocks.WHITE_BED.defaultBlockState().setValue(BedBlock.FACING, Direction.NORTH).setValue(BedBlock.PART, BedPart.FOOT),
                Block.UPDATE_ALL);
        // 熔炉
        level.setBlock(new BlockPos(-2, floorY, 4),
                Blocks.FURNACE.defaultBlockState().setValue(FurnaceBlock.FACING, Direction.NORTH),
                Block.UPDATE_ALL);
        // 工作台
        level.setBlock(new BlockPos(-3, floorY, 4), Blocks.CRAFTING_TABLE.defaultBlockState(), Block.UPDATE_ALL);

        // ===== 内部布置（二楼） =====
        int upperY = baseY + 7;
        // The enchanting table stands at the centre of the upper floor, y 70.
        level.setBlock(new BlockPos(0, upperY, 0), Blocks.ENCHANTING_TABLE.defaultBlockState(), Block.UPDATE_ALL);

        // 钻石宝箱（塞满钻石）
        BlockPos diamondChestPos = new BlockPos(0, upperY, -4);
        // A single south-facing chest in the middle of the north side of the upper floor.
        level.setBlock(diamondChestPos,
                Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, Direction.SOUTH),
                Block.UPDATE_ALL);
        if (level.getBlockEntity(diamondChestPos) instanceof ChestBlockEntity chest) {
            // Each of the 27 slots of a single chest gets a one-item stack, 27 diamonds in all.
            for (int s = 0; s < 27; s++) {
                chest.setItem(s, new ItemStack(Items.DIAMOND));
            }
        }

    }

    /**
     * Saved per suitcase dimension under "suitcase_spawn". Both versions start at 0, so decoration
     * and entity restoration run on the first initialised call; spawnPos starts at (0, 65, 0).
     */
    private static class SuitcaseSpawnData extends SavedData {
        public boolean initialized = false;
        public int entityRestoreVersion = 0;
        public int decorationVersion = 0;
        public BlockPos spawnPos = DEFAULT_RETURN_SUITCASE;

        SuitcaseSpawnData() {}

        SuitcaseSpawnData(CompoundTag tag, net.minecraft.core.HolderLookup.Provider registries) {
            this.initialized = tag.getBoolean("initialized");
            this.entityRestoreVersion = tag.getInt("entityRestoreVersion");
            this.decorationVersion = tag.getInt("decorationVersion");
            // A saved tag without coordinates keeps the default position.
            if (tag.contains("spawnX")) {
                this.spawnPos = new BlockPos(tag.getInt("spawnX"), tag.getInt("spawnY"), tag.getInt("spawnZ"));
            }
        }

        @Override
        public CompoundTag save(CompoundTag tag, net.minecraft.core.HolderLookup.Provider registries) {
            tag.putBoolean("initialized", initialized);
            tag.putInt("entityRestoreVersion", entityRestoreVersion);
            tag.putInt("decorationVersion", decorationVersion);
            // Coordinates are always written; the shown code only ever sets spawnPos to non-null
            // values.
            tag.putInt("spawnX", spawnPos.getX());
            tag.putInt("spawnY", spawnPos.getY());
            tag.putInt("spawnZ", spawnPos.getZ());
            return tag;
        }
    }

    /** 手提箱被移除时，清除该维度的位置标记 */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Runs only when the block becomes a different block, so opening the lid or changing
        // FACING keeps the tracker. The whole dimension's tracker is cleared, whatever position it
        // held.
        if (!state.is(newState.getBlock())) {
            clearSuitcaseFromDimension(level);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    // ========== 维度级别手提箱追踪 ==========
    public static void markSuitcasePlacedInDimension(Level level, BlockPos pos) {
        // Creates the tracker if absent; each dimension holds one position, so a later placement
        // overwrites an earlier one.
        if (level instanceof ServerLevel sl) {
            SuitcaseTracker tracker = sl.getDataStorage().computeIfAbsent(
                    new SavedData.Factory<>(SuitcaseTracker::new, SuitcaseTracker::new),
                    "suitcase_tracker");
            tracker.suitcasePos = pos;
            tracker.hasSuitcase = true;
            tracker.setDirty();
        }
    }

    /**
     * 获取该维度的手提箱位置，若箱子不存在则自动修复追踪状态
     */
    @Nullable
    public static BlockPos getPlacedSuitcasePos(Level level) {
        // Uses get rather than computeIfAbsent, so no tracker is created, and client levels always
        // get null.
        if (level instanceof ServerLevel sl) {
            SuitcaseTracker tracker = sl.getDataStorage().get(
                    new SavedData.Factory<>(SuitcaseTracker::new, SuitcaseTracker::new),
                    "suitcase_tracker");
            if (tracker == null || !tracker.hasSuitcase || tracker.suitcasePos == null) return null;
            // 验证位置上是否真的有手提箱
            BlockState existing = sl.getBlockState(tracker.suitcasePos);
            // Any block other than a PlacedSuitcaseBlock at the tracked position counts as gone.
            if (!(existing.getBlock() instanceof PlacedSuitcaseBlock)) {
                tracker.hasSuitcase = false;
                tracker.suitcasePos = null;
                tracker.setDirty();
                return null;
            }
            return tracker.suitcasePos;
        }
        return null;
    }

    public static boolean hasPlacedSuitcaseInDimension(Level level) {
        // True only when getPlacedSuitcasePos finds a live suitcase, which may also clear a stale
        // record.
        return getPlacedSuitcasePos(level) != null;
    }

    public static void clearSuitcaseFromDimension(Level level) {
        if (level instanceof ServerLevel sl) {
            // computeIfAbsent creates an empty tracker in a dimension that never had one.
            SuitcaseTracker tracker = sl.getDataStorage().computeIfAbsent(
                    new SavedData.Factory<>(SuitcaseTracker::new, SuitcaseTracker::new),
                    "suitcase_tracker");
            tracker.hasSuitcase = false;
            tracker.suitcasePos = null;
            tracker.setDirty();
        }
    }

    /**
     * Saved per dimension under "suitcase_tracker" and shared by the mark, lookup and clear
     * methods above.
     */
    private static class SuitcaseTracker extends SavedData {
        boolean hasSuitcase = false;
        BlockPos suitcasePos = null;

        SuitcaseTracker() {}

        SuitcaseTracker(CompoundTag tag, net.minecraft.core.HolderLookup.Provider registries) {
            this.hasSuitcase = tag.getBoolean("hasSuitcase");
            // A position is read only when hasSuitcase is true and coordinates were saved,
            // matching what save writes.
            if (this.hasSuitcase && tag.contains("sx")) {
                this.suitcasePos = new BlockPos(tag.getInt("sx"), tag.getInt("sy"), tag.getInt("sz"));
            }
        }

        @Override
        public CompoundTag save(CompoundTag tag, net.minecraft.core.HolderLookup.Provider registries) {
            tag.putBoolean("hasSuitcase", hasSuitcase);
            // Coordinates are written only for a present suitcase with a known position.
            if (hasSuitcase && suitcasePos != null) {
                tag.putInt("sx", suitcasePos.getX());
                tag.putInt("sy", suitcasePos.getY());
                tag.putInt("sz", suitcasePos.getZ());
            }
            return tag;
        }
    }
}
