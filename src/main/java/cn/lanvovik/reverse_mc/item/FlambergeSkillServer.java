/*
 * Runs the server side of three Flamberge weapon skills. Skill 1 is a locked dash with three hits.
 * Skill 2 is a 100-tick invulnerable stance that heals the player and nearby non-hostile
 * creatures. Skill 3 needs charges and does area hits plus travelling sword waves. useSkill checks
 * cooldown, charge and target, stores a SkillRun in ACTIVE_SKILLS and tells clients the skill
 * started. onServerTick then counts down cooldowns, syncs them, moves sword waves and advances
 * each run by its elapsed game ticks until its duration ends it. All state lives in static
 * collections keyed by player UUID, or by entity id for locked targets, and is cleared on logout
 * and server stop.
 */
package cn.lanvovik.reverse_mc.item;

import cn.lanvovik.reverse_mc.config.SkillCooldownConfig;
import cn.lanvovik.reverse_mc.network.FlambergeChargePayload;
import cn.lanvovik.reverse_mc.network.FlambergeCooldownPayload;
import cn.lanvovik.reverse_mc.network.FlambergeHintPayload;
import cn.lanvovik.reverse_mc.network.FlambergeSkill2HealPayload;
import cn.lanvovik.reverse_mc.network.FlambergeSkillPayload;
import cn.lanvovik.reverse_mc.sound.ModSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.protocol.game.ClientboundSetCarriedItemPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "reverse_mc")
public final class FlambergeSkillServer {

    /**
     * Run lengths in server ticks (20 per second). onServerTick ends a run once elapsed reaches
     * its duration: 23 for skill 1, just after its last hit at 16, and 100 for skills 2 and 3.
     */
    public static final int SKILL_DURATION_TICKS = 23;
    public static final int SKILL_COOLDOWN_TICKS = 300;
    public static final int SKILL2_DURATION_TICKS = 100;
    public static final int SKILL2_COOLDOWN_TICKS = 400;
    /**
     * The skill 2 heal fires exactly once, when elapsed equals 70 inside the 100-tick run.
     */
    public static final int SKILL2_HEAL_TICK = 70;
    /**
     * Skills 1 and 2 each add one charge, capped at 5. Skill 3 needs 5 charges unless the
     * unlimited-charge config is on, and casting it resets the count to 0.
     */
    public static final int SKILL3_CHARGE_REQUIRED = 5;
    public static final int SKILL3_DURATION_TICKS = 100;
    public static final int SKILL3_COOLDOWN_TICKS = 1800;
    /**
     * A lock target's eye must be within 8 blocks of the player's eye and within 20 degrees of the
     * look vector.
     */
    private static final double LOCK_RANGE = 8.0D;
    private static final double LOCK_ANGLE_DEG = 20.0D;
    private static final float SKILL_DAMAGE = 30.0f;
    /**
     * Skill 1 timeline: dash on elapsed 0 to 4, thrust hit at 5, slashes at 10 and 16. Each hit
     * deals 30 plus the attack-damage attribute.
     */
    private static final int THRUST_START_TICK = 0;
    private static final int THRUST_TICK = 5;
    private static final int SLASH1_TICK = 10;
    private static final int SLASH2_TICK = 16;
    /**
     * Skill 3 timeline: frozen on ticks 0 to 4, dash on 5 to 14, area thrust at 15, slashes with
     * sword waves at 20, 40 and 60, then channel hits every 5 ticks from 75 (75, 80, 85, 90, 95).
     */
    private static final int SKILL3_DASH_START = 5;
    private static final int SKILL3_DASH_END = 15;
    private static final int SKILL3_THRUST_TICK = 15;
    private static final int SKILL3_SLASH1_TICK = 20;
    private static final int SKILL3_SLASH2_TICK = 40;
    private static final int SKILL3_SLASH3_TICK = 60;
    private static final int SKILL3_CHANNEL_START = 75;
    private static final int SKILL3_CHANNEL_INTERVAL = 5;
    private static final float SKILL3_DAMAGE = 45.0f;
    private static final float SKILL3_CHANNEL_DAMAGE = 12.0f;
    private static final float SKILL3_AOE_RADIUS = 5.0f;
    /**
     * A sword wave advances 1 block per tick and is dropped when its next step would reach 12. It
     * therefore hits around the distances 1 to 11, inside a cube of half-width 2.
     */
    private static final double SWORD_QI_SPEED = 1.0D;
    private static final double SWORD_QI_MAX_TRAVEL = 12.0D;
    private static final double SWORD_QI_RADIUS = 2.0D;
    private static final float SWORD_QI_DAMAGE = 20.0f;
    private static final float SKILL3_FIRE_SECONDS = 5.0f;
    private static final float SKILL3_CHANNEL_HEAL_PER_HIT = 1.0f;
    /**
     * Remaining cooldown ticks for skills 1, 2 and 3. tickCooldowns deletes an entry once it
     * reaches 0, so a missing entry means ready.
     */
    private static final Map<UUID, Integer> COOLDOWNS = new HashMap<>();
    private static final Map<UUID, Integer> COOLDOWNS2 = new HashMap<>();
    private static final Map<UUID, Integer> COOLDOWNS3 = new HashMap<>();
    private static final Map<UUID, Integer> CHARGES = new HashMap<>();
    /**
     * Players who still get a cooldown packet each tick. Each stays until one packet with all
     * three values at zero has been sent.
     */
    private static final Set<UUID> COOLDOWN_TRACKED = new HashSet<>();
    /**
     * Holds at most one run per player. While a run exists, useSkill refuses any new skill from
     * that player.
     */
    private static final Map<UUID, SkillRun> ACTIVE_SKILLS = new HashMap<>();
    /**
     * Entity ids of mobs locked by skill 1 or 3. Damage dealt directly by these entities is
     * cancelled until the run is cleaned up.
     */
    private static final Set<Integer> LOCKED_TARGETS = new HashSet<>();
    /**
     * Players inside a skill 2 run. Every incoming damage event for them is cancelled.
     */
    private static final Set<UUID> SKILL2_PLAYERS = new HashSet<>();
    /**
     * Per-player skill 3 data: the last known target position, the precomputed dash landing point,
     * and the horizontal facing used for waves and channel hits.
     */
    private static final Map<UUID, Vec3> SKILL3_ANCHORS = new HashMap<>();
    private static final Map<UUID, Vec3> SKILL3_LANDINGS = new HashMap<>();
    private static final Map<UUID, Vec3> SKILL3_DIRS = new HashMap<>();
    /**
     * Active sword waves from all players. Each tick tickSwordQis advances them, and removes those
     * that have finished or whose owner is gone.
     */
    private static final List<SwordQi> SWORD_QIS = new ArrayList<>();

