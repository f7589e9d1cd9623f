/*
 * Spawns mirror doppelgangers from eggs on a stone floor and checks whose player each one copies
 * and hunts, its health and gear, the loot it drops when killed, and its removal when that player
 * changes dimension or leaves. A second test builds a separate floor further along x and checks
 * that the mirror breaks stone, but not bedrock, on its way to its player. egg() uses the egg on
 * top of (x, 63, 0) and returns the mirror found above that spot.
 */
package cn.lanvovik.reverse_mc.creature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import cn.lanvovik.reverse_mc.TestServer;
import cn.lanvovik.reverse_mc.attachment.ModAttachments;
import cn.lanvovik.reverse_mc.entity.MirrorDopplegangerEntity;
import cn.lanvovik.reverse_mc.item.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.FMLLoader;
import org.junit.jupiter.api.Test;

/** A mirror from its spawn egg copies the nearest player, hunts only them, drops its loot when killed, and is wiped when they change dimension or leave. */
class MirrorDopplegangerTest {
    /**
     * The box reaches 3 blocks up and down and 1 sideways from the hit block. get(0) throws if no
     * mirror spawned there.
     */
    private static MirrorDopplegangerEntity egg(ServerLevel level, ServerPlayer user, int x) {
        BlockPos ground = new BlockPos(x, 63, 0);
        ItemStack egg = new ItemStack(ModItems.MIRROR_DOPPELGANGER_SPAWN_EGG.get());
        egg.getItem().useOn(new UseOnContext(level, user, InteractionHand.MAIN_HAND, egg, new BlockHitResult(Vec3.atCenterOf(ground), Direction.UP, ground, false)));
        return level.getEntitiesOfClass(MirrorDopplegangerEntity.class, new AABB(ground).inflate(1, 3, 1)).get(0);
    }

    @Test
    void mirrorCopiesHuntsDropsAndIsWiped() {
        ServerLevel level = TestServer.start().overworld();
        ServerPlayer dev = TestServer.player();
        ServerPlayer alex = FMLLoader.join("Alex");
        for (int x = -4; x <= 16; x++) for (int z = -4; z <= 4; z++) level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 3);
        dev.getInventory().add(new ItemStack(Items.DIAMOND_SWORD));
        dev.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.HAT.get()));
        // Alex is about 6 blocks from the spawn spot at x=3 when the mirror appears, then moves to
        // 2 blocks away, to show that the mirror keeps Dev as owner and target.
        alex.moveTo(9.5, 64, 0.5);
        MirrorDopplegangerEntity mirror = egg(level, dev, 3);
        alex.moveTo(5.5, 64, 0.5);
        assertEquals(dev.getUUID().toString(), mirror.getOwnerUuid(), "the nearest player within 16 blocks is mirrored");
        assertEquals(30.0F, mirror.getHealth(), "1.5 times its player's health");
        assertTrue(mirror.getMainHandItem().is(Items.DIAMOND_SWORD) && mirror.getItemBySlot(EquipmentSlot.HEAD).is(ModItems.HAT.get()));
        // 60 ticks give the mirror time to pick its target.
        TestServer.tick(60);
        assertSame(dev, mirror.getTarget(), "it hunts its player, not the nearer one");

        // A player-attack source with 1000 damage kills it outright.
        mirror.hurt(level.damageSources().playerAttack(dev), 1000.0F);
        List<ItemEntity> loot = level.getEntitiesOfClass(ItemEntity.class, mirror.getBoundingBox().inflate(2));
        assertTrue(!loot.isEmpty() && loot.size() <= 3, "1 to 3 loot drops: " + loot.size());
        assertFalse(loot.stream().anyMatch(e -> e.getItem().is(Items.DIAMOND_SWORD)), "its copied gear does not drop");

        MirrorDopplegangerEntity second = egg(level, dev, -2);
        // Raises Dev to stage 5 before the teleport, the condition the message below names for the
        // wipe.
        dev.setData(ModAttachments.STORM_SYNDROME_STAGE, 5);
        dev.teleportTo(TestServer.start().getLevel(Level.NETHER), 0.5, 64, 0.5, 0, 0);
        assertTrue(second.isRemoved(), "wiped when its stage-5 player changes dimension");
        // The box spans this test's whole floor, so an unchanged count shows that the wipe dropped
        // no items.
        assertEquals(loot.size(), level.getEntitiesOfClass(ItemEntity.class, new AABB(-4, 60, -4, 16, 70, 4)).size(), "a wiped mirror drops nothing");

        alex.moveTo(12.5, 64, 0.5);
        MirrorDopplegangerEntity third = egg(level, alex, 12);
        assertEquals(alex.getUUID().toString(), third.getOwnerUuid());
        FMLLoader.leave(alex);
        // 40 ticks after Alex leaves, the mirror that copied Alex must be gone.
        TestServer.tick(40);
        assertTrue(third.isRemoved(), "gone once its player has left");
    }

    @Test
    void mirrorDigsTowardItsPlayerButNotThroughBedrock() {
        ServerLevel level = TestServer.start().overworld();
        ServerPlayer sam = FMLLoader.join("Sam");
        // A floor at x 36 to 50, apart from the first test's floor, so leftovers from that test
        // stay out of range.
        for (int x = 36; x <= 50; x++) for (int z = -4; z <= 4; z++) level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 3);
        sam.moveTo(45.5, 64, 0.5);
        sam.getInventory().add(new ItemStack(Items.IRON_PICKAXE));
        MirrorDopplegangerEntity mirror = egg(level, sam, 40);
        // A stone block at foot height between the mirror at x=40 and Sam at x=45.5.
        BlockPos wall = new BlockPos(42, 64, 0);
        level.setBlock(wall, Blocks.STONE.defaultBlockState(), 3);
        TestServer.tick(60);
        assertSame(sam, mirror.getTarget());
        assertTrue(level.getBlockState(wall).isAir(), "digs the stone between them");
        level.setBlock(wall, Blocks.BEDROCK.defaultBlockState(), 3);
        // After 100 more ticks the bedrock put in the same spot must still stand.
        TestServer.tick(100);
        assertTrue(level.getBlockState(wall).is(Blocks.BEDROCK), "bedrock stands");
    }
}
