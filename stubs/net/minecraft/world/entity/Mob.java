// Stand-in for Minecraft's Mob: goals, target, navigation and persistence of a mob.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;

public abstract class Mob extends LivingEntity {
    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    protected final PathNavigation navigation;
    protected final JumpControl jumpControl;
    protected int xpReward;
    private LivingEntity target;
    private boolean persistenceRequired;
    private boolean noAi;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.navigation = new PathNavigation(this);
        this.jumpControl = new JumpControl(this);
        if (level != null && !level.isClientSide) registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0);
    }

    protected void registerGoals() {}

    public PathNavigation getNavigation() { return navigation; }

    public JumpControl getJumpControl() { return jumpControl; }

    public LivingEntity getTarget() { return target; }

    /** Posts LivingChangeTargetEvent (cancelling keeps the old target) and sets the target. */
    public void setTarget(LivingEntity target) {
        if (target == this.target) return;
        LivingChangeTargetEvent event = new LivingChangeTargetEvent(this, target);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return;
        this.target = event.getNewAboutToBeSetTarget();
    }

    public boolean isWithinMeleeAttackRange(LivingEntity entity) {
        // The reach is a squared distance: two 0.6-wide mobs reach 1.8 blocks. Minecraft instead
        // intersects the attacker's attack box with the target's hitbox.
        double reach = getBbWidth() * 2.0 + entity.getBbWidth();
        return distanceToSqr(entity) <= reach * reach;
    }

    public boolean doHurtTarget(Entity entity) {
        // Plain ATTACK_DAMAGE, with no weapon enchantments, knockback or fire, unlike Minecraft.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        return entity.hurt(damageSources().mobAttack(this), damage);
    }

    /** In daylight under open sky, out of the rain (on the server). */
    protected boolean isSunBurnTick() {
        BlockPos eyes = BlockPos.containing(getX(), getEyeY(), getZ());
        return !level().isClientSide && level().isDay() && level().canSeeSky(eyes) && !level().isRainingAt(eyes);
    }

    public void setPersistenceRequired() { persistenceRequired = true; }

    public boolean removeWhenFarAway(double distanceToClosestPlayer) { return true; }

    public boolean requiresCustomPersistence() { return isPassenger(); }

    protected boolean shouldDespawnInPeaceful() { return false; }

    public void setNoAi(boolean noAi) { this.noAi = noAi; }

    public int getMaxSpawnClusterSize() { return 4; }

    protected SoundEvent getAmbientSound() { return null; }

    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, SpawnGroupData spawnData) {
        // Returns spawnData unchanged, while Minecraft's also adds a random follow-range bonus and
        // may make the mob left-handed.
        return spawnData;
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        if (!isAlive()) return InteractionResult.PASS;
        return mobInteract(player, hand);
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    @Override
    public void aiStep() {
        if (!noAi && !level().isClientSide) {
            targetSelector.tick();
            goalSelector.tick();
            jumpControl.tick();
        }
        super.aiStep();
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only these two flags are added, unlike Minecraft, which also saves equipment and loot
        // settings.
        tag.putBoolean("PersistenceRequired", persistenceRequired);
        if (noAi) tag.putBoolean("NoAI", true);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        persistenceRequired = tag.getBoolean("PersistenceRequired");
        noAi = tag.getBoolean("NoAI");
    }
}
