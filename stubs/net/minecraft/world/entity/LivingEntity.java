// Stand-in for Minecraft's LivingEntity: health, effects, attributes, equipment and damage kept in memory.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.CombatTracker;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private float lastHurt;
    protected boolean dead;
    public int deathTime;
    public int hurtTime;
    public boolean swinging;
    public int swingTime;
    public float attackAnim;
    public float xxa;
    public float yya;
    public float zza;
    public float yBodyRot;
    public float yHeadRot;
    protected boolean jumping;
    private InteractionHand usedItemHand;
    private ItemStack useItem = ItemStack.EMPTY;
    private int useItemRemaining;
    private final CombatTracker combatTracker = new CombatTracker(this);

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.getSupplier(type);
        for (Map.Entry<Holder<Attribute>, Double> e : supplier.values().entrySet()) {
            attributes.put(e.getKey().value(), new AttributeInstance(e.getKey(), e.getValue()));
        }
        this.health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR);
    }

    // ---- attributes ----

    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.get(attribute.value()); }

    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getAttribute(attribute);
        if (instance == null) throw new IllegalArgumentException("Can't find attribute " + attribute.value().getDescriptionId());
        return instance.getValue();
    }

    // ---- health ----

    public float getHealth() { return health; }

    public void setHealth(float health) { this.health = Math.max(0.0F, Math.min(health, getMaxHealth())); }

    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }

    public void heal(float amount) {
        LivingHealEvent event = new LivingHealEvent(this, amount);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return;
        amount = event.getAmount();
        float current = getHealth();
        if (current > 0.0F && amount > 0.0F) setHealth(current + amount);
    }

    public boolean isDeadOrDying() { return getHealth() <= 0.0F; }

    @Override
    public boolean isAlive() { return !isRemoved() && getHealth() > 0.0F; }

    // ---- damage and death ----

    /** Posts LivingIncomingDamageEvent, takes the health, posts LivingDamageEvent.Post, and dies at zero health. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide || isInvulnerableTo(source) || isDeadOrDying()) return false;
        LivingIncomingDamageEvent incoming = new LivingIncomingDamageEvent(this, source, amount);
        if (NeoForge.EVENT_BUS.post(incoming).isCanceled()) return false;
        amount = incoming.getAmount();
        float taken = amount;
        if (invulnerableTime > 10) {
            // still invulnerable from the last hit: only damage above that hit's goes through
            if (amount <= lastHurt) return false;
            taken = amount - lastHurt;
        } else {
            invulnerableTime = 20;
            hurtTime = 10;
        }
        lastHurt = amount;
        combatTracker.recordDamage(source, taken);
        if (source.getEntity() instanceof LivingEntity attacker) setLastHurtByMob(attacker);
        amount = taken;
        // The amount is taken as is. Armor, enchantments, resistance and absorption reduce
        // nothing, and no LivingDamageEvent.Pre is posted, unlike NeoForge's LivingEntity.
        float newHealth = getHealth() - Math.max(0.0F, amount);
        setHealth(newHealth);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, amount));
        if (isDeadOrDying()) die(source);
        return true;
    }

    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
            if (getHealth() <= 0.0F) setHealth(1.0F);
            return;
        }
        dead = true;
        if (getHealth() > 0.0F) health = 0.0F;
        if (!level().isClientSide) dropAllDeathLoot(source);
        onDeathFinished();
    }

    /** Collects the equipment drops, posts LivingDropsEvent and adds the drops that remain to the level. */
    protected void dropAllDeathLoot(DamageSource source) {
        List<ItemEntity> drops = new ArrayList<>();
        // Only equipment is collected, with no loot table or experience drops as in Minecraft, and
        // the base dropEquipment adds nothing.
        dropEquipment(drops);
        if (!NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops)).isCanceled()) {
            for (ItemEntity drop : drops) level().addFreshEntity(drop);
        }
    }

    protected void dropEquipment(Collection<ItemEntity> drops) {
    }

    /** Removes a dead non-player entity; players stay until respawned. */
    protected void onDeathFinished() {
        // The entity is removed at once, unlike Minecraft, where a dead entity stays for 20 ticks
        // of death animation before removal.
        remove(RemovalReason.KILLED);
    }

    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }

    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }

    public void setLastHurtByMob(LivingEntity attacker) {
        this.lastHurtByMob = attacker;
        this.lastHurtByMobTimestamp = tickCount;
    }

    public void knockback(double strength, double x, double z) {
        // No LivingKnockBackEvent is posted, unlike NeoForge's LivingEntity. For example, a
        // resistance of 0.25 scales a strength of 0.4 down to 0.3.
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0) return;
        double len = Math.sqrt(x * x + z * z);
        if (len < 1.0E-5) return;
        Vec3 v = getDeltaMovement();
        double kx = x / len * strength;
        double kz = z / len * strength;
        setDeltaMovement(v.x / 2.0 - kx, onGround() ? Math.min(0.4, v.y / 2.0 + strength) : v.y, v.z / 2.0 - kz);
    }

    public boolean isInvertedHealAndHarm() { return false; }

    public CombatTracker getCombatTracker() { return combatTracker; }

    protected SoundEvent getHurtSound(DamageSource source) { return null; }

    protected SoundEvent getDeathSound() { return null; }

    /** Whether nothing solid lies between this entity's eyes and the other's. */
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 from = getEyePosition();
        Vec3 to = other.getEyePosition();
        if (to.distanceTo(from) > 128.0) return false;
        return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    // ---- effects ----

    public boolean addEffect(MobEffectInstance instance) { return addEffect(instance, null); }

    public boolean addEffect(MobEffectInstance instance, Entity source) {
        MobEffect effect = instance.getEffect().value();
        MobEffectInstance old = activeEffects.get(effect);
        // The source is ignored, and only the amplifiers are compared: an equal or stronger
        // instance replaces the old one outright. Minecraft instead updates the existing instance
        // from the new one and posts effect events.
        if (old != null && old.getAmplifier() > instance.getAmplifier()) return false;
        activeEffects.put(effect, instance);
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect.value()); }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect.value()); }

    public boolean removeEffect(Holder<MobEffect> effect) { return activeEffects.remove(effect.value()) != null; }

    public Collection<MobEffectInstance> getActiveEffects() { return activeEffects.values(); }

    // ---- equipment and hands ----

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }

    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.OFF_HAND ? EquipmentSlot.OFFHAND : EquipmentSlot.MAINHAND);
    }

    public void swing(InteractionHand hand) {
        swinging = true;
        swingTime = 0;
    }

    /** Starts using the hand's stack (posts LivingEntityUseItemEvent.Start); it finishes after the item's use duration. */
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        if (NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Start(this, stack)).isCanceled()) return;
        useItem = stack;
        usedItemHand = hand;
        useItemRemaining = stack.getItem().getUseDuration(stack, this);
    }

    /** The use ran its full duration: posts LivingEntityUseItemEvent.Finish and stops using. */
    protected void completeUsingItem() {
        ItemStack used = useItem.copy();
        // Only the event is posted. The item's finishUsingItem is not called and the hand stack is
        // not replaced, unlike Minecraft.
        NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Finish(this, used, useItem));
        stopUsingItem();
    }

    private void updateUsingItem() {
        if (!isUsingItem()) return;
        // This compares stack identity, so any other stack in the hand stops the use. Minecraft
        // compares the items and keeps using when they match.
        if (getItemInHand(getUsedItemHand()) != useItem) {
            stopUsingItem();
        } else if (--useItemRemaining <= 0 && !level().isClientSide) {
            completeUsingItem();
        }
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        usedItemHand = null;
    }

    public boolean isUsingItem() { return !useItem.isEmpty(); }

    public InteractionHand getUsedItemHand() { return usedItemHand == null ? InteractionHand.MAIN_HAND : usedItemHand; }

    /** The synched flags (using, blocking...) are not kept: nothing reads them back. */
    protected void setLivingEntityFlag(int flag, boolean set) {}

    /** The ammunition a ranged weapon would fire; with no ammunition search here, a plain arrow. */
    public ItemStack getProjectile(ItemStack weapon) { return new ItemStack(Items.ARROW); }

    // ---- sleeping ----

    private net.minecraft.core.BlockPos sleepingPos;

    /** Lies down in the bed at pos (as a bed's use does once the player may sleep). */
    public void startSleeping(net.minecraft.core.BlockPos pos) { sleepingPos = pos.immutable(); }

    public void stopSleeping() { sleepingPos = null; }

    public boolean isSleeping() { return sleepingPos != null; }

    // ---- movement ----

    public void setJumping(boolean jumping) { this.jumping = jumping; }

    @Override
    public void setYBodyRot(float yBodyRot) { this.yBodyRot = yBodyRot; }

    @Override
    public float getYHeadRot() { return yHeadRot; }

    @Override
    public void setYHeadRot(float yHeadRot) { this.yHeadRot = yHeadRot; }

    // ---- ticking ----

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide) tickEffects();
        updateUsingItem();
        aiStep();
        if (hurtTime > 0) hurtTime--;
        if (swinging && ++swingTime >= 6) {
            swinging = false;
            swingTime = 0;
        }
        attackAnim = swingTime / 6.0F;
        if (isDeadOrDying()) deathTime++;
    }

    protected void tickEffects() {
        Iterator<MobEffectInstance> it = activeEffects.values().iterator();
        while (it.hasNext()) {
            if (!it.next().tick()) it.remove();
        }
    }

    public void aiStep() {
        if (jumping && onGround()) jumpFromGround();
        travel();
    }

    /** Jumps (posts LivingJumpEvent). */
    protected void jumpFromGround() {
        Vec3 v = getDeltaMovement();
        // A fixed 0.42 upward speed, with no jump boost or block jump factor as in Minecraft.
        setDeltaMovement(v.x, 0.42, v.z);
        setOnGround(false);
        hasImpulse = true;
        NeoForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(this));
    }

    /** Moves by the motion with gravity and drag (no fluids, no friction by block). */
    protected void travel() {
        Vec3 v = getDeltaMovement();
        move(MoverType.SELF, v);
        double friction = onGround() ? 0.546 : 0.91;
        double vy = (verticalCollision ? 0.0 : v.y) - (isNoGravity() ? 0.0 : 0.08);
        setDeltaMovement(v.x * friction, vy * 0.98, v.z * friction);
    }

    // ---- saving ----

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Only Health is saved. Effects, attributes and hurt and death times are not saved, unlike
        // Minecraft.
        tag.putFloat("Health", health);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Health")) health = tag.getFloat("Health");
    }
}
