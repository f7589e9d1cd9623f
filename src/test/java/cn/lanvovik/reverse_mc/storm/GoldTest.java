/*
 * Plays gold's storm behaviour in one sequence on a floor laid by Storm.floor. A dropped ingot
 * turns the player's view toward it. Eating a held ingot finishes only after the eating time and
 * costs health with nausea. A villager sets off toward a nugget and eats it once beside it.
 * Finally, a gold block placed nearer takes over the player's gaze.
 */
package cn.lanvovik.reverse_mc.storm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.reverse_mc.TestServer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** In a storm gold draws the player's gaze, eating it hurts, and mobs go for it and eat it. */
class GoldTest {
    @Test
    void goldLures() {
        ServerPlayer dev = TestServer.player();
        ServerLevel level = dev.serverLevel();
        Storm.floor(level);
        TestServer.run("weather storm");
        // The ingot lies at x 3.5; a yaw of -90 degrees faces +x, east.
        level.addFreshEntity(new ItemEntity(level, 3.5, 64, 0.5, new ItemStack(Items.GOLD_INGOT)));
        TestServer.tick(2);
        assertEquals(-90.0F, dev.getYRot(), 1.0F, "looks east, at the gold");

        dev.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.GOLD_INGOT, 2));
        assertTrue(Storm.use(dev, InteractionHand.MAIN_HAND));
        TestServer.tick(31);
        // After 31 ticks both ingots remain and two ticks later one is gone, so eating completes
        // between them.
        assertEquals(2, dev.getMainHandItem().getCount(), "eaten as long as food is");
        TestServer.tick(2);
        assertEquals(1, dev.getMainHandItem().getCount());
        // Health 16 means the eaten ingot cost 4 of the full 20.
        assertEquals(16.0F, dev.getHealth());
        assertTrue(dev.hasEffect(MobEffects.CONFUSION));

        Villager mob = EntityType.VILLAGER.create(level);
        mob.moveTo(-6.5, 64, 0.5);
        level.addFreshEntity(mob);
        ItemEntity bait = new ItemEntity(level, -2.5, 64, 0.5, new ItemStack(Items.GOLD_NUGGET));
        level.addFreshEntity(bait);
        TestServer.tick(1);
        assertFalse(mob.getNavigation().isDone(), "walks to the gold");
        mob.moveTo(-3.0, 64, 0.5); // the stand-in has no pathfinding to carry it there
        TestServer.tick(2); // arrived: it eats the gold at once
        assertTrue(bait.isRemoved() && mob.hasEffect(MobEffects.POISON));

        // The block at z 2 is nearer than the ingot at x 3.5, and yaw 0 faces +z, south; the 21
        // ticks give the gaze time to switch.
        level.setBlock(new BlockPos(0, 64, 2), Blocks.GOLD_BLOCK.defaultBlockState(), 3);
        TestServer.tick(21);
        assertEquals(0.0F, dev.getYRot(), 1.0F, "looks south, at the nearer gold block");
    }
}
