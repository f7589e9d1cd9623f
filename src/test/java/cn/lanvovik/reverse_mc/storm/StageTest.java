/*
 * Sets storm-syndrome stages one after another on the same player and checks each one's debuff or
 * handler. The order matters because state left by one stage carries into the next: max health,
 * the numbered inventory, the floor and the mirror entities. Each stage() call runs the command,
 * ticks once and asserts the stage attachment before the checks that follow it.
 */
package cn.lanvovik.reverse_mc.storm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import cn.lanvovik.reverse_mc.TestServer;
import cn.lanvovik.reverse_mc.attachment.ModAttachments;
import cn.lanvovik.reverse_mc.entity.MirrorDopplegangerEntity;
import cn.lanvovik.reverse_mc.syndrome.SyndromeStages;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Stages set by command show their debuffs and their handlers' effects. */
class StageTest {
    @Test
    void stagesAct() {
        ServerPlayer dev = TestServer.player();
        stage(dev, 0);
        // A fresh player has 20 max health, and 40% of that is 8, which leaves 12.
        assertEquals(12.0F, dev.getMaxHealth(), "stage 0 takes 40% of a fresh player's max health");
        stage(dev, 3);
        assertEquals(16.0F, dev.getMaxHealth());
        dev.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.MILK_BUCKET));
        dev.startUsingItem(InteractionHand.MAIN_HAND);
        TestServer.tick(2);
        assertEquals(0, dev.getData(ModAttachments.STORM_SYNDROME_LEVEL));
        assertEquals(20.0F, dev.getMaxHealth(), "the cure gives the max health back");

        stage(dev, 2);
        assertEquals(20.0F, dev.getMaxHealth());
        dev.setHealth(20.0F);
        TestServer.tick(200);
        // Over 200 ticks health falls from 20 to 15, 5 points in all. The death message key of the
        // last damage names the piercing source.
        assertEquals(15.0F, dev.getHealth());
        assertEquals("death.attack.reverse_mc.piercing", dev.getCombatTracker().getDeathMessage().getString());

        stage(dev, 4);
        List<ItemStack> items = dev.getInventory().items;
        // Slot i holds i + 1 diamonds, so any move or change of a stack shows up as a slot whose
        // count no longer equals its index plus one.
        for (int i = 0; i < items.size(); i++) items.set(i, new ItemStack(Items.DIAMOND, i + 1));
        TestServer.tick(400);
        assertFalse(java.util.stream.IntStream.range(0, items.size()).allMatch(i -> items.get(i).getCount() == i + 1));

        // The floor is laid before stage 5, whose mirrors are then searched for within 64 blocks
        // of the player.
        Storm.floor(dev.level());
        stage(dev, 5);
        assertFalse(mirrors(dev).isEmpty());
        stage(dev, 9);
        assertTrue(mirrors(dev).isEmpty(), "leaving stage 5 blows the mirrors up");
        dev.setData(ModAttachments.STORM_SYNDROME_BANNED_ACTION, SyndromeStages.BAN_THROW);
        // Slot 0 is emptied so the stopped toss has a free slot, and the check below finds the
        // stick there.
        items.set(0, ItemStack.EMPTY);
        // drop returns null here because the banned throw is stopped and no item entity is made.
        assertNull(dev.drop(new ItemStack(Items.STICK), false));
        assertTrue(items.get(0).is(Items.STICK), "the stopped toss keeps the stick");
        assertFalse(dev.serverLevel().getEntitiesOfClass(LightningBolt.class, dev.getBoundingBox().inflate(2)).isEmpty());
    }

    private static void stage(ServerPlayer dev, int stage) {
        TestServer.run("reverse effect storm_syndrome " + stage + " Dev");
        TestServer.tick(1);
        assertEquals(stage, dev.getData(ModAttachments.STORM_SYNDROME_STAGE));
    }

    private static List<MirrorDopplegangerEntity> mirrors(ServerPlayer dev) {
        // Only living mirrors count, so mirrors that were blown up but are still in the level do
        // not keep the list non-empty.
        return dev.serverLevel().getEntitiesOfClass(MirrorDopplegangerEntity.class, dev.getBoundingBox().inflate(64), e -> e.isAlive());
    }
}
