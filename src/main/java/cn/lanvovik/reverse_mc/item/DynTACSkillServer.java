/*
 * Server side of a held weapon's three skills. useSkill checks the request and records a run in
 * ACTIVE_SKILLS. onServerTick first decrements the cooldown maps, syncs cooldowns to clients,
 * regenerates charges and runs paralysis strikes, then advances each run by the ticks elapsed
 * since it started and ends it at its duration. Skill 1 locks a target, flies the caster toward it
 * and lands two hits that apply paralysis; skill 2 knocks nearby mobs back and grants an effect.
 * All state lives in static maps keyed by player UUID or entity int id, read by the damage handler
 * and emptied on logout and server stop.
 */
package cn.lanvovik.reverse_mc.item;

import cn.lanvovik.reverse_mc.config.SkillCooldownConfig;
import cn.lanvovik.reverse_mc.effect.ModEffects;
import cn.lanvovik.reverse_mc.entity.AppleEntity;
import cn.lanvovik.reverse_mc.network.FlambergeChargePayload;
import cn.lanvovik.reverse_mc.network.FlambergeCooldownPayload;
import cn.lanvovik.reverse_mc.network.FlambergeHintPayload;
import cn.lanvovik.reverse_mc.network.FlambergeSkillPayload;
import cn.lanvovik.reverse_mc.sound.ModSounds;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundSetCarriedItemPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "reverse_mc")
public final class DynTACSkillServer {
    /**
     * Skill 1 timeline, counted in ticks since the run started: dash 20–34, rise 20–45, dive
     * 46–54, hits at exactly 35 and 55, run ends at 65.
     */
    public static final int SKILL_DURATION_TICKS = 65;
    public static final int KICK_HIT_TICK = 35;
    public static final int DOWN_KICK_TICK = 55;
    public static final int FLY_START_TICK = 20;
    public static final int FLY_END_TICK = 35;
    public static final int PEAK_TICK = 46;
    public static final double FLIGHT_RISE_SPEED = 0.18;
    public static final double DOWN_KICK_SPEED = 0.45;

    /**
     * Skill 2 run length; during it each tick only holds the hotbar slot and clears sneaking.
     */
    public static final int SKILL2_DURATION_TICKS = 40;

    /**
     * Added to the caster's attack damage attribute per hit, e.g. attribute 10 gives 80 damage for
     * each of the two kicks.
     */
    public static final float SKILL_DAMAGE = 70.0F;
    /**
     * One charge is granted per 200 ticks of holding the weapon, capped at 5.
     */
    public static final int CHARGE_REGEN_INTERVAL = 200;

    public static final int PARALYSIS_DURATION = 300;  // 麻痹效果总持续时间 (15秒)
    public static final int PARALYSIS_INTERVAL = 60;   // 每 3 秒雷击一次
    public static final float PARALYSIS_DAMAGE = 8.0F; // 每次雷击伤害
    public static final int PARALYSIS_STUN_TICKS = 10;      // 每次麻痹僵直时长
    /**
     * Lock cone: the target's eye must be within 8 blocks of the caster's eye and within 20
     * degrees of the look direction.
     */
    private static final double LOCK_RANGE = 8.0;
    private static final double LOCK_ANGLE_DEG = 20.0;

    /**
     * Remaining cooldown ticks per skill, keyed by player UUID; entries are removed on reaching
     * zero, so an absent key means ready.
     */
    private static final Map<UUID, Integer> COOLDOWNS = new HashMap<>();
    private static final Map<UUID, Integer> COOLDOWNS2 = new HashMap<>();
    private static final Map<UUID, Integer> COOLDOWNS3 = new HashMap<>();
    /**
     * Charge count 0..5, plus the overworld game time of the last charge grant.
     */
    private static final Map<UUID, Integer> CHARGES = new HashMap<>();
    private static final Map<UUID, Long> CHARGE_LAST_TICK = new HashMap<>();
    /**
     * Players whose cooldowns are still pushed to the client each tick; an id is dropped only
     * after a payload showing all three at zero has been sent.
     */
    private static final Set<UUID> COOLDOWN_TRACKED = new HashSet<>();

