// Stand-in for Minecraft's Level: block states, block entities and entities kept in memory, plus time and weather.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final LevelLightEngine lightEngine = new LevelLightEngine();
    private DamageSources damageSources;

    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<Long, BlockEntity> blockEntities = new HashMap<>();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();

    private final Data levelData = new Data();
    public float oRainLevel;
    public float rainLevel;
    public float oThunderLevel;
    public float thunderLevel;

    /** Time and weather flags of this level. */
    private static final class Data implements LevelData {
        long gameTime;
        long dayTime;
        boolean raining;
        boolean thundering;

        @Override public boolean isRaining() { return raining; }
        @Override public boolean isThundering() { return thundering; }
    }

    public enum ExplosionInteraction {
        NONE
    }

    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean isClientSide) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.isClientSide = isClientSide;
    }

    public ResourceKey<Level> dimension() { return dimension; }

    public RegistryAccess registryAccess() { return registryAccess; }

    public boolean isClientSide() { return isClientSide; }

    public RandomSource getRandom() { return random; }

    /** The server running this level; none for a client level. */
    public MinecraftServer getServer() { return null; }

    public abstract RecipeManager getRecipeManager();

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess);
        return damageSources;
    }

    public LevelLightEngine getLightEngine() { return lightEngine; }

    public LevelData getLevelData() { return levelData; }

    public int getMinBuildHeight() { return -64; }

    public int getMaxBuildHeight() { return 320; }

    // ---- blocks ----

    @Override
    public synchronized BlockState getBlockState(BlockPos pos) {
        // Positions outside the build height are read and stored like any other here; vanilla
        // reads void air there and its setBlock refuses them.
        BlockState s = blocks.get(pos.asLong());
        return s != null ? s : Blocks.AIR.defaultBlockState();
    }

    /**
     * Stores the state. The old block reacts (onRemove, which drops its block entity when the block
     * changes); a block entity is created for the new state when its block has one.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // flags is never read: no neighbour or shape updates or client sync follow, and the new
        // state's onPlace is not called, all of which vanilla does on a server.
        BlockPos at = pos.immutable();
        long key = at.asLong();
        BlockState old;
        synchronized (this) {
            old = getBlockState(at);
            if (old == state) return false;
            if (state.isAir()) blocks.remove(key); else blocks.put(key, state);
        }
        if (!isClientSide) {
            old.onRemove(this, at, state, false);
        } else if (!old.is(state.getBlock()) && old.hasBlockEntity()) {
            removeBlockEntity(at);
        }
        if (!state.hasBlockEntity()) {
            if (getBlockEntity(at) != null) removeBlockEntity(at);
        } else {
            BlockEntity be = getBlockEntity(at);
            if (be == null || !be.getType().isValid(state)) {
                BlockEntity created = ((EntityBlock) state.getBlock()).newBlockEntity(at, state);
                if (created != null) setBlockEntity(created);
            } else {
                be.setBlockState(state);
            }
        }
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // Always air, and isMoving is ignored; vanilla puts back the block's fluid, so a
        // waterlogged block leaves water.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return destroyBlock(pos, dropBlock, null);
    }

    /**
     * Replaces the block with air. With drops, a server level first posts BlockDropsEvent (no loot tables here, so
     * the list starts empty) and adds the drops left in it.
     */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (dropBlock && this instanceof net.minecraft.server.level.ServerLevel level) {
            BlockDropsEvent event = NeoForge.EVENT_BUS.post(new BlockDropsEvent(level, pos.immutable(), state, new ArrayList<>(), breaker));
            if (!event.isCanceled()) event.getDrops().forEach(this::addFreshEntity);
        }
        // Air again, where vanilla leaves the fluid; neither the break-effect level event nor a
        // block-destroy game event is sent.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** Tells clients about a block change; there are none to tell here. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}

    @Override
    public synchronized BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos.asLong());
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        // Vanilla clears the removed flag of a block entity it stores; here one removed before
        // stays marked removed.
        if (!getBlockState(pos).hasBlockEntity()) return;
        blockEntity.setLevel(this);
        BlockEntity old;
        synchronized (this) {
            old = blockEntities.put(pos.asLong(), blockEntity);
        }
        if (old != null && old != blockEntity) old.setRemoved();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity old;
        synchronized (this) {
            old = blockEntities.remove(pos.asLong());
        }
        if (old != null) old.setRemoved();
    }

    /** The block entities currently in the level (a copy). */
    protected synchronized List<BlockEntity> blockEntityList() { return new ArrayList<>(blockEntities.values()); }

    public synchronized LevelChunk getChunk(int x, int z) {
        return chunks.computeIfAbsent(ChunkPos.asLong(x, z), k -> new LevelChunk());
    }

    /** The y just above the highest block of the column (the bottom of the level when it is empty). */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // type is ignored, so every heightmap counts only blocks that block motion or are liquid;
        // vanilla's WORLD_SURFACE, for one, counts any non-air block.
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = getMaxBuildHeight() - 1; y >= getMinBuildHeight(); y--) {
            BlockState s = getBlockState(p.set(x, y, z));
            if (!s.isAir() && (s.blocksMotion() || s.liquid())) return y + 1;
        }
        return getMinBuildHeight();
    }

    public boolean canSeeSky(BlockPos pos) {
        // Decided by column height here; vanilla compares sky light with its maximum, so under
        // glass it sees the sky where this does not.
        return pos.getY() >= getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ());
    }

    /** Walks the ray block by block and stops at the first block with collision (blocks count as full cubes). */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int endX = (int) Math.floor(to.x), endY = (int) Math.floor(to.y), endZ = (int) Math.floor(to.z);
        int stepX = dx > 0 ? 1 : dx < 0 ? -1 : 0;
        int stepY = dy > 0 ? 1 : dy < 0 ? -1 : 0;
        int stepZ = dz > 0 ? 1 : dz < 0 ? -1 : 0;
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dx);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dy);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dz);
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : (stepX > 0 ? (x + 1 - from.x) : (from.x - x)) * tDeltaX;
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : (stepY > 0 ? (y + 1 - from.y) : (from.y - y)) * tDeltaY;
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : (stepZ > 0 ? (z + 1 - from.z) : (from.z - z)) * tDeltaZ;
        Direction face = null;
        double t = 0;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // A ray crossing more than 4096 blocks without a hit reports a miss here; vanilla walks
        // the whole ray.
        for (int i = 0; i < 4096; i++) {
            BlockState s = getBlockState(p.set(x, y, z));
            if (!s.isAir() && s.blocksMotion()) {
                Vec3 hit = new Vec3(from.x + dx * t, from.y + dy * t, from.z + dz * t);
                if (face == null) return new BlockHitResult(hit, Direction.UP, p.immutable(), true);
                return new BlockHitResult(hit, face, p.immutable(), false);
            }
            if (x == endX && y == endY && z == endZ) break;
            if (tMaxX < tMaxY && tMaxX < tMaxZ) {
                if (tMaxX > 1) break;
                t = tMaxX; x += stepX; tMaxX += tDeltaX; face = stepX > 0 ? Direction.WEST : Direction.EAST;
            } else if (tMaxY < tMaxZ) {
                if (tMaxY > 1) break;
                t = tMaxY; y += stepY; tMaxY += tDeltaY; face = stepY > 0 ? Direction.DOWN : Direction.UP;
            } else {
                if (tMaxZ > 1) break;
                t = tMaxZ; z += stepZ; tMaxZ += tDeltaZ; face = stepZ > 0 ? Direction.NORTH : Direction.SOUTH;
            }
        }
        return BlockHitResult.miss(to, facingBack(dx, dy, dz), BlockPos.containing(to.x, to.y, to.z));
    }

    /** The face a ray going along (dx, dy, dz) would enter through (its largest axis, reversed). */
    private static Direction facingBack(double dx, double dy, double dz) {
        double ax = Math.abs(dx), ay = Math.abs(dy), az = Math.abs(dz);
        if (ax >= ay && ax >= az) return dx > 0 ? Direction.WEST : Direction.EAST;
        if (ay >= az) return dy > 0 ? Direction.DOWN : Direction.UP;
        return dz > 0 ? Direction.NORTH : Direction.SOUTH;
    }

    /** No block with collision for this entity overlaps the box (a block with any shape counts as a full cube). */
    public boolean noCollision(Entity entity, AABB box) {
        // Only blocks are checked; vanilla also counts entities that can be collided with, such as
        // boats, and the world border.
        int x0 = (int) Math.floor(box.minX), x1 = (int) Math.floor(box.maxX - 1.0E-7);
        int y0 = (int) Math.floor(box.minY), y1 = (int) Math.floor(box.maxY - 1.0E-7);
        int z0 = (int) Math.floor(box.minZ), z1 = (int) Math.floor(box.maxZ - 1.0E-7);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = x0; x <= x1; x++)
            for (int y = y0; y <= y1; y++)
                for (int z = z0; z <= z1; z++)
                    if (blocksEntity(getBlockState(p.set(x, y, z)), p, entity)) return false;
        return true;
    }

    private boolean blocksEntity(BlockState state, BlockPos pos, Entity entity) {
        return state.blocksMotion() && !state.getCollisionShape(this, pos, CollisionContext.of(entity)).isEmpty();
    }

    public boolean noCollision(Entity entity) {
        return noCollision(entity, entity.getBoundingBox());
    }

    // ---- entities ----

    /** Adds the entity unless it is here already; EntityJoinLevelEvent is posted first, and cancelling it keeps the entity out. */
    public boolean addFreshEntity(Entity entity) {
        synchronized (entities) {
            // The same object again returns true; vanilla's server level refuses, with false, an
            // entity already removed or one whose UUID is already present, neither checked here.
            if (entities.contains(entity)) return true;
        }
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        synchronized (entities) {
            if (!entities.contains(entity)) entities.add(entity);
        }
        return true;
    }

    /**
     * All live entities of this level (a copy, safe to iterate while entities are added or removed).
     * An entity that was removed or now says it is in another level no longer counts.
     */
    protected List<Entity> liveEntities() {
        List<Entity> list = new ArrayList<>();
        synchronized (entities) {
            for (Entity e : entities) if (!e.isRemoved() && e.level() == this) list.add(e);
        }
        return list;
    }

    public Entity getEntity(int id) {
        for (Entity e : liveEntities()) if (e.getId() == id) return e;
        return null;
    }

    public List<? extends Player> players() {
        List<Player> list = new ArrayList<>();
        for (Entity e : liveEntities()) if (e instanceof Player p) list.add(p);
        return list;
    }

    public Player getPlayerByUUID(UUID uuid) {
        for (Player p : players()) if (p.getUUID().equals(uuid)) return p;
        return null;
    }

    public Player getNearestPlayer(Entity entity, double distance) {
        Player best = null;
        // A negative distance means no limit in vanilla; here it limits like its absolute value.
        double bestDist = Double.MAX_VALUE;
        for (Player p : players()) {
            if (p.isSpectator()) continue;
            double d = p.distanceToSqr(entity.getX(), entity.getY(), entity.getZ());
            if (d < distance * distance && d < bestDist) {
                best = p;
                bestDist = d;
            }
        }
        return best;
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> list = new ArrayList<>();
        for (Entity e : liveEntities()) {
            if (e != except && e.getBoundingBox().intersects(box) && filter.test(e)) list.add(e);
        }
        return list;
    }

    public <T extends Entity> List<T> getEntities(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> filter) {
        List<T> list = new ArrayList<>();
        for (Entity e : liveEntities()) {
            T t = test.tryCast(e);
            if (t != null && e.getBoundingBox().intersects(box) && filter.test(t)) list.add(t);
        }
        return list;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> clazz, AABB box, Predicate<? super T> filter) {
        return getEntities(EntityTypeTest.forClass(clazz), box, filter);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> clazz, AABB box) {
        return getEntitiesOfClass(clazz, box, e -> true);
    }

    /** Entity status bytes go to clients; there are none here. */
    public void broadcastEntityEvent(Entity entity, byte state) {}

    public Explosion explode(Entity source, double x, double y, double z, float radius, boolean fire,
                             ExplosionInteraction interaction) {
        return new Explosion();
    }

    // ---- effects with no engine behind them: sounds, particles, level events, game events ----

    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public void playSound(Player player, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {}

    public void playSound(Player player, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source,
                          float volume, float pitch) {}

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}

    public void addParticle(ParticleOptions particle, boolean overrideLimiter, double x, double y, double z, double dx, double dy, double dz) {}

    public void levelEvent(Player player, int type, BlockPos pos, int data) {}

    public void levelEvent(int type, BlockPos pos, int data) { levelEvent(null, type, pos, data); }

    public void gameEvent(Entity entity, Holder<GameEvent> event, BlockPos pos) {}

    // ---- time and weather ----

    public long getGameTime() { return levelData.gameTime; }

    public long getDayTime() { return levelData.dayTime; }

    /** Day while the sun is up and no thunderstorm darkens the sky. */
    public boolean isDay() {
        // Vanilla reads day from sky darkness, which rain also deepens, and a fixed-time dimension
        // such as the Nether is never day; here this clock window counts in every dimension.
        long t = Math.floorMod(getDayTime(), 24000L);
        return (t < 13000L || t >= 23000L) && !isThundering();
    }

    /** Raining once the rain level has risen past a fifth. */
    public boolean isRaining() { return rainLevel > 0.2F; }

    /** Thundering once thunder (scaled by rain) is nearly full. */
    public boolean isThundering() { return thunderLevel * rainLevel > 0.9F; }

    public boolean isRainingAt(BlockPos pos) {
        // Vanilla also needs the biome at pos to have rain, so deserts and snowy biomes give
        // false; biomes are not checked here.
        return isRaining() && canSeeSky(pos);
    }

    protected void setGameTime(long time) { levelData.gameTime = time; }

    public void setDayTime(long time) { levelData.dayTime = time; }

    protected void setWeatherFlags(boolean raining, boolean thundering) {
        levelData.raining = raining;
        levelData.thundering = thundering;
    }

    /** Moves rain and thunder levels a step toward the weather flags, as each tick does. */
    protected void tickWeather() {
        oRainLevel = rainLevel;
        oThunderLevel = thunderLevel;
        rainLevel = Math.max(0.0F, Math.min(1.0F, rainLevel + (levelData.raining ? 0.01F : -0.01F)));
        thunderLevel = Math.max(0.0F, Math.min(1.0F, thunderLevel + (levelData.thundering ? 0.01F : -0.01F)));
    }
}
