/*
 * Runs the three Apple weapon skills on the server: it checks each cast, records a run and drives
 * that run every tick from the server tick handler until its duration passes, then tells clients
 * the skill has ended. All state is held in static maps keyed by player UUID: three cooldown maps,
 * a charge count, the active runs and the anchors. A set of locked entity ids is shared with the
 * damage handler, which cancels hits on the caster during skills 1 and 3 and hits made directly by
 * locked targets. useSkill must store a run before onServerTick can advance it. Runs are cleaned
 * up when they finish, when the caster dies or goes offline, on logout and on server stop. Other
 * hooks let an owner's melee hits aim their AppleEntity at a mob and let the owner take it back as
 * an item.
 */
package cn.lanvovik.reverse_mc.item;

import cn.lanvovik.reverse_mc.config.SkillCooldownConfig;
import cn.lanvovik.reverse_mc.entity.AppleEntity;
import cn.lanvovik.reverse_mc.network.AppleSkillAnchorPayload;
import cn.lanvovik.reverse_mc.network.AppleTeleportFxPayload;
import cn.lanvovik.reverse_mc.network.FlambergeChargePayload;
import cn.lanvovik.reverse_mc.network.FlambergeCooldownPayload;
import cn.lanvovik.reverse_mc.network.FlambergeHintPayload;
import cn.lanvovik.reverse_mc.network.FlambergeSkillPayload;
import cn.lanvovik.reverse_mc.sound.ModSounds;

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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Apple 技能服务器端：释放校验、逐 tick 编排及状态同步，三个技能各有独立 CD。
 * <p>
 * 技能1/3 锁定目标后每 tick 停止其寻路、清空其攻击目标并清除水平速度；
 * 技能3 另外对锚点周围 3×3 范围内的生物做同样处理。
 */
@EventBusSubscriber(modid = "reverse_mc")
public final class AppleSkillServer {
    /**
     * Run lengths are counted in ticks from the game time of the cast. onServerTick ends a run
     * once elapsed >= duration, and it calls tickSkill first, so the tick where elapsed equals 66
     * still runs.
     */
    public static final int SKILL_DURATION_TICKS = 66;
    public static final int SKILL_COOLDOWN_TICKS = 300;

    public static final int SKILL2_DURATION_TICKS = 66;
    public static final int SKILL2_COOLDOWN_TICKS = 200;

    public static final int SKILL3_DURATION_TICKS = 100;
    public static final int SKILL3_COOLDOWN_TICKS = 1800;  // 90 秒
    /**
     * addCharge never raises the charge above this value. Skill 3 refuses to cast below it unless
     * the unlimited-charge config is on.
     */
    public static final int SKILL3_CHARGE_REQUIRED = 5;    // 技能3 所需蓄力

    // —— 技能1时间轴 ——
    public static final int FLYOUT_TICK = 16;
    public static final int BEAM_START_TICK = 20;
    /**
     * Skill 1 deals its damage only on these exact elapsed values, which are 8 ticks apart (26,
     * 34, 42).
     */
    public static final int BEAM_HIT1_TICK = 26;
    public static final int BEAM_HIT2_TICK = 34;
    public static final int BEAM_HIT3_TICK = 42;
    public static final int BEAM_END_TICK = 48;
    /** 技能1 每次命中的基础伤害；实际 = 基础 + 玩家攻击力。 */
    public static final float SKILL_DAMAGE = 30.0f;

    // —— 技能2时间轴 ——
    public static final int BURST_TICK = 26;
    /**
     * Skill 2 fires its two rays 18 ticks apart. The first ray lands on the same tick as
     * BEAM2_HEAL_TICK.
     */
    public static final int BEAM2_HIT1_TICK = 34;
    public static final int BEAM2_HIT2_TICK = 52;
    /**
     * This is added to half an entity's width to give the largest sideways distance from the ray
     * that still hits. A mob 0.6 wide can be hit up to 0.3 + 2.2 = 2.5 blocks from the ray's axis.
     */
    public static final double RAY_RADIUS = 2.2;
    /**
     * This is the ray length before clipClips to walls. The end point sent to clients at cast time
     * uses the full, unclipped length.
     */
    public static final double RAY_MAX_RANGE = 18.0;
    /** 技能2 射线伤害/次；实际 = 基础 + 玩家攻击力。 */
    public static final float SKILL2_DAMAGE = 24.0f;
    public static final int BEAM2_HEAL_TICK = 34;
    /**
     * The heal is a share of maximum health: a caster with 20 max health gets 4 back.
     */
    public static final float SKILL2_HEAL_PCT = 0.2f;

