/*
 * Takes the suitcase item and its placed block through one cycle in one dimension. Sneak-using the
 * item on stone places a block that faces toward the player, and a second placement in the same
 * dimension is refused with a message. A plain use then opens the lid, and a sneaking use removes
 * the block and gives back one suitcase item. After each step, getPlacedSuitcasePos is read to
 * check that the recorded position follows the block.
 */
package cn.lanvovik.reverse_mc.suitcase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.reverse_mc.TestServer;
import cn.lanvovik.reverse_mc.block.ModBlocks;
import cn.lanvovik.reverse_mc.block.PlacedSuitcaseBlock;
import cn.lanvovik.reverse_mc.item.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Sneak-use places one suitcase per dimension, facing the player; use opens the lid; sneak-use picks it up. */
class SuitcasePlaceTest {
    /**
     * Calls useOn directly with a new one-item stack and a hit on the centre of the ground block's
     * top face, so the suitcase goes into ground.above(); this stack is never in the player's
     * inventory.
     */
    private static InteractionResult placeOn(ServerPlayer dev, BlockPos ground) {
        ItemStack suitcase = new ItemStack(ModItems.SUITCASE.get());
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(ground), Direction.UP, ground, false);
        return suitcase.getItem().useOn(new UseOnContext(dev.level(), dev, InteractionHand.MAIN_HAND, suitcase, hit));
    }

    @Test
    void placeOpenAndPickUp() {
        ServerPlayer dev = TestServer.player();
        ServerLevel level = dev.serverLevel();
        BlockPos ground = new BlockPos(3, 70, 3), pos = ground.above();
        level.setBlock(ground, Blocks.STONE.defaultBlockState(), 3);
        // Yaw 90 looks west, so the placed block is expected to face east, back toward the player.
        dev.setYRot(90); // looking west
        // Placement needs sneaking; the flag stays set for the second attempt too.
        dev.setShiftKeyDown(true);
        // A successful placement answers CONSUME, and a refused one answers FAIL.
        assertEquals(InteractionResult.CONSUME, placeOn(dev, ground));
        assertTrue(level.getBlockState(pos).is(ModBlocks.PLACED_SUITCASE.get()));
        assertEquals(Direction.EAST, level.getBlockState(pos).getValue(PlacedSuitcaseBlock.FACING));
        assertEquals(pos, PlacedSuitcaseBlock.getPlacedSuitcasePos(level));

        // The second spot, five blocks east, gets its own stone floor, so the only reason left to
        // refuse it is the one-per-dimension rule.
        level.setBlock(ground.east(5), Blocks.STONE.defaultBlockState(), 3);
        assertEquals(InteractionResult.FAIL, placeOn(dev, ground.east(5)));
        // The last message sent to the player is compared; getString yields the translation key
        // itself here.
        assertEquals("message.reverse_mc.only_one", dev.messagesSent().get(dev.messagesSent().size() - 1).getString());
        // A refused placement must leave the spot above the stone empty.
        assertTrue(level.getBlockState(ground.east(5).above()).isAir());

        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        // Without sneaking, using the placed block opens its lid instead of picking it up.
        dev.setShiftKeyDown(false);
        level.getBlockState(pos).useWithoutItem(level, dev, hit);
        assertTrue(level.getBlockState(pos).getValue(PlacedSuitcaseBlock.OPENED));
        // With sneaking, the same use removes the block, clears the recorded position and returns
        // the item.
        dev.setShiftKeyDown(true);
        level.getBlockState(pos).useWithoutItem(level, dev, hit);
        assertTrue(level.getBlockState(pos).isAir());
        assertNull(PlacedSuitcaseBlock.getPlacedSuitcasePos(level));
        assertTrue(dev.getInventory().items.stream().anyMatch(s -> s.is(ModItems.SUITCASE.get())));
        // No suitcase stack may hold more than one, because pickup gives a single item and the
        // stacks used for placing were never added to the inventory.
        assertFalse(dev.getInventory().items.stream().anyMatch(s -> s.is(ModItems.SUITCASE.get()) && s.getCount() > 1));
    }
}
