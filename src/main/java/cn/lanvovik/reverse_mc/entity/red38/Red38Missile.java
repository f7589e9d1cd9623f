/*
 * This missile entity steers and flies on the server, sweeps each tick's path for blocks and
 * living entities, and explodes at the first thing it meets. Guided missiles lead a living target
 * and weave slightly. Missiles without a target, or whose target is gone, keep their heading with
 * a faint sine drift. The explosion hurts and pushes living entities within 3 blocks that have a
 * clear line to the blast point, less with distance. It then sends an effect payload and a sound
 * to nearby players and removes the missile. Clients only interpolate toward positions received
 * through lerpTo. Owner, target, age and speed are saved in the entity tag.
 */
package cn.lanvovik.reverse_mc.entity.red38;

import cn.lanvovik.reverse_mc.config.Red38Config;
import cn.lanvovik.reverse_mc.network.Red38FxPayload;
import cn.lanvovik.reverse_mc.sound.ModSounds;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animatable.instance.InstancedAnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;

public final class Red38Missile extends Entity implements GeoEntity {
    private final AnimatableInstanceCache animationCache = new InstancedAnimatableInstanceCache(this);
    private UUID ownerId;
    private UUID targetId;
    private int life;
    /**
     * This is the cruise speed in blocks per tick, never below 1.2. Both launch and loading
     * enforce that floor.
     */
    private double flightSpeed = 1.2D;
    private int lerpSteps;
    private double lx;
    private double ly;
    private double lz;
    private float lyaw;
    private float lpitch;

    public Red38Missile(EntityType<? extends Red38Missile> type, Level level) {
        super(type, level);
    }

