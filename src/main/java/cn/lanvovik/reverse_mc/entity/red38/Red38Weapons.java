/*
 * Weapon state for the craft is ticked with the fire input and the selected weapon: 0 is the gun,
 * 1 is missiles. Heat, cooldowns, lock progress and a pending launch countdown persist between
 * ticks. The gun fires an instant ray. Missile mode picks and locks a target inside a forward
 * cone, and pressing fire starts a 10-tick countdown that ends in launch. The missile homes only
 * if the lock was complete when fire was pressed. Targeting and the countdown clear unless a
 * player rides and the craft's mode is 2.
 */
package cn.lanvovik.reverse_mc.entity.red38;

import cn.lanvovik.reverse_mc.config.Red38Config;
import cn.lanvovik.reverse_mc.entity.ModEntities;
import cn.lanvovik.reverse_mc.network.Red38FxPayload;
import cn.lanvovik.reverse_mc.sound.ModSounds;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class Red38Weapons {
    private final Red38Entity craft;
    /**
     * Heat runs from 0 to 100. Each shot adds 4, and it cools 2 per tick otherwise. Reaching 100
     * sets overheated.
     */
    private int heat;
    private int lock;
    private int gunCooldown;
    private int missileCooldown;
    /**
     * This counts ticks until launch. 0 means nothing is pending.
     */
    private int summon;
    private int salvoRemaining;
    private double salvoSide;
    private boolean overheated;
    private LivingEntity target;
    private LivingEntity launchTarget;

    public Red38Weapons(Red38Entity craft) {
        this.craft = craft;
    }

    public int heat() {
        return heat;
    }

    public int lock() {
        return lock;
    }

    public int cooldown() {
        return missileCooldown;
    }

    public int summon() {
        return summon;
    }

    public boolean overheated() {
        return overheated;
    }

    public int targetId() {
        return target == null ? -1 : target.getId();
    }

    public void tick(boolean firing, int selectedWeapon) {
        gunCooldown = Math.max(0, gunCooldown - 1);
        missileCooldown = Math.max(0, missileCooldown - 1);
        // Heat drains whenever the gun is not actually firing, including while overheated or with
        // missiles selected.
        if (!firing || overheated || selectedWeapon != 0) heat = Math.max(0, heat - 2);
        // This gives hysteresis: from 100 it takes 35 ticks of cooling to reach 30 and fire again.
        if (heat <= 30) overheated = false;
        // Cooldowns and heat keep counting down before this check, even with no rider.
        if (!(craft.getFirstPassenger() instanceof Player) || craft.mode() != 2) {
            target = null;
            lock = 0;
            launchTarget = null;
            summon = 0;
            return;
        }

        if (selectedWeapon == 1) acquire(); else {
            target = null;
            lock = 0;
        }

        // The countdown runs before the fire check, so the launch still happens after the trigger
        // is released.
        if (summon > 0 && --summon == 0) launch();
        if (!firing) return;
        if (selectedWeapon == 0 && gunCooldown == 0 && !overheated) shoot();
        // missileCooldown starts when fire is pressed, so it counts through the 10-tick countdown.
        // summon == 0 blocks a second press while a launch is pending.
        if (selectedWeapon == 1 && missileCooldown == 0 && summon == 0) {
            missileCooldown = Red38Config.MISSILE_COOLDOWN.get();
            summon = 10;
            salvoRemaining = 1;
            salvoSide = craft.getRandom().nextBoolean() ? 1.0D : -1.0D;
            // The homing target is taken at press time and only if the lock is already full.
            launchTarget = lock >= Red38Config.LOCK_TICKS.get() ? target : null;
            sound(ModSounds.RED38_SUMMON.get(), 0.65F, 1.0F);
        }
    }

    private boolean valid(LivingEntity entity) {
        if (entity == null || !entity.isAlive() || entity.isSpectator() || entity == craft.getFirstPassenger()) return false;
        Vec3 toTarget = entity.getEyePosition().subtract(craft.muzzle());
        double maxRange = Red38Config.LOCK_RANGE.get();
        if (toTarget.lengthSqr() > maxRange * maxRange) return false;
        // A dot above 0.90 keeps targets within about 26 degrees of the forward direction.
        if (!(toTarget.normalize().dot(craft.forward()) > 0.90D)) return false;
        var blocked = craft.level().clip(new ClipContext(craft.muzzle(), entity.getEyePosition(),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, craft));
        return blocked.getType() == HitResult.Type.MISS;
    }

    private void acquire() {
        // A target that leaves the cone, range or sight loses its lock. A new one is searched for
        // only on every 4th tick.
        if (!valid(target)) {
            target = null;
            lock = 0;
        }
        if (target == null && craft.tickCount % 4 == 0) {
            double best = Double.MAX_VALUE;
            for (LivingEntity entity : craft.level().getEntitiesOfClass(LivingEntity.class,
                    craft.getBoundingBox().inflate(Red38Config.LOCK_RANGE.get()), this::valid)) {
                Vec3 toTarget = entity.getEyePosition().subtract(craft.muzzle());
                // Angle dominates the score. A target 5 degrees off at 40 blocks scores about 43.8
                // and beats one dead ahead at 50 blocks.
                double score = (1.0D - toTarget.normalize().dot(craft.forward())) * 1000.0D + toTarget.length();
                if (score < best) {
                    best = score;
                    target = entity;
                }
            }
        }
        if (target == null) return;
        int needed = Red38Config.LOCK_TICKS.get();
        int previous = lock;
        lock = Math.min(lock + 1, needed);
        // The lock sound plays every 6th tick of progress and at completion, louder and higher
        // when full. It stops once lock can no longer rise.
        if (lock > previous && (lock == needed || lock % 6 == 0) && craft.getFirstPassenger() instanceof ServerPlayer player) {
            player.playNotifySound(ModSounds.RED38_LOCK.get(), SoundSource.PLAYERS, lock == needed ? 0.6F : 0.25F,
                    lock == needed ? 1.45F : 0.85F);
        }
    }

    private void shoot() {
        gunCooldown = Red38Config.GUN_INTERVAL.get();
        heat = Math.min(100, heat + 4);
        overheated = heat >= 100;
        Vec3 start = craft.muzzle();
        // The gun reaches 96 blocks.
        Vec3 end = start.add(craft.forward().scale(96.0D));
        BlockHitResult block = craft.level().clip(new ClipContext(start, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, craft));
        if (block.getType() != HitResult.Type.MISS) end = block.getLocation();
        LivingEntity hitEntity = null;
        // The starting distance is the block hit or the full range, so only entities in front of
        // it count.
        double nearest = start.distanceToSqr(end);
        for (LivingEntity candidate : craft.level().getEntitiesOfClass(LivingEntity.class,
                new AABB(start, end).inflate(0.30D),
                entity -> entity.isAlive() && !entity.isSpectator() && entity != craft.getFirstPassenger())) {
            AABB inflated = candidate.getBoundingBox().inflate(0.12D);
            Optional<Vec3> clipped = inflated.clip(start, end);
            // If the muzzle is already inside an entity's box, that entity is hit at distance
            // zero.
            Vec3 point = inflated.contains(start) ? start : clipped.orElse(null);
            if (point != null && start.distanceToSqr(point) < nearest) {
                nearest = start.distanceToSqr(point);
                hitEntity = candidate;
            }
        }
        // The tracer end is recomputed along the forward direction at the nearest hit distance.
        end = start.add(craft.forward().scale(Math.sqrt(nearest)));
        if (hitEntity != null) {
            // Bypass hit immunity so every round of rapid fire registers
            int oldInvulnerability = hitEntity.invulnerableTime;
            hitEntity.invulnerableTime = 0;
            hitEntity.hurt(craft.damageSources().indirectMagic(craft, craft.getFirstPassenger()),
                    Red38Config.GUN_DAMAGE.get().floatValue());
            // The longer of the old and new immunity timers is kept.
            hitEntity.invulnerableTime = Math.max(oldInvulnerability, hitEntity.invulnerableTime);
        }
        craft.fx(Red38FxPayload.SHOT, start, end);
        // The impact effect appears only when the ray struck something.
        if (hitEntity != null || block.getType() != HitResult.Type.MISS) craft.fx(Red38FxPayload.IMPACT, end, craft.forward());
        sound(ModSounds.RED38_GUN.get(), 0.90F, 0.97F + craft.getRandom().nextFloat() * 0.06F);
    }

    private void launch() {
        Red38Missile missile = ModEntities.RED38_MISSILE.get().create(craft.level());
        if (missile == null || craft.getFirstPassenger() == null) return;
        // The first localPoint coordinate takes the sign of salvoSide, chosen at press time, and a
        // random size between 0.42 and 0.82.
        missile.setPos(craft.localPoint(salvoSide * (0.42D + craft.getRandom().nextDouble() * 0.40D), 0.58D, 0.5D));
        // The stored target is dropped if it has died. The missile's speed is the craft's speed
        // plus 0.45, and at least 1.2.
        missile.launch(craft.getFirstPassenger(), launchTarget != null && launchTarget.isAlive() ? launchTarget : null,
                craft.forward().scale(Math.max(1.2D, Math.abs(craft.speed()) + 0.45D)));
        craft.level().addFreshEntity(missile);
        salvoRemaining = 0;
        launchTarget = null;
        sound(ModSounds.RED38_LAUNCH.get(), 0.85F, 1.0F);
    }

    private void sound(SoundEvent sound, float volume, float pitch) {
        craft.level().playSound(null, craft.blockPosition(), sound, SoundSource.PLAYERS, volume, pitch);
    }
}
