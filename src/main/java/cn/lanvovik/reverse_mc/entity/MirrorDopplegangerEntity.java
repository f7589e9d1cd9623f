/*
 * Defines a hostile mob that copies a living entity, usually a player. It stores the owner's UUID,
 * skin texture value and slim-arm flag in synced entity data, clones the owner's equipment, scales
 * max health from the owner and keeps a copy of the first 36 inventory slots, which AI goals can
 * query through snapshotHas and snapshotFind. The owner is set by mirrorOf, by finalizeSpawn from
 * a nearby player when hatched from a spawn egg, or otherwise to a random player in the level.
 * Targeting is limited to the owner, and melee deals half the attack attribute with an occasional
 * magic bonus. Every 40 ticks the mirror discards itself if its owner is offline, and
 * explodeAllFor removes all of an owner's mirrors with a shared effect.
 */
package cn.lanvovik.reverse_mc.entity;

import cn.lanvovik.reverse_mc.entity.mirror.MirrorAiGoals;
import cn.lanvovik.reverse_mc.item.AppleItem;
import cn.lanvovik.reverse_mc.item.DynTAC1973XItem;
import cn.lanvovik.reverse_mc.item.SkillWeaponItem;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RangedBowAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

import org.joml.Vector3f;

/**
 * Implements RangedAttackMob so that the RangedBowAttackGoal registered in registerGoals can call
 * performRangedAttack.
 */
public class MirrorDopplegangerEntity extends Monster implements RangedAttackMob {

