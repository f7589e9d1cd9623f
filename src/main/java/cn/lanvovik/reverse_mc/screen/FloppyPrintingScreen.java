package cn.lanvovik.reverse_mc.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

/**
 * The printing stand's screen. {@link FloppyPrintingMenu} places its base, floppy and result slots
 * where the anvil has its two inputs and its output, so the vanilla anvil texture fits it.
 */
public class FloppyPrintingScreen extends AbstractContainerScreen<FloppyPrintingMenu> {
    /**
     * The menu's slots at x 27, 76 and 134, y 47 line up with this texture's two inputs and
     * output.
     */
    private static final ResourceLocation BACKGROUND =
            ResourceLocation.withDefaultNamespace("textures/gui/container/anvil.png");

    public FloppyPrintingScreen(FloppyPrintingMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // The default 176x166 frame and inventory label (y = 72) already match the texture; the
        // title moves right of the texture's hammer icon, as on the anvil.
        this.titleLabelX = 60;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Drawn after the slots so tooltips stay on top.
        this.renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // imageWidth and imageHeight keep their defaults, so this copies the texture's top-left
        // 176x166 region.
        graphics.blit(BACKGROUND, this.leftPos, this.topPos, 0, 0, this.imageWidth, this.imageHeight);
    }
}
