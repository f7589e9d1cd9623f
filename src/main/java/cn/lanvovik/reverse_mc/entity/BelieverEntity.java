/*
 * A hostile humanoid mob built on the vanilla monster AI with GeckoLib animation. createAttributes
 * supplies its stat block, and registerGoals splits the AI into movement goals and target goals,
 * each ranked by priority. Two independent animation controllers read the entity each frame: one
 * chooses walk or idle from movement, the other plays the attack while the arm swing is active, so
 * the attack can layer over walking.
 */
package cn.lanvovik.reverse_mc.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 信者 - 人形敌对生物
 *
 * 行为特性：
 *  - 游荡，发现玩家后近战追击
 *  - 被攻击时反击
 */
public class BelieverEntity extends Monster implements GeoEntity {

    /**
     * IDLE and WALK loop until the main controller switches between them; ATTACK plays once per
     * swing.
     */
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("walk");
    private static final RawAnimation ATTACK = RawAnimation.begin().thenPlay("attack");

    /**
     * Per-entity animation state, handed to GeckoLib through getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public BelieverEntity(EntityType<? extends BelieverEntity> type, Level level) {
        super(type, level);
    }

    // =====================================================================
    // 属性
    // =====================================================================

    public static AttributeSupplier.Builder createAttributes() {
        // Starts from the base monster set and overrides four values: 24 health (12 hearts), speed
        // 0.25, a 24-block follow range that bounds target tracking, and 4 melee damage.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 24.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.FOLLOW_RANGE, 24.0)
                .add(Attributes.ATTACK_DAMAGE, 4.0);
    }

    // =====================================================================
    // Goals
    // =====================================================================

    @Override
    protected void registerGoals() {
        // Lower numbers win. Floating at 0 keeps the mob at the surface even mid-chase. The melee
        // goal at 2 outranks strolling and looking, so those give way while it runs. Its false
        // flag drops the chase when the target is out of sight. Stroll speed 0.8 is slower than
        // the chase's 1.0.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, false));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0f));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));

        // Retaliation at 1 comes before the player search, so whatever hurt the mob is targeted
        // first; the true flag makes the player search require line of sight.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    // =====================================================================
    // 动画
    // =====================================================================

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // "main" blends over 4 ticks between walk and idle; "attack" has no transition, so the
        // strike starts immediately.
        controllers.add(new AnimationController<>(this, "main", 4, this::mainAnim));
        controllers.add(new AnimationController<>(this, "attack", 0, this::attackAnim));
    }

    /**
     * Re-evaluated every frame, so the loop changes as soon as movement starts or stops.
     */
    private PlayState mainAnim(AnimationState<BelieverEntity> state) {
        return state.setAndContinue(state.isMoving() ? WALK : IDLE);
    }

    private PlayState attackAnim(AnimationState<BelieverEntity> state) {
        // MeleeAttackGoal swings the arm on each hit; swinging reaches the client with the swing
        // packet.
        if (this.swinging) {
            return state.setAndContinue(ATTACK);
        }
        // Reset so the next swing plays the attack from its start.
        state.getController().forceAnimationReset();
        // STOP holds this controller idle until the next swing.
        return PlayState.STOP;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