    // —— 技能3时间轴 ——
    public static final int ORB_READY_TICK = 6;
    public static final int TAKEOFF_TICK = 14;
    public static final int ARRIVE_TICK = 30;
    public static final int GROW_END_TICK = 46;
    public static final int CHARGE_END_TICK = 70;

    public static final int SLAM_TICK = 78;         // 第一轮砸落 + 首轮伤害
    public static final int EXPLODE_TICK = 86;      // 第二轮大范围爆炸 + 次轮伤害
    /**
     * aoeDamage grows a box by the radius, so the area is a cube and not a sphere. A radius of 4
     * covers an 8×8×8 box, and its corners lie up to about 6.9 blocks from the centre.
     */
    public static final float SLAM_RADIUS = 4.0f;
    public static final float EXPLODE_RADIUS = 7.0f;
    /** 技能3 两轮范围伤害的基础值；实际 = 基础 + 玩家攻击力。 */
    public static final float SKILL3_DAMAGE = 60.0f;
    /**
     * This equals SLAM_TICK, so the 50% heal lands on the same tick as the first blast.
     */
    public static final int SLAM_HEAL_TICK = 78;
    public static final float SKILL3_HEAL_PCT = 0.5f;

    /**
     * The search box around the caster is grown by this much. The real limit is then checked as
     * the distance from eye to eye.
     */
    private static final double LOCK_RANGE = 8.0;
    private static final double LOCK_ANGLE_DEG = 20.0;

    /**
     * These hold the remaining cooldown ticks for skills 1, 2 and 3. tickCooldowns deletes an
     * entry once it reaches zero, so a missing key means the skill is ready.
     */
    private static final Map<UUID, Integer> COOLDOWNS = new HashMap<>();
    private static final Map<UUID, Integer> COOLDOWNS2 = new HashMap<>();
    private static final Map<UUID, Integer> COOLDOWNS3 = new HashMap<>();
    private static final Map<UUID, Integer> CHARGES = new HashMap<>();
    /**
     * Players whose cooldown numbers must still be pushed to their client. An entry is dropped
     * only after an all-zero update has been sent.
     */
    private static final Set<UUID> COOLDOWN_TRACKED = new HashSet<>();
    /**
     * Holds at most one run per player for any skill, so a player can never run two skills at the
     * same time.
     */
    private static final Map<UUID, SkillRun> ACTIVE_SKILLS = new HashMap<>();
    /**
     * Holds entity ids, not UUIDs, and is shared by all casters. onLivingIncomingDamage reads it
     * to block hits that locked targets make directly.
     */
    private static final Set<Integer> LOCKED_TARGETS = new HashSet<>();
    private static final Map<UUID, Vec3> ANCHORS = new HashMap<>(); // 技能1/3：目标位置锚点

    private AppleSkillServer() {
    }

    /**
     * targetId is -1 for skill 2. startTick is the level game time at the cast. selectedSlot is
     * the hotbar slot that tickSkill keeps the caster on.
     */
    private record SkillRun(int targetId, long startTick, int selectedSlot, int skillId) {
    }

    /**
     * Returns true from the moment useSkill stores a run until it is removed at the end, on death
     * or offline, on logout or on server stop.
     */
    public static boolean isSkillActive(UUID playerId) {
        return ACTIVE_SKILLS.containsKey(playerId);
    }

