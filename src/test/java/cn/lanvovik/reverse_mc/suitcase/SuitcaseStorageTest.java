/*
 * Opens the suitcase item's menu from the main hand and checks, on the client's Minecraft
 * instance, that the suitcase screen shows 54 slots that are not the player's inventory. It then
 * puts five diamonds in the first slot and, once the menu is closed, finds them both in the
 * stack's CONTAINER component and in a reopened menu. The static block calls
 * TestServer.start(true) before the test runs.
 */
package cn.lanvovik.reverse_mc.suitcase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.reverse_mc.TestServer;
import cn.lanvovik.reverse_mc.item.ModItems;
import cn.lanvovik.reverse_mc.screen.SuitcaseMenu;
import cn.lanvovik.reverse_mc.screen.SuitcaseScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Using the suitcase opens its 54-slot menu, shown on the client in its screen; what is put in stays in the suitcase stack. */
class SuitcaseStorageTest {
    static { TestServer.start(true); }

    @Test
    void itemsPutInStayInTheSuitcase() {
        ServerPlayer dev = TestServer.player();
        ItemStack suitcase = new ItemStack(ModItems.SUITCASE.get());
        // Holding this very stack lets use and the menu act on the instance that is inspected
        // later.
        dev.setItemSlot(EquipmentSlot.MAINHAND, suitcase);
        suitcase.getItem().use(dev.level(), dev, InteractionHand.MAIN_HAND);
        // One tick passes before the client's screen and menu are checked.
        TestServer.tick(1);
        assertInstanceOf(SuitcaseScreen.class, Minecraft.getInstance().screen);
        // Slots whose container is an Inventory belong to the player, so the remaining count is
        // the suitcase's 54.
        assertEquals(54, Minecraft.getInstance().player.containerMenu.slots.stream().filter(s -> !(s.container instanceof Inventory)).count());
        SuitcaseMenu menu = (SuitcaseMenu) dev.containerMenu;
        menu.slots.get(0).set(new ItemStack(Items.DIAMOND, 5));
        // The stack is read only after closeContainer, so the contents must be in the CONTAINER
        // component by the time the menu closes.
        dev.closeContainer();
        NonNullList<ItemStack> kept = NonNullList.withSize(54, ItemStack.EMPTY);
        // copyInto fills the 54 empty entries in slot order, so index 0 is the slot set above.
        suitcase.get(DataComponents.CONTAINER).copyInto(kept);
        assertTrue(kept.get(0).is(Items.DIAMOND) && kept.get(0).getCount() == 5);

        // The reopened menu is built from the stored component, so its slot 0 must again hold five
        // diamonds.
        suitcase.getItem().use(dev.level(), dev, InteractionHand.MAIN_HAND);
        assertEquals(5, ((SuitcaseMenu) dev.containerMenu).slots.get(0).getItem().getCount());
    }
}