    /**
     * Owner UUID in string form, or "" when unbound. Targeting, aiStep and explodeAllFor all match
     * it against UUID.toString() by string equality.
     */
    private static final EntityDataAccessor<String> DATA_OWNER =
            SynchedEntityData.defineId(MirrorDopplegangerEntity.class, EntityDataSerializers.STRING);
    // base64 "value" from the skin textures property; "" when none
    private static final EntityDataAccessor<String> DATA_SKIN_TEX =
            SynchedEntityData.defineId(MirrorDopplegangerEntity.class, EntityDataSerializers.STRING);
    /**
     * Set from parseSlim, so it is true only when the skin metadata names the slim model.
     */
    private static final EntityDataAccessor<Boolean> DATA_SKIN_SLIM =
            SynchedEntityData.defineId(MirrorDopplegangerEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Scales the ATTACK_DAMAGE attribute in doHurtTarget. With the base 5.0, each melee hit deals
     * 2.5.
     */
    private static final float DAMAGE_RATIO = 0.5f;

    /** Copy of the owner's first 36 inventory slots (hotbar and main inventory). */
    private ItemStack[] snapshotInventory = new ItemStack[36];

    public MirrorDopplegangerEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    /**
     * mirrorOf later replaces the 24.0 max health base with a value derived from the owner.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 24.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.ATTACK_DAMAGE, 5.0)
                .add(Attributes.ARMOR, 2.0)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    // ---------- Data ----------

    public void setOwnerUuid(String uuid) {
        // Null is stored as "" so the synced string is never null, and readers can call isEmpty or
        // equals on it directly.
        this.entityData.set(DATA_OWNER, uuid == null ? "" : uuid);
    }

    public String getOwnerUuid() {
        return this.entityData.get(DATA_OWNER);
    }

    public void setSkinTextures(String b64) {
        // Stores "" in place of null, as the owner setter does. An empty value means no skin is
        // recorded.
        this.entityData.set(DATA_SKIN_TEX, b64 == null ? "" : b64);
    }

    public String getSkinTextures() {
        return this.entityData.get(DATA_SKIN_TEX);
    }

    public void setSkinSlim(boolean slim) {
        this.entityData.set(DATA_SKIN_SLIM, slim);
    }

    public boolean isSkinSlim() {
        return this.entityData.get(DATA_SKIN_SLIM);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Every accessor needs a default here before any get or set call. The empty strings mean
        // unbound and no skin.
        builder.define(DATA_OWNER, "");
        builder.define(DATA_SKIN_TEX, "");
        builder.define(DATA_SKIN_SLIM, false);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The keys written here are the same ones readAdditionalSaveData reads, so all three
        // synced values survive a save and reload.
        tag.putString("MirrorOwner", getOwnerUuid());
        tag.putString("MirrorSkinTex", getSkinTextures());
        tag.putBoolean("MirrorSkinSlim", isSkinSlim());
        // Writes one compound per slot in array order, with an empty stack in place of null, so
        // list index i maps back to snapshot slot i on load.
        ListTag inv = new ListTag();
        for (ItemStack s : snapshotInventory) {
            inv.add(s == null ? ItemStack.EMPTY.saveOptional(this.registryAccess()) : s.saveOptional(this.registryAccess()));
        }
        tag.put("MirrorInv", inv);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        setOwnerUuid(tag.getString("MirrorOwner"));
        setSkinTextures(tag.getString("MirrorSkinTex"));
        setSkinSlim(tag.getBoolean("MirrorSkinSlim"));
        // Type 10 is the NBT compound type. A missing key yields an empty list, which leaves the
        // snapshot as it was.
        ListTag inv = tag.getList("MirrorInv", 10);
        // The cap of 36 keeps a longer list from overrunning the array. A shorter list leaves the
        // remaining slots at their earlier values, which are null on a fresh entity.
        for (int i = 0; i < Math.min(36, inv.size()); i++) {
            snapshotInventory[i] = ItemStack.parseOptional(this.registryAccess(), inv.getCompound(i));
        }
    }

    // ---------- Mirror reads ----------

    /** Returns true if a recorded item matching `predicate` exists anywhere in the snapshot. */
    public boolean snapshotHas(Predicate<ItemStack> predicate) {
        // Null and empty stacks are skipped before the predicate runs, and the predicate sees the
        // stored stack itself, not a copy.
        if (!snapshotAvailable()) return false;
        for (ItemStack s : snapshotInventory) {
            if (s != null && !s.isEmpty() && predicate.test(s)) return true;
        }
        return false;
    }

    /**
     * Returns copies, so callers may change the results without altering the snapshot. The list is
     * empty when nothing matches.
     */
    public List<ItemStack> snapshotFind(Predicate<ItemStack> predicate) {
        if (!snapshotAvailable()) return new ArrayList<>();
        List<ItemStack> out = new ArrayList<>();
        for (ItemStack s : snapshotInventory) {
            if (s != null && !s.isEmpty() && predicate.test(s)) out.add(s.copy());
        }
        return out;
    }

    private boolean snapshotAvailable() {
        return snapshotInventory != null;
    }

    /** Current tick count of this entity. */
    public int mirrorTick() {
        // This is the same counter that aiStep and doHurtTarget test for their 40- and 30-tick
        // periods.
        return this.tickCount;
    }

    /** Toggles living-entity flag 4, used for the blocking visual. */
    public void setBlockingVisual(boolean blocking) {
        setLivingEntityFlag(4, blocking);
    }

    // ---------- Spawn pipeline ----------

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, SpawnGroupData spawnData) {
        // The parent's spawn data is returned unchanged. The rest of the method only sets the
        // name, owner and glow.
        SpawnGroupData data = super.finalizeSpawn(level, difficulty, spawnType, spawnData);

        // Default name when none is set.
        if (this.getCustomName() == null) {
            // Gives the mob a fixed default name, shown above it, when no custom name has already
            // been set.
            this.setCustomName(Component.literal("镜像仿身"));
            this.setCustomNameVisible(true);
        }

        // When spawned from a spawn egg, mirror the nearest player within 16 blocks.
        if (spawnType == MobSpawnType.SPAWN_EGG && level instanceof ServerLevel sl) {
            // Searches within 16 blocks of this mob. With no player in range, this branch does
            // nothing and the random-owner step below can still bind an owner.
            Player nearest = sl.getNearestPlayer(this, 16.0);
            if (nearest != null) {
                mirrorOf(nearest);
                this.setCustomName(Component.literal("镜像仿身"));
                this.setCustomNameVisible(true);
                this.setGlowingTag(true);
            }
        }

        // Still no owner: bind to a random player in this level, if any.
        if (this.getOwnerUuid().isEmpty() && !fakeOwnerAssigned) {
            // The flag is set before the level check, so the random binding is tried at most once
            // per entity instance, even when the level has no players. The flag is not saved to
            // NBT.
            fakeOwnerAssigned = true;
            if (level instanceof ServerLevel sl && !sl.players().isEmpty()) {
                // Chooses uniformly among the level's players. For example, with three players
                // nextInt(3) returns 0, 1 or 2.
                ServerPlayer host = sl.players().get(sl.random.nextInt(sl.players().size()));
                setOwnerUuid(host.getUUID().toString());
            }
        }
        return data;
    }

