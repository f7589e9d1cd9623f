/*
 * Equips the hat on the head and the Elchgeweih on the chest, then checks each one. The hat gives
 * Resistance II at once and Strength II only once rain is set. The Elchgeweih clears frozen ticks.
 * Holding the equilibrium umbrella keeps a light block at the holder's block position, which moves
 * with the player. Using the umbrella switches the light off and on, and putting it away removes
 * it. Finally the player's downward move onto powder snow is compared with and without the chest
 * item.
 */
package cn.lanvovik.reverse_mc.creature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.reverse_mc.TestServer;
import cn.lanvovik.reverse_mc.item.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The hat's effects, the Elchgeweih's thaw and footing on powder snow, and the light block that follows a held equilibrium umbrella. */
class WearablesTest {
    @Test
    void hatElchgeweihAndUmbrella() {
        MinecraftServer server = TestServer.start();
        ServerLevel level = server.overworld();
        ServerPlayer dev = TestServer.player();
        dev.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.HAT.get()));
        dev.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.ELCHGEWEIH.get()));
        // 100 frozen ticks must be down to 0 after a single tick, so the thaw has to be immediate,
        // not a slow melt.
        dev.setTicksFrozen(100);
        TestServer.tick(1);
        assertEquals(1, dev.getEffect(MobEffects.DAMAGE_RESISTANCE).getAmplifier(), "the hat gives Resistance II");
        // At this point the weather is still clear.
        assertFalse(dev.hasEffect(MobEffects.DAMAGE_BOOST), "Strength only in rain");
        assertEquals(0, dev.getTicksFrozen(), "the Elchgeweih thaws its wearer");
        // Clear time 0, rain time 6000, raining on, thundering off.
        level.setWeatherParameters(0, 6000, true, false);
        // The test waits 25 ticks here rather than one before looking for Strength.
        TestServer.tick(25);
        assertEquals(1, dev.getEffect(MobEffects.DAMAGE_BOOST).getAmplifier(), "the hat gives Strength II in rain");

        // A stone row along z = 10 from x = -2 to 8 gives the player footing at y 64 at both x 0.5
        // and x 5.5.
        for (int x = -2; x <= 8; x++) level.setBlock(new BlockPos(x, 63, 10), Blocks.STONE.defaultBlockState(), 3);
        // The .5 coordinates put the player in the middle of block (0, 64, 10), where the light is
        // expected.
        dev.moveTo(0.5, 64, 10.5);
        dev.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ModItems.EQUILIBRIUM_UMBRELLA.get()));
        TestServer.tick(1);
        assertTrue(level.getBlockState(new BlockPos(0, 64, 10)).is(Blocks.LIGHT), "a light at the holder");
        // Five blocks along the same row; after one tick the light must be at the new block and
        // gone from the old one.
        dev.moveTo(5.5, 64, 10.5);
        TestServer.tick(1);
        assertTrue(level.getBlockState(new BlockPos(5, 64, 10)).is(Blocks.LIGHT), "the light follows");
        assertTrue(level.getBlockState(new BlockPos(0, 64, 10)).isAir(), "the old light goes");
        // Each use toggles the light, and the tick that follows lets the change show in the world.
        dev.getMainHandItem().getItem().use(level, dev, InteractionHand.MAIN_HAND);
        TestServer.tick(1);
        assertTrue(level.getBlockState(new BlockPos(5, 64, 10)).isAir(), "using the umbrella switches its light off");
        dev.getMainHandItem().getItem().use(level, dev, InteractionHand.MAIN_HAND);
        TestServer.tick(1);
        assertTrue(level.getBlockState(new BlockPos(5, 64, 10)).is(Blocks.LIGHT), "and on again");
        // Emptying the main hand must remove the light at the last position.
        dev.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        TestServer.tick(1);
        assertTrue(level.getBlockState(new BlockPos(5, 64, 10)).isAir(), "put away, the light goes");

        // A single powder snow block at y 63 under the spot where the player then stands.
        level.setBlock(new BlockPos(0, 63, 20), Blocks.POWDER_SNOW.defaultBlockState(), 3);
        dev.moveTo(0.5, 64, 20.5);
        // A move of -0.5 from y 64: with the Elchgeweih worn, the player must stay at 64.0,
        // resting on the snow.
        dev.move(MoverType.SELF, new Vec3(0, -0.5, 0));
        assertEquals(64.0, dev.getY(), "the Elchgeweih on the chest stands on powder snow");
        // The chest slot is emptied only after the first move, so the same -0.5 move now has to
        // end at 63.5, inside the snow.
        dev.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        dev.move(MoverType.SELF, new Vec3(0, -0.5, 0));
        assertEquals(63.5, dev.getY(), "without it, one sinks in");
    }
}
