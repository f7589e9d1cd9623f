/*
 * Builds and draws the handbook's right-hand detail column for the selected entry, and handles
 * clicks on it. blocks() turns the entry into an ordered list of text and crafting blocks. render,
 * contentHeight, maxScroll and mouseClicked each rebuild that list, and they lay it out with the
 * same blockHeight arithmetic, so the pager hit boxes line up with what was drawn. The recipe page
 * is static state that render resets whenever the selected entry id changes. The scrollbar
 * geometry is worked out separately in inScrollbar, mouseClicked and render with matching
 * formulas.
 */
package cn.lanvovik.reverse_mc.client.handbook;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;

/**
 * 右栏：选中词条的文本块 + 合成记录。
 */
public final class HandbookDetailPanel {
    /**
     * Block kinds: text blocks carry wrapped lines, and craft blocks carry parallel recipe and
     * result lists.
     */
    private static final int KIND_TEXT = 0;
    private static final int KIND_CRAFT = 1;
    private static final int ROW_H = 10;
    /**
     * Row height of the recipe grid in the layout (3 * CELL = 60). The drawn cells step by 18 and
     * are 20 wide, so neighbouring cells overlap by 2 pixels.
     */
    private static final int CELL = 20;

    /** 合成网格翻页（每个词条一份，切词条自动归零）。 */
    private static int craftPage = 0;
    /**
     * Id of the entry that craftPage was last reset for; render compares it with the selected id.
     */
    private static String craftPageEntryId = "";

    /**
     * recipes.get(i) and results.get(i) describe the same recipe. lines is filled only for
     * KIND_TEXT, and the two lists only for KIND_CRAFT.
     */
    private final record Block(int kind, String title, List<String> lines,
                               List<CraftingRecipe> recipes, List<ItemStack> results) {}

    private HandbookDetailPanel() {
    }

    /**
     * Half-open test against the column's x span and the shared list's vertical bounds.
     */
    public static boolean inDetailArea(HandbookUi ui, double mx, double my) {
        return mx >= ui.rightX() && mx < ui.rightX() + ui.rightW()
                && my >= ui.listTop() && my < ui.listBottom();
    }

    /**
     * Hit test on the scrollbar thumb, padded by 2 pixels on each side, using the same thumb
     * formula as render.
     */
    private static boolean inScrollbar(HandbookUi ui, double mx, double my) {
        int sbx = ui.rightX() + ui.rightW() - 7;
        int top = ui.listTop();
        int track = ui.listBottom() - top - 8;
        int content = Math.max(1, contentHeight(ui));
        // The thumb length is the visible fraction of the track, with a minimum of 14 and a
        // maximum of the full track. For example, a 192 px track over 400 px of content gives 192
        // * 192 / 400 = 92 (integer division).
        int sbh = Math.max(14, Math.min(track, track * track / content));
        int sby = top + 4 + (int) ((double) ui.detailScroll() / content * (track - sbh));
        return mx >= sbx - 2 && mx < sbx + 6 && my >= sby - 2 && my < sby + sbh + 2;
    }

    /**
     * Returns null when there is no craft block or only one recipe. Otherwise it returns {leftX,
     * y, leftRightEdge, bottom, rightX, bottom}, the same rectangles that renderCraft draws.
     */
    private static int[] craftPageButtons(HandbookUi ui, Block craft, int cy, int page) {
        if (craft == null || craft.recipes().size() <= 1) return null;
        int bx = ui.rightX() + 6;
        // Must stay equal to renderCraft's by: cy + 12 for the title, + 3 * CELL, + the
        // narrow-layout extra, + 2.
        int by = cy + 12 + 60 + craftExtraHeight(ui) + 2; // 标题 + 网格 + 可能多出的箭头行 + 间距
        return new int[] {bx, by, bx + 14, by + 12, bx + 22, by + 12};
    }

