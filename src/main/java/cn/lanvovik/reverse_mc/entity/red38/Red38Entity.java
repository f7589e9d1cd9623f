/*
 * A rideable aircraft whose server side does all the simulation: the rider's input payloads are
 * stored by acceptInput, and each server tick turns them into movement through a parked, takeoff
 * and flight mode machine, a boost energy budget, collision damage and weapon ticking. The tick
 * then publishes the results as synced entity data. Clients only read that data, smoothing bank,
 * pose and boost blend between ticks and stepping position toward lerpTo targets. Durability,
 * mode, weapon and energy are saved, and durability reaching zero explodes and discards the
 * entity. Flight physics and weapons are handled by two helper objects owned by each entity.
 */
package cn.lanvovik.reverse_mc.entity.red38;

import cn.lanvovik.reverse_mc.config.Red38Config;
import cn.lanvovik.reverse_mc.item.ModItems;
import cn.lanvovik.reverse_mc.network.Red38FxPayload;
import cn.lanvovik.reverse_mc.network.Red38InputPayload;
import cn.lanvovik.reverse_mc.sound.ModSounds;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animatable.instance.InstancedAnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

public final class Red38Entity extends Entity implements GeoEntity {
    /**
     * The server writes these accessors, mostly at the end of each server tick; the client side of
     * this class only reads them.
     */
    private static final EntityDataAccessor<Float> SPEED = SynchedEntityData.defineId(Red38Entity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> ROLL = SynchedEntityData.defineId(Red38Entity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> HEALTH = SynchedEntityData.defineId(Red38Entity.class, EntityDataSerializers.FLOAT);
    /**
     * Mode 0 is parked and held still, mode 1 is the scripted takeoff climb, and mode 2 is flight,
     * or an unmanned glide when there is no rider.
     */
    private static final EntityDataAccessor<Integer> MODE = SynchedEntityData.defineId(Red38Entity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> WEAPON = SynchedEntityData.defineId(Red38Entity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> HEAT = SynchedEntityData.defineId(Red38Entity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> LOCK = SynchedEntityData.defineId(Red38Entity.class, EntityDataSerializers.INT);
    /**
     * Defaults to -1 until the weapons helper reports a target id.
     */
    private static final EntityDataAccessor<Integer> TARGET = SynchedEntityData.defineId(Red38Entity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> SUMMON = SynchedEntityData.defineId(Red38Entity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> COOLDOWN = SynchedEntityData.defineId(Red38Entity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> BOOST = SynchedEntityData.defineId(Red38Entity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> HOT = SynchedEntityData.defineId(Red38Entity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Float> POSE_YAW = SynchedEntityData.defineId(Red38Entity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> POSE_PITCH = SynchedEntityData.defineId(Red38Entity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> ENERGY = SynchedEntityData.defineId(Red38Entity.class, EntityDataSerializers.FLOAT);
    private static final float MAX_ENERGY = 100F;
    private static final float ENERGY_DRAIN_PER_TICK = 0.5F;   // ~10s of boost from full
    private static final float ENERGY_RECOVER_PER_TICK = 0.25F; // ~20s to fully recharge
    private static final float ENERGY_REENGAGE = 15F;           // must recharge to this before boosting again

    private final AnimatableInstanceCache cache = new InstancedAnimatableInstanceCache(this);
    private final Red38Flight flight = new Red38Flight();
    private final Red38Weapons weapons = new Red38Weapons(this);
    /**
     * lastInput starts at -1000 so the staleness check in tick treats the controls as idle until
     * the first payload arrives.
     */
    private int throttle, rollInput, lastInput = -1000, ascentTicks, sonicCooldown;
    /**
     * Each old/visual pair holds the previous and current client-smoothed values, which the render
     * methods interpolate by partial tick.
     */
    private float wantedYaw, wantedPitch, oldBank, visualBank;
    private boolean boost, fire;
    /**
     * Boost-lockout latch for flight: cleared when energy hits 0 and set again only at
     * ENERGY_REENGAGE, so 15 / 0.25 = 60 ticks of recharge are needed after running dry.
     */
    private boolean boostUnlocked = true;
    private float oldPoseYaw, visualPoseYaw, oldPosePitch, visualPosePitch;
    private float oldBoost, visualBoost;
    /**
     * Makes the first client tick snap to the synced pose instead of sweeping in from zero.
     */
    private boolean poseInitialized;
    private int lerpSteps;
    private int ridingTicks;
    /**
     * Counts boosting flight ticks above y 80 for the advancement check; 1200 ticks is one minute
     * at 20 ticks per second.
     */
    private int boostTicks;
    private double lerpX, lerpY, lerpZ;
    private float lerpYaw, lerpPitch;

    /**
     * Replaces the 150 defined as the default with the configured durability.
     */
    public Red38Entity(EntityType<? extends Red38Entity> type, Level level) { super(type, level); entityData.set(HEALTH, Red38Config.DURABILITY.get().floatValue()); }
    protected void defineSynchedData(SynchedEntityData.Builder b) { b.define(SPEED, 0F); b.define(ROLL, 0F); b.define(HEALTH, 150F); b.define(MODE, 0); b.define(WEAPON, 0); b.define(HEAT, 0); b.define(LOCK, 0); b.define(TARGET, -1); b.define(SUMMON, 0); b.define(COOLDOWN, 0); b.define(BOOST, false); b.define(HOT, false); b.define(POSE_YAW, 0F); b.define(POSE_PITCH, 0F); b.define(ENERGY, MAX_ENERGY); }
    public float speed() { return entityData.get(SPEED); }
    public float bank() { return entityData.get(ROLL); }
    public float energy() { return entityData.get(ENERGY); }
    /** 0 (empty) .. 1 (full). */
    public float energyRatio() { return entityData.get(ENERGY) / MAX_ENERGY; }
    /**
     * Only the client keeps smoothed values, so the server versions return the raw synced or
     * current rotation (and 0 for the boost blend).
     */
    public float renderBank(float t) { return level().isClientSide ? Mth.lerp(t, oldBank, visualBank) : bank(); }
    public float renderYaw(float t) { return level().isClientSide ? Mth.rotLerp(t, oldPoseYaw, visualPoseYaw) : getYRot(); }
    public float renderPitch(float t) { return level().isClientSide ? Mth.lerp(t, oldPosePitch, visualPosePitch) : getXRot(); }
    public float boostBlend(float t) { return level().isClientSide ? Mth.lerp(t, oldBoost, visualBoost) : 0F; }
    public float durability() { return entityData.get(HEALTH); }
    public int mode() { return entityData.get(MODE); }
    public int weapon() { return entityData.get(WEAPON); }
    public int heat() { return entityData.get(HEAT); }
    public int lock() { return entityData.get(LOCK); }
    public int lockedTargetId() { return entityData.get(TARGET); }
    public int summonTicks() { return entityData.get(SUMMON); }
    public int missileCooldown() { return entityData.get(COOLDOWN); }
    public boolean boosting() { return entityData.get(BOOST); }
    public boolean overheated() { return entityData.get(HOT); }
    /**
     * Smoothstep over the first 20 riding ticks; at ridingTicks 10 and t 0, x is 0.5 and the
     * result is 0.25 * 2 = 0.5, while x 0.25 gives 0.0625 * 2.5 = 0.156.
     */
    public float riderBlend(float t) { float x = Mth.clamp((ridingTicks + t) / 20f, 0, 1); return x * x * (3f - 2f * x); }
    public Vec3 forward() { return Vec3.directionFromRotation(getXRot(), getYRot()); }
    public Vec3 muzzle() { return localPoint(0, 0.42, 1.08); }
    /**
     * Rotates a body-space offset by roll, then pitch, then yaw around a pivot 0.5 above the
     * entity position, which is why 0.5 is subtracted before rotating and added back after; with
     * all angles zero, muzzle() is just position plus (0, 0.42, 1.08).
     */
    public Vec3 localPoint(double right, double up, double forward) { return position().add(new Vec3(right, up - 0.5, forward).zRot(bank() * Mth.DEG_TO_RAD).xRot(-getXRot() * Mth.DEG_TO_RAD).yRot(-getYRot() * Mth.DEG_TO_RAD)).add(0, 0.5, 0); }
    /**
     * Same pivot math as localPoint, but it takes caller-supplied angles, such as the smoothed
     * render ones, and negates the roll.
     */
    public Vec3 renderPoint(double right, double up, double forward, float yaw, float pitch, float roll) { return position().add(new Vec3(right, up - 0.5, forward).zRot(-roll * Mth.DEG_TO_RAD).xRot(-pitch * Mth.DEG_TO_RAD).yRot(-yaw * Mth.DEG_TO_RAD)).add(0, 0.5, 0); }

    /**
     * Input is taken only on the server, from the living first passenger, and only with finite
     * angles; every field is clamped, and lastInput keeps it in force for 10 ticks.
     */
    public void acceptInput(Player sender, Red38InputPayload in) {
        if (level().isClientSide || getFirstPassenger() != sender || !sender.isAlive() || !Float.isFinite(in.yaw()) || !Float.isFinite(in.pitch())) return;
        throttle = Mth.clamp(in.throttle(), -1, 1); rollInput = Mth.clamp(in.roll(), -1, 1);
        wantedYaw = Mth.wrapDegrees(in.yaw()); wantedPitch = Mth.clamp(in.pitch(), -80, 80);
        boost = in.boost(); fire = in.fire(); entityData.set(WEAPON, Mth.clamp(in.weapon(), 0, 1)); lastInput = tickCount;
    }

    /**
     * A crouching player repairs instead of mounting; mounting resets the weapon and aims the
     * wanted angles at the current rotation so control starts without a swing.
     */
    public InteractionResult interact(Player player, InteractionHand hand) {
        if (player.isCrouching() && !level().isClientSide) { repairAircraft(); return InteractionResult.CONSUME; }
        if (isVehicle()) return InteractionResult.PASS;
        if (!level().isClientSide && player.startRiding(this)) { entityData.set(WEAPON, 0); wantedYaw = getYRot(); wantedPitch = getXRot(); }
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    /**
     * Clamping steps to at least 1 makes the client still move toward a target given zero steps.
     */
    @Override public void lerpTo(double x, double y, double z, float yaw, float pitch, int steps) { lerpX = x; lerpY = y; lerpZ = z; lerpYaw = yaw; lerpPitch = pitch; lerpSteps = Math.max(1, steps); }

    @Override
    public void tick() {
        // ridingTicks is capped at 20, the span riderBlend ramps over.
        super.tick(); updateAdaptiveBounds(); ridingTicks = isVehicle() ? Math.min(20, ridingTicks + 1) : 0;
        if (level().isClientSide) {
            // Each client tick closes 40% of the gap to the synced bank; a jump from 0 to 10 gives
            // 4, then 6.4, then 7.84.
            oldBank = visualBank; visualBank = Mth.lerp(0.4F, visualBank, bank());
            float targetYaw = entityData.get(POSE_YAW), targetPitch = entityData.get(POSE_PITCH);
            if (!poseInitialized) { visualPoseYaw = oldPoseYaw = targetYaw; visualPosePitch = oldPosePitch = targetPitch; poseInitialized = true; }
            else { oldPoseYaw = visualPoseYaw; oldPosePitch = visualPosePitch; visualPoseYaw = Mth.rotLerp(0.4F, visualPoseYaw, targetYaw); visualPosePitch = Mth.lerp(0.4F, visualPosePitch, targetPitch); }
            // The post-decrement passes the remaining step count, so the first of n steps covers
            // 1/n of the distance and the last one lands on the target.
            if (lerpSteps > 0) lerpPositionAndRotationStep(lerpSteps--, lerpX, lerpY, lerpZ, lerpYaw, lerpPitch);
            // Returning here keeps the rest of tick, the simulation, on the server only.
            oldBoost = visualBoost; visualBoost = Mth.lerp(0.12F, visualBoost, boosting() ? 1F : 0F); return;
        }
        // With no rider, or no payload for over 10 ticks, the controls go neutral and the wanted
        // angles hold the current rotation.
        if (!isVehicle() || tickCount - lastInput > 10) { rollInput = 0; throttle = 0; fire = false; boost = false; wantedYaw = getYRot(); wantedPitch = getXRot(); }
        // Energy: drain while boosting in flight, otherwise recharge. Spending it all
        // disables boost until enough is recharged.
        float en = entityData.get(ENERGY);
        // Checking the latch before spending means a boost that drains to exactly 0 is only
        // refused from the following tick.
        if (en <= 0F) boostUnlocked = false; else if (en >= ENERGY_REENGAGE) boostUnlocked = true;
        // The lockout applies only in flight, so boost can still start a takeoff from the ground
        // with empty energy; energy also drains only in mode 2 and recharges on every other tick,
        // parked ones included.
        boolean wantBoost = boost && isVehicle() && (mode() != 2 || boostUnlocked);
        boolean drains = wantBoost && mode() == 2;
        en = drains ? en - ENERGY_DRAIN_PER_TICK : en + ENERGY_RECOVER_PER_TICK;
        entityData.set(ENERGY, Mth.clamp(en, 0F, MAX_ENERGY));
        Vec3 start = position();
        // Wanting boost while parked starts the climb: over 40 ticks the vertical speed is
        // TAKEOFF_HEIGHT * (1 - cos(2πp)) / 40, and since the cosines sum to zero over a full
        // cycle the climb adds up to TAKEOFF_HEIGHT before mode 2 begins.
        if (mode() == 0) { setDeltaMovement(Vec3.ZERO); flight.stop(); if (wantBoost) { entityData.set(MODE, 1); ascentTicks = 0; sound(ModSounds.RED38_CIRCLE.get(), 0.85F); } }
        else if (mode() == 1) { float p = ++ascentTicks / 40f; setDeltaMovement(0, Red38Config.TAKEOFF_HEIGHT.get() * (1 - Math.cos(p * Math.PI * 2)) / 40, 0); if (ascentTicks == 18) sound(ModSounds.RED38_LIFTOFF.get(), 0.8F); if (ascentTicks >= 40) entityData.set(MODE, 2); }
        else if (isVehicle()) flight.tick(this, throttle, rollInput, wantedYaw, wantedPitch, wantBoost);
        else {
            // An unmanned aircraft in flight glides with 0.94 drag and 0.04 gravity per tick until
            // it lands and parks.
            setDeltaMovement(getDeltaMovement().scale(0.94).add(0, -0.04, 0));
            if (onGround()) { entityData.set(MODE, 0); flight.stop(); setDeltaMovement(Vec3.ZERO); }
        }
        // Parked, unridden aircraft skip move entirely.
        if (mode() != 0 || isVehicle()) {
            // Speed is measured before move because collisions cut the motion.
            double impact = getDeltaMovement().length();
            move(MoverType.SELF, getDeltaMovement());
            if (horizontalCollision || verticalCollision) {
                // Impacts only hurt above 0.65 blocks per tick; at 0.8 the damage is (0.8 - 0.5) *
                // 7 = 2.1.
                if (impact > 0.65) damageAircraft((float) ((impact - 0.5) * 7), false);
                // A collision while boosting clears the stored boost input, with impact sound and
                // effect.
                if (wantBoost) { boost = false; entityData.set(BOOST, false); sound(ModSounds.RED38_COLLISION.get(), 0.9F); fx(Red38FxPayload.IMPACT, position().add(0, .35, 0), getDeltaMovement().normalize()); }
                // Motion keeps a quarter of its speed after impact, and a vertical hit during
                // takeoff or on the ground drops back to parked.
                flight.collision(); setDeltaMovement(getDeltaMovement().scale(.25)); if (verticalCollision && (mode() == 1 || onGround())) entityData.set(MODE, 0);
            }
        }
        // Collision damage may have discarded the entity, so weapons and syncing are skipped then.
        if (isRemoved()) return;
        weapons.tick(fire, weapon());
        // SPEED is the distance actually moved this tick in blocks, not the velocity.
        entityData.set(SPEED, (float) position().distanceTo(start)); entityData.set(ROLL, flight.bank()); entityData.set(POSE_YAW, getYRot()); entityData.set(POSE_PITCH, getXRot()); entityData.set(HEAT, weapons.heat()); entityData.set(HOT, weapons.overheated()); entityData.set(LOCK, weapons.lock()); entityData.set(TARGET, weapons.targetId()); entityData.set(SUMMON, weapons.summon()); entityData.set(COOLDOWN, weapons.cooldown()); entityData.set(BOOST, wantBoost && mode() == 2);
        // The advancement needs 1200 boosting ticks above y 80, and the counter resets only when
        // boost is no longer wanted.
        if (wantBoost && mode() == 2 && getY() > 80) { boostTicks++; if (boostTicks >= 1200 && getFirstPassenger() instanceof ServerPlayer p) { var a = p.server.getAdvancements().get(ResourceLocation.parse("reverse_mc:story/returning_soon")); if (a != null) p.getAdvancements().award(a, "high_altitude_boost"); } } else if (!wantBoost) boostTicks = 0;    if (sonicCooldown > 0) sonicCooldown--;
        // The sonic effect fires when boosting faster than 65% of MAX_SPEED / 20, for example 1.3
        // blocks per tick if MAX_SPEED is 40, then waits 32 ticks.
        if (boosting() && speed() > Red38Config.MAX_SPEED.get() / 20 * .65 && sonicCooldown == 0) { sonicCooldown = 32; fx(Red38FxPayload.SONIC, localPoint(0, .5, .65), forward()); sound(ModSounds.RED38_SONIC.get(), .65F); }
    }

    /**
     * Fits an axis-aligned box around a 0.532 by 2.2 footprint turned by yaw: at yaw 0 the
     * half-extents are x 0.266 and z 1.1, at yaw 90 they swap, and pitch adds height up to 1.1.
     */
    private void updateAdaptiveBounds() {
        double yaw = getYRot() * Mth.DEG_TO_RAD;
        double pitch = getXRot() * Mth.DEG_TO_RAD;
        double hx = 0.266;
        double hz = 1.1;
        double minX = Math.abs(Math.cos(yaw) * hx) + Math.abs(Math.sin(yaw) * hz);
        double minZ = Math.abs(Math.sin(yaw) * hx) + Math.abs(Math.cos(yaw) * hz);
        double centreY = 0.95 + Math.abs(Math.sin(pitch)) * hz;
        setBoundingBox(new AABB(getX() - minX, getY(), getZ() - minZ, getX() + minX, getY() + centreY, getZ() + minZ));
    }

    /**
     * The seat offset turns with yaw only, so bank and pitch do not move the rider.
     */
    @Override protected void positionRider(Entity passenger, Entity.MoveFunction move) { if (!hasPassenger(passenger)) return; var seat = position().add(new Vec3(0, -0.16, -0.08).yRot(-getYRot() * Mth.DEG_TO_RAD)); move.accept(passenger, seat.x, seat.y, seat.z); passenger.setYBodyRot(getYRot()); }
    @Override public void onPassengerTurned(Entity passenger) { passenger.setYBodyRot(getYRot()); }
    /**
     * Leaving the aircraft when it is not parked gives 200 ticks of slow falling; the exit spots
     * tried are 2 blocks to each side at heights 0 to 2, and the first without collision is used,
     * else a point above the box.
     */
    @Override public Vec3 getDismountLocationForPassenger(LivingEntity passenger) { if (!level().isClientSide && mode()!=0) passenger.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 200)); for (double side: new double[]{2,-2}) for(int up=0; up<3; up++) { var p=position().add(new Vec3(side,up,0).yRot(-getYRot()*Mth.DEG_TO_RAD)); if(level().noCollision(passenger,passenger.getBoundingBox().move(p.subtract(passenger.position())))) return p; } return position().add(0,getBbHeight()+.2,0); }
    @Override public boolean canBeCollidedWith() { return !isRemoved(); }
    @Override public boolean canCollideWith(Entity other) { return !isPassengerOfSameVehicle(other) && super.canCollideWith(other); }
    @Override public boolean isPickable() { return !isRemoved(); }
    /**
     * Damage from the aircraft's own driver is ignored; a crouching player attacker picks it up as
     * an item, and any other damage drops the item only if it destroys the aircraft.
     */
    @Override public boolean hurt(DamageSource source, float amount) { if (level().isClientSide || isRemoved() || !Float.isFinite(amount) || amount <= 0 || getFirstPassenger() != null && source.getEntity() == getFirstPassenger()) return false; if (source.getEntity() instanceof Player p && p.isCrouching()) { spawnAtLocation(ModItems.RED38.get()); ejectPassengers(); discard(); return true; } damageAircraft(amount, true); return true; }
    /**
     * Each crouch-interact restores 2.5 durability up to the configured maximum, with particles.
     */
    private void repairAircraft() { float max = Red38Config.DURABILITY.get().floatValue(); if (durability() >= max) return; entityData.set(HEALTH, Math.min(max, durability() + 2.5F)); if (level() instanceof ServerLevel sl) { sl.sendParticles(ParticleTypes.HAPPY_VILLAGER, getX(), getY() + .45, getZ(), 2, .35, .25, .35, 0); sl.sendParticles(ParticleTypes.END_ROD, getX(), getY() + .4, getZ(), 1, .25, .2, .25, 0); } }
    private void damageAircraft(float amount) { damageAircraft(amount, false); }
    /**
     * Only attacks, not collisions, drop the item when durability reaches zero.
     */
    private void damageAircraft(float amount, boolean attackFeedback) { if (isRemoved()) return; entityData.set(HEALTH, Math.max(0F, durability()-amount)); if (durability()>0) return; fx(Red38FxPayload.EXPLOSION, position().add(0,.5,0), Vec3.ZERO); sound(ModSounds.RED38_EXPLODE.get(),1F); if(attackFeedback)spawnAtLocation(ModItems.RED38.get()); ejectPassengers(); discard(); }
    /**
     * Effects go to all players within 160 blocks, with none excluded.
     */
    public void fx(int kind, Vec3 from, Vec3 to) { if (level() instanceof ServerLevel sl) PacketDistributor.sendToPlayersNear(sl, null, from.x, from.y, from.z, 160,new Red38FxPayload(kind, from, to)); }
    private void sound(SoundEvent sound, float volume) { level().playSound(null, blockPosition(), sound, SoundSource.PLAYERS, volume, 1F); }
    @Override protected void addAdditionalSaveData(CompoundTag tag) { tag.putFloat("Health", durability()); tag.putInt("Mode", mode()); tag.putInt("Weapon", weapon()); tag.putFloat("Energy", energy()); }
    /**
     * Health loads as at least 1, and any saved mode other than 0 becomes flight, so a
     * half-finished takeoff is never resumed.
     */
    @Override protected void readAdditionalSaveData(CompoundTag tag) { entityData.set(HEALTH, tag.contains("Health") ? Math.max(1F, tag.getFloat("Health")) : Red38Config.DURABILITY.get().floatValue()); entityData.set(MODE, tag.getInt("Mode") == 0 ? 0 : 2); entityData.set(WEAPON, Mth.clamp(tag.getInt("Weapon"), 0, 1)); entityData.set(ENERGY, tag.contains("Energy") ? Mth.clamp(tag.getFloat("Energy"), 0F, MAX_ENERGY) : MAX_ENERGY); }
    /**
     * The deploy animation plays while tickCount is below 24, then the controller stops.
     */
    @Override public void registerControllers(AnimatableManager.ControllerRegistrar controllers) { controllers.add(new AnimationController<>(this, "deployment", 0, s -> tickCount < 24 ? s.setAndContinue(RawAnimation.begin().thenPlay("deploy")) : PlayState.STOP)); }
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
