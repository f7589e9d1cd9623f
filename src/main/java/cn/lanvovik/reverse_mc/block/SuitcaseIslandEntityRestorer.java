/*
 * Restores the suitcase island's blueprint entities over several server ticks and checks that they
 * are still in place. restoreMissingEntities runs on the server thread and registers one Job per
 * level. It reads the blueprint, then tickets and loads the chunk of each entry's current and
 * legacy position. Each tick, tick waits until entities in all those chunks have loaded, then
 * passes every entry through restoreOne, which spawns it or moves an existing entity with the same
 * UUID. Failed passes are retried 20 ticks apart. If the job times out, fails for the third time,
 * or finds a restored entity gone at verification, it is dropped and its tickets released without
 * running onComplete.
 */
package cn.lanvovik.reverse_mc.block;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EventBusSubscriber(modid = "reverse_mc")
public final class SuitcaseIslandEntityRestorer {
    private static final Logger LOGGER = LoggerFactory.getLogger(SuitcaseIslandEntityRestorer.class);
    /**
     * Tickets are keyed by the chunk position itself and ordered by its packed long value.
     */
    private static final TicketType<ChunkPos> TICKET = TicketType.create(
            "reverse_mc_entity_restore",
            Comparator.comparingLong(ChunkPos::toLong)
    );
    /**
     * Holds at most one job per level, and the presence of a key is what isRestoring reports.
     * Because the concurrent map's iterators never throw ConcurrentModificationException, tick can
     * remove entries while it loops over them.
     */
    private static final Map<ServerLevel, Job> JOBS = new ConcurrentHashMap<>();

    private SuitcaseIslandEntityRestorer() {}

    public static boolean isRestoring(ServerLevel level) {
        return JOBS.containsKey(level);
    }

    public static void restoreMissingEntities(ServerLevel level, BlockPos targetDiamond, Runnable onComplete) {
        if (!level.getServer().isSameThread()) {
            throw new IllegalStateException("Entity restore requires server thread");
        }
        // A second call while a job is running is ignored, and its onComplete is never run.
        if (JOBS.containsKey(level)) {
            return;
        }
        Job job = null;
        try {
            job = new Job(SuitcaseEntityBlueprint.read(targetDiamond), onComplete);
            // The job is registered before any tickets are added, so the catch can release them.
            // If reading the blueprint throws, job stays null and there is nothing to release.
            JOBS.put(level, job);
            for (SuitcaseEntityBlueprint.Entry entry : job.entries) {
                requestChunk(level, job, SuitcaseEntityBlueprint.positionOf(entry.tag()));
                requestChunk(level, job, entry.legacyPosition());
            }
            LOGGER.info("箱中世界实体补全开始：{} 个实体，等待实体区块加载", job.entries.size());
        } catch (Exception exception) {
            JOBS.remove(level);
            if (job != null) {
                release(level, job);
            }
            LOGGER.error("准备箱中世界实体恢复失败，下次进入重试", exception);
        }
    }

    private static void requestChunk(ServerLevel level, Job job, Vec3 pos) {
        ChunkPos chunk = new ChunkPos(BlockPos.containing(pos));
        // The set keeps one ticket per chunk, matching the single removal per chunk in release.
        // getChunk then loads the chunk right away.
        if (job.chunks.add(chunk)) {
            level.getChunkSource().addRegionTicket(TICKET, chunk, 2, chunk);
            level.getChunk(chunk.x, chunk.z);
        }
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post event) {
        for (Map.Entry<ServerLevel, Job> pending : JOBS.entrySet()) {
            ServerLevel level = pending.getKey();
            if (level.getServer() != event.getServer()) {
                continue;
            }
            Job job = pending.getValue();
            try {
                // Age counts every tick, waiting ones included, so the whole job is limited to 600
                // ticks, which is 30 seconds at 20 ticks per second.
                if (++job.age > 600) {
                    throw new IllegalStateException("Entity restore timed out");
                }
                // Until the entities of every chunk have loaded, an entity that is already saved
                // would not be found by restoreOne's UUID lookup.
                if (job.chunks.stream().anyMatch(chunk -> !level.areEntitiesLoaded(chunk.toLong()))) {
                    continue;
                }
                if (!job.spawned) {
                    if (job.age < job.retryAt) {
                        continue;
                    }
                    boolean failed = false;
                    for (SuitcaseEntityBlueprint.Entry entry : job.entries) {
                        // Entries restored in an earlier pass are skipped, so a retry only redoes
                        // the entries that failed.
                        if (entry.tag().hasUUID("UUID") && job.restored.contains(entry.tag().getUUID("UUID"))) {
                            continue;
                        }
                        try {
                            restoreOne(level, job, entry);
                        } catch (RuntimeException exception) {
                            failed = true;
                            LOGGER.warn("单个实体补全失败 id={} pos={}",
                                    entry.tag().getString("id"), entry.tag().get("Pos"), exception);
                        }
                    }
                    if (failed) {
                        // Each failed pass increments attempts; after the first and second, the
                        // next pass waits 20 more ticks, and the third failure ends the job.
                        if (++job.attempts >= 3) {
                            throw new IllegalStateException("Entity restore failed after 3 attempts");
                        }
                        job.retryAt = job.age + 20;
                        continue;
                    }
                    job.spawned = true;
                    // For example, a pass that finishes at age 5 is verified at age 125, once 120
                    // ticks have passed.
                    job.verifyAt = job.age + 120;
                }
                if (job.age < job.verifyAt) {
                    continue;
                }
                for (UUID id : job.restored) {
                    Entity entity = level.getEntity(id);
                    if (entity == null || entity.isRemoved()) {
                        throw new IllegalStateException("Restored entity missing: " + id);
                    }
                    if (entity instanceof HangingEntity hanging && !hanging.survives()) {
                        throw new IllegalStateException("Hanging entity lost support: " + id);
                    }
                }
                // onComplete runs before the job is removed; if it throws, the catch below still
                // removes the job and releases its tickets.
                job.onComplete.run();
                JOBS.remove(level);
                release(level, job);
                LOGGER.info("箱中世界实体补全验证通过：{} 个实体存活，挂墙支撑正常；未重铺岛屿", job.restored.size());
            } catch (RuntimeException exception) {
                JOBS.remove(level);
                release(level, job);
                LOGGER.error("箱中世界实体恢复未完成，不写入完成标记，下次进入重试", exception);
            }
        }
    }