    /**
     * At most one run per player; its presence blocks new skill use, and for skill 1 it also
     * cancels all damage to the caster.
     */
    private static final Map<UUID, SkillRun> ACTIVE_SKILLS = new HashMap<>();
    /**
     * Entity ids of skill 1 targets; damage whose direct source is one of these is cancelled.
     */
    private static final Set<Integer> LOCKED_TARGETS = new HashSet<>();
    private static final Map<UUID, Vec3> FLIGHT_LANDINGS = new HashMap<>();
    /**
     * PARALYSIS holds the 15 second strike schedule per entity id; PARALYSIS_STUNNED holds the 10
     * tick freeze that follows each strike.
     */
    private static final Map<Integer, ParalysisRun> PARALYSIS = new HashMap<>();
    private static final Map<Integer, ParalysisStun> PARALYSIS_STUNNED = new HashMap<>();

    /**
     * targetId is -1 for skill 2; selectedSlot is the hotbar slot held at start and forced back
     * every tick.
     */
    private record SkillRun(int targetId, long startTick, int selectedSlot, int skillId) {
    }

    /**
     * nextDamageTick is moved forward by PARALYSIS_INTERVAL after each strike; dim is needed to
     * look the entity up again by id.
     */
    private record ParalysisRun(ResourceKey<Level> dim, long untilTick, long nextDamageTick) {
    }

    private record ParalysisStun(ResourceKey<Level> dim, long untilTick) {
    }

    // 技能自身爆炸期间，施放者免受伤害
    private static final Set<UUID> SKILL_EXPLOSION_SAFE = new HashSet<>();

    private DynTACSkillServer() {
    }

    public static boolean isSkillActive(UUID playerId) {
        return ACTIVE_SKILLS.containsKey(playerId);
    }

