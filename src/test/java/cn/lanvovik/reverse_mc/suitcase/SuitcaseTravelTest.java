/*
 * Tests travel between the overworld and the suitcase dimension through placed suitcases,
 * including the handshake with the client. A use that travels sends a SuitcaseTransitionPayload
 * and takes the server off normal ticking until the client's ack arrives. The helper use plays an
 * answering client, while click plays a client that never answers. The test enters and checks
 * where the player lands, waits out one unanswered transition, returns beside the overworld
 * suitcase and then sees an immediate second use refused with a cooldown message.
 */
package cn.lanvovik.reverse_mc.suitcase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import cn.lanvovik.reverse_mc.TestServer;
import cn.lanvovik.reverse_mc.block.ModBlocks;
import cn.lanvovik.reverse_mc.block.PlacedSuitcaseBlock;
import cn.lanvovik.reverse_mc.network.SuitcaseTransitionAckPayload;
import cn.lanvovik.reverse_mc.network.SuitcaseTransitionPayload;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.Test;

/** The open suitcase takes the player into the suitcase world and its return suitcase brings them back. */
class SuitcaseTravelTest {
    /** Uses the suitcase at pos; when it asks the client for the transition, the client acks and the server ticks on. */
    static void use(ServerPlayer dev, BlockPos pos) {
        // The sent-packet list grows across calls, so its size before the click marks where new
        // packets begin.
        int sent = PacketDistributor.sentTo(dev).size();
        click(dev, pos);
        List<CustomPacketPayload> now = PacketDistributor.sentTo(dev);
        // No new packet means the use did not start a transition (it opened a lid or was refused),
        // so there is nothing to acknowledge.
        if (now.size() == sent) return;
        assertTrue(now.get(sent) instanceof SuitcaseTransitionPayload);
        // While the server waits for the client, the tick rate manager reports that it is not
        // running normally.
        assertFalse(TestServer.start().tickRateManager().runsNormally());
        // Hands the server an ack as if it came from this player's client.
        PayloadRegistrar.transfer(new SuitcaseTransitionAckPayload(), false, dev, true);
        // After 42 ticks the transition must be done and normal ticking resumed, as checked next.
        TestServer.tick(42);
        assertTrue(TestServer.start().tickRateManager().runsNormally());
    }

    /**
     * Uses the block with a hit on the centre of its top face and answers no packet, playing a
     * silent client.
     */
    private static void click(ServerPlayer dev, BlockPos pos) {
        dev.serverLevel().getBlockState(pos).useWithoutItem(dev.serverLevel(), dev, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    @Test
    void enterAndLeaveTheSuitcaseWorld() {
        ServerPlayer dev = TestServer.player();
        ServerLevel overworld = dev.serverLevel();
        BlockPos pos = new BlockPos(3, 71, 3);
        // Facing east and already opened, so the first use travels at once.
        overworld.setBlock(pos, ModBlocks.PLACED_SUITCASE.get().defaultBlockState()
                .setValue(PlacedSuitcaseBlock.FACING, Direction.EAST).setValue(PlacedSuitcaseBlock.OPENED, true), 3);
        use(dev, pos);
        assertSame(PlacedSuitcaseBlock.SUITCASE_DIM, dev.level().dimension());
        // The arrival spot is the centre of the block east of the return suitcase: x 0 + 1.5, y 65
        // + 0.5, z 0 + 0.5.
        assertEquals(new Vec3(1.5, 65.5, 0.5), dev.position()); // east of the return suitcase at (0,65,0)
        // Exactly one transition payload has been sent so far, and it was built with true for the
        // entry.
        assertEquals(List.of(new SuitcaseTransitionPayload(true)), PacketDistributor.sentTo(dev).stream()
                .filter(p -> p instanceof SuitcaseTransitionPayload).toList());

        BlockPos back = new BlockPos(0, 65, 0);
        use(dev, back); // opens the lid
        click(dev, back); // a client that never answers: after 200 ticks the server runs again and the player stays
        // After the unanswered click, 200 ticks are run so the wait can run out.
        TestServer.tick(200);
        assertTrue(TestServer.start().tickRateManager().runsNormally());
        assertSame(PlacedSuitcaseBlock.SUITCASE_DIM, dev.level().dimension());
        // With the lid open and the handshake answered, this use brings the player back.
        use(dev, back);
        assertSame(overworld, dev.level());
        // The player lands at the centre of the block east of the overworld suitcase.
        assertEquals(Vec3.atCenterOf(pos.east()), dev.position());

        // Using the overworld suitcase again straight after returning must not move the player.
        use(dev, pos);
        assertSame(overworld, dev.level());
        assertEquals("message.reverse_mc.cooldown", dev.messagesSent().get(dev.messagesSent().size() - 1).getString());
    }
}
