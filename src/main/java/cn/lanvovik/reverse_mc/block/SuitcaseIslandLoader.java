/*
 * Streams a large island structure into a server level in two stages. A daemon reader thread
 * unpacks chunk NBT files from a bundled zip, checks their counts, finds the single diamond-block
 * anchor, computes a shift that moves it to x = 0, y = 64, z = 0, and queues the segments sorted
 * by column. Ticks then write blocks in time-boxed batches without block updates, and resend whole
 * chunk packets to watching players once every segment of a column is done. At the end the entry
 * point is set and every waiter is called back. One LoadTask per level lives in LOADS from request
 * until finish.
 */
package cn.lanvovik.reverse_mc.block;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SuitcaseIslandLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(SuitcaseIslandLoader.class);
    /**
     * Exact number of chunk files the reader must find. It also sizes the queue, so a surplus file
     * fails on the count check or on offer.
     */
    private static final int EXPECTED_CHUNKS = 210;
    /**
     * Caps loop iterations per tick, counting segment switches as well as block records.
     */
    private static final int MAX_BLOCK_RECORDS_PER_TICK = 16_384;
    private static final int MAX_CHUNK_SYNCS_PER_TICK = 2;
    /**
     * Whole per-tick time budget. Block writes stop 2 ms before it so chunk resending gets the
     * rest.
     */
    private static final long MAX_WRITE_NANOS_PER_TICK = TimeUnit.MILLISECONDS.toNanos(5L);
    /**
     * The reader requires exactly this many non-air records across all files, and aborts as soon
     * as the running total passes it.
     */
    private static final long EXPECTED_BLOCK_RECORDS = 2_648_839L;
    /**
     * Only zip entries whose names end in _x<int>_y<int>_z<int>.nbt are read, and the three groups
     * give the segment origin; e.g. "part_x-64_y0_z128.nbt" gives (-64, 0, 128).
     */
    private static final Pattern CHUNK_NAME = Pattern.compile("_x(-?\\d+)_y(-?\\d+)_z(-?\\d+)\\.nbt$");
    private static final String RESOURCE_PATH = "/data/reverse_mc/suitcase_island_nbt_chunks.zip";
    /**
     * Holds one running task per level. Its presence is what isLoading reports, and finish removes
     * it.
     */
    private static final ConcurrentMap<ServerLevel, LoadTask> LOADS = new ConcurrentHashMap<>();

    private SuitcaseIslandLoader() {
    }

    /**
     * putIfAbsent lets concurrent callers agree on one task: only the caller whose task was
     * inserted starts the reader thread, and the rest just register as waiters. A repeat request
     * with the same requester id replaces that id's callback. The callback later receives the
     * entry position, or null if loading fails or is stopped.
     */
    public static void request(ServerLevel level, UUID requesterId, Consumer<BlockPos> callback) {
        LoadTask task = LOADS.get(level);
        if (task == null) {
            LoadTask created = new LoadTask(level);
            LoadTask existing = LOADS.putIfAbsent(level, created);
            task = existing == null ? created : existing;
            task.addWaiter(requesterId, callback);
            if (existing == null) {
                task.start();
            }
        } else {
            task.addWaiter(requesterId, callback);
        }
    }

    /**
     * Runs tick on every task whose level belongs to this server; tasks of other servers are left
     * alone.
     */
    public static void tick(MinecraftServer server) {
        for (LoadTask task : LOADS.values()) {
            if (task.level.getServer() == server) {
                task.tick();
            }
        }
    }

    /**
     * Cancels every task of this server: its waiters are called with null and its reader thread is
     * interrupted.
     */
    public static void stop(MinecraftServer server) {
        for (LoadTask task : LOADS.values()) {
            if (task.level.getServer() == server) {
                task.finish(null);
            }
        }
    }

    public static boolean isLoading(ServerLevel level) {
        return LOADS.containsKey(level);
    }

    /**
     * Reader and tick threads hand over state through the queue, the atomics and the volatile
     * flags. The column maps are filled by the reader before offset is set, and tick does nothing
     * until it sees offset, so the atomic publish orders those writes before any read.
     */
    private static final class LoadTask {
        private final ServerLevel level;
        /**
         * Bounded to EXPECTED_CHUNKS. Since ticks don't poll until offset is set, the reader holds
         * every segment here at once.
         */
        private final ArrayBlockingQueue<ChunkData> chunks = new ArrayBlockingQueue<>(EXPECTED_CHUNKS);
        /**
         * Keyed by requester id in insertion order, so callbacks run in request order.
         */
        private final Map<UUID, Waiter> waiters = new LinkedHashMap<>();
        /**
         * Null until reading succeeds; a non-null value means the shift is final and the queue is
         * sorted.
         */
        private final AtomicReference<BlockPos> offset = new AtomicReference<>();
        private final AtomicReference<Throwable> failure = new AtomicReference<>();
        /**
         * These three maps work per x/z column key: how many y segments exist, how many have been
         * written, and which level chunks their shifted blocks touch.
         */
        private final Map<Long, Integer> segmentsPerColumn = new HashMap<>();
        private final Map<Long, Integer> completedSegmentsPerColumn = new HashMap<>();
        private final Map<Long, Set<Long>> chunksPerColumn = new HashMap<>();
        /**
         * Level chunk keys waiting for a resend. The set keeps a chunk from being queued twice
         * even after it has left the deque.
         */
        private final ArrayDeque<Long> pendingChunkSyncs = new ArrayDeque<>();
        private final Set<Long> scheduledChunkSyncs = new HashSet<>();
        private final long startedNanos = System.nanoTime();
        private final long startedGameTime;
        private volatile boolean producerDone;
        private volatile boolean cancelled;
        private Thread readerThread;
        /**
         * current and blockIndex are the resume point, so one segment can span many ticks.
         */
        private ChunkData current;
        private List<BlockState> palette;
        private ListTag blocks;
        private int blockIndex;
        private int chunksProcessed;
        private int blocksPlaced;
        private long totalWriteNanos;
        private long maxWriteNanos;
        private int writeTicks;
        private int maxRecordsPerTick;
        private boolean finished;

        private LoadTask(ServerLevel level) {
            this.level = level;
            this.startedGameTime = level.getGameTime();
        }

        private void addWaiter(UUID id, Consumer<BlockPos> callback) {
            this.waiters.put(id, new Waiter(callback));
        }

        private void start() {
            this.readerThread = new Thread(this::readStructure, "ReverseMC-Island-NBT");
            this.readerThread.setDaemon(true);
            this.readerThread.start();
            LOGGER.info("开始在后台解析箱中世界小岛 NBT，方块将分批写入区块");
        }

        /**
         * Runs on the reader thread. Any error is stored in failure for tick to report, unless the
         * task was already cancelled, and producerDone is set in every case.
         */
        private void readStructure() {
            try {
                BlockPos anchor = null;
                long recordsRead = 0L;
                int chunksRead = 0;
                try (InputStream resource = SuitcaseIslandLoader.class.getResourceAsStream(RESOURCE_PATH)) {
                    if (resource == null) {
                        throw new IOException("找不到小岛 NBT 分块资源");
                    }

                    try (ZipInputStream zip = new ZipInputStream(resource)) {
                        ZipEntry entry;
                        // cancelled is checked per entry so stop can end reading early.
                        while (!cancelled && (entry = zip.getNextEntry()) != null) {
                            Matcher matcher = CHUNK_NAME.matcher(entry.getName());
                            if (entry.isDirectory() || !matcher.find()) {
                                zip.closeEntry();
                                continue;
                            }

                            byte[] compressed = zip.readAllBytes();
                            // Each entry holds a gzip-compressed NBT compound, and the accounter
                            // puts no size limit on it.
                            CompoundTag root = NbtIo.readCompressed(new ByteArrayInputStream(compressed), NbtAccounter.unlimitedHeap());
                            ChunkData chunk = parseChunk(
                                    Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)), Integer.parseInt(matcher.group(3)), root);
                            if (cancelled) {
                                break;
                            }
                            if (chunk.anchor() != null) {
                                if (anchor != null) {
                                    throw new IOException("小岛存在多个钻石块，无法确定入口");
                                }
                                anchor = chunk.anchor();
                            }
                            recordsRead += chunk.placements().length;
                            if (recordsRead > EXPECTED_BLOCK_RECORDS) {
                                throw new IOException("小岛非空气方块数量超过资源预期上限");
                            }
                            // The count check runs first, so offer only fails once the queue is
                            // already full.
                            if (++chunksRead > EXPECTED_CHUNKS || !chunks.offer(chunk)) {
                                throw new IOException("小岛分块数量超过预期上限");
                            }
                            zip.closeEntry();
                        }
                    }
                }

                if (cancelled) {
                    return;
                }
                // Both totals must match exactly, so a truncated resource fails here instead of
                // producing a partial island.
                if (chunksRead != EXPECTED_CHUNKS || recordsRead != EXPECTED_BLOCK_RECORDS) {
                    throw new IOException("小岛资源不完整：分块 " + chunksRead + "/" + EXPECTED_CHUNKS
                            + "，非空气方块 " + recordsRead + "/" + EXPECTED_BLOCK_RECORDS);
                }
                if (anchor == null) {
                    throw new IOException("小岛中没有钻石块入口");
                }

                // Moves the diamond-block anchor to x = 0, y = 64, z = 0
                BlockPos shift = new BlockPos(-anchor.getX(), 64 - anchor.getY(), -anchor.getZ());
                // Drains the queue, sorts it by x, then z, then y, and refills it. All y segments
                // of one column are then written back to back, so that column's chunks can be
                // resent as soon as it is done. This happens before offset is set, so ticks never
                // poll the unsorted order.
                List<ChunkData> orderedChunks = new ArrayList<>(chunks);
                orderedChunks.sort(Comparator.comparingInt(ChunkData::x).thenComparingInt(ChunkData::z).thenComparingInt(ChunkData::y));
                chunks.clear();
                for (ChunkData chunk : orderedChunks) {
                    chunks.add(chunk);
                    long columnKey = ChunkPos.asLong(chunk.x(), chunk.z());
                    segmentsPerColumn.merge(columnKey, 1, Integer::sum);
                    Set<Long> affectedChunks = chunksPerColumn.computeIfAbsent(columnKey, ignored -> new HashSet<>());
                    // Records the level chunks covered by the shifted segment from its origin
                    // through 47 blocks further on x and z. E.g. a shifted x of -20 gives
                    // floorDiv(-20, 16) = -2 to floorDiv(27, 16) = 1, so chunk x runs from -2 to
                    // 1.
                    int minChunkX = Math.floorDiv(chunk.x() + shift.getX(), 16);
                    int maxChunkX = Math.floorDiv(chunk.x() + shift.getX() + 47, 16);
                    int minChunkZ = Math.floorDiv(chunk.z() + shift.getZ(), 16);
                    int maxChunkZ = Math.floorDiv(chunk.z() + shift.getZ() + 47, 16);
                    for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
                        for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                            affectedChunks.add(ChunkPos.asLong(chunkX, chunkZ));
                        }
                    }
                }
                offset.set(shift);
                LOGGER.info("箱中世界小岛后台解析完成：{} 个分块，{} 个非空气方块，耗时 {} ms",
                        chunksRead, recordsRead, TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startedNanos));
            } catch (Throwable exception) {
                if (!cancelled) {
                    failure.set(exception);
                }
            } finally {
                producerDone = true;
            }
        }

        /**
         * First reports a reader failure, or waits while offset is null. It then writes blocks
         * until the record budget or the write deadline runs out, and spends what is left of the 5
         * ms on chunk resends. The task completes once the reader is done and the queue, current
         * segment and pending resends are all empty.
         */
        private void tick() {
            if (finished) {
                return;
            }

            Throwable error = failure.get();
            if (error != null) {
                LOGGER.error("小岛 NBT 后台解析失败", error);
                finish(null);
                return;
            }

            if (offset.get() == null) {
                return;
            }

            long deadline = System.nanoTime() + MAX_WRITE_NANOS_PER_TICK;
            long writeDeadline = deadline - TimeUnit.MILLISECONDS.toNanos(2L);
            int budget = MAX_BLOCK_RECORDS_PER_TICK;
            int recordsThisTick = 0;
            long writeStartedNanos = System.nanoTime();

            try {
                while (budget-- > 0 && System.nanoTime() < writeDeadline) {
                    // A polled segment with no records still takes one pass to be counted and
                    // close its column.
                    if (current == null) {
                        current = chunks.poll();
                        if (current == null) {
                            break;
                        }
                        palette = current.palette();
                        blockIndex = 0;
                    }

                    if (blockIndex >= current.placements().length) {
                        chunksProcessed++;
                        completeColumnSegment(current);
                        current = null;
                        continue;
                    }

                    int packed = current.placements()[blockIndex++];
                    // Unpacks the layout built by parseChunk: e.g. 553283 gives x = 3, y = 5, z =
                    // 7 and palette index 2.
                    int localX = packed & 63;
                    int localY = (packed >>> 6) & 63;
                    int localZ = (packed >>> 12) & 63;
                    int stateIndex = packed >>> 18;
                    BlockState state = palette.get(stateIndex);
                    BlockPos shift = offset.get();
                    BlockPos target = new BlockPos(
                            current.x() + localX + shift.getX(),
                            current.y() + localY + shift.getY(),
                            current.z() + localZ + shift.getZ());
                    // States of the placed suitcase block are skipped and not counted as placed.
                    if (!state.is(ModBlocks.PLACED_SUITCASE.get())) {
                        // Flags 0 make setBlock skip neighbour updates and client notification.
                        // Players see the result only through the chunk packets sent by
                        // syncChunks.
                        level.setBlock(target, state, 0);
                        blocksPlaced++;
                        recordsThisTick++;
                    }
                }
                // Ticks that placed nothing are left out of the write statistics.
                if (recordsThisTick > 0) {
                    long elapsed = System.nanoTime() - writeStartedNanos;
                    totalWriteNanos += elapsed;
                    maxWriteNanos = Math.max(maxWriteNanos, elapsed);
                    maxRecordsPerTick = Math.max(maxRecordsPerTick, recordsThisTick);
                    writeTicks++;
                }
                syncChunks(deadline);

                // Any exception in this block, including one from complete, is caught below and
                // ends the task with null.
                if (producerDone && current == null && chunks.isEmpty() && pendingChunkSyncs.isEmpty()) {
                    complete();
                }
            } catch (Throwable exception) {
                LOGGER.error("分批放置箱中世界小岛失败，已处理 {} 个分块", chunksProcessed, exception);
                finish(null);
            }
        }

        /**
         * When the last y segment of a column finishes, this queues each level chunk that column
         * touches, once per task. A column with no recorded segment count never matches and so
         * never triggers.
         */
        private void completeColumnSegment(ChunkData chunk) {
            long columnKey = ChunkPos.asLong(chunk.x(), chunk.z());
            int completed = completedSegmentsPerColumn.merge(columnKey, 1, Integer::sum);
            if (completed == segmentsPerColumn.getOrDefault(columnKey, 0)) {
                for (long chunkKey : chunksPerColumn.getOrDefault(columnKey, Set.of())) {
                    if (scheduledChunkSyncs.add(chunkKey)) {
                        pendingChunkSyncs.addLast(chunkKey);
                    }
                }
            }
        }

        /**
         * Unloaded chunks and chunks no player watches are dropped from the queue without counting
         * toward the limit of two; only chunks actually sent count. Dropped chunks are not
         * retried.
         */
        private void syncChunks(long deadline) {
            int synced = 0;
            while (synced < MAX_CHUNK_SYNCS_PER_TICK && System.nanoTime() < deadline && !pendingChunkSyncs.isEmpty()) {
                ChunkPos chunkPos = new ChunkPos(pendingChunkSyncs.removeFirst());
                LevelChunk chunk = level.getChunkSource().getChunkNow(chunkPos.x, chunkPos.z);
                if (chunk == null) {
                    continue;
                }

                List<ServerPlayer> viewers = level.getChunkSource().chunkMap.getPlayers(chunkPos, false);
                if (viewers.isEmpty()) {
                    continue;
                }

                // A full chunk-with-light packet replaces the client's copy, which covers all
                // blocks written with flag 0.
                var packet = new ClientboundLevelChunkWithLightPacket(chunk, level.getLightEngine(), null, null);
                for (var viewer : viewers) {
                    viewer.connection.send(packet);
                }
                synced++;
            }
        }

        /**
         * Requires all EXPECTED_CHUNKS segments processed and at least one block placed. Otherwise
         * the IOException reaches tick's catch and the task ends with null.
         */
        private void complete() throws IOException {
            if (chunksProcessed != EXPECTED_CHUNKS || blocksPlaced == 0) {
                throw new IOException("分块不完整：" + chunksProcessed + "/" + EXPECTED_CHUNKS + "，放置方块 " + blocksPlaced);
            }

            // Replaces the diamond anchor with planks and clears the block above it as the entry point
            BlockPos anchor = offset.get().multiply(-1).offset(0, 64, 0);
            BlockPos translatedAnchor = anchor.offset(offset.get());
            BlockPos spawnPos = translatedAnchor.above();
            level.setBlock(spawnPos, Blocks.AIR.defaultBlockState(), 3);
            level.setBlock(translatedAnchor, Blocks.SPRUCE_PLANKS.defaultBlockState(), 3);
            PlacedSuitcaseBlock.removeDefaultSuitcaseBugs(level, spawnPos);
            LOGGER.info("箱中世界小岛分批加载完成：{} 个分块，{} 个非空气方块，入口位于 {}", chunksProcessed, blocksPlaced, spawnPos);
            LOGGER.info("箱中世界小岛加载总耗时：{} ms，服务端经过 {} ticks",
                    TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startedNanos), level.getGameTime() - startedGameTime);
            LOGGER.info("箱中世界小岛写入统计：{} 个有效写入 tick，平均每 tick {} 个方块，平均耗时 {} us，单 tick 峰值 {} ms / {} 个方块",
                    writeTicks, writeTicks == 0 ? 0 : blocksPlaced / writeTicks,
                    writeTicks == 0 ? 0 : totalWriteNanos / writeTicks / 1_000L,
                    TimeUnit.NANOSECONDS.toMillis(maxWriteNanos), maxRecordsPerTick);
            finish(spawnPos);
        }

        /**
         * Runs once, and later calls return at once. A null spawn position marks cancellation,
         * which lets the reader stop and ignore its own errors. LOADS.remove with this task as
         * value leaves a newer task for the same level in place. Each callback's exception is
         * logged so the remaining callbacks still run.
         */
        private void finish(@Nullable BlockPos spawnPos) {
            if (finished) {
                return;
            }
            finished = true;
            cancelled = spawnPos == null;
            LOADS.remove(level, this);
            if (readerThread != null && cancelled) {
                readerThread.interrupt();
            }
            waiters.values().forEach(waiter -> {
                try {
                    waiter.callback().accept(spawnPos);
                } catch (Throwable exception) {
                    LOGGER.error("箱中世界小岛加载回调失败", exception);
                }
            });
            waiters.clear();
            chunks.clear();
        }
    }

    private record Waiter(Consumer<BlockPos> callback) {
    }

    /**
     * x, y and z are the segment origin from the entry name. placements holds packed non-air
     * records, and anchor is the diamond block's structure position if this segment has one.
     */
    private record ChunkData(int x, int y, int z, List<BlockState> palette, int[] placements, @Nullable BlockPos anchor) {
        @Nullable
        public BlockPos anchor() {
            return anchor;
        }
    }

    /**
     * Turns each palette entry into "name[key=value,...]" and parses it as block state text; an
     * entry without properties is parsed by name alone. If parsing fails, it falls back to the
     * block's default state, or to air when the registry lookup gives null.
     */
    private static List<BlockState> parsePalette(ListTag paletteTag) {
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
                    if (!first) {
                        text.append(',');
                    }
                    text.append(key).append('=').append(properties.getString(key));
                    first = false;
                }
                text.append(']');
            }

            try {
                palette.add(BlockStateParser.parseForBlock(BuiltInRegistries.BLOCK.asLookup(), text.toString(), true).blockState());
            } catch (Exception ignored) {
                Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(name));
                palette.add(block == null ? Blocks.AIR.defaultBlockState() : block.defaultBlockState());
            }
        }
        return palette;
    }

    /**
     * Reads one segment at origin (x, y, z). The values 10 and 3 are the NBT tag type ids for
     * compound and int lists. Entries with a malformed position or an out-of-range palette index
     * are skipped silently, while a position outside 0 to 63 aborts the whole read. Air records
     * are dropped and the array is trimmed to the kept count.
     */
    private static ChunkData parseChunk(int x, int y, int z, CompoundTag root) throws IOException {
        List<BlockState> palette = parsePalette(root.getList("palette", 10));
        ListTag blocks = root.getList("blocks", 10);
        int diamondIndex = -1;
        // Only the first diamond-block entry of the palette counts as the anchor state.
        for (int i = 0; i < palette.size(); i++) {
            if (palette.get(i).is(Blocks.DIAMOND_BLOCK)) {
                diamondIndex = i;
                break;
            }
        }
        int[] packed = new int[blocks.size()];
        int count = 0;
        BlockPos anchor = null;

        for (int i = 0; i < blocks.size(); i++) {
            CompoundTag block = blocks.getCompound(i);
            ListTag pos = block.getList("pos", 3);
            int stateIndex = block.getInt("state");
            if (pos.size() != 3 || stateIndex < 0 || stateIndex >= palette.size()) {
                continue;
            }
            if (pos.getInt(0) < 0 || pos.getInt(0) > 63 || pos.getInt(1) < 0 || pos.getInt(1) > 63
                    || pos.getInt(2) < 0 || pos.getInt(2) > 63) {
                throw new IOException("小岛分块方块坐标越界");
            }
            if (stateIndex == diamondIndex) {
                if (anchor != null) {
                    throw new IOException("同一小岛分块中存在多个钻石块");
                }
                anchor = new BlockPos(x + pos.getInt(0), y + pos.getInt(1), z + pos.getInt(2));
            }
            // E.g. x = 3, y = 5, z = 7 and index 2 pack to 3 + 320 + 28672 + 524288 = 553283. The
            // diamond anchor's own record is kept, since only air is dropped.
            if (!palette.get(stateIndex).isAir()) {
                // 6 bits each for local x, y and z, palette index in the bits above
                packed[count++] = pos.getInt(0)
                        | (pos.getInt(1) << 6)
                        | (pos.getInt(2) << 12)
                        | (stateIndex << 18);
            }
        }
        return new ChunkData(x, y, z, palette, Arrays.copyOf(packed, count), anchor);
    }
}
