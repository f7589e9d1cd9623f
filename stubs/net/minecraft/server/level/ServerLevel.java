// Stand-in for Minecraft's ServerLevel: a dimension of a running server (no world generation).
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.game.ClientboundLevelEventPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.fml.loading.FMLPaths;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final DimensionDataStorage dataStorage;
    private final GameRules gameRules = new GameRules();
    private final RecipeManager recipeManager = new RecipeManager();
    private final StructureManager structureManager = new StructureManager();
    private final Set<Long> forcedChunks = new HashSet<>();
    private BlockPos sharedSpawnPos = new BlockPos(0, 64, 0);
    private final int minY;
    private final int height;

    /** A level whose dimension type spans {@code height} blocks up from {@code minY}. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, int minY, int height) {
        super(dimension, server.registryAccess(), false);
        this.server = server;
        this.chunkSource = new ServerChunkCache(this);
        this.dataStorage = new DimensionDataStorage(dataFolder(dimension), server.registryAccess());
        this.minY = minY;
        this.height = height;
    }

    @Override
    public int getMinBuildHeight() { return minY; }

    @Override
    public int getMaxBuildHeight() { return minY + height; }

    /** The world is saved under the run folder: world/data, or world/dimensions/<ns>/<path>/data. */
    private static Path dataFolder(ResourceKey<Level> dimension) {
        Path world = FMLPaths.GAMEDIR.get().resolve("world");
        if (dimension == Level.OVERWORLD) return world.resolve("data");
        ResourceLocation id = dimension.location();
        return world.resolve("dimensions").resolve(id.getNamespace()).resolve(id.getPath()).resolve("data");
    }

    @Override
    public MinecraftServer getServer() { return server; }

    @Override
    @SuppressWarnings("unchecked")
    public <L extends Level> L getLevel() { return (L) this; }

    /** Recipes are the server's: every level answers the overworld's manager. */
    @Override
    public RecipeManager getRecipeManager() {
        ServerLevel overworld = server.overworld();
        return overworld == null || overworld == this ? recipeManager : overworld.getRecipeManager();
    }

    /** Game rules are the world's: every level answers the overworld's rules. */
    public GameRules getGameRules() {
        ServerLevel overworld = server.overworld();
        return overworld == null || overworld == this ? gameRules : overworld.getGameRules();
    }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    public ServerChunkCache getChunkSource() { return chunkSource; }

    public StructureManager structureManager() { return structureManager; }

    public BlockPos getSharedSpawnPos() { return sharedSpawnPos; }

    /** Marks a chunk as forced (kept loaded); every chunk is loaded here, so only the mark is kept. */
    public boolean setChunkForced(int x, int z, boolean forced) {
        long key = ChunkPos.asLong(x, z);
        synchronized (forcedChunks) {
            return forced ? forcedChunks.add(key) : forcedChunks.remove(key);
        }
    }

    /** The forced chunks, as ChunkPos.asLong keys. */
    public Set<Long> getForcedChunks() { synchronized (forcedChunks) { return Set.copyOf(forcedChunks); } }

    /**
     * Always true here; Minecraft answers whether that chunk's entities are loaded.
     */
    public boolean areEntitiesLoaded(long chunkPos) { return true; }

    // ---- entities ----

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> list = new ArrayList<>();
        for (Entity e : liveEntities()) if (e instanceof ServerPlayer p) list.add(p);
        return list;
    }

    public Entity getEntity(UUID uuid) {
        for (Entity e : liveEntities()) if (e.getUUID().equals(uuid)) return e;
        return null;
    }

    public Iterable<Entity> getAllEntities() { return liveEntities(); }

    /** Adds the entity and everything riding it, unless an entity with the same UUID is already here. */
    public boolean tryAddFreshEntityWithPassengers(Entity entity) {
        // Only this entity's UUID is checked; Minecraft also refuses when a passenger's UUID is
        // already loaded.
        for (Entity e : liveEntities()) if (e.getUUID().equals(entity.getUUID())) return false;
        addWithPassengers(entity);
        return true;
    }

    private void addWithPassengers(Entity entity) {
        addFreshEntity(entity);
        for (Entity passenger : entity.getPassengers()) addWithPassengers(passenger);
    }

    /** Sends particles to the players here; nothing is drawn, so this only answers how many would see them. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        // Counts every player in the level, without the 32-block range Minecraft applies.
        return players().size();
    }

    /** Sends the level event to the players within 64 blocks of it, but the one who caused it. */
    @Override
    public void levelEvent(Player player, int type, BlockPos pos, int data) {
        for (ServerPlayer p : players()) {
            if (p != player && p.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) < 64.0 * 64.0)
                p.connection.send(new ClientboundLevelEventPacket(type, pos, data, false));
        }
    }

    // ---- time, weather, sleep ----

    /** Sets the weather flags (the clear and weather durations are not kept: no weather cycle runs here). */
    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        setWeatherFlags(raining, thundering);
    }

    /** Enough players sleep for the night to be skipped (by the players-sleeping-percentage rule). */
    public boolean canSleepThroughNights() {
        int total = 0, sleeping = 0;
        for (ServerPlayer p : players()) {
            if (p.isSpectator()) continue;
            total++;
            if (p.isSleeping()) sleeping++;
        }
        if (sleeping == 0) return false;
        int pct = getGameRules().getInt(GameRules.RULE_PLAYERS_SLEEPING_PERCENTAGE);
        int needed = Math.max(1, (int) Math.ceil(total * pct / 100.0));
        return sleeping >= needed;
    }

    /**
     * One server tick of this level: weather moves, game time (and day time with the daylight rule)
     * advances, entities tick and removed ones are dropped, then block entities with a ticker tick.
     */
    public void tick(BooleanSupplier hasTimeLeft) {
        tickWeather();
        setGameTime(getGameTime() + 1);
        if (getGameRules().getBoolean(GameRules.RULE_DAYLIGHT)) setDayTime(getDayTime() + 1);
        for (Entity e : liveEntities()) {
            // Players are ticked by the server with their connections (the loader), between PlayerTickEvent.Pre and Post.
            if (!e.isRemoved() && e.level() == this && !(e instanceof ServerPlayer)) e.tick();
        }
        synchronized (entities) {
            entities.removeIf(e -> e.isRemoved() || e.level() != this);
        }
        for (BlockEntity be : blockEntityList()) {
            if (be.isRemoved() || !(be.getBlockState().getBlock() instanceof EntityBlock block)) continue;
            tickBlockEntity(block, be);
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(EntityBlock block, T be) {
        BlockEntityTicker<T> ticker = block.getTicker(this, be.getBlockState(), (net.minecraft.world.level.block.entity.BlockEntityType<T>) be.getType());
        if (ticker != null) ticker.tick(this, be.getBlockPos(), be.getBlockState(), be);
    }
}
