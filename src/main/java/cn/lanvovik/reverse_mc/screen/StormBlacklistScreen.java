/*
 * Builds a client-side configuration screen with three tabs: a block blacklist, per-weapon skill
 * cooldowns with two per-weapon toggles, and a set of suitcase-world flags. Every edit is held in
 * draft fields until Save pushes them into BlockBlacklist, SkillCooldownConfig and
 * SuitcaseWorldConfig and saves each one. The constructor copies all config values into those
 * drafts and loads the block and weapon registries into sorted lists. init() rebuilds only the
 * active tab's widgets and runs again whenever the tab or the selected weapon changes. Mouse input
 * is hit-tested by hand against the same geometry helpers the render methods use, so a layout
 * change must update both sides.
 */
package cn.lanvovik.reverse_mc.screen;

import cn.lanvovik.reverse_mc.config.BlacklistJsonUtil;
import cn.lanvovik.reverse_mc.config.BlockBlacklist;
import cn.lanvovik.reverse_mc.config.SkillCooldownConfig;
import cn.lanvovik.reverse_mc.config.SuitcaseWorldConfig;
import cn.lanvovik.reverse_mc.item.SkillWeaponItem;

import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/**
 * Configuration screen with three tabs:
 * <p>
 *   * Blacklist - two-panel transfer list of blacklisted blocks.
 *   * Cooldown - weapon list (left), per-skill cooldown sliders plus lock-to-player and unlimited-charge toggles (right).
 *   * Suitcase - {@link SuitcaseWorldConfig} options as yes/no boxes, a player selector and spawn type checkboxes.
 * Drafts are committed together when Save is pressed.
 */
public class StormBlacklistScreen extends Screen {
    // Layout metrics
    private static final int H_MARGIN = 16;
    /**
     * Vertical bands from the top of the screen: a 40 px title bar, then a 26 px tab strip.
     * headerTop() adds 4 px after these, so panel headers always start at y 70 whatever the screen
     * size.
     */
    private static final int TITLE_H = 40;
    private static final int TAB_H = 26;
    private static final int HEADER_H = 24;   // panel title bar
    private static final int SEARCH_H = 18;
    private static final int SEARCH_GAP = 8;
    private static final int LIST_GAP = 8;   // Between edit boxes and the list
    private static final int BOTTOM_H = 48;   // reserved strip at screen bottom for buttons
    private static final int ROW_H = 30;   // full row: icon 16 + name + id + padding
    /**
     * The scrollbar track sits 6 px in from a panel's right edge. scrollbarHit, renderPanel and
     * the drag code all derive its x from this width, so they stay aligned.
     */
    private static final int SCROLLBAR_W = 4;
    private static final int PANEL_GAP = 12;

    //
    // Color palette
    //
    private static final float COOLDOWN_LEFT_RATIO = 0.34f;
    /**
     * Colours below are packed ARGB ints in signed decimal form, passed unchanged to GuiGraphics
     * fill and text calls. More literals of the same kind appear inline in the drawing code
     * further down.
     */
    private static final int BG = -16118768;
    private static final int TITLE_BAR = -15460320;
    private static final int ACCENT = -3562969;
    private static final int ACCENT_DARK = -7705318;
    private static final int PANEL_BG = -15723492;
    private static final int PANEL_BORDER = -13749184;
    private static final int ROW_ALT = 184549375;
    private static final int ROW_SEPARATOR = 150994943;
    private static final int HOVER_ROW = 687865855;
    private static final int HOVER_ICON_BORDER = -1652629;
    private static final int SELECTED_ROW = 807584846;
    private static final int SELECTED_ICON_BORDER = -12986000;
    private static final int SELECTED_ACCENT = -12986000;
    private static final int TEXT_TITLE = -1513240;
    private static final int TEXT_NAME = -855310;
    private static final int TEXT_DIM = -6643542;
    private static final int SCROLL_THUMB = -3562969;
    private static final int SCROLL_TRACK = -14275786;
    private static final int BADGE_ADD = -12986000;
    private static final int BADGE_REMOVE = -2072480;
    private static final int TAB_ACTIVE = -14999248;
    private static final int TAB_INACTIVE = -15723492;
    // State - tabs, blacklist drafts, cooldown drafts, suitcase drafts
    private static final int TAB_BLACKLIST = 0;
    private static final int TAB_COOLDOWN = 1;
    private static final int TAB_SUITCASE = 2;
    /**
     * Drives the strip width: 3 tabs of 160 px make a 480 px strip, centred by both tabAt and
     * renderTabs.
     */
    private static final int TAB_COUNT = 3;
    /**
     * Starts on the blacklist tab. Only a click in the tab strip changes it, and that click also
     * triggers init().
     */
    private int tab = TAB_BLACKLIST;
    // Blacklist
    private final Set<ResourceLocation> workingSet = new HashSet<>(BlockBlacklist.getBlacklist());
    /**
     * Every registered block, filled and sorted once in the constructor and never changed
     * afterwards. Both panel lists are rebuilt from it in its sorted order.
     */
    private final List<Block> allBlocks = new ArrayList<>();
    private final List<Block> leftFiltered = new ArrayList<>();   // not selected - click to block
    private final List<Block> rightFiltered = new ArrayList<>();   // selected - click to unblock
    /**
     * Localised names memoised per block id for the life of this screen, so filtering and row
     * drawing do not rebuild the name Component each frame. As a result, a language change while
     * the screen is open is not picked up.
     */
    private final Map<ResourceLocation, String> nameCache = new TreeMap<>();
    private EditBox leftSearch;
    private EditBox rightSearch;
    private Button selectAllButton;
    private Button deselectAllButton;
    private Button saveButton;
    private Button closeButton;
    private Button wheelAdjustButton;
    /**
     * Scroll offsets are measured in rows, not pixels. They can be fractional after a scrollbar
     * drag, and clampScrolls keeps them within 0 to size minus visibleRows.
     */
    private double leftScroll = 0;
    private double rightScroll = 0;
    // Cooldown
    private final List<SkillWeaponItem> cooldownItems = new ArrayList<>();
    private final List<SkillWeaponItem> cooldownFiltered = new ArrayList<>();
    private EditBox cooldownSearch;
    private double cooldownScroll = 0;
    /**
     * The weapon whose sliders and toggles the right panel shows. It is null only when no
     * SkillWeaponItem is registered.
     */
    private SkillWeaponItem selectedCooldownItem;
    /**
     * Per weapon id, three slots hold ticks for skills 1 to 3. A slot of 0 means unset and reads
     * as the weapon's base cooldown, and saveConfig writes only positive slots.
     */
    private final Map<String, int[]> cooldownDraft = new HashMap<>();
    /**
     * Toggle drafts are seeded for every registered weapon. Lookups still default to true for
     * lock-to-player and false for unlimited charge, the same defaults the click handlers use.
     */
    private final Map<String, Boolean> lockPlayerDraft = new HashMap<>();
    private final Map<String, Boolean> unlimitedChargeDraft = new HashMap<>();
    // Suitcase drafts (committed on Save)
    private boolean draftNoStorm;
    private boolean draftMobInvincible;
    private boolean draftPlayerInvincible;
    private boolean draftPlayerRainImmune;
    private boolean draftSuitcaseCooldown;
    /**
     * An empty string means no player is picked. commitSuitcaseDraft derives the rain-immunity
     * flag from this being non-empty.
     */
    private String draftImmunePlayerUUID = "";
    private String draftImmunePlayerName = "";
    /**
     * Horizontal pixel offset of the player selector strip, kept within 0 and the strip overflow
     * by mouseScrolled.
     */
    private int playerScrollX = 0;
    private boolean draftSpawnHostile, draftSpawnNeutral, draftSpawnCreature;
    private boolean draftStormBlockFloat;
    private boolean draftStructureFloatEnabled;
    private boolean draftStructureFloatBreak;
    // Save feedback
    private long saveToastUntil = -1L;
    /**
     * Copies the current config state into drafts before any widget exists. init() reads these
     * drafts to position sliders and boxes, so they must be filled here and not in init.
     */
    public StormBlacklistScreen() {
        super(Component.translatable("gui.reverse_mc.config.title"));
        // Blacklist: registered blocks, vanilla ones first then alphabetical
        for (Block b : BuiltInRegistries.BLOCK) allBlocks.add(b);
        // Ids in the minecraft namespace sort ahead of all others, then the rest follow
        // ResourceLocation ordering. For example, reverse_mc:sampler lands after every minecraft
        // block whatever its path.
        allBlocks.sort((a, b) -> {
            ResourceLocation ka = BuiltInRegistries.BLOCK.getKey(a);
            ResourceLocation kb = BuiltInRegistries.BLOCK.getKey(b);
            boolean va = "minecraft".equals(ka.getNamespace());
            boolean vb = "minecraft".equals(kb.getNamespace());
            if (va != vb) return va ? -1 : 1;
            return ka.compareTo(kb);
        });
        // Cooldown: every registered SkillWeaponItem, by location
        for (Item item : BuiltInRegistries.ITEM) {
            if (item instanceof SkillWeaponItem s) cooldownItems.add(s);
        }
        // Null keys make the comparator report the pair as equal instead of comparing them.
        cooldownItems.sort((a, b) -> {
            ResourceLocation ka = BuiltInRegistries.ITEM.getKey(asItem(a));
            ResourceLocation kb = BuiltInRegistries.ITEM.getKey(asItem(b));
            if (ka == null || kb == null) return 0;
            return ka.compareTo(kb);
        });
        // Default selection = first weapon, or null if no SkillWeaponItem is registered.
        selectedCooldownItem = cooldownItems.isEmpty() ? null : cooldownItems.get(0);
        // Only weapons that already have a configured entry get a draft array. Every other weapon
        // reads its base ticks until a slider, edit box or reset writes a slot for it.
        for (String weaponId : SkillCooldownConfig.configuredWeapons()) {
            int[] arr = new int[3];
            // Skill numbers are 1-based and stored at index s - 1, so skill 3 lands in arr[2].
            for (int s = 1; s <= 3; s++) arr[s - 1] = SkillCooldownConfig.getConfiguredTicks(weaponId, s);
            cooldownDraft.put(weaponId, arr);
        }
        // Toggle drafts cover every registered weapon, so saveConfig writes an explicit
        // lock-to-player value for each of them.
        for (SkillWeaponItem w : cooldownItems) {
            lockPlayerDraft.put(w.skillWeaponId(), SkillCooldownConfig.isLockPlayerEnabled(w.skillWeaponId()));
        }
        for (SkillWeaponItem w : cooldownItems) {
            unlimitedChargeDraft.put(w.skillWeaponId(), SkillCooldownConfig.isUnlimitedChargeEnabled(w.skillWeaponId()));
        }
        // Suitcase drafts
        draftNoStorm = SuitcaseWorldConfig.isNoStorm();
        draftMobInvincible = SuitcaseWorldConfig.isMobInvincible();
        draftPlayerInvincible = SuitcaseWorldConfig.isPlayerInvincible();
        draftPlayerRainImmune = SuitcaseWorldConfig.isPlayerRainImmune();
        draftImmunePlayerUUID = SuitcaseWorldConfig.getImmunePlayerUUID();
        draftImmunePlayerName = SuitcaseWorldConfig.getImmunePlayerName();
        draftSuitcaseCooldown = SuitcaseWorldConfig.isSuitcaseCooldownEnabled();
        draftSpawnHostile = SuitcaseWorldConfig.isSpawnHostile();
        draftSpawnNeutral = SuitcaseWorldConfig.isSpawnNeutral();
        draftSpawnCreature = SuitcaseWorldConfig.isSpawnCreature();
        draftStormBlockFloat = SuitcaseWorldConfig.isStormBlockFloat();
        draftStructureFloatEnabled = SuitcaseWorldConfig.isStructureFloatEnabled();
        draftStructureFloatBreak = SuitcaseWorldConfig.isStructureFloatBreak();
        // Default blacklist only when no blacklist file exists yet: an existing empty file means
        // the list was emptied on purpose, so the defaults must not come back.
        if (workingSet.isEmpty() && !Files.exists(BlacklistJsonUtil.FILE)) {
            for (String id : List.of("sampler", "placed_suitcase", "meteorological_pigeon")) {
                ResourceLocation rl = ResourceLocation.fromNamespaceAndPath("reverse_mc", id);
                // Ids that are not registered blocks are skipped, so the set only gains keys the
                // panels can show.
                if (BuiltInRegistries.BLOCK.containsKey(rl)) workingSet.add(rl);
            }
        }
        // Fills both blacklist panels and the weapon list now. The search boxes are still null
        // here, so both filters run with an empty query and list everything.
        applyFilters();
        applyCooldownFilter();
    }