    /**
     * Does nothing for unknown skill ids, when the main hand holds no AppleItem, or while any run
     * of this player is active. Each branch then checks its own cooldown and commits all state
     * before it announces the start.
     */
    public static void useSkill(ServerPlayer player, int skillId) {
        if (skillId != 1 && skillId != 2 && skillId != 3) return;
        if (!(player.getMainHandItem().getItem() instanceof AppleItem)) return;

        UUID id = player.getUUID();
        if (ACTIVE_SKILLS.containsKey(id)) return;

        long gameTime = player.serverLevel().getGameTime();

        if (skillId == 3) {
            int cd = COOLDOWNS3.getOrDefault(id, 0);
            if (cd > 0) {
                // Remaining ticks are rounded up to whole seconds: 21 ticks gives (21+19)/20 = 2,
                // and 20 ticks gives 1.
                PacketDistributor.sendToPlayer(player, new FlambergeHintPayload(FlambergeHintPayload.HINT_COOLDOWN, (cd + 19) / 20));
                return;
            }
            int charge = CHARGES.getOrDefault(id, 0);
            if (charge < SKILL3_CHARGE_REQUIRED && !SkillCooldownConfig.isUnlimitedChargeEnabled("apple")) {
                // The hint carries the number of charges still missing: a player with 3 of 5 sees
                // 2.
                PacketDistributor.sendToPlayer(player, new FlambergeHintPayload(FlambergeHintPayload.HINT_SKILL3_LOCKED, SKILL3_CHARGE_REQUIRED - charge));
                return;
            }
            LivingEntity target = findLockTarget(player);
            if (target == null) {
                PacketDistributor.sendToPlayer(player, new FlambergeHintPayload(FlambergeHintPayload.HINT_NO_TARGET, 0));
                return;
            }
            ACTIVE_SKILLS.put(id, new SkillRun(target.getId(), gameTime, player.getInventory().selected, 3));
            // The cooldown starts at the cast and not at the end of the run, so it runs down while
            // the skill plays out.
            COOLDOWNS3.put(id, SkillCooldownConfig.getCooldownTicks((SkillWeaponItem) player.getMainHandItem().getItem(), 3));
            COOLDOWN_TRACKED.add(id);
            LOCKED_TARGETS.add(target.getId());
            // A skill 3 cast always resets the charge to 0, even in unlimited-charge mode.
            CHARGES.put(id, 0);
            PacketDistributor.sendToPlayer(player, new FlambergeChargePayload(0));
            // The anchor starts at the target's feet. tickSkill3 moves it with the target for as
            // long as the target is alive.
            Vec3 anchor = target.position();
            ANCHORS.put(id, anchor);
            broadcastStart(player, target.getId(), 3, anchor, null);
            player.serverLevel().playSound(null, player.blockPosition(),
                    ModSounds.APPLE_SKILL3_RELEASE.get(), SoundSource.PLAYERS, 0.8f, 1.0f);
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
            ACTIVE_SKILLS.put(id, new SkillRun(target.getId(), gameTime, player.getInventory().selected, 1));
            COOLDOWNS.put(id, SkillCooldownConfig.getCooldownTicks((SkillWeaponItem) player.getMainHandItem().getItem(), 1));
            COOLDOWN_TRACKED.add(id);
            LOCKED_TARGETS.add(target.getId());
            // Casting skill 1 or skill 2 gives one charge each, so five such casts unlock skill 3.
            addCharge(player);
            ANCHORS.put(id, target.position());
            broadcastStart(player, target.getId(), 1, target.position(), null);
            // 释放音效：50% A / 50% B
            player.serverLevel().playSound(null, player.blockPosition(),
                    player.serverLevel().random.nextBoolean()
                            ? ModSounds.APPLE_SKILL1_RELEASE_A.get() : ModSounds.APPLE_SKILL1_RELEASE_B.get(),
                    SoundSource.PLAYERS, 0.8f, 1.0f);
            return;
        }

        // Skill 2 needs no target: it is stored with targetId -1 and aims along the caster's look.
        int cd = COOLDOWNS2.getOrDefault(id, 0);
        if (cd > 0) {
            PacketDistributor.sendToPlayer(player, new FlambergeHintPayload(FlambergeHintPayload.HINT_COOLDOWN, (cd + 19) / 20));
            return;
        }
        ACTIVE_SKILLS.put(id, new SkillRun(-1, gameTime, player.getInventory().selected, 2));
        COOLDOWNS2.put(id, SkillCooldownConfig.getCooldownTicks((SkillWeaponItem) player.getMainHandItem().getItem(), 2));
        COOLDOWN_TRACKED.add(id);
        addCharge(player); // 技能2释放即 +1 蓄力
        // The end point sent to clients uses the look at cast time. Each damage tick later works
        // out the origin and a wall-clipped end from the look at that tick, and skill 2 does not
        // freeze the caster.
        Vec3 origin = rayOrigin(player);
        Vec3 far = origin.add(player.getLookAngle().scale(RAY_MAX_RANGE));
        player.serverLevel().playSound(null, player.blockPosition(),
                player.serverLevel().random.nextBoolean()
                        ? ModSounds.APPLE_SKILL2_RELEASE_A.get() : ModSounds.APPLE_SKILL2_RELEASE_B.get(),
                SoundSource.PLAYERS, 0.8f, 1.0f);
        broadcastStart(player, -1, 2, far, origin);
    }

