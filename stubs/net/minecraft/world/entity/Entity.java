// Stand-in for Minecraft's Entity: level, position, motion, rotation, bounding box, synched and persistent data kept in memory.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.attachment.IAttachmentHolder;

public abstract class Entity implements IAttachmentHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    public double xo;
    public double yo;
    public double zo;
    private AABB bb;
    private EntityDimensions dimensions;
    protected final SynchedEntityData entityData;
    protected final RandomSource random = RandomSource.create();
    public int tickCount;
    public int invulnerableTime;
    private boolean onGround;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public boolean noPhysics;
    public boolean hasImpulse;
    public boolean hurtMarked;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean glowingTag;
    private boolean silent;
    private boolean shiftKeyDown;
    private boolean sprinting;
    private int remainingFireTicks;
    private int ticksFrozen;
    private int airSupply = 300;
    private Component customName;
    private boolean customNameVisible;
    private RemovalReason removalReason;
    private CompoundTag persistentData;
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0, 0, 0);
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    // ---- identity ----

    public EntityType<?> getType() { return type; }

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public UUID getUUID() { return uuid; }

    public Level level() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public MinecraftServer getServer() { return level == null ? null : level.getServer(); }

    public RegistryAccess registryAccess() { return level.registryAccess(); }

    public DamageSources damageSources() { return level.damageSources(); }

    public SynchedEntityData getEntityData() { return entityData; }

    public RandomSource getRandom() { return random; }

    // ---- position and rotation ----

    public Vec3 position() { return position; }

    public BlockPos blockPosition() { return blockPosition; }

    public double getX() { return position.x; }

    public double getY() { return position.y; }

    public double getZ() { return position.z; }

    /**
     * Spreads up to half the width times scale to each side, where Minecraft spreads up to the
     * full width times scale.
     */
    public double getRandomX(double scale) { return getX() + (2.0 * random.nextDouble() - 1.0) * getBbWidth() / 2.0 * scale; }

    public double getRandomY() { return getY() + getBbHeight() * random.nextDouble(); }

    /**
     * As in getRandomX, the spread is half of Minecraft's.
     */
    public double getRandomZ(double scale) { return getZ() + (2.0 * random.nextDouble() - 1.0) * getBbWidth() / 2.0 * scale; }

    public float getEyeHeight() { return dimensions.eyeHeight(); }

    public double getEyeY() { return position.y + getEyeHeight(); }

    public Vec3 getEyePosition() { return new Vec3(getX(), getEyeY(), getZ()); }

    public Vec3 getEyePosition(float partialTick) {
        double x = xo + (getX() - xo) * partialTick;
        double y = yo + (getY() - yo) * partialTick + getEyeHeight();
        double z = zo + (getZ() - zo) * partialTick;
        return new Vec3(x, y, z);
    }

    /** The position between the last tick's and this tick's, by the partial tick. */
    public Vec3 getPosition(float partialTick) {
        return new Vec3(xo + (getX() - xo) * partialTick, yo + (getY() - yo) * partialTick, zo + (getZ() - zo) * partialTick);
    }

    public void setPos(double x, double y, double z) {
        setPosRaw(x, y, z);
        this.bb = makeBoundingBox();
    }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public final void setPosRaw(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        this.blockPosition = BlockPos.containing(x, y, z);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
        setYRot(yRot);
        setXRot(xRot);
        this.yRotO = yRot;
        this.xRotO = xRot;
    }

    public void moveTo(double x, double y, double z) { moveTo(x, y, z, getYRot(), getXRot()); }

    public void teleportTo(double x, double y, double z) { moveTo(x, y, z); }

    public float getYRot() { return yRot; }

    public float getXRot() { return xRot; }

    public void setYRot(float yRot) {
        if (Float.isFinite(yRot)) this.yRot = yRot;
    }

    public void setXRot(float xRot) {
        if (Float.isFinite(xRot)) this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot));
    }

    public float getYHeadRot() { return getYRot(); }

    public void setYHeadRot(float yHeadRot) {}

    public void setYBodyRot(float yBodyRot) {}

    /** The horizontal direction the entity faces. */
    public Direction getDirection() {
        int i = (int) Math.floor(getYRot() / 90.0 + 0.5) & 3;
        return Direction.byName(new String[] {"south", "west", "north", "east"}[i]);
    }

    public Vec3 getLookAngle() { return calculateViewVector(getXRot(), getYRot()); }

    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        return Vec3.directionFromRotation(xRot, yRot);
    }

    public void lookAt(EntityAnchorArgument.Anchor anchor, Vec3 target) {
        Vec3 from = anchor == EntityAnchorArgument.Anchor.EYES ? getEyePosition() : position();
        double dx = target.x - from.x;
        double dy = target.y - from.y;
        double dz = target.z - from.z;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        setXRot((float) -Math.toDegrees(Math.atan2(dy, horizontal)));
        setYRot((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F);
        setYHeadRot(getYRot());
        this.xRotO = getXRot();
        this.yRotO = getYRot();
    }

    public double distanceTo(Entity other) { return Math.sqrt(distanceToSqr(other)); }

    public double distanceToSqr(Entity other) { return distanceToSqr(other.position()); }

    public double distanceToSqr(Vec3 pos) { return position.distanceToSqr(pos); }

    public double distanceToSqr(double x, double y, double z) { return position.distanceToSqr(x, y, z); }

    // ---- size and bounding box ----

    public AABB getBoundingBox() { return bb; }

    public void setBoundingBox(AABB bb) { this.bb = bb; }

    protected AABB makeBoundingBox() { return dimensions.makeBoundingBox(position); }

    public EntityDimensions getDimensions(Pose pose) { return dimensions; }

    /**
     * Always STANDING here with no way to change it; Minecraft keeps the pose in synched data and
     * varies it.
     */
    public Pose getPose() { return Pose.STANDING; }

    public float getBbWidth() { return dimensions.width(); }

    public float getBbHeight() { return dimensions.height(); }

    // ---- motion ----

    public Vec3 getDeltaMovement() { return deltaMovement; }

    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }

    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }

    public void push(double x, double y, double z) {
        setDeltaMovement(deltaMovement.add(x, y, z));
        hasImpulse = true;
    }

    public void push(Vec3 v) { push(v.x, v.y, v.z); }

    /** Moves by the given amount; an axis whose move would end inside a solid block is not moved along. */
    public void move(MoverType type, Vec3 amount) {
        if (noPhysics) {
            setPos(getX() + amount.x, getY() + amount.y, getZ() + amount.z);
            return;
        }
        AABB box = getBoundingBox();
        double dy = amount.y, dx = amount.x, dz = amount.z;
        // Collision is tested one axis at a time with whole-box checks through level.noCollision,
        // and only the vertical axis moves up to a block face, and then only to a whole-number
        // height; Minecraft's move clips every axis against block shapes and can step up, while
        // here a blocked horizontal axis just becomes zero.
        if (dy != 0.0 && !level.noCollision(this, box.move(0.0, dy, 0.0))) {
            // stop at the face of the block that was hit
            double toFace = dy < 0.0 ? Math.floor(box.minY + dy) + 1.0 - box.minY : Math.ceil(box.maxY + dy) - 1.0 - box.maxY;
            dy = toFace * dy >= 0.0 && Math.abs(toFace) < Math.abs(dy) && level.noCollision(this, box.move(0.0, toFace, 0.0)) ? toFace : 0.0;
        }
        box = box.move(0.0, dy, 0.0);
        if (dx != 0.0 && !level.noCollision(this, box.move(dx, 0.0, 0.0))) dx = 0.0;
        box = box.move(dx, 0.0, 0.0);
        if (dz != 0.0 && !level.noCollision(this, box.move(0.0, 0.0, dz))) dz = 0.0;
        horizontalCollision = dx != amount.x || dz != amount.z;
        verticalCollision = dy != amount.y;
        onGround = verticalCollision && amount.y < 0.0;
        setPos(getX() + dx, getY() + dy, getZ() + dz);
    }

    public boolean onGround() { return onGround; }

    public void setOnGround(boolean onGround) { this.onGround = onGround; }

    public boolean isNoGravity() { return noGravity; }

    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }

    // ---- ticking ----

    public void tick() {
        baseTick();
    }

    public void baseTick() {
        xo = getX();
        yo = getY();
        zo = getZ();
        xRotO = getXRot();
        yRotO = getYRot();
        tickCount++;
        if (vehicle != null) vehicle.positionRider(this);
        // Fire only counts down here; Minecraft also hurts a burning entity that is not fire
        // immune, once a second.
        if (remainingFireTicks > 0) remainingFireTicks--;
        if (invulnerableTime > 0) invulnerableTime--;
        if (getY() < level.getMinBuildHeight() - 64) onBelowWorld();
    }

    /** Fallen out of the world: removed. */
    protected void onBelowWorld() { discard(); }

    /** Client-side interpolation target; with no client here the entity is placed there directly. */
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }

    protected void lerpPositionAndRotationStep(int steps, double targetX, double targetY, double targetZ, double targetYRot, double targetXRot) {
        double f = 1.0 / steps;
        double x = getX() + (targetX - getX()) * f;
        double y = getY() + (targetY - getY()) * f;
        double z = getZ() + (targetZ - getZ()) * f;
        float yr = (float) (getYRot() + wrapDegrees(targetYRot - getYRot()) * f);
        float xr = (float) (getXRot() + (targetXRot - getXRot()) * f);
        setPos(x, y, z);
        setYRot(yr);
        setXRot(xr);
    }

    private static double wrapDegrees(double degrees) {
        double d = degrees % 360.0;
        if (d >= 180.0) d -= 360.0;
        if (d < -180.0) d += 360.0;
        return d;
    }

    // ---- state flags ----

    public boolean isAlive() { return !isRemoved(); }

    public boolean isRemoved() { return removalReason != null; }

    public void remove(RemovalReason reason) { setRemoved(reason); }

    public final void discard() { remove(RemovalReason.DISCARDED); }

    public void setRemoved(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        ejectPassengers();
        stopRiding();
    }

    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }

    public void setGlowingTag(boolean glowing) { this.glowingTag = glowing; }

    public boolean isShiftKeyDown() { return shiftKeyDown; }

    public void setShiftKeyDown(boolean shiftKeyDown) { this.shiftKeyDown = shiftKeyDown; }

    /**
     * Follows the shift key, where Minecraft checks whether the pose is crouching.
     */
    public boolean isCrouching() { return shiftKeyDown; }

    public boolean isSprinting() { return sprinting; }

    public boolean isSpectator() { return false; }

    /**
     * Always false here; Minecraft updates water contact every tick.
     */
    public boolean isInWater() { return false; }

    /** Fluids are not simulated here, so the eyes are never in one. */
    public boolean isEyeInFluid(TagKey<Fluid> fluidTag) { return false; }

    public int getAirSupply() { return airSupply; }

    public void setAirSupply(int air) { this.airSupply = air; }

    public int getMaxAirSupply() { return 300; }

    public void igniteForSeconds(float seconds) {
        remainingFireTicks = Math.max(remainingFireTicks, (int) (seconds * 20.0F));
    }

    public void setTicksFrozen(int ticks) { this.ticksFrozen = ticks; }

    public int getTicksFrozen() { return ticksFrozen; }

    public boolean isPickable() { return false; }

    public boolean canBeCollidedWith() { return false; }

    public boolean canCollideWith(Entity other) { return other.canBeCollidedWith() && !isPassengerOfSameVehicle(other); }

    // ---- damage ----

    /** Plain entities take no damage unless their class handles it. */
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    public boolean isInvulnerableTo(DamageSource source) {
        // Only GENERIC_KILL gets past invulnerability here; in Minecraft every type in the
        // bypasses-invulnerability tag does, out-of-world damage included, as do creative players,
        // and fire immunity also counts.
        return isRemoved() || invulnerable && !source.is(DamageTypes.GENERIC_KILL);
    }

    /** A player uses an item hand on this entity. */
    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    // ---- sounds and messages (nothing is played or shown here) ----

    public void playSound(SoundEvent sound, float volume, float pitch) {
        if (!silent) level.playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch);
    }

    public SoundSource getSoundSource() { return SoundSource.NEUTRAL; }

    /**
     * Empty in this stub; Minecraft plays the step sound of the block.
     */
    protected void playStepSound(BlockPos pos, BlockState state) {}

    public void sendSystemMessage(Component message) {}

    // ---- names and tags ----

    public Component getName() {
        return customName != null ? customName : type.getDescription();
    }

    /**
     * Plain name only; Minecraft's display name also carries team formatting and a hover event.
     */
    public Component getDisplayName() { return getName(); }

    public Component getCustomName() { return customName; }

    public void setCustomName(Component name) { this.customName = name; }

    public void setCustomNameVisible(boolean visible) { this.customNameVisible = visible; }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    @Override
    public Map<AttachmentType<?>, Object> attachmentMap() { return attachments; }

    // ---- riding ----

    public boolean startRiding(Entity vehicle) {
        // None of Minecraft's checks on the vehicle are made here, such as whether it can take
        // another passenger or whether this entity may ride it.
        if (vehicle == this || this.vehicle == vehicle) return false;
        stopRiding();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        vehicle.positionRider(this);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) {
            Entity old = vehicle;
            vehicle = null;
            old.passengers.remove(this);
        }
    }

    public void ejectPassengers() {
        for (Entity p : new ArrayList<>(passengers)) p.stopRiding();
    }

    public Entity getVehicle() { return vehicle; }

    public boolean isPassenger() { return vehicle != null; }

    public boolean isVehicle() { return !passengers.isEmpty(); }

    public List<Entity> getPassengers() { return List.copyOf(passengers); }

    public Entity getFirstPassenger() { return passengers.isEmpty() ? null : passengers.get(0); }

    public boolean hasPassenger(Entity entity) { return passengers.contains(entity); }

    public Entity getRootVehicle() {
        Entity e = this;
        while (e.vehicle != null) e = e.vehicle;
        return e;
    }

    public boolean isPassengerOfSameVehicle(Entity other) { return getRootVehicle() == other.getRootVehicle(); }

    public Stream<Entity> getSelfAndPassengers() {
        return Stream.concat(Stream.of(this), passengers.stream().flatMap(Entity::getSelfAndPassengers));
    }

    public void positionRider(Entity passenger) { positionRider(passenger, Entity::setPos); }

    protected void positionRider(Entity passenger, MoveFunction move) {
        if (!hasPassenger(passenger)) return;
        move.accept(passenger, getX(), getY() + getBbHeight(), getZ());
    }

    public void onPassengerTurned(Entity passenger) {}

    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        return new Vec3(getX(), getBoundingBox().maxY, getZ());
    }

    // ---- changing dimension ----

    /** Moves to another level: a copy of this entity is made there (by saving and loading) and this one is removed. */
    public Entity changeDimension(DimensionTransition transition) {
        ServerLevel newLevel = transition.newLevel();
        if (newLevel == level) {
            moveTo(transition.pos().x, transition.pos().y, transition.pos().z, transition.yRot(), transition.xRot());
            setDeltaMovement(transition.speed());
            transition.postDimensionTransition().onTransition(this);
            return this;
        }
        Entity copy = type.create(newLevel);
        if (copy == null) return null;
        CompoundTag tag = saveWithoutId(new CompoundTag());
        copy.load(tag);
        copy.attachments.putAll(attachments);
        copy.moveTo(transition.pos().x, transition.pos().y, transition.pos().z, transition.yRot(), transition.xRot());
        copy.setDeltaMovement(transition.speed());
        ejectPassengers();
        setRemoved(RemovalReason.CHANGED_DIMENSION);
        newLevel.addFreshEntity(copy);
        transition.postDimensionTransition().onTransition(copy);
        return copy;
    }

    // ---- drops ----

    public ItemEntity spawnAtLocation(ItemLike item) { return spawnAtLocation(new ItemStack(item), 0.0F); }

    public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        if (stack.isEmpty() || level.isClientSide) return null;
        ItemEntity drop = new ItemEntity(level, getX(), getY() + yOffset, getZ(), stack);
        drop.setDefaultPickUpDelay();
        level.addFreshEntity(drop);
        return drop;
    }

    // ---- saving ----

    public boolean save(CompoundTag tag) {
        if (isRemoved() || isPassenger()) return false;
        tag.putString("id", EntityType.getKey(type).toString());
        saveWithoutId(tag);
        return true;
    }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Fewer fields are written than in Minecraft, which also saves fire, air, fall distance,
        // silence and scoreboard tags among others.
        ListTag pos = new ListTag();
        pos.add(DoubleTag.valueOf(getX()));
        pos.add(DoubleTag.valueOf(getY()));
        pos.add(DoubleTag.valueOf(getZ()));
        tag.put("Pos", pos);
        ListTag motion = new ListTag();
        motion.add(DoubleTag.valueOf(deltaMovement.x));
        motion.add(DoubleTag.valueOf(deltaMovement.y));
        motion.add(DoubleTag.valueOf(deltaMovement.z));
        tag.put("Motion", motion);
        ListTag rotation = new ListTag();
        rotation.add(FloatTag.valueOf(getYRot()));
        rotation.add(FloatTag.valueOf(getXRot()));
        tag.put("Rotation", rotation);
        tag.putUUID("UUID", uuid);
        tag.putBoolean("Invulnerable", invulnerable);
        tag.putBoolean("Glowing", glowingTag);
        tag.putBoolean("NoGravity", noGravity);
        tag.putBoolean("OnGround", onGround);
        // Only the plain text of the name is kept and it is read back as a literal, so formatting
        // is lost; Minecraft saves the whole component as JSON.
        if (customName != null) tag.putString("CustomName", customName.getString());
        if (customNameVisible) tag.putBoolean("CustomNameVisible", true);
        if (persistentData != null) tag.put("NeoForgeData", persistentData.copy());
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
        if (pos.size() == 3) {
            setPos(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
            xo = getX();
            yo = getY();
            zo = getZ();
        }
        ListTag motion = tag.getList("Motion", Tag.TAG_DOUBLE);
        if (motion.size() == 3) setDeltaMovement(motion.getDouble(0), motion.getDouble(1), motion.getDouble(2));
        ListTag rotation = tag.getList("Rotation", Tag.TAG_FLOAT);
        if (rotation.size() == 2) {
            setYRot(rotation.getFloat(0));
            setXRot(rotation.getFloat(1));
        }
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        invulnerable = tag.getBoolean("Invulnerable");
        glowingTag = tag.getBoolean("Glowing");
        noGravity = tag.getBoolean("NoGravity");
        onGround = tag.getBoolean("OnGround");
        if (tag.contains("CustomName")) customName = Component.literal(tag.getString("CustomName"));
        customNameVisible = tag.getBoolean("CustomNameVisible");
        if (tag.contains("NeoForgeData")) persistentData = tag.getCompound("NeoForgeData").copy();
        readAdditionalSaveData(tag);
    }

    protected void readAdditionalSaveData(CompoundTag tag) {}

    protected void addAdditionalSaveData(CompoundTag tag) {}

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION;
    }

    @FunctionalInterface
    public interface MoveFunction {
        void accept(Entity entity, double x, double y, double z);
    }
}