    /**
     * Works on a copy so the blueprint's stored tag is never changed. loadEntityRecursive also
     * builds the passengers.
     */
    private static void restoreOne(ServerLevel level, Job job, SuitcaseEntityBlueprint.Entry entry) {
        CompoundTag tag = entry.tag().copy();
        Vec3 target = SuitcaseEntityBlueprint.positionOf(tag);
        Entity entity = EntityType.loadEntityRecursive(tag, level, loaded -> loaded);
        if (entity == null) {
            throw new IllegalStateException("Unknown entity: " + tag.getString("id"));
        }
        if (entity instanceof HangingEntity hanging) {
            // Shift the anchor block so the hanging entity ends up exactly at the saved position
            Vec3 correction = target.subtract(hanging.position());
            // Rounding turns the offset into whole blocks. For example, a target x of 10.5 with a
            // loaded x of 9.5 gives a correction of 1.0, so the anchor moves one block east.
            BlockPos anchor = hanging.getPos().offset(
                    (int) Math.round(correction.x),
                    (int) Math.round(correction.y),
                    (int) Math.round(correction.z)
            );
            tag.putInt("TileX", anchor.getX());
            tag.putInt("TileY", anchor.getY());
            tag.putInt("TileZ", anchor.getZ());
            entity.load(tag);
            // A squared distance of 1.0E-6 allows about 0.001 blocks of error.
            if (entity.position().distanceToSqr(target) > 1.0E-6) {
                throw new IllegalStateException("Unable to align hanging entity at " + target);
            }
        }
        // An entity that already has this UUID is reused instead of spawning a duplicate. It is
        // moved only if it is more than 8 blocks away, or if it is a hanging entity out of place
        // at all. The move reloads its own saved data with the blueprint's Pos and anchor keys
        // swapped in, and the freshly loaded entity is discarded.
        Entity existing = tag.hasUUID("UUID") ? level.getEntity(tag.getUUID("UUID")) : null;
        if (existing != null) {
            if (existing.position().distanceToSqr(target) > 64.0
                    || (existing instanceof HangingEntity && existing.position().distanceToSqr(target) > 1.0E-6)) {
                CompoundTag saved = existing.saveWithoutId(new CompoundTag());
                saved.put("Pos", tag.get("Pos").copy());
                for (String key : List.of("TileX", "TileY", "TileZ")) {
                    if (tag.contains(key)) {
                        saved.put(key, tag.get(key).copy());
                    }
                }
                existing.load(saved);
            }
            job.restored.add(existing.getUUID());
            return;
        }
        // A new hanging entity has to have support before it is added, and the message records its
        // box, anchor and any overlapping hanging entities.
        if (entity instanceof HangingEntity hanging && !hanging.survives()) {
            throw new IllegalStateException("Missing hanging support expected=" + target
                    + " actual=" + hanging.position()
                    + " box=" + hanging.getBoundingBox()
                    + " anchor=" + hanging.getPos()
                    + " variant=" + tag.getString("variant")
                    + " overlapping=" + level.getEntities(entity, entity.getBoundingBox(),
                    other -> other instanceof HangingEntity).stream()
                    .map(other -> other.position().toString()).toList());
        }
        if (!level.tryAddFreshEntityWithPassengers(entity)) {
            throw new IllegalStateException("Unable to add entity " + entity.getUUID());
        }
        // The vehicle and all its passengers are recorded, so the verification step checks each of
        // them.
        entity.getSelfAndPassengers().forEach(loaded -> job.restored.add(loaded.getUUID()));
        LOGGER.debug("补全实体 {} UUID={} 位置={}", tag.getString("id"), entity.getUUID(), target);
    }

    /**
     * Removes each ticket with the same type, level and key it was added with.
     */
    private static void release(ServerLevel level, Job job) {
        for (ChunkPos chunk : job.chunks) {
            level.getChunkSource().removeRegionTicket(TICKET, chunk, 2, chunk);
        }
    }

    @SubscribeEvent
    public static void stop(ServerStoppingEvent event) {
        // Only jobs belonging to the stopping server are dropped; their onComplete is not run.
        JOBS.entrySet().removeIf(entry -> {
            if (entry.getKey().getServer() != event.getServer()) {
                return false;
            }
            release(entry.getKey(), entry.getValue());
            return true;
        });
    }

    private static final class Job {
        final List<SuitcaseEntityBlueprint.Entry> entries;
        final Runnable onComplete;
        final Set<ChunkPos> chunks = ConcurrentHashMap.newKeySet();
        final Set<UUID> restored = ConcurrentHashMap.newKeySet();
        /**
         * Counted in ticks since the job started. retryAt starts at 0, so the first spawn pass
         * runs as soon as the chunks are ready, and spawned switches the job from spawning to
         * verifying.
         */
        int age;
        int verifyAt;
        int retryAt;
        int attempts;
        boolean spawned;

        Job(List<SuitcaseEntityBlueprint.Entry> entries, Runnable onComplete) {
            this.entries = entries;
            this.onComplete = onComplete;
        }
    }
}
