/*
 * Runs the server side of a three-skill weapon held in the main hand. useSkill checks a request,
 * picks a target, starts a cooldown and stores a SkillRun keyed by player UUID; the
 * post-server-tick handler then counts cooldowns down, drives each active run tick by tick and
 * ends it once its duration passes. All state lives in static collections keyed by player UUID,
 * plus a set of entity ids of locked targets that the incoming-damage handler uses to cancel
 * damage those entities deal directly. Clients learn of skill starts and ends, cooldowns, charge
 * and failure hints through network payloads, and logout and server stop discard the state.
 */
package cn.lanvovik.reverse_mc.item;

import cn.lanvovik.reverse_mc.config.SkillCooldownConfig;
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

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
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
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

/**
 * Server-side logic for the Hand Adz: skill cooldowns, charge, target locking, skill timing
 * and the passive damage bonus / weakness on hit.
 */
@EventBusSubscriber(modid = "reverse_mc")
public final class HandAdzSkillServer {
    /**
     * Durations are in game ticks, 20 per second at the normal rate, so skill 1 lasts 7 / 20 =
     * 0.35 s before onServerTick ends the run.
     */
    public static final int SKILL_DURATION_TICKS = 7;
    public static final int SKILL_COOLDOWN_TICKS = 200;
    public static final int SKILL2_DURATION_TICKS = 30;
    public static final int SKILL2_COOLDOWN_TICKS = 300;
    public static final int SKILL3_DURATION_TICKS = 50;
    public static final int SKILL3_COOLDOWN_TICKS = 1800;
    /**
     * Ranges in blocks, measured in findLockTarget from the player's eye to the middle of the
     * target's bounding box.
     */
    public static final double LOCK_RANGE_SKILL1 = 20.0;
    public static final double LOCK_RANGE_SKILL3 = 3.0;
    /**
     * Half-angle of the lock cone around the look direction, so the cone is 50 degrees wide in
     * total.
     */
    private static final double LOCK_ANGLE_DEG = 25.0;
    /**
     * Base damages; every hit adds the player's attack damage attribute on top of these.
     */
    private static final float SKILL1_DAMAGE = 20.0f;
    private static final float SKILL2_DAMAGE = 25.0f;
    private static final float SKILL3_DAMAGE_12 = 25.0f;
    private static final float SKILL3_DAMAGE_3 = 40.0f;
    public static final float SKILL2_AOE_RADIUS = 3.0f;
    /**
     * Elapsed-tick values at which hits and the jump fire; they are compared with == against
     * elapsed game time, so each fires only on its exact tick.
     */
    public static final int SKILL1_FIRE_TICK = 3;
    public static final int SKILL2_HIT1_TICK = 5;
    public static final int SKILL2_HIT2_TICK = 15;
    public static final int SKILL2_HIT3_TICK = 25;
    public static final int SKILL3_HIT1_TICK = 5;
    public static final int SKILL3_HIT2_TICK = 20;
    public static final int SKILL3_HIT3_TICK = 40;
    public static final int SKILL3_JUMP_TICK = 30;
    /**
     * Weakness length for both the skill hits and the passive: 300 ticks is 15 seconds.
     */
    private static final int WEAKNESS_TICKS = 300;
    /**
     * Skill 3 heals for half of the net damage its hits dealt.
     */
    private static final float SKILL3_HEAL_RATIO = 0.5f;
    public static final int SKILL3_CHARGE_REQUIRED = 5;

