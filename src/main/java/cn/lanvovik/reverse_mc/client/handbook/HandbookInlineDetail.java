/*
 * Sizes and draws the detail block for the handbook's selected entry: a header with icon and name,
 * up to three wrapped text sections, then a crafting grid for the recipes whose result is the
 * entry's item. height() predicts the block's pixel height. render() draws it top-down, with each
 * step returning the next y. mouseClicked() recomputes the same geometry to hit the recipe pager
 * buttons. The recipe page lives in static state tied to one entry id, so it persists across
 * frames, and any other entry shows its first recipe.
 */
package cn.lanvovik.reverse_mc.client.handbook;

import cn.lanvovik.reverse_mc.item.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.block.Block;

public final class HandbookInlineDetail {
    /**
     * Pixel height of one wrapped text line.
     */
    private static final int ROW = 10;
    /**
     * Side of one grid cell in pixels; cells are placed 19 px apart, leaving a 1 px gap between
     * them.
     */
    private static final int CELL = 18;
    private static final int SEC_GAP = 4;
    /**
     * Index of the recipe shown; it only counts while craftPageEntryId matches the selected
     * entry's id.
     */
    private static int craftPage = 0;
    private static String craftPageEntryId = "";

    private record Craft(CraftingRecipe recipe, ItemStack result) {}

    private HandbookInlineDetail() {}

    /**
     * Sums the 26 px header, each section's height plus a 4 px gap (added even when the section is
     * empty), 76 px for the recipe block, 12 px more for a pager row, then 6 px of padding.
     * Returns 0 with no selection. Text is wrapped at guiW - 30, which is the width render uses
     * when it is given w = guiW - 14.
     */
    public static int height(HandbookUi ui) {
        HandbookEntry e = ui.selected();
        if (e == null) return 0;
        int w = listW(ui);
        int h = 26;
        h += sectionHeight(ui, e.description, w) + SEC_GAP;
        h += sectionHeight(ui, e.usage, w) + SEC_GAP;
        h += sectionHeight(ui, e.obtain, w) + SEC_GAP;
        if (!crafts(ui, e).isEmpty()) h += 76 + (crafts(ui, e).size() > 1 ? 12 : 0);
        return h + 6;
    }

    private static int sectionHeight(HandbookUi ui, String text, int w) {
        // A blank or missing section takes no space; otherwise it takes 12 px for the title plus
        // ROW per wrapped line, so three lines give 12 + 30 = 42.
        if (text == null || text.isBlank()) return 0;
        return 12 + wrap(ui, text, w).size() * ROW;
    }

    /**
     * Scans every recipe in the client level's recipe manager and keeps the crafting recipes whose
     * result item is the entry's item. The list is empty when the entry is not an item or no level
     * is loaded. Page numbers index this list, so they rely on its order staying the same between
     * calls.
     */
    private static List<Craft> crafts(HandbookUi ui, HandbookEntry e) {
        List<Craft> out = new ArrayList<>();
        Item item = e.asItem().orElse(null);
        if (item == null || ui.mc().level == null) return out;
        for (RecipeHolder<?> holder : ui.mc().level.getRecipeManager().getRecipes()) {
            if (holder.value() instanceof CraftingRecipe crafting && crafting.getResultItem(ui.mc().level.registryAccess()).getItem() == item) {
                out.add(new Craft(crafting, crafting.getResultItem(ui.mc().level.registryAccess())));
            }
        }
        return out;
    }

    public static boolean mouseClicked(HandbookUi ui, double mx, double my, int y, int w) {
        HandbookEntry e = ui.selected();
        if (e == null) return false;
        List<Craft> cs = crafts(ui, e);
        // With zero or one recipe no pager is drawn, so there is nothing to click.
        if (cs.size() <= 1) return false;
        // render wraps sections at w - 16 and draws no section gaps, so the gaps are taken back out
        // to reach the grid top; the pager row is drawn 62 px below the grid top, from x0 + 8.
        int gridY = y + sheetOffset(ui, e, w - 16) - 3 * SEC_GAP;
        int by = gridY + 62;
        int bx = ui.guiX() + 9 + 8;
        // Both buttons are 14 x 12 px, and the right one starts 22 px after the left, as drawn in
        // renderCraft.
        boolean onLeft = RainstormHandbookScreen.inRect(mx, my, bx, by, bx + 14, by + 12);
        boolean onRight = RainstormHandbookScreen.inRect(mx, my, bx + 22, by, bx + 36, by + 12);
        if (onLeft) {
            // floorMod wraps around: with 3 recipes, going back from page 0 gives floorMod(-1, 3)
            // = 2.
            setPage(e, Math.floorMod(pageFor(e) - 1, cs.size())); ui.playSound(SoundEvents.BOOK_PAGE_TURN, 0.8f); return true;
        }
        if (onRight) {
            setPage(e, Math.floorMod(pageFor(e) + 1, cs.size())); ui.playSound(SoundEvents.BOOK_PAGE_TURN, 0.8f); return true;
        }
        return false;
    }

