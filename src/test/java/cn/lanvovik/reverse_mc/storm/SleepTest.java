package cn.lanvovik.reverse_mc.storm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import cn.lanvovik.reverse_mc.TestServer;
import cn.lanvovik.reverse_mc.network.CannotSleepPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** No sleeping through a storm; the player is told so. */
class SleepTest {
    @Test
    void stormRefusesSleep() {
        ServerPlayer dev = TestServer.player();
        // Nothing stops sleep before the storm, so the refusal below comes from the storm alone.
        assertNull(trySleep(dev));
        TestServer.run("weather storm");
        assertEquals(Player.BedSleepingProblem.NOT_POSSIBLE_NOW, trySleep(dev));
        // Exactly one CannotSleepPayload goes out for the one refused attempt.
        assertEquals(1, PacketDistributor.sentTo(dev).stream().filter(CannotSleepPayload.class::isInstance).count());
    }

    /** What the game asks when the player gets into a bed: the problem that keeps them out, or null. */
    private static Player.BedSleepingProblem trySleep(ServerPlayer p) {
        // Posts the event the game would post and returns the problem any handler set.
        return NeoForge.EVENT_BUS.post(new CanPlayerSleepEvent(p, null)).getProblem();
    }
}
