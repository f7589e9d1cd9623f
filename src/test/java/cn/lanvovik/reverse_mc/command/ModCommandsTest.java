/*
 * Runs the mod's commands as the console or as Dev through TestServer and compares the list of
 * messages sent back, which are raw translation keys, with the expected ones. It then checks the
 * state the command changed: a static rate, the overworld's StormData, Dev's attachments, or the
 * payloads queued for Dev. All tests share one server, so Dev's position and the storm state carry
 * from one test to the next, and the weather test moves Dev back to the overworld when it is done.
 */
package cn.lanvovik.reverse_mc.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import cn.lanvovik.reverse_mc.TestServer;
import cn.lanvovik.reverse_mc.attachment.ModAttachments;
import cn.lanvovik.reverse_mc.item.HoffmannKnotItem;
import cn.lanvovik.reverse_mc.network.OpenBlacklistScreenPayload;
import cn.lanvovik.reverse_mc.network.StormSettingsPayload;
import cn.lanvovik.reverse_mc.storm.StormData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** The mod's commands through the started server, each with its success and one refused mistake. */
class ModCommandsTest {
    /**
     * The prefix for every expected message. Messages are compared as untranslated keys, exactly
     * and in order.
     */
    private static final String C = "command.reverse_mc.";

    @Test
    void hoffmannKnotRateIsAPercentage() {
        assertEquals(List.of(C + "hoffmann_knot.set"), TestServer.run("reverse hoffmann_knot set 25"));
        // The refused value must leave the earlier 25 in place; the check below reads 0.25, so the
        // percent is stored as a fraction.
        assertEquals(List.of(C + "hoffmann_knot.invalid"), TestServer.run("reverse hoffmann_knot set 150"));
        assertEquals(0.25, HoffmannKnotItem.globalSuccessRate, 1e-9);
    }

    @Test
    void naturalStormsAndWeather() {
        ServerLevel overworld = TestServer.start().overworld();
        StormData data = StormData.get(overworld);
        // One tick lets the storm scheduler pick its next tick, which must be above zero.
        TestServer.tick(1);
        assertTrue(data.getNextStormScheduledTick() > 0);
        assertEquals(List.of(C + "storm.natural.disabled"), TestServer.run("reverse storm natural false"));
        assertFalse(data.isNaturalStorm());
        // Turning natural storms off also clears the scheduled tick to 0.
        assertEquals(0L, data.getNextStormScheduledTick());
        assertEquals(List.of(C + "storm.natural.enabled"), TestServer.run("reverse storm natural true"));

        assertEquals(List.of(C + "weather.storm.summoned"), TestServer.run("weather storm"));
        TestServer.tick(1);
        // One tick after the summon, both the mod's storm flag and vanilla rain must be on.
        assertTrue(data.isStormActive() && overworld.isRaining());
        assertEquals(List.of(C + "weather.storm.already_active"), TestServer.run("weather storm"));
        ServerPlayer dev = TestServer.player();
        dev.teleportTo(TestServer.start().getLevel(Level.NETHER), 0, 64, 0, 0, 0);
        // Run as Dev while Dev stands in the Nether, so the command's level is not the overworld.
        assertEquals(List.of(C + "weather.storm.overworld_only"), TestServer.runAs(dev, "weather storm"));
        // Puts Dev back in the overworld so the tests that follow start there.
        dev.teleportTo(overworld, 0.5, 64, 0.5, 0, 0);

        // The first clear ends the mod storm and reports that. The second finds no storm and sends
        // the plain weather message.
        assertEquals(List.of(C + "weather.storm.cleared"), TestServer.run("weather clear"));
        assertFalse(data.isStormActive());
        assertEquals(List.of(C + "weather.cleared"), TestServer.run("weather clear"));
    }

    @Test
    void stormSyndromeStageForPlayers() {
        ServerPlayer dev = TestServer.player();
        assertEquals(List.of(C + "effect.syndrome.set"), TestServer.run("reverse effect storm_syndrome 3 Dev"));
        assertEquals(3, dev.getData(ModAttachments.STORM_SYNDROME_STAGE));
        // With no player named, run as Dev the command applies to its sender.
        assertEquals(List.of(C + "effect.syndrome.set"), TestServer.runAs(dev, "reverse effect storm_syndrome 0"));
        // The level attachment is checked apart from the stage and reads 5 here.
        assertEquals(5, dev.getData(ModAttachments.STORM_SYNDROME_LEVEL));
        assertEquals(List.of(C + "effect.syndrome.invalid"), TestServer.run("reverse effect storm_syndrome 12 Dev"));
        // From the console with no player named there is no target, so the command is refused.
        assertEquals(List.of(C + "effect.syndrome.no_player"), TestServer.run("reverse effect storm_syndrome 2"));
        // Neither refusal changed the stage set to 0 above.
        assertEquals(0, dev.getData(ModAttachments.STORM_SYNDROME_STAGE));
    }

    @Test
    void configSendsSettingsAndScreenToThePlayerOnly() {
        ServerPlayer dev = TestServer.player();
        // Counts the payloads already sent to Dev, so only the ones this test adds are checked.
        int sent = PacketDistributor.sentTo(dev).size();
        assertEquals(List.of(), TestServer.run("reverse config"));
        // Run from the console, the command sends Dev nothing.
        assertEquals(sent, PacketDistributor.sentTo(dev).size());
        assertEquals(List.of(), TestServer.runAs(dev, "reverse config"));
        // The two payloads after the baseline must be the settings first and then the screen
        // opener. Later payloads are not checked.
        List<?> last = PacketDistributor.sentTo(dev).subList(sent, sent + 2);
        assertTrue(last.get(0) instanceof StormSettingsPayload && last.get(1) instanceof OpenBlacklistScreenPayload);
    }
}