    // The left panel is "not selected", the right is "selected".
    // Helper to access item from weapon (SkillWeaponItem is an Item subclass at runtime).
    private static Item asItem(SkillWeaponItem w) {
        return (Item) w;
    }

    // Blacklist panel geometry (two equal halves, 12px gap)
    private int panelW() {
        return (this.width - H_MARGIN * 2 - PANEL_GAP) / 2;
    }

    private int leftX() {
        return H_MARGIN;
    }

    private int rightX() {
        return leftX() + panelW() + PANEL_GAP;
    }

    /**
     * Fixed at 40 + 26 + 4 = 70, so the search row starts at 98 and list rows at 124 on every
     * screen size.
     */
    private int headerTop() {
        return TITLE_H + TAB_H + 4;
    }   // panel title bar

    private int searchTop() {
        return headerTop() + HEADER_H + 4;
    }

    private int listTop() {
        return searchTop() + SEARCH_H + LIST_GAP;
    }

    /**
     * Lists run down to 48 px above the screen bottom. At height 480, listH is 480 - 48 - 124 =
     * 308, which fits 10 full 30 px rows.
     */
    private int listBottom() {
        return this.height - BOTTOM_H;
    }

    private int listH() {
        return listBottom() - listTop();
    }

    // Cooldown panel geometry (~1/3 left, ~2/3 right)
    private int cdLeftX() {
        return H_MARGIN;
    }

    /**
     * The left weapon list takes COOLDOWN_LEFT_RATIO of the usable width, truncated. At width 854
     * that is (int)(810 * 0.34) = 275 px, so the right panel starts at 303 and runs to 838, giving
     * it a width of 535.
     */
    private int cdLeftW() {
        return (int) ((this.width - H_MARGIN * 2 - PANEL_GAP) * COOLDOWN_LEFT_RATIO);
    }

    private int cdRightX() {
        return cdLeftX() + cdLeftW() + PANEL_GAP;
    }

    private int cdRightW() {
        return (this.width - H_MARGIN) - cdRightX();
    }

    @Override
    protected void init() {
        // Drops the previous tab's widgets before the active tab adds its own. Widget fields that
        // belong to other tabs keep their old references, but those widgets are no longer part of
        // the screen.
        this.clearWidgets();
        if (tab == TAB_BLACKLIST) initBlacklistWidgets();
        else if (tab == TAB_COOLDOWN) initCooldownWidgets();
        else initSuitcaseWidgets();
    }

    private void initBlacklistWidgets() {
        // Each search box is at least 120 px wide, otherwise 24 px narrower than its panel.
        int boxW = Math.max(120, panelW() - 24);
        leftSearch = new EditBox(this.font, leftX() + 4, searchTop(), boxW, SEARCH_H, Component.translatable("gui.reverse_mc.blacklist.search"));
        leftSearch.setMaxLength(64);
        // Typing in either box refilters both panels, because applyFilters always rebuilds both
        // lists together.
        leftSearch.setResponder(s -> applyFilters());
        this.addRenderableWidget(leftSearch);
        rightSearch = new EditBox(this.font, rightX() + 4, searchTop(), boxW, SEARCH_H, Component.translatable("gui.reverse_mc.blacklist.search"));
        rightSearch.setMaxLength(64);
        rightSearch.setResponder(s -> applyFilters());
        this.addRenderableWidget(rightSearch);
        // The bottom row sits LIST_GAP below the lists. The three buttons are 92 + 80 + 80 px plus
        // two 8 px gaps, 268 px in all, centred horizontally.
        int bottomY = listBottom() + LIST_GAP;
        int gap = 8, bw1 = 92, bw2 = 80, bw3 = 80;
        int total = bw1 + bw2 + bw3 + gap * 2;
        int x = (this.width - total) / 2;
        deselectAllButton = this.addRenderableWidget(Button.builder(Component.translatable("gui.reverse_mc.blacklist.deselect_all"), b -> deselectAll()).bounds(x, bottomY, bw1, 20).build());
        selectAllButton = this.addRenderableWidget(Button.builder(Component.translatable("gui.reverse_mc.blacklist.select_all"), b -> selectAll()).bounds(x + bw1 + gap, bottomY, bw2, 20).build());
        saveButton = this.addRenderableWidget(Button.builder(Component.translatable("gui.reverse_mc.blacklist.save"), b -> saveConfig()).bounds(x + bw1 + gap + bw2 + gap, bottomY, bw3, 20).build());
        // Close is pinned 118 px from the right edge and 28 px from the bottom on every tab,
        // independent of the centred button row.
        closeButton = this.addRenderableWidget(Button.builder(Component.translatable("gui.reverse_mc.config.close"), b -> onClose()).bounds(this.width - 118, this.height - 28, 102, 20).build());
    }

    //
    // Cooldown tab
    //
    private void initCooldownWidgets() {
        // Search box (left panel search row)
        cooldownSearch = new EditBox(this.font, cdLeftX() + 4, searchTop(), cdLeftW() - 24, SEARCH_H, Component.translatable("gui.reverse_mc.cooldown.search"));
        cooldownSearch.setMaxLength(64);
        cooldownSearch.setResponder(s -> applyCooldownFilter());
        this.addRenderableWidget(cooldownSearch);
        //
        // Skill sliders + reset (right side). Each skill has its own icon left of the slider
        //
        int rowTop = cdRowTop();
        // The edit box and the reset button share a 60 px column that starts 66 px in from the
        // right panel's edge, which works out to width - 82.
        int editX = cdRightX() + cdRightW() - 66;
        for (int i = 0; i < 3; i++) {
            int skill = i + 1;
            int y = rowTop + i * 62;
            // Slider region starts after the skill icon (scaled to 40px height) plus padding.
            int iconH = 40;
            // The width keeps the icon's aspect ratio at 40 px height and never drops below 16.
            // With the fallback 288 x 376 texture it is round(40 * 288 / 376) = 31 px.
            // renderCooldown computes the same width, so the drawn icon ends where the slider
            // begins.
            int iconW = Math.max(16, (int) Math.round((double) (iconH * cooldownSkillIconW(i)) / cooldownSkillIconH(i)));
            int iconX = cdRightX() + 8;
            int iconY = y + 18 - iconH / 2;
            int sliderX = iconX + iconW + 10;
            // The slider fills the space up to 8 px before the edit column, but is never narrower
            // than 80 px.
            int sliderW = Math.max(80, editX - 8 - sliderX);
            int ticks = cooldownDraftTicks(selectedCooldownItem, skill);
            // Draft ticks become seconds clamped into the config range, so the slider fraction
            // maps back correctly. For example, 200 ticks is 10 s, which in a 1 to 200 range gives
            // a fraction of 9 / 199, about 0.045.
            double seconds = Math.max(SkillCooldownConfig.MIN_SECONDS, Math.min(SkillCooldownConfig.MAX_SECONDS, ticks / 20.0));
            double frac = (seconds - SkillCooldownConfig.MIN_SECONDS) / (SkillCooldownConfig.MAX_SECONDS - SkillCooldownConfig.MIN_SECONDS);
            // Kept in cdSliders so the reset button and the slider's own applyValue can update
            // this row's slider and edit box later.
            cdSliders[i] = this.addRenderableWidget(new CooldownSlider(sliderX, y + 8, sliderW, 20, Component.translatable("gui.reverse_mc.cooldown.skill", skill), i, Math.max(0.0, Math.min(1.0, frac))));
            // Seconds edit box, parsed as whole seconds
            final int fSkill = skill;
            cdEditBoxes[i] = this.addRenderableWidget(new EditBox(this.font, editX, y + 8, 60, 20, Component.translatable("gui.reverse_mc.cooldown.seconds")));
            cdEditBoxes[i].setMaxLength(6);
            // Shows rounded whole seconds. A 250-tick draft is 12.5 s and is displayed as 13.
            cdEditBoxes[i].setValue(String.valueOf(Math.round(seconds)));
            // Every edit that parses as an integer is applied at once. Partial or non-numeric text
            // is ignored and leaves the draft unchanged. Out-of-range numbers are clamped by
            // applyCooldownValue, so typing 500 stores the maximum.
            cdEditBoxes[i].setResponder(s -> {
                try {
                    int v = Integer.parseInt(s.trim());
                    applyCooldownValue(fSkill, (double) v);
                } catch (NumberFormatException ignored) {
                }
            });
            // Each reset button captures its own 1-based skill number through fSkill, so the three
            // buttons act on different slots.
            cdResetButtons[i] = this.addRenderableWidget(Button.builder(Component.translatable("gui.reverse_mc.cooldown.reset"), b -> resetCooldownValue(fSkill)).bounds(editX, y + 33, 60, 18).build());
        }
        //
        // Bottom: Save + Close only, the toggle checkboxes sit in the right panel.
        //
        int bottomY = listBottom() + LIST_GAP;
        int gap = 8, bw1 = 92;
        // Save is centred using the fixed width from totalBottomWidth, not the button's own 92 px.
        int x = (this.width - totalBottomWidth()) / 2;
        saveButton = this.addRenderableWidget(Button.builder(Component.translatable("gui.reverse_mc.blacklist.save"), b -> saveConfig()).bounds(x, bottomY, bw1, 20).build());
        closeButton = this.addRenderableWidget(Button.builder(Component.translatable("gui.reverse_mc.config.close"), b -> onClose()).bounds(this.width - 118, this.height - 28, 102, 20).build());
    }

