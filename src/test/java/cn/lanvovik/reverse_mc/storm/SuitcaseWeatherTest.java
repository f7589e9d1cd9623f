/*
 * Checks that the suitcase dimension copies the overworld's storm and its end, and that sleeping
 * there ends the night in both dimensions. The player is moved into the suitcase world first, so
 * the weather packets and the sleep check apply to a player inside it.
 */
package cn.lanvovik.reverse_mc.storm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.reverse_mc.TestServer;
import cn.lanvovik.reverse_mc.block.PlacedSuitcaseBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundGameEventPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent;
import org.junit.jupiter.api.Test;

/** Jobs 4 and 12 in the suitcase world: it mirrors the overworld storm, and sleeping there skips the night everywhere. */
class SuitcaseWeatherTest {
    @Test
    void suitcaseWorldFollowsTheOverworld() {
        ServerPlayer dev = TestServer.player();
        ServerLevel overworld = dev.serverLevel(), suitcase = overworld.getServer().getLevel(PlacedSuitcaseBlock.SUITCASE_DIM);
        dev.teleportTo(suitcase, 0.5, 64, 0.5, 0, 0);
        TestServer.run("weather storm");
        TestServer.tick(200);
        assertTrue(suitcase.isRaining() && suitcase.isThundering() && suitcase.getLevelData().isThundering());
        // The THUNDER_LEVEL_CHANGE game event at 1.0 must reach the player's connection for
        // thunder to show there.
        assertTrue(dev.connection.getSentPackets().contains(new ClientboundGameEventPacket(ClientboundGameEventPacket.THUNDER_LEVEL_CHANGE, 1.0F)));
        TestServer.run("weather clear");
        TestServer.tick(20);
        assertFalse(suitcase.isRaining() || suitcase.getLevelData().isRaining());

        // Night: the one player in the suitcase goes to bed; once asleep long enough, every dimension wakes to the morning.
        overworld.setDayTime(14000);
        assertNull(NeoForge.EVENT_BUS.post(new CanPlayerSleepEvent(dev, null)).getProblem());
        dev.startSleeping(new BlockPos(0, 64, 0));
        // 101 ticks is more than the 100 ticks of sleep the game needs before the night can be
        // skipped.
        TestServer.tick(101);
        assertFalse(dev.isSleeping());
        // Starting from 14000, the skip lands on day 1: dividing by 24000 gives 1, and the
        // remainder below 10 means early morning. The suitcase world's time must equal the
        // overworld's.
        assertEquals(1, overworld.getDayTime() / 24000);
        assertTrue(overworld.getDayTime() % 24000 < 10 && suitcase.getDayTime() == overworld.getDayTime());
    }
}
