/*
 * Checks the sampler block on the test server, from placing it with its item to the point where it
 * breaks. One use in clear weather must be refused without using up a charge. Then, in a storm,
 * forty fresh samplers are each used three times. The use helper drives every interaction and
 * returns the newest chat line, so each assertion relies on every use sending a message of its
 * own. The successes counted from those messages must equal the asymmetric nuclide R held in the
 * main inventory.
 */
package cn.lanvovik.reverse_mc.creature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import cn.lanvovik.reverse_mc.TestServer;
import cn.lanvovik.reverse_mc.block.ModBlocks;
import cn.lanvovik.reverse_mc.block.entity.SamplerBlockEntity;
import cn.lanvovik.reverse_mc.item.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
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

/** The sampler, placed from its item, refuses outside a storm; in one it counts three uses, may give asymmetric nuclide R each time, then breaks. */
class SamplerTest {
    /**
     * The sampler's own spot, directly above the stone placed at POS.below(); placing against that
     * stone's top face puts the block here.
     */
    private static final BlockPos POS = new BlockPos(2, 64, 2);

    /**
     * Right-clicks the top face of the sampler with no item, requiring SUCCESS even when the use
     * is refused, and returns the last message sent to the player. The assertions compare this
     * text with translation keys.
     */
    private static String use(ServerLevel level, ServerPlayer dev) {
        assertEquals(InteractionResult.SUCCESS, level.getBlockState(POS).useWithoutItem(level, dev, new BlockHitResult(Vec3.atCenterOf(POS), Direction.UP, POS, false)));
        List<Component> sent = dev.messagesSent();
        return sent.get(sent.size() - 1).getString();
    }

    @Test
    void samplerCountsItsStormUses() {
        ServerLevel level = TestServer.start().overworld();
        ServerPlayer dev = TestServer.player();
        BlockPos ground = POS.below();
        // The stone gives the item a face to be placed against; flag 3 updates neighbours and
        // sends the change to clients.
        level.setBlock(ground, Blocks.STONE.defaultBlockState(), 3);
        ItemStack item = new ItemStack(ModBlocks.SAMPLER.get());
        // Clicking the ground's top face places the block one above, at POS, and takes the single
        // item from the stack.
        item.getItem().useOn(new UseOnContext(level, dev, InteractionHand.MAIN_HAND, item, new BlockHitResult(Vec3.atCenterOf(ground), Direction.UP, ground, false)));
        assertTrue(level.getBlockState(POS).is(ModBlocks.SAMPLER.get()) && item.isEmpty());
        assertEquals("message.reverse_mc.sampler.not_storm", use(level, dev));
        // The count stays at 3 after the not_storm reply.
        assertEquals(3, ((SamplerBlockEntity) level.getBlockEntity(POS)).getUseCount(), "a refused use costs nothing");

        TestServer.run("weather storm");
        // One tick lets the new weather take effect before the first use.
        TestServer.tick(1);
        int successes = 0;
        for (int sampler = 0; sampler < 40; sampler++) {
            // Each round sets a fresh default-state sampler over the air left by the last one, so
            // every round starts again at use 1 of 3.
            level.setBlock(POS, ModBlocks.SAMPLER.get().defaultBlockState(), 3);
            for (int n = 1; n <= 3; n++) {
                String message = use(level, dev);
                // Success or failure, the message ends with the use number, e.g. " (2/3)" on the
                // second use.
                assertTrue(message.endsWith(" (" + n + "/3)"), message);
                if (message.startsWith("message.reverse_mc.sampler.success")) successes++;
                else assertTrue(message.startsWith("message.reverse_mc.sampler.fail"), message);
            }
            assertTrue(level.getBlockState(POS).isAir(), "used up, the sampler breaks");
        }
        // 40 samplers × 3 uses gives 120 tries; at 1 in 10 about 12 are expected, so the bounds 1
        // to 39 fail only on very unlikely runs.
        assertTrue(successes > 0 && successes < 40, "about 1 in 10 uses give R: " + successes);
        // Each success must add one R to the main inventory; the sum over all matching stacks
        // cross-checks the message count.
        assertEquals(successes, dev.getInventory().items.stream().filter(s -> s.is(ModItems.ASYMMETRIC_NUCLIDE_R.get())).mapToInt(s -> s.getCount()).sum());
    }
}