    /**
     * Shared by the cooldown and suitcase tabs to centre their Save button. At width 854 the
     * button starts at (854 - 100) / 2 = 377.
     */
    private int totalBottomWidth() {
        return 100;
    }

    //
    // Suitcase tab
    //
    private void initSuitcaseWidgets() {
        // Wheel adjust entry (header row, top-right)
        wheelAdjustButton = this.addRenderableWidget(Button.builder(Component.translatable("gui.reverse_mc.wheel_adjust.entry"), b -> openWheelAdjust()).bounds(this.width - H_MARGIN - 92, headerTop() + 2, 92, 20).build());
        // Only Save + Close at the bottom, the boxes handle the rest.
        int bottomY = listBottom() + LIST_GAP;
        int xc = (this.width - totalBottomWidth()) / 2;
        saveButton = this.addRenderableWidget(Button.builder(Component.translatable("gui.reverse_mc.blacklist.save"), b -> saveConfig()).bounds(xc, bottomY, 92, 20).build());
        closeButton = this.addRenderableWidget(Button.builder(Component.translatable("gui.reverse_mc.config.close"), b -> onClose()).bounds(this.width - 118, this.height - 28, 102, 20).build());
    }

    /** Opens the wheel-adjust screen with this screen as its parent. */
    private void openWheelAdjust() {
        playClickSound();
        // Passes this instance as the parent, so the drafts held here remain in memory if that
        // screen switches back to it.
        Minecraft.getInstance().setScreen(new WheelAdjustScreen(this));
    }

    // Per-skill slider, seconds edit box and reset button.
    private final CooldownSlider[] cdSliders = new CooldownSlider[3];
    private final EditBox[] cdEditBoxes = new EditBox[3];
    private final Button[] cdResetButtons = new Button[3];

    /**
     * 70 + 24 + 4 = 98, the same y as the search row, so the first skill row lines up with the
     * weapon search box.
     */
    private int cdRowTop() {
        return headerTop() + HEADER_H + 4;
    }

    // ==============================
    // Filtering
    // ==============================
    private void applyFilters() {
        // Rebuilds both panel lists from allBlocks in its sorted order. Each block lands in
        // exactly one panel, chosen by its membership in workingSet.
        leftFiltered.clear();
        rightFiltered.clear();
        // A null box, before the blacklist tab has built its widgets, counts as an empty query
        // that matches everything.
        String lq = leftSearch == null ? "" : leftSearch.getValue().toLowerCase(Locale.ROOT);
        String rq = rightSearch == null ? "" : rightSearch.getValue().toLowerCase(Locale.ROOT);
        for (Block b : allBlocks) {
            ResourceLocation key = BuiltInRegistries.BLOCK.getKey(b);
            boolean selected = workingSet.contains(key);
            if (selected) {
                // A block matches on a case-insensitive substring of either its full id or its
                // localised name. For example, the query oak matches minecraft:oak_log through the
                // id, and also any block whose display name contains it.
                if (rq.isEmpty() || key.toString().toLowerCase(Locale.ROOT).contains(rq) || localizedName(b).toLowerCase(Locale.ROOT).contains(rq)) rightFiltered.add(b);
            } else if (lq.isEmpty() || key.toString().toLowerCase(Locale.ROOT).contains(lq) || localizedName(b).toLowerCase(Locale.ROOT).contains(lq)) leftFiltered.add(b);
        }
        // The lists may have shrunk, so the scroll offsets are pulled back into range.
        clampScrolls();
    }

    private String localizedName(Block b) {
        return nameCache.computeIfAbsent(BuiltInRegistries.BLOCK.getKey(b), k -> b.getName().getString());
    }

    private void selectAll() {
        // Adds only what the left panel currently shows. With a search active, only the matching
        // blocks are blacklisted.
        for (Block b : leftFiltered) workingSet.add(BuiltInRegistries.BLOCK.getKey(b));
        applyFilters();
    }

    private void deselectAll() {
        // Removes only the right panel's visible matches, mirroring selectAll.
        for (Block b : rightFiltered) workingSet.remove(BuiltInRegistries.BLOCK.getKey(b));
        applyFilters();
    }

