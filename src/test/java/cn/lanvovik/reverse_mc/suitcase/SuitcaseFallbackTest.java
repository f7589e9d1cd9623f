/*
 * Travels through a placed suitcase into the suitcase world and back, checking which chunks are
 * forced in both dimensions and where each return lands. SuitcaseTravelTest.use performs every use
 * of a suitcase block. Three return cases follow in turn. First, the stored return point after the
 * entry suitcase is removed. Second, the world spawn for a player with no return point and no
 * death. Third, the death location in the nether for a player who died there.
 */
package cn.lanvovik.reverse_mc.suitcase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import cn.lanvovik.reverse_mc.TestServer;
import cn.lanvovik.reverse_mc.block.ModBlocks;
import cn.lanvovik.reverse_mc.block.PlacedSuitcaseBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.fml.loading.FMLPaths;
import org.junit.jupiter.api.Test;

/** Jobs 16/18: entering forces the suitcase world's chunks (saved); jobs 15: the return suitcase's fallbacks. */
class SuitcaseFallbackTest {
    @Test
    void forcedChunksAndReturnFallbacks() throws Exception {
        ServerPlayer dev = TestServer.player();
        ServerLevel overworld = dev.serverLevel(), suitcase = TestServer.start().getLevel(PlacedSuitcaseBlock.SUITCASE_DIM);
        // No chunk of the suitcase world is forced before anyone enters.
        assertTrue(suitcase.getForcedChunks().isEmpty());
        BlockPos first = new BlockPos(3, 71, 3);
        overworld.setBlock(first, ModBlocks.PLACED_SUITCASE.get().defaultBlockState()
                .setValue(PlacedSuitcaseBlock.FACING, Direction.SOUTH).setValue(PlacedSuitcaseBlock.OPENED, true), 3);
        SuitcaseTravelTest.use(dev, first);
        assertSame(suitcase, dev.level());
        // The area is 17 by 17 chunks, 289 keys, built with ChunkPos.asLong as getForcedChunks
        // stores them.
        Set<Long> area = new HashSet<>(); // chunks -8..8 around (0,0): the island, and the overworld spawn while someone is inside
        for (int x = -8; x <= 8; x++) for (int z = -8; z <= 8; z++) area.add(ChunkPos.asLong(x, z));
        assertEquals(area, suitcase.getForcedChunks());
        assertEquals(area, overworld.getForcedChunks());
        suitcase.getDataStorage().save();
        Path file = FMLPaths.GAMEDIR.get().resolve("world/dimensions/reverse_mc/suitcase_world/data/suitcase_chunk_loader.dat");
        // The chunk loader's saved data records that it was activated.
        assertTrue(NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()).getCompound("data").getBoolean("activated"));

        // the first suitcase is gone: the stored return point still leads back in front of where it stood
        overworld.setBlock(first, Blocks.AIR.defaultBlockState(), 3);
        BlockPos back = new BlockPos(0, 65, 0);
        // The suitcase at 0, 65, 0 takes two uses: the first opens it, the second travels.
        SuitcaseTravelTest.use(dev, back); // opens the lid
        SuitcaseTravelTest.use(dev, back);
        assertSame(overworld, dev.level());
        // The return lands at the center of the block south of where the south-facing suitcase
        // stood.
        assertEquals(Vec3.atCenterOf(first.south()), dev.position());
        // With no one left in the suitcase world, the overworld's spawn chunks are no longer
        // forced.
        assertTrue(overworld.getForcedChunks().isEmpty());
        assertEquals(area, suitcase.getForcedChunks()); // the suitcase world stays forced

        // no stored return point and no death: the world spawn; after a death elsewhere: the death location
        ServerPlayer alex = FMLLoader.join("Alex");
        alex.teleportTo(suitcase, 0.5, 65, 1.5, 0, 0);
        SuitcaseTravelTest.use(alex, back);
        assertSame(overworld, alex.level());
        // With no return point and no death, the second player lands at the bottom center of the
        // shared spawn.
        assertEquals(Vec3.atBottomCenterOf(overworld.getSharedSpawnPos()), alex.position());
        ServerLevel nether = TestServer.start().getLevel(Level.NETHER);
        alex.teleportTo(nether, 10.5, 40, 10.5, 0, 0);
        alex.die(alex.damageSources().generic());
        // Respawning makes a new player object, so the variable is reassigned before the next
        // trip.
        alex = FMLLoader.respawn(alex);
        alex.teleportTo(suitcase, 0.5, 65, 1.5, 0, 0);
        SuitcaseTravelTest.use(alex, back);
        assertSame(nether, alex.level());
        // After the death in the nether, the return uses that death position, 10.5, 40, 10.5.
        assertEquals(new Vec3(10.5, 40, 10.5), alex.position());
    }
}