    /**
     * Sends the start flag and the anchor and origin to every player in the dimension, and a
     * cooldown snapshot to the caster only. When there is no origin, as in skills 1 and 3, zeros
     * are sent.
     */
    private static void broadcastStart(ServerPlayer player, int targetId, int skillId, Vec3 anchor, Vec3 origin) {
        ServerLevel level = player.serverLevel();
        UUID id = player.getUUID();
        PacketDistributor.sendToPlayersInDimension(level,
                new FlambergeSkillPayload(player.getId(), targetId, skillId, true));
        double ox = origin != null ? origin.x : 0, oy = origin != null ? origin.y : 0, oz = origin != null ? origin.z : 0;
        PacketDistributor.sendToPlayersInDimension(level, new AppleSkillAnchorPayload(
                player.getId(), skillId, anchor.x, anchor.y, anchor.z, ox, oy, oz, true));
        PacketDistributor.sendToPlayer(player, new FlambergeCooldownPayload(
                "apple", COOLDOWNS.getOrDefault(id, 0), COOLDOWNS2.getOrDefault(id, 0),
                COOLDOWNS3.getOrDefault(id, 0)));
    }

    private static void addCharge(ServerPlayer player) {
        // Adds one and caps the result at the required amount: a charge of 5 stays 5. The new
        // value is then sent to the caster.
        int c = Math.min(SKILL3_CHARGE_REQUIRED,
                CHARGES.getOrDefault(player.getUUID(), 0) + 1);
        CHARGES.put(player.getUUID(), c);
        PacketDistributor.sendToPlayer(player, new FlambergeChargePayload(c));
    }

    /**
     * 主手持 AppleItem 时把缓存的蓄力值同步给该玩家的客户端，使 HUD 与真实值一致。
     */
    public static void syncChargeToPlayer(ServerPlayer player) {
        if (player.getMainHandItem().getItem() instanceof AppleItem) {
            PacketDistributor.sendToPlayer(player,
                    new FlambergeChargePayload(CHARGES.getOrDefault(player.getUUID(), 0)));
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // While the tick rate manager says it is not running normally, both cooldowns and skill
        // runs are paused.
        if (!server.tickRateManager().runsNormally()) return;

        // Cooldowns are lowered before the sync, so clients receive the value after this tick's
        // decrement.
        tickCooldowns(COOLDOWNS);
        tickCooldowns(COOLDOWNS2);
        tickCooldowns(COOLDOWNS3);
        syncCooldownsToClients(server);

        if (ACTIVE_SKILLS.isEmpty()) return;
        Iterator<Map.Entry<UUID, SkillRun>> it = ACTIVE_SKILLS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, SkillRun> entry = it.next();
            ServerPlayer player = event.getServer().getPlayerList().getPlayer(entry.getKey());
            // The run of an offline or dead caster is removed and cleaned up here, without the end
            // payloads sent further down.
            if (player == null || !player.isAlive()) {
                it.remove();
                cleanupSkill(entry.getKey(), entry.getValue());
                continue;
            }
            SkillRun run = entry.getValue();
            ServerLevel level = player.serverLevel();
            long elapsed = level.getGameTime() - run.startTick();

            // This runs before the duration check, so the last tick of a run still plays its
            // timeline step.
            tickSkill(player, level, run, elapsed);

            int duration = run.skillId() == 1 ? SKILL_DURATION_TICKS
                    : run.skillId() == 2 ? SKILL2_DURATION_TICKS : SKILL3_DURATION_TICKS;
            if (elapsed >= duration) {
                it.remove();
                cleanupSkill(player.getUUID(), run);
                PacketDistributor.sendToPlayersInDimension(level,
                        new AppleSkillAnchorPayload(player.getId(), run.skillId(), 0, 0, 0, 0, 0, 0, false));
                PacketDistributor.sendToPlayersInDimension(level,
                        new FlambergeSkillPayload(player.getId(), run.targetId(), run.skillId(), false));
            }
        }
    }

    /**
     * Lowers each cooldown by one and then deletes the entries that reached zero. A value of 2
     * becomes 1 on one tick, then 0 and is removed on the next.
     */
    private static void tickCooldowns(Map<UUID, Integer> map) {
        if (map.isEmpty()) return;
        map.replaceAll((k, v) -> v > 0 ? v - 1 : 0);
        map.values().removeIf(v -> v <= 0);
    }

    private static void syncCooldownsToClients(MinecraftServer server) {
        if (COOLDOWN_TRACKED.isEmpty()) return;
        Iterator<UUID> it = COOLDOWN_TRACKED.iterator();
        while (it.hasNext()) {
            UUID id = it.next();
            ServerPlayer player = server.getPlayerList().getPlayer(id);
            // Players who are offline stay tracked until they return or the logout handler removes
            // them.
            if (player == null) continue;
            int cd1 = COOLDOWNS.getOrDefault(id, 0);
            int cd2 = COOLDOWNS2.getOrDefault(id, 0);
            int cd3 = COOLDOWNS3.getOrDefault(id, 0);
            PacketDistributor.sendToPlayer(player,
                    new FlambergeCooldownPayload("apple", cd1, cd2, cd3));
            // The all-zero update has already been sent by now, so the client's last value for
            // each skill is 0.
            if (cd1 <= 0 && cd2 <= 0 && cd3 <= 0) it.remove();
        }
    }