    /** 处理右栏鼠标（左键拖滚动条/点滚动条轨道/翻页，右键不处理）。 */
    public static boolean mouseClicked(HandbookUi ui, double mx, double my, int button) {
        if (!inDetailArea(ui, mx, my)) return false;
        // Only the right button is passed on unhandled; left and any other button go on to the hit
        // tests below.
        if (button == 1) return false;
        // The thumb is checked before the track, so a press on the thumb starts a drag instead of
        // paging.
        if (inScrollbar(ui, mx, my)) {
            RainstormHandbookScreen screen = cast(ui);
            // Records on the screen a drag marker, the press y and the scroll at press time.
            screen.drag = 'R';
            screen.dragStartY = my;
            screen.dragStartScroll = ui.detailScroll();
            return true;
        }
        int sbx = ui.rightX() + ui.rightW() - 7;
        int top = ui.listTop();
        int bottom = ui.listBottom();
        // Any remaining hit in the scrollbar column lies above or below the thumb, so it pages the
        // scroll target by one thumb-free track length, at least 16 px. The target is clamped to
        // [0, maxScroll].
        if (mx >= sbx - 2 && mx < sbx + 6 && my >= top && my < bottom) {
            int track = bottom - top - 8;
            int content = Math.max(1, contentHeight(ui));
            int sbh = Math.max(14, Math.min(track, track * track / content));
            float page = Math.max(16, track - sbh);
            int sby = top + 4 + (int) ((double) ui.detailScroll() / content * (track - sbh));
            RainstormHandbookScreen screen = cast(ui);
            float target = my < sby ? ui.detailScrollTarget() - page : ui.detailScrollTarget() + page;
            screen.detailScrollTarget = RainstormHandbookScreen.clamp(target, 0, maxScroll(ui));
            ui.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.6F);
            return true;
        }
        // Walks the blocks from the same start y and with the same heights as render, so each
        // block's pager is found where it was drawn.
        int cy = ui.listTop() + 2 - (int) ui.detailScroll();
        for (Block b : blocks(ui)) {
            int[] pager = craftPageButtons(ui, b, cy, craftPage);
            if (pager != null && RainstormHandbookScreen.inRect(mx, my, pager[0], pager[1], pager[2], pager[3])) {
                // Wraps backwards: on page 0 of 3 recipes, floorMod(-1, 3) = 2. craftPage can be
                // shared because blocks() adds at most one craft block.
                craftPage = Math.floorMod(craftPage - 1, b.recipes().size());
                ui.playSound(SoundEvents.BOOK_PAGE_TURN, 0.8F);
                return true;
            }
            if (pager != null && RainstormHandbookScreen.inRect(mx, my, pager[4], pager[1], pager[4] + 14, pager[3])) {
                craftPage = Math.floorMod(craftPage + 1, b.recipes().size());
                ui.playSound(SoundEvents.BOOK_PAGE_TURN, 0.8F);
                return true;
            }
            cy += blockHeight(ui, b);
        }
        return false;
    }

    /**
     * Fixed order: description, usage, obtain, crafting, tags, related. Only non-empty fields make
     * a block, and an entry with none of them gets a single placeholder text block.
     */
    private static List<Block> blocks(HandbookUi ui) {
        List<Block> out = new ArrayList<>();
        HandbookEntry entry = ui.selected();
        if (entry == null) return out;
        if (!entry.description.isEmpty()) out.add(text(ui, "gui.reverse_mc.handbook.what", entry.description));
        if (!entry.usage.isEmpty()) out.add(text(ui, "gui.reverse_mc.handbook.usage", entry.usage));
        if (!entry.obtain.isEmpty()) out.add(text(ui, "gui.reverse_mc.handbook.obtain", entry.obtain));

        // 合成：先用词条记录的 recipeId，没有则实时查一条能合出本物的配方
        Item item = entry.asItem().orElse(null);
        List<CraftingRecipe> recipes = new ArrayList<>();
        List<ItemStack> results = new ArrayList<>();
        if (item != null) {
            // Ids that fail to parse are skipped. Without a level no recipe lookup is possible,
            // and only crafting recipes are kept, each with its result stack at the same index.
            for (String rid : entry.recipes) {
                ResourceLocation rl = ResourceLocation.tryParse(rid);
                if (rl == null) continue;
                Optional<RecipeHolder<?>> holder = ui.mc().level == null
                        ? Optional.empty()
                        : ui.mc().level.getRecipeManager().byKey(rl);
                if (holder.isPresent() && holder.get().value() instanceof CraftingRecipe cr) {
                    recipes.add(cr);
                    results.add(cr.getResultItem(ui.mc().level.registryAccess()));
                }
            }
            // The fallback scan runs only when none of the listed ids resolved to a crafting
            // recipe.
            if (recipes.isEmpty()) {
                CraftingRecipe auto = findCraftingRecipe(ui, item);
                if (auto != null) {
                    recipes.add(auto);
                    results.add(auto.getResultItem(ui.mc().level.registryAccess()));
                }
            }
        }
        if (!recipes.isEmpty()) {
            out.add(new Block(KIND_CRAFT, "gui.reverse_mc.handbook.craft", List.of(), recipes, results));
        }

        // Tags and related ids are joined into one wrapped paragraph each.
        if (!entry.tags.isEmpty()) out.add(text(ui, "gui.reverse_mc.handbook.tags", String.join("、", entry.tags)));
        if (!entry.related.isEmpty()) out.add(text(ui, "gui.reverse_mc.handbook.related", String.join("、", entry.related)));

        if (out.isEmpty()) {
            out.add(text(ui, "gui.reverse_mc.handbook.what", Component.translatable("gui.reverse_mc.handbook.auto_only").getString()));
        }
        return out;
    }

    private static Block text(HandbookUi ui, String titleKey, String content) {
        return new Block(KIND_TEXT, titleKey, wrap(ui, content), List.of(), List.of());
    }

    /**
     * Splits on newlines, keeping trailing pieces, and then packs space-separated words greedily
     * up to rightW - 22 px. A paragraph that is empty leaves cur empty and adds no line.
     */
    private static List<String> wrap(HandbookUi ui, String content) {
        List<String> out = new ArrayList<>();
        for (String raw : content.split("\n", -1)) {
            StringBuilder cur = new StringBuilder();
            for (String word : raw.split(" ")) {
                String test = cur.length() == 0 ? word : cur + " " + word;
                if (ui.mc().font.width(test) <= ui.rightW() - 22) {
                    if (cur.length() > 0) cur.append(' ');
                    cur.append(word);
                } else {
                    if (cur.length() > 0) {
                        out.add(cur.toString());
                        cur = new StringBuilder();
                    }
                    // A single word wider than the limit is hard-broken into the longest fitting
                    // prefixes, at least one character each. Its last piece stays in cur and can
                    // be joined by the following words. For example, with 6 px characters and a 30
                    // px limit, a 12-character word yields lines of 5 and 5 and leaves 2 in cur.
                    String rest = word;
                    while (ui.mc().font.width(rest) > ui.rightW() - 22 && rest.length() > 1) {
                        int cut = 1;
                        while (cut < rest.length()
                                && ui.mc().font.width(rest.substring(0, cut + 1)) <= ui.rightW() - 22) {
                            cut++;
                        }
                        out.add(rest.substring(0, cut));
                        rest = rest.substring(cut);
                    }
                    cur.append(rest);
                }
            }
            if (cur.length() > 0) out.add(cur.toString());
        }
        return out;
    }

    /**
     * Returns the first crafting recipe, in the recipe manager's iteration order, whose result has
     * the same Item, whatever the count. Returns null without a level or a match.
     */
    private static CraftingRecipe findCraftingRecipe(HandbookUi ui, Item item) {
        if (ui.mc().level == null) return null;
        for (RecipeHolder<?> holder : ui.mc().level.getRecipeManager().getRecipes()) {
            if (holder.value() instanceof CraftingRecipe crafting
                    && crafting.getResultItem(ui.mc().level.registryAccess()).getItem() == item) {
                return crafting;
            }
        }
        return null;
    }

    /**
     * Must match what renderText and renderCraft return. A text block with 3 lines is 12 + 30 + 4
     * = 46, and a wide craft block with several recipes is 12 + 60 + 0 + 16 = 88.
     */
    private static int blockHeight(HandbookUi ui, Block b) {
        return b.kind == KIND_TEXT
                ? 12 + b.lines.size() * ROW_H + 4
                : 12 + 3 * CELL + craftExtraHeight(ui) + (b.recipes.size() > 1 ? 16 : 6);
    }

    /** 窄屏把箭头和结果换到网格下方，为详情面板多留 26 像素高度。 */
    private static int craftExtraHeight(HandbookUi ui) {
        return ui.rightW() < 132 ? ROW_H * 2 + 6 : 0;
    }

    /**
     * Rebuilds and re-wraps every block on each call.
     */
    public static int contentHeight(HandbookUi ui) {
        int h = 0;
        for (Block b : blocks(ui)) h += blockHeight(ui, b);
        return h;
    }

    /**
     * Content height minus the visible list height, floored at 0. For example, 300 px of content
     * in a 200 px view gives 100.
     */
    public static float maxScroll(HandbookUi ui) {
        return Math.max(0, contentHeight(ui) - (ui.listBottom() - ui.listTop()));
    }

    public static void render(HandbookUi ui, GuiGraphics g, int mouseX, int mouseY) {
        int top = ui.listTop();
        int bottom = ui.listBottom();

        // With no selection only a centred hint is drawn, with no blocks and no scrollbar.
        if (ui.selected() == null) {
            g.drawCenteredString(ui.mc().font, Component.translatable("gui.reverse_mc.handbook.pick_hint"),
                    ui.rightX() + ui.rightW() / 2, top + 30, mix(0xFFA5B4AE, 0xFF182A30, cast(ui).fade));
            return;
        }
        // Switching entries returns the recipe pager to the first recipe.
        if (!craftPageEntryId.equals(ui.selected().id)) {
            craftPageEntryId = ui.selected().id;
            craftPage = 0;
        }

        List<Block> blocks = blocks(ui);
        // 先暂存 hover 物品，最后画 tooltip
        ItemStack[] hovered = new ItemStack[1];
        // Clips the content to the column, leaving out the 9 px strip on the right that holds the
        // scrollbar.
        g.enableScissor(ui.rightX() + 3, top, ui.rightX() + ui.rightW() - 9, bottom);
        int cy = top + 2 - (int) ui.detailScroll();
        for (Block b : blocks) {
            cy = b.kind == KIND_TEXT ? renderText(g, ui, b, cy) : renderCraft(g, ui, b, cy, mouseX, mouseY, hovered);
        }
        g.disableScissor();

        // 右侧滚动条
        int sbx = ui.rightX() + ui.rightW() - 7;
        g.fill(sbx, top, sbx + 4, bottom, 0xFF0E1120);
        g.fill(sbx + 1, top, sbx + 3, bottom, 0xFF232637);
        g.fill(sbx, top, sbx + 4, top + 2, 0xFF6E5C3C);
        g.fill(sbx, bottom - 2, sbx + 4, bottom, 0xFF6E5C3C);
        int track = bottom - top;
        int content = Math.max(1, contentHeight(ui));
        int sbh = Math.max(14, Math.min(track - 8, (track - 8) * (track - 8) / content));
        int sby = top + 4 + (int) ((double) ui.detailScroll() / content * (track - 8 - sbh));
        g.fill(sbx, sby, sbx + 4, sby + sbh, 0xFF6E5C3C);
        g.fill(sbx + 1, sby + 1, sbx + 4, sby + sbh - 1, 0xFFB09A66);
        g.fill(sbx + 1, sby + 1, sbx + 3, sby + 2, 0xFFEFD98B);

        if (hovered[0] != null && !hovered[0].isEmpty()) {
            g.renderTooltip(ui.mc().font, hovered[0], mouseX, mouseY);
        }
    }

    private static int renderText(GuiGraphics g, HandbookUi ui, Block b, int cy) {
        float fade = cast(ui).fade;
        String title = "❖ " + Component.translatable(b.title).getString();
        g.drawString(ui.mc().font, title, ui.rightX() + 6, cy, mix(0xFFEFD98B, 0xFF182A30, fade), false);
        // Underline under the title, half the title's width, one pixel high.
        g.fill(ui.rightX() + 6, cy + 10, ui.rightX() + 6 + ui.mc().font.width(title) / 2, cy + 11, mix(0xFF6E5C3C, 0xFF182A30, fade));
        cy += 12;
        for (String line : b.lines) {
            g.drawString(ui.mc().font, line, ui.rightX() + 8, cy, mix(0xFFE5DDC8, 0xFF182A30, fade), false);
            cy += ROW_H;
        }
        // The trailing 4 px gap is part of blockHeight.
        return cy + 4;
    }

    private static int renderCraft(GuiGraphics g, HandbookUi ui, Block b, int cy, int mouseX, int mouseY, ItemStack[] hovered) {
        float fade = cast(ui).fade;
        g.drawString(ui.mc().font, Component.translatable(b.title), ui.rightX() + 6, cy, mix(0xFFEFD98B, 0xFF182A30, fade), false);
        cy += 12;

        // floorMod keeps the index inside this entry's recipe list.
        int page = Math.floorMod(craftPage, b.recipes().size());
        CraftingRecipe recipe = b.recipes().get(page);
        ItemStack result = b.results().get(page);
        // Shapeless and other non-shaped recipes are laid out on a 3-wide grid. Shaped recipes use
        // their own width and height, and cells outside that shape are drawn dark and empty.
        int gw = 3;
        int gh = 3;
        if (recipe instanceof ShapedRecipe shaped) {
            gw = shaped.getWidth();
            gh = shaped.getHeight();
        }
        int ox = ui.rightX() + 10;
        Ingredient[] ings = recipe.getIngredients().toArray(new Ingredient[0]);
        for (int i = 0; i < 9; i++) {
            int gx = i % 3;
            int gy = i / 3;
            int px = ox + gx * 18;
            int py = cy + gy * 18;
            boolean inShape = gx < gw && gy < gh;
            g.fill(px, py, px + 20, py + 20, inShape ? 0xFF182A30 : 0xFF0E1120);
            g.fill(px, py, px + 20, py + 1, inShape ? 0xFF4A4F66 : 0xFF0E1120);
            if (inShape) {
                // Ingredients are read row-major with the recipe's width. For example, in a 2x2
                // shape, cell (1,1) reads index 1 * 2 + 1 = 3.
                int idx = gy * gw + gx;
                if (idx < ings.length) {
                    // A stack is drawn only if the ingredient offers at least one item.
                    ItemStack[] stacks = ings[idx].getItems(); // 标签原料只画第一个
                    if (stacks.length > 0) {
                        g.renderItem(stacks[0], px + 1, py + 1);
                        if (mouseX >= px && mouseX < px + 20 && mouseY >= py && mouseY < py + 20) {
                            hovered[0] = stacks[0];
                        }
                    }
                }
            }
        }
        // 窄屏把箭头和结果竖排到网格下方，避免挤出右栏；宽屏保持横排
        boolean compact = craftExtraHeight(ui) > 0;
        // The wide layout puts the arrow right of the 54 px grid plus a 6 px gap, level with the
        // middle row. The compact layout puts the arrow and result under the grid at its left
        // edge.
        int arrowX = compact ? ox : ox + 54 + 6;
        int resultY = compact ? cy + 3 * CELL : cy + 20;
        g.drawString(ui.mc().font, "➜", arrowX, resultY, 0xFFA5B4AE, false);
        int rx = arrowX + 22;
        g.fill(rx, resultY - 1, rx + 20, resultY + 19, 0xFF182A30);
        g.renderItem(result, rx + 1, resultY);
        // Draws the result's count overlay on top of the item.
        g.renderItemDecorations(ui.mc().font, result, rx + 1, resultY);
        if (mouseX >= rx && mouseX < rx + 20 && mouseY >= resultY && mouseY < resultY + 19) {
            hovered[0] = result;
        }

        // The pager rectangles here must match craftPageButtons. The label shows the page number
        // counted from 1 and the total.
        if (b.recipes().size() > 1) {
            int bx = ui.rightX() + 6;
            int by = cy + 3 * CELL + craftExtraHeight(ui) + 2;
            boolean hoverLeft = RainstormHandbookScreen.inRect(mouseX, mouseY, bx, by, bx + 14, by + 12);
            boolean hoverRight = RainstormHandbookScreen.inRect(mouseX, mouseY, bx + 22, by, bx + 36, by + 12);
            g.fill(bx, by, bx + 14, by + 12, hoverLeft ? 0xFF354F52 : 0xFF182A30);
            g.drawCenteredString(ui.mc().font, "◀", bx + 7, by + 3, hoverLeft ? 0xFFEFD98B : 0xFFA5B4AE);
            g.fill(bx + 22, by, bx + 36, by + 12, hoverRight ? 0xFF354F52 : 0xFF182A30);
            g.drawCenteredString(ui.mc().font, "▶", bx + 29, by + 3, hoverRight ? 0xFFEFD98B : 0xFFA5B4AE);
            String pager = Component.translatable(
                    "gui.reverse_mc.handbook.recipe_page", page + 1, b.recipes().size()).getString();
            g.drawString(ui.mc().font, pager, bx + 44, by + 3, mix(0xFFA5B4AE, 0xFF182A30, fade), false);
            // The 16 px tail makes room for the pager row, while a single recipe leaves only 6 px.
            return cy + 3 * CELL + craftExtraHeight(ui) + 16;
        }
        return cy + 3 * CELL + craftExtraHeight(ui) + 6;
    }

    /**
     * Linear blend per channel from bg (fade 0) to color (fade 1), with alpha forced opaque. For
     * example, at fade 0.5, channels 0xEF and 0x18 give (int)(119.5 + 12) = 131.
     */
    private static int mix(int color, int bg, float fade) {
        float f = RainstormHandbookScreen.clamp(fade, 0, 1);
        int r = (int) (((color >> 16) & 0xFF) * f + ((bg >> 16) & 0xFF) * (1 - f));
        int green = (int) (((color >> 8) & 0xFF) * f + ((bg >> 8) & 0xFF) * (1 - f));
        int b = (int) ((color & 0xFF) * f + (bg & 0xFF) * (1 - f));
        return 0xFF000000 | (r << 16) | (green << 8) | b;
    }

    // 假设 HandbookUi 的实现即 RainstormHandbookScreen。
    private static RainstormHandbookScreen cast(HandbookUi ui) {
        return (RainstormHandbookScreen) ui;
    }
}
