/*
 * Handles a player finishing use of an item. Items without food properties feed the player through
 * SpecialFoods gold nutrition, and every finished use then brings nausea and a direct loss of
 * health.
 */
package cn.lanvovik.reverse_mc.storm;

import cn.lanvovik.reverse_mc.util.SpecialFoods;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;

public final class StormGoldConsumption {
    private StormGoldConsumption() {}

    public static void finish(ServerPlayer player, LivingEntityUseItemEvent.Finish event) {
        ItemStack item = event.getItem();
        if (item.getFoodProperties(player) == null) {
            player.getFoodData().eat(SpecialFoods.goldNutrition(item), 0.5f);
            if (!player.getAbilities().instabuild) {
                event.getResultStack().shrink(1);
            }
        }
        penalize(player);
    }

    /**
     * Nausea lasts 200 ticks (10 seconds) at level I, even for invulnerable players. Only a
     * vulnerable, living player then loses 4 health, set directly so armor does not reduce it.
     * Health of 4 or less ends in a starvation death, so 4.5 leaves 0.5 but 4 dies.
     */
    public static void penalize(ServerPlayer player) {
        player.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 200, 0));
        if (player.getAbilities().invulnerable || !player.isAlive()) {
            return;
        }
        float health = player.getHealth();
        player.setHealth(Math.max(0.0f, health - 4.0f));
        if (health <= 4.0f) {
            player.die(player.damageSources().starve());
        }
    }
}