    // —— 技能编排 ——

    private static void tickSkill(ServerPlayer player, ServerLevel level, SkillRun run, long elapsed) {
        // Holds the caster on the slot they cast from. Any change is undone on the server and the
        // client is told about the held slot.
        if (player.getInventory().selected != run.selectedSlot()) {
            player.getInventory().selected = run.selectedSlot();
            player.connection.send(new ClientboundSetCarriedItemPacket(run.selectedSlot()));
        }
        if (run.skillId() == 1) tickSkill1(player, level, run, elapsed);
        else if (run.skillId() == 2) tickSkill2(player, level, run, elapsed);
        else tickSkill3(player, level, run, elapsed);
    }

    /** 技能1：冻结自身与锁定目标，对目标造成三次伤害。 */
    private static void tickSkill1(ServerPlayer player, ServerLevel level, SkillRun run, long elapsed) {
        // The caster and the target are frozen again on every tick, because movement input and
        // velocity would otherwise come back the next tick.
        freezePlayer(player);
        freezeLockedTarget(level, run.targetId());
        LivingEntity target = resolveTarget(level, run.targetId());
        // If the target is gone, the caster stays frozen but no hits happen. The run goes on until
        // its duration ends.
        if (target == null) return;
        if (elapsed == BEAM_HIT1_TICK || elapsed == BEAM_HIT2_TICK || elapsed == BEAM_HIT3_TICK) {
            // Clears the hurt cooldown so each hit does full damage. Hits come 8 ticks apart,
            // which would otherwise still fall inside the invulnerability window left by the
            // previous hit.
            target.invulnerableTime = 0;
            target.hurt(target.damageSources().playerAttack(player), skillDamage(player));
            // 命中反馈音
            level.playSound(null, target.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.8f, 1.6f);
        }
        if (elapsed == BEAM_START_TICK) {
            // 光束开始提示音
            level.playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.4f, 1.6f);
        }
    }

    /** 技能2：沿视线方向两次射线伤害。 */
    private static void tickSkill2(ServerPlayer player, ServerLevel level, SkillRun run, long elapsed) {
        if (elapsed == BEAM2_HIT1_TICK || elapsed == BEAM2_HIT2_TICK) {
            // The ray is recomputed from where the caster stands and looks on this exact tick.
            Vec3 origin = rayOrigin(player);
            Vec3 end = clipToWall(level, origin, player.getLookAngle(), player);
            rayDamage(player, level, origin, end);
        }
        // 第一发射线时回血 20%
        if (elapsed == BEAM2_HEAL_TICK) {
            healCaster(player, level, SKILL2_HEAL_PCT);
        }
        // 发射前提示音 + 每发射线的命中音
        if (elapsed == BURST_TICK) {
            level.playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.5f, 1.2f);
        }
        if (elapsed == BEAM2_HIT1_TICK || elapsed == BEAM2_HIT2_TICK) {
            level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.6f, 1.5f);
        }
    }

    /**
     * 技能3：冻结自身、锁定目标与锚点周围 3×3 的生物，锚点跟随存活的目标；
     * 在锚点处分两轮造成范围伤害，首轮时回血。
     */
    private static void tickSkill3(ServerPlayer player, ServerLevel level, SkillRun run, long elapsed) {
        freezePlayer(player);
        freezeLockedTarget(level, run.targetId());
        UUID id = player.getUUID();
        LivingEntity target = resolveTarget(level, run.targetId());
        // If there is no stored anchor, the caster's position is used. After the target dies, the
        // anchor stays at its last known position.
        Vec3 anchor = ANCHORS.getOrDefault(id, player.position());
        if (target != null && target.isAlive()) {
            anchor = target.position();
            ANCHORS.put(id, anchor);
        }
        freeze3x3Area(level, anchor);
        if (elapsed == SLAM_TICK) {
            // Both blasts are centred half a block above the anchor. The first uses SLAM_RADIUS
            // and the second the larger EXPLODE_RADIUS.
            aoeDamage(player, level, new Vec3(anchor.x, anchor.y + 0.5, anchor.z), SKILL3_DAMAGE, SLAM_RADIUS);
            level.playSound(null, anchor.x, anchor.y, anchor.z, SoundEvents.GENERIC_EXPLODE,
                    SoundSource.PLAYERS, 0.9f, 1.0f);
        } else if (elapsed == EXPLODE_TICK) {
            aoeDamage(player, level, new Vec3(anchor.x, anchor.y + 0.5, anchor.z), SKILL3_DAMAGE, EXPLODE_RADIUS);
            level.playSound(null, anchor.x, anchor.y, anchor.z, SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 1.0f, 1.0f);
            level.playSound(null, anchor.x, anchor.y, anchor.z, SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 0.7f, 0.8f);
        }
        if (elapsed == SLAM_HEAL_TICK) {
            healCaster(player, level, SKILL3_HEAL_PCT);
        }
    }

    /** 技能1伤害 = 基础 + 施加者当前攻击力。 */
    private static float skillDamage(ServerPlayer player) {
        // If ATTACK_DAMAGE reads 7, each skill 1 hit deals 37, or 111 over the three hits.
        return SKILL_DAMAGE + (float) player.getAttributeValue(Attributes.ATTACK_DAMAGE);
    }

    /** 按最大生命的百分比为施放者回血，并播放提示音。 */
    private static void healCaster(ServerPlayer player, ServerLevel level, float pct) {
        // Heals by a share of maximum health: with 30 max health and 0.5, the caster gets 15 back.
        player.heal(player.getMaxHealth() * pct);
        level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS,
                1.8f, 1.0f + (level.random.nextFloat() - 0.5f) * 0.3f);
    }

    // —— 几何 / 伤害 ——

    private static Vec3 clipToWall(ServerLevel level, Vec3 origin, Vec3 aim, Entity viewer) {
        // The result is where the ray first meets a block collider. Fluids are ignored, and when
        // nothing is hit the result is the far point.
        Vec3 far = origin.add(aim.scale(RAY_MAX_RANGE));
        BlockHitResult hit = level.clip(new ClipContext(origin, far,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, viewer));
        return hit.getLocation();
    }

    /**
     * Checks for hits in a capsule around the segment. A box around the segment, grown by the
     * radius plus 1, collects candidates, and then each entity's centre is split into a part along
     * the ray and a part across it.
     */
    private static void rayDamage(ServerPlayer player, ServerLevel level, Vec3 origin, Vec3 end) {
        Vec3 to = end.subtract(origin);
        double len = to.length();
        // An end this close to the origin, for example with a wall right in front, has no
        // direction, so no damage is done.
        if (len < 1.0E-4) return;
        Vec3 dir = to.scale(1.0 / len);
        List<LivingEntity> all = level.getEntitiesOfClass(LivingEntity.class,
                new AABB(origin.x, origin.y, origin.z, end.x, end.y, end.z).inflate(RAY_RADIUS + 1.0));
        for (LivingEntity e : all) {
            if (e == player || !e.isAlive() || e instanceof Player) continue;
            Vec3 rel = e.getBoundingBox().getCenter().subtract(origin);
            double along = rel.dot(dir);
            // Half a block of slack is allowed past each end. On a 10-block ray, a centre at along
            // = 10.4 still counts, but one at 10.6 does not.
            if (along < -0.5 || along > len + 0.5) continue;
            Vec3 perp = rel.subtract(dir.scale(along));
            double reach = e.getBbWidth() / 2.0 + RAY_RADIUS;
            // For a 0.6-wide mob, a sideways distance of 2.6 is more than the reach of 2.5, so the
            // mob is missed.
            if (perp.lengthSqr() > reach * reach) continue;
            e.invulnerableTime = 0;
            e.hurt(e.damageSources().playerAttack(player),
                    SKILL2_DAMAGE + (float) player.getAttributeValue(Attributes.ATTACK_DAMAGE));
        }
    }

    /**
     * Hits every living non-player in the cube once per call and clears its hurt cooldown first,
     * so both skill 3 blasts deal full damage.
     */
    private static void aoeDamage(ServerPlayer player, ServerLevel level, Vec3 center, float baseDamage, float radius) {
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(center, center).inflate(radius))) {
            if (e == player || !e.isAlive() || e instanceof Player) continue;
            e.invulnerableTime = 0;
            e.hurt(e.damageSources().playerAttack(player),
                    baseDamage + (float) player.getAttributeValue(Attributes.ATTACK_DAMAGE));
        }
    }

    /**
     * Places the origin 1.35 blocks ahead on the level plane and 0.75 above the feet. Looking
     * straight up or down leaves no level direction, so the origin is just above the feet.
     */
    private static Vec3 rayOrigin(ServerPlayer player) {
        Vec3 look = player.getLookAngle();
        Vec3 flat = new Vec3(look.x, 0, look.z);
        double ll = flat.length();
        if (ll < 1.0E-4) return player.position().add(0, 0.75, 0);
        Vec3 flatDir = flat.scale(1.0 / ll);
        return player.position().add(flatDir.scale(1.35)).add(0, 0.75, 0);
    }

    /** 8 格内、偏离视线不超过 20° 且无方块遮挡的最近目标。 */
    private static LivingEntity findLockTarget(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Vec3 eye = player.getEyePosition(1.0f);
        Vec3 look = player.getLookAngle();
        AABB box = player.getBoundingBox().inflate(LOCK_RANGE, LOCK_RANGE, LOCK_RANGE);
        // Players can be locked only when the Apple config allows it. Otherwise they are skipped.
        boolean lockPlayers = SkillCooldownConfig.isLockPlayerEnabled("apple");
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box)) {
            if (e == player || !e.isAlive()) continue;
            if (!lockPlayers && e instanceof Player) continue;
            Vec3 targetEye = e.getEyePosition(1.0f);
            Vec3 to = targetEye.subtract(eye);
            double dist = to.length();
            if (dist > LOCK_RANGE) continue;
            // The look vector and the normalized offset are unit vectors, so their dot product is
            // the angle's cosine. Clamping stops rounding just past ±1 from making acos return
            // NaN.
            double angle = Math.toDegrees(Math.acos(clampUnit(to.normalize().dot(look))));
            if (angle > LOCK_ANGLE_DEG) continue;
            if (!hasLineOfSight(level, eye, targetEye, player)) continue;
            // The nearest entity that passes every check wins. If none passes, the result is null
            // and the caller sends the no-target hint.
            if (dist < bestDist) {
                bestDist = dist;
                best = e;
            }
        }
        return best;
    }

    /**
     * Only block colliders block the view. The clip must reach close to the target: the squared
     * distance may fall short by 0.25.
     */
    private static boolean hasLineOfSight(ServerLevel level, Vec3 from, Vec3 to, Entity viewer) {
        Vec3 delta = to.subtract(from);
        double dist = delta.length();
        if (dist < 1.0E-4) return true;
        BlockHitResult hit = level.clip(new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, viewer));
        // At a distance of 8, the hit point must be at least √63.75, about 7.98 blocks, from the
        // eye.
        return hit.getLocation().distanceToSqr(from) >= dist * dist - 0.25;
    }

    private static double clampUnit(double v) {
        return Math.max(-1.0, Math.min(1.0, v));
    }

    private static void freezePlayer(ServerPlayer player) {
        Vec3 v = player.getDeltaMovement();
        player.setDeltaMovement(0, v.y, 0); // 清除水平速度，保留竖直速度
        // Sets the movement input fields to zero and drops jump and sneak, so the caster cannot
        // steer during the run.
        player.xxa = 0;
        player.zza = 0;
        player.yya = 0;
        player.setJumping(false);
        player.setShiftKeyDown(false);
    }

    /** 每 tick 停止锁定目标的寻路、清空其攻击目标并清除其水平移动。 */
    private static void freezeLockedTarget(ServerLevel level, int targetId) {
        // Only a living Mob is frozen here. A locked player, possible when the config allows it,
        // keeps moving.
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
     * 技能3：锚点周围 3×3 范围内的非玩家生物同样停止寻路、清空攻击目标并清除水平移动。
     */
    private static void freeze3x3Area(ServerLevel level, Vec3 center) {
        // Grows the box by 1.5 on each side, giving a 3×3×3 block area around the anchor. Only
        // living Mobs are affected.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(center, center).inflate(1.5, 1.5, 1.5))) {
            if (e instanceof Player) continue;
            if (!(e instanceof Mob mob) || !mob.isAlive()) continue;
            mob.getNavigation().stop();
            mob.setTarget(null);
            Vec3 v = mob.getDeltaMovement();
            mob.setDeltaMovement(0, v.y, 0);
            mob.xxa = 0;
            mob.zza = 0;
            mob.yya = 0;
        }
    }

    private static LivingEntity resolveTarget(ServerLevel level, int targetId) {
        // Returns null when the id no longer belongs to a loaded living entity, or when that
        // entity is dead.
        if (level.getEntity(targetId) instanceof LivingEntity living && living.isAlive()) return living;
        return null;
    }

    private static void cleanupSkill(UUID playerId, SkillRun run) {
        // Skill 2 never adds a lock or an anchor, so it has nothing to remove.
        if (run.skillId() == 1 || run.skillId() == 3) {
            LOCKED_TARGETS.remove(run.targetId());
            ANCHORS.remove(playerId);
        }
    }

    // —— 事件钩子 ——

    @SubscribeEvent
    public static void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
        // Only the server keeps the run and lock state, so client-side events are left alone.
        if (event.getEntity().level().isClientSide()) return;
        // 技能1/3 释放中施放者自身免疫伤害
        if (event.getEntity() instanceof Player player) {
            SkillRun run = ACTIVE_SKILLS.get(player.getUUID());
            // Skill 2 casters get no such protection.
            if (run != null && (run.skillId() == 1 || run.skillId() == 3)) {
                event.setCanceled(true);
                return;
            }
        }
        // 锁定目标直接造成的伤害一律取消
        if (event.getSource().getDirectEntity() instanceof LivingEntity attacker
                && LOCKED_TARGETS.contains(attacker.getId())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Logging out clears cooldowns and charge, so a player who rejoins starts with every skill
        // ready and no charge.
        UUID id = event.getEntity().getUUID();
        SkillRun run = ACTIVE_SKILLS.remove(id);
        if (run != null) cleanupSkill(id, run);
        COOLDOWNS.remove(id);
        COOLDOWNS2.remove(id);
        COOLDOWNS3.remove(id);
        COOLDOWN_TRACKED.remove(id);
        CHARGES.remove(id);
        ANCHORS.remove(id);
    }

    /**
     * 玩家亲手直接伤害非玩家生物时，让 96 格范围内第一个属于该玩家的 AppleEntity 追击该生物。
     */
    @SubscribeEvent
    public static void onOwnerAttacksHuntTarget(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide()) return;
        LivingEntity damaged = event.getEntity();
        if (damaged instanceof Player) return;
        if (damaged instanceof AppleEntity) return;
        // If the direct entity and the causing entity differ, the hit came from a projectile or
        // another indirect source, so it is ignored.
        if (event.getSource().getDirectEntity() != event.getSource().getEntity()) return; // 仅直接伤害
        if (!(event.getSource().getDirectEntity() instanceof Player owner)) return;
        if (owner == damaged) return;
        if (!(owner.level() instanceof ServerLevel sl)) return;
        if (sl != damaged.level()) return;
        // The search covers 96 blocks around the owner. Only the first AppleEntity found with a
        // matching owner gets the target.
        for (AppleEntity apple : sl.getEntitiesOfClass(AppleEntity.class,
                owner.getBoundingBox().inflate(96.0))) {
            if (owner.getUUID().equals(apple.getOwnerUuid())) {
                apple.keepHunting(damaged.getId());
                return;
            }
        }
    }

    /** 拥有者右键自己的 AppleEntity：主副手都不持 AppleItem 时将其收回为物品，否则仅取消交互。 */
    @SubscribeEvent
    public static void onAppleEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getTarget() instanceof AppleEntity apple)) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!player.getUUID().equals(apple.getOwnerUuid())) return;
        // A player holding an AppleItem in either hand has the interaction cancelled and the
        // entity stays.
        if (player.getMainHandItem().getItem() instanceof AppleItem
                || player.getOffhandItem().getItem() instanceof AppleItem) {
            event.setCanceled(true);
            return;
        }
        // 收回：物品放回拥有者背包，放不下则在实体位置掉落
        ServerLevel sl = player.serverLevel();
        ItemStack give = apple.restoreItemStack();
        // If the inventory cannot take all of the stack, whatever is left is dropped as an item
        // just above the entity, with the normal pickup delay.
        if (!player.getInventory().add(give)) {
            Vec3 p = apple.position();
            ItemEntity item = new ItemEntity(sl, p.x, p.y + 0.3, p.z, give);
            item.setDefaultPickUpDelay();
            sl.addFreshEntity(item);
        }
        Vec3 pos = apple.position();
        // The recall effect is centred at the entity's mid-height and sent to everyone in the
        // dimension.
        PacketDistributor.sendToPlayersInDimension(sl,
                new AppleTeleportFxPayload(pos.x, pos.y + apple.getBbHeight() * 0.5, pos.z, false));
        sl.playSound(null, apple.blockPosition(), SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.6f, 1.2f);
        apple.remove(Entity.RemovalReason.DISCARDED);
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // The static maps live as long as the class, so they are emptied here. This keeps stale
        // runs, locks and cooldowns from carrying over to the next server started in the same
        // process.
        ACTIVE_SKILLS.clear();
        COOLDOWNS.clear();
        COOLDOWNS2.clear();
        COOLDOWNS3.clear();
        COOLDOWN_TRACKED.clear();
        LOCKED_TARGETS.clear();
        CHARGES.clear();
        ANCHORS.clear();
    }
}
