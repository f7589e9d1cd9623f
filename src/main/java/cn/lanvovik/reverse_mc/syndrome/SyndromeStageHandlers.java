package cn.lanvovik.reverse_mc.syndrome;

import cn.lanvovik.reverse_mc.attachment.ModAttachments;
import cn.lanvovik.reverse_mc.entity.ModEntities;
import cn.lanvovik.reverse_mc.event.ModEvents;

import java.util.Collections;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.joml.Vector3f;

/**
 * Server-side per-tick behavior for syndrome stages 0-9, plus an
 * {@code onStageExit} hook for cleanup.
 */
public final class SyndromeStageHandlers {

    private SyndromeStageHandlers() {}


    // ── Tick ─────────────────────────────────────────────────────────────

    /** Runs the per-tick behavior of the player's current stage. */
    public static void tickStage(Player player, int level, int stageId, long gameTime) {
        long time = gameTime;
        // Stage 0: portal particles only.
        if (stageId == SyndromeStages.STAGE_LEVEL5) {
            if (time % 10L == 0L && player.level() instanceof ServerLevel sl) {
                sl.sendParticles(ParticleTypes.PORTAL,
                        player.getX(), player.getY() + 1.0, player.getZ(),
                        4, 0.5, 0.5, 0.5, 0.03);
            }
            return;
        }
        if (!SyndromeStages.isImplemented(stageId)) return;
        switch (stageId) {
            case 1 -> tickStage1(player, time);
            case 2 -> tickStage2(player, time);
            case 3 -> tickStage3(player, time);
            case 4 -> tickStage4(player, time);
            case 5 -> tickStage5(player, time);
            case 6 -> tickStage6(player, time);
            case 7 -> tickStage7(player, time);
            case 8 -> tickStage8(player, time);
            case 9 -> tickStage9(player, time);
            default -> { /* unimplemented */ }
        }
    }

