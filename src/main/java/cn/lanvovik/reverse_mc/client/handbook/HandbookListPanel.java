/*
 * Lays out the handbook's left panel and handles its clicks: a search box with a clear button, a
 * scrollable list of eight category rows, and a scrollbar. The selected category expands to show
 * the filtered entries below it. render() and mouseClicked() walk the rows in the same order,
 * adding 20 px per category and per visible entry, so the click math finds the row that was drawn
 * there. State such as the collapsed flag, the scroll target and the drag fields lives on the
 * screen, reached by casting the HandbookUi.
 */
package cn.lanvovik.reverse_mc.client.handbook;

import cn.lanvovik.reverse_mc.item.ModItems;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/**
 * Left panel: category tree + entry rows.
 *
 * Category rows are sequential with uniform 20px height. Expanding a category
 * inserts its entries below it.
 *
 * Visibility uses plain integer subtraction of scroll, clipped by a scissor.
 */
public final class HandbookListPanel {
    /**
     * The order here is the order of the category rows; an index into this array identifies a
     * category.
     */
    private static final String[] FILTERS = {"equipment", "weapon", "floppy", "material", "spawn_egg", "block", "effect", "weather"};

    private static final int ROW_H = 20;

    private HandbookListPanel() {}

    /**
     * floorMod makes any index valid, wrapping both ways: -1 gives "weather" and 8 gives
     * "equipment".
     */
    public static String filterType(int index) { return FILTERS[Math.floorMod(index, FILTERS.length)]; }
    public static int filterCount() { return FILTERS.length; }
    public static int listW(HandbookUi ui) { return ui.leftW() - 14; }

    /**
     * "effect" has no case of its own and takes the default icon.
     */
    private static String categoryIcon(String type) {
        return switch (type) {
            case "equipment" -> "✦";
            case "weapon" -> "⚔";
            case "floppy" -> "▤";
            case "material" -> "❖";
            case "spawn_egg" -> "◈";
            case "block" -> "▣";
            case "weather" -> "☂";
            default -> "❁";
        };
    }

    /**
     * "effect" and any unknown type share the effect tab's key.
     */
    private static String categoryKey(String type) {
        return switch (type) {
            case "equipment" -> "gui.reverse_mc.handbook.tab_equipment";
            case "weapon" -> "gui.reverse_mc.handbook.tab_weapon";
            case "floppy" -> "gui.reverse_mc.handbook.tab_floppy";
            case "material" -> "gui.reverse_mc.handbook.tab_material";
            case "spawn_egg" -> "gui.reverse_mc.handbook.tab_spawn_egg";
            case "block" -> "gui.reverse_mc.handbook.tab_block";
            case "weather" -> "gui.reverse_mc.handbook.tab_weather";
            default -> "gui.reverse_mc.handbook.tab_effect";
        };
    }

    public static boolean inListArea(HandbookUi ui, double mx, double my) {
        // Covers only the row column; the scrollbar to its right is excluded.
        return mx >= ui.guiX() + 9 && mx < ui.guiX() + 9 + listW(ui) && my >= ui.listTop() && my < ui.listBottom();
    }