    /**
     * Remaining cooldown ticks per skill. tickCooldowns removes entries that reach zero, so a
     * missing entry means the skill is ready.
     */
    private static final Map<UUID, Integer> COOLDOWNS = new HashMap<>();
    private static final Map<UUID, Integer> COOLDOWNS2 = new HashMap<>();
    private static final Map<UUID, Integer> COOLDOWNS3 = new HashMap<>();
    /**
     * Players who still need cooldown packets; syncCooldownsToClients drops a player only after
     * sending one packet with all three values at zero.
     */
    private static final Set<UUID> COOLDOWN_TRACKED = new HashSet<>();
    /**
     * At most one run per player; useSkill refuses a new skill while an entry exists.
     */
    private static final Map<UUID, SkillRun> ACTIVE_SKILLS = new HashMap<>();
    /**
     * Entity ids, not UUIDs, of the current targets of skills 1 and 3; skill 2 never adds to this
     * set.
     */
    private static final Set<Integer> LOCKED_TARGETS = new HashSet<>();
    /**
     * Running total of net damage from skill 3 hits, set to zero at start and read and removed in
     * endSkill.
     */
    private static final Map<UUID, Float> SKILL3_TOTAL_DAMAGE = new HashMap<>();
    /**
     * Charge per player, capped at SKILL3_CHARGE_REQUIRED by addCharge.
     */
    private static final Map<UUID, Integer> CHARGES = new HashMap<>();

    private HandAdzSkillServer() {
    }

    public static boolean isSkillActive(UUID playerId) {
        return ACTIVE_SKILLS.containsKey(playerId);
    }

    /**
     * Checks run in order: valid skill id, weapon in main hand, no active run, cooldown, then
     * charge and target where needed. Every failed check returns before any state changes, some
     * after sending a hint. Skills 1 and 2 each add one charge; skill 3 spends all of it.
     */
    public static void useSkill(ServerPlayer player, int skillId) {
        if (skillId < 1 || skillId > 3) {
            return;
        }
        if (!(player.getMainHandItem().getItem() instanceof HandAdzItem)) {
            return;
        }
        UUID id = player.getUUID();
        if (ACTIVE_SKILLS.containsKey(id)) {
            return;
        }
        // Captured as the run's startTick; onServerTick measures elapsed from it, so a run started
        // earlier in the same tick has elapsed 0 at its first update.
        long gameTime = player.serverLevel().getGameTime();

        if (skillId == 1) {
            if (checkCooldown(player, id, 1, COOLDOWNS)) {
                return;
            }
            LivingEntity target = findLockTarget(player, LOCK_RANGE_SKILL1);
            if (target == null) {
                hint(player, FlambergeHintPayload.HINT_NO_TARGET, 0);
                return;
            }
            // The selected hotbar slot is stored so tickSkill can force it back for the rest of
            // the run.
            ACTIVE_SKILLS.put(id, new SkillRun(target.getId(), gameTime, player.getInventory().selected, 1));
            COOLDOWNS.put(id, cdOf(player, 1));
            COOLDOWN_TRACKED.add(id);
            LOCKED_TARGETS.add(target.getId());
            broadcast(player, target.getId(), 1, true);
            syncCooldown(player, id);
            addCharge(player);
            player.serverLevel().playSound(null, player.blockPosition(),
                    player.serverLevel().random.nextBoolean() ? ModSounds.ADZ_SKILL1_RELEASE_A.get() : ModSounds.ADZ_SKILL1_RELEASE_B.get(),
                    SoundSource.PLAYERS, 0.8f, 1.0f);
        } else if (skillId == 2) {
            if (checkCooldown(player, id, 2, COOLDOWNS2)) {
                return;
            }
            ACTIVE_SKILLS.put(id, new SkillRun(-1, gameTime, player.getInventory().selected, 2));
            COOLDOWNS2.put(id, cdOf(player, 2));
            COOLDOWN_TRACKED.add(id);
            broadcast(player, -1, 2, true);
            syncCooldown(player, id);
            addCharge(player);
            player.serverLevel().playSound(null, player.blockPosition(),
                    player.serverLevel().random.nextBoolean() ? ModSounds.ADZ_SKILL2_RELEASE_A.get() : ModSounds.ADZ_SKILL2_RELEASE_B.get(),
                    SoundSource.PLAYERS, 0.8f, 1.0f);
        } else {
            if (checkCooldown(player, id, 3, COOLDOWNS3)) {
                return;
            }
            // Example: with charge 3 and unlimited charge off, the hint reports 5 - 3 = 2 charges
            // still missing and nothing else happens.
            int charge = CHARGES.getOrDefault(id, 0);
            if (charge < SKILL3_CHARGE_REQUIRED && !SkillCooldownConfig.isUnlimitedChargeEnabled("hand_adz")) {
                hint(player, FlambergeHintPayload.HINT_SKILL3_LOCKED, SKILL3_CHARGE_REQUIRED - charge);
                return;
            }
            LivingEntity target = findLockTarget(player, LOCK_RANGE_SKILL3);
            if (target == null) {
                hint(player, FlambergeHintPayload.HINT_NO_TARGET, 0);
                return;
            }
            ACTIVE_SKILLS.put(id, new SkillRun(target.getId(), gameTime, player.getInventory().selected, 3));
            COOLDOWNS3.put(id, cdOf(player, 3));
            COOLDOWN_TRACKED.add(id);
            LOCKED_TARGETS.add(target.getId());
            SKILL3_TOTAL_DAMAGE.put(id, 0.0f);
            // Charge is reset to 0 even when unlimited charge lets the skill start without a full
            // count.
            CHARGES.put(id, 0);
            PacketDistributor.sendToPlayer(player, new FlambergeChargePayload(0));
            broadcast(player, target.getId(), 3, true);
            syncCooldown(player, id);
            player.serverLevel().playSound(null, player.blockPosition(), ModSounds.ADZ_SKILL3_RELEASE.get(), SoundSource.PLAYERS, 0.9f, 1.0f);
        }
    }

