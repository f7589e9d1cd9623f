/*
 * Spawns a Manus Vindictae zombie and a Believer from their eggs on a stone floor and checks their
 * starting health and that each turns on the player. The Believer must take the player as its
 * target, and the zombie must land a hit once the player stands beside it. The player then puts on
 * the mask. One tick later the test checks for the binding curse, Strength II, Night Vision and
 * Resistance, and that the Believer's target has been cleared. The food drain is then checked over
 * 160 ticks, along with the Believer staying off the wearer.
 */
package cn.lanvovik.reverse_mc.creature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.reverse_mc.TestServer;
import cn.lanvovik.reverse_mc.entity.BelieverEntity;
import cn.lanvovik.reverse_mc.entity.ManusVindictaeZombie;
import cn.lanvovik.reverse_mc.item.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The Manus Vindictae zombie and Believer spawn eggs make their mobs, which go for the player; the mask worn is cursed, gives its effects, drains food and keeps mobs off the wearer. */
class SpawnEggsAndMaskTest {
    /**
     * Uses a spawn egg on the top face of the stone at (x, 63, 0) and returns the first mob of the
     * given class found near it.
     */
    private static <T extends Mob> T egg(ServerLevel level, ServerPlayer user, Item item, int x, Class<T> type) {
        BlockPos ground = new BlockPos(x, 63, 0);
        // A stack of two shows that one use spends exactly one egg: the count must drop to 1, not
        // to empty.
        ItemStack egg = new ItemStack(item, 2);
        egg.getItem().useOn(new UseOnContext(level, user, InteractionHand.MAIN_HAND, egg, new BlockHitResult(Vec3.atCenterOf(ground), Direction.UP, ground, false)));
        assertEquals(1, egg.getCount());
        // The box spans one block to each side and three blocks up and down from the clicked
        // block, wide enough to hold a mob standing above it; get(0) throws if nothing spawned.
        return level.getEntitiesOfClass(type, new AABB(ground).inflate(1, 3, 1)).get(0);
    }

    @Test
    void eggsSpawnTheirMobsAndTheMaskWorks() {
        ServerLevel level = TestServer.start().overworld();
        ServerPlayer dev = TestServer.player();
        // A 13 × 7 stone floor at y 63, covering both egg spots at x = 4 and x = -4, so the mobs
        // spawn onto solid ground.
        for (int x = -6; x <= 6; x++) for (int z = -3; z <= 3; z++) level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 3);
        ManusVindictaeZombie zombie = egg(level, dev, ModItems.MANUS_VINDICTAE_ZOMBIE_SPAWN_EGG.get(), 4, ManusVindictaeZombie.class);
        assertEquals(30.0F, zombie.getHealth());
        BelieverEntity believer = egg(level, dev, ModItems.BELIEVER_SPAWN_EGG.get(), -4, BelieverEntity.class);
        assertEquals(24.0F, believer.getHealth());
        // Ticks until the Believer has a target, for at most 60 ticks.
        for (int i = 0; i < 60 && believer.getTarget() == null; i++) TestServer.tick(1);
        assertSame(dev, believer.getTarget());
        dev.teleportTo(zombie.getX() - 1, zombie.getY(), zombie.getZ()); // in reach: nothing walks it there
        // Up to 40 ticks for the zombie to attack; the loop stops at the first hit.
        for (int i = 0; i < 40 && dev.getLastHurtByMob() == null; i++) TestServer.tick(1);
        assertSame(zombie, dev.getLastHurtByMob());
        assertTrue(dev.getHealth() < dev.getMaxHealth());

        ItemStack mask = new ItemStack(ModItems.MANUS_VINDICTAE_MASK.get());
        dev.setItemSlot(EquipmentSlot.HEAD, mask);
        // One tick lets the mask's worn behaviour run before the checks.
        TestServer.tick(1);
        // The curse is looked up in the enchantment registry and read from the same stack object
        // put into the head slot, so it must be added to that stack in place.
        assertEquals(1, mask.getEnchantments().getLevel(level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.BINDING_CURSE)));
        assertNull(believer.getTarget(), "putting the mask on clears mobs' aim at the wearer");
        // Amplifier 1 means Strength II.
        assertEquals(1, dev.getEffect(MobEffects.DAMAGE_BOOST).getAmplifier());
        assertTrue(dev.hasEffect(MobEffects.NIGHT_VISION) && dev.hasEffect(MobEffects.DAMAGE_RESISTANCE));
        // The food level starts from a full 20 so the drain can be counted: 160 ticks hold two
        // 80-tick periods of 2 each, and 20 − 4 = 16.
        dev.getFoodData().setFoodLevel(20);
        TestServer.tick(160);
        assertEquals(16, dev.getFoodData().getFoodLevel(), "2 food every 80 ticks");
        assertNull(believer.getTarget(), "mobs do not target the wearer");
    }
}
