/*
 * Defines a hostile GeckoLib-animated mob that moves only through velocity impulses set in aiStep,
 * since its movement speed attribute is zero, and that players can tame by feeding it a DustItem.
 * On each server tick, aiStep counts down the shared timers. It then either freezes the mob (stay
 * mode), hands control to tickAttack while an attack runs, makes a tamed mob follow its owner, or
 * starts a random or chasing hop. KabankeluAttackGoal starts an attack by setting attackTimer,
 * tickAttack moves it through charge, lunge and hit, and endAttack clears it, which ends the goal.
 * The attack, tame and behavior-mode bytes are synced so the client can pick animations, and they
 * are saved to NBT with the cooldowns.
 */
package cn.lanvovik.reverse_mc.entity;

import cn.lanvovik.reverse_mc.item.DustItem;

import java.util.EnumSet;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animatable.instance.InstancedAnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

/**
 * 卡邦克鲁 - 弹跳战斗型生物
 *
 * 行为特性：
 *  - 移动时以随机方向小跳（不朝向玩家），落地后短暂停留
 *  - 被攻击或追击时切换为追击跳跃（朝向目标方向）
 *  - 近战攻击：距离目标≤2格时跳扑，命中后目标被击退、自身反弹
 *  - 四周生成时最多8只一组
 */
public class KabankeluEntity extends Monster implements GeoEntity, OwnableEntity {

    /**
     * Per-instance GeckoLib animation state, returned by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = new InstancedAnimatableInstanceCache(this);

    // 同步到客户端：攻击状态驱动动画
    private static final EntityDataAccessor<Byte> ATTACK_STATE =
            SynchedEntityData.defineId(KabankeluEntity.class, EntityDataSerializers.BYTE);
    // 同步到客户端：驯服状态
    private static final EntityDataAccessor<Byte> TAME_STATE =
            SynchedEntityData.defineId(KabankeluEntity.class, EntityDataSerializers.BYTE);
    // 同步到客户端：行为模式 0=跟随 1=原地停留 2=四处游走
    private static final EntityDataAccessor<Byte> BEHAVIOR_MODE =
            SynchedEntityData.defineId(KabankeluEntity.class, EntityDataSerializers.BYTE);

    // 驯服概率（每次喂食概率 1/X）
    private static final int TAME_CHANCE_DENOMINATOR = 3;
    // 超过此距离时跳向主人
    private static final double FOLLOW_DIST = 6.0;
    // 超过此距离时瞬移到主人身边
    private static final double TELEPORT_DIST = 14.0;

    /**
     * Ticks of damage immunity after a teleport to the owner; aiStep counts this down, and hurt
     * rejects all damage while it lasts.
     */
    private static final int TELEPORT_INVULN_TICKS = 20;

    // 移动跳跃参数（随机方向小跳）
    private static final double MOVE_JUMP_HEIGHT = 0.3;   // 跳跃高度（越小跳得越低）
    /**
     * Horizontal speed of an idle hop; the chase speed is used instead whenever a live target
     * exists.
     */
    private static final double MOVE_SPEED       = 0.18;  // 移动水平速度
    /**
     * Base gap between idle hops; aiStep adds 0 to 9 ticks, giving 30 to 39.
     */
    private static final int MOVE_COOLDOWN       = 30;    // 移动跳跃间隔（ticks）

    // 追击跳跃参数
    private static final double CHASE_SPEED      = 0.26;
    /**
     * Base gap between chase hops and owner-follow hops; aiStep adds 0 to 5 ticks, giving 16 to
     * 21.
     */
    private static final int CHASE_COOLDOWN      = 16;

    // 停留时长范围（落地后安静一会儿，ticks）
    private static final int IDLE_REST_MIN = 20;
    /**
     * Exclusive upper bound: the minimum plus nextInt(25) gives rests of 20 to 44 ticks.
     */
    private static final int IDLE_REST_MAX = 45;