    private boolean fakeOwnerAssigned = false;

    // ---------- Mirror API ----------

    public void mirrorOf(LivingEntity owner) {
        // Re-binding replaces any earlier owner. Targeting and the online check then follow the
        // new UUID.
        setOwnerUuid(owner.getUUID().toString());

        if (owner instanceof ServerPlayer sp) {
            GameProfile gp = sp.getGameProfile();
            // Uses the first "textures" property of the game profile, whose value is base64 JSON.
            // Without one, the skin fields keep their previous values.
            Property prop = gp.getProperties().get("textures").stream().findFirst().orElse(null);
            if (prop != null) {
                setSkinTextures(prop.value());
                setSkinSlim(parseSlim(prop.value()));
            }
        }

        double ownerMax = owner.getAttributeValue(Attributes.MAX_HEALTH);
        // Sets max health to 1.5 times the owner's, with a floor of 10. An owner with 20 max
        // health gives 30; an owner with 4 gives 6, which is raised to 10.
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(Math.max(10.0, ownerMax * 1.5));
        // Runs after the base change, so the mirror starts at full health under the new maximum.
        setHealth(getMaxHealth());

        // Copies only non-empty slots. A slot the owner has empty keeps whatever the mirror
        // already wore.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = owner.getItemBySlot(slot);
            if (!stack.isEmpty()) {
                this.setItemSlot(slot, stack.copy());
            }
        }

        if (owner instanceof Player p) {
            // Each slot is copied, so later changes to the player's inventory do not reach the
            // snapshot.
            for (int i = 0; i < Math.min(36, p.getInventory().items.size()); i++) {
                ItemStack s = p.getInventory().items.get(i);
                snapshotInventory[i] = s.copy();
            }
            // Equip the first weapon or tool found in the inventory
            for (ItemStack s : p.getInventory().items) {
                if (s.isEmpty()) continue;
                Item it = s.getItem();
                if (it instanceof SwordItem || it instanceof BowItem
                        || it instanceof AxeItem
                        || it instanceof PickaxeItem
                        || it instanceof ShovelItem
                        || it instanceof HoeItem
                        || it instanceof TridentItem
                        || it instanceof CrossbowItem
                        || it instanceof SkillWeaponItem
                        || it instanceof MaceItem) {
                    // Overrides any main-hand item that was copied from the owner's equipment
                    // above.
                    this.setItemSlot(EquipmentSlot.MAINHAND, s.copy());
                    break;
                }
            }
        }