    private FlambergeSkillServer() {
    }

    /**
     * True from a successful useSkill until the run reaches its duration, or until the player dies
     * or logs out.
     */
    public static boolean isSkillActive(UUID playerId) {
        return ACTIVE_SKILLS.containsKey(playerId);
    }

    /**
     * Accepts only ids 1 to 3, only while a FlambergeItem is in the main hand, and only when no
     * run is active. A cooldown, missing charge or missing target is answered with a hint payload
     * instead.
     */
    public static void useSkill(ServerPlayer player, int skillId) {
        if (skillId != 1 && skillId != 2 && skillId != 3) return;
        boolean holding = player.getMainHandItem().getItem() instanceof FlambergeItem;
        if (!holding) return;
        UUID id = player.getUUID();
        if (ACTIVE_SKILLS.containsKey(id)) return;
        long gameTime = player.serverLevel().getGameTime();

        if (skillId == 3) {
            int cd = COOLDOWNS3.getOrDefault(id, 0);
            if (cd > 0) {
                // The hint gives the cooldown in whole seconds, rounded up: 21 ticks gives
                // (21+19)/20 = 2, and 20 ticks gives 1.
                PacketDistributor.sendToPlayer(player, new FlambergeHintPayload(FlambergeHintPayload.HINT_COOLDOWN, (cd + 19) / 20));
                return;
            }
            int charge = CHARGES.getOrDefault(id, 0);
            // The hint carries the number of charges still missing. For example, 3 stored charges
            // send 5 - 3 = 2.
            if (charge < SKILL3_CHARGE_REQUIRED && !SkillCooldownConfig.isUnlimitedChargeEnabled("flamberge")) {
                PacketDistributor.sendToPlayer(player, new FlambergeHintPayload(FlambergeHintPayload.HINT_SKILL3_LOCKED, SKILL3_CHARGE_REQUIRED - charge));
                return;
            }
            LivingEntity target = findLockTarget(player);
            if (target == null) {
                PacketDistributor.sendToPlayer(player, new FlambergeHintPayload(FlambergeHintPayload.HINT_NO_TARGET, 0));
                return;
            }
            // Only skill 3 strips non-beneficial effects when it starts.
            clearNegativeEffects(player);
            // The hotbar slot is stored so that tickSkill can force it back every tick while the
            // run lasts.
            ACTIVE_SKILLS.put(id, new SkillRun(target.getId(), gameTime, player.getInventory().selected, 3));
            // The cooldown starts when the skill is cast, not when it ends. Its length comes from
            // SkillCooldownConfig for this weapon and skill number.
            COOLDOWNS3.put(id, SkillCooldownConfig.getCooldownTicks((SkillWeaponItem) player.getMainHandItem().getItem(), 3));
            COOLDOWN_TRACKED.add(id);
            LOCKED_TARGETS.add(target.getId());
            // Casting spends every stored charge, and the client is told the new count of zero.
            CHARGES.put(id, 0);
            PacketDistributor.sendToPlayer(player, new FlambergeChargePayload(0));
            Vec3 anchor = target.position();
            SKILL3_ANCHORS.put(id, anchor);
            Vec3 dir = dirToward(player, anchor);
            // This direction is fixed at cast and reused for waves and channel hits. With a
            // 0.6-wide target, the landing below sits 0.3 + 1.0 = 1.3 blocks before the target's
            // centre, on the player's side.
            SKILL3_DIRS.put(id, dir);
            // 预计算冲刺落点：在敌人前方一个身位
            SKILL3_LANDINGS.put(id, anchor.add(
                    -dir.x * (target.getBbWidth() / 2.0 + 1.0),
                    0,
                    -dir.z * (target.getBbWidth() / 2.0 + 1.0)
            ));
            // Every player in the dimension gets the start packet with active=true. broadcastEnd
            // later sends the same ids with false.
            PacketDistributor.sendToPlayersInDimension(player.serverLevel(), new FlambergeSkillPayload(player.getId(), target.getId(), 3, true));
            PacketDistributor.sendToPlayer(player, new FlambergeCooldownPayload("flamberge", COOLDOWNS.getOrDefault(id, 0), COOLDOWNS2.getOrDefault(id, 0), COOLDOWNS3.getOrDefault(id, 0)));
            player.serverLevel().playSound(null, player.blockPosition(), ModSounds.FLAMBERGE_SKILL3_RELEASE.get(), SoundSource.PLAYERS, 0.8f, 1.0f);
            return;
        }

        if (skillId == 1) {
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
            // Skill 1 locks the nearest valid target, starts its cooldown and adds one charge
            // toward skill 3.
            ACTIVE_SKILLS.put(id, new SkillRun(target.getId(), gameTime, player.getInventory().selected, 1));
            COOLDOWNS.put(id, SkillCooldownConfig.getCooldownTicks((SkillWeaponItem) player.getMainHandItem().getItem(), 1));
            COOLDOWN_TRACKED.add(id);
            LOCKED_TARGETS.add(target.getId());
            addCharge(player);
            PacketDistributor.sendToPlayersInDimension(player.serverLevel(), new FlambergeSkillPayload(player.getId(), target.getId(), 1, true));
            PacketDistributor.sendToPlayer(player, new FlambergeCooldownPayload("flamberge", COOLDOWNS.getOrDefault(id, 0), COOLDOWNS2.getOrDefault(id, 0), COOLDOWNS3.getOrDefault(id, 0)));
            player.serverLevel().playSound(null, player.blockPosition(), player.serverLevel().random.nextBoolean() ? ModSounds.FLAMBERGE_SKILL1_RELEASE_A.get() : ModSounds.FLAMBERGE_SKILL1_RELEASE_B.get(), SoundSource.PLAYERS, 0.6f, 1.0f);
        } else {
            int cd = COOLDOWNS2.getOrDefault(id, 0);
            if (cd > 0) {
                PacketDistributor.sendToPlayer(player, new FlambergeHintPayload(FlambergeHintPayload.HINT_COOLDOWN, (cd + 19) / 20));
                return;
            }
            // Skill 2 has no target, so -1 stands in the target slot of the run and of the start
            // packet.
            ACTIVE_SKILLS.put(id, new SkillRun(-1, gameTime, player.getInventory().selected, 2));
            COOLDOWNS2.put(id, SkillCooldownConfig.getCooldownTicks((SkillWeaponItem) player.getMainHandItem().getItem(), 2));
            COOLDOWN_TRACKED.add(id);
            SKILL2_PLAYERS.add(id);
            addCharge(player);
            PacketDistributor.sendToPlayersInDimension(player.serverLevel(), new FlambergeSkillPayload(player.getId(), -1, 2, true));
            PacketDistributor.sendToPlayer(player, new FlambergeCooldownPayload("flamberge", COOLDOWNS.getOrDefault(id, 0), COOLDOWNS2.getOrDefault(id, 0), COOLDOWNS3.getOrDefault(id, 0)));
            player.serverLevel().playSound(null, player.blockPosition(), player.serverLevel().random.nextBoolean() ? ModSounds.FLAMBERGE_SKILL2_RELEASE_A.get() : ModSounds.FLAMBERGE_SKILL2_RELEASE_B.get(), SoundSource.PLAYERS, 0.6f, 1.0f);
        }
    }