    /**
     * Returns true when the skill is blocked. The hint converts ticks to seconds rounded up: 21
     * ticks gives (21 + 19) / 20 = 2, 20 gives 1 and 1 gives 1.
     */
    private static boolean checkCooldown(ServerPlayer player, UUID id, int skillId, Map<UUID, Integer> map) {
        int cd = map.getOrDefault(id, 0);
        if (cd > 0) {
            hint(player, FlambergeHintPayload.HINT_COOLDOWN, (cd + 19) / 20);
            return true;
        }
        return false;
    }

    /**
     * The cast throws ClassCastException unless the held item is a SkillWeaponItem; useSkill calls
     * this only after its HandAdzItem check, with the item still in hand.
     */
    private static int cdOf(ServerPlayer player, int skillId) {
        return SkillCooldownConfig.getCooldownTicks((SkillWeaponItem) player.getMainHandItem().getItem(), skillId);
    }

    private static void hint(ServerPlayer player, int type, int seconds) {
        PacketDistributor.sendToPlayer(player, new FlambergeHintPayload(type, seconds));
    }

    /**
     * Sent to every player in the caster's dimension so they can all show the skill; targetId is
     * -1 for skill 2, which has no target.
     */
    private static void broadcast(ServerPlayer player, int targetId, int skillId, boolean start) {
        PacketDistributor.sendToPlayersInDimension(player.serverLevel(), new FlambergeSkillPayload(player.getId(), targetId, skillId, start));
    }

    private static void syncCooldown(ServerPlayer player, UUID id) {
        PacketDistributor.sendToPlayer(player, new FlambergeCooldownPayload(
                "hand_adz",
                COOLDOWNS.getOrDefault(id, 0),
                COOLDOWNS2.getOrDefault(id, 0),
                COOLDOWNS3.getOrDefault(id, 0)));
    }

    /**
     * Example: charge 4 becomes 5, and 5 stays 5 because of the cap; the new value is always sent
     * to the owner.
     */
    private static void addCharge(ServerPlayer player) {
        int c = Math.min(SKILL3_CHARGE_REQUIRED, CHARGES.getOrDefault(player.getUUID(), 0) + 1);
        CHARGES.put(player.getUUID(), c);
        PacketDistributor.sendToPlayer(player, new FlambergeChargePayload(c));
    }

