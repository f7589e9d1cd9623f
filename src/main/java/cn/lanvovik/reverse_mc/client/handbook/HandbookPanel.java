/*
 * Paints the static frame of the handbook screen. It uses only the layout numbers from HandbookUi
 * and the palette constants of RainstormHandbookScreen. drawBackground draws nested fills from the
 * outer shadow inward, then corner ornaments, the centred title with side rules, a header divider,
 * two stitched binding lines, bottom dots and the darker column backgrounds. It keeps no state.
 * Later fills paint over earlier ones, so the order of the calls decides what stays visible, and
 * the screen calls this before any panel draws its content.
 */
package cn.lanvovik.reverse_mc.client.handbook;

import static cn.lanvovik.reverse_mc.client.handbook.RainstormHandbookScreen.COLOR_BORDER;
import static cn.lanvovik.reverse_mc.client.handbook.RainstormHandbookScreen.COLOR_BORDER_LIGHT;
import static cn.lanvovik.reverse_mc.client.handbook.RainstormHandbookScreen.COLOR_DIM;
import static cn.lanvovik.reverse_mc.client.handbook.RainstormHandbookScreen.COLOR_GOLD;
import static cn.lanvovik.reverse_mc.client.handbook.RainstormHandbookScreen.COLOR_GOLD_BRIGHT;
import static cn.lanvovik.reverse_mc.client.handbook.RainstormHandbookScreen.COLOR_OUTER;
import static cn.lanvovik.reverse_mc.client.handbook.RainstormHandbookScreen.COLOR_PANEL;
import static cn.lanvovik.reverse_mc.client.handbook.RainstormHandbookScreen.COLOR_PANEL_DARK;
import static cn.lanvovik.reverse_mc.client.handbook.RainstormHandbookScreen.COLOR_PARCHMENT;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class HandbookPanel {
    private HandbookPanel() {}

    public static void drawBackground(GuiGraphics g, HandbookUi ui) {
        final int x = ui.guiX();
        final int y = ui.guiY();
        final int w = ui.guiW();
        final int h = ui.guiH();

        // Each fill is inset one pixel from the one before, forming a one-pixel bevel. The first,
        // translucent black three pixels outside the frame, acts as a drop shadow; the strip at
        // y+1 adds a top highlight only.
        g.fill(x - 3, y - 3, x + w + 3, y + h + 3, 0x66000000);
        g.fill(x - 2, y - 2, x + w + 2, y + h + 2, COLOR_OUTER);
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF241D0F);
        g.fill(x, y, x + w, y + h, COLOR_BORDER);
        g.fill(x + 1, y + 1, x + w - 1, y + 2, COLOR_BORDER_LIGHT);
        g.fill(x + 2, y + 2, x + w - 2, y + h - 2, 0xFF241D0F);
        g.fill(x + 3, y + 3, x + w - 3, y + h - 3, COLOR_PARCHMENT);
        g.fill(x + 4, y + 4, x + w - 4, y + h - 4, COLOR_PANEL);

        // The right and bottom anchors use an offset of 8 because each ornament is 3 wide. That
        // leaves them 5 pixels from the inner edge, like the left and top ones; with w = 720 the
        // right ornament spans x+712 to x+715.
        int[][] corners = {{x + 5, y + 5}, {x + w - 8, y + 5}, {x + 5, y + h - 8}, {x + w - 8, y + h - 8}};
        for (int[] c : corners) {
            g.fill(c[0], c[1], c[0] + 3, c[1] + 3, COLOR_GOLD);
            g.fill(c[0] + 3, c[1] + 1, c[0] + 4, c[1] + 2, COLOR_BORDER_LIGHT);
            g.fill(c[0] + 1, c[1] + 3, c[0] + 2, c[1] + 4, COLOR_BORDER_LIGHT);
            g.fill(c[0] + 1, c[1] + 1, c[0] + 2, c[1] + 2, COLOR_GOLD_BRIGHT);
        }

        int titleY = y + 7;
        MutableComponent titleC = Component.translatable("gui.reverse_mc.handbook.title");
        String title = "「 " + titleC.getString() + " 」";
        int titleW = ui.mc().font.width(title);
        int titleCx = x + w / 2;
        g.drawCenteredString(ui.mc().font, title, titleCx, titleY, COLOR_GOLD_BRIGHT);
        int lineY = titleY + 4;
        // The rules stop 8 pixels left and 6 pixels right of the measured title. For a 60-pixel
        // title centred at cx, the left rule ends at cx-38 and the right one starts at cx+36; the
        // gold caps below sit on those inner ends.
        int lineL1 = titleCx - titleW / 2 - 8;
        int lineR1 = titleCx + titleW / 2 + 6;
        g.fill(x + 16, lineY, lineL1, lineY + 1, COLOR_BORDER);
        g.fill(x + 16, lineY + 1, lineL1, lineY + 2, 0xFF241D0F);
        g.fill(lineR1, lineY, x + w - 16, lineY + 1, COLOR_BORDER);
        g.fill(lineR1, lineY + 1, x + w - 16, lineY + 2, 0xFF241D0F);
        g.fill(lineL1 - 2, lineY - 1, lineL1, lineY + 3, COLOR_GOLD);
        g.fill(lineR1, lineY - 1, lineR1 + 2, lineY + 3, COLOR_GOLD);

        g.fill(x + 3, y + 24, x + w - 3, y + 25, 0xFF241D0F);
        g.fill(x + 3, y + 25, x + w - 3, y + 26, COLOR_BORDER);
        g.fill(x + 3, y + 26, x + w - 3, y + 27, COLOR_BORDER_LIGHT);
        g.fill(x + 3, y + 27, x + w - 3, y + 29, COLOR_PANEL_DARK);

        int bindTop = y + 32;
        int bindBottom = ui.listBottom() + 2;
        // Stitches sit in the 7-pixel gaps between columns: this one is 3 left of the gap's left
        // edge offset (midX is x+9+leftW+7), the second just left of the archive column.
        drawStitch(g, x + 9 + ui.leftW() - 3, bindTop, bindBottom);
        drawStitch(g, midBindX(ui), bindTop, bindBottom);

        int by = y + h - 8;
        // Five dots centred on the frame, 8 pixels apart; the middle one is a 3-pixel gold square,
        // the others are 2-pixel border squares.
        for (int i = -2; i <= 2; i++) {
            int dx = x + w / 2 + i * 8;
            int sz = i == 0 ? 3 : 2;
            g.fill(dx - sz / 2, by - sz / 2, dx - sz / 2 + sz, by - sz / 2 + sz, i == 0 ? COLOR_GOLD : COLOR_BORDER);
        }

        int lx = x + 9;
        int midX = ui.midX();
        int rightX = ui.rightX();
        g.fill(lx - 1, ui.listTop() - 2, lx + ui.leftW() - 12, ui.listBottom() + 2, COLOR_PANEL_DARK);
        // The middle column starts at y+30 rather than listTop-2 because the preview frame begins
        // higher, at guiY+33.
        g.fill(midX + 2, y + 30, midX + ui.midW() - 2, ui.listBottom() + 2, COLOR_PANEL_DARK);
        g.fill(rightX, ui.listTop() - 2, rightX + ui.rightW(), ui.listBottom() + 2, COLOR_PANEL_DARK);
        g.fill(rightX, ui.listTop() - 2, rightX + ui.rightW(), ui.listTop() - 1, COLOR_BORDER);
        g.drawString(ui.mc().font, "FIELD ARCHIVE", rightX + 4, y + 36, COLOR_DIM, false);
        g.fill(rightX + 4, y + 49, rightX + ui.rightW() - 4, y + 50, COLOR_BORDER);
    }

    /**
     * Draws 2-pixel caps at both ends and 3-pixel dashes every 5 pixels, starting 4 below top and
     * stopping before bottom-3; with top 100 and bottom 120 the dashes start at 104, 109 and 114.
     */
    private static void drawStitch(GuiGraphics g, int sx, int top, int bottom) {
        g.fill(sx - 1, top, sx + 1, top + 2, COLOR_BORDER_LIGHT);
        g.fill(sx - 1, bottom - 2, sx + 1, bottom, COLOR_BORDER_LIGHT);
        for (int yy = top + 4; yy < bottom - 3; yy += 5) g.fill(sx, yy, sx + 1, yy + 3, COLOR_BORDER);
    }

    /**
     * Puts the second stitch 4 pixels left of the archive column, inside the gap after the preview
     * column.
     */
    private static int midBindX(HandbookUi ui) {
        return ui.rightX() - 4;
    }
}