    // 近战攻击
    private static final double ATTACK_TRIGGER_DIST = 2.0;
    /**
     * performAttackHit uses this constant directly, not the ATTACK_DAMAGE attribute.
     */
    private static final float  ATTACK_DAMAGE       = 4.0f;
    /**
     * Turned into an upward speed by sqrt(2 * 0.08 * h): 1.1 gives about 0.42 blocks per tick,
     * against about 0.22 for a 0.3 move hop.
     */
    private static final double ATTACK_JUMP_HEIGHT  = 1.1;   // 冲跳高度
    private static final double ATTACK_SPEED        = 0.30;  // 向目标方向冲跳的水平速度
    private static final double RECOIL_SPEED        = 0.35;  // 命中后自身反弹（后退）速度
    private static final double RECOIL_UP           = 0.20;  // 命中后自身反弹向上冲力
    /**
     * The attack ends when attackTimer, which starts at 1 and gains one per tick, reaches this
     * value.
     */
    private static final int    ATTACK_DURATION     = 45;    // 总攻击时长（约2.25秒）
    private static final int    ATTACK_CHARGE       = 10;    // 前摇：0.5 秒后冲跳
    /**
     * Set by endAttack; while it is above zero the attack goal's canUse refuses to start another
     * attack.
     */
    private static final int    ATTACK_COOLDOWN    = 60;    // 攻击冷却（ticks）

    /**
     * Ticks until the next hop may start; idle, chase and owner-follow hops all share it, and it
     * is saved to NBT.
     */
    private int jumpCooldown = 0;
    private int attackCooldown = 0;

    // 移动停留计时器（>0 时静止不跳）
    private int restTimer = 0;

    // 攻击计时（>0 表示正在攻击中）
    private int attackTimer = 0;
    // 攻击命中标记（每次攻击只判定一次命中）
    private boolean attackHit = false;
    // 是否已完成攻击冲跳
    private boolean attackLaunched = false;

    // 驯服相关
    @Nullable private UUID ownerUUID;
    // 提示信息的显示计时和对象
    private int hintClearTimer = 0;
    /**
     * Player whose action bar is blanked when hintClearTimer reaches zero.
     */
    @Nullable private UUID hintPlayerUUID;
    /**
     * Nonzero while post-teleport immunity lasts; it is not written to NBT.
     */
    private int teleportInvulnTimer = 0;