    /**
     * The charge is capped at 5, so a sixth use of skill 1 or 2 still sends 5.
     */
    private static void addCharge(ServerPlayer player) {
        int c = Math.min(SKILL3_CHARGE_REQUIRED, CHARGES.getOrDefault(player.getUUID(), 0) + 1);
        CHARGES.put(player.getUUID(), c);
        PacketDistributor.sendToPlayer(player, new FlambergeChargePayload(c));
    }

    /**
     * Resends the stored charge count, but only while the player holds the Flamberge.
     */
    public static void syncChargeToPlayer(ServerPlayer player) {
        if (player.getMainHandItem().getItem() instanceof FlambergeItem) {
            PacketDistributor.sendToPlayer(player, new FlambergeChargePayload(CHARGES.getOrDefault(player.getUUID(), 0)));
        }
    }

    /**
     * Does nothing while the tick rate manager is not running normally, so cooldowns, waves and
     * skill timelines all pause together. Cooldowns are decremented before the sync, so clients
     * receive the already-reduced value.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (!server.tickRateManager().runsNormally()) return;
        tickCooldowns(COOLDOWNS);
        tickCooldowns(COOLDOWNS2);
        tickCooldowns(COOLDOWNS3);
        syncCooldownsToClients(server);
        tickSwordQis(server);
        if (ACTIVE_SKILLS.isEmpty()) return;

        // An explicit iterator lets finished runs be removed during the loop. A run whose player
        // is offline or dead is cleaned up with no end broadcast.
        Iterator<Map.Entry<UUID, SkillRun>> it = ACTIVE_SKILLS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, SkillRun> entry = it.next();
            ServerPlayer player = event.getServer().getPlayerList().getPlayer(entry.getKey());
            if (player == null || !player.isAlive()) {
                it.remove();
                cleanupSkill(entry.getKey(), entry.getValue());
                continue;
            }

            SkillRun run = entry.getValue();
            ServerLevel level = player.serverLevel();
            // Elapsed is the game-time difference since the cast. The timelines compare it with
            // exact tick values, so each hit fires on exactly one tick.
            long elapsed = level.getGameTime() - run.startTick();
            tickSkill(player, level, run, elapsed);

            // tickSkill has already run for this tick, so the final tick is still processed before
            // the run is removed. Skill 1 removes at 23, skills 2 and 3 at 100.
            int duration = run.skillId() == 1 ? SKILL_DURATION_TICKS : run.skillId() == 2 ? SKILL2_DURATION_TICKS : SKILL3_DURATION_TICKS;
            if (elapsed >= duration) {
                it.remove();
                broadcastEnd(level, player, run);
            }
        }
    }

    /**
     * Subtracts one from every entry, then deletes those at zero or below. A value of 1 becomes 0
     * and disappears, so getOrDefault reads 0.
     */
    private static void tickCooldowns(Map<UUID, Integer> map) {
        if (map.isEmpty()) return;
        map.replaceAll((k, v) -> v > 0 ? v - 1 : 0);
        map.values().removeIf(v -> v <= 0);
    }

