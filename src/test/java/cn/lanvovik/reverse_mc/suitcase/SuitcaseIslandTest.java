/*
 * Checks that using an opened placed suitcase takes the player into the suitcase dimension and
 * that an island is built there. It tests fixed block states, block entities with their contents,
 * the return suitcase position the block reports and, after the server has ticked, a single armor
 * stand. Entry goes through SuitcaseTravelTest.use, so this test relies on that helper's click,
 * acknowledgement and tick sequence.
 */
package cn.lanvovik.reverse_mc.suitcase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import cn.lanvovik.reverse_mc.TestServer;
import cn.lanvovik.reverse_mc.block.ModBlocks;
import cn.lanvovik.reverse_mc.block.PlacedSuitcaseBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SkullBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The first entry builds the island from the mod's island data and restores the litematic's entities. */
class SuitcaseIslandTest {
    @Test
    void firstEntryBuildsTheIsland() {
        ServerPlayer dev = TestServer.player();
        BlockPos pos = new BlockPos(3, 71, 3);
        // The suitcase is set already opened so that the single use below travels instead of only
        // opening the lid; flag 3 updates neighbours and sends the change to clients.
        dev.serverLevel().setBlock(pos, ModBlocks.PLACED_SUITCASE.get().defaultBlockState().setValue(PlacedSuitcaseBlock.OPENED, true), 3);
        SuitcaseTravelTest.use(dev, pos);
        // The player has moved by now, so the level is read again from the player instead of
        // reusing the starting level.
        ServerLevel island = dev.serverLevel();
        assertEquals(PlacedSuitcaseBlock.SUITCASE_DIM, island.dimension());
        // the diamond anchor lands at (0,64,0) as spruce planks, the stone platform around it, the return suitcase above
        assertTrue(island.getBlockState(new BlockPos(0, 64, 0)).is(Blocks.SPRUCE_PLANKS));
        // Two far corners and the block beside the anchor together check how far the stone
        // platform reaches.
        for (BlockPos p : List.of(new BlockPos(-29, 64, -29), new BlockPos(30, 64, 26), new BlockPos(1, 64, 0)))
            assertTrue(island.getBlockState(p).is(Blocks.STONE), p.toString());
        // The whole default state is compared, so every property other than FACING, OPENED
        // included, must keep its default value.
        assertEquals(ModBlocks.PLACED_SUITCASE.get().defaultBlockState().setValue(PlacedSuitcaseBlock.FACING, Direction.WEST),
                island.getBlockState(new BlockPos(0, 65, 0)));
        // The position the block records for this dimension must match where the island put it.
        assertEquals(new BlockPos(0, 65, 0), PlacedSuitcaseBlock.getPlacedSuitcasePos(island));
        assertTrue(island.getBlockEntity(new BlockPos(4, 62, 1)) instanceof SkullBlockEntity);
        assertTrue(island.getBlockEntity(new BlockPos(4, 63, -1)) instanceof SignBlockEntity);
        // The cast fails the test with an exception if no chest is there; slot 26 is the last slot
        // of a 27-slot single chest.
        ChestBlockEntity chest = (ChestBlockEntity) island.getBlockEntity(new BlockPos(16, 85, 126));
        assertTrue(chest.getItem(26).is(Items.EMERALD));

        // Entities are counted only after 100 server ticks, inside a box spanning x and z from -64
        // to 64 and y from 0 to 256.
        TestServer.tick(100);
        List<ArmorStand> stands = island.getEntitiesOfClass(ArmorStand.class, new AABB(-64, 0, -64, 64, 256, 64));
        // Exactly one stand is allowed, so restoring the entities twice would fail here.
        assertEquals(1, stands.size());
        assertEquals(new Vec3(0.5, 65, 1.5), stands.get(0).position());
    }
}