    /**
     * A null target makes the missile unguided. The given velocity is used as is until steering
     * rescales it to flightSpeed.
     */
    public void launch(Entity owner, LivingEntity target, Vec3 velocity) {
        ownerId = owner.getUUID();
        targetId = target == null ? null : target.getUUID();
        flightSpeed = Math.max(1.2D, velocity.length());
        setDeltaMovement(velocity);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void lerpTo(double x, double y, double z, float yaw, float pitch, int steps) {
        lx = x;
        ly = y;
        lz = z;
        lyaw = yaw;
        lpitch = pitch;
        // Storing at least 1 step means each update received moves the client copy at least once.
        lerpSteps = Math.max(1, steps);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            if (lerpSteps > 0) {
                // The post-decrement hands the helper the remaining step count, so each tick
                // covers 1/steps of the gap until it reaches zero.
                lerpPositionAndRotationStep(lerpSteps--, lx, ly, lz, lyaw, lpitch);
            }
            return;
        }

        life++;
        // The missile expires after 120 ticks. It is also removed once its speed falls below about
        // 0.07 blocks per tick.
        if (life > 120 || getDeltaMovement().lengthSqr() < 0.005D) {
            discard();
            return;
        }

        if (level() instanceof ServerLevel server && targetId != null
                && server.getEntity(targetId) instanceof LivingEntity target && target.isAlive()) {
            // Lead the target by its current velocity, weaving slightly sideways
            double predict = Math.min(8.0D, distanceTo(target) / flightSpeed);
            // predict counts in ticks of flight and is capped at 8. At 24 blocks away and speed
            // 1.2 it would be 20, so the missile aims at the eye position plus 8 ticks of the
            // target's motion.
            Vec3 futurePoint = target.getEyePosition().add(target.getDeltaMovement().scale(predict));
            Vec3 desired = futurePoint.subtract(position()).normalize();
            // Crossing with straight up gives a horizontal sideways axis. When the motion is near
            // vertical that product collapses, so the code falls back to the x axis.
            Vec3 side = getDeltaMovement().cross(new Vec3(0.0D, 1.0D, 0.0D));
            if (side.lengthSqr() < 0.01D) side = new Vec3(1.0D, 0.0D, 0.0D);
            desired = desired.add(side.normalize().scale(Math.sin(life * 0.15D) * 0.12D)).normalize();
            // Turning only 12% toward the desired heading each tick limits how sharply the missile
            // can turn. Speed stays fixed at flightSpeed.
            Vec3 direction = getDeltaMovement().normalize().lerp(desired, 0.12D).normalize();
            setDeltaMovement(direction.scale(flightSpeed));
        } else {
            // Unguided drift is skipped while flying near vertically, because the sideways axis is
            // undefined there.
            Vec3 side = getDeltaMovement().cross(new Vec3(0.0D, 1.0D, 0.0D));
            if (side.lengthSqr() > 0.01D) {
                Vec3 direction = getDeltaMovement().normalize().add(side.normalize().scale(Math.sin(life * 0.12D) * 0.012D));
                setDeltaMovement(direction.normalize().scale(flightSpeed));
            }
        }

        Vec3 motion = getDeltaMovement();
        // Yaw and pitch are taken from the motion vector using the game's convention: yaw 0 faces
        // +z, and negative pitch points upward.
        setYRot((float) Math.toDegrees(Math.atan2(-motion.x, motion.z)));
        setXRot((float) -Math.toDegrees(Math.atan2(motion.y, Math.hypot(motion.x, motion.z))));

        Vec3 next = position().add(getDeltaMovement());
        // The segment is cut at the first block so that entities behind a wall cannot be hit.
        BlockHitResult blockHit = level().clip(new ClipContext(position(), next, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        if (blockHit.getType() != HitResult.Type.MISS) next = blockHit.getLocation();

        Vec3 entityHit = null;
        double nearest = Double.MAX_VALUE;
        // The search box is widened by 0.7 to catch entities beside the path. Each candidate's box
        // is widened by 0.25 before clipping, and the closest entry point wins.
        List<LivingEntity> entities = level().getEntitiesOfClass(LivingEntity.class,
                new AABB(position(), next).inflate(0.7D),
                entity -> entity.isAlive() && !entity.getUUID().equals(ownerId));
        for (LivingEntity entity : entities) {
            Optional<Vec3> clipped = entity.getBoundingBox().inflate(0.25D).clip(position(), next);
            if (clipped.isPresent() && position().distanceToSqr(clipped.get()) < nearest) {
                nearest = position().distanceToSqr(clipped.get());
                entityHit = clipped.get();
            }
        }
        // An entity hit beats the block hit because the segment already ends at the block.
        if (entityHit != null) {
            explode(entityHit);
            return;
        }
        if (blockHit.getType() != HitResult.Type.MISS) {
            explode(blockHit.getLocation());
            return;
        }
        // The missile only moves when nothing was struck this tick.
        move(MoverType.SELF, getDeltaMovement());
        // The flight sound repeats every 16 ticks, starting at life 1.
        if (level() instanceof ServerLevel && life % 16 == 1) {
            level().playSound(null, blockPosition(), ModSounds.RED38_MISSILE.get(), SoundSource.PLAYERS, 0.25F, 1.0F);
        }
    }

    private void explode(Vec3 point) {
        // Clients never apply an explosion.
        if (!(level() instanceof ServerLevel server)) return;
        Entity owner = ownerId == null ? null : server.getEntity(ownerId);
        List<LivingEntity> nearby = server.getEntitiesOfClass(LivingEntity.class,
                new AABB(point, point).inflate(3.0D),
                entity -> entity.isAlive() && !entity.getUUID().equals(ownerId));
        for (LivingEntity entity : nearby) {
            double distance = entity.position().distanceTo(point);
            // The query box is a cube, so this trims it to a 3-block sphere measured from the
            // entity's feet.
            if (distance > 3.0D) continue;
            var clip = server.clip(new ClipContext(point, entity.getEyePosition(),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            // Any block between the blast and the entity's eyes shields it completely.
            if (clip.getType() != HitResult.Type.MISS) continue;
            entity.hurt(damageSources().indirectMagic(this, owner),
                    (float) (Red38Config.MISSILE_DAMAGE.get() * (1.0D - distance / 4.0D)));
            Vec3 push = entity.position().subtract(point).normalize().scale(0.7D * (1.0D - distance / 4.0D));
            entity.push(push);
        }
        // Players within 160 blocks receive the explosion effect.
        PacketDistributor.sendToPlayersNear(server, null, point.x, point.y, point.z, 160.0D,
                new Red38FxPayload(Red38FxPayload.EXPLOSION, point, Vec3.ZERO), new CustomPacketPayload[0]);
        level().playSound(null, point.x, point.y, point.z, ModSounds.RED38_EXPLODE.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
        discard();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (ownerId != null) tag.putUUID("Owner", ownerId);
        if (targetId != null) tag.putUUID("Target", targetId);
        tag.putInt("Life", life);
        tag.putDouble("FlightSpeed", flightSpeed);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.hasUUID("Owner")) ownerId = tag.getUUID("Owner");
        if (tag.hasUUID("Target")) targetId = tag.getUUID("Target");
        life = tag.getInt("Life");
        // The 1.2 floor also covers tags that lack this key.
        flightSpeed = Math.max(1.2D, tag.getDouble("FlightSpeed"));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return animationCache;
    }
}