    /**
     * Sends one combined packet per tracked online player every tick. Offline players are skipped
     * but stay tracked, and a player is untracked only after receiving an all-zero packet.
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
            PacketDistributor.sendToPlayer(player, new FlambergeCooldownPayload("flamberge", cd1, cd2, cd3));
            if (cd1 <= 0 && cd2 <= 0 && cd3 <= 0) it.remove();
        }
    }

    /**
     * Snaps the selected hotbar slot back to the slot used at cast and tells the client, so the
     * held weapon cannot change during a run.
     */
    private static void tickSkill(ServerPlayer player, ServerLevel level, SkillRun run, long elapsed) {
        if (player.getInventory().selected != run.selectedSlot()) {
            player.getInventory().selected = run.selectedSlot();
            player.connection.send(new ClientboundSetCarriedItemPacket(run.selectedSlot()));
        }
        if (run.skillId() == 1) {
            tickSkill1(player, level, run, elapsed);
        } else if (run.skillId() == 2) {
            tickSkill2(player, level, run, elapsed);
        } else {
            tickSkill3(player, level, run, elapsed);
        }
    }

    // ---- Skill 1 ----
    private static void tickSkill1(ServerPlayer player, ServerLevel level, SkillRun run, long elapsed) {
        // The freeze runs first, so a dash velocity set later in this tick overrides the zeroed
        // motion. If the target is gone or dead, no dash or hit happens, but the run continues
        // until tick 23.
        freezePlayer(player);
        freezeLockedTarget(level, run.targetId());
        LivingEntity target = resolveTarget(level, run.targetId());
        if (target == null) return;

        // 前5 tick：冲向敌人面前
        if (elapsed >= THRUST_START_TICK && elapsed < THRUST_START_TICK + 5) {
            dashTowardTarget(player, target);
        } else if (elapsed == THRUST_TICK) {
            // Clearing invulnerableTime lets the hits at 5, 10 and 16 land even within the
            // target's post-hit immunity window.
            target.invulnerableTime = 0;
            target.hurt(target.damageSources().playerAttack(player), skillDamage(player));
            level.playSound(null, player.blockPosition(), ModSounds.FLAMBERGE_SKILL_THRUST.get(), SoundSource.PLAYERS, 0.8f, 1.0f);
        } else if (elapsed == SLASH1_TICK || elapsed == SLASH2_TICK) {
            target.invulnerableTime = 0;
            target.hurt(target.damageSources().playerAttack(player), skillDamage(player));
            // Only the second slash sets the target on fire, for 5 seconds.
            if (elapsed == SLASH2_TICK) target.igniteForSeconds(5);
            level.playSound(null, target.blockPosition(), ModSounds.FLAMBERGE_SKILL_SLASH.get(), SoundSource.PLAYERS, 0.8f, 1.0f);
        }
    }

