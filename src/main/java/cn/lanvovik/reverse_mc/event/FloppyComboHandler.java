/*
 * Turns markers imprinted on the player's main-hand item into combat and loot effects on the
 * server. The direct electric strike and the weapon-hit bolt both go through scheduleBolt: it
 * damages the first target at once, plans the whole chain of later targets, and queues it in
 * PENDING_BOLTS. onServerTick then hits one queued target every HOP_TICKS ticks and counts down
 * the support-heal cooldowns. The hit handler applies qili stacking, the weapon bolt and the
 * support heal, and the drop handlers copy item drops. Every damage or drop change this class
 * makes is wrapped in the static inFloppyApplication flag, so its own handlers return early
 * instead of firing again.
 */
package cn.lanvovik.reverse_mc.event;

import cn.lanvovik.reverse_mc.effect.ModEffects;
import cn.lanvovik.reverse_mc.entity.AppleEntity;
import cn.lanvovik.reverse_mc.item.DynTACSkillServer;
import cn.lanvovik.reverse_mc.item.FloppyImprintHelper;
import cn.lanvovik.reverse_mc.item.FloppyKind;
import cn.lanvovik.reverse_mc.network.FlambergeSkill2HealPayload;
import cn.lanvovik.reverse_mc.network.FloppyStrikePayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 软盘标记 → 实际效果。Direct electric strike ({@link #fireDirectElectric}), plus
 * marker-dependent effects on the held weapon (electric chain, support self-heal,
 * abundant drop duplication, sync/气力 stacking).
 *
 * <p>{@link #fireDirectElectric} strikes up to 3 targets around the player, nearest in front first;
 * each bolt then chains enemy-to-enemy up to {@link #DIRECT_CHAIN_MAX} extra hops.
 */
@EventBusSubscriber(modid = "reverse_mc")
public final class FloppyComboHandler {

    // === CONFIG — 开发者微调 ===
    /** 直接电击每个目标的伤害 (hp). */
    private static final float  DIRECT_PRIMARY_DMG  = 14.0f;
    /** 直接电击每道电弧最多额外跳跃数 */
    private static final int    DIRECT_CHAIN_MAX     = 5;
    /** 电弧伤害 (hp). */
    private static final float  CHAIN_DMG            = 6.0f;
    /** 武器电弧最多额外跳跃数 */
    private static final int    WEAPON_CHAIN_MAX     = 3;
    /** Direct electric search radius (blocks). */
    private static final double DIRECT_RANGE         = 7.0;
    /** 电弧跳弹范围 */
    private static final double CHAIN_RADIUS         = 7.0;
    /** 武器命中触发电弧的几率 0-1 */
    private static final float  WEAPON_BOLT_CHANCE   = 0.40f;
    /** 链条逐目标打击间隔 tick */
    private static final int    HOP_TICKS            = 3;
    /** Support 软盘：命中回血占比 */
    private static final float  SUPPORT_HIT_HEAL_PCT = 0.25f;
    /** 命中回血冷却 tick (5s) */
    private static final int    SUPPORT_HIT_COOLDOWN_TICKS = 100;
    /** 直接回血占比 */
    private static final float  SUPPORT_HEAL_PCT    = 0.20f;
    /** 丰饶：战利品复制概率 */
    private static final float  ABUNDANT_DUPLICATE_CHANCE = 1.0f;
    /** 丰饶：战利品额外掉落概率 */
    private static final float  ABUNDANT_BONUS_CHANCE     = 0.40f;
    /** 气力：每层 +10% 伤害 */
    private static final float  QILI_STACK_STEP      = 0.10f;
    // === END CONFIG ===

    /** Re-entrancy guard 防连锁 (bolt chain damage → fires another hurt event). */
    private static boolean inFloppyApplication = false;

    /** 气力状态: 上次被攻击的实体 id. */
    private static final Map<UUID, Integer> QILI_TARGET = new HashMap<>();
    /** 气力层数（对同一目标叠加） */
    private static final Map<UUID, Integer> QILI_STACK = new HashMap<>();
    /** 辅助冷却 */
    private static final Map<UUID, Integer> SUPPORT_HEAL_COOLDOWN = new HashMap<>();

    /** Chain-lightning state. */
    private record PendingBolt(ServerLevel level, UUID casterUuid, List<Integer> chain,
                               int hopIndex, int hopTimer) {}
    /**
     * Bolts that still have hops left. scheduleBolt appends to this list, and onServerTick empties
     * it and re-adds each bolt that has not finished.
     */
    private static final List<PendingBolt> PENDING_BOLTS = new ArrayList<>();

    /**
     * The class only holds static handlers and state, so it is never instantiated.
     */
    private FloppyComboHandler() {}

    // ─── 直接电击：按准星方向最多 3 个目标，每个目标再向周围跳电弧 ───

    /**
     * 直接电击：按准星方向选取最多 3 个敌人，逐个落雷，之后被命中实体间有电弧互相传递。
     * 通过 {@link DynTACSkillServer#lightningDamageSource} 造成伤害。
     */
    public static boolean fireDirectElectric(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // At most 3 living non-player targets within DIRECT_RANGE blocks, with those in front of
        // the player first.
        List<LivingEntity> targets = pickTrackTargets(level, player, 3, DIRECT_RANGE);
        // false means nothing was in range, so no damage, packet or sound was produced.
        if (targets.isEmpty()) return false;

        List<List<Integer>> chains = new ArrayList<>();
        // While set, onAttackHurt and the drop handlers ignore the damage the bolts deal here, so
        // marker effects are not applied to bolt damage.
        inFloppyApplication = true;
        try {
            for (LivingEntity target : targets) {
                // Each target gets its own chain with its own seen set, so one mob can appear as a
                // hop in the chains of two different primaries.
                List<Integer> ids = scheduleBolt(level, player, target, DIRECT_PRIMARY_DMG, DIRECT_CHAIN_MAX);
                chains.add(ids);
            }
        } finally {
            inFloppyApplication = false;
        }
        if (!chains.isEmpty()) {
            // Sends every player in the dimension one id list per target, each starting with its
            // primary target, together with the caster's entity id.
            PacketDistributor.sendToPlayersInDimension(level,
                    new FloppyStrikePayload(player.getId(), chains));
        }
        Vec3 pos = player.position();
        // A null player argument plays the sound to everyone nearby, the caster included.
        level.playSound(null, pos.x, pos.y, pos.z, SoundEvents.LIGHTNING_BOLT_THUNDER,
                SoundSource.WEATHER, 0.5f, 1.0f);
        return true;
    }

    /** Support 软盘直接回血. */
    public static void healBySupport(ServerPlayer player) {
        healPlayer(player, SUPPORT_HEAL_PCT);
    }

    // ─── 武器命中 & 掉落事件 ───

    @SubscribeEvent
    public static void onAttackHurt(LivingIncomingDamageEvent event) {
        if (inFloppyApplication) return;
        if (event.getEntity().level().isClientSide()) return;
        LivingEntity victim = event.getEntity();
        // Players never receive weapon marker effects as victims.
        if (victim instanceof Player) return;
        if (event.getAmount() <= 0f) return;

        Player attacker = resolveAttacker(event.getSource());
        if (!(attacker instanceof ServerPlayer sp)) return;
        ServerLevel level = sp.serverLevel();
        // The bolt and its chain search use the attacker's level, so a victim in a different level
        // is skipped.
        if (level != victim.level()) return;

        ItemStack held = sp.getMainHandItem();
        List<String> marks = FloppyImprintHelper.markers(held);
        // 气力/同步: QILI 效果或 SYNC 标记激活
        if (marks.isEmpty() && !isQiliActive(sp, held)) {
            return;
        }

        // ─── 气力 ───
        if (isQiliActive(sp, held)) {
            // Hitting the same mob three times in a row gives stacks 1, 2, 3, so the multipliers
            // are 1.1, 1.2 and 1.3. Switching to another mob resets the stack to 1.
            int stack = bumpQiliStack(sp, victim.getId());
            float mult = 1.0f + QILI_STACK_STEP * stack;
            // Only the incoming weapon damage is scaled. The bolt below deals a fixed CHAIN_DMG.
            event.setAmount(event.getAmount() * mult);
        }

        // ─── 电子 ───
        if (marks.contains(FloppyKind.ELECTRIC.marker())
                && level.random.nextFloat() < WEAPON_BOLT_CHANCE) {
            List<List<Integer>> chains = new ArrayList<>();
            // The weapon hit is still pending, so the bolt must not leave the victim's hurt
            // cooldown running for it.
            int prevInvulnerable = victim.invulnerableTime;
            inFloppyApplication = true;
            try {
                // The victim takes CHAIN_DMG now, and up to WEAPON_CHAIN_MAX further hops are
                // queued for later ticks.
                chains.add(scheduleBolt(level, sp, victim, CHAIN_DMG, WEAPON_CHAIN_MAX));
            } finally {
                inFloppyApplication = false;
                victim.invulnerableTime = prevInvulnerable;
            }
            if (!chains.isEmpty() && !chains.get(0).isEmpty()) {
                PacketDistributor.sendToPlayersInDimension(level,
                        new FloppyStrikePayload(sp.getId(), chains));
                level.playSound(null, victim.getX(), victim.getY(), victim.getZ(),
                        SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.WEATHER,
                        0.45f, 1.2f + level.random.nextFloat() * 0.6f);
            }
        }

        // ─── 辅助 ───
        if (marks.contains(FloppyKind.SUPPORT.marker())) {
            // The cooldown starts only when a heal actually happens, so hitting at full health
            // does not use it up.
            if (isSupportHealReady(sp) && sp.getHealth() < sp.getMaxHealth()) {
                healPlayer(sp, SUPPORT_HIT_HEAL_PCT);
                // 100 ticks is 5 seconds at the normal 20 ticks per second.
                SUPPORT_HEAL_COOLDOWN.put(sp.getUUID(), SUPPORT_HIT_COOLDOWN_TICKS);
            }
        }
    }

    private static boolean isSupportHealReady(ServerPlayer sp) {
        // A missing entry means ready, because onServerTick removes each entry once it counts down
        // to zero.
        if (!SUPPORT_HEAL_COOLDOWN.containsKey(sp.getUUID())) return true;
        return SUPPORT_HEAL_COOLDOWN.get(sp.getUUID()) <= 0;
    }

    // ─── 服务端 tick：电弧链条推进 + 冷却 decay ───

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Support hit cooldown decay
        if (!SUPPORT_HEAL_COOLDOWN.isEmpty()) {
            // Each entry drops by one per tick and is removed when it reaches zero. A value of 100
            // set on one tick is removed 100 ticks later.
            SUPPORT_HEAL_COOLDOWN.entrySet().removeIf(e -> {
                int next = e.getValue() - 1;
                if (next <= 0) return true;
                e.setValue(next);
                return false;
            });
        }

        // Chain hops
        if (PENDING_BOLTS.isEmpty()) return;
        // Copying and then clearing the list means bolts queued during this loop, and bolts
        // re-added below, wait until the next tick.
        List<PendingBolt> snapshot = List.copyOf(PENDING_BOLTS);
        PENDING_BOLTS.clear();
        for (PendingBolt pb : snapshot) {
            ServerLevel level = pb.level();
            if (level == null) continue;
            // scheduleBolt queues a bolt with a timer of 3, so the first hop fires on the third
            // tick and each later hop three ticks after the one before. A 5-hop chain finishes 15
            // ticks after the cast.
            int hopTimer = pb.hopTimer() - 1;
            int hopIdx = pb.hopIndex();
            boolean finished = false;
            if (hopTimer <= 0) {
                // The index has run past the chain, so the bolt is dropped without dealing damage.
                if (hopIdx >= pb.chain().size()) { finished = true; }
                else {
                    ServerPlayer caster = level.getServer().getPlayerList().getPlayer(pb.casterUuid());
                    // If the caster has logged out, died or changed level, the rest of the chain
                    // is dropped.
                    if (caster == null || !caster.isAlive() || caster.serverLevel() != level) {
                        finished = true;
                    } else {
                        inFloppyApplication = true;
                        try {
                            Entity e = level.getEntity(pb.chain().get(hopIdx));
                            // A target that died or is gone is skipped, but the index still
                            // advances, so the chain keeps its timing.
                            if (e instanceof LivingEntity target && target.isAlive()) {
                                hurtByBolt(level, caster, target, CHAIN_DMG);
                                DynTACSkillServer.applyParalysis(level, target);
                            }
                        } finally {
                            inFloppyApplication = false;
                        }
                        hopIdx++;
                        if (hopIdx >= pb.chain().size()) finished = true;
                        else hopTimer = HOP_TICKS;
                    }
                }
            }
            // Records are immutable, so the updated index and timer go into a new entry.
            if (!finished) PENDING_BOLTS.add(new PendingBolt(level, pb.casterUuid(), pb.chain(), hopIdx, hopTimer));
        }
    }

    /**
     * 丰饶：手持带丰饶标记的物品时，倍增怪物掉落 / 方块掉落。
     */
    @SubscribeEvent
    public static void onMobDrops(LivingDropsEvent event) {
        if (inFloppyApplication) return;
        if (event.getEntity().level().isClientSide()) return;
        if (event.getEntity() instanceof Player) return;
        Player killer = null;
        // getEntity is the causing entity, so a kill by a player's projectile also counts.
        if (event.getSource().getEntity() instanceof Player p) killer = p;
        else if (event.getSource().getDirectEntity() instanceof Player p) killer = p;
        if (!(killer instanceof ServerPlayer sp)) return;

        // Abundant is active only with the main-hand marker.
        if (!FloppyImprintHelper.markers(sp.getMainHandItem()).contains(FloppyKind.ABUNDANT.marker())) return;

        ServerLevel level = sp.serverLevel();
        // Only a List can have entries appended, so any other collection type leaves the drops
        // untouched.
        List<ItemEntity> drops = event.getDrops() instanceof List<?> ?
                (List<ItemEntity>) event.getDrops() : null;
        if (drops == null) return;
        inFloppyApplication = true;
        try {
            // The loop runs over a copy because duplicateDrop appends to drops, and copies are not
            // copied again. Each original stack gives one sure copy and a 40% chance of a second,
            // so it ends as 2 or 3 stacks.
            for (ItemEntity drop : List.copyOf(drops)) {
                if (drop == null || drop.getItem().isEmpty()) continue;
                duplicateDrop(level, drops, drop, ABUNDANT_DUPLICATE_CHANCE, 0.1);
                duplicateDrop(level, drops, drop, ABUNDANT_BONUS_CHANCE, 0.1);
            }
        } finally { inFloppyApplication = false; }
    }

    @SubscribeEvent
    public static void onBlockDrops(BlockDropsEvent event) {
        if (inFloppyApplication) return;
        if (event.getLevel().isClientSide()) return;
        if (!(event.getBreaker() instanceof ServerPlayer sp)) return;

        // Only the breaker's main-hand item is checked, as for mob drops.
        if (!FloppyImprintHelper.markers(sp.getMainHandItem()).contains(FloppyKind.ABUNDANT.marker())) return;

        ServerLevel level = event.getLevel();
        List<ItemEntity> drops = event.getDrops();
        if (drops == null || drops.isEmpty()) return;
        inFloppyApplication = true;
        try {
            for (ItemEntity drop : List.copyOf(drops)) {
                if (drop == null || drop.getItem().isEmpty()) continue;
                // Block drops get a slightly higher upward push than mob drops, 0.15 against 0.1.
                duplicateDrop(level, drops, drop, ABUNDANT_DUPLICATE_CHANCE, 0.15);
                duplicateDrop(level, drops, drop, ABUNDANT_BONUS_CHANCE, 0.15);
            }
        } finally { inFloppyApplication = false; }
    }

    private static void duplicateDrop(ServerLevel level, List<ItemEntity> drops, ItemEntity src,
                                      float chance, double yBoost) {
        // nextFloat is in [0, 1), so a chance of 1.0 always passes and 0.4 passes 40% of the time.
        if (level.random.nextFloat() >= chance) return;
        ItemStack copy = src.getItem().copy();
        ItemEntity dup = new ItemEntity(level, src.getX(), src.getY(), src.getZ(), copy);
        dup.setDefaultPickUpDelay();
        // Each horizontal axis gets a random push between -0.1 and 0.1, and the vertical push is
        // yBoost.
        dup.setDeltaMovement((level.random.nextDouble() - 0.5) * 0.2, yBoost,
                (level.random.nextDouble() - 0.5) * 0.2);
        // The copy goes into the event's own list, so it is spawned along with the event's other
        // drops rather than added to the level here.
        drops.add(dup);
    }

    // ─── Internals ───

    /** 气力/同步生效条件: player has qili effect OR held marker_sync */
    public static boolean isQiliActive(Player player, ItemStack mainHand) {
        // Either the QILI effect or a SYNC marker on the main-hand item is enough.
        if (player.hasEffect(ModEffects.QILI)) return true;
        return FloppyImprintHelper.markers(mainHand).contains(FloppyKind.SYNC.marker());
    }

    private static int bumpQiliStack(ServerPlayer player, int victimId) {
        UUID id = player.getUUID();
        // Tracks only the last victim per player. -1 means no victim yet, so the first hit starts
        // a stack at 1.
        int prevTarget = QILI_TARGET.getOrDefault(id, -1);
        if (prevTarget != victimId) {
            QILI_TARGET.put(id, victimId);
            QILI_STACK.put(id, 1);
            return 1;
        }
        // Same victim as last time, so the stack grows by one with no upper limit.
        int next = QILI_STACK.getOrDefault(id, 1) + 1;
        QILI_STACK.put(id, next);
        return next;
    }

    /** Schedule chain hops, return full chain IDs list (primary + subsequent). */
    private static List<Integer> scheduleBolt(ServerLevel level, ServerPlayer caster, LivingEntity primary,
                                              float primaryDmg, int chainMax) {
        List<Integer> ids = new ArrayList<>();
        ids.add(primary.getId());
        // Only the primary target is damaged and paralysed at once. The other ids are hit later by
        // onServerTick.
        hurtByBolt(level, caster, primary, primaryDmg);
        DynTACSkillServer.applyParalysis(level, primary);
        // A chainMax of zero or less returns just the primary target and queues nothing.
        if (chainMax <= 0) return ids;
        Set<Integer> seen = new HashSet<>(ids);
        LivingEntity cursor = primary;
        // Each hop is the nearest unseen candidate to the previous hop, not to the primary target.
        // The whole path is fixed now, from current positions, and later hops strike those entity
        // ids wherever they have moved.
        for (int i = 0; i < chainMax; i++) {
            LivingEntity next = findNextChainTarget(level, caster, cursor, seen);
            if (next == null) break;
            seen.add(next.getId());
            ids.add(next.getId());
            cursor = next;
        }
        if (ids.size() > 1) {
            // Starts at index 1 because index 0, the primary target, has already been hit.
            PENDING_BOLTS.add(new PendingBolt(level, caster.getUUID(), ids, 1, HOP_TICKS));
        }
        return ids;
    }

    private static LivingEntity findNextChainTarget(ServerLevel level, ServerPlayer caster,
                                                    LivingEntity cursor, Set<Integer> seen) {
        List<LivingEntity> cands = level.getEntitiesOfClass(LivingEntity.class,
                new AABB(cursor.blockPosition()).inflate(CHAIN_RADIUS));
        LivingEntity best = null; double bestSq = Double.MAX_VALUE;
        for (LivingEntity e : cands) {
            // Excludes the previous hop, the caster, all players, AppleEntity and any id already
            // in this chain.
            if (e == cursor || e == caster) continue;
            if (!e.isAlive()) continue;
            if (e instanceof Player) continue;
            if (e instanceof AppleEntity) continue;
            if (seen.contains(e.getId())) continue;
            double dsq = e.distanceToSqr(cursor);
            if (dsq > CHAIN_RADIUS * CHAIN_RADIUS) continue;
            if (dsq < bestSq) { bestSq = dsq; best = e; }
        }
        return best;
    }

    /** 雷击伤害（绕过无敌帧）：{@link DynTACSkillServer#lightningDamageSource} + 真实掉血。 */
    private static void hurtByBolt(ServerLevel level, ServerPlayer caster, LivingEntity target, float dmg) {
        if (dmg <= 0f) return;
        // Several bolts can hit the same entity within one tick, and each one still deals its
        // damage.
        target.invulnerableTime = 0;
        target.hurt(DynTACSkillServer.lightningDamageSource(level, caster), dmg);
    }

    /** Pick up to max targets, nearest first, preferring those within 60° of the look direction. */
    private static List<LivingEntity> pickTrackTargets(ServerLevel level, ServerPlayer player,
                                                       int max, double range) {
        Vec3 eye = player.getEyePosition(1f);
        Vec3 look = player.getLookAngle();
        Vec3 p = player.position();
        List<LivingEntity> inRange = new ArrayList<>();
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(p, p).inflate(range))) {
            if (e == player || !e.isAlive()) continue;
            if (e instanceof Player) continue;
            if (e instanceof AppleEntity) continue;
            if (e.distanceToSqr(player) > range * range) continue;
            inRange.add(e);
        }
        // Sorting first makes both passes below take candidates nearest first.
        inRange.sort(Comparator.comparingDouble(e -> e.distanceToSqr(player)));
        List<LivingEntity> out = new ArrayList<>();
        // first pass: within FOV
        List<LivingEntity> rest = new ArrayList<>();
        for (LivingEntity e : inRange) {
            Vec3 to = e.getEyePosition(1f).subtract(eye);
            double len = to.length();
            // An entity whose eyes are at the player's eye position has no direction, so it is
            // skipped.
            if (len < 1.0E-4) continue;
            // The angle between the look vector and the direction to the target comes from acos of
            // the dot product of unit vectors. The dot product is clamped to [-1, 1] so that
            // rounding cannot push acos out of its domain.
            double angle = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, to.normalize().dot(look)))));
            // With mobs at 2, 4 and 6 blocks and only the 6-block one in front, the result is [6,
            // 2, 4]: the mob in front comes first, then the nearest of the rest.
            if (angle < 60.0) { out.add(e); if (out.size() >= max) break; }
            else rest.add(e);
        }
        // top up with nearest regardless of FOV
        for (LivingEntity e : rest) { if (out.size() >= max) break; out.add(e); }
        return out;
    }

    public static void healPlayer(ServerPlayer player, float pct) {
        if (!player.isAlive()) return;
        // With a maximum health of 20 and pct 0.25, the heal is 5 hp.
        float heal = player.getMaxHealth() * pct;
        if (heal <= 0f) return;
        float before = player.getHealth();
        // At full health the method returns before the sound and the packet, so nothing is shown.
        if (before >= player.getMaxHealth()) return;
        player.heal(heal);
        ServerLevel level = player.serverLevel();
        // 回血音效: 玻璃铃(AmethystChime)，全方向（level broadcast），调响
        level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
                SoundSource.PLAYERS, 1.8f, 1.0f + (level.random.nextFloat() - 0.5f) * 0.3f);
        PacketDistributor.sendToPlayersInDimension(level,
                new FlambergeSkill2HealPayload(List.of(player.getId())));
    }

    private static Player resolveAttacker(DamageSource source) {
        // Only a player who hit directly or owns the projectile counts. Any other damage source
        // returns null and is ignored.
        Entity direct = source.getDirectEntity();
        if (direct instanceof Player p) return p;
        if (direct instanceof Projectile pr
                && pr.getOwner() instanceof Player p) return p;
        return null;
    }

}
