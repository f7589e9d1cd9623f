/*
 * Uses the Hoffmann knot item directly, outside and inside a storm, and checks the shield it
 * grants and its removal. The rate is set to 100 through the command before the storm. The shield
 * is tied to the current storm's id, and the clear command removes it.
 */
package cn.lanvovik.reverse_mc.suitcase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import cn.lanvovik.reverse_mc.TestServer;
import cn.lanvovik.reverse_mc.attachment.ModAttachments;
import cn.lanvovik.reverse_mc.effect.ModEffects;
import cn.lanvovik.reverse_mc.item.ModItems;
import cn.lanvovik.reverse_mc.storm.StormData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** During a storm the Hoffmann knot (at a 100 % rate) gives the storm's shield; the storm's end takes it away. */
class HoffmannKnotTest {
    @Test
    void knotGivesTheStormShield() {
        ServerPlayer dev = TestServer.player();
        ItemStack knots = new ItemStack(ModItems.HOFFMANN_KNOT.get(), 3);
        dev.setItemSlot(EquipmentSlot.MAINHAND, knots);
        knots.getItem().use(dev.level(), dev, InteractionHand.MAIN_HAND);
        // Outside a storm the use only sends the not_storm message, and the stack stays at 3.
        assertEquals("message.reverse_mc.hoffmann_knot.not_storm", dev.messagesSent().get(dev.messagesSent().size() - 1).getString());
        assertEquals(3, knots.getCount());

        assertEquals(List.of("command.reverse_mc.hoffmann_knot.set"), TestServer.run("reverse hoffmann_knot set 100"));
        TestServer.run("weather storm");
        TestServer.tick(1);
        // The storm id is read after one tick, once the commanded storm has started.
        long storm = StormData.get(dev.serverLevel()).getStormId();
        knots.getItem().use(dev.level(), dev, InteractionHand.MAIN_HAND);
        // A use during the storm consumes one knot, leaving 2.
        assertEquals(2, knots.getCount());
        assertTrue(dev.getData(ModAttachments.HAS_SHIELD));
        assertEquals(storm, dev.getData(ModAttachments.SHIELD_STORM_ID));
        assertTrue(dev.hasEffect(ModEffects.SHIELD) && dev.hasEffect(MobEffects.GLOWING));
        // Amplifier 3 is Resistance IV.
        assertEquals(3, dev.getEffect(MobEffects.DAMAGE_RESISTANCE).getAmplifier());

        TestServer.run("weather clear");
        // No tick passes after the clear command, so the shield and its effects are removed while
        // the command runs.
        assertFalse(dev.getData(ModAttachments.HAS_SHIELD));
        assertFalse(dev.hasEffect(ModEffects.SHIELD) || dev.hasEffect(MobEffects.DAMAGE_RESISTANCE));
    }
}
