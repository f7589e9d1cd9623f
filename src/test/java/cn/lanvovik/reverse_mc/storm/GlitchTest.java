/*
 * Checks the storm's GLITCHED marks against server and client. The storm command marks some but
 * not all of a full diamond inventory, and the client's visual handler agrees slot by slot.
 * Storm.use then gives different results for a glitched stack and an unmarked one. Clearing the
 * weather removes every mark, including the one on the off hand.
 */
package cn.lanvovik.reverse_mc.storm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import cn.lanvovik.reverse_mc.TestServer;
import cn.lanvovik.reverse_mc.client.StormGlitchVisualHandler;
import cn.lanvovik.reverse_mc.component.ModDataComponents;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Jobs 7, 36: the storm marks stacks GLITCHED (the client's glitch visuals see the marks), a glitched stack can't be used, the storm's end clears the marks. */
class GlitchTest {
    static { TestServer.start(true); }

    @Test
    void stormGlitchesItems() {
        ServerPlayer dev = TestServer.player();
        List<ItemStack> items = dev.getInventory().items;
        for (int i = 0; i < items.size(); i++) items.set(i, new ItemStack(Items.DIAMOND));
        TestServer.run("weather storm");
        TestServer.tick(1);
        List<ItemStack> marked = items.stream().filter(s -> s.has(ModDataComponents.GLITCHED.get())).toList();
        // With every slot holding a diamond, the storm's marking is expected to be partial:
        // neither no slot nor every slot.
        assertFalse(marked.isEmpty() || marked.size() == items.size());
        // This tick lets the server's inventory reach the client's player before the two are
        // compared.
        TestServer.tick(1);
        List<ItemStack> seen = Minecraft.getInstance().player.getInventory().items;
        for (int i = 0; i < items.size(); i++) assertEquals(marked.contains(items.get(i)), StormGlitchVisualHandler.isGlitched(seen.get(i)));

        // One marked stack goes to the off hand and an unmarked one to the main hand, so the two
        // uses differ only in the mark.
        dev.setItemSlot(EquipmentSlot.OFFHAND, marked.get(0));
        dev.setItemSlot(EquipmentSlot.MAINHAND, items.stream().filter(s -> !marked.contains(s)).findFirst().orElseThrow());
        assertTrue(Storm.use(dev, InteractionHand.OFF_HAND));
        assertFalse(Storm.use(dev, InteractionHand.MAIN_HAND));

        TestServer.run("weather clear");
        assertEquals(0, dev.getInventory().items.stream().filter(s -> s.has(ModDataComponents.GLITCHED.get())).count());
        assertFalse(dev.getOffhandItem().has(ModDataComponents.GLITCHED.get()));
    }
}