    /**
     * Any other entry reads as page 0, so only the entry paged most recently keeps its page.
     */
    private static int pageFor(HandbookEntry e) { return craftPageEntryId.equals(e.id) ? craftPage : 0; }
    private static void setPage(HandbookEntry e, int page) { craftPageEntryId = e.id; craftPage = page; }

    public static void render(HandbookUi ui, GuiGraphics g, int y, int w, int mouseX, int mouseY, ItemStack[] hovered) {
        HandbookEntry e = ui.selected();
        if (e == null) return;
        // No backdrop or border; a thin rule separates the header.
        int x0 = ui.guiX() + 9;
        // The header and text are kept 16 px narrower than the given width.
        int innerW = w - 16;
        drawEntryIcon(g, ui, e, x0 + 4, y + 4);
        // The name, framed by star marks, is cut to one line so it fits beside the 16 px icon.
        String name = ui.mc().font.plainSubstrByWidth("✦ " + e.name + " ✦", innerW - 40);
        g.drawString(ui.mc().font, name, x0 + 26, y + 7, 0xFFEFD98B, false);
        g.fill(x0 + 2, y + 24, x0 + w - 2, y + 25, 0xFF6E5C3C);

        // Sections start just below the rule, with no gap between them.
        int cy = y + 26;
        cy = renderSection(g, ui, "简介", e.description, x0, cy, innerW);
        cy = renderSection(g, ui, "作用", e.usage, x0, cy, innerW);
        cy = renderSection(g, ui, "如何获取", e.obtain, x0, cy, innerW);
        renderCraft(g, ui, e, x0, cy, innerW, mouseX, mouseY, hovered);
    }

    /**
     * Draws a title with an underline half the title's width, then the wrapped text, and returns
     * the y just below the last line. Blank text returns y unchanged, so the next section takes
     * its place.
     */
    private static int renderSection(GuiGraphics g, HandbookUi ui, String title, String text, int x0, int y, int w) {
        if (text == null || text.isBlank()) return y;
        g.drawString(ui.mc().font, "❖ " + title, x0 + 6, y, 0xFFEFD98B, false);
        g.fill(x0 + 6, y + 10, x0 + 6 + ui.mc().font.width("❖ " + title) / 2, y + 11, 0xFF6E5C3C);
        y += 12;
        for (String line : wrap(ui, text, w)) {
            g.drawString(ui.mc().font, line, x0 + 8, y, 0xFFE5DDC8, false);
            y += ROW;
        }
        return y;
    }

    private static int renderCraft(GuiGraphics g, HandbookUi ui, HandbookEntry e, int x0, int y, int w, int mouseX, int mouseY, ItemStack[] hovered) {
        List<Craft> cs = crafts(ui, e);
        if (cs.isEmpty()) return y;
        // If the recipe list shrank since the page was set, the page is clamped to the last recipe.
        int page = Math.min(pageFor(e), cs.size() - 1);
        Craft craft = cs.get(page);
        g.drawString(ui.mc().font, "❖ 合成配方", x0 + 6, y, 0xFFEFD98B, false);
        y += 12;
        CraftingRecipe recipe = craft.recipe();
        // Non-shaped recipes use the full 3 x 3 area, so their ingredients fill it row by row in
        // list order.
        int gw = 3;
        int gh = 3;
        if (recipe instanceof ShapedRecipe shaped) { gw = shaped.getWidth(); gh = shaped.getHeight(); }

        // Build full 9-slot grid matching crafting table skeleton (left to right, top to bottom)
        Ingredient[] ings = recipe.getIngredients().toArray(new Ingredient[0]);
        // Always draws nine cells; cells outside the recipe's width and height are darkened and
        // left empty.
        for (int i = 0; i < 9; i++) {
            int gx = i % 3;
            int gy = i / 3;
            int px = x0 + 8 + gx * 19;
            int py = y + gy * 19;
            // Show recipe background for all 9 cells
            boolean inShape = gx < gw && gy < gh;
            g.fill(px, py, px + CELL, py + CELL, inShape ? 0xFF182A30 : 0xFF0E1120);
            g.fill(px, py, px + CELL, py + 1, inShape ? 0xFF4A4F66 : 0xFF0E1120);
            if (inShape) {
                // Ingredients are stored row-major at the recipe's own width: in a 2 x 2 recipe,
                // cell (1, 1) maps to index 1 * 2 + 1 = 3, not 4.
                int idx = gy * gw + gx;
                if (idx < ings.length) {
                    // Only the first matching stack is shown; an ingredient with no stacks leaves
                    // its cell blank.
                    ItemStack[] stacks = ings[idx].getItems();
                    if (stacks.length > 0) {
                        g.renderItem(stacks[0], px + 1, py + 1);
                        // hovered is a one-slot out-parameter; a later match in the same frame
                        // overwrites an earlier one.
                        if (mouseX >= px && mouseX < px + CELL && mouseY >= py && mouseY < py + CELL) hovered[0] = stacks[0];
                    }
                }
            }
        }
        // The grid spans 3 * 19 = 57 px, and the arrow sits 4 px past it.
        int arrowX = x0 + 8 + 57 + 4;
        g.drawString(ui.mc().font, "➜", arrowX, y + 18, 0xFFA5B4AE, false);
        int rx = arrowX + 16;
        // Result background
        g.fill(rx, y - 1, rx + CELL, y + CELL + 17, 0xFF182A30);
        g.renderItem(craft.result(), rx + 1, y);
        // The hover area follows the result backdrop's extended height, not just the 18 px item
        // cell.
        if (mouseX >= rx && mouseX < rx + CELL && mouseY >= y && mouseY < y + CELL + 18) hovered[0] = craft.result();
        // The grid rows take 57 px, and 62 leaves a margin before the pager, whose position
        // mouseClicked reproduces as grid top + 62.
        y += 62;
        if (cs.size() > 1) {
            int bx = x0 + 8;
            String pager = Component.translatable("gui.reverse_mc.handbook.recipe_page", page + 1, cs.size()).getString();
            g.drawString(ui.mc().font, pager, bx + 44, y, 0xFFA5B4AE, false);
            // These button rectangles must match the ones tested in mouseClicked.
            g.fill(bx, y, bx + 14, y + 12, 0xFF182A30); g.drawCenteredString(ui.mc().font, "◀", bx + 7, y + 3, 0xFFA5B4AE);
            g.fill(bx + 22, y, bx + 36, y + 12, 0xFF182A30); g.drawCenteredString(ui.mc().font, "▶", bx + 29, y + 3, 0xFFA5B4AE);
            y += 12;
        }
        return y;
    }

