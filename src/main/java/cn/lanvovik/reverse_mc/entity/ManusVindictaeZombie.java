package cn.lanvovik.reverse_mc.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 曼斯幼犬复苏僵尸 - 强化的僵尸
 *
 * 行为特性：
 *  - 沿用原版僵尸的全部 AI（攻击玩家/村民/铁傀儡、破门、召唤增援、日光下燃烧）
 *  - 比普通僵尸更耐打、更痛
 *  - 普通僵尸经转化（ModEvents.startZombieConversion，10 秒）后变为此生物
 *  - 自然生成：普通怪物规则（MagicSuitcaseMod 中注册）
 */
public class ManusVindictaeZombie extends Zombie implements GeoEntity {

    /**
     * Animation names follow GeckoLib's defaulted naming, matching the DefaultedEntityGeoModel the
     * renderer uses.
     */
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("misc.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("move.walk");
    private static final RawAnimation ATTACK = RawAnimation.begin().thenPlay("attack.strike");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * No goals are registered here, so all of the AI comes from Zombie. Only the attributes and
     * animations differ.
     */
    public ManusVindictaeZombie(EntityType<? extends ManusVindictaeZombie> type, Level level) {
        super(type, level);
    }

    // =====================================================================
    // 属性
    // =====================================================================

    /**
     * Built on the zombie set so SPAWN_REINFORCEMENTS_CHANCE stays present; Zombie reads it on
     * spawn and when hurt.
     */
    public static AttributeSupplier.Builder createAttributes() {
        // The four values given here replace the zombie's. Every other attribute keeps its zombie
        // value.
        return Zombie.createAttributes()
                .add(Attributes.MAX_HEALTH, 30.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.ATTACK_DAMAGE, 5.0)
                .add(Attributes.ARMOR, 4.0);
    }

    // =====================================================================
    // 生成规则
    // =====================================================================

    /**
     * The monster rule: not peaceful, dark enough, solid ground below.
     */
    public static boolean checkManusSpawnRules(EntityType<ManusVindictaeZombie> type, ServerLevelAccessor level,
                                               MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        // Calls the same vanilla monster rule as KabankeluSpawning, with no extra conditions.
        return checkMonsterSpawnRules(type, level, spawnType, pos, random);
    }

    // =====================================================================
    // 动画
    // =====================================================================

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // 4 ticks of blending between walk and idle. The attack controller uses 0 so the strike
        // starts with no blend.
        controllers.add(new AnimationController<>(this, "movement", 4, this::movementAnim));
        controllers.add(new AnimationController<>(this, "attack", 0, this::attackAnim));
    }

    private PlayState movementAnim(AnimationState<ManusVindictaeZombie> state) {
        return state.setAndContinue(state.isMoving() ? WALK : IDLE);
    }

    private PlayState attackAnim(AnimationState<ManusVindictaeZombie> state) {
        // swinging is set on both sides when the melee goal swings the arm.
        if (this.swinging) {
            // setAndContinue keeps the strike playing for as long as swinging stays true.
            return state.setAndContinue(ATTACK);
        }
        // Reset so the next swing plays the strike from its start.
        state.getController().forceAnimationReset();
        return PlayState.STOP;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
