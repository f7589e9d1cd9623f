/*
 * The handbook screen owns all mutable state and the layout math, and hands drawing and hit
 * testing to the panel helpers. The layout is computed from width and height on every call, so a
 * resize needs no stored geometry. Scrolls, rotation and zoom each pair a target, written by the
 * input handlers, with a current value that render eases toward it once per frame. Clicks go to
 * the list, preview and detail panels in that order. The drag char records whether a drag rotates
 * the preview or moves the list or detail scroll.
 */
package cn.lanvovik.reverse_mc.client.handbook;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

public class RainstormHandbookScreen extends Screen implements HandbookUi {
    public static final int COLOR_OUTER = 0xFF0E1120, COLOR_BORDER = 0xFF6E5C3C, COLOR_BORDER_LIGHT = 0xFFB09A66;
    public static final int COLOR_GOLD = 0xFFC9A44C, COLOR_GOLD_BRIGHT = 0xFFEFD98B, COLOR_PANEL = 0xFF25393B;
    public static final int COLOR_PANEL_DARK = 0xFF182A30, COLOR_PANEL_DEEP = 0xFF101D25, COLOR_PARCHMENT = 0xFF51605B;
    public static final int COLOR_TEXT = 0xFFE5DDC8, COLOR_DIM = 0xFFA5B4AE, COLOR_ACCENT = 0xFFC9A44C;
    public static final int COLOR_ACCENT_BRIGHT = 0xFFEFD98B, COLOR_HOVER = 0xFF354F52;
    public static final int COLOR_SELECTED = 0xFF45615F, COLOR_BACKDROP = 0xFF0B0E18;
    private EditBox searchBox;
    /**
     * Cleared when a different entry is selected and when the screen is removed.
     */
    final HandbookEntityPreview entityPreview = new HandbookEntityPreview();

    public String typeFilter = "equipment";
    public boolean collapsed = false;
    public HandbookEntry selected;
    public List<HandbookEntry> filtered = new ArrayList<>();
    public float listScroll = 0, listScrollTarget = 0;
    public float detailScroll = 0, detailScrollTarget = 0;
    /**
     * Each pair is current value then target; input handlers write only the T fields.
     */
    public float rotX = 0, rotXT = 0;
    public float rotY = 0, rotYT = 0;
    public float zoom = DEFAULT_ZOOM, zoomT = DEFAULT_ZOOM;
    public static final float DEFAULT_ZOOM = 5.5f;
    /**
     * Blocks default to 25 degrees about X and 35 about Y; every other preview type defaults to 0.
     */
    public static float defaultRotX(String previewType) { return "block".equals(previewType) ? 25.0F : 0.0F; }
    public static float defaultRotY(String previewType) { return "block".equals(previewType) ? 35.0F : 0.0F; }
    /**
     * Reset to 0 on selection and raised by 0.08 per frame, so it takes about 13 frames to reach
     * 1.
     */
    public float fade = 1.0f;
    /**
     * 0 means no drag, 'P' rotates the preview, 'L' scrolls the list and 'R' scrolls the detail
     * text. dragStartY and dragStartScroll hold the mouse y and the scroll value where the drag
     * began.
     */
    public char drag = 0;
    public double dragStartY = 0;
    public float dragStartScroll = 0;

    public RainstormHandbookScreen() { super(Component.translatable("gui.reverse_mc.handbook.title")); }
    public static void open() { Minecraft.getInstance().setScreen(new RainstormHandbookScreen()); }
    @Override public boolean isPauseScreen() { return true; }