        // Applied on every call, so a re-bound mirror always carries the default name and glows.
        this.setCustomName(Component.literal("镜像仿身"));
        this.setCustomNameVisible(true);
        this.setGlowingTag(true);
    }

    // ---------- Helpers ----------

    private static final Gson SKIN_GSON = new Gson();
    /**
     * Decodes the base64 value to UTF-8 JSON and follows textures, then SKIN, then metadata, then
     * model. It returns true only for "slim". Missing metadata gives false, and any exception from
     * bad base64, malformed JSON or a missing object is caught and also gives false.
     */
    private static boolean parseSlim(String b64) {
        try {
            String json = new String(Base64.getDecoder().decode(b64), StandardCharsets.UTF_8);
            JsonElement root = SKIN_GSON.fromJson(json, JsonElement.class);
            JsonObject skin = root.getAsJsonObject().getAsJsonObject("textures").getAsJsonObject("SKIN");
            JsonObject md = skin.getAsJsonObject("metadata");
            return md != null && "slim".equals(md.getAsJsonPrimitive("model").getAsString());
        } catch (Exception ignored) {
            return false;
        }
    }

    // ---------- AI ----------

    @Override
    protected void registerGoals() {
        // Lower numbers have higher priority, so the shield goal at 0 can preempt everything else.
        // Melee and bow share priority 1. The bow goal uses speed 1.0, a 14-tick interval and a
        // 15-block range.
        this.goalSelector.addGoal(0, new MirrorAiGoals.ShieldBlockGoal(this));
        this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.25, false));
        this.goalSelector.addGoal(1, new RangedBowAttackGoal<>(this, 1.0, 14, 15.0f));
        this.goalSelector.addGoal(2, new MirrorAiGoals.JumpOverGoal(this));
        this.goalSelector.addGoal(3, new MirrorAiGoals.DrinkPotionGoal(this));
        this.goalSelector.addGoal(3, new MirrorAiGoals.EatFoodGoal(this));
        this.goalSelector.addGoal(5, new MirrorAiGoals.DigBlockGoal(this));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.9));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 8.0f));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        // alertOthers is emptied, so a mirror that is hit retaliates alone without rallying nearby
        // mobs.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this) {
            @Override
            protected void alertOthers() {}
        });
        // Auto-targets only its owner.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<Player>(this, Player.class,
                10, true, false, p -> p.getUUID().toString().equals(getOwnerUuid())));
    }

    // ---------- Combat ----------

    @Override
    public boolean doHurtTarget(Entity entity) {
        // Non-living entities take no hit, and false is returned for them.
        if (!(entity instanceof LivingEntity living)) return false;
        // Damage is the attribute value times DAMAGE_RATIO. An attack of 5.0 gives a 2.5 hit.
        float amount = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * DAMAGE_RATIO;
        if (living.hurt(damageSources().mobAttack(this), amount)) {
            // Event byte 4 is broadcast only when the hurt call succeeds.
            level().broadcastEntityEvent(this, (byte) 4);
            // Knockback happens on 60% of hits, pushing the target away from the mirror along the
            // horizontal offset between them.
            if (living.getRandom().nextFloat() < 0.6f) {
                living.knockback(0.4, this.getX() - living.getX(), this.getZ() - living.getZ());
            }
            // A skill weapon in the main hand adds magic damage every 30 ticks.
            if (getMainHandItem().getItem() instanceof SkillWeaponItem && level() instanceof ServerLevel sl) {
                // The bonus needs the hit to land on a tick that is a multiple of 30. A hit on
                // tick 90 qualifies; one on tick 91 does not.
                if (tickCount % 30 == 0 && living.isAlive()) {
                    // Clears the invulnerability window left by the melee hit, which would
                    // otherwise absorb this second damage call.
                    living.invulnerableTime = 0;
                    // If the magic damage is rejected, the melee hit still counts as a success,
                    // but no particles or sound are played.
                    if (!living.hurt(damageSources().magic(), 3.0f)) return true;
                    // particle colour depends on the weapon
                    Vector3f col = getMainHandItem().getItem() instanceof DynTAC1973XItem ?
                            new Vector3f(0.3f, 0.7f, 1.0f) :
                            getMainHandItem().getItem() instanceof AppleItem ? new Vector3f(0.5f, 1.0f, 0.4f) :
                                    new Vector3f(1.0f, 0.5f, 0.2f);
                    // The colour depends on the held item: blue for DynTAC1973XItem, green for
                    // AppleItem, orange otherwise. 24 particles are spread around the target's
                    // body.
                    sl.sendParticles(new DustParticleOptions(col, 1.0f), living.getX(), living.getY() + 1.0, living.getZ(),
                            24, 0.5, 0.5, 0.5, 0.05);
                    sl.playSound(null, living.blockPosition(), SoundEvents.ENCHANTMENT_TABLE_USE,
                            SoundSource.HOSTILE, 0.8f, 0.9f);
                }
            }
            return true;
        }
        return false;
    }

    // ---------- Ranged attack ----------

    @Override
    public void performRangedAttack(LivingEntity target, float power) {
        // Skeleton-style bow shot
        ItemStack arrowStack = this.getProjectile(getMainHandItem());
        // Falls back to the vanilla arrow item when the projectile stack is not an ArrowItem.
        ArrowItem arrowItem = arrowStack.getItem() instanceof ArrowItem ammoItem ? ammoItem : (ArrowItem) Items.ARROW;
        AbstractArrow arrow = arrowItem.createArrow(level(), arrowStack, this, getMainHandItem());
        double dx = target.getX() - this.getX();
        double dy = target.getEyeY() - this.getEyeY();
        double dz = target.getZ() - this.getZ();
        // The horizontal distance raises the aim by 0.1 per block to offset arrow drop. A target
        // 20 blocks away is aimed 2 blocks higher.
        double dist = Math.sqrt(dx * dx + dz * dz);
        // The arrow is launched at velocity 1.6 with an inaccuracy of 8.0.
        arrow.shoot(dx, dy + dist * 0.1, dz, 1.6f, 8.0f);
        // The pitch varies randomly between 0.9 and 1.1.
        this.playSound(SoundEvents.SKELETON_SHOOT, 1.0f, 0.9f + random.nextFloat() * 0.2f);
        level().addFreshEntity(arrow);
    }

    // ---------- Suppress default sounds — mirror has no voice ----------

    @Override
    protected SoundEvent getAmbientSound() { return null; }

    /**
     * A null sound event means no hurt sound is played. The ambient and death overrides work the
     * same way.
     */
    @Override
    protected SoundEvent getHurtSound(DamageSource src) { return null; }

    @Override
    protected SoundEvent getDeathSound() { return null; }

    /**
     * Plays the blue self-destruct particles and sounds at the given position; the mirror itself
     * may already be dead or discarded.
     */
    public static void doSelfDestructFx(ServerLevel sl, double x, double y, double z) {
        // Static, and takes a position instead of an entity, so it can still run after the mirror
        // has been discarded.
        Vector3f blue = new Vector3f(0.3f, 0.6f, 1.0f);
        sl.sendParticles(new DustParticleOptions(blue, 1.2f), x, y, z, 60, 2.5, 2.0, 2.5, 0.05);
        sl.sendParticles(ParticleTypes.END_ROD, x, y, z, 40, 1.5, 1.5, 1.5, 0.08);
        sl.sendParticles(ParticleTypes.LARGE_SMOKE, x, y, z, 12, 0.5, 0.5, 0.5, 0.02);
        // BlockPos.containing floors the coordinates to the enclosing block for both sounds.
        sl.playSound(null, BlockPos.containing(x, y, z), SoundEvents.IRON_GOLEM_DEATH,
                SoundSource.HOSTILE, 0.9f, 1.3f);
        sl.playSound(null, BlockPos.containing(x, y, z), SoundEvents.NOTE_BLOCK_BELL.value(),
                SoundSource.HOSTILE, 1.2f, 0.7f);
    }

    // ---------- Death (with self-destruct FX) ----------

    @Override
    public void die(DamageSource source) {
        // explodeAllFor sets this flag after playing the effect itself. Checking it keeps the
        // effect from playing twice.
        boolean exploding = getPersistentData().getBoolean("reverse_mc_mirror_exploding");
        if (!exploding) {
            // Killed normally (not via explodeAllFor): mark it and play the FX here.
            getPersistentData().putBoolean("reverse_mc_mirror_killed", true);
            if (level() instanceof ServerLevel sl) {
                doSelfDestructFx(sl, this.getX(), this.getY() + 1.0, this.getZ());
            }
        }
        // The parent's death handling runs in both cases, after the flag check and the effect.
        super.die(source);
    }

    @Override
    public void aiStep() {
        // Runs the parent step first, so the early return below skips only the owner check.
        super.aiStep();
        // Discard when the owner is no longer online
        if (level() instanceof ServerLevel sl && tickCount % 40 == 0) {
            String ownerStr = getOwnerUuid();
            if (ownerStr.isEmpty()) return; // no owner: stay
            boolean found = false;
            // Scans the whole server's player list, not just this level, so an owner in another
            // dimension still keeps the mirror.
            for (ServerPlayer p : sl.getServer().getPlayerList().getPlayers()) {
                if (p.getUUID().toString().equals(ownerStr)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                // Discarding removes the mob without dying, so die and its effect do not run.
                this.discard();
            }
        }
    }

    // ---------- Unbind: wipe all mirrors of a given owner ----------

    public static void explodeAllFor(MinecraftServer server, Player player) {
        // The same box, 128 blocks around the player, is applied in every level at the player's
        // coordinates. Mirrors outside that box are left alone.
        for (ServerLevel sl : server.getAllLevels()) {
            for (MirrorDopplegangerEntity mirror : sl.getEntitiesOfClass(MirrorDopplegangerEntity.class,
                    player.getBoundingBox().inflate(128.0),
                    e -> e.getOwnerUuid().equals(player.getUUID().toString()) && e.isAlive())) {
                // Marks the mirror, plays the effect 0.7 above its feet, then discards it without
                // a death.
                mirror.getPersistentData().putBoolean("reverse_mc_mirror_exploding", true);
                doSelfDestructFx(sl, mirror.getX(), mirror.getY() + 0.7, mirror.getZ());
                mirror.discard();
            }
        }
    }
}