    /** 冲向敌人正面（在敌人与玩家之间的连线上，距离敌人边缘约1格） */
    private static void dashTowardTarget(ServerPlayer player, LivingEntity target) {
        // Recomputes the landing every tick from the target's current position, using the
        // player-to-target direction. A target 0.6 wide gives frontDist 1.3. The dash stops once
        // the player is within 0.35 blocks of the landing.
        Vec3 targetPos = target.position();
        Vec3 toTarget = targetPos.subtract(player.position());
        double horiz = Math.hypot(toTarget.x, toTarget.z);
        // A player standing directly above or below the target has no horizontal direction, so
        // nothing is set.
        if (horiz < 0.0001) return;
        // 从我方指向敌人的水平方向
        Vec3 dir = new Vec3(toTarget.x / horiz, 0, toTarget.z / horiz);
        // 落点 = 敌人位置 - dir * (距离敌人中心 + 安全边距)
        double frontDist = target.getBbWidth() / 2.0 + 1.0;
        Vec3 landing = targetPos.add(-dir.x * frontDist, 0, -dir.z * frontDist);
        
        Vec3 toLand = landing.subtract(player.position());
        double dist = Math.hypot(toLand.x, toLand.z);
        if (dist < 0.35) return; // 已到达落点
        
        // 高速冲刺：velocity 指向敌人
        player.setDeltaMovement(dir.scale(0.9));
        // Marking hurtMarked makes the server send the new velocity to the client, so the dash
        // shows there.
        player.hurtMarked = true;
    }

    /** 向固定落点冲刺（忽略目标当前位置） */
    private static void dashTowardPosition(ServerPlayer player, Vec3 landing) {
        // Unlike dashTowardTarget, the direction points at the fixed landing point itself. A
        // moving target therefore does not bend the skill 3 dash.
        Vec3 toLand = landing.subtract(player.position());
        double dist = Math.hypot(toLand.x, toLand.z);
        if (dist < 0.35) return;
        Vec3 dir = new Vec3(toLand.x / dist, 0, toLand.z / dist);
        player.setDeltaMovement(dir.scale(0.9));
        player.hurtMarked = true;
    }

