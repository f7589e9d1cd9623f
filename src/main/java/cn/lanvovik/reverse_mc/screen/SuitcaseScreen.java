package cn.lanvovik.reverse_mc.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

/**
 * The suitcase's screen: six rows over the player inventory, drawn with the vanilla double-chest
 * texture so it matches {@link SuitcaseMenu}'s slot layout.
 */
public class SuitcaseScreen extends AbstractContainerScreen<SuitcaseMenu> {
    private static final ResourceLocation CONTAINER_BACKGROUND =
            ResourceLocation.withDefaultNamespace("textures/gui/container/generic_54.png");
    /**
     * Must equal SuitcaseMenu's ROWS, or the texture and the slots drift apart.
     */
    private static final int ROWS = 6;

    public SuitcaseScreen(SuitcaseMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // 17 px of title bar, 18 per row, then 97 for the player inventory: 222 for six rows.
        this.imageHeight = 114 + ROWS * 18;
        // 222 - 94 = 128, the label row just above the player slots.
        this.inventoryLabelY = this.imageHeight - 94;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        this.renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = this.leftPos;
        int y = this.topPos;
        // The texture is drawn in two parts, as the vanilla chest screen does: the title bar and
        // the container rows, then the player inventory from v = 126.
        graphics.blit(CONTAINER_BACKGROUND, x, y, 0, 0, this.imageWidth, ROWS * 18 + 17);
        // The 96 px player panel starts at v = 126 in the texture; drawn at 125, it ends at 221,
        // one short of imageHeight, as in vanilla.
        graphics.blit(CONTAINER_BACKGROUND, x, y + ROWS * 18 + 17, 0, 126, this.imageWidth, 96);
    }
}
