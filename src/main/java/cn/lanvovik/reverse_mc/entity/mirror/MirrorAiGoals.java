/*
 * Provides the mirror doppelganger's extra behaviours as Goal subclasses that each hold the mob
 * they control. The jump, drink, eat and dig goals return false from canContinueToUse, so each
 * acts once in start() and then ends. The jump goal keeps its cooldown as a counter decremented in
 * canUse. The drink, eat and dig goals store an absolute deadline measured against
 * mob.mirrorTick(). Drinking and eating read stacks through the mob's snapshotHas/snapshotFind and
 * apply their effect without removing any item. The shield goal stays active over several ticks
 * and turns the mob's blocking visual on and off.
 */
package cn.lanvovik.reverse_mc.entity.mirror;

import cn.lanvovik.reverse_mc.entity.MirrorDopplegangerEntity;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PotionItem;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Reverse 镜魂的自定义 AI 目标集合: 跳跃, 喝药, 进食, 挖开挡路方块, 持盾格挡.
 */
public final class MirrorAiGoals {

    /**
     * Only serves as a namespace for the goal classes, so it cannot be instantiated.
     */
    private MirrorAiGoals() {}

    /**
     * 跳跃: 目标在 9 格内且视线受阻时, 在地面上尝试跳跃.
     */
    public static class JumpOverGoal extends Goal {
        private final MirrorDopplegangerEntity mob;
        /**
         * Counts down once per canUse check rather than once per game tick.
         */
        private int cooldown = 0;

        public JumpOverGoal(MirrorDopplegangerEntity mob) {
            this.mob = mob;
        }

        @Override
        public boolean canUse() {
            if (cooldown > 0) {
                cooldown--;
                return false;
            }
            LivingEntity target = mob.getTarget();
            if (target == null) return false;
            // Squared distances are compared to avoid a square root, so 81 means a 9-block radius.
            if (mob.distanceToSqr(target) > 9 * 9) return false;
            // The jump is tried only when something blocks the view of the target, for example a
            // wall.
            if (mob.hasLineOfSight(target)) return false;
            return mob.onGround();
        }

        @Override
        public void start() {
            mob.getJumpControl().jump();
            // Skips the next 40 canUse checks before another jump is tried.
            cooldown = 40;
        }

        @Override
        public boolean canContinueToUse() {
            // Returning false ends the goal right after start, so each use is a single jump
            // impulse.
            return false;
        }
    }

    /**
     * 喝药: 从快照中取出药水并应用其效果, 目标过近时不使用
     */
    public static class DrinkPotionGoal extends Goal {
        private final MirrorDopplegangerEntity mob;
        private long next = 0;

        public DrinkPotionGoal(MirrorDopplegangerEntity mob) {
            this.mob = mob;
            // The MOVE and LOOK flags keep other goals that claim those controls from running
            // alongside this one. The goal ends immediately, so the lock lasts only one start.
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            if (mob.mirrorTick() < next) return false;
            LivingEntity target = mob.getTarget();
            // The mob drinks only when it has no target or the target is at least 5 blocks away
            // (25 squared).
            if (target != null && mob.distanceToSqr(target) < 5 * 5) return false;
            return mob.snapshotHas(s -> s.getItem() instanceof PotionItem);
        }

        @Override
        public void start() {
            // Only the first matching potion in the snapshot is used.
            List<ItemStack> potions = mob.snapshotFind(s -> s.getItem() instanceof PotionItem);
            if (!potions.isEmpty()) {
                // 不移除物品, 只应用效果
                try {
                    // Any exception is swallowed here, so a broken potion simply applies no
                    // effects while the cooldown below is still set.
                    PotionContents contents = potions.get(0).get(DataComponents.POTION_CONTENTS);
                    if (contents != null) {
                        for (MobEffectInstance inst : contents.getAllEffects()) {
                            // Each effect is copied into a new instance. The snapshot stack is
                            // never consumed, so the same potion can be drunk again after every
                            // cooldown.
                            mob.addEffect(new MobEffectInstance(inst));
                        }
                    }
                } catch (Exception ignored) {}
            }
            // The next drink waits 300 mirror ticks. For example, drinking at tick 1000 blocks
            // another until tick 1300.
            next = mob.mirrorTick() + 300;
            mob.getNavigation().stop();
        }

        @Override
        public boolean canContinueToUse() {
            return false;
        }
    }

    /**
     * 吃食物回血 自快照食物
     */
    public static class EatFoodGoal extends Goal {
        private final MirrorDopplegangerEntity mob;
        private long next = 0;

        public EatFoodGoal(MirrorDopplegangerEntity mob) {
            this.mob = mob;
        }

        @Override
        public boolean canUse() {
            if (mob.mirrorTick() < next) return false;
            // The mob eats only below 60% health. With a maximum of 20, that means below 12.
            if (mob.getHealth() >= mob.getMaxHealth() * 0.6f) return false;
            return mob.snapshotHas(s -> s.get(DataComponents.FOOD) != null);
        }

        @Override
        public void start() {
            List<ItemStack> foods = mob.snapshotFind(s -> s.get(DataComponents.FOOD) != null);
            if (!foods.isEmpty()) {
                FoodProperties food = foods.get(0).get(DataComponents.FOOD);
                if (food != null) {
                    // Heals by the food's nutrition value in health points, so nutrition 4
                    // restores 4 health, two hearts. The food item is not used up.
                    mob.heal(food.nutrition());
                }
            }
            // Sets a cooldown of 120 mirror ticks, which is also applied when no food was found.
            next = mob.mirrorTick() + 120;
            mob.getNavigation().stop();
        }

