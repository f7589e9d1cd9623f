/*
 * Runs a hovering companion mob that follows its owner, attacks hostile mobs near the owner with
 * three timed skills, and returns to the owner through a delayed teleport. All behaviour runs
 * server-side in tick. Each tick counts down skill cooldowns, then takes the first case that
 * applies: an active cast, a pending teleport, a return check, or hovering followed by target pick
 * and skill start. A cast is a small state machine driven by game ticks since castStartTick. Its
 * start and end send packets to every player in the dimension and flip the synced casting flag.
 * Owner, charge and the saved item are stored in the save data; entity ids such as the hunt target
 * are not restored.
 */
package cn.lanvovik.reverse_mc.entity;

import cn.lanvovik.reverse_mc.item.ModItems;
import cn.lanvovik.reverse_mc.network.AppleSkillAnchorPayload;
import cn.lanvovik.reverse_mc.network.AppleTeleportFxPayload;
import cn.lanvovik.reverse_mc.network.FlambergeSkillPayload;
import cn.lanvovik.reverse_mc.sound.ModSounds;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * APPLe —— 跟随主人的悬浮苹果
 *
 * 行为：悬浮在主人头顶附近（微微起伏），用技能攻击主人周围的怪物。
 * 距离主人过远或视线被切断时，闪现（传送）返回主人身边。
 * 死亡时掉落一个跟初始完全相同的苹果物品。
 * 技能：冷却按各自计时器走，但任一技能出手后要等动画时长加 CAST_GAP_TICKS 才能再出手。
 */
public class AppleEntity extends Mob {

    // ========== 悬浮移动参数 ==========

    // 上浮越靠近目标高度越慢（步长按距离缩放）；
    // 真正的护主靠水平环绕 + 到点回传，不靠钻到身上
    private static final double HOVER_ABOVE_EYE    = 0.8;
    /**
     * Vertical bob is sin(gameTime / 40 · 2π) · amplitude, so one full bob cycle takes 40 ticks
     * and moves ±0.2 blocks in the casual state.
     */
    private static final double BOB_AMPLITUDE      = 0.2;
    private static final double BOB_PERIOD         = 40.0;
    // 玩家随意状态：水平跟着玩家走、在较宽的环里散步
    private static final double HOVER_R_MIN        = 2.5;    // 随意时与玩家最小水平距离
    /**
     * Wander goals are picked at a radius drawn uniformly between the min and max, so a casual
     * goal lies 2.5 to 4.0 blocks from the owner.
     */
    private static final double HOVER_R_MAX        = 4.0;    // 随意时与玩家最大水平距离
    // 警戒状态（潜行 / 疾跑 / 受伤）：贴得更近更紧，挂得更高，起伏更小
    private static final double ALERT_R_MIN        = 1.8;
    /**
     * Alert radii are used whenever ownerAlert returns true, re-evaluated every hover tick.
     */
    private static final double ALERT_R_MAX        = 2.8;

    // ========== 传送参数 ==========

    private static final double TELEPORT_DIST      = 12.0;  // 距主人 ≥12 格 → 返回
    /**
     * Counts down only in ticks where the owner is near, so time spent with the owner absent or in
     * another level does not shorten it.
     */
    private static final int    TELEPORT_COOLDOWN  = 30;    // 返回后的自由时间，期间可正常发技能

    // ========== 战斗参数 ==========

    private static final double ATTACK_RANGE = 10.0;
    // 技能动画结束后的额外停顿
    private static final int    CAST_GAP_TICKS = 6;

    // ========== 状态 ==========

    private UUID ownerUuid;
    /**
     * Holds a private copy of the item the mob was spawned from; empty means the default apple
     * item is dropped instead.
     */
    private ItemStack savedStack = ItemStack.EMPTY;  // 用于死亡掉落完全相同苹果
    /**
     * Index i holds the remaining cooldown in ticks of skill i + 1, decremented once per server
     * tick including ticks spent casting or teleporting.
     */
    private int[] skillCds = new int[3];
    private int charge = 0;            // 蓄力层数(0-5)：1/2每发自增，3耗尽清0
    /**
     * Non-zero means tick hands control to tickCast and skips movement, targeting and teleport
     * checks until the cast duration has passed.
     */
    private int castSkill  = 0;        // 施法中技能编号 1/2/3，0=未施法
    // 目标与锚点全用ID/快照
    private int  castTargetId  = -1;   // 选中的目标实体ID
    /**
     * Set from outside through keepHunting; resolveHuntTarget validates and may reset it each time
     * targets are acquired.
     */
    private int  huntTargetId  = -1;   // 主人定的追击目标（-1=无）；死亡/过远时清除
    private long castStartTick = 0;    // 施法起始tick（算阶段用）
    /**
     * Used as the skill anchor when the target dies mid-cast, so area skills keep hitting the same
     * spot.
     */
    private Vec3 castAnchor = null;    // 锚点快照：目标消失后沿用
    /**
     * Pre-decremented in acquireTarget; the entity scan runs only when it reaches zero or below,
     * then is reset to 10.
     */
    private int  scanCooldown  = 0;    // 找目标的节流
    /**
     * Ticks left before a new skill may start; set to the skill animation length plus
     * CAST_GAP_TICKS.
     */
    private int castGap        = 0;
    private boolean frozenByCast = false;

    // ========== 传送协议 ==========

    private int   teleportCooldown  = 0;
    /**
     * Set to 3 when a return starts; tick does nothing else while it is positive.
     */
    private int   teleportDelay     = 0;   // >0=等待瞬移，减到0时瞬移到落点
    private Vec3  pendingTeleportPos = null; // 决定传送时预选的落点

