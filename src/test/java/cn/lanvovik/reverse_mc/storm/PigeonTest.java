/*
 * Checks the pigeon zones the storm keeps. Two pigeons are placed, one standing on a weather dove
 * base, and after 100 storm ticks both players, even one 1000 blocks away, receive the same zone
 * list. The nearby player gains SHIELD and no rain progress, while the distant one gains rain
 * progress. Using the plain pigeon drops its zone and exposes the nearby player. zones reads the
 * newest PigeonZonesPayload, so each check reflects the latest one sent.
 */
package cn.lanvovik.reverse_mc.storm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import cn.lanvovik.reverse_mc.TestServer;
import cn.lanvovik.reverse_mc.attachment.ModAttachments;
import cn.lanvovik.reverse_mc.block.ModBlocks;
import cn.lanvovik.reverse_mc.effect.ModEffects;
import cn.lanvovik.reverse_mc.network.PigeonZonesPayload;
import cn.lanvovik.reverse_mc.network.PigeonZonesPayload.PigeonZoneEntry;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** Pigeons register their zones (wider over a weather dove base), shield the players inside, toggle when used. */
class PigeonTest {
    @Test
    void pigeonZonesProtect() {
        ServerPlayer dev = TestServer.player();
        ServerLevel level = dev.serverLevel();
        // A second player joins far out at x 1000, beyond both zones, as the unshielded
        // comparison.
        ServerPlayer outside = FMLLoader.join("Outside");
        outside.teleportTo(level, 1000.5, 64, 0.5, 0, 0);
        BlockPos pigeon = new BlockPos(3, 64, 3), boosted = new BlockPos(500, 65, 0);
        level.setBlock(pigeon, ModBlocks.METEOROLOGICAL_PIGEON.get().defaultBlockState(), 3);
        level.setBlock(boosted.below(), ModBlocks.WEATHER_DOVE_BASE.get().defaultBlockState(), 3);
        // This pigeon sits at y 65 with the base one below it, which gives it the larger zone, 5
        // against 2.
        level.setBlock(boosted, ModBlocks.METEOROLOGICAL_PIGEON.get().defaultBlockState(), 3);
        TestServer.run("weather storm");
        TestServer.tick(100);
        assertEquals(List.of(new PigeonZoneEntry(pigeon, 2), new PigeonZoneEntry(boosted, 5)), zones(dev));
        assertEquals(zones(dev), zones(outside));
        assertTrue(dev.hasEffect(ModEffects.SHIELD) && !outside.hasEffect(ModEffects.SHIELD));
        assertEquals(0.0, dev.getData(ModAttachments.STORM_RAIN_PROGRESS));
        assertTrue(outside.getData(ModAttachments.STORM_RAIN_PROGRESS) > 0);

        // Using the plain pigeon with no item switches it off; 20 ticks later only the far zone at
        // x 500 remains and the nearby player is rained on again.
        level.getBlockState(pigeon).useWithoutItem(level, dev, new BlockHitResult(Vec3.atCenterOf(pigeon), Direction.UP, pigeon, false));
        TestServer.tick(20);
        assertEquals(List.of(new PigeonZoneEntry(boosted, 5)), zones(dev));
        assertTrue(dev.getData(ModAttachments.STORM_RAIN_PROGRESS) > 0);
        assertFalse(level.getBlockState(pigeon.above()).is(Blocks.LIGHT));
    }

    /** The zones of the last PigeonZonesPayload the player got. */
    private static List<PigeonZoneEntry> zones(ServerPlayer p) {
        // get throws on an empty list, so each call needs at least one zone payload already sent
        // to that player.
        List<PigeonZonesPayload> got = PacketDistributor.sentTo(p).stream().filter(PigeonZonesPayload.class::isInstance).map(PigeonZonesPayload.class::cast).toList();
        return got.get(got.size() - 1).zones();
    }
}