    /**
     * The frame is centred with at least 8 pixels of margin each side and is at most 720x400; a
     * width of 854 gives guiW 720 and guiX 67.
     */
    @Override public int guiX() { return (width - guiW()) / 2; }
    @Override public int guiY() { return (height - guiH()) / 2; }
    @Override public int guiW() { return Math.min(width - 16, 720); }
    @Override public int guiH() { return Math.min(height - 16, 400); }
    /**
     * Column widths are a share of guiW clamped to fixed bounds, and the right column gets what
     * remains. At guiW 720, leftW is 188 and midW 196, so rightW is 720-33-188-196 = 303.
     */
    @Override public int leftW() { return clamp(guiW() * 29 / 100, 88, 188); }
    @Override public int midW() { return clamp(guiW() * 28 / 100, 70, 196); }
    @Override public int midX() { return guiX() + 9 + leftW() + 7; }
    @Override public int rightX() { return midX() + midW() + 7; }
    @Override public int rightW() { return guiX() + guiW() - 10 - rightX(); }
    @Override public int listTop() { return guiY() + 58; }
    @Override public int listBottom() { return guiY() + guiH() - 10; }
    @Override public int previewCenterX() { return midX() + midW() / 2; }
    /**
     * Adding 1 before halving rounds the centre down-biased heights upward.
     */
    @Override public int previewCenterY() { return guiY() + (guiH() + 1) / 2; }
    @Override public Minecraft mc() { return Minecraft.getInstance(); }
    @Override public EditBox searchBox() { return searchBox; }
    @Override public String typeFilter() { return typeFilter; }
    @Override public HandbookEntry selected() { return selected; }
    @Override public List<HandbookEntry> filtered() { return filtered; }
    @Override public float listScroll() { return listScroll; }
    @Override public float listScrollTarget() { return listScrollTarget; }
    @Override public float detailScroll() { return detailScroll; }
    @Override public float detailScrollTarget() { return detailScrollTarget; }