    // ---- Skill 2 ----
    private static void tickSkill2(ServerPlayer player, ServerLevel level, SkillRun run, long elapsed) {
        // With max health 20, nearby allies heal 10 and the player heals 10. The player heals 6
        // more (30%) if below half health, for example at 8/20. Food and saturation are set to 20.
        if (elapsed == SKILL2_HEAL_TICK) {
            float groupHeal = player.getMaxHealth() * 0.5f;
            healFriendlyMobs(player, level, groupHeal);
            float selfHeal = groupHeal;
            if (player.getHealth() / player.getMaxHealth() < 0.5f) selfHeal += player.getMaxHealth() * 0.3f;
            player.heal(selfHeal);
            player.getFoodData().setFoodLevel(20);
            player.getFoodData().setSaturation(20.0f);
            level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.8f, 1.0f + (level.random.nextFloat() - 0.5f) * 0.3f);
        }
    }

    /**
     * Searches a box 5 blocks out from the player's block and skips players. It also skips mobs
     * targeting this player and entities last hurt by them. The healed ids go to every player in
     * the dimension in one payload.
     */
    private static void healFriendlyMobs(ServerPlayer player, ServerLevel level, float healAmount) {
        double range = 5.0;
        List<Integer> healed = new ArrayList<>();
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, new AABB(player.blockPosition()).inflate(range, range, range))) {
            if (e == player || !e.isAlive() || e instanceof Player) continue;
            if (e instanceof Mob mob && mob.getTarget() == player) continue;
            if (e.getLastHurtByMob() == player) continue;
            e.heal(healAmount);
            healed.add(e.getId());
        }
        if (!healed.isEmpty()) {
            PacketDistributor.sendToPlayersInDimension(level, new FlambergeSkill2HealPayload(healed));
        }
    }

    // ---- Skill 3 ----
    private static void tickSkill3(ServerPlayer player, ServerLevel level, SkillRun run, long elapsed) {
        // The anchor follows the live target while it is alive. Otherwise it keeps the last stored
        // position, or the player's position if none is stored, so later hits still have a centre
        // after the target dies.
        freezePlayer(player);
        freezeLockedTarget(level, run.targetId());
        UUID id = player.getUUID();
        LivingEntity target = resolveTarget(level, run.targetId());
        Vec3 anchor = SKILL3_ANCHORS.getOrDefault(id, player.position());
        if (target != null && target.isAlive()) {
            anchor = target.position();
            SKILL3_ANCHORS.put(id, anchor);
        }
        Vec3 dir = SKILL3_DIRS.getOrDefault(id, dirToward(player, anchor));

        // 5~15 tick：冲向预计算的落点
        if (elapsed >= SKILL3_DASH_START && elapsed < SKILL3_DASH_END) {
            Vec3 landing = SKILL3_LANDINGS.getOrDefault(id, anchor);
            dashTowardPosition(player, landing);
        } else if (elapsed == SKILL3_THRUST_TICK) {
            // The thrust and each slash damage every non-player living entity in the box around
            // the anchor, not only the locked target.
            aoeDamage(player, level, anchor, SKILL3_DAMAGE, SKILL3_AOE_RADIUS);
            level.playSound(null, player.blockPosition(), ModSounds.FLAMBERGE_SKILL_THRUST.get(), SoundSource.PLAYERS, 0.8f, 1.0f);
        } else if (elapsed == SKILL3_SLASH1_TICK || elapsed == SKILL3_SLASH2_TICK || elapsed == SKILL3_SLASH3_TICK) {
            aoeDamage(player, level, anchor, SKILL3_DAMAGE, SKILL3_AOE_RADIUS);
            // Each slash also launches a wave from the player's current position along the
            // direction fixed at cast.
            spawnSwordQi(player, level, anchor, dir);
            level.playSound(null, target != null && target.isAlive() ? target.blockPosition() : player.blockPosition(), ModSounds.FLAMBERGE_SKILL_SLASH.get(), SoundSource.PLAYERS, 0.8f, 1.0f);
        } else if (elapsed >= SKILL3_CHANNEL_START && elapsed < SKILL3_DURATION_TICKS) {
            // Channel hits land on elapsed 75, 80, 85, 90 and 95, each centred 2 blocks ahead of
            // the player. Each entity hit heals 1 health: 4 hits heal 4.
            if ((elapsed - SKILL3_CHANNEL_START) % SKILL3_CHANNEL_INTERVAL == 0) {
                Vec3 center = player.position().add(dir.scale(2.0));
                int hits = aoeDamage(player, level, center, SKILL3_CHANNEL_DAMAGE, SKILL3_AOE_RADIUS);
                if (hits > 0) {
                    player.heal(hits * SKILL3_CHANNEL_HEAL_PER_HIT);
                }
            }
        }
    }

    /**
     * Stores the direction for the player and adds a wave starting at the player's position. The
     * wave's later positions depend only on this origin, not on where the player moves.
     */
    private static void spawnSwordQi(ServerPlayer player, ServerLevel level, Vec3 anchor, Vec3 dir) {
        SKILL3_DIRS.put(player.getUUID(), dir);
        SWORD_QIS.add(new SwordQi(player.getUUID(), player.position(), dir));
    }

    /**
     * A wave box covers several consecutive steps. The per-wave hit set makes each entity take
     * damage and fire from a given wave only once.
     */
    private static void tickSwordQis(MinecraftServer server) {
        if (SWORD_QIS.isEmpty()) return;
        Iterator<SwordQi> it = SWORD_QIS.iterator();
        while (it.hasNext()) {
            SwordQi qi = it.next();
            ServerPlayer player = server.getPlayerList().getPlayer(qi.owner);
            if (player == null || !player.isAlive()) { it.remove(); continue; }
            ServerLevel level = player.serverLevel();
            double traveled = qi.traveled + SWORD_QI_SPEED;
            if (traveled >= SWORD_QI_MAX_TRAVEL) { it.remove(); continue; }
            qi.traveled = traveled;
            Vec3 pos = qi.origin.add(qi.dir.scale(traveled));
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, new AABB(pos, pos).inflate(SWORD_QI_RADIUS))) {
                if (e == player || !e.isAlive() || e instanceof Player) continue;
                if (!qi.hit.add(e.getId())) continue;
                e.invulnerableTime = 0;
                e.hurt(e.damageSources().playerAttack(player), SWORD_QI_DAMAGE + (float) player.getAttributeValue(Attributes.ATTACK_DAMAGE));
                e.igniteForSeconds(SKILL3_FIRE_SECONDS);
            }
        }
    }

    // ---- Helpers ----
    private static int aoeDamage(ServerPlayer player, ServerLevel level, Vec3 center, float baseDamage, float radius) {
        int hits = 0;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, new AABB(center, center).inflate(radius))) {
            if (e == player || !e.isAlive() || e instanceof Player) continue;
            e.invulnerableTime = 0;
            e.hurt(e.damageSources().playerAttack(player), baseDamage + (float) player.getAttributeValue(Attributes.ATTACK_DAMAGE));
            e.igniteForSeconds(SKILL3_FIRE_SECONDS);
            hits++;
        }
        return hits;
    }

    /**
     * The effects are collected into a list before removal, so removeEffect never changes the
     * effect map while it is being streamed.
     */
    private static void clearNegativeEffects(ServerPlayer player) {
        player.getActiveEffects().stream()
                .filter(instance -> !instance.getEffect().value().isBeneficial())
                .map(MobEffectInstance::getEffect)
                .toList().forEach(player::removeEffect);
    }

    /**
     * Returns a horizontal unit vector toward the anchor. Within 0.5 blocks, it falls back to the
     * flattened look direction, and to +Z if the player looks straight up or down.
     */
    private static Vec3 dirToward(ServerPlayer player, Vec3 anchor) {
        Vec3 to = new Vec3(anchor.x - player.getX(), 0, anchor.z - player.getZ());
        double len = to.length();
        if (len < 0.5) {
            Vec3 look = player.getLookAngle();
            Vec3 flat = new Vec3(look.x, 0, look.z);
            double ll = flat.length();
            if (ll < 0.0001) return new Vec3(0, 0, 1);
            return flat.scale(1 / ll);
        }
        return to.scale(1 / len);
    }

    /**
     * Skills 1 and 3 release their locked target. Skill 2 ends the damage immunity.
     */
    private static void cleanupSkill(UUID playerId, SkillRun run) {
        if (run.skillId() == 1 || run.skillId() == 3) {
            LOCKED_TARGETS.remove(run.targetId());
        } else {
            SKILL2_PLAYERS.remove(playerId);
        }
    }

    /**
     * An attack-damage attribute of 7 gives 30 + 7 = 37 per skill 1 hit.
     */
    private static float skillDamage(ServerPlayer player) {
        return SKILL_DAMAGE + (float) player.getAttributeValue(Attributes.ATTACK_DAMAGE);
    }

    /**
     * Only horizontal motion and movement inputs are cleared. Vertical velocity is kept, so the
     * player can still fall.
     */
    private static void freezePlayer(ServerPlayer player) {
        Vec3 v = player.getDeltaMovement();
        player.setDeltaMovement(0, v.y, 0);
        player.xxa = 0;
        player.zza = 0;
        player.yya = 0;
        player.setJumping(false);
        player.setShiftKeyDown(false);
    }

    /**
     * Only Mob instances are frozen. Clearing their navigation and target stops them walking and
     * attacking, while vertical motion is kept.
     */
    private static void freezeLockedTarget(ServerLevel level, int targetId) {
        if (level.getEntity(targetId) instanceof Mob mob && mob.isAlive()) {
            mob.getNavigation().stop();
            mob.setTarget(null);
            Vec3 v = mob.getDeltaMovement();
            mob.setDeltaMovement(0, v.y, 0);
            mob.xxa = 0;
            mob.zza = 0;
            mob.yya = 0;
        }
    }

    /**
     * Releases the run's lock or immunity, then tells every player in the dimension that the skill
     * ended.
     */
    private static void broadcastEnd(ServerLevel level, ServerPlayer player, SkillRun run) {
        cleanupSkill(player.getUUID(), run);
        PacketDistributor.sendToPlayersInDimension(level, new FlambergeSkillPayload(player.getId(), run.targetId(), run.skillId(), false));
    }

    /**
     * Returns null for an unknown id such as -1, for non-living entities and for dead ones.
     */
    private static LivingEntity resolveTarget(ServerLevel level, int targetId) {
        if (level.getEntity(targetId) instanceof LivingEntity living && living.isAlive()) return living;
        return null;
    }

    /**
     * The box is only a coarse filter. Each candidate must also be within 8 blocks eye to eye,
     * within the cone, and visible. The closest such entity wins. A dot product of 0.94 is about
     * 19.9 degrees and passes; 0.93 is about 21.6 degrees and fails.
     */
    private static LivingEntity findLockTarget(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Vec3 eye = player.getEyePosition(1.0f);
        Vec3 look = player.getLookAngle();
        AABB box = player.getBoundingBox().inflate(LOCK_RANGE, LOCK_RANGE, LOCK_RANGE);
        boolean lockPlayers = SkillCooldownConfig.isLockPlayerEnabled("flamberge");
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box)) {
            if (e == player || !e.isAlive()) continue;
            if (!lockPlayers && e instanceof Player) continue;
            Vec3 targetEye = e.getEyePosition(1.0f);
            Vec3 to = targetEye.subtract(eye);
            double dist = to.length();
            if (dist > LOCK_RANGE) continue;
            // Rounding can push the dot product slightly past ±1, where acos returns NaN. The
            // clamp keeps it inside [-1, 1].
            double angle = Math.toDegrees(Math.acos(clamp(to.normalize().dot(look))));
            if (angle > LOCK_ANGLE_DEG) continue;
            if (!hasLineOfSight(level, eye, targetEye, player)) continue;
            if (dist < bestDist) { bestDist = dist; best = e; }
        }
        return best;
    }

    /**
     * Casts against block collision shapes and ignores fluids. The sight line counts as clear if
     * the hit point lies nearly at the target: at distance 6, the hit must be at least
     * sqrt(35.75), about 5.98, from the eye.
     */
    private static boolean hasLineOfSight(ServerLevel level, Vec3 from, Vec3 to, Entity viewer) {
        Vec3 delta = to.subtract(from);
        double dist = delta.length();
        if (dist < 0.0001) return true;
        BlockHitResult hit = level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, viewer));
        return hit.getLocation().distanceToSqr(from) >= dist * dist - 0.25;
    }

    private static double clamp(double v) { return Math.max(-1, Math.min(1, v)); }

    // ---- Event handlers ----
    @SubscribeEvent
    public static void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
        // Only the server applies these rules. Immunity during skill 2 is checked first, then
        // damage coming directly from a locked target is cancelled.
        if (event.getEntity().level().isClientSide()) return;

        if (event.getEntity() instanceof Player player && SKILL2_PLAYERS.contains(player.getUUID())) {
            event.setCanceled(true);
            return;
        }
        if (event.getSource().getDirectEntity() instanceof LivingEntity attacker
                && LOCKED_TARGETS.contains(attacker.getId())) {
            event.setCanceled(true);
            return;
        }
        // If another listener has already cancelled the event, no bonus is applied.
        if (event.isCanceled()) return;

        applyJusticeAttackBonus(event);
    }

    /**
     * The attacker is the source's causing entity, so indirect hits count too. Example: 10 damage,
     * attacker at 80% health, victim at 50% with 40 health: 10.5, times 1.15 is 12.075, plus a 6
     * drain gives 18.075, and the attacker heals 6.
     */
    private static void applyJusticeAttackBonus(LivingIncomingDamageEvent event) {
        if (!(event.getSource().getEntity() instanceof ServerPlayer attacker)) return;
        if (!(attacker.getMainHandItem().getItem() instanceof FlambergeItem)) return;
        if (!(event.getEntity() instanceof LivingEntity victim)) return;
        if (victim == attacker) return;

        float amount = event.getAmount() * 1.05f;
        float attackerPct = attacker.getHealth() / attacker.getMaxHealth();
        float victimPct = victim.getHealth() / victim.getMaxHealth();
        if (attackerPct > victimPct) {
            amount *= 1.15f;
            float drain = victim.getHealth() * 0.15f;
            amount += drain;
            attacker.heal(drain);
        }
        event.setAmount(amount);
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().getUUID();
        SkillRun run = ACTIVE_SKILLS.remove(id);
        if (run != null) cleanupSkill(id, run);
        COOLDOWNS.remove(id);
        COOLDOWNS2.remove(id);
        COOLDOWNS3.remove(id);
        COOLDOWN_TRACKED.remove(id);
        SKILL2_PLAYERS.remove(id);
        CHARGES.remove(id);
        SKILL3_ANCHORS.remove(id);
        SKILL3_LANDINGS.remove(id);
        SKILL3_DIRS.remove(id);
        SWORD_QIS.removeIf(qi -> qi.owner.equals(id));
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        ACTIVE_SKILLS.clear();
        COOLDOWNS.clear();
        COOLDOWNS2.clear();
        COOLDOWNS3.clear();
        COOLDOWN_TRACKED.clear();
        LOCKED_TARGETS.clear();
        SKILL2_PLAYERS.clear();
        CHARGES.clear();
        SKILL3_ANCHORS.clear();
        SKILL3_LANDINGS.clear();
        SKILL3_DIRS.clear();
        SWORD_QIS.clear();
    }

    /**
     * targetId is -1 for skill 2. selectedSlot is the hotbar slot held at cast.
     */
    private record SkillRun(int targetId, long startTick, int selectedSlot, int skillId) {
    }

    /**
     * The origin and direction are fixed at spawn. traveled grows by 1 each tick, and hit collects
     * the ids already damaged by this wave.
     */
    private static final class SwordQi {
        final UUID owner;
        final Vec3 origin;
        final Vec3 dir;
        double traveled;
        final Set<Integer> hit = new HashSet<>();

        SwordQi(UUID owner, Vec3 origin, Vec3 dir) {
            this.owner = owner;
            this.origin = origin;
            this.dir = dir;
        }
    }
}