    /**
     * Checks run in order: valid skill id, weapon in main hand, no active run, then the per-skill
     * cooldown. Cooldown hints round up to whole seconds: (cd + 19) / 20 turns 21 ticks into 2 and
     * 20 ticks into 1.
     */
    public static void useSkill(ServerPlayer player, int skillId) {
        if (skillId != 1 && skillId != 2 && skillId != 3) {
            return;
        }
        boolean holding = player.getMainHandItem().getItem() instanceof DynTAC1973XItem;
        if (!holding) {
            return;
        }
        UUID id = player.getUUID();
        if (ACTIVE_SKILLS.containsKey(id)) {
            return;
        }
        long gameTime = player.serverLevel().getGameTime();
        if (skillId == 3) {
            int cd = COOLDOWNS3.getOrDefault(id, 0);
            if (cd > 0) {
                PacketDistributor.sendToPlayer(player, new FlambergeHintPayload(FlambergeHintPayload.HINT_COOLDOWN, (cd + 19) / 20));
                return;
            }
            int charge = CHARGES.getOrDefault(id, 0);
            // The hint carries the missing charge count, e.g. 3 charges gives 2.
            if (charge < 5) {
                PacketDistributor.sendToPlayer(player, new FlambergeHintPayload(FlambergeHintPayload.HINT_SKILL3_LOCKED, 5 - charge));
                return;
            }
            // With no cooldown and full charge the request still only gets a hint; no run starts
            // and no cooldown or charge changes.
            PacketDistributor.sendToPlayer(player, new FlambergeHintPayload(FlambergeHintPayload.HINT_SKILL3_UNAVAILABLE, 0));
        } else if (skillId == 1) {
            int cd = COOLDOWNS.getOrDefault(id, 0);
            if (cd > 0) {
                PacketDistributor.sendToPlayer(player, new FlambergeHintPayload(FlambergeHintPayload.HINT_COOLDOWN, (cd + 19) / 20));
                return;
            }
            LivingEntity target = findLockTarget(player);
            if (target == null) {
                PacketDistributor.sendToPlayer(player, new FlambergeHintPayload(FlambergeHintPayload.HINT_NO_TARGET, 0));
                return;
            }
            // The run is stored with the current game time so onServerTick can measure elapsed
            // ticks from this call.
            ACTIVE_SKILLS.put(id, new SkillRun(target.getId(), gameTime, player.getInventory().selected, 1));
            COOLDOWNS.put(id, SkillCooldownConfig.getCooldownTicks((SkillWeaponItem) player.getMainHandItem().getItem(), 1));
            COOLDOWN_TRACKED.add(id);
            LOCKED_TARGETS.add(target.getId());
            // Landing point lies on the caster's side of the target, half the target's width plus
            // one block from its centre. Example: target width 0.6 at (10,64,0), caster at
            // (0,64,0): dir (1,0,0), front 1.3, landing (8.7,64,0). With no horizontal offset the
            // landing is the caster's own spot, so the dash does nothing.
            Vec3 targetPos = target.position();
            Vec3 toTarget = targetPos.subtract(player.position());
            double horiz = Math.hypot(toTarget.x, toTarget.z);
            if (horiz > 0.0001) {
                Vec3 dir = new Vec3(toTarget.x / horiz, 0.0, toTarget.z / horiz);
                double front = target.getBbWidth() / 2.0 + 1.0;
                FLIGHT_LANDINGS.put(id, targetPos.add(-dir.x * front, 0.0, -dir.z * front));
            } else {
                FLIGHT_LANDINGS.put(id, player.position());
            }
            // true marks the start for every client in the dimension; onServerTick later sends the
            // same payload with false.
            net.neoforged.neoforge.network.PacketDistributor.sendToPlayersInDimension(
                    player.serverLevel(), new FlambergeSkillPayload(player.getId(), target.getId(), 1, true));
            // Sent at once so the client shows the new cooldown without waiting for the next
            // tick's sync.
            PacketDistributor.sendToPlayer(player, new FlambergeCooldownPayload(
                    "dyn_tac_1973x",
                    COOLDOWNS.getOrDefault(id, 0),
                    COOLDOWNS2.getOrDefault(id, 0),
                    COOLDOWNS3.getOrDefault(id, 0)));
            player.serverLevel().playSound(null, player.blockPosition(),
                    player.serverLevel().random.nextBoolean() ? ModSounds.DYNTAC_SKILL1_RELEASE_A.get()
                            : ModSounds.DYNTAC_SKILL1_RELEASE_B.get(),
                    SoundSource.PLAYERS, 0.9F, 1.0F);
        } else {
            int cd = COOLDOWNS2.getOrDefault(id, 0);
            if (cd > 0) {
                PacketDistributor.sendToPlayer(player, new FlambergeHintPayload(FlambergeHintPayload.HINT_COOLDOWN, (cd + 19) / 20));
                return;
            }
            ACTIVE_SKILLS.put(id, new SkillRun(-1, gameTime, player.getInventory().selected, 2));
            COOLDOWNS2.put(id, SkillCooldownConfig.getCooldownTicks((SkillWeaponItem) player.getMainHandItem().getItem(), 2));
            COOLDOWN_TRACKED.add(id);
            // 600 tick effect applied to the caster.
            player.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                    ModEffects.CHU_E, 600));
            // Radius 4, strength 1.2; see knockbackSurrounding for the falloff.
            knockbackSurrounding(player, player.serverLevel(), 4.0, 1.2);
            net.neoforged.neoforge.network.PacketDistributor.sendToPlayersInDimension(
                    player.serverLevel(), new FlambergeSkillPayload(player.getId(), -1, 2, true));
            PacketDistributor.sendToPlayer(player, new FlambergeCooldownPayload(
                    "dyn_tac_1973x",
                    COOLDOWNS.getOrDefault(id, 0),
                    COOLDOWNS2.getOrDefault(id, 0),
                    COOLDOWNS3.getOrDefault(id, 0)));
            player.serverLevel().playSound(null, player.blockPosition(),
                    player.serverLevel().random.nextBoolean() ? ModSounds.DYNTAC_SKILL2_RELEASE_A.get()
                            : ModSounds.DYNTAC_SKILL2_RELEASE_B.get(),
                    SoundSource.PLAYERS, 0.9F, 1.0F);
        }
    }

    /**
     * Sends the stored charge count (0 if none) only while the weapon is in the main hand.
     */
    public static void syncChargeToPlayer(ServerPlayer player) {
        if (player.getMainHandItem().getItem() instanceof DynTAC1973XItem) {
            PacketDistributor.sendToPlayer(player,
                    new FlambergeChargePayload(CHARGES.getOrDefault(player.getUUID(), 0)));
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // When the tick rate is frozen or stepping, cooldowns, charges, paralysis and skill runs
        // all pause.
        if (!server.tickRateManager().runsNormally()) {
            return;
        }
        // Cooldowns decrement before the sync, so clients receive the value for this tick,
        // including the final zero.
        tickCooldowns(COOLDOWNS);
        tickCooldowns(COOLDOWNS2);
        tickCooldowns(COOLDOWNS3);
        syncCooldownsToClients(server);
        tickChargePassive(server);
        tickParalysis(server);
        // Global upkeep above runs even when no skill is active.
        if (ACTIVE_SKILLS.isEmpty()) {
            return;
        }

        Iterator<Map.Entry<UUID, SkillRun>> it = ACTIVE_SKILLS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, SkillRun> entry = it.next();
            ServerPlayer player = event.getServer().getPlayerList().getPlayer(entry.getKey());
            // A run whose player is gone or dead is dropped and its target unlocked; no end
            // payload is sent in this case.
            if (player == null || !player.isAlive()) {
                it.remove();
                cleanupSkill(entry.getKey(), entry.getValue());
                continue;
            }

            SkillRun run = entry.getValue();
            ServerLevel level = player.serverLevel();
            long elapsed = level.getGameTime() - run.startTick();

            // tickSkill runs before the duration check, so the last tick seen is elapsed ==
            // duration (65 for skill 1) before removal.
            tickSkill(player, level, run, elapsed);

            int duration = run.skillId() == 2 ? SKILL2_DURATION_TICKS : SKILL_DURATION_TICKS;
            if (elapsed >= duration) {
                it.remove();
                cleanupSkill(player.getUUID(), run);
                net.neoforged.neoforge.network.PacketDistributor.sendToPlayersInDimension(
                        level, new FlambergeSkillPayload(player.getId(), run.targetId(), run.skillId(), false));
            }
        }
    }

    /**
     * Decrements every entry and then drops those at or below zero, e.g. a value of 1 becomes 0
     * and is removed in the same call.
     */
    private static void tickCooldowns(Map<UUID, Integer> map) {
        if (map.isEmpty()) return;
        map.replaceAll((k, v) -> v > 0 ? v - 1 : 0);
        map.values().removeIf(v -> v <= 0);
    }

    /**
     * Sends every tracked online player all three cooldowns each tick; offline ids are skipped but
     * kept until logout removes them.
     */
    private static void syncCooldownsToClients(MinecraftServer server) {
        if (COOLDOWN_TRACKED.isEmpty()) return;
        Iterator<UUID> it = COOLDOWN_TRACKED.iterator();
        while (it.hasNext()) {
            UUID id = it.next();
            ServerPlayer player = server.getPlayerList().getPlayer(id);
            if (player == null) continue;
            int cd1 = COOLDOWNS.getOrDefault(id, 0);
            int cd2 = COOLDOWNS2.getOrDefault(id, 0);
            int cd3 = COOLDOWNS3.getOrDefault(id, 0);
            PacketDistributor.sendToPlayer(player, new FlambergeCooldownPayload(
                    "dyn_tac_1973x", cd1, cd2, cd3));
            if (cd1 <= 0 && cd2 <= 0 && cd3 <= 0) {
                it.remove();
            }
        }
    }

    /**
     * Uses overworld time for every player. The first tick holding the weapon records a baseline,
     * so the first charge comes 200 ticks later. The baseline is not reset while the weapon is not
     * held, so switching back after more than 200 ticks grants one charge immediately. A payload
     * is sent only when a grant happens.
     */
    private static void tickChargePassive(MinecraftServer server) {
        long gameTime = server.overworld().getGameTime();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (!(player.getMainHandItem().getItem() instanceof DynTAC1973XItem)) continue;
            UUID id = player.getUUID();
            long last = CHARGE_LAST_TICK.computeIfAbsent(id, k -> gameTime);
            if (gameTime - last < CHARGE_REGEN_INTERVAL) continue;
            CHARGE_LAST_TICK.put(id, gameTime);
            int c = Math.min(5, CHARGES.getOrDefault(id, 0) + 1);
            CHARGES.put(id, c);
            PacketDistributor.sendToPlayer(player, new FlambergeChargePayload(c));
        }
    }

    /**
     * The slot is forced back and the client told, so the caster cannot swap weapons mid-skill.
     */
    private static void tickSkill(ServerPlayer player, ServerLevel level, SkillRun run, long elapsed) {
        if (player.getInventory().selected != run.selectedSlot()) {
            player.getInventory().selected = run.selectedSlot();
            player.connection.send(new ClientboundSetCarriedItemPacket(run.selectedSlot()));
        }

        if (run.skillId() == 1) {
            tickSkill1(player, level, run, elapsed);
        } else {
            player.setShiftKeyDown(false);
        }
    }

    /**
     * The caster is marked safe only for the explode call, so onLivingIncomingDamage cancels the
     * blast's damage to them. finally clears the mark even if explode throws. Power 1, no fire, no
     * block interaction, raised 0.3 above the target's feet.
     */
    private static void triggerExplosionAt(ServerPlayer player, ServerLevel level, net.minecraft.world.phys.Vec3 pos) {
        SKILL_EXPLOSION_SAFE.add(player.getUUID());
        try {
            level.explode(player, pos.x, pos.y + 0.3, pos.z, 1.0F,
                    false, net.minecraft.world.level.Level.ExplosionInteraction.NONE);
        } finally {
            SKILL_EXPLOSION_SAFE.remove(player.getUUID());
        }
    }

    /**
     * Entities are taken from a cube around the caster, but falloff uses horizontal distance with
     * a floor of 0.1. Example: distance 2, radius 4 gives fall 0.5, horizontal speed 0.6 and 0.15
     * added upward. Players and entities directly above the centre are skipped. hurtMarked makes
     * the new velocity reach the client.
     */
    private static void knockbackSurrounding(ServerPlayer player, ServerLevel level, double radius, double strength) {
        Vec3 center = player.position();
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(center, center).inflate(radius, radius, radius))) {
            if (e == player || !e.isAlive()) continue;
            if (e instanceof net.minecraft.world.entity.player.Player) continue;
            Vec3 to = e.position().subtract(center);
            double dist = Math.hypot(to.x, to.z);
            if (dist < 0.0001) continue;
            double fall = Math.max(0.1, 1.0 - dist / radius);
            Vec3 dir = new Vec3(to.x / dist, 0.0, to.z / dist);
            Vec3 v = e.getDeltaMovement();
            e.setDeltaMovement(dir.x * strength * fall, v.y + 0.3 * fall, dir.z * strength * fall);
            e.hurtMarked = true;
        }
    }

    /**
     * freezePlayer zeroes horizontal motion first, then the phases override it. Ticks 20–34: the
     * dash sets velocity 0.9 toward the landing with y 0, and the rise lifts y to at least 0.18.
     * Ticks 35–45: rise only, straight up. Ticks 46–54: fall at 0.45.
     */
    private static void tickSkill1(ServerPlayer player, ServerLevel level, SkillRun run, long elapsed) {
        freezePlayer(player);
        freezeLockedTarget(level, run.targetId());

        LivingEntity target = resolveTarget(level, run.targetId());
        UUID id = player.getUUID();

        if (elapsed >= FLY_START_TICK && elapsed < FLY_END_TICK) {
            dashTowardLanding(player, FLIGHT_LANDINGS.getOrDefault(id, player.position()));
        }
        if (elapsed >= FLY_START_TICK && elapsed < PEAK_TICK) {
            Vec3 v = player.getDeltaMovement();
            player.setDeltaMovement(v.x, Math.max(v.y, FLIGHT_RISE_SPEED), v.z);
            player.hurtMarked = true;
        }
        if (elapsed >= PEAK_TICK && elapsed < DOWN_KICK_TICK) {
            Vec3 v = player.getDeltaMovement();
            player.setDeltaMovement(v.x, -DOWN_KICK_SPEED, v.z);
            player.hurtMarked = true;
        }

        // A lost or dead target does not end the run; movement continues and the hits are skipped.
        if (target == null) {
            return;
        }

        float dmg = SKILL_DAMAGE + (float) player.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE);

        // invulnerableTime is reset so the hit is not swallowed by the target's recent-hit
        // immunity. Each hit also restarts paralysis; the second adds an explosion at the target.
        if (elapsed == KICK_HIT_TICK) {
            target.invulnerableTime = 0;
            target.hurt(lightningDamageSource(level, player), dmg);
            level.playSound(null, target.blockPosition(), ModSounds.DYNTAC_KICK_HIT.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
            applyParalysis(level, target);
        } else if (elapsed == DOWN_KICK_TICK) {
            target.invulnerableTime = 0;
            target.hurt(lightningDamageSource(level, player), dmg);
            level.playSound(null, target.blockPosition(), ModSounds.DYNTAC_DOWN_KICK.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
            applyParalysis(level, target);
            triggerExplosionAt(player, level, target.position());
        }
    }

    /**
     * Lightning bolt damage type attributed to the caster; throws if the registry lacks the type.
     */
    public static DamageSource lightningDamageSource(ServerLevel level, ServerPlayer player) {
        Holder<DamageType> type = level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
                .getHolderOrThrow(net.minecraft.world.damagesource.DamageTypes.LIGHTNING_BOLT);
        return new DamageSource(type, player);
    }

    /**
     * AppleEntity is exempt. put replaces any earlier run, so a second hit restarts the 300 tick
     * window with the first strike 60 ticks later.
     */
    public static void applyParalysis(ServerLevel level, LivingEntity target) {
        if (target instanceof AppleEntity) {
            return;
        }
        long now = level.getGameTime();
        PARALYSIS.put(target.getId(), new ParalysisRun(level.dimension(), now + PARALYSIS_DURATION, now + PARALYSIS_INTERVAL));
        target.addEffect(new MobEffectInstance(ModEffects.PARALYSIS, PARALYSIS_DURATION));
    }

    /**
     * Expired stuns are dropped first. A run is removed when its dimension is gone, its time is
     * up, or the entity is missing or dead. Applied at tick t, strikes land at t+60, 120, 180 and
     * 240; at t+300 the run is removed before striking, so four strikes in all. Each strike starts
     * a 10 tick stun.
     */
    private static void tickParalysis(MinecraftServer server) {
        PARALYSIS_STUNNED.entrySet().removeIf(entry -> {
            ServerLevel level = server.getLevel(entry.getValue().dim());
            return level == null || level.getGameTime() >= entry.getValue().untilTick();
        });
        if (PARALYSIS.isEmpty()) return;
        Iterator<Map.Entry<Integer, ParalysisRun>> it = PARALYSIS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, ParalysisRun> entry = it.next();
            ParalysisRun run = entry.getValue();
            ServerLevel level = server.getLevel(run.dim());
            if (level == null) { it.remove(); continue; }
            long now = level.getGameTime();
            if (now >= run.untilTick()) { it.remove(); continue; }
            if (level.getEntity(entry.getKey()) instanceof LivingEntity living && living.isAlive()) {
                if (now >= run.nextDamageTick()) {
                    living.invulnerableTime = 0;
                    // Strikes use the plain lightning source, with no attacker recorded.
                    living.hurt(level.damageSources().lightningBolt(), PARALYSIS_DAMAGE);
                    PARALYSIS_STUNNED.put(entry.getKey(), new ParalysisStun(run.dim(), now + PARALYSIS_STUN_TICKS));
                    entry.setValue(new ParalysisRun(run.dim(), run.untilTick(), now + PARALYSIS_INTERVAL));
                }
            } else {
                it.remove();
            }
        }
        // Only Mob instances are held in place here; other stunned living entities are limited by
        // the damage cancel alone.
        if (PARALYSIS_STUNNED.isEmpty()) return;
        for (Map.Entry<Integer, ParalysisStun> e : PARALYSIS_STUNNED.entrySet()) {
            ServerLevel level = server.getLevel(e.getValue().dim());
            if (level == null) continue;
            if (!(level.getEntity(e.getKey()) instanceof net.minecraft.world.entity.Mob mob) || !mob.isAlive()) continue;
            mob.getNavigation().stop();
            mob.setTarget(null);
            Vec3 v = mob.getDeltaMovement();
            mob.setDeltaMovement(0.0, v.y, 0.0);
        }
    }

    /**
     * Cancels four cases: the caster during their own skill explosion, damage dealt directly by a
     * locked target, damage dealt directly by a stunned entity, and any damage to a player running
     * skill 1.
     */
    @SubscribeEvent
    public static void onLivingIncomingDamage(
            net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        if (event.getEntity() instanceof ServerPlayer player
                && SKILL_EXPLOSION_SAFE.contains(player.getUUID())) {
            event.setCanceled(true);
            return;
        }
        if (event.getSource().getDirectEntity() instanceof LivingEntity attacker
                && LOCKED_TARGETS.contains(attacker.getId())) {
            event.setCanceled(true);
        }
        if (event.getSource().getDirectEntity() instanceof LivingEntity attacker
                && PARALYSIS_STUNNED.containsKey(attacker.getId())) {
            event.setCanceled(true);
        }
        if (event.getEntity() instanceof ServerPlayer player) {
            SkillRun run = ACTIVE_SKILLS.get(player.getUUID());
            if (run != null && run.skillId() == 1) {
                event.setCanceled(true);
            }
        }
    }

    /**
     * Removes every per-player entry; paralysis entries are keyed by entity and stay until they
     * expire.
     */
    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().getUUID();
        SkillRun run = ACTIVE_SKILLS.remove(id);
        if (run != null) {
            cleanupSkill(id, run);
        }
        FLIGHT_LANDINGS.remove(id);
        COOLDOWNS.remove(id);
        COOLDOWNS2.remove(id);
        COOLDOWNS3.remove(id);
        COOLDOWN_TRACKED.remove(id);
        CHARGES.remove(id);
        CHARGE_LAST_TICK.remove(id);
        SKILL_EXPLOSION_SAFE.remove(id);
    }

    /**
     * Static maps live as long as the class, so clearing keeps runs and entity ids out of the next
     * world in the same process.
     */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        ACTIVE_SKILLS.clear();
        COOLDOWNS.clear();
        COOLDOWNS2.clear();
        COOLDOWNS3.clear();
        COOLDOWN_TRACKED.clear();
        LOCKED_TARGETS.clear();
        FLIGHT_LANDINGS.clear();
        CHARGES.clear();
        CHARGE_LAST_TICK.clear();
        PARALYSIS.clear();
        PARALYSIS_STUNNED.clear();
        SKILL_EXPLOSION_SAFE.clear();
    }

    /**
     * Only skill 1 has a locked target and a landing point to release.
     */
    private static void cleanupSkill(UUID playerId, SkillRun run) {
        if (run.skillId() == 1) {
            LOCKED_TARGETS.remove(run.targetId());
            FLIGHT_LANDINGS.remove(playerId);
        }
    }

    /**
     * Stops steering once within 0.35 blocks horizontally; otherwise it replaces the whole
     * velocity with 0.9 horizontally and y 0.
     */
    private static void dashTowardLanding(ServerPlayer player, Vec3 landing) {
        Vec3 toLand = landing.subtract(player.position());
        double dist = Math.hypot(toLand.x, toLand.z);
        if (dist < 0.35) {
            return;
        }
        Vec3 dir = new Vec3(toLand.x / dist, 0.0, toLand.z / dist);
        player.setDeltaMovement(dir.scale(0.9));
        player.hurtMarked = true;
    }

    /**
     * Clears movement input, jumping and sneaking while keeping vertical velocity, so gravity and
     * the skill's rise and fall still apply.
     */
    private static void freezePlayer(ServerPlayer player) {
        Vec3 v = player.getDeltaMovement();
        player.setDeltaMovement(0.0, v.y, 0.0);
        player.xxa = 0.0F;
        player.zza = 0.0F;
        player.yya = 0.0F;
        player.setJumping(false);
        player.setShiftKeyDown(false);
    }

    /**
     * Only Mob targets are stopped; a locked player target can still move.
     */
    private static void freezeLockedTarget(ServerLevel level, int targetId) {
        if (level.getEntity(targetId) instanceof Mob mob && mob.isAlive()) {
            mob.getNavigation().stop();
            mob.setTarget(null);
            Vec3 v = mob.getDeltaMovement();
            mob.setDeltaMovement(0.0, v.y, 0.0);
            mob.xxa = 0.0F;
            mob.zza = 0.0F;
            mob.yya = 0.0F;
        }
    }

    private static LivingEntity resolveTarget(ServerLevel level, int targetId) {
        if (level.getEntity(targetId) instanceof LivingEntity living && living.isAlive()) {
            return living;
        }
        return null;
    }

    /**
     * Candidates come from the caster's box grown by 8, then must pass eye-to-eye distance, cone
     * angle and line of sight; the nearest wins. Example: a target 5 blocks ahead and 1 to the
     * side is about 11.3 degrees off the look direction and is accepted. Players are considered
     * only when the config allows it.
     */
    private static LivingEntity findLockTarget(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Vec3 eye = player.getEyePosition(1.0F);
        Vec3 look = player.getLookAngle();
        AABB box = player.getBoundingBox().inflate(LOCK_RANGE, LOCK_RANGE, LOCK_RANGE);
        boolean lockPlayers = SkillCooldownConfig.isLockPlayerEnabled("dyn_tac_1973x");

        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box)) {
            if (e == player || !e.isAlive()) {
                continue;
            }
            if (!lockPlayers && e instanceof Player) {
                continue;
            }
            Vec3 targetEye = e.getEyePosition(1.0F);
            Vec3 to = targetEye.subtract(eye);
            double dist = to.length();
            if (dist > LOCK_RANGE) {
                continue;
            }
            double angle = Math.toDegrees(Math.acos(MthClamp(to.normalize().dot(look))));
            if (angle > LOCK_ANGLE_DEG) {
                continue;
            }
            if (!hasLineOfSight(level, eye, targetEye, player)) {
                continue;
            }
            if (dist < bestDist) {
                bestDist = dist;
                best = e;
            }
        }
        return best;
    }

    /**
     * Ray-traces block colliders, ignoring fluids. The view counts as clear when the hit lies
     * within about half a block squared of the end, e.g. at distance 5 the hit must be at least
     * 24.75 squared from the start. A miss reports the end point, so it passes.
     */
    private static boolean hasLineOfSight(ServerLevel level, Vec3 from, Vec3 to, Entity viewer) {
        Vec3 delta = to.subtract(from);
        double dist = delta.length();
        if (dist < 0.0001) {
            return true;
        }
        BlockHitResult hit = level.clip(new net.minecraft.world.level.ClipContext(
                from, to, net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.NONE, viewer));
        return hit.getLocation().distanceToSqr(from) >= dist * dist - 0.25;
    }

    /**
     * Keeps the dot product inside [-1, 1], since acos returns NaN for rounding overshoot such as
     * 1.0000001.
     */
    private static double MthClamp(double v) {
        return Math.max(-1.0, Math.min(1.0, v));
    }
}