    public KabankeluEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        // Base experience dropped when this mob is killed by a player.
        this.xpReward = 6;
    }

    // =====================================================================
    // 属性
    // =====================================================================

    public static AttributeSupplier.Builder createAttributes() {
        // Movement speed is zero so vanilla walking moves nothing, and every hop sets velocity
        // directly. Knockback resistance 0.3 scales the knockback this mob takes by 0.7.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.0)   // 跳跃单独控制
                .add(Attributes.FOLLOW_RANGE, 16.0)
                .add(Attributes.ATTACK_DAMAGE, 4.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.3);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // All three bytes start at zero, meaning not attacking, untamed and follow mode. They must
        // be defined here before any get or set on entityData.
        builder.define(ATTACK_STATE, (byte) 0);
        builder.define(TAME_STATE, (byte) 0);
        builder.define(BEHAVIOR_MODE, (byte) 0);
    }

    // =====================================================================
    // 同步状态
    // =====================================================================

    private boolean isAttackingState() {
        // Any nonzero byte counts as attacking; mainAnim reads this on the client.
        return entityData.get(ATTACK_STATE) != 0;
    }

    private void setAttackingState(boolean attacking) {
        entityData.set(ATTACK_STATE, (byte) (attacking ? 1 : 0));
    }

    public int getBehaviorMode() { return entityData.get(BEHAVIOR_MODE); }
    /**
     * The modulo keeps non-negative stored values in 0 to 2; for example, a saved 4 becomes 1
     * (stay).
     */
    public void setBehaviorMode(int mode) { entityData.set(BEHAVIOR_MODE, (byte)(mode % 3)); }

    public String cycleBehaviorMode() {
        // Cycles follow (0) to stay (1) to wander (2) and back to follow, and returns the label
        // shown in the owner's action bar.
        int next = (getBehaviorMode() + 1) % 3;
        setBehaviorMode(next);
        return switch (next) {
            case 0  -> "跟随主人";
            case 1  -> "呆在原地";
            default -> "四处游走";
        };
    }

    /** 是否处于原地停留模式 */
    public boolean isStaying() {
        return getBehaviorMode() == 1;
    }

    public boolean isTame() { return entityData.get(TAME_STATE) != 0; }

    public void setTame(boolean tame) {
        entityData.set(TAME_STATE, (byte)(tame ? 1 : 0));
    }

    // OwnableEntity 接口
    @Nullable public UUID getOwnerUUID() { return ownerUUID; }
    public void setOwnerUUID(@Nullable UUID uuid) { this.ownerUUID = uuid; }

    @Nullable
    public LivingEntity getOwner() {
        if (ownerUUID == null) return null;
        // Looks up only players in this mob's level, so an offline owner or one in another
        // dimension yields null, and following and the death message are skipped.
        return level().getPlayerByUUID(ownerUUID);
    }

    // =====================================================================
    // 驯服
    // =====================================================================

    /**
     * 尝试驯服：用灰晶粉喂食后调用
     * @return true 表示本次成功
     */
    public boolean tryTame(Player player, ItemStack item) {
        // A mob that is already tame returns false without using the item. Otherwise one item is
        // consumed per attempt, success or not, except in creative mode.
        if (isTame()) return false;
        if (!player.getAbilities().instabuild) item.shrink(1);

        // nextInt(3) returns 0, 1 or 2, so each feeding succeeds with probability 1/3.
        if (random.nextInt(TAME_CHANCE_DENOMINATOR) == 0) {
            setTame(true);
            setOwnerUUID(player.getUUID());
            // Drops any current target so the newly tamed mob stops chasing, including the player
            // who tamed it.
            setTarget(null);
            setBehaviorMode(0);
            spawnTameParticles(true);
            // Advancements are granted only on the server, and each lookup that returns null is
            // skipped.
            if (player instanceof ServerPlayer sp && level() instanceof ServerLevel sl) {
                // 触发原版驯服动物进度
                AdvancementHolder adv = sl.getServer().getAdvancements()
                        .get(ResourceLocation.parse("minecraft:husbandry/tame_an_animal"));
                if (adv != null) {
                    sp.getAdvancements().award(adv, "tame_animal");
                }
                // 触发自定义进度
                AdvancementHolder customAdv = sl.getServer().getAdvancements()
                        .get(ResourceLocation.parse("reverse_mc:story/kabankelu_tamed"));
                if (customAdv != null) {
                    sp.getAdvancements().award(customAdv, "tamed");
                }
            }
            return true;
        } else {
            spawnTameParticles(false);
            return false;
        }
    }

    private void spawnTameParticles(boolean success) {
        // sendParticles is a ServerLevel method, so the casts below rely on this client-side
        // return.
        if (level().isClientSide) return;
        for (int i = 0; i < 7; i++) {
            // Small Gaussian offsets serve as the spread of each single particle; seven are sent,
            // hearts on success and smoke on failure.
            double dx = random.nextGaussian() * 0.02;
            double dy = random.nextGaussian() * 0.02;
            double dz = random.nextGaussian() * 0.02;
            if (success) {
                ((net.minecraft.server.level.ServerLevel) level()).sendParticles(
                        net.minecraft.core.particles.ParticleTypes.HEART,
                        getRandomX(1.0), getRandomY() + 0.5, getRandomZ(1.0),
                        1, dx, dy, dz, 0.0);
            } else {
                ((net.minecraft.server.level.ServerLevel) level()).sendParticles(
                        net.minecraft.core.particles.ParticleTypes.SMOKE,
                        getRandomX(1.0), getRandomY() + 0.5, getRandomZ(1.0),
                        1, dx, dy, dz, 0.0);
            }
        }
    }

    // =====================================================================
    // Goals
    // =====================================================================

    @Override
    protected void registerGoals() {
        // The attack goal holds the MOVE and LOOK flags, so the lower-priority look goals cannot
        // take the LOOK control while it runs.
        goalSelector.addGoal(1, new KabankeluAttackGoal(this));
        goalSelector.addGoal(3, new LookAtPlayerGoal(this, Player.class, 8.0f));
        goalSelector.addGoal(4, new RandomLookAroundGoal(this));

        // Retaliates against the last attacker, except that a tame mob ignores hits from its
        // owner.
        targetSelector.addGoal(1, new HurtByTargetGoal(this) {
            @Override
            public boolean canUse() {
                KabankeluEntity self = KabankeluEntity.this;
                // 驯服后不再反击主人
                if (self.isTame()) {
                    LivingEntity attacker = self.getLastHurtByMob();
                    if (attacker != null && attacker.getUUID().equals(self.getOwnerUUID())) {
                        return false;
                    }
                }
                return super.canUse();
            }
        });
        // Targets the nearest player, with line of sight required by the true argument; tame mobs
        // never pick players this way.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true) {
            @Override
            public boolean canUse() {
                // 驯服后不再主动攻击玩家
                if (KabankeluEntity.this.isTame()) return false;
                return super.canUse();
            }
        });
    }

    // =====================================================================
    // 右键喂食灰晶粉驯服
    // =====================================================================

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack item = player.getItemInHand(hand);

        // 喂食灰晶粉尝试驯服（未驯服时）
        if (!isTame() && item.getItem() instanceof DustItem) {
            // Any player may feed an untamed mob. The swing shows on both sides, while the sound
            // and the tame roll run only on the server.
            player.swing(hand);
            if (!level().isClientSide) {
                level().playSound(null, blockPosition(),
                        net.minecraft.sounds.SoundEvents.GENERIC_EAT,
                        net.minecraft.sounds.SoundSource.NEUTRAL, 0.6f, 1.0f);
                tryTame(player, item);
            }
            // SUCCESS is returned on both sides, so the click is consumed instead of falling
            // through to the default interaction.
            return InteractionResult.SUCCESS;
        }

        // 已驯服：手持灰晶粉 → 加血
        if (isTame() && player.getUUID().equals(ownerUUID)) {
            // Only the owner can heal. Dust offered at full health is not eaten, and the click
            // then falls through to the sneak check.
            if (item.getItem() instanceof DustItem && getHealth() < getMaxHealth()) {
                player.swing(hand);
                if (!level().isClientSide) {
                    level().playSound(null, blockPosition(),
                            net.minecraft.sounds.SoundEvents.GENERIC_EAT,
                            net.minecraft.sounds.SoundSource.NEUTRAL, 0.6f, 1.0f);
                    if (!player.getAbilities().instabuild) item.shrink(1);
                    // Restores 4 health, which heal caps at max health.
                    this.heal(4.0f);
                    for (int i = 0; i < 5; i++) {
                        ((net.minecraft.server.level.ServerLevel) level()).sendParticles(
                                net.minecraft.core.particles.ParticleTypes.HEART,
                                getRandomX(1.0), getRandomY() + 0.5, getRandomZ(1.0),
                                1, 0.0, 0.1, 0.0, 0.0);
                    }
                }
                return InteractionResult.SUCCESS;
            }
            // 潜行右键 → 切换行为模式
            if (player.isShiftKeyDown()) {
                player.swing(hand);
                if (!level().isClientSide) {
                    // Cycles the mode. Entering stay mode also drops the target, because aiStep
                    // will no longer move the mob toward it.
                    String modeName = cycleBehaviorMode();
                    // 原地停留模式下清除攻击目标
                    if (isStaying()) {
                        setTarget(null);
                    }
                    player.displayClientMessage(
                            Component.literal("卡邦克鲁：" + modeName), true);
                    // 设置提示计时：20 tick 后清除动作栏提示
                    this.hintClearTimer = 20;
                    this.hintPlayerUUID = player.getUUID();
                }
                return InteractionResult.SUCCESS;
            }
        }

        // Every other case, including a non-owner clicking a tamed mob, gets the default mob
        // interaction.
        return super.mobInteract(player, hand);
    }

    // =====================================================================
    // 跳跃AI
    // =====================================================================

    @Override
    public void aiStep() {
        super.aiStep();
        // Everything below runs only on the server; the client just sees the synced velocity and
        // state.
        if (level().isClientSide) return;

        // ===== 提示清除计时 =====
        if (hintClearTimer > 0) {
            // After 20 ticks the action bar is overwritten with an empty message, if that player
            // is still in this level.
            hintClearTimer--;
            // 提示计时结束后清除ActionBar提示
            if (hintClearTimer == 0 && hintPlayerUUID != null) {
                net.minecraft.world.entity.player.Player p = level().getPlayerByUUID(hintPlayerUUID);
                if (p != null) {
                    p.displayClientMessage(Component.literal(""), true);
                }
                hintPlayerUUID = null;
            }
        }

        // ===== 传送无敌计时 =====
        if (teleportInvulnTimer > 0) {
            // Both the vanilla invulnerable flag and the hurt override block damage until this
            // reaches zero.
            teleportInvulnTimer--;
            if (teleportInvulnTimer == 0) setInvulnerable(false);
        }

        // All three countdowns tick before the early returns below, so they keep running in stay
        // mode and during attacks.
        if (jumpCooldown > 0) jumpCooldown--;
        if (attackCooldown > 0) attackCooldown--;
        if (restTimer > 0) restTimer--;

        // 原地停留模式：原地不动
        if (isStaying()) {
            // Horizontal speed is zeroed every tick but vertical speed is kept, so a staying mob
            // still falls.
            setDeltaMovement(0, getDeltaMovement().y, 0);
            return;
        }

        // 攻击进行中：优先执行攻击逻辑，跳过跳跃AI
        if (attackTimer > 0) {
            // tickAttack controls all movement until endAttack resets attackTimer to zero.
            tickAttack();
            return;
        }

        LivingEntity target = getTarget();
        // A dead target counts as no target.
        boolean hasTarget = target != null && target.isAlive();

        // 驯服跟随：不以攻击为优先
        if (isTame() && getBehaviorMode() == 0) {
            // Following applies only to tamed mobs in mode 0; wander mode (2) uses the untamed
            // hopping below.
            net.minecraft.world.entity.LivingEntity owner = getOwner();
            if (owner != null && owner.isAlive()) {
                double distToOwner = this.distanceTo(owner);
                // Beyond 14 blocks the mob teleports to a random point within one block of the
                // owner on X and Z, at the owner's Y. Between 6 and 14 blocks it hops toward the
                // owner once it is on the ground and off cooldown, and otherwise waits.
                if (distToOwner > TELEPORT_DIST) {
                    // 瞬移到主人旁边
                    this.teleportTo(owner.getX() + (random.nextDouble() - 0.5) * 2,
                            owner.getY(),
                            owner.getZ() + (random.nextDouble() - 0.5) * 2);
                    this.teleportInvulnTimer = TELEPORT_INVULN_TICKS;
                    this.setInvulnerable(true);
                } else if (distToOwner > FOLLOW_DIST && onGround() && jumpCooldown <= 0) {
                    // The return keeps this follow hop from being replaced by a move hop in the
                    // same tick.
                    jumpTowards(owner.position());
                    jumpCooldown = CHASE_COOLDOWN + random.nextInt(6);
                    return;
                }
                // Without a target, a tamed follower never makes idle hops; with one, control
                // falls through to chasing.
                if (!hasTarget) return; // 无攻击目标时只保持跟随行为
            }
        }

        // 有目标时重置静止计时器，确保能追击
        if (hasTarget) {
            // Clearing the rest timer lets a resting mob react to a new target at once.
            restTimer = 0;
        }

        // A hop starts only on the ground, once both the jump cooldown and the rest have run out.
        if (onGround() && jumpCooldown <= 0 && restTimer <= 0) {
            doMoveJump();

            if (hasTarget) {
                jumpCooldown = CHASE_COOLDOWN + random.nextInt(6);
            } else {
                // 随机跳跃后有一定概率安静停留一阵
                jumpCooldown = MOVE_COOLDOWN + random.nextInt(10);
                if (random.nextFloat() < 0.4f) {
                    // 40% of idle hops are followed by a 20 to 44 tick rest that also holds back
                    // the next hop. For example, with a cooldown of 35 and a rest of 40, the next
                    // hop comes after 40 ticks.
                    restTimer = IDLE_REST_MIN + random.nextInt(IDLE_REST_MAX - IDLE_REST_MIN);
                }
            }
        }
    }

    /** 向指定方向跳跃 */
    private void jumpTowards(Vec3 targetPos) {
        // The direction is flattened to the horizontal plane and renormalized, so a height
        // difference does not shorten the hop.
        Vec3 dir = targetPos.subtract(position()).normalize();
        dir = new Vec3(dir.x, 0.0, dir.z).normalize();

        // Yaw comes from atan2(-x, z): heading +Z gives 0 degrees and heading +X gives -90.
        float yaw = (float) Math.toDegrees(Math.atan2(-dir.x, dir.z));
        setYRot(yaw);
        setYBodyRot(yaw);

        // Upward speed from v = sqrt(2gh) with g = 0.08 per tick: a height of 0.3 gives about
        // 0.22. Horizontal speed is the chase speed, even when following the owner.
        double vy = Math.sqrt(2 * 0.08 * MOVE_JUMP_HEIGHT);
        setDeltaMovement(dir.x * CHASE_SPEED, vy, dir.z * CHASE_SPEED);
        // Flags the velocity change for syncing to clients.
        this.hasImpulse = true;
    }

    /** 每次移动跳跃重新随机方向 */
    private void doMoveJump() {
        LivingEntity target = getTarget();
        boolean chasing = target != null && target.isAlive();

        Vec3 dir;
        if (chasing) {
            dir = target.position().subtract(position()).normalize();
            dir = new Vec3(dir.x, 0.0, dir.z).normalize();
        } else {
            // 完全随机方向
            float angle = (float) (random.nextFloat() * Math.PI * 2);
            // A uniform angle in [0, 2π) gives a unit horizontal vector through sin and cos, so no
            // normalizing is needed.
            dir = new Vec3(Math.sin(angle), 0.0, Math.cos(angle));
        }

        // 朝向跳跃方向
        float yaw = (float) Math.toDegrees(Math.atan2(-dir.x, dir.z));
        setYRot(yaw);
        setYBodyRot(yaw);

        // Chasing hops are faster (0.26) than idle ones (0.18), and both use the same low jump
        // height.
        double speed = chasing ? CHASE_SPEED : MOVE_SPEED;
        double vy = Math.sqrt(2 * 0.08 * MOVE_JUMP_HEIGHT);
        setDeltaMovement(dir.x * speed, vy, dir.z * speed);
        this.hasImpulse = true;
    }

    // =====================================================================
    // 攻击逻辑
    // =====================================================================

    /** 每 tick 执行攻击流程 */
    private void tickAttack() {
        // The increment comes first and start sets the timer to 1, so the lunge fires on the ninth
        // call (value 10) and the attack ends on the 44th call (value 45).
        attackTimer++;
        LivingEntity target = getTarget();

        // 前摇阶段：朝向目标
        if (!attackLaunched && target != null && target.isAlive()) {
            // During the charge the mob keeps turning toward a live target.
            faceTowards(target.position());
        }

        // 前摇结束：冲向目标
        if (!attackLaunched && attackTimer >= ATTACK_CHARGE) {
            // Launch is marked even without a live target; the lunge is then skipped, but the
            // attack still runs its full duration.
            attackLaunched = true;
            if (target != null && target.isAlive()) {
                // 朝目标冲跳
                Vec3 dir = target.position().subtract(position()).normalize();
                dir = new Vec3(dir.x, 0.0, dir.z).normalize();
                faceTowards(target.position());

                // 大跳跃向目标弹去
                double vy = Math.sqrt(2 * 0.08 * ATTACK_JUMP_HEIGHT);
                // The lunge replaces the current velocity with a high jump toward the target.
                setDeltaMovement(dir.x * ATTACK_SPEED, vy, dir.z * ATTACK_SPEED);
                this.hasImpulse = true;
            }
        }

        // 命中判定：冲跳后到目标身边时判定一次
        if (attackLaunched && !attackHit && target != null && target.isAlive()) {
            // A hit needs overlapping bounding boxes on some tick after launch. attackHit allows
            // one hit per attack, and a miss deals no damage.
            if (this.getBoundingBox().intersects(target.getBoundingBox())) {
                performAttackHit(target);
            }
        }

        // 攻击结束
        if (attackTimer >= ATTACK_DURATION) {
            endAttack();
        }
    }

    /** 面向目标（保持水平朝向） */
    private void faceTowards(Vec3 targetPos) {
        // Uses the same flattened yaw as the hop methods, without changing velocity.
        Vec3 dir = targetPos.subtract(position()).normalize();
        dir = new Vec3(dir.x, 0.0, dir.z).normalize();
        float yaw = (float) Math.toDegrees(Math.atan2(-dir.x, dir.z));
        setYRot(yaw);
        setYBodyRot(yaw);
    }

    /** 攻击命中：造成伤害 + 双方反弹 */
    private void performAttackHit(LivingEntity target) {
        // Set first so the hit cannot repeat on later ticks of this attack.
        attackHit = true;

        // 造成伤害
        target.hurt(this.damageSources().mobAttack(this), ATTACK_DAMAGE);

        // 击退目标（水平方向）
        Vec3 knockDir = target.position().subtract(position()).normalize();
        // knockback pushes away from the (x, z) it is given, so the negated mob-to-target
        // direction pushes the target away from this mob, at strength 0.4.
        target.knockback(0.4f, -knockDir.x, -knockDir.z);

        // 自身向与目标相反的方向弹开
        Vec3 recoilDir = position().subtract(target.position()).normalize();
        recoilDir = new Vec3(recoilDir.x, 0.0, recoilDir.z).normalize();
        // The recoil replaces the lunge velocity, bouncing the mob back at 0.35 horizontally and
        // 0.2 upward.
        setDeltaMovement(recoilDir.x * RECOIL_SPEED, RECOIL_UP, recoilDir.z * RECOIL_SPEED);
        this.hasImpulse = true;

        // 音效
        level().playSound(null, blockPosition(),
                SoundEvents.SLIME_ATTACK, SoundSource.HOSTILE,
                0.6f, 0.8f + random.nextFloat() * 0.3f);
    }

    /** 结束攻击，进入冷却 */
    private void endAttack() {
        // Zeroing attackTimer makes the goal's canContinueToUse return false, which stops
        // KabankeluAttackGoal.
        attackTimer = 0;
        attackHit = false;
        attackLaunched = false;
        setAttackingState(false);
        attackCooldown = ATTACK_COOLDOWN;
    }

    // =====================================================================
    // 声音
    // =====================================================================

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        // 跳跃型，不播放步行音
    }

    // =====================================================================
    // 生成组大小（最多8只）
    // =====================================================================

    @Override
    public int getMaxSpawnClusterSize() {
        // Caps how many of these mobs spawn together in one group.
        return 8;
    }

    @Override
    public boolean requiresCustomPersistence() {
        // Tamed mobs are kept from despawning.
        return isTame() || super.requiresCustomPersistence();
    }

    @Override
    protected boolean shouldDespawnInPeaceful() {
        // Tamed mobs also stay when the difficulty is peaceful.
        return !isTame() && super.shouldDespawnInPeaceful();
    }

    // =====================================================================
    // 生成时初始化
    // =====================================================================

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType reason,
                                        @Nullable SpawnGroupData spawnData) {
        // 初始随机延迟，避免同时跳
        this.jumpCooldown = random.nextInt(30);
        return super.finalizeSpawn(level, difficulty, reason, spawnData);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // During teleport immunity, all damage is rejected before any vanilla handling.
        if (teleportInvulnTimer > 0) return false;
        return super.hurt(source, amount);
    }

    @Override
    public void die(DamageSource cause) {
        // 死亡时通知主人（仅驯服状态下）
        if (!level().isClientSide && isTame()) {
            net.minecraft.world.entity.LivingEntity owner = getOwner();
            if (owner != null) {
                // The owner, if found in this level, receives the death message built by the
                // combat tracker.
                owner.sendSystemMessage(getCombatTracker().getDeathMessage());
            }
        }
        super.die(cause);
    }

    // =====================================================================
    // 存读档
    // =====================================================================

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only cooldowns, tame state, mode and owner are saved; attack progress and the teleport
        // and hint timers start from zero after loading.
        tag.putInt("JumpCooldown", jumpCooldown);
        tag.putInt("AttackCooldown", attackCooldown);
        tag.putInt("RestTimer", restTimer);
        tag.putBoolean("Tame", isTame());
        tag.putInt("BehaviorMode", getBehaviorMode());
        if (ownerUUID != null) tag.putUUID("Owner", ownerUUID);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        jumpCooldown = tag.getInt("JumpCooldown");
        attackCooldown = tag.getInt("AttackCooldown");
        restTimer = tag.getInt("RestTimer");
        // Missing keys read as 0 or false, so data without them loads as an untamed mob in follow
        // mode.
        setTame(tag.getBoolean("Tame"));
        setBehaviorMode(tag.getInt("BehaviorMode"));
        // The owner is written only when set; if the key is absent, the field keeps its current
        // value.
        if (tag.hasUUID("Owner")) ownerUUID = tag.getUUID("Owner");
    }

    // =====================================================================
    // 动画
    // =====================================================================

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A controller named main with a 2-tick transition, which GeckoLib polls through mainAnim.
        controllers.add(new AnimationController<>(this, "main", 2, this::mainAnim));
    }

    private PlayState mainAnim(AnimationState<KabankeluEntity> state) {
        // Checked in priority order: synced attack state, then airborne, then standing. The attack
        // clip plays once and the others loop.
        if (isAttackingState()) {
            return state.setAndContinue(RawAnimation.begin().thenPlay("attack"));
        }
        if (!onGround()) {
            // 跳跃中
            return state.setAndContinue(RawAnimation.begin().thenLoop("move"));
        }
        // 静止
        return state.setAndContinue(RawAnimation.begin().thenLoop("standby"));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    // =====================================================================
    // 攻击 Goal
    // =====================================================================

    public static class KabankeluAttackGoal extends Goal {
        private final KabankeluEntity mob;

        public KabankeluAttackGoal(KabankeluEntity mob) {
            this.mob = mob;
            // The MOVE and LOOK flags keep other goals that need those controls from running
            // during an attack.
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity target = mob.getTarget();
            // Starts only for a live target within 2 blocks, off attack cooldown and on the
            // ground, so an attack never begins mid-hop.
            if (target == null || !target.isAlive()) return false;
            if (mob.attackCooldown > 0) return false;
            if (!mob.onGround()) return false;
            return mob.distanceTo(target) <= ATTACK_TRIGGER_DIST;
        }

        @Override
        public void start() {
            // Setting attackTimer to 1 hands control to tickAttack in aiStep; the flags are reset
            // so the new attack can launch and hit.
            mob.attackTimer = 1;
            mob.attackHit = false;
            mob.attackLaunched = false;
            // Syncing the state byte lets the client switch to the attack animation.
            mob.setAttackingState(true);
            // 立即朝向目标
            LivingEntity target = mob.getTarget();
            if (target != null) {
                mob.faceTowards(target.position());
            }
        }

        @Override
        public boolean canContinueToUse() {
            // Keeps running until endAttack zeroes attackTimer after the full duration.
            return mob.attackTimer > 0;
        }

        @Override
        public void stop() {
            // Skips a second endAttack after a normal finish. If the selector stops the goal
            // early, this still resets the state and applies the cooldown.
            if (mob.attackTimer > 0) {
                mob.endAttack();
            }
        }
    }
}