    /** Cloud particles around the player. */
    private static void tickStage1(Player player, long time) {
        if (time % 10L == 0L && player.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.CLOUD,
                    player.getX(), player.getY() + 1.0, player.getZ(),
                    3, 0.3, 0.3, 0.3, 0.01);
        }
    }

    /** Smoke particles and piercing damage every 10 s. */
    private static void tickStage2(Player player, long time) {
        if (time % 10L == 0L && player.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.LARGE_SMOKE,
                    player.getX(), player.getY() + 1.0, player.getZ(),
                    5, 0.5, 0.5, 0.5, 0.02);
        }
        // Periodic piercing damage.
        if (time % 200L == 0L && player.level() instanceof ServerLevel serverLevel) {
            player.hurt(ModEvents.piercingDamageSource(serverLevel), 5.0F);
        }
    }

    /** Ink particles, wither damage every 10 s and random teleports. */
    private static void tickStage3(Player player, long time) {
        if (time % 10L == 0L && player.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.SQUID_INK,
                    player.getX(), player.getY() + 1.0, player.getZ(),
                    4, 0.5, 0.5, 0.5, 0.02);
        }
        if (time % 200L == 0L) {
            player.hurt(player.damageSources().wither(), 7.0F);
        }
        // Random teleport 5-20 s after a deadline is rolled; the deadline is
        // stored so it isn't re-rolled every tick.
        if (player.level() instanceof ServerLevel serverLevel
                && player instanceof ServerPlayer sp) {
            // A stored value of 0 means no deadline is pending, so reading a missing key (0)
            // starts a new roll rather than teleporting at once.
            long nextTp = sp.getPersistentData().getLong("reverse_mc_next_teleport_tick");
            if (nextTp <= 0L) {
                // The deadline is 100 to 399 ticks ahead, about 5 to 20 s at 20 ticks per second;
                // for example at tick 1000 with a roll of 150 the teleport fires at tick 1250.
                nextTp = time + 100 + serverLevel.random.nextInt(300);
                sp.getPersistentData().putLong("reverse_mc_next_teleport_tick", nextTp);
            } else if (time >= nextTp) {
                // The deadline is cleared before teleporting so the next tick rolls a fresh one
                // instead of firing again.
                sp.getPersistentData().putLong("reverse_mc_next_teleport_tick", 0L);
                cn.lanvovik.reverse_mc.event.ModEvents.randomTeleportPlayer(sp, serverLevel);
            }
        }
    }

    /** Shuffles main inventory slots every 5-20 s. */
    private static void tickStage4(Player player, long time) {
        // The cast assumes stage 4 only ticks for server players; a client-side Player here would
        // throw ClassCastException.
        net.minecraft.server.level.ServerPlayer sp = (net.minecraft.server.level.ServerPlayer) player;
        long nextShuffle = sp.getPersistentData().getLong("reverse_mc_next_shuffle_tick");
        // On the first tick only the deadline is set, so the first shuffle comes 5 to 20 s after
        // entering the stage, never immediately.
        if (nextShuffle <= 0L) {
            sp.getPersistentData().putLong("reverse_mc_next_shuffle_tick",
                    time + 100 + sp.serverLevel().random.nextInt(300));
            return;
        }
        if (time < nextShuffle) return;
        // The next deadline is set before shuffling so a shuffle fires once per deadline.
        sp.getPersistentData().putLong("reverse_mc_next_shuffle_tick",
                time + 100 + sp.serverLevel().random.nextInt(300));
        // Six random pairwise swaps across the whole items list.
        net.minecraft.core.NonNullList<net.minecraft.world.item.ItemStack> items = sp.getInventory().items;
        for (int i = 0; i < 6; i++) {
            // Both indices are drawn independently, so a draw can pick the same slot twice; equal
            // picks are skipped and fewer than six swaps may happen.
            int a = sp.getRandom().nextInt(items.size());
            int b = sp.getRandom().nextInt(items.size());
            if (a != b) Collections.swap(items, a, b);
        }
        // The inventory is marked changed because the list was edited directly, bypassing the slot
        // setters.
        sp.getInventory().setChanged();
        // Play a pickup sound so the shuffle is noticed.
        sp.level().playSound(null, sp.blockPosition(),
                net.minecraft.sounds.SoundEvents.ITEM_PICKUP,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.4f, 0.7f);
    }

    // ── Stage 5: mirror dopplegangers ────────────────────────────────────

    /** Spawns 1-3 mirrors once, keeps them glowing, and shortens the storm
     *  timer once they are all gone. */
    private static void tickStage5(Player player, long time) {
        if (!(player instanceof ServerPlayer sp)) return;
        ServerLevel sl = sp.serverLevel();

        // The flag key reads "stage7" but it guards the spawn for stage 5; onStageExit removes the
        // same key when stage 5 ends, so the two must stay in sync.
        boolean spawned = sp.getPersistentData().getLong("reverse_mc_stage7_spawned") != 0;
        // Mirrors are looked up fresh each tick by owner within 64 blocks, so a mirror that
        // wanders farther away counts as gone.
        java.util.List<cn.lanvovik.reverse_mc.entity.MirrorDopplegangerEntity> mirrors =
                mirrorsOf(sl, player);

        // Make our own mirrors glow so the player can spot them.
        if (time % 10L == 0L) {
            for (var mirror : mirrors) {
                if (!mirror.isAlive()) continue;
                sl.sendParticles(new DustParticleOptions(new Vector3f(0.3f, 0.5f, 1.0f), 0.6f),
                        mirror.getX(), mirror.getY() + mirror.getBbHeight() * 0.6, mirror.getZ(),
                        2, 0.3, 0.5, 0.3, 0.01);
                // The glowing tag is reapplied every 10 ticks in case something cleared it since
                // spawning.
                mirror.setGlowingTag(true);
            }
        }

        // Once every spawned mirror is gone, let the countdown run out
        // (the timer is only shortened, never extended).
        if (spawned && mirrors.isEmpty() && time % 20L == 0L) {
            int timer = sp.getData(ModAttachments.STORM_SYNDROME_TIMER);
            // Setting the timer to 1 lets it expire on its next countdown; a timer already at 1 or
            // below is left alone.
            if (timer > 1) {
                sp.setData(ModAttachments.STORM_SYNDROME_TIMER, 1);
            }
        }

        // Everything below runs only once per stage entry, until onStageExit clears the flag.
        if (spawned) return;

        // First tick of this stage: spawn the dopplegangers.
        sp.getPersistentData().putLong("reverse_mc_stage7_spawned", 1L);
        // nextInt(3) yields 0 to 2, giving 1 to 3 mirrors.
        int count = 1 + sl.random.nextInt(3);
        for (int i = 0; i < count; i++) {
            spawnMirrorNear(sl, player);
        }
    }

    /** Spawns a mirror doppelganger at a free surface spot within 10 blocks of
     *  {@code player}, falling back to a spot next to the player. */
    private static void spawnMirrorNear(ServerLevel sl, Player player) {
        // Try up to 12 random surface spots.
        for (int attempt = 0; attempt < 12; attempt++) {
            // Offsets span -10 to +10 blocks on each axis, so the spot lies in a 20 by 20 square
            // around the player.
            double x = player.getX() + (sl.random.nextDouble() * 2.0 - 1.0) * 10.0;
            double z = player.getZ() + (sl.random.nextDouble() * 2.0 - 1.0) * 10.0;
            int bx = net.minecraft.util.Mth.floor(x);
            int bz = net.minecraft.util.Mth.floor(z);
            // MOTION_BLOCKING height is the first free y above the top blocking block; the checks
            // below use y + 1 and y + 2.
            int y = sl.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, bx, bz);
            if (sl.getBlockState(new BlockPos(bx, y + 1, bz)).isAir()
                    && sl.getBlockState(new BlockPos(bx, y + 2, bz)).isAir()) {
                spawnMirrorAt(sl, player, bx + 0.5, y + 1.0, bz + 0.5, /*effect*/ true);
                return;
            }
        }
        // Fallback: place the mirror next to the player rather than skip the spawn.
        int by = net.minecraft.util.Mth.floor(player.getY());
        // -1 marks that no free spot was found; the player's own y is used then.
        double ey = -1;
        for (int up = 0; up < 3; up++) {
            int y = by + up;
            // This checks y and y - 1 at the player's column, not the column 2 blocks over where
            // the mirror is placed.
            if (sl.getBlockState(new BlockPos(net.minecraft.util.Mth.floor(player.getX()), y,
                    net.minecraft.util.Mth.floor(player.getZ()))).isAir()
                    && sl.getBlockState(new BlockPos(net.minecraft.util.Mth.floor(player.getX()), y - 1,
                    net.minecraft.util.Mth.floor(player.getZ()))).isAir()) {
                ey = y;
                break;
            }
        }
        // The fallback spot is 2 blocks along +X without any check of that column.
        spawnMirrorAt(sl, player, player.getX() + 2.0, ey >= 0 ? ey : player.getY(),
                player.getZ(), /*effect*/ false);
    }

    private static void spawnMirrorAt(ServerLevel sl, Player player,
                                      double x, double y, double z, boolean spawnEffect) {
        cn.lanvovik.reverse_mc.entity.MirrorDopplegangerEntity mirror =
                ModEntities.MIRROR_DOPPELGANGER.get().create(sl);
        // create can return null; the spawn is then skipped silently.
        if (mirror == null) return;
        mirror.moveTo(x, y, z, sl.random.nextFloat() * 360F, 0F);
        // The owner is set before adding the entity so mirrorsOf can match it on the next tick.
        mirror.mirrorOf(player);
        sl.addFreshEntity(mirror);
        if (spawnEffect) {
            sl.sendParticles(new DustParticleOptions(new Vector3f(0.3f, 0.5f, 1.0f), 0.8f),
                    x, y + 1.0, z, 40, 0.5, 0.7, 0.5, 0.04);
            sl.playSound(null, BlockPos.containing(x, y, z),
                    net.minecraft.sounds.SoundEvents.ENDERMAN_TELEPORT,
                    net.minecraft.sounds.SoundSource.HOSTILE, 0.9f, 0.6f);
        }
        // Always glow the spawned mirror, fallback-placed ones included.
        mirror.setGlowingTag(true);
    }

    /** Cleanup when the player leaves a stage. */
    public static void onStageExit(Player player, int stageId) {
        // Stage 8's target map is keyed by player UUID, so it is cleared here or the last target
        // would keep its glow until the effect ends.
        if (stageId == 8) {
            // Release the glowing target.
            Integer oldId = STAGE8_TARGET.remove(player.getUUID());
            if (oldId != null && player.level() instanceof ServerLevel sl) {
                Entity old = sl.getEntity(oldId);
                if (old instanceof LivingEntity oldLiving && oldLiving.isAlive()) {
                    oldLiving.removeEffect(net.minecraft.world.effect.MobEffects.GLOWING);
                }
            }
            return;
        }
        if (stageId == 7) {
            deactivateFlee(player);
            return;
        }
        // Only stage 5 has mirror state; other stages need no cleanup.
        if (stageId != 5) return;
        player.getPersistentData().remove("reverse_mc_stage7_spawned");
        // Explode any remaining mirrors owned by the player.
        if (player.getServer() != null) {
            cn.lanvovik.reverse_mc.entity.MirrorDopplegangerEntity.explodeAllFor(
                    player.getServer(), player);
        }
    }

    /** Mirrors within 64 blocks of {@code player} whose owner UUID matches the player. */
    private static java.util.List<cn.lanvovik.reverse_mc.entity.MirrorDopplegangerEntity>
            mirrorsOf(ServerLevel sl, Player player) {
        return sl.getEntitiesOfClass(
                cn.lanvovik.reverse_mc.entity.MirrorDopplegangerEntity.class,
                player.getBoundingBox().inflate(64.0),
                e -> e.getOwnerUuid().equals(player.getUUID().toString()));
    }

    // Stage 6 has no per-tick behavior.
    private static void tickStage6(Player player, long time) {
    }

    // Stage 7: nearby hostiles drop the player as target and flee.
    // Per player: mob id -> flee goal installed on that mob.
    private static final java.util.concurrent.ConcurrentHashMap<java.util.UUID,
            java.util.Map<Integer, net.minecraft.world.entity.ai.goal.Goal>> STAGE7_FLEE_GOALS =
            new java.util.concurrent.ConcurrentHashMap<>();

    private static void tickStage7(Player player, long time) {
        if (!(player.level() instanceof ServerLevel sl)) return;
        // Every 5 ticks, cancel nearby hostiles' target on this player.
        if (time % 5L == 0L) {
            // Clearing targets every 5 ticks covers mobs that reacquire the player between goal
            // installs.
            for (net.minecraft.world.entity.monster.Monster mob :
                    sl.getEntitiesOfClass(net.minecraft.world.entity.monster.Monster.class,
                            player.getBoundingBox().inflate(24.0),
                            net.minecraft.world.entity.Entity::isAlive)) {
                if (mob instanceof cn.lanvovik.reverse_mc.entity.MirrorDopplegangerEntity) continue;
                LivingEntity target = mob.getTarget();
                if (target == player) {
                    mob.setTarget(null);
                }
            }
        }
        // Every second, install one AvoidEntityGoal per mob that doesn't have one yet.
        if (player instanceof ServerPlayer sp && time % 20L == 0L) {
            java.util.Map<Integer, net.minecraft.world.entity.ai.goal.Goal> map =
                    STAGE7_FLEE_GOALS.computeIfAbsent(player.getUUID(),
                            u -> new java.util.concurrent.ConcurrentHashMap<>());
            for (net.minecraft.world.entity.monster.Monster mob :
                    sl.getEntitiesOfClass(net.minecraft.world.entity.monster.Monster.class,
                            player.getBoundingBox().inflate(24.0),
                            net.minecraft.world.entity.Entity::isAlive)) {
                if (mob instanceof cn.lanvovik.reverse_mc.entity.MirrorDopplegangerEntity) continue;
                // Entries are keyed by entity id and never removed while the stage runs, so dead
                // mobs stay in the map until deactivateFlee.
                if (map.containsKey(mob.getId())) continue;
                net.minecraft.world.entity.ai.goal.AvoidEntityGoal<net.minecraft.world.entity.player.Player> goal =
                        new net.minecraft.world.entity.ai.goal.AvoidEntityGoal<>(
                                mob, net.minecraft.world.entity.player.Player.class, 16.0f, 1.4, 1.6,
                                p -> p.getUUID().equals(player.getUUID())
                                        && p.getData(ModAttachments.STORM_SYNDROME_STAGE) == 7);
                // Priority 2 places the flee goal ahead of goals with larger numbers.
                mob.goalSelector.addGoal(2, goal);
                map.put(mob.getId(), goal);
                if (mob.getTarget() == player) mob.setTarget(null);
            }
        }
    }

    public static void deactivateFlee(Player player) {
        // Removing the whole map first means a second call finds nothing and does no work.
        java.util.Map<Integer, net.minecraft.world.entity.ai.goal.Goal> map = STAGE7_FLEE_GOALS.remove(player.getUUID());
        if (map == null || !(player.level() instanceof ServerLevel sl)) return;
        for (Map.Entry<Integer, net.minecraft.world.entity.ai.goal.Goal> e : map.entrySet()) {
            // Mobs that unloaded or died are skipped; their goal references are dropped with the
            // map.
            Entity m = sl.getEntity(e.getKey());
            if (m instanceof net.minecraft.world.entity.Mob mob && mob.isAlive()) {
                mob.goalSelector.removeGoal(e.getValue());
            }
        }
    }

    // Stage 8: every 2 s the nearest non-player living entity gets a
    // glowing effect, and the previous target loses it.
    private static void tickStage8(Player player, long time) {
        if (!(player.level() instanceof ServerLevel sl)) return;
        // Runs every 40 ticks, that is every 2 s.
        if (time % 40L != 0L) return;
        LivingEntity nearest = nearestLiving(sl, player, 24.0);
        Integer oldId = STAGE8_TARGET.get(player.getUUID());
        // Release the previously glowing target.
        if (oldId != null) {
            Entity old = sl.getEntity(oldId);
            // The old target's glow is removed even if it is the same entity picked again; it is
            // re-added just below.
            if (old instanceof LivingEntity oldLiving && oldLiving.isAlive()
                    && oldLiving.hasEffect(net.minecraft.world.effect.MobEffects.GLOWING)) {
                oldLiving.removeEffect(net.minecraft.world.effect.MobEffects.GLOWING);
            }
        }
        if (nearest != null) {
            STAGE8_TARGET.put(player.getUUID(), nearest.getId());
            // 100 ticks (5 s) outlasts the 2 s re-pick so the glow does not flicker between picks.
            nearest.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                    net.minecraft.world.effect.MobEffects.GLOWING, 100, 0, false, false, true));
        } else {
            STAGE8_TARGET.remove(player.getUUID());
        }
    }

    /** Tracks the last glowing target for each player on stage 8. */
    private static final java.util.concurrent.ConcurrentHashMap<java.util.UUID, Integer>
            STAGE8_TARGET = new java.util.concurrent.ConcurrentHashMap<>();

    /** Nearest living entity that isn't a player, within {@code range} blocks. */
    public static LivingEntity nearestLiving(ServerLevel level, Player player, double range) {
        LivingEntity best = null;
        // Starting at range squared keeps only entities strictly closer than range, since the
        // search box corners reach farther.
        double bestDist = range * range;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(range),
                net.minecraft.world.entity.Entity::isAlive)) {
            if (e == player) continue;
            if (e instanceof Player) continue;
            double d = e.distanceToSqr(player);
            if (d < bestDist) {
                bestDist = d;
                best = e;
            }
        }
        return best;
    }

    // Stage 9: action ban. Picks a random action ID into the banned-action
    // attachment and re-rolls it every 5-20 s.
    private static void tickStage9(Player player, long time) {
        if (!(player instanceof ServerPlayer sp)) return;
        long nextBan = sp.getPersistentData().getLong("reverse_mc_next_ban_tick");
        int existing = sp.getData(ModAttachments.STORM_SYNDROME_BANNED_ACTION);
        // A value of 0 or less means no ban is set, so the first ban is picked on the first tick
        // of the stage.
        if (existing <= 0) {
            // No ban yet — pick one now
            sp.setData(ModAttachments.STORM_SYNDROME_BANNED_ACTION, randomBan());
            sp.getPersistentData().putLong("reverse_mc_next_ban_tick", time + 100 + sp.getRandom().nextInt(300));
            return;
        }
        // A missing deadline reads as 0, so with a ban already present the ban is re-rolled at
        // once.
        if (time < nextBan) return;
        sp.getPersistentData().putLong("reverse_mc_next_ban_tick", time + 100 + sp.getRandom().nextInt(300));
        sp.setData(ModAttachments.STORM_SYNDROME_BANNED_ACTION, randomBan());
    }

    private static int randomBan() {
        int[] pool = SyndromeStages.BAN_IDS;
        // A new Random is made per call instead of using the level or player random source.
        return pool[new java.util.Random().nextInt(pool.length)];
    }
}