    /**
     * Clears the search, uncollapses the list and refilters, so a new type always starts with its
     * full list.
     */
    @Override public void setSelectedType(String type) { typeFilter = type; collapsed = false; searchBox.setValue(""); refreshFiltered(); playSound(SoundEvents.BOOK_PAGE_TURN, 0.85f); }
    @Override public void selectEntry(HandbookEntry e) {
        // A null selection keeps the preview cache and view targets and only restarts the fade.
        if (e == null) { selected = null; fade = 0; return; }
        // Reselecting the current entry keeps its view and plays no sound.
        if (e == selected) return;
        selected = e;
        entityPreview.clear();
        zoomT = DEFAULT_ZOOM;
        rotXT = 0;
        rotYT = 0;
        fade = 0;
        detailScroll = 0;
        detailScrollTarget = 0;
        playSound(SoundEvents.BOOK_PAGE_TURN, 0.95f);
    }
    @Override public void playSound(SoundEvent sound, float vol) { Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(sound, vol, 1.0f)); }

    @Override
    public void refreshFiltered() {
        // searchBox is still null before the first init, so an empty query is used then.
        String query = searchBox == null ? "" : searchBox.getValue();
        filtered = new ArrayList<>();
        // A new list is built each time, and the scroll goes back to the top because the rows
        // changed.
        for (HandbookEntry e : HandbookEntry.all()) if (e.type.equals(typeFilter) && e.matches(query)) filtered.add(e);
        listScrollTarget = 0; listScroll = 0;
    }

    @Override
    protected void init() {
        // init runs again on resize and builds a new EditBox, so the typed query is carried over
        // into it.
        String query = searchBox == null ? "" : searchBox.getValue();
        searchBox = new EditBox(font, guiX() + 10, guiY() + 33, leftW() - 26, 18, Component.translatable("gui.reverse_mc.handbook.search"));
        searchBox.setMaxLength(48);
        searchBox.setHint(Component.translatable("gui.reverse_mc.handbook.search_hint"));
        searchBox.setResponder(q -> refreshFiltered());
        addRenderableWidget(searchBox);
        searchBox.setValue(query);
        // Refreshes here so the list matches the filter and query even on first open.
        refreshFiltered();
        playSound(SoundEvents.BOOK_PAGE_TURN, 1.0f);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Each frame closes 35% of the gap for scrolls and 25% for rotation and zoom; scrolling
        // from 0 toward 100 gives 35, then 57.75. partialTick is not used, so the speed follows
        // the frame rate.
        listScroll += (listScrollTarget - listScroll) * 0.35f;
        detailScroll += (detailScrollTarget - detailScroll) * 0.35f;
        fade = clamp(fade + 0.08f, 0, 1);
        rotX += (rotXT - rotX) * 0.25f; rotY += (rotYT - rotY) * 0.25f; zoom += (zoomT - zoom) * 0.25f;
        g.fill(0, 0, width, height, COLOR_BACKDROP);
        HandbookPanel.drawBackground(g, this);
        HandbookListPanel.render(this, g, mouseX, mouseY);
        HandbookPreviewPanel.render(this, g, mouseX, mouseY);
        HandbookDetailPanel.render(this, g, mouseX, mouseY);
        // super.render is never called, so the search box, though added as a widget, is drawn
        // here, on top of the panels.
        if (searchBox != null) searchBox.render(g, mouseX, mouseY, partialTick);
    }

    @Override
    public void removed() {
        entityPreview.clear();
        super.removed();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (HandbookListPanel.mouseClicked(this, mouseX, mouseY, button)) return true;
        if (HandbookPreviewPanel.mouseClicked(this, mouseX, mouseY, button)) return true;
        if (HandbookDetailPanel.mouseClicked(this, mouseX, mouseY, button)) return true;
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // The yaw target moves 1.4 per pixel dragged and is unbounded, while the pitch target is
        // clamped to -60..60.
        if (drag == 'P' && button == 0) { rotYT += (float) dragX * 1.4f; rotXT = clamp(rotXT + (float) dragY * 1.4f, -60, 60); return true; }
        // Maps the total movement since the drag began onto the scroll range, so dragging the full
        // list height scrolls the full range. With max 400 and height 300, moving 75 pixels adds
        // 100.
        if (drag == 'L') { double total = mouseY - dragStartY; float max = listMaxScroll(); listScrollTarget = clamp(dragStartScroll + (float) (total * max / Math.max(1, listBottom() - listTop())), 0, max); return true; }
        if (drag == 'R') { double total = mouseY - dragStartY; float max = HandbookDetailPanel.maxScroll(this); detailScrollTarget = clamp(dragStartScroll + (float) (total * max / Math.max(1, listBottom() - listTop())), 0, max); return true; }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override public boolean mouseReleased(double mouseX, double mouseY, int button) { drag = 0; return super.mouseReleased(mouseX, mouseY, button); }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // One notch up (scrollY 1) moves the scroll target 14 pixels toward the top; over the
        // preview the same notch adds 0.35 zoom, clamped to 2.5..8.
        float delta = -(float) scrollY * 14.0F;
        if (HandbookListPanel.inListArea(this, mouseX, mouseY)) { listScrollTarget = clamp(listScrollTarget + delta, 0, listMaxScroll()); return true; }
        if (HandbookDetailPanel.inDetailArea(this, mouseX, mouseY)) { detailScrollTarget = clamp(detailScrollTarget + delta, 0, HandbookDetailPanel.maxScroll(this)); return true; }
        if (HandbookPreviewPanel.inPreviewArea(this, mouseX, mouseY)) { zoomT = clamp(zoomT + (float) scrollY * 0.35f, 2.5f, 8f); return true; }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    public float listMaxScroll() {
        // Each filter row and each visible entry takes 20 pixels; 5 filters and 20 entries give
        // 500, minus a 300-pixel list area, so the max is 200. The result is never below 0.
        int rows = HandbookListPanel.filterCount() + (collapsed ? 0 : filtered.size());
        return Math.max(0, rows * 20 - (listBottom() - listTop()));
    }

    public static float clamp(float v, float min, float max) { return Math.max(min, Math.min(max, v)); }
    public static int clamp(int v, int min, int max) { return Math.max(min, Math.min(max, v)); }
    /**
     * The rectangle includes its left and top edges and excludes its right and bottom edges.
     */
    public static boolean inRect(double mx, double my, double x1, double y1, double x2, double y2) { return mx >= x1 && mx < x2 && my >= y1 && my < y2; }
}
