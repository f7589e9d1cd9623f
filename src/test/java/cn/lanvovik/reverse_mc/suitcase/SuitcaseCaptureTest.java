/*
 * Covers the suitcase's confirm exchange with a client. Using the item on a villager sends an
 * open-confirm payload and freezes the server's tick rate. The confirm payload, handled on the
 * next tick, unfreezes the server and either leaves the villager where it is, moves it into the
 * suitcase dimension, or moves it back out. ask() performs one such round and returns the single
 * living villager found across all levels, so every call expects exactly one villager on the whole
 * server. Releasing needs a return point stored in the player's attachments.
 */
package cn.lanvovik.reverse_mc.suitcase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import cn.lanvovik.reverse_mc.TestServer;
import cn.lanvovik.reverse_mc.attachment.ModAttachments;
import cn.lanvovik.reverse_mc.block.PlacedSuitcaseBlock;
import cn.lanvovik.reverse_mc.item.ModItems;
import cn.lanvovik.reverse_mc.network.ConfirmActionPayload;
import cn.lanvovik.reverse_mc.network.OpenConfirmScreenPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.Test;

/** The suitcase used on a mob asks the client to confirm; yes captures it into the suitcase world, or releases it from there. */
class SuitcaseCaptureTest {
    /**
     * The open payload must carry the villager's id, its name and the same release flag. The
     * returned villager may be a different object from the one passed in when it changed
     * dimension.
     */
    private static Villager ask(ServerPlayer dev, Villager villager, boolean yes, boolean release) {
        MinecraftServer server = TestServer.start();
        ItemStack suitcase = new ItemStack(ModItems.SUITCASE.get());
        suitcase.getItem().interactLivingEntity(suitcase, dev, villager, InteractionHand.MAIN_HAND);
        List<?> sent = PacketDistributor.sentTo(dev);
        assertEquals(new OpenConfirmScreenPayload(villager.getId(), villager.getName().getString(), release), sent.get(sent.size() - 1));
        assertFalse(server.tickRateManager().runsNormally());
        PayloadRegistrar.transfer(new ConfirmActionPayload(villager.getId(), yes, release), false, dev, true);
        TestServer.tick(1);
        assertTrue(server.tickRateManager().runsNormally());
        List<Villager> all = new java.util.ArrayList<>();
        // Villagers marked removed are skipped, because moving to another dimension leaves the old
        // object removed while its copy lives on.
        server.getAllLevels().forEach(l -> l.getAllEntities().forEach(e -> { if (e instanceof Villager v && !v.isRemoved()) all.add(v); }));
        assertEquals(1, all.size());
        return all.get(0);
    }

    @Test
    void captureAndRelease() {
        ServerPlayer dev = TestServer.player();
        ServerLevel overworld = dev.serverLevel();
        Villager villager = EntityType.VILLAGER.create(overworld);
        villager.moveTo(5.5, 71, 5.5);
        overworld.addFreshEntity(villager);
        // Answering no leaves the very same villager object in place.
        assertSame(villager, ask(dev, villager, false, false));

        Villager inside = ask(dev, villager, true, false);
        assertSame(PlacedSuitcaseBlock.SUITCASE_DIM, inside.level().dimension());
        // A captured villager arrives at 0.5, 65.5, 0.5 in the suitcase world.
        assertEquals(new Vec3(0.5, 65.5, 0.5), inside.position());
        assertTrue(villager.getPersistentData().contains("suitcase_villager_backup")); // made before the move...
        assertFalse(inside.getPersistentData().contains("suitcase_villager_backup")); // ...and read back on arrival

        dev.teleportTo((ServerLevel) inside.level(), 0.5, 65, 2.5, 0, 0);
        ItemStack suitcase = new ItemStack(ModItems.SUITCASE.get()); // no return point yet: nothing to release to, nothing frozen
        // With no return point the use fails at once: no confirm screen is asked for and the tick
        // rate stays normal.
        assertEquals(InteractionResult.FAIL, suitcase.getItem().interactLivingEntity(suitcase, dev, inside, InteractionHand.MAIN_HAND));
        assertTrue(TestServer.start().tickRateManager().runsNormally());
        dev.setData(ModAttachments.RETURN_DIM, "minecraft:overworld");
        dev.setData(ModAttachments.RETURN_X, 3);
        dev.setData(ModAttachments.RETURN_Y, 71);
        dev.setData(ModAttachments.RETURN_Z, 3);
        Villager released = ask(dev, inside, true, true);
        assertSame(overworld, released.level());
        // The return point 3, 71, 3 gives 3.5, 72, 3.5: the block's center on x and z, and one
        // block up.
        assertEquals(new Vec3(3.5, 72, 3.5), released.position());

        MinecraftServer server = TestServer.start();
        server.tickRateManager().setFrozen(true); // as an operator's freeze
        // This answer names a villager nothing was asked about, while the server is frozen by
        // other means.
        PayloadRegistrar.transfer(new ConfirmActionPayload(released.getId(), true, false), false, dev, true);
        TestServer.tick(1);
        assertFalse(server.tickRateManager().runsNormally(), "an answer to nothing asked leaves the server frozen");
        server.tickRateManager().setFrozen(false);
    }
}