    /**
     * Tries the effect's texture at textures/mob_effect/<path>.png in the effect's namespace, then
     * the item, then the block, and finally the handbook item. An exception while drawing the
     * effect icon falls through to the later choices.
     */
    private static void drawEntryIcon(GuiGraphics g, HandbookUi ui, HandbookEntry e, int x, int y) {
        MobEffect effect = e.asEffect().orElse(null);
        if (effect != null) {
            try {
                ResourceLocation key = BuiltInRegistries.MOB_EFFECT.getKey(effect);
                if (key != null) {
                    ResourceLocation tex = ResourceLocation.fromNamespaceAndPath(key.getNamespace(), "textures/mob_effect/" + key.getPath() + ".png");
                    g.blit(tex, x, y, 0.0F, 0.0F, 16, 16, 16, 16);
                    return;
                }
            } catch (Exception ignored) {}
        }
        Item item = e.asItem().orElse(null);
        if (item != null) { g.renderItem(new ItemStack(item), x, y); return; }
        Block block = e.asBlock().orElse(null);
        if (block != null) { g.renderItem(new ItemStack(block), x, y); return; }
        g.renderItem(new ItemStack(ModItems.RAINSTORM_HANDBOOK.get()), x, y);
    }

    /**
     * Breaks text into lines no wider than w pixels. Newlines force breaks, words split on single
     * spaces are packed greedily, and a word wider than w is cut into the longest prefixes that
     * fit. An empty line yields no output line, because an empty builder is never added.
     */
    private static List<String> wrap(HandbookUi ui, String content, int w) {
        List<String> out = new ArrayList<>();
        for (String raw : content.split("\n", -1)) {
            StringBuilder cur = new StringBuilder();
            for (String word : raw.split(" ")) {
                String test = cur.length() == 0 ? word : cur + " " + word;
                if (ui.mc().font.width(test) <= w) { if (cur.length() > 0) cur.append(' '); cur.append(word); }
                else {
                    if (cur.length() > 0) { out.add(cur.toString()); cur = new StringBuilder(); }
                    String rest = word;
                    // Each chunk keeps at least one character, so a single glyph wider than w
                    // still moves forward. Text with no spaces is split this way. For example, if
                    // only four characters of "abcdef" fit, "abcd" is emitted and "ef" stays in
                    // cur to be joined with the next word.
                    while (ui.mc().font.width(rest) > w && rest.length() > 1) {
                        int cut = 1;
                        while (cut < rest.length() && ui.mc().font.width(rest.substring(0, cut+1)) <= w) cut++;
                        out.add(rest.substring(0, cut)); rest = rest.substring(cut);
                    }
                    cur.append(rest);
                }
            }
            if (cur.length() > 0) out.add(cur.toString());
        }
        return out;
    }

    /**
     * Wrap width that height() uses.
     */
    private static int listW(HandbookUi ui) { return ui.guiW() - 30; }
    /**
     * Offset from the block top to the recipe grid: the header, the three sections each with a
     * gap, and the 12 px recipe title.
     */
    private static int sheetOffset(HandbookUi ui, HandbookEntry e, int w) {
        return 26 + sectionHeight(ui, e.description, w) + SEC_GAP + sectionHeight(ui, e.usage, w) + SEC_GAP + sectionHeight(ui, e.obtain, w) + SEC_GAP + 12;
    }
}
