/*
 * Runs storms from start to end and compares the overworld's StormData with the level's weather,
 * the saved data file and the state payloads sent to the player. A commanded storm is started and
 * cleared first. Natural storms are then triggered by setting the scheduled tick to the current
 * game time, once before day 20 and once at day 20, and each gets one tick to react.
 */
package cn.lanvovik.reverse_mc.storm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import cn.lanvovik.reverse_mc.TestServer;
import cn.lanvovik.reverse_mc.network.StormStatePayload;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** A storm by command and by schedule, kept up by the ticks, saved, told to the player, ended. */
class StormCycleTest {
    @Test
    void commandedAndNaturalStorms() throws Exception {
        ServerLevel overworld = TestServer.start().overworld();
        ServerPlayer dev = TestServer.player();
        StormData data = StormData.get(overworld);
        TestServer.run("weather storm");
        TestServer.tick(200);
        assertTrue(data.isStormActive() && overworld.isRaining() && overworld.isThundering());
        // The (true, true) payload may be anywhere in the sent list, not only last.
        assertTrue(PacketDistributor.sentTo(dev).contains(new StormStatePayload(true, true)));
        overworld.getDataStorage().save();
        Path file = FMLPaths.GAMEDIR.get().resolve("world/data/reverse_mc_storm.dat");
        // The saved file keeps the fields under a "data" compound, and loading them with a null
        // second argument must still report an active storm.
        assertTrue(StormData.load(NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()).getCompound("data"), null).isStormActive());

        TestServer.run("weather clear");
        TestServer.tick(200);
        assertFalse(data.isStormActive() || overworld.isRaining());
        // The clear's (false, true) payload must be the latest one sent.
        assertEquals(new StormStatePayload(false, true), PacketDistributor.sentTo(dev).get(PacketDistributor.sentTo(dev).size() - 1));

        // Natural storms: before day 20 the schedule is only pushed on; from day 20 the storm starts when its tick comes.
        data.setNextStormScheduledTick(overworld.getGameTime());
        TestServer.tick(1);
        assertFalse(data.isStormActive());
        // Day 20 begins at 20 × 24000 = 480000 ticks.
        overworld.setDayTime(20 * 24000L);
        data.setNextStormScheduledTick(overworld.getGameTime());
        TestServer.tick(1);
        assertTrue(data.isStormActive() && data.isCurrentStormNatural() && overworld.isThundering());
    }
}