    public static void syncChargeToPlayer(ServerPlayer player) {
        if (player.getMainHandItem().getItem() instanceof HandAdzItem) {
            PacketDistributor.sendToPlayer(player, new FlambergeChargePayload(CHARGES.getOrDefault(player.getUUID(), 0)));
        }
    }

    /**
     * Does nothing while the tick rate manager reports the server is not running normally, so
     * cooldowns and running skills pause together.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (!server.tickRateManager().runsNormally()) {
            return;
        }
        // Cooldowns are decremented before the sync below, so clients receive this tick's values.
        tickCooldowns(COOLDOWNS);
        tickCooldowns(COOLDOWNS2);
        tickCooldowns(COOLDOWNS3);
        syncCooldownsToClients(server);
        if (ACTIVE_SKILLS.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<UUID, SkillRun>> it = ACTIVE_SKILLS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, SkillRun> entry = it.next();
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            // The entry is removed through the iterator before cleanup, which is the only way to
            // remove during this loop without a ConcurrentModificationException.
            if (player == null || !player.isAlive()) {
                it.remove();
                // 玩家离线或死亡时也要释放锁定目标
                cleanupSkill(entry.getKey(), entry.getValue());
                continue;
            }
            SkillRun run = entry.getValue();
            ServerLevel level = player.serverLevel();
            long elapsed = level.getGameTime() - run.startTick();

            tickSkill(player, level, run, elapsed);

            // tickSkill runs before this check, so a hit scheduled on the final tick would still
            // fire. Example: skill 2 hits at 5, 15 and 25 and ends at elapsed 30.
            int duration = run.skillId() == 1 ? SKILL_DURATION_TICKS : run.skillId() == 2 ? SKILL2_DURATION_TICKS : SKILL3_DURATION_TICKS;
            if (elapsed >= duration) {
                it.remove();
                endSkill(player, level, run);
            }
        }
    }

    /**
     * Decrements every value and then drops those at zero. Example: 1 becomes 0 and is removed, so
     * the next checkCooldown sees 0 and lets the skill through.
     */
    private static void tickCooldowns(Map<UUID, Integer> map) {
        if (map.isEmpty()) {
            return;
        }
        map.replaceAll((k, v) -> v > 0 ? v - 1 : 0);
        map.values().removeIf(v -> v <= 0);
    }

    /**
     * Sends each tracked online player all three cooldowns every tick. Offline players are skipped
     * but stay tracked until their logout cleanup.
     */
    private static void syncCooldownsToClients(MinecraftServer server) {
        if (COOLDOWN_TRACKED.isEmpty()) {
            return;
        }
        for (Iterator<UUID> it = COOLDOWN_TRACKED.iterator(); it.hasNext(); ) {
            UUID id = it.next();
            ServerPlayer player = server.getPlayerList().getPlayer(id);
            if (player == null) {
                continue;
            }
            int cd1 = COOLDOWNS.getOrDefault(id, 0);
            int cd2 = COOLDOWNS2.getOrDefault(id, 0);
            int cd3 = COOLDOWNS3.getOrDefault(id, 0);
            PacketDistributor.sendToPlayer(player, new FlambergeCooldownPayload("hand_adz", cd1, cd2, cd3));
            if (cd1 <= 0 && cd2 <= 0 && cd3 <= 0) {
                it.remove();
            }
        }
    }

    /**
     * Holds the hotbar on the slot stored at start, so the player cannot switch weapons mid-skill.
     */
    private static void tickSkill(ServerPlayer player, ServerLevel level, SkillRun run, long elapsed) {
        if (player.getInventory().selected != run.selectedSlot()) {
            player.getInventory().selected = run.selectedSlot();
        }
        if (run.skillId() == 1) {
            tickSkill1(player, level, run, elapsed);
        } else if (run.skillId() == 2) {
            tickSkill2(player, level, run, elapsed);
        } else {
            tickSkill3(player, level, run, elapsed);
        }
    }