    /**
     * Commits all drafts to the configs, saves them and shows the saved toast.
     */
    private void saveConfig() {
        // The blacklist is saved first, then cooldowns, then suitcase flags. Each config gets its
        // own save call after all of its setters have run.
        BlockBlacklist.save(workingSet);
        // Push every weapon's cd drafts to config
        for (Map.Entry<String, int[]> e : cooldownDraft.entrySet()) {
            int[] arr = e.getValue();
            // Zero slots mean unset and are skipped, which leaves that skill's configured value
            // untouched. setCooldownDraftTicks keeps every slot it writes at 1 or more.
            for (int i = 0; i < 3; i++) if (arr[i] > 0) SkillCooldownConfig.setCooldownTicks(e.getKey(), i + 1, arr[i]);
        }
        for (Map.Entry<String, Boolean> e : lockPlayerDraft.entrySet()) {
            SkillCooldownConfig.setLockPlayer(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, Boolean> e : unlimitedChargeDraft.entrySet()) {
            SkillCooldownConfig.setUnlimitedCharge(e.getKey(), e.getValue());
        }
        // A single save after all the setters have run, instead of one save per weapon.
        SkillCooldownConfig.save();
        commitSuitcaseDraft();
        // Keeps the toast visible for one second from now; render compares the clock against this
        // deadline.
        saveToastUntil = System.currentTimeMillis() + 1000L;
    }

    // Writes the suitcase drafts into SuitcaseWorldConfig and saves it
    private void commitSuitcaseDraft() {
        SuitcaseWorldConfig.setNoStorm(draftNoStorm);
        SuitcaseWorldConfig.setMobInvincible(draftMobInvincible);
        SuitcaseWorldConfig.setPlayerInvincible(draftPlayerInvincible);
        // Rain immunity is written as on exactly when a player is picked, whatever
        // draftPlayerRainImmune holds. Choosing the none entry clears the UUID and so turns it
        // off.
        SuitcaseWorldConfig.setPlayerRainImmune(!draftImmunePlayerUUID.isEmpty());
        SuitcaseWorldConfig.setImmunePlayer(draftImmunePlayerUUID, draftImmunePlayerName);
        SuitcaseWorldConfig.setSuitcaseCooldownEnabled(draftSuitcaseCooldown);
        // Mob spawning is on whenever any spawn type is checked
        SuitcaseWorldConfig.setSpawnMobsEnabled(draftSpawnHostile || draftSpawnNeutral || draftSpawnCreature);
        SuitcaseWorldConfig.setSpawnHostile(draftSpawnHostile);
        SuitcaseWorldConfig.setSpawnNeutral(draftSpawnNeutral);
        SuitcaseWorldConfig.setSpawnCreature(draftSpawnCreature);
        SuitcaseWorldConfig.setStormBlockFloat(draftStormBlockFloat);
        SuitcaseWorldConfig.setStructureFloatEnabled(draftStructureFloatEnabled);
        SuitcaseWorldConfig.setStructureFloatBreak(draftStructureFloatBreak);
        SuitcaseWorldConfig.save();
    }

    // Suitcase rows geometry
    private int suitcaseRowTop() {
        // 70 + 24 + 8 = 102. The yes/no rows sit at 102, 136 and 170, the player row at 204, then
        // cooldown at 242, spawn at 276, storm float at 310, structure float at 344 and break at
        // 378.
        return headerTop() + HEADER_H + 8;
    }

    private int suitcaseRowH() {
        return 34;
    }

    private int suitcasePlayerRowH() {
        return 38; // Player selector row is taller (18px head + name + padding)
    }

    private int suitcaseCooldownRowY() {
        // Three 34 px rows plus the 38 px player row: 102 + 102 + 38 = 242. Every later row chains
        // 34 px from here.
        return suitcaseRowTop() + 3 * suitcaseRowH() + suitcasePlayerRowH();
    }

    private int suitcaseSpawnRowY() {
        return suitcaseCooldownRowY() + suitcaseRowH();
    }

    private int suitcaseStormFloatRowY() {
        return suitcaseSpawnRowY() + suitcaseRowH();
    }

    private int suitcaseStructureFloatRowY() {
        return suitcaseStormFloatRowY() + suitcaseRowH();
    }

    private int suitcaseBreakRowY() {
        return suitcaseStructureFloatRowY() + suitcaseRowH();
    }

    private int suitcaseBoxW() {
        return 44;
    }

    private int suitcaseBoxH() {
        return 20;
    }

    private int suitcaseYesX() {
        // The yes box starts at width - 120. At width 854 it is at 734, the no box at 786, and the
        // pair ends at 830.
        return this.width - H_MARGIN - suitcaseBoxW() * 2 - 8 - 8;
    }   // 8px right margin

    private int suitcaseNoX() {
        return suitcaseYesX() + suitcaseBoxW() + 8;
    }

    private boolean suitcaseBoxHovered(int x, int y, double mouseX, double mouseY) {
        // Half-open rectangle test over the 44 x 20 box, so adjacent yes and no boxes never both
        // report a hit.
        return mouseX >= x && mouseX < x + suitcaseBoxW() && mouseY >= y && mouseY < y + suitcaseBoxH();
    }

    /** Yes/no box: accent border and bright text when it matches the current value, lighter fill on hover. */
    private void drawYesNoBox(GuiGraphics g, int x, int y, boolean currentValue, boolean isYes, int mouseX, int mouseY) {
        // A box is active when its own answer equals the current value, so exactly one of each
        // yes/no pair is active.
        boolean active = currentValue == isYes;
        boolean hovered = suitcaseBoxHovered(x, y, mouseX, mouseY);

        // The base fill depends on hover. An active box that is not hovered gets a second fill on
        // top, so the hover tint takes precedence over the active tint.
        g.fill(x, y, x + suitcaseBoxW(), y + suitcaseBoxH(), hovered ? -14011576 : -15460320);

        if (active && !hovered) {
            g.fill(x, y, x + suitcaseBoxW(), y + suitcaseBoxH(), -14800354);
        }

        // The border is chosen by priority: active first, then hovered, then the plain panel
        // border.
        int border = active ? ACCENT : (hovered ? -10851182 : PANEL_BORDER);
        g.fill(x, y, x + suitcaseBoxW(), y + 1, border);
        g.fill(x, y + suitcaseBoxH() - 1, x + suitcaseBoxW(), y + suitcaseBoxH(), border);
        g.fill(x, y, x + 1, y + suitcaseBoxH(), border);
        g.fill(x + suitcaseBoxW() - 1, y, x + suitcaseBoxW(), y + suitcaseBoxH(), border);

        String text = Component.translatable(isYes ? "gui.reverse_mc.suitcase.yes" : "gui.reverse_mc.suitcase.no").getString();
        int color = active ? -1515440 : (hovered ? -2562817 : TEXT_DIM);
        // Centred vertically assuming 8 px text: (20 - 8) / 2 = 6 px from the top.
        g.drawCenteredString(this.font, text, x + suitcaseBoxW() / 2, y + (suitcaseBoxH() - 8) / 2, color);
    }

    private void playClickSound() {
        // Hand-tested hit areas are not widgets, so they play the UI click sound themselves.
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
    }

    //
    // Cooldown tab, item list selection
    //
    private void applyCooldownFilter() {
        // Filters by weapon id or hover name, case-insensitive. The selected weapon stays selected
        // even when the filter hides it from the list.
        cooldownFiltered.clear();
        String q = cooldownSearch == null ? "" : cooldownSearch.getValue().toLowerCase(Locale.ROOT);
        for (SkillWeaponItem item : cooldownItems) {
            String id = item.skillWeaponId();
            String name = itemName(item).toLowerCase(Locale.ROOT);
            if (!q.isEmpty() && !id.toLowerCase(Locale.ROOT).contains(q) && !name.contains(q)) continue;
            cooldownFiltered.add(item);
        }
        clampCooldownScroll();
    }

    private String itemName(SkillWeaponItem item) {
        // Builds a fresh one-item stack on each call just to read its hover name. It runs for each
        // visible row every frame and for each weapon on every filter pass.
        return new ItemStack(asItem(item)).getHoverName().getString();
    }

    /**
     * Returns the draft slot when it is positive, otherwise the weapon's base ticks. An unset
     * slot, or a skill number outside 1 to 3, therefore reads the base value.
     */
    private int cooldownDraftTicks(SkillWeaponItem weapon, int skillId) {
        int[] arr = cooldownDraft.get(weapon.skillWeaponId());
        if (arr != null && skillId >= 1 && skillId <= 3 && arr[skillId - 1] > 0) return arr[skillId - 1];
        return weapon.baseCooldownTicks(skillId);
    }

    private void setCooldownDraftTicks(String weaponId, int skillId, int ticks) {
        // Creates a zeroed array for a weapon that has no draft yet, so its other two skills stay
        // unset. Ticks below 1 are raised to 1, so the slot always counts as set.
        int[] arr = cooldownDraft.computeIfAbsent(weaponId, k -> new int[3]);
        if (skillId >= 1 && skillId <= 3) arr[skillId - 1] = Math.max(1, ticks);
    }

    // Clamps seconds to 1..200, rounds to whole seconds and stores them as ticks (* 20).
    private void applyCooldownValue(int skill, double seconds) {
        double v = Math.max(SkillCooldownConfig.MIN_SECONDS, Math.min(SkillCooldownConfig.MAX_SECONDS, seconds));
        // Seconds are rounded before conversion. For example, 100.5 s rounds to 101 and is stored
        // as 2020 ticks.
        int whole = (int) Math.round(v);
        // Writes under the selected weapon; every caller is a widget that exists only while a
        // weapon is shown.
        setCooldownDraftTicks(selectedCooldownItem.skillWeaponId(), skill, whole * 20);
    }

    private void resetCooldownValue(int skill) {
        // Stores the weapon's base ticks as an explicit draft, so Save writes the base value
        // instead of leaving the skill unset. A base of 100 ticks, for example, appears as 5 in
        // the edit box.
        int baseTicks = selectedCooldownItem.baseCooldownTicks(skill);
        setCooldownDraftTicks(selectedCooldownItem.skillWeaponId(), skill, baseTicks);
        int idx = skill - 1;
        double sec = baseTicks / 20.0;
        double frac = (sec - SkillCooldownConfig.MIN_SECONDS) / (SkillCooldownConfig.MAX_SECONDS - SkillCooldownConfig.MIN_SECONDS);
        // Updates the slider and box directly. setDisplayValue clamps the fraction, so a base
        // outside the config range pins the slider to one end.
        if (cdSliders[idx] != null) {
            cdSliders[idx].setDisplayValue(frac);
        }
        if (cdEditBoxes[idx] != null) {
            cdEditBoxes[idx].setValue(String.valueOf(Math.round(sec)));
        }
    }

    private boolean lockPlayerDraftValue() {
        // With no weapon, the checkbox reports checked, matching the default for a weapon without
        // a draft.
        if (selectedCooldownItem == null) return true;
        return lockPlayerDraft.getOrDefault(selectedCooldownItem.skillWeaponId(), true);
    }

    // Lock-to-player checkbox - bottom of the right panel, below the skill rows.
    private int lockPlayerCheckY() {
        // Placed below the three 62 px skill rows: 98 + 186 + 6 = 290. The unlimited-charge row
        // follows at 322.
        return cdRowTop() + 62 * 3 + 6;
    }

    // Unlimited-charge checkbox, one row below the lock-to-player checkbox.
    private int unlimitedChargeCheckY() {
        return lockPlayerCheckY() + 32;
    }

    private int lockPlayerCheckX() {
        return cdRightX() + 8;
    }

    private int lockPlayerBoxSize() {
        return 16;
    }

    private boolean lockPlayerHovered(double mouseX, double mouseY) {
        int x = lockPlayerCheckX();
        int y = lockPlayerCheckY();
        String label = Component.translatable("gui.reverse_mc.cooldown.lock_player").getString();
        int textW = this.font.width(label);
        // The hit area is the 16 px box plus a 6 px gap plus the label's width, and 20 px tall, so
        // clicking the label also toggles. drawToggleCheckbox draws the label at that same offset.
        return mouseX >= x && mouseX < x + lockPlayerBoxSize() + 6 + textW && mouseY >= y && mouseY < y + lockPlayerBoxSize() + 4;
    }

    private void drawLockPlayerCheckbox(GuiGraphics graphics, int rx, int mouseX, int mouseY) {
        boolean checked = lockPlayerDraftValue();
        boolean hovered = lockPlayerHovered(mouseX, mouseY);
        String label = Component.translatable("gui.reverse_mc.cooldown.lock_player").getString();
        drawToggleCheckbox(graphics, lockPlayerCheckX(), lockPlayerCheckY(), checked, hovered, label);
    }

    private boolean unlimitedChargeHovered(double mouseX, double mouseY) {
        int x = lockPlayerCheckX();
        int y = unlimitedChargeCheckY();
        String label = Component.translatable("gui.reverse_mc.cooldown.unlimited_charge").getString();
        int textW = this.font.width(label);
        return mouseX >= x && mouseX < x + lockPlayerBoxSize() + 6 + textW && mouseY >= y && mouseY < y + lockPlayerBoxSize() + 4;
    }

    private boolean unlimitedChargeDraftValue() {
        // With no weapon, the checkbox reports unchecked, the same default the click toggle uses.
        if (selectedCooldownItem == null) return false;
        return unlimitedChargeDraft.getOrDefault(selectedCooldownItem.skillWeaponId(), false);
    }

    private void drawUnlimitedChargeCheckbox(GuiGraphics graphics, int rx, int mouseX, int mouseY) {
        boolean checked = unlimitedChargeDraftValue();
        boolean hovered = unlimitedChargeHovered(mouseX, mouseY);
        String label = Component.translatable("gui.reverse_mc.cooldown.unlimited_charge").getString();
        drawToggleCheckbox(graphics, lockPlayerCheckX(), unlimitedChargeCheckY(), checked, hovered, label);
    }

    private void clampCooldownScroll() {
        // Keeps the weapon list scroll within 0 and the count of rows hidden below the visible
        // window.
        cooldownScroll = Math.max(0, Math.min(Math.max(0, cooldownFiltered.size() - cdVisibleRows()), cooldownScroll));
    }

    private int cdVisibleRows() {
        // Always at least one row, even when the list area is shorter than ROW_H, so scroll bounds
        // and draw loops stay sensible.
        return Math.max(1, listH() / ROW_H);
    }

    // ==============================
    // Input
    // ==============================
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The tab strip is checked first on every tab. A click on the already active tab is
        // consumed without rebuilding widgets.
        int clickedTab = tabAt(mouseX, mouseY);
        if (clickedTab >= 0) {
            if (clickedTab != tab) {
                tab = clickedTab;
                // Rebuilds widgets for the new tab. Scroll positions and drafts survive the switch
                // because they live in fields, not widgets.
                this.init();
            }
            return true;
        }
        if (tab == TAB_BLACKLIST) {
            return blacklistMouseClicked(mouseX, mouseY, button);
        } else if (tab == TAB_COOLDOWN) {
            // Cooldown item list selection
            if (button == 0 && mouseX >= cdLeftX() && mouseX < cdLeftX() + cdLeftW() && mouseY >= listTop() && mouseY < listBottom()) {
                int visual = (int) Math.floor((mouseY - listTop()) / (double) ROW_H);
                int idx = (int) Math.floor(cooldownScroll) + visual;
                if (visual >= 0 && idx >= 0 && idx < cooldownFiltered.size()) {
                    SkillWeaponItem item = cooldownFiltered.get(idx);
                    if (item != selectedCooldownItem) {
                        selectedCooldownItem = item;
                        playClickSound();
                        // The rebuild makes the sliders, edit boxes and reset handlers pick up the
                        // newly selected weapon's drafts.
                        this.init();
                    }
                    return true;
                }
            }
            // Lock-to-player checkbox (bottom-right of the cooldown tab)
            if (button == 0 && selectedCooldownItem != null && lockPlayerHovered(mouseX, mouseY)) {
                String wid = selectedCooldownItem.skillWeaponId();
                // Flips the value the checkbox shows, using the same true default as
                // lockPlayerDraftValue.
                lockPlayerDraft.put(wid, !lockPlayerDraft.getOrDefault(wid, true));
                playClickSound();
                return true;
            }
            // Unlimited-charge checkbox (below lock-to-player)
            if (button == 0 && selectedCooldownItem != null && unlimitedChargeHovered(mouseX, mouseY)) {
                String wid = selectedCooldownItem.skillWeaponId();
                // Flips unlimited charge using the false default, matching
                // unlimitedChargeDraftValue.
                unlimitedChargeDraft.put(wid, !unlimitedChargeDraft.getOrDefault(wid, false));
                playClickSound();
                return true;
            }
        } else if (tab == TAB_SUITCASE && button == 0) {
            // Rows 0-2: yes/no boxes
            for (int i = 0; i < 3; i++) {
                int y = suitcaseRowTop() + i * suitcaseRowH();
                if (suitcaseBoxHovered(suitcaseYesX(), y, mouseX, mouseY)) {
                    setSuitcaseDraftValue(i, true);
                    playClickSound();
                    return true;
                }
                if (suitcaseBoxHovered(suitcaseNoX(), y, mouseX, mouseY)) {
                    setSuitcaseDraftValue(i, false);
                    playClickSound();
                    return true;
                }
            }
            // Row 5: Suitcase cooldown - T/F
            int row5Y = suitcaseCooldownRowY();
            if (suitcaseBoxHovered(suitcaseYesX(), row5Y, mouseX, mouseY)) {
                draftSuitcaseCooldown = true;
                playClickSound();
                return true;
            }
            if (suitcaseBoxHovered(suitcaseNoX(), row5Y, mouseX, mouseY)) {
                draftSuitcaseCooldown = false;
                playClickSound();
                return true;
            }
            // Row 6: Spawn Mobs - 3 type checkboxes
            for (int i = 0; i < 3; i++) {
                // Spawn type boxes toggle their flag instead of setting it, so they behave as
                // independent checkboxes.
                if (spawnTypeBoxHovered(i, mouseX, mouseY)) {
                    toggleSpawnTypeDraft(i);
                    playClickSound();
                    return true;
                }
            }
            // Row 7: Storm block float - T/F
            int row7Y = suitcaseStormFloatRowY();
            if (suitcaseBoxHovered(suitcaseYesX(), row7Y, mouseX, mouseY)) { draftStormBlockFloat = true; playClickSound(); return true; }
            if (suitcaseBoxHovered(suitcaseNoX(), row7Y, mouseX, mouseY)) { draftStormBlockFloat = false; playClickSound(); return true; }
            // Row 8: Structure float enabled - T/F
            int row8Y = suitcaseStructureFloatRowY();
            if (suitcaseBoxHovered(suitcaseYesX(), row8Y, mouseX, mouseY)) { draftStructureFloatEnabled = true; playClickSound(); return true; }
            if (suitcaseBoxHovered(suitcaseNoX(), row8Y, mouseX, mouseY)) { draftStructureFloatEnabled = false; playClickSound(); return true; }
            // Row 9: Structure float break/drop - T/F
            int row9Y = suitcaseBreakRowY();
            if (suitcaseBoxHovered(suitcaseYesX(), row9Y, mouseX, mouseY)) { draftStructureFloatBreak = true; playClickSound(); return true; }
            if (suitcaseBoxHovered(suitcaseNoX(), row9Y, mouseX, mouseY)) { draftStructureFloatBreak = false; playClickSound(); return true; }
            // Row 4 (player selector): avatar head clicks + "none"
            int row4Y = suitcaseRowTop() + 3 * suitcaseRowH();
            int selTop = row4Y + 3;
            int listX = suitcaseYesX();
            int entryW = 52;
            int headSize = 18;
            // The none entry scrolls with the list. Players follow it at +28 px and then every 52
            // px, the same positions renderPlayerSelector draws.
            int noneX = listX - playerScrollX;
            if (mouseX >= noneX - 2 && mouseX < noneX + headSize + 2 && mouseY >= selTop - 2 && mouseY < selTop + headSize + 2) {
                draftImmunePlayerUUID = "";
                draftImmunePlayerName = "";
                playClickSound();
                return true;
            }
            ClientPacketListener conn = Minecraft.getInstance().getConnection();
            if (conn != null) {
                List<PlayerInfo> online = new ArrayList<>(conn.getOnlinePlayers());
                for (int i = 0; i < online.size(); i++) {
                    PlayerInfo info = online.get(i);
                    int x = noneX + 28 + i * entryW;
                    if (mouseX >= x - 2 && mouseX < x + headSize + 2 && mouseY >= selTop - 2 && mouseY < selTop + headSize + 2) {
                        UUID id = info.getProfile().getId();
                        String pname = info.getProfile().getName();
                        // A profile without an id leaves the draft unchanged but still consumes
                        // the click.
                        if (id != null) {
                            draftImmunePlayerUUID = id.toString();
                            draftImmunePlayerName = pname != null ? pname : "?";
                            playClickSound();
                        }
                        return true;
                    }
                }
            }
        }
        // Clicks that missed every hand-tested area fall through to the default dispatch, which
        // reaches the tab's buttons and edit boxes.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * The scrollbar is tested first, so a click on the bar is not read as a row click that would
     * move a block between panels.
     */
    private boolean blacklistMouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) {
            int bar = scrollbarHit(mouseX, mouseY);
            if (bar >= 0) {
                startScrollDrag(bar, mouseY);
                return true;
            }
            if (mouseX >= leftX() && mouseX < leftX() + panelW() && mouseY >= listTop() && mouseY < listBottom()) {
                int visual = rowAt(mouseY);
                // Scroll is floored because rows are drawn from floor(scroll). At a scroll of 3.7,
                // the top visible row is index 3.
                int idx = (int) Math.floor(leftScroll) + visual;
                if (visual >= 0 && idx >= 0 && idx < leftFiltered.size()) {
                    // Moves the clicked block to the right panel by adding it to workingSet;
                    // applyFilters then rebuilds both lists.
                    workingSet.add(BuiltInRegistries.BLOCK.getKey(leftFiltered.get(idx)));
                    playClickSound();
                    applyFilters();
                    return true;
                }
            }
            if (mouseX >= rightX() && mouseX < rightX() + panelW() && mouseY >= listTop() && mouseY < listBottom()) {
                int visual = rowAt(mouseY);
                int idx = (int) Math.floor(rightScroll) + visual;
                if (visual >= 0 && idx >= 0 && idx < rightFiltered.size()) {
                    // Removing the key sends the block back to the left panel on the rebuild.
                    workingSet.remove(BuiltInRegistries.BLOCK.getKey(rightFiltered.get(idx)));
                    playClickSound();
                    applyFilters();
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private int tabAt(double mouseX, double mouseY) {
        // The strip spans y 40 to 66. At width 854 it starts at x (854 - 480) / 2 = 187, so a
        // click at x 347 falls in tab 1. This must match renderTabs.
        if (mouseY < TITLE_H || mouseY >= TITLE_H + TAB_H) return -1;
        int tabW = 160;
        int x0 = (this.width - tabW * TAB_COUNT) / 2;
        for (int i = 0; i < TAB_COUNT; i++) {
            if (mouseX >= x0 + i * tabW && mouseX < x0 + (i + 1) * tabW) return i;
        }
        return -1;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (tab == TAB_BLACKLIST && button == 0 && draggingBar >= 0) {
            // Scroll follows the cursor relative to where the drag began, scaled so the full track
            // covers every row. With 100 rows, 10 visible and listH 308, the thumb is 30.8 px and
            // the track 277.2 px, so a 10 px drag moves about 3.2 rows.
            List<Block> list = draggingBar == 0 ? leftFiltered : rightFiltered;
            double maxScroll = Math.max(0, list.size() - visibleRows());
            double thumbH = thumbHeight(list.size());
            double track = Math.max(1.0, listH() - thumbH);
            double target = dragStartScroll + (mouseY - dragStartY) * (maxScroll / track);
            if (draggingBar == 0) leftScroll = Math.max(0, Math.min(maxScroll, target));
            else rightScroll = Math.max(0, Math.min(maxScroll, target));
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Every release ends any scrollbar drag, whatever the button or tab.
        draggingBar = -1;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (tab == TAB_COOLDOWN && mouseX >= cdLeftX() && mouseX < cdLeftX() + cdLeftW() && mouseY >= listTop() && mouseY < listBottom()) {
            // verticalAmount is positive for wheel up, so subtracting moves toward the top of the
            // list, one row per notch.
            cooldownScroll -= verticalAmount;
            clampCooldownScroll();
            return true;
        }
        if (tab == TAB_SUITCASE) {
            // The suitcase tab swallows all scroll input. Over the player selector row it scrolls
            // the player list sideways, one entry per wheel step.
            int row4Y = suitcaseRowTop() + 3 * suitcaseRowH();
            ClientPacketListener conn = Minecraft.getInstance().getConnection();
            if (conn != null && mouseY >= row4Y && mouseY < row4Y + suitcasePlayerRowH()) {
                // With the default layout the strip is 96 px wide. Five players need 28 + 260 =
                // 288 px, so the scroll stops at 192.
                int listW = (this.width - H_MARGIN) - suitcaseYesX() - 8;
                int maxScroll = Math.max(0, 28 + conn.getOnlinePlayers().size() * 52 - listW);
                // Wheel up moves back toward the none entry by one 52 px entry per notch.
                playerScrollX = Math.max(0, Math.min(maxScroll, playerScrollX - (int) Math.round(verticalAmount * 52)));
            }
            return true;
        }
        if (tab == TAB_BLACKLIST) {
            if (mouseX >= leftX() && mouseX < leftX() + panelW() && mouseY >= listTop() && mouseY < listBottom()) {
                leftScroll -= verticalAmount;
                clampScrolls();
                return true;
            }
            if (mouseX >= rightX() && mouseX < rightX() + panelW() && mouseY >= listTop() && mouseY < listBottom()) {
                rightScroll -= verticalAmount;
                clampScrolls();
                return true;
            }
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    // ==============================
    // Blacklist helpers
    // ==============================
    private int rowAt(double mouseY) {
        // The result is negative above listTop; callers reject negative rows.
        return (int) Math.floor((mouseY - listTop()) / (double) ROW_H);
    }

    private int visibleRows() {
        return Math.max(1, listH() / ROW_H);
    }

    private double thumbHeight(int count) {
        int vis = visibleRows();
        // The thumb is proportional to visible rows over total rows, clamped between 16 px and
        // listH. A count of 0 is treated as 1.
        return Math.max(16, Math.min(listH(), (double) listH() * vis / Math.max(1, count)));
    }

    private void clampScrolls() {
        // The upper bound is the number of rows that do not fit. A list shorter than the window
        // clamps to 0.
        leftScroll = Math.max(0, Math.min(Math.max(0, leftFiltered.size() - visibleRows()), leftScroll));
        rightScroll = Math.max(0, Math.min(Math.max(0, rightFiltered.size() - visibleRows()), rightScroll));
    }

    /**
     * The hit area runs from the track's left edge to 2 px from the panel edge, wider than the 4
     * px track drawn. It returns 0 for the left bar, 1 for the right and -1 otherwise. When no bar
     * is drawn, maxScroll is 0 and a drag keeps the scroll at 0.
     */
    private int scrollbarHit(double mouseX, double mouseY) {
        if (mouseY < listTop() || mouseY >= listBottom()) return -1;
        double leftBarX = leftX() + panelW() - SCROLLBAR_W - 6;
        if (mouseX >= leftBarX && mouseX < leftX() + panelW() - 2) return 0;
        double rightBarX = rightX() + panelW() - SCROLLBAR_W - 6;
        if (mouseX >= rightBarX && mouseX < rightX() + panelW() - 2) return 1;
        return -1;
    }

    /**
     * -1 while idle, otherwise 0 or 1, matching the value scrollbarHit returns.
     */
    private int draggingBar = -1;
    private double dragStartY = 0, dragStartScroll = 0;

    private void startScrollDrag(int bar, double mouseY) {
        draggingBar = bar;
        dragStartY = mouseY;
        List<Block> list = bar == 0 ? leftFiltered : rightFiltered;
        double maxScroll = Math.max(0, list.size() - visibleRows());
        double thumbH = thumbHeight(list.size());
        double track = Math.max(1.0, listH() - thumbH);
        // Click jumps the thumb centre to the cursor, then anchors the drag at that scroll position.
        double frac = (mouseY - listTop() - thumbH / 2.0) / track;
        // With listTop 124, a thumb of 30.8 and a track of 277.2, a click at y 278 gives frac (278
        // - 124 - 15.4) / 277.2 = 0.5, which is a scroll of 45 out of a maximum of 90.
        double scroll = Math.max(0, Math.min(maxScroll, frac * maxScroll));
        if (bar == 0) {
            leftScroll = scroll;
            dragStartScroll = scroll;
        } else {
            rightScroll = scroll;
            dragStartScroll = scroll;
        }
    }

    // ==============================
    // Rendering
    // ==============================
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // intentionally empty, we paint the full BG in render() directly
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int gw = this.width;
        int gh = this.height;
        graphics.fill(0, 0, gw, gh, BG);
        graphics.fill(0, 0, gw, TITLE_H, TITLE_BAR);
        // A 2 px accent line along the bottom edge of the title bar.
        graphics.fill(0, TITLE_H - 2, gw, TITLE_H, ACCENT);
        String title = tab == TAB_BLACKLIST ? Component.translatable("gui.reverse_mc.blacklist.title").getString() : tab == TAB_COOLDOWN ? Component.translatable("gui.reverse_mc.cooldown.title").getString() : Component.translatable("gui.reverse_mc.suitcase.title").getString();
        int titleX = (gw - this.font.width(title)) / 2;
        graphics.drawString(this.font, title, titleX, 16, TEXT_TITLE, false);
        // Two short rules, 46 px long, flank the title and keep 14 px clear of its text.
        graphics.fill(titleX - 60, TITLE_H / 2 - 1, titleX - 14, TITLE_H / 2, ACCENT_DARK);
        graphics.fill(titleX + this.font.width(title) + 14, TITLE_H / 2 - 1, titleX + this.font.width(title) + 60, TITLE_H / 2, ACCENT_DARK);
        renderTabs(graphics, mouseX, mouseY);
        if (tab == TAB_BLACKLIST) renderBlacklist(graphics, mouseX, mouseY);
        else if (tab == TAB_COOLDOWN) renderCooldown(graphics, mouseX, mouseY);
        else renderSuitcase(graphics, mouseX, mouseY);
        // "Saved" toast (screen centre, shown for one second after saving)
        if (saveToastUntil > 0) {
            // The toast is drawn before widgets, so buttons under its box still render on top of
            // it.
            long now = System.currentTimeMillis();
            if (now < saveToastUntil) {
                String msg = Component.translatable("gui.reverse_mc.config.saved").getString();
                int tw = this.font.width(msg);
                int bx = (this.width - tw) / 2 - 16;
                int by = this.height / 2 - 14;
                int bw = tw + 32, bh = 28;
                graphics.fill(bx, by, bx + bw, by + bh, 0xC8000000);
                graphics.fill(bx, by, bx + bw, by + 1, ACCENT);
                graphics.fill(bx, by + bh - 1, bx + bw, by + bh, ACCENT);
                graphics.fill(bx, by, bx + 1, by + bh, ACCENT);
                graphics.fill(bx + bw - 1, by, bx + bw, by + bh, ACCENT);
                graphics.drawCenteredString(this.font, msg, this.width / 2, by + (bh - 8) / 2, -1515440);
            } else {
                saveToastUntil = -1;
            }
        }
        // Called after the custom painting, so buttons, sliders and edit boxes appear above the
        // panels.
        super.render(graphics, mouseX, mouseY, partialTick);
        drawSearchHints(graphics);
    }

    private void drawSearchHints(GuiGraphics graphics) {
        if (tab != TAB_BLACKLIST) return;
        // The hint shows only while the box is empty and unfocused, so it vanishes as soon as the
        // user clicks in.
        if (leftSearch != null && leftSearch.getValue().isEmpty() && !leftSearch.isFocused()) {
            graphics.drawString(this.font, Component.translatable("gui.reverse_mc.blacklist.search_hint"), leftSearch.getX() + 4, leftSearch.getY() + 5, 0x808080, false);
        }
        if (rightSearch != null && rightSearch.getValue().isEmpty() && !rightSearch.isFocused()) {
            graphics.drawString(this.font, Component.translatable("gui.reverse_mc.blacklist.search_hint"), rightSearch.getX() + 4, rightSearch.getY() + 5, 0x808080, false);
        }
    }

    private void renderTabs(GuiGraphics graphics, int mouseX, int mouseY) {
        int tabW = 160;
        // Uses the same 160 px tab width and centring as tabAt, so each drawn tab matches its
        // click area.
        int x0 = (this.width - tabW * TAB_COUNT) / 2;
        int y = TITLE_H;
        String[] labels = {Component.translatable("gui.reverse_mc.blacklist.title").getString(), Component.translatable("gui.reverse_mc.cooldown.title").getString(), Component.translatable("gui.reverse_mc.suitcase.title").getString()};
        for (int i = 0; i < TAB_COUNT; i++) {
            int bx = x0 + i * tabW;
            boolean active = tab == i;
            graphics.fill(bx, y, bx + tabW, y + TAB_H, active ? TAB_ACTIVE : TAB_INACTIVE);
            graphics.fill(bx, y + TAB_H - 1, bx + tabW, y + TAB_H, active ? ACCENT : PANEL_BORDER);
            int lx = bx + (tabW - this.font.width(labels[i])) / 2;
            graphics.drawString(this.font, labels[i], lx, y + 9, active ? TEXT_TITLE : TEXT_DIM, false);
        }
    }

    private void renderBlacklist(GuiGraphics graphics, int mouseX, int mouseY) {
        int gw = this.width;
        // Both panels share one renderer; the final flag picks the header, tints and the plus or
        // minus badge.
        renderPanel(graphics, leftX(), panelW(), leftFiltered, leftScroll, mouseX, mouseY, false);
        renderPanel(graphics, rightX(), panelW(), rightFiltered, rightScroll, mouseX, mouseY, true);
        // The status line shows the blacklist size, the total block count and the two filtered
        // counts, passed as format arguments to the translation.
        String status = Component.translatable("gui.reverse_mc.blacklist.status", workingSet.size(), allBlocks.size(), leftFiltered.size(), rightFiltered.size()).getString();
        graphics.drawString(this.font, status, H_MARGIN, listBottom() + LIST_GAP, TEXT_DIM, false);
    }

    private void renderPanel(GuiGraphics graphics, int x, int w, List<Block> list, double scroll, int mouseX, int mouseY, boolean isSelectedPanel) {
        int right = x + w;
        int listBottom = listBottom();
        // Panel frame
        graphics.fill(x - 1, listTop() - 1, right + 1, listBottom + 1, PANEL_BORDER);
        // Panel header: title + entry count badge
        String headerKey = isSelectedPanel ? "gui.reverse_mc.blacklist.selected" : "gui.reverse_mc.blacklist.unselected";
        String header = Component.translatable(headerKey).getString();
        graphics.drawString(this.font, header, x + 6, headerTop() + 6, TEXT_TITLE, false);
        String badge = "" + list.size();
        // The count badge is right-aligned 6 px from the panel edge and sized to the digit
        // string's width.
        int badgeX = right - 6 - this.font.width(badge);
        graphics.fill(badgeX - 5, headerTop() + 4, right - 6, headerTop() + 15, isSelectedPanel ? -14796248 : -14012870);
        graphics.drawString(this.font, badge, badgeX, headerTop() + 5, isSelectedPanel ? SELECTED_ACCENT : TEXT_DIM, false);
        graphics.fill(x, headerTop() + HEADER_H - 1, right, headerTop() + HEADER_H - 1, PANEL_BORDER);
        // The scissor clips rows to the list area, so the extra partial row cannot spill into the
        // buttons below.
        graphics.enableScissor(x, listTop(), right, listBottom);
        int first = (int) Math.floor(scroll);
        int visible = visibleRows();
        // Draws one extra row to cover a partly visible row at the bottom. Rows snap to whole
        // positions because the fractional part of the scroll is dropped.
        for (int i = first; i < first + visible + 1 && i < list.size(); i++) {
            int y = listTop() + (i - first) * ROW_H;
            if (y >= listBottom) break;
            drawRow(graphics, x, right, y, list.get(i), mouseX, mouseY, isSelectedPanel, i);
        }
        graphics.disableScissor();
        // Scrollbar
        if (list.size() > visible) {
            graphics.fill(right - SCROLLBAR_W - 6, listTop(), right - SCROLLBAR_W - 2, listBottom, SCROLL_TRACK);
            double maxScroll = Math.max(0, list.size() - visible);
            double thumbH = thumbHeight(list.size());
            double track = Math.max(1.0, listH() - thumbH);
            // The thumb top maps scroll linearly onto the track. For example, a scroll of 45 out
            // of 90 with a 277.2 px track puts it 138.6 px below listTop.
            double barY = listTop() + track * (maxScroll <= 0 ? 0 : scroll / maxScroll);
            graphics.fill(right - SCROLLBAR_W - 6, (int) barY, right - SCROLLBAR_W - 2, (int) (barY + thumbH), SCROLL_THUMB);
            graphics.fill(right - SCROLLBAR_W - 5, (int) barY, right - SCROLLBAR_W - 3, (int) (barY + thumbH), ACCENT_DARK);
        }
    }

    private void drawRow(GuiGraphics graphics, int x, int right, int y, Block b, int mouseX, int mouseY, boolean isSelectedPanel, int index) {
        ResourceLocation key = BuiltInRegistries.BLOCK.getKey(b);
        boolean hovered = mouseX >= x && mouseX < right && mouseY >= y && mouseY < y + ROW_H;
        // Row background: alternating tint, selection tint, hover tint, separator line.
        if ((index & 1) == 1) graphics.fill(x, y, right, y + ROW_H, ROW_ALT);
        if (isSelectedPanel) graphics.fill(x, y, right, y + ROW_H, SELECTED_ROW);
        if (hovered) graphics.fill(x, y, right, y + ROW_H, HOVER_ROW);
        graphics.fill(x, y + ROW_H - 1, right, y + ROW_H, ROW_SEPARATOR);
        // Item icon
        int iconX = x + 8, iconY = y + 7;
        // A block without an item form gives an empty stack and is drawn as a grey square instead.
        ItemStack icon = new ItemStack(b);
        if (!icon.isEmpty()) graphics.renderItem(icon, iconX, iconY);
        else graphics.fill(iconX, iconY, iconX + 16, iconY + 16, 0xFF404040);
        // A border value of 0 means no icon border: unselected rows that are not hovered.
        int border = hovered ? HOVER_ICON_BORDER : (isSelectedPanel ? SELECTED_ICON_BORDER : 0);
        if (border != 0) {
            graphics.fill(iconX - 1, iconY - 1, iconX + 17, iconY, border);
            graphics.fill(iconX - 1, iconY + 16, iconX + 17, iconY + 17, border);
            graphics.fill(iconX - 1, iconY - 1, iconX, iconY + 17, border);
            graphics.fill(iconX + 16, iconY - 1, iconX + 17, iconY + 17, border);
        }
        // Name + ID
        String name = localizedName(b);
        int nameX = iconX + 26;
        // 34 px are kept free on the right for the action badge. Overlong names and ids are cut to
        // fit, with room left for the dots.
        int nameMax = right - nameX - 34;
        if (this.font.width(name) > nameMax) name = this.font.plainSubstrByWidth(name, Math.max(8, nameMax - 3)) + "...";
        int nameColor = isSelectedPanel ? SELECTED_ACCENT : TEXT_NAME;
        graphics.drawString(this.font, name, nameX, y + 3, nameColor, false);
        String id = key.toString();
        if (this.font.width(id) > nameMax) id = this.font.plainSubstrByWidth(id, Math.max(8, nameMax - 3)) + "...";
        graphics.drawString(this.font, id, nameX, y + 16, TEXT_DIM, false);
        // Action badge on right
        String op = isSelectedPanel ? "-" : "+";
        int opX = right - 26;
        int opColor = isSelectedPanel ? BADGE_REMOVE : BADGE_ADD;
        graphics.fill(opX, y + 10, opX + 14, y + 24, 0x22000000);
        graphics.drawString(this.font, op, opX + 4, y + 12, opColor, false);
    }

    //
    // Cooldown rendering - two panels (weapon list + skill icons and toggles)
    //
    private void renderCooldown(GuiGraphics graphics, int mouseX, int mouseY) {
        // The left panel mirrors the blacklist panel without a scrollbar. The right panel shows
        // the selected weapon's name, skill icons and the two toggles, while its sliders and boxes
        // are drawn as widgets by super.render.
        int listBottom = listBottom();
        // Left panel: weapon list + search
        int lx = cdLeftX(), lw = cdLeftW(), right = lx + lw;
        graphics.fill(lx - 1, listTop() - 1, right + 1, listBottom + 1, PANEL_BORDER);
        String header = Component.translatable("gui.reverse_mc.cooldown.weapons").getString();
        graphics.drawString(this.font, header, lx + 6, headerTop() + 6, TEXT_TITLE, false);
        graphics.fill(lx, headerTop() + HEADER_H - 1, right, headerTop() + HEADER_H - 1, PANEL_BORDER);
        graphics.enableScissor(lx, listTop(), right, listBottom);
        int first = (int) Math.floor(cooldownScroll);
        int visible = cdVisibleRows();
        // Uses the same floor-and-one-extra-row scheme as renderPanel, clipped by the scissor.
        for (int i = first; i < first + visible + 1 && i < cooldownFiltered.size(); i++) {
            int y = listTop() + (i - first) * ROW_H;
            if (y >= listBottom) break;
            drawCooldownItemRow(graphics, lx, right, y, cooldownFiltered.get(i), mouseX, mouseY);
        }
        graphics.disableScissor();
        if (cooldownSearch != null && cooldownSearch.getValue().isEmpty() && !cooldownSearch.isFocused())
            graphics.drawString(this.font, Component.translatable("gui.reverse_mc.cooldown.search_hint"), cooldownSearch.getX() + 4, cooldownSearch.getY() + 5, 0x808080, false);
        // Right panel: selected weapon name, skill icons, toggles
        int rx = cdRightX(), rw = cdRightW();
        // With no weapon selected, the header is blank and no icons or toggles are drawn.
        String name = selectedCooldownItem != null ? itemName(selectedCooldownItem) : "";
        graphics.drawString(this.font, name, rx + 6, headerTop() + 6, TEXT_TITLE, false);
        graphics.fill(rx, headerTop() + HEADER_H - 1, rx + rw, headerTop() + HEADER_H - 1, PANEL_BORDER);

        // Draw the skill icon to the left of each cooldown slider (aligned to slider row center)
        if (selectedCooldownItem != null) {
            for (int i = 0; i < 3; i++) {
                // This geometry repeats initCooldownWidgets exactly, so each icon ends where its
                // slider begins.
                int y = cdRowTop() + i * 62;
                int iconH = 40;
                int iconW = Math.max(16, (int) Math.round((double) (iconH * cooldownSkillIconW(i)) / cooldownSkillIconH(i)));
                int iconX = rx + 8;
                int iconY = y + 18 - iconH / 2;

                ResourceLocation tex = cooldownSkillIcon(i);
                // Draws the whole texture, from (0, 0) at its full size, scaled into the iconW x
                // iconH box.
                graphics.blit(tex, iconX, iconY, iconW, iconH, 0.0F, 0.0F, cooldownSkillIconW(i), cooldownSkillIconH(i), cooldownSkillIconW(i), cooldownSkillIconH(i));
            }
            drawLockPlayerCheckbox(graphics, rx, mouseX, mouseY);
            drawUnlimitedChargeCheckbox(graphics, rx, mouseX, mouseY);
        }
    }

    // ==============================
    // Suitcase rendering
    // ==============================
    private void renderSuitcase(GuiGraphics graphics, int mouseX, int mouseY) {
        // The panel frame spans the full width between the margins, from just below the header
        // down to listBottom.
        int sx = H_MARGIN;
        int sw = this.width - H_MARGIN * 2;
        int top = headerTop() + HEADER_H + 4;
        int right = sx + sw;
        // Panel frame behind all rows
        graphics.fill(sx - 1, top - 1, right + 1, listBottom() + 1, PANEL_BORDER);
        // Header strip label
        String header = Component.translatable("gui.reverse_mc.suitcase.title").getString();
        graphics.drawString(this.font, header, sx + 6, headerTop() + 6, TEXT_TITLE, false);
        graphics.fill(sx, headerTop() + HEADER_H - 1, right, headerTop() + HEADER_H - 1, PANEL_BORDER);
        String[] labels = {
                Component.translatable("gui.reverse_mc.suitcase.no_storm").getString(),
                Component.translatable("gui.reverse_mc.suitcase.mob_invincible").getString(),
                Component.translatable("gui.reverse_mc.suitcase.player_invincible").getString()
        };
        for (int i = 0; i < 3; i++) {
            // The yes/no rows are drawn from the same rowTop + i * 34 formula the click loop uses.
            int y = suitcaseRowTop() + i * suitcaseRowH();
            graphics.drawString(this.font, labels[i], sx + 20, y + 8, TEXT_NAME, false);
            boolean value = suitcaseDraftValue(i);
            drawYesNoBox(graphics, suitcaseYesX(), y, value, true, mouseX, mouseY);
            drawYesNoBox(graphics, suitcaseNoX(), y, value, false, mouseX, mouseY);
        }
        // Row 4: Player rain immunity - online player head selector
        int row4Y = suitcaseRowTop() + 3 * suitcaseRowH();
        graphics.drawString(this.font, Component.translatable("gui.reverse_mc.suitcase.player_rain_immune").getString(),
                sx + 20, row4Y + 4, TEXT_NAME, false);
        // The selector starts at the yes box's x, so it lines up with the yes/no column above and
        // below it.
        renderPlayerSelector(graphics, suitcaseYesX(), right, row4Y, mouseX, mouseY);
        // Row 5: Suitcase cooldown
        int row5Y = suitcaseCooldownRowY();
        graphics.drawString(this.font, Component.translatable("gui.reverse_mc.suitcase.cooldown").getString(),
                sx + 20, row5Y + 6, TEXT_NAME, false);
        drawYesNoBox(graphics, suitcaseYesX(), row5Y, draftSuitcaseCooldown, true, mouseX, mouseY);
        drawYesNoBox(graphics, suitcaseNoX(), row5Y, draftSuitcaseCooldown, false, mouseX, mouseY);
        // Row 6: Spawn Mobs - label + 3 checkboxes (Hostile/Neutral/Creature)
        int row6Y = suitcaseSpawnRowY();
        graphics.drawString(this.font, Component.translatable("gui.reverse_mc.suitcase.spawn_mobs").getString(),
                sx + 20, row6Y + 6, TEXT_NAME, false);
        // 3 compact checkboxes [x] Label on the same row
        for (int i = 0; i < 3; i++) {
            // Spawn type checkboxes read and toggle the three spawn drafts independently.
            boolean checked = spawnTypeDraftValue(i);
            boolean hovered = spawnTypeBoxHovered(i, mouseX, mouseY);
            drawToggleCheckbox(graphics, spawnTypeBoxX(i), row6Y + 6, checked, hovered, spawnTypeLabel(i));
        }
        // Row 7: Storm block float
        int row7Y = suitcaseStormFloatRowY();
        graphics.drawString(this.font, Component.translatable("gui.reverse_mc.suitcase.storm_block_float").getString(),
                sx + 20, row7Y + 8, TEXT_NAME, false);
        drawYesNoBox(graphics, suitcaseYesX(), row7Y, draftStormBlockFloat, true, mouseX, mouseY);
        drawYesNoBox(graphics, suitcaseNoX(), row7Y, draftStormBlockFloat, false, mouseX, mouseY);
        // Row 8: Structure float enabled
        int row8Y = suitcaseStructureFloatRowY();
        graphics.drawString(this.font, Component.translatable("gui.reverse_mc.suitcase.structure_float_enabled").getString(),
                sx + 20, row8Y + 8, TEXT_NAME, false);
        drawYesNoBox(graphics, suitcaseYesX(), row8Y, draftStructureFloatEnabled, true, mouseX, mouseY);
        drawYesNoBox(graphics, suitcaseNoX(), row8Y, draftStructureFloatEnabled, false, mouseX, mouseY);
        // Row 9: Structure float break/drop
        int row9Y = suitcaseBreakRowY();
        graphics.drawString(this.font, Component.translatable("gui.reverse_mc.suitcase.structure_float_break").getString(),
                sx + 20, row9Y + 8, TEXT_NAME, false);
        drawYesNoBox(graphics, suitcaseYesX(), row9Y, draftStructureFloatBreak, true, mouseX, mouseY);
        drawYesNoBox(graphics, suitcaseNoX(), row9Y, draftStructureFloatBreak, false, mouseX, mouseY);
    }

    /** Renders an online-player head selector inline at the given row. */
    private void renderPlayerSelector(GuiGraphics graphics, int startX, int right, int rowY, int mouseX, int mouseY) {
        // Does nothing without a client connection; mouseClicked and mouseScrolled make the same
        // check before touching the player list.
        ClientPacketListener conn = Minecraft.getInstance().getConnection();
        if (conn == null) return;
        List<PlayerInfo> players = new ArrayList<>(conn.getOnlinePlayers());
        int listX = startX;
        int listW = right - listX - 8; // Small right margin
        int entryW = 52;
        int headSize = 18;
        int top = rowY + 3;
        // "None" option at the start (scrolls with the list)
        int noneX = listX - playerScrollX;
        // The none entry is highlighted whenever no UUID is drafted.
        boolean noneSelected = draftImmunePlayerUUID.isEmpty();
        boolean noneHovered = mouseX >= noneX - 2 && mouseX < noneX + headSize + 2 && mouseY >= top - 2 && mouseY < top + headSize + 2;
        int noneBorder = noneSelected ? ACCENT : (noneHovered ? -10851182 : PANEL_BORDER);
        graphics.fill(noneX - 2, top - 2, noneX + headSize + 2, top + headSize + 2, noneBorder);
        graphics.fill(noneX - 1, top - 1, noneX + headSize + 1, top + headSize + 1, TITLE_BAR);
        graphics.drawCenteredString(this.font, "无", noneX + headSize / 2, top + (headSize - 8) / 2, noneSelected ? -1515440 : TEXT_DIM);
        // Player entries
        for (int i = 0; i < players.size(); i++) {
            PlayerInfo info = players.get(i);
            int x = noneX + 28 + i * entryW;
            // Entries that lie entirely outside the strip are skipped; partly visible ones are
            // still drawn.
            if (x + headSize + 2 < listX || x - 2 > listX + listW) continue;
            UUID id = info.getProfile().getId();
            String name = info.getProfile().getName();
            String uuidStr = id != null ? id.toString() : "";
            // Selection is matched by UUID string. A profile without an id compares as empty, so
            // it is never shown as selected.
            boolean selected = uuidStr.equals(draftImmunePlayerUUID);
            boolean hovered = mouseX >= x - 2 && mouseX < x + headSize + 2 && mouseY >= top - 2 && mouseY < top + headSize + 2;
            int border = selected ? ACCENT : (hovered ? -10851182 : PANEL_BORDER);
            graphics.fill(x - 2, top - 2, x + headSize + 2, top + headSize + 2, border);
            graphics.fill(x - 1, top - 1, x + headSize + 1, top + headSize + 1, TITLE_BAR);
            // Player head from skin (8x8 face + 8x8 overlay from 64x64 skin)
            ResourceLocation skin = info.getSkin().texture();
            graphics.blit(skin, x, top, headSize, headSize, 8.0F, 8.0F, 8, 8, 64, 64);
            // Blending is enabled only for the overlay layer, so its transparent pixels let the
            // face drawn underneath show through.
            RenderSystem.enableBlend();
            graphics.blit(skin, x, top, headSize, headSize, 40.0F, 8.0F, 8, 8, 64, 64);
            RenderSystem.disableBlend();
            // Name below head
            String displayName = name != null ? name : "?";
            // Names wider than 48 px are cut to 42 px and followed by two dots.
            if (this.font.width(displayName) > entryW - 4) {
                displayName = this.font.plainSubstrByWidth(displayName, entryW - 10) + "..";
            }
            graphics.drawCenteredString(this.font, displayName, x + headSize / 2, top + headSize + 3, selected ? -1515440 : TEXT_DIM);
        }
    }

    private void drawCooldownItemRow(GuiGraphics graphics, int x, int right, int y, SkillWeaponItem item, int mouseX, int mouseY) {
        // Selection is compared by identity, since the list holds the registry's own item
        // instances.
        boolean selected = item == selectedCooldownItem;
        boolean hovered = mouseX >= x && mouseX < right && mouseY >= y && mouseY < y + ROW_H;
        if (selected) graphics.fill(x, y, right, y + ROW_H, SELECTED_ROW);
        if (hovered) graphics.fill(x, y, right, y + ROW_H, HOVER_ROW);
        graphics.fill(x, y + ROW_H - 1, right, y + ROW_H, ROW_SEPARATOR);
        int iconX = x + 8, iconY = y + 7;
        graphics.renderItem(new ItemStack(asItem(item)), iconX, iconY);
        String name = itemName(item);
        int nameColor = selected ? SELECTED_ACCENT : TEXT_NAME;
        graphics.drawString(this.font, name, iconX + 26, y + 7, nameColor, false);
        String id = item.skillWeaponId();
        graphics.drawString(this.font, id, iconX + 26, y + 18, TEXT_DIM, false);
    }

    /** Per-skill icon texture of the selected weapon, with a generic fallback. */
    private ResourceLocation cooldownSkillIcon(int skill) {
        // Maps the 0-based row to a 1-based skill: 0 becomes 1, 1 becomes 2, and any other value
        // becomes 3.
        int idx = skill == 0 ? 1 : (skill == 1 ? 2 : 3);
        if (selectedCooldownItem != null) return selectedCooldownItem.skillIconTexture(idx);
        return ResourceLocation.fromNamespaceAndPath("reverse_mc", "textures/gui/skill" + idx + ".png");
    }

    private int cooldownSkillIconW(int skill) {
        int idx = skill == 0 ? 1 : (skill == 1 ? 2 : 3);
        // Without a weapon, fixed fallback sizes are used that match the generic texture
        // dimensions; the height helper below follows the same rule.
        return selectedCooldownItem != null ? selectedCooldownItem.skillIconWidth(idx) : (idx == 3 ? 256 : 288);
    }

    private int cooldownSkillIconH(int skill) {
        int idx = skill == 0 ? 1 : (skill == 1 ? 2 : 3);
        return selectedCooldownItem != null ? selectedCooldownItem.skillIconHeight(idx) : (idx == 3 ? 436 : 376);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning true lets a single-player game pause while this screen is open.
        return true;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return true;
    }

    @Override
    public void onClose() {
        Minecraft mc = Minecraft.getInstance();
        // Clears the screen when this is the current screen, otherwise falls back to the default close.
        if (mc.screen == this) {
            mc.setScreen(null);
        } else {
            super.onClose();
        }
    }

    // ==============================
    // Inner class - cooldown slider (1..200 seconds) labelled with the skill number
    // ==============================
    private final class CooldownSlider extends AbstractSliderButton {
        /**
         * 0-based row index, used both for the label and for the cdEditBoxes slot; the skill
         * number is this plus 1.
         */
        private final int skillIdx;

        CooldownSlider(int x, int y, int w, int h, net.minecraft.network.chat.Component message, int skillIdx, double initial) {
            super(x, y, w, h, message, initial);
            this.skillIdx = skillIdx;
        }

        /** Updates the display value without triggering applyValue. */
        void setDisplayValue(double v) {
            // Writes the slider's value field directly and refreshes the label only, so no draft
            // is written as a side effect.
            this.value = Math.max(0.0, Math.min(1.0, v));
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            // The label always stays the skill number, whatever the value; the seconds are shown
            // in the edit box instead.
            this.setMessage(Component.translatable("gui.reverse_mc.cooldown.skill", skillIdx + 1));
        }

        @Override
        protected void applyValue() {
            // Maps the 0 to 1 value linearly onto the seconds range. For example, 0.5 in a 1 to
            // 200 range gives 100.5 s, which applyCooldownValue stores as 101 s.
            double sec = SkillCooldownConfig.MIN_SECONDS + this.value * (SkillCooldownConfig.MAX_SECONDS - SkillCooldownConfig.MIN_SECONDS);
            applyCooldownValue(skillIdx + 1, sec);
            if (cdEditBoxes[skillIdx] != null) {
                int tk = cooldownDraftTicks(selectedCooldownItem, skillIdx + 1);
                // Reads the stored ticks back, so the box shows the value after clamping and
                // rounding rather than the raw slider position.
                cdEditBoxes[skillIdx].setValue(String.valueOf(Math.round(tk / 20.0)));
            }
        }
    }

    // ==============================
    // Suitcase draft accessors
    // ==============================
    private boolean suitcaseDraftValue(int index) {
        // Indices 0 to 2 map to the three yes/no rows, and both the render and click loops pass
        // only 0 to 2.
        return switch (index) {
            case 0 -> draftNoStorm;
            case 1 -> draftMobInvincible;
            case 2 -> draftPlayerInvincible;
            default -> draftPlayerRainImmune;
        };
    }

    private void setSuitcaseDraftValue(int index, boolean v) {
        switch (index) {
            case 0 -> draftNoStorm = v;
            case 1 -> draftMobInvincible = v;
            case 2 -> draftPlayerInvincible = v;
            default -> draftPlayerRainImmune = v;
        }
    }

    // ==============================
    // Spawn type checkboxes
    // ==============================
    private int spawnTypeBoxX(int index) {
        // Three 104 px slots, 312 px in all, right-aligned to the no box's right edge. At width
        // 854 they start at 518, 622 and 726, and the last slot ends at 830.
        int rowW = 312;
        return suitcaseYesX() + suitcaseBoxW() * 2 + 8 - rowW + index * 104;
    }

    private boolean spawnTypeBoxHovered(int index, double mouseX, double mouseY) {
        int x = spawnTypeBoxX(index);
        int y = suitcaseSpawnRowY() + 6;
        int textW = this.font.width(spawnTypeLabel(index));
        // The hit area matches the lock-to-player checkbox: the box plus a 6 px gap plus the label
        // width, and 20 px tall.
        return mouseX >= x && mouseX < x + lockPlayerBoxSize() + 6 + textW && mouseY >= y && mouseY < y + lockPlayerBoxSize() + 4;
    }

    // Spawn type labels, laid out 104px apart and ending at the right edge of the yes/no boxes
    private String spawnTypeLabel(int index) {
        String s = switch (index) {
            case 0 -> "gui.reverse_mc.suitcase.spawn_hostile";
            case 1 -> "gui.reverse_mc.suitcase.spawn_neutral";
            default -> "gui.reverse_mc.suitcase.spawn_creature";
        };
        return Component.translatable(s).getString();
    }

    private boolean spawnTypeDraftValue(int index) {
        return switch (index) {
            case 0 -> draftSpawnHostile;
            case 1 -> draftSpawnNeutral;
            default -> draftSpawnCreature;
        };
    }

    private void toggleSpawnTypeDraft(int index) {
        switch (index) {
            case 0 -> draftSpawnHostile = !draftSpawnHostile;
            case 1 -> draftSpawnNeutral = !draftSpawnNeutral;
            default -> draftSpawnCreature = !draftSpawnCreature;
        }
    }

    /**
     * Shared toggle checkbox renderer used by the cooldown toggles and the spawn type checkboxes.
     *
     * @param checked   current draft state (true → show check mark + accent border)
     * @param hovered   mouse is over the box (true → lighter fill and border)
     * @param label     text to render right of the box
     */
    private void drawToggleCheckbox(GuiGraphics graphics, int x, int y, boolean checked, boolean hovered, String label) {
        // All checkboxes are 16 px squares whose size comes from lockPlayerBoxSize, so their hit
        // tests and drawing stay in step.
        graphics.fill(x, y, x + lockPlayerBoxSize(), y + lockPlayerBoxSize(), hovered ? -14011576 : PANEL_BG);
        int border = checked ? ACCENT : (hovered ? -10851182 : PANEL_BORDER);
        graphics.fill(x, y, x + lockPlayerBoxSize(), y + 1, border);
        graphics.fill(x, y + lockPlayerBoxSize() - 1, x + lockPlayerBoxSize(), y + lockPlayerBoxSize(), border);
        graphics.fill(x, y, x + 1, y + lockPlayerBoxSize(), border);
        graphics.fill(x + lockPlayerBoxSize() - 1, y, x + lockPlayerBoxSize(), y + lockPlayerBoxSize(), border);
        if (checked) {
            // The check mark is inset 3 px from the box's left edge and 2 px from its top.
            graphics.drawString(this.font, "\u2713", x + 3, y + 2, -1515440, false);
        }
        // The label colour gives hover precedence, then the checked state, so a hovered checked
        // box shows the hover colour.
        int color = hovered ? -2562817 : (checked ? TEXT_NAME : TEXT_DIM);
        graphics.drawString(this.font, label, x + lockPlayerBoxSize() + 6, y + 4, color, false);
    }
}
