// Stand-in for Minecraft's InventoryScreen: the player's inventory screen; draws an entity preview (nothing is drawn here).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;

/**
 * renderEntityInInventoryFollowsAngle is empty here, while the game's draws the entity turned
 * toward the given angles inside the box.
 */
public class InventoryScreen extends AbstractContainerScreen<InventoryMenu> {
    public InventoryScreen(Player player) {
        super(player.inventoryMenu, player.getInventory(), net.minecraft.network.chat.Component.translatable("container.crafting"));
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {}

    public static void renderEntityInInventoryFollowsAngle(GuiGraphics graphics, int x1, int y1, int x2, int y2, int scale,
            float yOffset, float angleXComponent, float angleYComponent, LivingEntity entity) {}
}