    /**
     * Player and target stay frozen for all 7 ticks, and damage lands once at tick 3. Example:
     * attack 7 against a target above half health gives 20 + 7 + 3.5 = 30.5; at exactly half or
     * below it gives 27.
     */
    private static void tickSkill1(ServerPlayer player, ServerLevel level, SkillRun run, long elapsed) {
        freezePlayer(player);
        freezeLockedTarget(level, run.targetId());
        if (elapsed == SKILL1_FIRE_TICK) {
            LivingEntity target = resolveTarget(level, run.targetId());
            if (target != null) {
                float atk = (float) player.getAttributeValue(Attributes.ATTACK_DAMAGE);
                float dmg = SKILL1_DAMAGE + atk;
                if (target.getHealth() / target.getMaxHealth() > 0.5f) {
                    dmg += atk * 0.5f;
                }
                dealDamage(player, target, dmg);
            }
        }
    }

    /**
     * Each of the three hit ticks strikes every living non-player within a box 7 blocks wide
     * around the player's block (one block inflated by 3 on each side), ignoring the player-lock
     * setting. Targets below half health take the bonus: attack 7 gives 25 + 7 + 3.5 = 35.5.
     * Particles and sound play even when nothing is hit.
     */
    private static void tickSkill2(ServerPlayer player, ServerLevel level, SkillRun run, long elapsed) {
        if (elapsed == SKILL2_HIT1_TICK || elapsed == SKILL2_HIT2_TICK || elapsed == SKILL2_HIT3_TICK) {
            float atk = (float) player.getAttributeValue(Attributes.ATTACK_DAMAGE);
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, new AABB(player.blockPosition()).inflate(SKILL2_AOE_RADIUS))) {
                if (e == player || !e.isAlive() || e instanceof Player) {
                    continue;
                }
                float dmg = SKILL2_DAMAGE + atk;
                if (e.getHealth() / e.getMaxHealth() < 0.5f) {
                    dmg += atk * 0.5f;
                }
                dealDamage(player, e, dmg);
            }
            level.sendParticles(new DustParticleOptions(new org.joml.Vector3f(1.0f, 0.28f, 0.1f), 1.2f),
                    player.getX(), player.getY() + 0.4, player.getZ(), 18, 0.9, 0.4, 0.9, 0.2);
            level.playSound(null, player.blockPosition(), ModSounds.FLAMBERGE_SKILL_SLASH.get(), SoundSource.PLAYERS, 0.7f, 1.0f);
        }
    }

    /**
     * The player is held until the jump at tick 30, while the target is held for the whole run.
     * hurtMarked flags the changed velocity to be sent to the player's client.
     */
    private static void tickSkill3(ServerPlayer player, ServerLevel level, SkillRun run, long elapsed) {
        if (elapsed < SKILL3_JUMP_TICK) {
            freezePlayer(player);
        }
        freezeLockedTarget(level, run.targetId());
        if (elapsed == SKILL3_JUMP_TICK) {
            Vec3 v = player.getDeltaMovement();
            player.setDeltaMovement(v.x, 0.55, v.z);
            player.hurtMarked = true;
        }
        // At the final hit the player is pushed horizontally away from the target at speed 1.15,
        // or opposite the look direction if the target is gone. This push happens before the
        // target check below, so it still occurs when no damage can land.
        if (elapsed == SKILL3_HIT3_TICK) {
            LivingEntity t = resolveTarget(level, run.targetId());
            Vec3 eye = player.getEyePosition(1.0f);
            Vec3 back = t != null
                    ? eye.subtract(t.getEyePosition(1.0f)).multiply(1, 0, 1)
                    : player.getLookAngle().multiply(-1, 0, -1);
            // Falls back to the reversed look direction when the target is almost straight above
            // or below, rather than normalizing a near-zero vector.
            if (back.lengthSqr() < 0.0001) {
                back = player.getLookAngle().multiply(-1, 0, -1);
            }
            back = back.normalize();
            player.setDeltaMovement(back.x * 1.15, 0.32, back.z * 1.15);
            player.hurtMarked = true;
        }

        LivingEntity target = resolveTarget(level, run.targetId());
        if (target == null) {
            return;
        }
        float atk = (float) player.getAttributeValue(Attributes.ATTACK_DAMAGE);
        float dmg;
        if (elapsed == SKILL3_HIT1_TICK) {
            dmg = SKILL3_DAMAGE_12 + atk;
            level.playSound(null, target.blockPosition(), ModSounds.FLAMBERGE_SKILL_SLASH.get(), SoundSource.PLAYERS, 0.8f, 1.0f);
        } else if (elapsed == SKILL3_HIT2_TICK) {
            dmg = SKILL3_DAMAGE_12 + atk;
            level.playSound(null, target.blockPosition(), ModSounds.FLAMBERGE_SKILL_SLASH.get(), SoundSource.PLAYERS, 0.8f, 1.0f);
        } else if (elapsed == SKILL3_HIT3_TICK) {
            dmg = SKILL3_DAMAGE_3 + atk;
            level.playSound(null, player.blockPosition(), ModSounds.FLAMBERGE_SKILL_THRUST.get(), SoundSource.PLAYERS, 0.8f, 1.0f);
        } else {
            return;
        }
        // Net health loss, not the requested amount, is added to the total. Example: three hits
        // removing 10, 10 and 40 health sum to 60, and endSkill heals 30.
        float dealt = dealDamage(player, target, dmg);
        Vec3 hit = target.position().add(0.0, target.getBbHeight() * 0.5, 0.0);
        level.sendParticles(new DustParticleOptions(new org.joml.Vector3f(1.0f, 0.32f, 0.1f), 1.4f),
                hit.x, hit.y, hit.z, 20, 0.9, 0.9, 0.9, 0.22);
        SKILL3_TOTAL_DAMAGE.merge(player.getUUID(), dealt, Float::sum);
    }

    /**
     * The heal and chime happen only for skill 3 with a positive total. The lock is then released
     * and all players in the dimension are told the skill ended.
     */
    private static void endSkill(ServerPlayer player, ServerLevel level, SkillRun run) {
        if (run.skillId() == 3) {
            float total = SKILL3_TOTAL_DAMAGE.getOrDefault(player.getUUID(), 0.0f);
            if (total > 0.0f) {
                float heal = total * SKILL3_HEAL_RATIO;
                player.heal(heal);
                level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.5f,
                        1.0f + (level.random.nextFloat() - 0.5f) * 0.3f);
            }
            SKILL3_TOTAL_DAMAGE.remove(player.getUUID());
        }
        cleanupSkill(player.getUUID(), run);
        PacketDistributor.sendToPlayersInDimension(level,
                new FlambergeSkillPayload(player.getId(), run.targetId(), run.skillId(), false));
    }

    /**
     * 统一伤害入口：
     *   - 重置无敌刻
     *   - 调用 target.hurt
     *   - 目标存活时施加虚弱
     *   - 返回净伤害（用于 Skill3 总伤累计）
     */
    private static float dealDamage(ServerPlayer player, LivingEntity target, float dmg) {
        // invulnerableTime is cleared so hits closer together than the victim's invulnerability
        // window still land. Because hurt goes through the damage events, the 5% passive also
        // applies: 30.5 becomes 32.025 before armor and other reductions. The result is clamped at
        // zero, since health can change by other means during hurt.
        float before = target.getHealth();
        target.invulnerableTime = 0;
        target.hurt(target.damageSources().playerAttack(player), dmg);

        if (target.isAlive()) {
            target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, WEAKNESS_TICKS, 0, false, true, true));
        }
        float after = target.getHealth();
        return Math.max(0.0F, before - after);
    }

    /**
     * Keeps vertical velocity so gravity still acts, and clears movement input, jump and sneak so
     * the client cannot steer during the freeze.
     */
    private static void freezePlayer(ServerPlayer player) {
        Vec3 v = player.getDeltaMovement();
        player.setDeltaMovement(0.0, v.y, 0.0);
        player.xxa = 0.0f;
        player.zza = 0.0f;
        player.yya = 0.0f;
        player.setJumping(false);
        player.setShiftKeyDown(false);
    }

    /**
     * Only Mob instances are held: their path and attack target are cleared and horizontal motion
     * zeroed every tick. A locked player is not frozen.
     */
    private static void freezeLockedTarget(ServerLevel level, int targetId) {
        if (!(level.getEntity(targetId) instanceof Mob mob) || !mob.isAlive()) {
            return;
        }
        mob.getNavigation().stop();
        mob.setTarget(null);
        Vec3 v = mob.getDeltaMovement();
        mob.setDeltaMovement(0.0, v.y, 0.0);
        mob.xxa = 0.0f;
        mob.zza = 0.0f;
        mob.yya = 0.0f;
    }

    /**
     * Returns null for a missing, removed, dead or non-living entity, and callers skip their hits
     * in that case.
     */
    private static LivingEntity resolveTarget(ServerLevel level, int targetId) {
        return level.getEntity(targetId) instanceof LivingEntity living && living.isAlive() ? living : null;
    }

    /**
     * 锁敌：视角±25° + 射线 LOS；优先角度最小，距离次之。
     */
    private static LivingEntity findLockTarget(ServerPlayer player, double range) {
        // Candidates come from the bounding box grown by range, then face an exact eye-to-center
        // distance check, the angle cone and a line-of-sight test to the center, feet or eyes. The
        // smallest angle wins, with distance breaking near-ties. Players are skipped unless the
        // config allows locking them.
        ServerLevel level = player.serverLevel();
        Vec3 eye = player.getEyePosition(1.0f);
        Vec3 look = player.getLookAngle();
        AABB box = player.getBoundingBox().inflate(range, range, range);
        boolean lockPlayers = SkillCooldownConfig.isLockPlayerEnabled("hand_adz");
        LivingEntity best = null;
        double bestAngle = Double.MAX_VALUE;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box)) {
            if (e == player || !e.isAlive()) {
                continue;
            }
            if (!lockPlayers && e instanceof Player) {
                continue;
            }
            Vec3 center = e.position().add(0.0, e.getBbHeight() * 0.5, 0.0);
            Vec3 to = center.subtract(eye);
            double dist = to.length();
            if (dist > range) {
                continue;
            }
            // The dot product is clamped to [-1, 1] because rounding can push it slightly outside,
            // which would make acos return NaN.
            double angle = Math.toDegrees(Math.acos(Math.max(-1.0, Math.min(1.0, to.normalize().dot(look)))));
            if (angle > LOCK_ANGLE_DEG) {
                continue;
            }
            Vec3 foot = e.position();
            Vec3 head = e.getEyePosition(1.0f);
            if (!hasLineOfSight(level, eye, center, player)
                    && !hasLineOfSight(level, eye, foot, player)
                    && !hasLineOfSight(level, eye, head, player)) {
                continue;
            }
            // Angles within 1e-4 degrees count as equal, and then the closer entity wins.
            if (angle < bestAngle - 1.0E-4 || (Math.abs(angle - bestAngle) <= 1.0E-4 && dist < bestDist)) {
                bestAngle = angle;
                bestDist = dist;
                best = e;
            }
        }
        return best;
    }

    /**
     * Traces against block collision shapes and ignores fluids; points closer than 1e-4 count as
     * visible. Example: at distance 10 the hit must lie at squared distance 99.75 or more, about
     * 9.987 blocks, so a block directly at the target point does not block the view.
     */
    private static boolean hasLineOfSight(ServerLevel level, Vec3 from, Vec3 to, Entity viewer) {
        Vec3 delta = to.subtract(from);
        double dist = delta.length();
        if (dist < 1.0E-4) {
            return true;
        }
        BlockHitResult hit = level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, viewer));
        return hit.getLocation().distanceToSqr(from) >= dist * dist - 0.25;
    }

    /**
     * Only skills 1 and 3 add a lock, so only they release one.
     */
    private static void cleanupSkill(UUID playerId, SkillRun run) {
        if (run.skillId() == 1 || run.skillId() == 3) {
            LOCKED_TARGETS.remove(run.targetId());
        }
    }

    /**
     * The test uses the direct entity, so it matches when the locked living entity itself deals
     * the damage; a projectile as direct entity does not match.
     */
    @SubscribeEvent
    public static void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        // 被锁定的目标无法造成伤害
        if (event.getSource().getDirectEntity() instanceof LivingEntity attacker && LOCKED_TARGETS.contains(attacker.getId())) {
            event.setCanceled(true);
            return;
        }
        // The passive is skipped for damage that another handler has already cancelled.
        if (event.isCanceled()) {
            return;
        }
        applyHandAdzPassive(event);
    }

    /**
     * Raises by 5% any damage whose source entity is a server player holding the weapon, skill
     * hits included, except damage the player deals to themself.
     */
    private static void applyHandAdzPassive(LivingIncomingDamageEvent event) {
        if (!(event.getSource().getEntity() instanceof ServerPlayer attacker)
                || !(attacker.getMainHandItem().getItem() instanceof HandAdzItem)
                || !(event.getEntity() instanceof LivingEntity victim)
                || victim == attacker) {
            return;
        }
        event.setAmount(event.getAmount() * 1.05F);
    }

    @SubscribeEvent
    public static void onLivingDamagePost(LivingDamageEvent.Post event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        if (event.getNewDamage() <= 0.0F) {
            return;
        }
        if (!(event.getSource().getEntity() instanceof ServerPlayer attacker)) {
            return;
        }
        if (!(attacker.getMainHandItem().getItem() instanceof HandAdzItem)) {
            return;
        }
        LivingEntity victim = event.getEntity();
        if (victim == attacker || !victim.isAlive()) {
            return;
        }
        victim.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, WEAKNESS_TICKS, 0, false, true, true));
    }

    /**
     * All per-player state is dropped, so a reconnecting player starts with no cooldowns, no
     * charge and no run; a running skill first releases its lock.
     */
    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().getUUID();
        SkillRun run = ACTIVE_SKILLS.remove(id);
        if (run != null) {
            cleanupSkill(id, run);
        }
        COOLDOWNS.remove(id);
        COOLDOWNS2.remove(id);
        COOLDOWNS3.remove(id);
        COOLDOWN_TRACKED.remove(id);
        SKILL3_TOTAL_DAMAGE.remove(id);
        CHARGES.remove(id);
    }

    /**
     * The collections are static and would otherwise carry runs, locks and cooldowns into the next
     * server started in the same JVM.
     */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        ACTIVE_SKILLS.clear();
        COOLDOWNS.clear();
        COOLDOWNS2.clear();
        COOLDOWNS3.clear();
        COOLDOWN_TRACKED.clear();
        LOCKED_TARGETS.clear();
        SKILL3_TOTAL_DAMAGE.clear();
        CHARGES.clear();
    }

    /**
     * targetId is -1 for skill 2, which has no target; skillId is 1, 2 or 3 and selects both the
     * tick routine and the duration.
     */
    private record SkillRun(int targetId, long startTick, int selectedSlot, int skillId) {
    }
}