    // ========== 悬浮相位（堆叠的苹果错开相位不齐刷）==========

    private final double phaseAngle = Math.abs(getUUID().getMostSignificantBits()) % 628L / 100.0;
    // 爬升过滤（反回弹术）：累计上升 > 阈值时清除竖直速度，防止碰壁被顶上去
    private double riseAccum = 0;
    /**
     * NaN marks that no height has been recorded yet, so the first clampRise call sees zero
     * change.
     */
    private double prevY     = Double.NaN;
    // 主人视线检测（间隔检，省 raycast）
    private int    losCheckCooldown = 0;
    // 平时漫游：在主人周围的环内选点走，走到后停一会再走
    private Vec3 wanderGoal = null;
    private int  wanderWait = 0;

    /**
     * Synced to clients so they can read the casting state through isCasting; the server sets it
     * true at cast start and false when the cast ends.
     */
    private static final EntityDataAccessor<Boolean> DATA_CASTING =
            SynchedEntityData.defineId(AppleEntity.class, EntityDataSerializers.BOOLEAN);

    public AppleEntity(EntityType<? extends AppleEntity> type, Level level) {
        super(type, level);
        // With gravity off, all height changes come from the explicit move calls in the hover
        // code.
        this.setNoGravity(true);            // 不重力，悬浮
        this.setPersistenceRequired();      // 永不自然消失
        this.setCustomName(Component.literal("APPLe"));
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 40.0)
                .add(Attributes.MOVEMENT_SPEED, 0.0)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.ATTACK_DAMAGE, 0.0)     // 不打主人
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    // ========== DATA SLOTS ==========

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_CASTING, false);
    }

    public UUID getOwnerUuid() { return ownerUuid; }
    public void setOwnerUuid(UUID uuid) { this.ownerUuid = uuid; }

    /**
     * Copies the stack so later changes to the caller's stack cannot alter what is dropped on
     * death.
     */
    public void setSavedStack(ItemStack stack) { this.savedStack = stack.isEmpty() ? ItemStack.EMPTY : stack.copy(); }
    /**
     * Returns a fresh copy each call, so the stored stack is never handed out and consumed.
     */
    public ItemStack restoreItemStack() { return savedStack.isEmpty() ? new ItemStack(ModItems.APPLE.get()) : savedStack.copy(); }

    public boolean isCasting() { return entityData.get(DATA_CASTING); }

    /**
     * Accepts any id; validity (alive, not a player, not another apple, within 48 blocks) is only
     * checked later in resolveHuntTarget.
     */
    public void keepHunting(int targetId) { this.huntTargetId = targetId; }

    // ========== 不可被主人伤害（仅主人；其他玩家/生物/马可打）==========

    @Override
    public boolean hurt(net.minecraft.world.damagesource.DamageSource source, float amount) {
        // Only the server rejects owner damage; on the client the call falls through to the normal
        // handling.
        if (!level().isClientSide && isHarmFromOwner(source)) return false;
        return super.hurt(source, amount);
    }

    private boolean isHarmFromOwner(net.minecraft.world.damagesource.DamageSource source) {
        if (ownerUuid == null) return false;
        if (!(level() instanceof ServerLevel sl)) return false;
        Player owner = sl.getPlayerByUUID(ownerUuid);
        if (owner == null || !owner.isAlive()) return false;
        // Checking both the direct and the causing entity also blocks damage the owner deals
        // indirectly, such as through a projectile whose causing entity is the owner.
        return source.getDirectEntity() == owner || source.getEntity() == owner;
    }

    /** 追击目标：在册则返回实体，否则返回 null 并清除（死亡/移除/越追越远）。 */
    private LivingEntity resolveHuntTarget(ServerLevel sl) {
        if (huntTargetId == -1) return null;
        // A stale id may now point at no entity or at a different entity, so the type and liveness
        // checks run before the id is trusted.
        if (!(sl.getEntity(huntTargetId) instanceof LivingEntity le)
                || !le.isAlive() || le instanceof Player || le instanceof AppleEntity) {
            huntTargetId = -1;
            return null;
        }
        // 48 squared is 2304; a target between 26 and 48 blocks away is kept here but
        // acquireTarget will not pick it.
        if (distanceToSqr(le) > 48.0 * 48.0) {   // 越追越远视作放弃
            huntTargetId = -1;
            return null;
        }
        return le;
    }

    // ========== 持久化 ==========

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (ownerUuid != null) tag.putUUID("AppleOwner", ownerUuid);
        tag.putInt("AppleCharge", charge);
        // Written for completeness, but readAdditionalSaveData ignores it because entity ids are
        // reassigned on load.
        tag.putInt("AppleHuntTarget", huntTargetId);
        if (!savedStack.isEmpty()) {
            tag.put("AppleItem", savedStack.save(registryAccess()));
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.hasUUID("AppleOwner")) ownerUuid = tag.getUUID("AppleOwner");
        charge = tag.getInt("AppleCharge");
        huntTargetId = -1;   // 实体ID加载后会重新分配，存档里的追击目标不沿用
        if (tag.contains("AppleItem")) {
            // If parsing fails the saved stack stays as it was, and a later death drops the
            // default apple.
            ItemStack.parse(registryAccess(), tag.getCompound("AppleItem"))
                    .ifPresent(s -> savedStack = s);
        }
        // The name is set again after loading so a stored name cannot replace it.
        this.setCustomName(Component.literal("APPLe"));
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) { return false; }

    /**
     * Overriding push with an empty body means external push calls never change this mob's
     * velocity.
     */
    @Override
    public void push(double x, double y, double z) { /* 不可推 */ }

    // ========== TICK ==========

    @Override
    public void tick() {
        super.tick();
        // Clients only run the base entity tick; all decisions and packets come from the server.
        if (level().isClientSide) return;

        // Cooldowns run before every early return below, so they keep counting during casts and
        // teleport waits.
        decrementCooldowns();
        ServerLevel sl = (ServerLevel) level();

        // 施法中：完全不移动，走施法流程
        if (castSkill != 0) {
            // While casting the mob does not move or look for new targets; tickCast alone decides
            // when the cast ends.
            tickCast(sl);
            return;
        }

        // 传送等待中：到点瞬移，并在落点发 FX 包
        if (teleportDelay > 0) {
            teleportDelay--;
            if (teleportDelay <= 0 && pendingTeleportPos != null) {
                moveTo(pendingTeleportPos.x, pendingTeleportPos.y, pendingTeleportPos.z,
                        this.getYRot(), this.getXRot());
                setDeltaMovement(Vec3.ZERO);
                // The arrival effect is sent before pendingTeleportPos is cleared, because
                // broadcastTeleportFx reads that field to place the effect at the landing point.
                broadcastTeleportFx(sl, false);
                pendingTeleportPos = null;
                teleportCooldown = TELEPORT_COOLDOWN;
                // Resetting the climb counter stops the teleport's height jump from being counted
                // as a rise by clampRise.
                riseAccum = 0;     // 落点高度重置爬升计
            }
            return;
        }

        Player owner = ownerUuid == null ? null : sl.getPlayerByUUID(ownerUuid);
        // The owner counts as near only when online in this same level and alive; distance is not
        // part of this check.
        boolean ownerNear = owner != null && owner.isAlive() && owner.level() == level();

        if (ownerNear && teleportCooldown > 0) teleportCooldown--;

        // 传调判定（传完至少满CD自由行动）
        // ① 距离≥12：必传调
        // ② 与主人的视线被方块挡住：传调
        if (ownerNear && teleportCooldown <= 0 && shouldReturnNow(sl, owner)) {
            startTeleportReturn(sl, owner);
            return;
        }

        // Hovering runs even without a near owner, but then only bobs in place, and no targeting
        // or casting follows.
        hoverNearOwner(sl, owner, ownerNear);

        if (ownerNear) {
            if (castGap > 0) castGap--;
            // A new target is picked and a cast tried only once the gap since the previous cast
            // has run out.
            if (castGap <= 0) {
                LivingEntity target = acquireTarget(sl, owner);
                tryCastSkill(sl, target);
            }
        }
    }

    /** 该传调了吗：距离达 12；或和主人视线被方块挡住（间隔检测）。 */
    private boolean shouldReturnNow(ServerLevel sl, Player owner) {
        double dx = owner.getX() - getX();
        double dy = owner.getEyeY() - getY();
        double dz = owner.getZ() - getZ();
        // Compares squared distance from the mob's feet to the owner's eyes with 144, so 12 blocks
        // or more forces a return without any raycast.
        if (dx * dx + dy * dy + dz * dz >= TELEPORT_DIST * TELEPORT_DIST) return true;   // ① 真出界
        // Pre-decrement: with the counter at 0 the check runs at once, then the next 19 calls skip
        // the raycast.
        if (--losCheckCooldown > 0) return false;
        losCheckCooldown = 20;                                                            // 间隔检，省每tick raycast
        // ② 视线被阻
        Vec3 from = position().add(0, 0.5, 0);
        Vec3 to = owner.position().add(0, owner.getEyeHeight(), 0);
        double dist = from.distanceTo(to);
        if (dist < 0.001) return false;
        BlockHitResult hit = sl.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        // A block only counts if it is hit more than 0.5 blocks before the owner's eye, so a
        // surface right at the end point does not trigger a return.
        return hit.getType() == HitResult.Type.BLOCK && hit.getLocation().distanceTo(from) < dist - 0.5;
    }

    /** 决定传调：FX在APPLe原位播一次，排程延后瞬移(落点再播一次)。 */
    private void startTeleportReturn(ServerLevel sl, Player owner) {
        broadcastTeleportFx(sl, true);
        // Teleporting back drops any hunt target, so the mob will not rush off to it again right
        // after landing.
        huntTargetId = -1;   // 传调=追击作罢
        pendingTeleportPos = pickTeleportLanding(sl, owner);
        // Three ticks of waiting give clients time to play the vanish effect before the position
        // jumps.
        teleportDelay = 3;            // ~0.15秒后瞬移
        setDeltaMovement(Vec3.ZERO);
    }

    /** 落点=从主人背后左右交替扫描的第一个"能容身+主人看得见"的位置。
     *  都不行则落在主人正上方。 */
    private Vec3 pickTeleportLanding(ServerLevel sl, Player owner) {
        // Landing height is 0.8 above the owner's eyes plus a random offset in ±0.15.
        double y = owner.getEyeY() + HOVER_ABOVE_EYE + (sl.random.nextDouble() - 0.5) * 0.3;
        double back = Math.toRadians(owner.getYRot() + 180.0);   // 主人背后方向
        Vec3 eye = owner.getEyePosition(1.0F);
        for (int k = 0; k < 12; k++) {
            // Trace: k = 0 and 1 both give 0, then k = 2, 3 give +0.35, −0.35, up to k = 11 giving
            // −1.75 radians. The second try repeats the straight-back angle with a new random
            // radius.
            double spread = (k == 0 ? 0 : (k % 2 == 0 ? (k / 2) : -(k / 2)) * 0.35);   // ±0,±0.35,±0.7,±1.05,±1.4,±1.75(≈±100度)
            double ang = back + spread;
            double r = 1.5 + sl.random.nextDouble();
            double ox = owner.getX() + Math.cos(ang) * r;
            double oz = owner.getZ() + Math.sin(ang) * r;
            // A spot must be an air block, give the mob's moved bounding box no collisions, and be
            // visible from the owner's eyes.
            if (sl.getBlockState(BlockPos.containing(ox, y, oz)).isAir()
                    && sl.noCollision(this, getBoundingBox().move(ox - getX(), y - getY(), oz - getZ()))
                    && hasLineOfSight(sl, eye, new Vec3(ox, y, oz))) {
                return new Vec3(ox, y, oz);
            }
        }
        // This fallback directly above the owner is not checked for collision or sight.
        return new Vec3(owner.getX(), y, owner.getZ());
    }

    private void broadcastTeleportFx(ServerLevel sl, boolean vanish) {
        Vec3 p = position();
        // The vanish effect is placed at mid-height of the bounding box; the arrival effect uses
        // the landing point's height as is.
        double fxY = p.y + getBbHeight() * 0.5;
        if (!vanish && pendingTeleportPos != null) {
            p = pendingTeleportPos;     // 落点处
            fxY = p.y;
        }
        // The last payload flag is true for arrival and false for vanish, and the packet goes to
        // every player in this dimension.
        PacketDistributor.sendToPlayersInDimension(sl,
                new AppleTeleportFxPayload(p.x, fxY, p.z, !vanish),
                new net.minecraft.network.protocol.common.custom.CustomPacketPayload[0]);
    }

    // ========== 悬浮 ==========

    private void hoverNearOwner(ServerLevel sl, Player owner, boolean ownerNear) {
        long gt = sl.getGameTime();
        if (!ownerNear) {
            // 主人不在：飘在原地
            double bob = Math.sin(gt / BOB_PERIOD * Math.PI * 2.0) * BOB_AMPLITUDE;
            // With the owner absent the target is only bob · 0.3 away (at most 0.06 blocks), so
            // smoothMoveY makes small steps of up to 0.018.
            smoothMoveY(getY() + bob * 0.3, 0.08);
            clampRise(getY());
            return;
        }
        double eyeY = owner.getEyeY();
        // 警戒态：潜行 / 疾跑 / 正受伤 —— 贴得更紧、起伏更小
        boolean alert = ownerAlert(owner);
        double rMin = alert ? ALERT_R_MIN : HOVER_R_MIN;
        double rMax = alert ? ALERT_R_MAX : HOVER_R_MAX;
        // 警戒态挂得略高
        double centerAbove = alert ? Math.min(1.0, 0.92) : HOVER_ABOVE_EYE;
        double amp = alert ? 0.15 : BOB_AMPLITUDE;
        double bob = Math.sin(gt / BOB_PERIOD * Math.PI * 2.0) * amp;
        double targetY = eyeY + centerAbove + bob;

        // —— 启动期（前 10 tick）：只向下靠拢到悬浮高度，不漫游
        if (tickCount < 10) {
            double dy = (eyeY + centerAbove) - getY();
            // During the first 10 ticks the mob only moves down, at most 0.4 blocks per tick, and
            // only when more than 0.02 above the hover centre; it never rises here.
            if (dy < -0.02) move(net.minecraft.world.entity.MoverType.SELF, new Vec3(0, Math.max(dy, -0.4), 0));
            setDeltaMovement(Vec3.ZERO);
            return;
        }

        // —— 漫游：检查当前漫游点，重置越界点（离主人甩太远就不算数）
        double ownerDist = Math.sqrt(distanceToSqr(owner.getX(), getY(), owner.getZ()));
        // A goal more than rMax + 1.5 from the owner (5.5 casual, 4.3 alert) is dropped, because
        // the owner has moved away from it.
        if (wanderGoal != null && owner.distanceToSqr(wanderGoal.x, wanderGoal.y, wanderGoal.z)
                > (rMax + 1.5) * (rMax + 1.5)) { wanderGoal = null; wanderWait = 0; }
        // 走到了就停一会；否则继续走
        if (wanderGoal == null && wanderWait > 0 && ownerDist <= rMax + 0.5) { wanderWait--; }
        else if (wanderGoal == null) {
            // 随机抽一个主人看得见的漫游点
            double ang = sl.random.nextDouble() * Math.PI * 2;
            double radius = rMin + sl.random.nextDouble() * (rMax - rMin);
            // The goal is chosen at the final targetY, so the horizontal walk and the vertical
            // smoothing aim at the same height.
            wanderGoal = pickVisibleHoverSpot(sl, owner, ang, radius, targetY);
        }

        if (wanderGoal != null) {
            double dx = wanderGoal.x - getX(), dz = wanderGoal.z - getZ();
            double horiz = Math.hypot(dx, dz);
            // Within 0.25 blocks the goal counts as reached; a wait of 20–60 ticks (casual) or
            // 5–19 ticks (alert) follows.
            if (horiz < 0.25) {                       // 走到了：停一会（警戒态停更短、停完更快续走）
                wanderGoal = null;
                wanderWait = alert ? (5 + sl.random.nextInt(15)) : (20 + sl.random.nextInt(41));
            } else {                                  // 往漫游点走（基础 0.09，离主人太远则加速追）
                // Chase speed trace: horiz 1 gives 0.28, horiz 3 gives 0.64, capped at 0.6. The
                // relaxed speed swings between 0.06 and 0.12, offset per mob by phaseAngle.
                double spd = ownerDist > rMax + 1.0
                        ? Math.min(0.6, horiz * 0.18 + 0.1)    // 追主人速度
                        : 0.09 + 0.03 * Math.sin(gt * 0.05 + phaseAngle);
                // Capping the step at the remaining distance stops the mob from stepping past the
                // goal and turning back.
                if (spd > horiz) spd = horiz;         // 别过冲
                move(net.minecraft.world.entity.MoverType.SELF, new Vec3(dx / horiz * spd, 0, dz / horiz * spd));
                if (horiz > 0.3) {                    // 朝向= 移动方向（Minecraft yaw 约定）
                    // Yaw is atan2(−x, z) in degrees, matching the game's convention where yaw 0
                    // faces +Z.
                    float faceYaw = (float) Math.toDegrees(Math.atan2(-dx / horiz, dz / horiz));
                    setYRot(faceYaw);
                    yBodyRot = faceYaw;
                    yHeadRot = faceYaw;
                }
            }
        } else {                              // 暂停期：面朝主人发呆
            double fdx = owner.getX() - getX(), fdz = owner.getZ() - getZ();
            double fh = Math.hypot(fdx, fdz);
            if (fh > 0.3) setYRot((float) Math.toDegrees(Math.atan2(-fdx / fh, fdz / fh)));
        }

        smoothMoveY(targetY, 0.25);
        Vec3 mv = getDeltaMovement();
        // Vertical velocity is zeroed after moving so the engine's own motion does not add drift
        // on top of the direct moves.
        setDeltaMovement(mv.x, 0, mv.z);
        clampRise(getY());
    }

    /** 逐tick平滑上浮下沉，不瞬传。 */
    private void smoothMoveY(double targetY, double maxStep) {
        double dy = targetY - getY();
        if (Math.abs(dy) < 0.02) return;
        // Step is 30% of the gap, clamped to ±maxStep: a gap of 2 gives 0.6, clamped to 0.25; a
        // gap of 0.5 gives 0.15.
        double step = Math.max(-maxStep, Math.min(maxStep, dy * 0.3));
        move(net.minecraft.world.entity.MoverType.SELF, new Vec3(0, step, 0));
    }

    /** 爬升过滤（反回弹术）：累计上升超过 0.3 时清零竖直速度并重置累计 —— 防碰撞顶上去。 */
    private void clampRise(double currentY) {
        if (Double.isNaN(prevY)) { prevY = currentY; }
        double d = currentY - prevY; prevY = currentY;
        // Rises add to the counter, while drops reduce it but never below zero; changes within
        // ±0.001 are ignored.
        if (d > 0.001) riseAccum += d;
        else if (d < -0.001) riseAccum = Math.max(0, riseAccum + d);   // 下沉抵消累计
        // Example: two ticks rising 0.2 each bring the counter to 0.4, above 0.3, so vertical
        // velocity is zeroed and counting starts over.
        if (riseAccum > 0.3) {
            Vec3 mv = getDeltaMovement();
            setDeltaMovement(mv.x, 0, mv.z);
            riseAccum = 0;
        }
    }

    /** 警戒态：主人正在潜行/疾跑，或正受伤（打手仍在附近，或最近 5 秒内被击打）。 */
    private boolean ownerAlert(Player owner) {
        if (owner.isCrouching() || owner.isSprinting()) return true;
        // 正受伤：最近打过主人的生物还活着且在 16 格内，或最近 5 秒内挨过打
        LivingEntity lastHurt = owner.getLastHurtByMob();
        // 256 is 16 squared, so the owner's last attacker counts while alive and within 16 blocks.
        if (lastHurt != null && lastHurt.isAlive() && lastHurt.distanceToSqr(owner) < 256) return true;
        int ts = owner.getLastHurtByMobTimestamp();
        // A timestamp of 0 means never hit; otherwise a hit within the last 100 ticks counts as
        // alert.
        return ts > 0 && ts + 100 >= owner.tickCount;
    }

    /** 在主人周围 ang/radius 附近左右交替扫描，找一个APPLe能容身、且主人有视线的点（漫游用）。 */
    private Vec3 pickVisibleHoverSpot(ServerLevel sl, Player owner, double ang, double radius, double targetY) {
        Vec3 eye = owner.getEyePosition(1.0F);
        for (int k = 0; k < 16; k++) {
            // Same alternating scan as the teleport landing: k = 0 and 1 give 0, then ±0.3 steps
            // up to ±2.1 radians at k = 14 and 15.
            double spread = (k == 0 ? 0 : (k % 2 == 0 ? (k / 2) : -(k / 2)) * 0.3);   // ±0,±0.3,±0.6,±0.9,±1.2,±1.5,±1.8,±2.1
            double a = ang + spread;
            double ox = owner.getX() + Math.cos(a) * radius;
            double oz = owner.getZ() + Math.sin(a) * radius;
            // The radius stays fixed across all 16 tries; only the angle moves away from the first
            // choice.
            if (sl.getBlockState(BlockPos.containing(ox, targetY, oz)).isAir()
                    && sl.noCollision(this, getBoundingBox().move(ox - getX(), targetY - getY(), oz - getZ()))) {
                Vec3 spot = new Vec3(ox, targetY, oz);
                if (hasLineOfSight(sl, eye, spot)) return spot;
            }
        }
        // 全没过可视：退到 1.8 半径的原始方向
        return new Vec3(owner.getX() + Math.cos(ang) * 1.8, targetY, owner.getZ() + Math.sin(ang) * 1.8);
    }

    /** from→to视线有无实体方块卡住。 */
    private boolean hasLineOfSight(ServerLevel sl, Vec3 from, Vec3 to) {
        // Clips against block collision shapes only and ignores fluids and entities, so water or
        // mobs never block the line.
        BlockHitResult hit = sl.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        return hit.getType() != HitResult.Type.BLOCK;
    }

    // ========== 冷却 ==========

    private void decrementCooldowns() {
        for (int i = 0; i < 3; i++) if (skillCds[i] > 0) skillCds[i]--;
    }

    // ========== 目标（主人周围 10格）==========

    private LivingEntity acquireTarget(ServerLevel sl, Player owner) {
        // 追击目标优先（26 格内）；死亡/过远在此侦测清除
        LivingEntity hunt = resolveHuntTarget(sl);
        // 676 is 26 squared: a valid hunt target within 26 blocks of the mob always wins over the
        // scan and does not use the scan throttle.
        if (hunt != null && distanceToSqr(hunt) <= 676.0) {
            castTargetId = hunt.getId();
            return hunt;
        }

        // 每 10 tick 才重扫一次 getEntitiesOfClass
        if (--scanCooldown > 0) {
            // 用上次缓存的目标（若还活着）
            return (castTargetId != -1 && sl.getEntity(castTargetId) instanceof LivingEntity cur && cur.isAlive()) ? cur : null;
        }
        // Between scans the previous castTargetId is reused if that entity is still alive.
        scanCooldown = 10;

        Vec3 center = owner.position();
        // The search area is a 20-block cube around the owner's feet, not a sphere, so corner
        // entities up to about 17 blocks away can qualify.
        AABB box = new AABB(center, center).inflate(ATTACK_RANGE);
        // Players, the owner and the mob itself are excluded. Non-hostile mobs qualify only while
        // targeting the owner or after being hurt by the owner.
        List<LivingEntity> mobs = sl.getEntitiesOfClass(LivingEntity.class, box,
                e -> e != owner && e != this && e.isAlive() && !(e instanceof Player)
                        // 敌对生物；其他生物需正以主人为目标或被主人打过才算
                        && (e instanceof Enemy
                            || e instanceof Mob m && (m.getTarget() == owner || m.getLastHurtByMob() == owner)));
        LivingEntity best = null;
        double bestD = Double.MAX_VALUE;
        for (LivingEntity m : mobs) {
            double d = m.distanceToSqr(owner);
            // The nearest to the owner wins; on equal distances the first entity returned is kept.
            if (d < bestD) { bestD = d; best = m; }
        }
        if (best != null) castTargetId = best.getId();
        return best;
    }

    // ========== 技能施放（0相）==========

    private void tryCastSkill(ServerLevel sl, LivingEntity target) {
        // 目标须在 26 格内
        if (target == null || !target.isAlive()) return;
        // 676 is 26 squared; a target beyond 26 blocks from the mob starts no cast.
        if (distanceToSqr(target) > 676.0) return;

        // 按冷却选技能：墨暮(3)优先，其次霞流(1)、榱空(2)
        int skill;
        // Skill 3 is tried first, then 1, then 2, so whenever skill 3 is off cooldown it is cast
        // ahead of the others.
        if (skillCds[2] <= 0) skill = 3;                 // 墨暮起手优先
        else if (skillCds[0] <= 0) skill = 1;            // 霞流
        else if (skillCds[1] <= 0) skill = 2;            // 榱空
        else return;

        // 固定停顿=技能动画时长，每发必放完
            int duration = skill == 1 ? 66 : skill == 2 ? 66 : 100;
            // Cooldowns in ticks: 300 for skill 1, 200 for skill 2, 1800 for skill 3. They start
            // counting at cast start, so a cast's own duration uses part of them.
            int cd = skill == 1 ? 300 : skill == 2 ? 200 : 1800;

        // 启动施法
        castSkill = skill;
        castTargetId = target.getId();
        castStartTick = level().getGameTime();
        // Example: skill 1 sets the gap to 66 + 6 = 72 ticks.
        castGap = duration + CAST_GAP_TICKS;          // 技能动画+停顿=总间隔
        skillCds[skill - 1] = cd;
        entityData.set(DATA_CASTING, true);
        // 蓄力：放霞流/榱空自增，放墨暮清零（消耗）
        if (skill == 3) charge = 0;
        else charge = Math.min(5, charge + 1);
        // 记下锚点并面朝目标
        Vec3 anchor = target.position();
        // The first anchor is the target's feet position; tickCast moves it along with the target
        // while the target lives.
        castAnchor = anchor;
        Vec3 to = target.position().subtract(position());
        setYRot((float) Math.toDegrees(Math.atan2(-to.x, to.z)));

        broadcastCastStart(sl, target.getId(), skill, anchor);
    }

    private void broadcastCastStart(ServerLevel sl, int targetId, int skill, Vec3 anchor) {
        // Casting flag true marks the start; tickCast sends the same payload with false and the
        // same skill number when the cast ends.
        PacketDistributor.sendToPlayersInDimension(sl,
                new FlambergeSkillPayload(getId(), targetId, skill, true),
                new net.minecraft.network.protocol.common.custom.CustomPacketPayload[0]);
        // 锚点包：技能 2 附带炮口坐标，其余为 0
        double ox = 0, oy = 0, oz = 0;
        // The muzzle offset of 0.8 above the feet matches the beam origin used later in tickCast.
        if (skill == 2) {   // 矢透空门：炮口=自身上方 0.8
            Vec3 origin = position().add(0, 0.8, 0);
            ox = origin.x; oy = origin.y; oz = origin.z;
        }
        PacketDistributor.sendToPlayersInDimension(sl,
                new AppleSkillAnchorPayload(getId(), skill, anchor.x, anchor.y, anchor.z, ox, oy, oz, true),
                new net.minecraft.network.protocol.common.custom.CustomPacketPayload[0]);
        // 释放音效：1/2 随机二选一
        net.minecraft.sounds.SoundSource src = net.minecraft.sounds.SoundSource.HOSTILE;
        if (skill == 3) {
            sl.playSound(null, blockPosition(), ModSounds.APPLE_SKILL3_RELEASE.get(), src, 0.8F, 1.0F);
        } else {
            boolean a = sl.random.nextBoolean();
            // Skills 1 and 2 pick one of two release sounds at random at 0.7 volume; skill 3 uses
            // its own sound at 0.8.
            sl.playSound(null, blockPosition(), skill == 1
                    ? (a ? ModSounds.APPLE_SKILL1_RELEASE_A.get() : ModSounds.APPLE_SKILL1_RELEASE_B.get())
                    : (a ? ModSounds.APPLE_SKILL2_RELEASE_A.get() : ModSounds.APPLE_SKILL2_RELEASE_B.get()), src, 0.7F, 1.0F);
        }
    }

    // ========== 施法（分阶段）==========

    private void tickCast(ServerLevel sl) {
        // 按施法已过的 tick 数分阶段结算
        long elapsed = level().getGameTime() - castStartTick;
        // Durations must match those in tryCastSkill; they decide when the end packets are sent.
        int duration = castSkill == 1 ? 66 : castSkill == 2 ? 66 : 100;
        // The end anchor packet carries zeros and a false flag, which tells clients this skill's
        // anchor is over.
        if (elapsed >= duration) {
            // 收尾：发锚点结束包 + 技能结束包
            PacketDistributor.sendToPlayersInDimension(sl,
                    new AppleSkillAnchorPayload(getId(), castSkill, 0, 0, 0, 0, 0, 0, false),
                    new net.minecraft.network.protocol.common.custom.CustomPacketPayload[0]);
            PacketDistributor.sendToPlayersInDimension(sl,
                    new FlambergeSkillPayload(getId(), castTargetId, castSkill, false),
                    new net.minecraft.network.protocol.common.custom.CustomPacketPayload[0]);
            // All cast state is cleared together so the next tick goes back to normal movement and
            // targeting.
            castSkill = 0; castTargetId = -1; castAnchor = null; frozenByCast = false;
            entityData.set(DATA_CASTING, false);
            return;
        }

        // 目标活着才更新锚点，死/消失则沿用 castAnchor 快照
        LivingEntity target = (castTargetId != -1 && sl.getEntity(castTargetId) instanceof LivingEntity le && le.isAlive()) ? le : null;
        // If no anchor was ever set, the mob's own position stands in.
        Vec3 anchor = castAnchor != null ? castAnchor : position();
        if (target != null) { anchor = target.position(); castAnchor = anchor; }
        float bonus = ownerAttackBonus(sl);
        if (castSkill == 1) {                           // 铁燕飞空：elapsed 26/34/42 三连击
            freezeMob(target);                  // 每 tick 冻住目标
            if (target == null) return;         // 目标已死/消失：等到结束
            // Hits fire only on these exact tick counts, three times at 30 + bonus each. Example:
            // owner attack damage 7 makes each hit 37.
            if (elapsed == 26 || elapsed == 34 || elapsed == 42) {
                // 连段无视受击无敌帧
                target.invulnerableTime = 0;
                target.hurt(target.damageSources().mobAttack(this), 30.0F + bonus);
                sl.playSound(null, target.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
                        net.minecraft.sounds.SoundSource.HOSTILE, 0.7F, 1.6F);
            }
        } else if (castSkill == 2) {             // 矢透空门：elapsed 34/52 两道光束
            // Two beams at ticks 34 and 52, each dealing 24 + bonus to every entity near the beam.
            if (elapsed == 34 || elapsed == 52) {
                Vec3 origin = position().add(0, 0.8, 0);    // 炮口
                // 光束打目标中段（略上于地面，像打身体），而非地板
                Vec3 aim = target != null
                        ? target.position().add(0, target.getBbHeight() * 0.4, 0).subtract(origin)
                        : getLookAngle();
                rayDamage(sl, origin, aim, bonus);
            }
            if (elapsed == 34 || elapsed == 52) sl.playSound(null, blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
                    net.minecraft.sounds.SoundSource.HOSTILE, 0.6F, 1.5F);
        } else {                                       // 墨暮：elapsed 78 猛击，86 震爆
            // Freezing runs every tick of the cast, centred on the anchor even after the target
            // has died.
            freeze3x3(sl, anchor);               // 3x3 冻结（怪死后区域也继续冻，不漂移）
            // Tick 78 hits a radius of 4, tick 86 a radius of 7, each for 60 + bonus.
            if (elapsed == 78) { aoeDamage(sl, anchor, 60.0F, 4.0F, bonus); sl.playSound(null, anchor.x, anchor.y, anchor.z, SoundEvents.GENERIC_EXPLODE, net.minecraft.sounds.SoundSource.HOSTILE, 0.9F, 1.0F); }
            else if (elapsed == 86) { aoeDamage(sl, anchor, 60.0F, 7.0F, bonus); sl.playSound(null, anchor.x, anchor.y, anchor.z, SoundEvents.GLASS_BREAK, net.minecraft.sounds.SoundSource.HOSTILE, 1.0F, 1.0F); }
        }
    }

    /** 主人的攻击力属性作为 APPLe 技能伤害加成 */
    private float ownerAttackBonus(ServerLevel sl) {
        if (ownerUuid == null) return 0;
        Player owner = sl.getPlayerByUUID(ownerUuid);
        // Bonus is the owner's full attack damage attribute, or 0 when the owner is offline, dead,
        // or no owner is set.
        return (owner != null && owner.isAlive()) ? (float) owner.getAttributeValue(Attributes.ATTACK_DAMAGE) : 0;
    }

    /** 锁住一只怪：停导航、清目标、清水平速度（垂直保留=它会掉落）。 */
    private void freezeMob(LivingEntity target) {
        // Only mobs are frozen; other living entities are left alone.
        if (!(target instanceof Mob mob) || !mob.isAlive()) return;
        mob.getNavigation().stop();
        mob.setTarget(null);
        Vec3 v = mob.getDeltaMovement();
        mob.setDeltaMovement(0, v.y, 0);
        // Clearing the input fields stops the mob's own movement from pushing it again on its next
        // tick.
        mob.xxa = 0; mob.zza = 0; mob.yya = 0;
    }

    /** 锁住 anchor 方块 3x3x3 内的全部生物（墨暮）。 */
    private void freeze3x3(ServerLevel sl, Vec3 center) {
        // Inflating a point by 1.5 gives a 3 by 3 by 3 block cube centred on the anchor.
        for (LivingEntity e : sl.getEntitiesOfClass(LivingEntity.class, new AABB(center, center).inflate(1.5, 1.5, 1.5))) {
            if (e instanceof Player || e == this) continue;
            freezeMob(e);
        }
    }

    /** 矢透：从 origin 沿 aim 打光束（至多 18 格，止于方块），光束附近的非玩家生物受 24 点伤害。 */
    private void rayDamage(ServerLevel sl, Vec3 origin, Vec3 aim, float bonus) {
        double len = aim.length();
        if (len < 1e-4) return;
        Vec3 dir = aim.scale(1.0 / len);
        // 先 clip 找墙，光束止于墙前，避免隔墙打到目标
        Vec3 far = origin.add(dir.scale(18.0));
        // Clip returns the block hit or, on a miss, the far end point, so the beam length is at
        // most 18.
        BlockHitResult hit = sl.clip(new ClipContext(origin, far, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        Vec3 end = hit.getLocation();
        Vec3 to = end.subtract(origin);
        double seg = to.length();
        if (seg < 1e-4) return;
        Vec3 sd = to.scale(1.0 / seg);          // 光束单位方向
        // AABB 按光束段取
        for (LivingEntity e : sl.getEntitiesOfClass(LivingEntity.class,
                new AABB(origin.x, origin.y, origin.z, end.x, end.y, end.z).inflate(3.2))) {
            if (e == this || !e.isAlive() || e instanceof Player) continue;
            Vec3 rel = e.getBoundingBox().getCenter().subtract(origin);
            double along = rel.dot(sd);                // 沿光束投影
            // Entities whose centre projects more than 0.5 behind the origin or past the beam end
            // are skipped.
            if (along < -0.5 || along > seg + 0.5) continue;
            // 到光束轴的垂距须在 2.2 + 目标半宽内
            Vec3 perp = rel.subtract(sd.scale(along));
            // Example: a mob 0.6 wide has reach 2.5, so its centre may be up to 2.5 blocks from
            // the beam axis.
            double reach = e.getBbWidth() / 2.0 + 2.2;
            if (perp.lengthSqr() > reach * reach) continue;
            e.invulnerableTime = 0;                   // 无视受击无敌帧，两道光束都能命中
            e.hurt(e.damageSources().mobAttack(this), 24.0F + bonus);
        }
    }

    /** 范围伤害 center 半径 radius。 */
    private void aoeDamage(ServerLevel sl, Vec3 center, float base, float radius, float bonus) {
        // The area is a cube of side 2 · radius around the centre, not a sphere.
        for (LivingEntity e : sl.getEntitiesOfClass(LivingEntity.class, new AABB(center, center).inflate(radius))) {
            if (e == this || !e.isAlive() || e instanceof Player) continue;
            // Invulnerability is reset so the second blast 8 ticks after the first still deals
            // damage.
            e.invulnerableTime = 0;
            e.hurt(e.damageSources().mobAttack(this), base + bonus);
        }
    }

    // ========== 死亡：掉落一个完全相同的苹果 ==========

    @Override
    public void die(net.minecraft.world.damagesource.DamageSource source) {
        if (!level().isClientSide) {
            Vec3 p = position();
            // The item appears 0.3 above the mob's feet with the normal pickup delay.
            ItemEntity item = new ItemEntity(level(), p.x, p.y + 0.3, p.z, restoreItemStack());
            item.setDefaultPickUpDelay();
            level().addFreshEntity(item);
        }
        // The drop is spawned before the base death handling runs.
        super.die(source);
    }
}
