/*
 * Draws the middle preview column and handles clicks in it. It draws a framed backdrop, the
 * selected entry's title, an icon, an item tooltip on hover and a hint line scaled to fit. Input
 * and drawing share state on the concrete RainstormHandbookScreen, which cast() assumes the
 * HandbookUi to be. A left click arms rotation dragging and a right click resets the zoom and
 * rotation targets. The screen's render then eases the shown values toward those targets. The icon
 * comes from the entity preview, or else a scaled item stack, or else a fallback.
 */
package cn.lanvovik.reverse_mc.client.handbook;

import static cn.lanvovik.reverse_mc.client.handbook.RainstormHandbookScreen.COLOR_BORDER;
import static cn.lanvovik.reverse_mc.client.handbook.RainstormHandbookScreen.COLOR_BORDER_LIGHT;
import static cn.lanvovik.reverse_mc.client.handbook.RainstormHandbookScreen.COLOR_DIM;
import static cn.lanvovik.reverse_mc.client.handbook.RainstormHandbookScreen.COLOR_GOLD_BRIGHT;
import static cn.lanvovik.reverse_mc.client.handbook.RainstormHandbookScreen.COLOR_TEXT;

import cn.lanvovik.reverse_mc.item.ModItems;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public final class HandbookPreviewPanel {
    private HandbookPreviewPanel() {}

    public static boolean inPreviewArea(HandbookUi ui, double mx, double my) {
        // The hit area is inset 2 pixels from the column sides and runs from guiY+30 to
        // listBottom; the right and bottom edges are excluded.
        return mx >= ui.midX() + 2 && mx < ui.midX() + ui.midW() - 2 && my >= ui.guiY() + 30 && my < ui.listBottom();
    }

    public static boolean mouseClicked(HandbookUi ui, double mx, double my, int button) {
        if (!inPreviewArea(ui, mx, my)) return false;
        RainstormHandbookScreen screen = cast(ui);
        // The screen's mouseDragged reads 'P' to rotate, and mouseReleased clears it.
        if (button == 0) screen.drag = 'P';
        // Only the targets are reset, so the visible zoom and angles glide back over several
        // frames.
        if (button == 1) { screen.zoomT = RainstormHandbookScreen.DEFAULT_ZOOM; screen.rotYT = 0.0F; screen.rotXT = 0.0F; }
        // Other buttons return false, so the screen offers the click to the next panel.
        return button == 0 || button == 1;
    }

    public static void render(HandbookUi ui, GuiGraphics g, int mouseX, int mouseY) {
        int midX = ui.midX();
        int midW = ui.midW();
        int top = ui.guiY() + 33;
        // The frame ends 22 pixels above the list bottom, leaving room for the ribbon and the
        // controls line.
        int frameBottom = ui.listBottom() - 22;
        g.fill(midX + 3, top - 1, midX + midW - 3, frameBottom + 1, COLOR_BORDER);
        g.fill(midX + 4, top, midX + midW - 4, frameBottom, 0xFF101D25);
        g.fill(midX + 5, top + 1, midX + 6, frameBottom - 1, 0xFF232637);
        g.fill(midX + midW - 6, top + 1, midX + midW - 5, frameBottom - 1, 0xFF232637);
        g.fill(midX + 5, top + 1, midX + midW - 5, top + 2, 0xFF232637);
        g.fill(midX + 5, frameBottom - 2, midX + midW - 5, frameBottom - 1, 0xFF232637);
        g.fill(midX + 5, top + 1, midX + 7, top + 3, COLOR_BORDER_LIGHT);
        g.fill(midX + midW - 7, top + 1, midX + midW - 5, top + 3, COLOR_BORDER_LIGHT);
        g.fill(midX + 5, frameBottom - 3, midX + 7, frameBottom - 1, COLOR_BORDER_LIGHT);
        g.fill(midX + midW - 7, frameBottom - 3, midX + midW - 5, frameBottom - 1, COLOR_BORDER_LIGHT);

        // Stretches the whole 256x256 texture over the frame interior below the title band; the
        // height is held at least 1 so a very short window never gives a zero or negative size.
        g.blit(ResourceLocation.fromNamespaceAndPath("reverse_mc", "textures/gui/handbook_observation.png"), midX + 8, top + 18, midW - 16, Math.max(1, frameBottom - top - 34), 0.0F, 0.0F, 256, 256, 256, 256);

        // With no selection only the placeholder is drawn: no title, icon, tooltip or controls.
        if (ui.selected() == null) {
            g.drawCenteredString(ui.mc().font, Component.translatable("gui.reverse_mc.handbook.none"), ui.previewCenterX(), ui.previewCenterY(), COLOR_DIM);
            return;
        }

        // The title is cut to midW-12 pixels so long names stay inside the frame.
        String title = ui.mc().font.plainSubstrByWidth("✦ " + ui.selected().name + " ✦", midW - 12);
        g.drawCenteredString(ui.mc().font, title, ui.previewCenterX(), top + 4, COLOR_GOLD_BRIGHT);
        renderFlatIcon(ui, g);

        // The tooltip shows only above the controls strip and never for spawn_egg entries. An item
        // takes precedence over a block, and an entry with neither gives an empty stack and no
        // tooltip.
        if (inPreviewArea(ui, mouseX, mouseY) && mouseY < ui.listBottom() - 20 && !"spawn_egg".equals(ui.selected().type)) {
            ItemStack stack = ItemStack.EMPTY;
            Item item = ui.selected().asItem().orElse(null);
            if (item != null) stack = new ItemStack(item);
            else {
                Block block = ui.selected().asBlock().orElse(null);
                if (block != null) stack = new ItemStack(block);
            }
            if (!stack.isEmpty()) g.renderTooltip(ui.mc().font, stack, mouseX, mouseY);
        }

        int cx = ui.previewCenterX();
        int ry = frameBottom - 9;
        // A red ribbon marker: a 10-pixel bar with two 3-pixel legs and a lighter top line.
        g.fill(cx - 5, ry, cx + 5, ry + 5, 0xFF8E3B3B);
        g.fill(cx - 5, ry + 5, cx - 2, ry + 8, 0xFF8E3B3B);
        g.fill(cx + 2, ry + 5, cx + 5, ry + 8, 0xFF8E3B3B);
        g.fill(cx - 5, ry, cx + 5, ry + 1, 0xFFB55454);
        String controls = Component.translatable("gui.reverse_mc.handbook.preview_controls").getString();
        // Shrinks the hint to fit midW-10 pixels but never enlarges it; midW 100 and a 180-pixel
        // text give a scale of 0.5. Translating first keeps the scaled text centred on cx.
        float textScale = Math.min(1.0F, (midW - 10.0F) / ui.mc().font.width(controls));
        g.pose().pushPose();
        g.pose().translate(cx, ui.listBottom() - 11, 0.0F);
        g.pose().scale(textScale, textScale, 1.0F);
        g.drawCenteredString(ui.mc().font, controls, 0, 0, COLOR_DIM);
        g.pose().popPose();
    }

    private static void renderFlatIcon(HandbookUi ui, GuiGraphics g) {
        HandbookEntry e = ui.selected();
        if (e == null) return;
        // Effect entries get no icon at all.
        if (e.asEffect().isPresent()) return;
        ItemStack stack = ItemStack.EMPTY;
        Item item = e.asItem().orElse(null);
        if (item != null) stack = new ItemStack(item);
        else {
            Block block = e.asBlock().orElse(null);
            if (block != null) stack = new ItemStack(block);
        }
        if (stack.isEmpty()) {
            renderFallback(g, ui, e);
            return;
        }
        RainstormHandbookScreen s = cast(ui);
        // When the entity preview reports that it drew the stack, the flat item is skipped.
        if (s.entityPreview.render(ui, g, stack)) return;
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(ui.previewCenterX(), ui.previewCenterY(), 0.0F);
        // Caps the user's zoom so the 16-pixel item fits the column. With midW 126 the width limit
        // is 100/16 = 6.25, so a zoom of 8 is drawn at 6.25.
        float fitZoom = Math.min(s.zoom, Math.min((ui.midW() - 26) / 16.0F, (ui.listBottom() - ui.listTop() - 40) / 16.0F));
        pose.scale(fitZoom, fitZoom, 1.0F);
        // Offsetting by -8 centres the 16-pixel item on the translated origin.
        g.renderItem(stack, -8, -8);
        pose.popPose();
    }

    private static void renderFallback(GuiGraphics g, HandbookUi ui, HandbookEntry e) {
        int cx = ui.previewCenterX();
        int cy = ui.previewCenterY();
        g.renderItem(new ItemStack(ModItems.RAINSTORM_HANDBOOK.get()), cx - 8, cy - 10);
        g.drawCenteredString(ui.mc().font, Component.translatable("gui.reverse_mc.handbook.no_model"), cx, cy + 12, COLOR_DIM);
        g.drawCenteredString(ui.mc().font, "❖ " + e.name + " ❖", cx, cy + 24, COLOR_TEXT);
    }

    /**
     * Throws ClassCastException for any HandbookUi that is not a RainstormHandbookScreen.
     */
    private static RainstormHandbookScreen cast(HandbookUi ui) {
        return (RainstormHandbookScreen) ui;
    }
}