    /**
     * Only left clicks act. They are tested in order: the search clear button, then the scrollbar
     * column, then the rows, and the first match consumes the click.
     */
    public static boolean mouseClicked(HandbookUi ui, double mx, double my, int button) {
        if (button == 0 && inSearchClear(ui, mx, my)) {
            ui.searchBox().setValue("");
            ui.refreshFiltered();
            ui.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 1f);
            return true;
        }
        if (button == 0 && my >= ui.listTop() && my < ui.listBottom()) {
            int sbx = scrollbarX(ui);
            if (mx >= sbx - 2 && mx < sbx + 6) {
                RainstormHandbookScreen s = cast(ui);
                // Grabbing the thumb starts an 'L' drag, recording the current mouse y and scroll
                // as its origin.
                if (inScrollbar(ui, mx, my)) {
                    s.drag = 'L'; s.dragStartY = my; s.dragStartScroll = ui.listScroll();
                } else {
                    // A click on the track jumps one page toward the click, where a page is the
                    // track height minus the thumb, at least 16 px. A 120 px track with a 30 px
                    // thumb pages by 90. The target is clamped to 0..listMaxScroll.
                    float page = Math.max(16, ui.listBottom() - ui.listTop() - scrollbarH(ui));
                    float target = my < scrollbarY(ui) ? ui.listScrollTarget() - page : ui.listScrollTarget() + page;
                    s.listScrollTarget = RainstormHandbookScreen.clamp(target, 0f, s.listMaxScroll());
                    ui.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.6f);
                }
                return true;
            }
        }
        if (button == 0 && inListArea(ui, mx, my)) {
            // Converts the click to content coordinates: a click 30 px below listTop with scroll
            // 25 lands at content y 55, which is the third row.
            int relY = (int) (my - ui.listTop() + (int) ui.listScroll());
            // Returns -1 when the current filter is not a listed category, so no category expands.
            int selIdx = indexOfType(ui.typeFilter());
            int acc = 0;
            for (int i = 0; i < filterCount(); i++) {
                if (relY >= acc && relY < acc + ROW_H) {
                    String type = filterType(i);
                    // Clicking the open category toggles collapse; clicking any other category
                    // selects it instead.
                    if (type.equals(ui.typeFilter())) {
                        cast(ui).collapsed = !cast(ui).collapsed;
                    } else {
                        ui.setSelectedType(type);
                    }
                    return true;
                }
                acc += ROW_H;
                // Entry rows exist only under the selected category, and only while it is
                // expanded, as in render.
                if (i == selIdx && !cast(ui).collapsed) {
                    for (int j = 0; j < ui.filtered().size(); j++) {
                        if (relY >= acc && relY < acc + ROW_H) {
                            ui.selectEntry(ui.filtered().get(j));
                            return true;
                        }
                        acc += ROW_H;
                    }
                }
            }
            // Clicks in the list area below the last row are still consumed.
            return true;
        }
        return false;
    }

    private static int indexOfType(String type) {
        for (int i = 0; i < FILTERS.length; i++) if (FILTERS[i].equals(type)) return i;
        return -1;
    }
    private static boolean inSearchClear(HandbookUi ui, double mx, double my) {
        int x = clearX(ui);
        // The clear button is 12 x 19 px at the right end of the search box.
        return mx >= x && mx < x + 12 && my >= ui.guiY() + 32 && my < ui.guiY() + 51;
    }
    private static int clearX(HandbookUi ui) { return ui.guiX() + 10 + ui.leftW() - 28; }
    private static int scrollbarX(HandbookUi ui) { return ui.guiX() + 9 + listW(ui) + 2; }

    /**
     * Places the thumb top in proportion to scroll over content height, across the track minus 8.
     * With track 100, content 200 and scroll 50 the thumb sits 50 / 200 * 92 = 23 px below
     * listTop. Math.max(1, ...) avoids dividing by zero on empty content.
     */
    private static int scrollbarY(HandbookUi ui) {
        int track = ui.listBottom() - ui.listTop();
        float max = Math.max(1, contentH(ui));
        return ui.listTop() + (int)(ui.listScroll() / max * (track - 8));
    }
    private static int scrollbarH(HandbookUi ui) {
        int track = ui.listBottom() - ui.listTop() - 8;
        float content = Math.max(1, contentH(ui));
        // Thumb height is the track squared over the content height, kept between 14 px and the
        // full track. A 92 px track over 200 px of content gives 42, and content shorter than the
        // track fills it.
        return Math.max(14, Math.min(track, (int)(track * track / content)));
    }
    private static boolean inScrollbar(HandbookUi ui, double mx, double my) {
        int sbx = scrollbarX(ui), sby = scrollbarY(ui), sbh = scrollbarH(ui);
        return mx >= sbx - 2 && mx < sbx + 6 && my >= sby - 2 && my < sby + sbh + 2;
    }

    public static float contentH(HandbookUi ui) {
        // The filtered entries add height only while the list is expanded.
        int rows = filterCount() + (cast(ui).collapsed ? 0 : ui.filtered().size());
        return rows * ROW_H;
    }

    public static void render(HandbookUi ui, GuiGraphics g, int mouseX, int mouseY) {
        int x0 = ui.guiX() + 9;
        int lw = listW(ui);
        int top = ui.listTop();
        int bottom = ui.listBottom();

        // Search
        g.fill(x0 - 1, ui.guiY() + 32, x0 + ui.leftW() - 13, ui.guiY() + 52, 0xFF6E5C3C);
        // Search field backdrop; the frame drawn just before it is one pixel larger on each side.
        g.fill(x0, ui.guiY() + 33, x0 + ui.leftW() - 14, ui.guiY() + 51, 0xFF101D25);
        int cx = clearX(ui);
        boolean clearHover = inSearchClear(ui, mouseX, mouseY);
        g.fill(cx - 1, ui.guiY() + 33, cx + 13, ui.guiY() + 51, clearHover ? 0xFF354F52 : 0xFF253A3B);
        g.fill(cx - 1, ui.guiY() + 33, cx + 13, ui.guiY() + 34, clearHover ? 0xFFC9A44C : 0xFF6E5C3C);
        g.fill(cx - 1, ui.guiY() + 50, cx + 13, ui.guiY() + 51, 0xFF0E1120);
        g.drawCenteredString(ui.mc().font, "✕", cx + 6, ui.guiY() + 36, clearHover ? 0xFFEFD98B : 0xFFA5B4AE);

        // List border
        g.fill(x0 - 2, top - 2, x0 + lw + 6, bottom + 2, 0xFF6E5C3C);
        g.fill(x0 - 1, top - 1, x0 + lw + 5, bottom + 1, 0xFF182A30);

        // The scissor clips rows that are partly scrolled out of view; rows entirely outside are
        // skipped by the checks below.
        g.enableScissor(x0, top, x0 + lw, bottom);
        int selIdx = indexOfType(ui.typeFilter());
        int acc = 0;
        for (int i = 0; i < filterCount(); i++) {
            // A row's y is its content offset shifted by the truncated scroll, the same arithmetic
            // mouseClicked reverses.
            int yy = top - (int) ui.listScroll() + acc;
            if (yy + ROW_H >= top && yy <= bottom) {
                String type = filterType(i);
                boolean active = type.equals(ui.typeFilter());
                boolean hov = RainstormHandbookScreen.inRect(mouseX, mouseY, x0, yy, x0 + lw, yy + ROW_H);
                // For the fill colour, the active category wins over hover.
                g.fill(x0, yy, x0 + lw, yy + ROW_H, active ? 0xFF45615F : (hov ? 0xFF354F52 : 0xFF101D25));
                g.fill(x0, yy + ROW_H - 1, x0 + lw, yy + ROW_H, active ? 0xFFC9A44C : 0xFF0E1120);
                if (active) {
                    g.fill(x0, yy, x0 + 3, yy + ROW_H, 0xFFC9A44C);
                    g.fill(x0, yy, x0 + 3, yy + 1, 0xFFEFD98B);
                }
                String label = (active ? "◆ " : "◇ ") + categoryIcon(type) + " " + Component.translatable(categoryKey(type)).getString();
                g.drawString(ui.mc().font, label, x0 + (active ? 7 : 8), yy + 6, active ? 0xFFEFD98B : 0xFFE5DDC8, false);
            }
            acc += ROW_H;
            if (i == selIdx && !cast(ui).collapsed) {
                for (int j = 0; j < ui.filtered().size(); j++) {
                    int eyy = top - (int) ui.listScroll() + acc;
                    if (eyy + ROW_H >= top && eyy <= bottom) {
                        HandbookEntry e = ui.filtered().get(j);
                        // Selection is compared by object identity, not by id.
                        boolean sel = e == ui.selected();
                        boolean hov = RainstormHandbookScreen.inRect(mouseX, mouseY, x0, eyy, x0 + lw, eyy + ROW_H);
                        if (sel) {
                            g.fill(x0, eyy, x0 + lw, eyy + ROW_H, 0xFF45615F);
                            g.fill(x0, eyy, x0 + 3, eyy + ROW_H, 0xFFC9A44C);
                            g.fill(x0, eyy, x0 + 3, eyy + 1, 0xFFEFD98B);
                            g.fill(x0, eyy + ROW_H - 1, x0 + 3, eyy + ROW_H, 0xFFEFD98B);
                        } else {
                            if (hov) {
                                g.fill(x0, eyy, x0 + lw, eyy + ROW_H, 0xFF354F52);
                                g.fill(x0, eyy, x0 + lw, eyy + 1, 0xFFB09A66);
                            }
                        }
                        // The storm syndrome entry is drawn without an icon, but its name keeps
                        // the same 27 px indent.
                        if (!isStormSyndrome(e)) { drawIcon(g, ui, e, x0 + (sel ? 6 : 5), eyy + 2); }
                        // Names are cut, not wrapped, to leave room for the icon column.
                        String name = ui.mc().font.plainSubstrByWidth(e.name, lw - 30);
                        g.drawString(ui.mc().font, name, x0 + 27, eyy + 6, sel ? 0xFFEFD98B : 0xFFE5DDC8, false);
                    }
                    acc += ROW_H;
                }
            }
        }
        g.disableScissor();

        // Scrollbar
        int sbx = scrollbarX(ui);
        g.fill(sbx, top, sbx + 4, bottom, 0xFF0E1120);
        g.fill(sbx + 1, top, sbx + 3, bottom, 0xFF232637);
        g.fill(sbx, top, sbx + 4, top + 2, 0xFF6E5C3C);
        g.fill(sbx, bottom - 2, sbx + 4, bottom, 0xFF6E5C3C);
        int sby = scrollbarY(ui);
        int sbh = scrollbarH(ui);
        g.fill(sbx, sby, sbx + 4, sby + sbh, 0xFF6E5C3C);
        g.fill(sbx + 1, sby + 1, sbx + 4, sby + sbh - 1, 0xFFB09A66);
        g.fill(sbx + 1, sby + 1, sbx + 3, sby + 2, 0xFFEFD98B);

        // The count under the list includes all filtered entries, whether the list is collapsed or
        // not.
        String count = ui.filtered().size() + " ✦";
        g.drawString(ui.mc().font, count, x0, bottom + 4, 0xFFA5B4AE, false);
    }

    /**
     * Matches the id with or without the namespace prefix.
     */
    private static boolean isStormSyndrome(HandbookEntry e) {
        return "reverse_mc:the_storm_syndrome".equals(e.id) || "the_storm_syndrome".equals(e.id);
    }

    /**
     * Uses the same fallback as the detail block's header icon: effect texture, then item, then
     * block, then the handbook item.
     */
    public static void drawIcon(GuiGraphics g, HandbookUi ui, HandbookEntry e, int x, int y) {
        MobEffect effect = e.asEffect().orElse(null);
        if (effect != null) {
            try {
                ResourceLocation key = BuiltInRegistries.MOB_EFFECT.getKey(effect);
                if (key != null) {
                    ResourceLocation tex = ResourceLocation.fromNamespaceAndPath(key.getNamespace(), "textures/mob_effect/" + key.getPath() + ".png");
                    g.blit(tex, x, y, 0f, 0f, 16, 16, 16, 16);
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
     * Every HandbookUi passed to this panel must be a RainstormHandbookScreen, or the cast throws
     * ClassCastException.
     */
    private static RainstormHandbookScreen cast(HandbookUi ui) { return (RainstormHandbookScreen) ui; }
}