        @Override
        public boolean canContinueToUse() {
            return false;
        }
    }

    /**
     * 挖掘: 手持工具且目标在 7 格内时, 破坏与目标之间连线上的第一个实心方块
     */
    public static class DigBlockGoal extends Goal {
        private final MirrorDopplegangerEntity mob;
        private long next = 0;

        public DigBlockGoal(MirrorDopplegangerEntity mob) {
            this.mob = mob;
        }

        @Override
        public boolean canUse() {
            if (mob.mirrorTick() < next) return false;
            LivingEntity target = mob.getTarget();
            if (target == null) return false;
            // The mob digs only toward a target within 7 blocks (49 squared).
            if (mob.distanceToSqr(target) > 7 * 7) return false;
            // 手持工具
            ItemStack hand = mob.getMainHandItem();
            // Only the wooden, stone, iron, diamond and netherite tiers of the four tool kinds are
            // listed. Golden tools and any other items do not count.
            boolean hasTool = hand.is(Items.WOODEN_PICKAXE)
                    || hand.is(Items.STONE_PICKAXE)
                    || hand.is(Items.IRON_PICKAXE)
                    || hand.is(Items.DIAMOND_PICKAXE)
                    || hand.is(Items.NETHERITE_PICKAXE)
                    || hand.is(Items.WOODEN_AXE)
                    || hand.is(Items.STONE_AXE)
                    || hand.is(Items.IRON_AXE)
                    || hand.is(Items.DIAMOND_AXE)
                    || hand.is(Items.NETHERITE_AXE)
                    || hand.is(Items.WOODEN_SHOVEL)
                    || hand.is(Items.STONE_SHOVEL)
                    || hand.is(Items.IRON_SHOVEL)
                    || hand.is(Items.DIAMOND_SHOVEL)
                    || hand.is(Items.NETHERITE_SHOVEL)
                    || hand.is(Items.WOODEN_HOE)
                    || hand.is(Items.STONE_HOE)
                    || hand.is(Items.IRON_HOE)
                    || hand.is(Items.DIAMOND_HOE)
                    || hand.is(Items.NETHERITE_HOE);
            if (!hasTool) return false;
            return findBlockInPath() != null;
        }

        /**
         * Shared by canUse and start, so the scan runs twice for each dig.
         */
        private BlockPos findBlockInPath() {
            LivingEntity target = mob.getTarget();
            if (target == null) return null;
            // The scan uses block centers, so the line runs from the block at the mob's position
            // to the block at the target's position.
            Vec3 a = mob.blockPosition().getCenter();
            Vec3 b = target.blockPosition().getCenter();
            double dist = a.distanceTo(b);
            // steps is the distance rounded down, at least 1. For example, a distance of 5.4 gives
            // 5 steps, sampled at 0.2 through 0.8 of the way. Both end blocks are skipped, and
            // below a distance of 2 nothing is checked, so the result is null.
            int steps = Math.max(1, (int) dist);
            for (int i = 1; i < steps; i++) {
                Vec3 p = a.lerp(b, (double) i / steps);
                BlockPos bp = BlockPos.containing(p);
                BlockState st = mob.level().getBlockState(bp);
                // Air and replaceable blocks such as grass are passed over; the first other block
                // is the one returned, or null if that block is unbreakable.
                if (!st.isAir() && !st.canBeReplaced()) {
                    if (st.getDestroySpeed(mob.level(), bp) < 0) return null;
                    return bp;
                }
            }
            return null;
        }

        @Override
        public void start() {
            // The path is scanned again because the world may have changed since canUse.
            BlockPos target = findBlockInPath();
            if (target != null) {
                // The block breaks at once with its drops, and the mob is credited as the breaker.
                mob.level().destroyBlock(target, true, mob);
            }
            // Sets an 80-tick cooldown even when no block was found to break.
            next = mob.mirrorTick() + 80;
        }

        @Override
        public boolean canContinueToUse() {
            return false;
        }
    }

    /**
     * 拿盾格挡: 近战交锋时举起盾牌
     */
    public static class ShieldBlockGoal extends Goal {
        private final MirrorDopplegangerEntity mob;

        public ShieldBlockGoal(MirrorDopplegangerEntity mob) {
            this.mob = mob;
        }

        @Override
        public boolean canUse() {
            // A shield in either hand is enough.
            boolean hasShield = mob.getOffhandItem().is(Items.SHIELD)
                    || mob.getMainHandItem().is(Items.SHIELD);
            if (!hasShield) return false;
            LivingEntity target = mob.getTarget();
            return target != null && mob.distanceToSqr(target) < 5 * 5;
        }

        @Override
        public void start() {
            // This goal sets no flags, so it runs alongside movement and attack goals.
            mob.setBlockingVisual(true);
            // 格挡时获得短暂抗性效果
            mob.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 10, 0, true, false));
        }

        @Override
        public void tick() {
            LivingEntity target = mob.getTarget();
            // Only the visual is cleared here. The goal itself stays active until the default
            // canContinueToUse, which re-checks canUse, fails.
            if (target == null || mob.distanceToSqr(target) >= 5 * 5) {
                mob.setBlockingVisual(false);
            }
        }

        @Override
        public void stop() {
            // Clears the visual on every exit path, including when the goal is interrupted.
            mob.setBlockingVisual(false);
        }
    }
}
