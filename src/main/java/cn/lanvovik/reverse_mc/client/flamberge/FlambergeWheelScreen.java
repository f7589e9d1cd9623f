/*
 * Draws a hold-to-open skill wheel and turns a left click into a skill choice stored in
 * FlambergeClientState. Each frame, render finds the hovered sector from the mouse, then draws the
 * sector fills, the divider lines and the icons for the held weapon. It then draws the charge bar
 * if that applies, and last the cooldown wedges. Radius and centre are read from WheelConfig on
 * every call, so the drawing and the hit test always agree with the current config. All angles are
 * in degrees with 0 pointing right and positive going up, so every y is computed as cy minus sin.
 */
package cn.lanvovik.reverse_mc.client.flamberge;

import cn.lanvovik.reverse_mc.client.FlambergeKeyMappings;
import cn.lanvovik.reverse_mc.item.SkillWeaponItem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * V形锯剑轮盘：左上(165度扇) = 技能1, 右(45度扇) = 技能2, 下(285度扇) = 技能3。
 */
public class FlambergeWheelScreen extends Screen {

    // Curse Fis 弗拉姆贝里: skill1..3.png
    private static final ResourceLocation SKILL1_TEX = ResourceLocation.fromNamespaceAndPath("reverse_mc", "textures/gui/skill1.png");
    private static final ResourceLocation SKILL2_TEX = ResourceLocation.fromNamespaceAndPath("reverse_mc", "textures/gui/skill2.png");
    private static final ResourceLocation SKILL3_TEX = ResourceLocation.fromNamespaceAndPath("reverse_mc", "textures/gui/skill3.png");
    private static final ResourceLocation SKILL3_GRAY_TEX = ResourceLocation.fromNamespaceAndPath("reverse_mc", "textures/gui/skill3_gray.png");

    // 1973X (dyn_tac_1973x): dyntac_skill1..3.png
    private static final ResourceLocation DYNTAC_SKILL1_TEX = ResourceLocation.fromNamespaceAndPath("reverse_mc", "textures/gui/dyntac_skill1.png");
    private static final ResourceLocation DYNTAC_SKILL2_TEX = ResourceLocation.fromNamespaceAndPath("reverse_mc", "textures/gui/dyntac_skill2.png");
    private static final ResourceLocation DYNTAC_SKILL3_TEX = ResourceLocation.fromNamespaceAndPath("reverse_mc", "textures/gui/dyntac_skill3.png");
    private static final ResourceLocation DYNTAC_SKILL3_GRAY_TEX = ResourceLocation.fromNamespaceAndPath("reverse_mc", "textures/gui/dyntac_skill3_gray.png");

    // {苹果/Apple} (apple): apple_skill1..3.png
    private static final ResourceLocation APPLE_SKILL1_TEX = ResourceLocation.fromNamespaceAndPath("reverse_mc", "textures/gui/apple_skill1.png");
    private static final ResourceLocation APPLE_SKILL2_TEX = ResourceLocation.fromNamespaceAndPath("reverse_mc", "textures/gui/apple_skill2.png");
    private static final ResourceLocation APPLE_SKILL3_TEX = ResourceLocation.fromNamespaceAndPath("reverse_mc", "textures/gui/apple_skill3.png");
    private static final ResourceLocation APPLE_SKILL3_GRAY_TEX = ResourceLocation.fromNamespaceAndPath("reverse_mc", "textures/gui/apple_skill3_gray.png");

    // 人面具斧头 (hand_adz): adzskill1..3.png
    private static final ResourceLocation ADZ_SKILL1_TEX = ResourceLocation.fromNamespaceAndPath("reverse_mc", "textures/gui/adzskill1.png");
    private static final ResourceLocation ADZ_SKILL2_TEX = ResourceLocation.fromNamespaceAndPath("reverse_mc", "textures/gui/adzskill2.png");
    private static final ResourceLocation ADZ_SKILL3_TEX = ResourceLocation.fromNamespaceAndPath("reverse_mc", "textures/gui/adzskill3.png");
    private static final ResourceLocation ADZ_SKILL3_GRAY_TEX = ResourceLocation.fromNamespaceAndPath("reverse_mc", "textures/gui/adzskill3_gray.png");

    private static final ResourceLocation CHARGE_OFF_TEX = ResourceLocation.fromNamespaceAndPath("reverse_mc", "textures/gui/flamberge_charge_off.png");
    private static final ResourceLocation CHARGE_ON_TEX = ResourceLocation.fromNamespaceAndPath("reverse_mc", "textures/gui/flamberge_charge_on.png");

    /**
     * Read fresh on each call with no caching, so a config change shows up on the next frame.
     */
    private float radius() { return cn.lanvovik.reverse_mc.config.WheelConfig.getRadius(); }
    /**
     * Icons and cooldown text sit halfway out from the centre along each sector's middle angle.
     */
    private static final float ICON_RADIUS_RATIO = 0.50f;
    private static final float ICON_SIZE_RATIO = 0.82f;   // 图标占半径比例(偏大填满扇区)
    /**
     * Shrinks the sector fill, the highlight ring and the cooldown wedge of the hovered sector;
     * the icon's own hover shrink is the separate 0.85 at the icon loop.
     */
    private static final float HOVER_SCALE = 0.86f;       // hover 时整圈缩小比例

    // 扇区 [start, end] 角度(度, 0=右, 正=上)
    private static final float[][] SECTORS = {
            {105f, 225f},     // 技能1: 左上
            {-15f, 105f},     // 技能2: 右 (跨0)
            {225f, 345f},     // 技能3: 下
    };
    /**
     * Each value is the midpoint of the SECTORS row with the same index: (105+225)/2=165,
     * (-15+105)/2=45, (225+345)/2=285.
     */
    private static final float[] SECTOR_CENTERS = {165f, 45f, 285f};
    // 每个图标贴图原始像素尺寸 {W,H}, 宽高比: 288x376(技能1) / 288x376(技能2) / 256x436(技能3)
    private static final int[][] SECTOR_TEX_SIZE = {{288, 376}, {288, 376}, {256, 436}};

    /**
     * Set at the start of each render and then read by renderWheel and renderSectorCooldown, so it
     * must be assigned before either of them runs.
     */
    private int hoveredSector = -1; // 1/2/3 = 技能1/2/3, -1 = 无

    public FlambergeWheelScreen() {
        super(Component.translatable("gui.reverse_mc.flamberge_wheel"));
    }

    @Override public boolean isPauseScreen() { return false; } // 轮盘弹出时游戏不暂停

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        renderBlurredBackground(pt);
        // 额外压暗一层便于看清轮盘
        g.fill(0, 0, this.width, this.height, 0x66000000);
        // Must come before renderWheel and renderCooldownOverlay, because both read hoveredSector
        // to pick the shrunk radius and brighter alpha.
        this.hoveredSector = sectorAt(mx, my);
        renderWheel(g);
        // 没有手持技能武器或武器带充能系统时显示充能条
        var heldWeapon = FlambergeClientState.getHeldSkillWeapon();
        if (heldWeapon == null || heldWeapon.hasChargeSystem()) {
            renderChargeIcons(g);
        }
        // Drawn last so the dark wedges and the seconds text sit on top of the icons.
        renderCooldownOverlay(g);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (button == 0) {
            // sectorAt returns -1 outside the circle and 1 to 3 inside it, so the sector > 0 test
            // rejects clicks outside the wheel.
            int sector = sectorAt((int) mx, (int) my);
            // sector 1=技能1, 2=技能2, 3=技能3; 技能3未解锁时不可选
            if (sector > 0 && (sector != 3 || FlambergeClientState.isSkill3Available())) {
                // Returning true consumes the click; the wheel stays open until the wheel key is
                // released.
                FlambergeClientState.setSelectedSkill(sector); // 本地即时反馈
                return true;
            }
        }
        // Right clicks, clicks outside the circle and clicks on a locked skill 3 fall through to
        // the default Screen handling.
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        // Releasing the same key that opened the wheel closes it, which gives hold-to-open,
        // release-to-close behaviour.
        if (FlambergeKeyMappings.WHEEL_KEY.get().matches(keyCode, scanCode)) {
            onClose();
            return true;
        }
        return super.keyReleased(keyCode, scanCode, modifiers);
    }

    // 按住轮盘键不算关闭
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Press and auto-repeat events of the wheel key are consumed here, so they never reach
        // Screen's default key handling.
        if (FlambergeKeyMappings.WHEEL_KEY.get().matches(keyCode, scanCode)) {
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void onClose() {
        super.onClose();
    }

    /**
     * The centre is a fraction of the screen size; for example, a fraction of 0.5 on a width of
     * 480 gives cx = 240.
     */
    private float centerX() { return this.width * cn.lanvovik.reverse_mc.config.WheelConfig.getCenterX(); }
    private float centerY() { return this.height * cn.lanvovik.reverse_mc.config.WheelConfig.getCenterY(); }

    /**
     * Maps a point to a sector using the full radius, even while the hovered sector is drawn
     * shrunk. For example, a point straight below the centre gives atan2(-dy, 0) = -90, which is
     * shifted to 270 and returns 3. A point at 135 degrees returns 1, and a point at 0 degrees
     * returns 2.
     */
    private int sectorAt(double mx, double my) {
        float cx = centerX();
        float cy = centerY();
        double dx = mx - cx;
        double dy = my - cy;
        if (dx * dx + dy * dy > radius() * radius()) return -1; // 在圆外
        double ang = java.lang.Math.toDegrees(java.lang.Math.atan2(-dy, dx)); // 0=右, 正=上
        // atan2 yields (-180, 180]; the shift moves this to [-15, 345), so the sector that wraps
        // past 0 (-15 to 105) needs only one upper bound check.
        if (ang < -15) ang += 360;
        // The three tests give [-15,105) to skill 2, [105,225) to skill 1 and [225,345) to skill
        // 3, matching the SECTORS rows.
        if (ang < 105) return 2; // 右 -> 技能2
        if (ang < 225) return 1; // 上 -> 技能1
        return 3;                // 下 -> 技能3
    }

    // index: 0/1/2 = 技能1/2/3
    private static net.minecraft.resources.ResourceLocation sectorTex(int index) {
        SkillWeaponItem weapon = FlambergeClientState.getHeldSkillWeapon();
        var wid = weapon != null ? weapon.skillWeaponId() : "flamberge";
        return switch (index) {
            case 1 -> switch (wid) { case "dyn_tac_1973x" -> DYNTAC_SKILL2_TEX; case "apple" -> APPLE_SKILL2_TEX; case "hand_adz" -> ADZ_SKILL2_TEX; default -> SKILL2_TEX; };
            case 2 -> switch (wid) { case "dyn_tac_1973x" -> DYNTAC_SKILL3_TEX; case "apple" -> APPLE_SKILL3_TEX; case "hand_adz" -> ADZ_SKILL3_TEX; default -> SKILL3_TEX; };
            default -> switch (wid) { case "dyn_tac_1973x" -> DYNTAC_SKILL1_TEX; case "apple" -> APPLE_SKILL1_TEX; case "hand_adz" -> ADZ_SKILL1_TEX; default -> SKILL1_TEX; };
        };
    }

    /**
     * Uses the same weapon-id fallback as sectorTex; it is only used for skill 3 while that skill
     * is locked.
     */
    private static net.minecraft.resources.ResourceLocation skill3GrayTex() {
        SkillWeaponItem weapon = FlambergeClientState.getHeldSkillWeapon();
        var wid = weapon != null ? weapon.skillWeaponId() : "flamberge";
        return switch (wid) { case "dyn_tac_1973x" -> DYNTAC_SKILL3_GRAY_TEX; case "apple" -> APPLE_SKILL3_GRAY_TEX; case "hand_adz" -> ADZ_SKILL3_GRAY_TEX; default -> SKILL3_GRAY_TEX; };
    }

    /**
     * Draws in three passes (all fills and rings, then dividers, then icons) so the icons land on
     * top of the geometry.
     */
    private void renderWheel(GuiGraphics g) {
        float cx = centerX();
        float cy = centerY();
        int selected = FlambergeClientState.getSelectedSkill();

        // 扇区底色(暗色半透)
        for (int i = 0; i < 3; i++) {
            int skill = i + 1;
            boolean hov = hoveredSector == skill;
            float alpha = hov ? 0.72f : 0.38f;
            float r = hov ? radius() * HOVER_SCALE : radius();
            // For example, alpha 0.38 gives (int)(96.9) = 96 = 0x60, so the packed colour is
            // 0x60888888.
            int base = packColor(alpha, 0x88, 0x88, 0x88);
            fillSector(g, cx, cy, r, SECTORS[i][0], SECTORS[i][1], base);
            // 选中的扇区画一圈高亮边环
            if (selected == skill) {
                int hi = packColor(hov ? 0.95f : 0.75f, 0xFF, 0xE0, 0x60);
                // Uses the same r as the fill, so the highlight ring shrinks together with a
                // hovered sector.
                fillSectorRing(g, cx, cy, r, SECTORS[i][0], SECTORS[i][1], hi);
            }
        }
        // 三条分割线(120度夹角)
        for (float ang : new float[]{-15f, 105f, 225f}) {
            float rad = (float) java.lang.Math.toRadians(ang);
            float x2 = cx + (float) java.lang.Math.cos(rad) * radius();
            float y2 = cy - (float) java.lang.Math.sin(rad) * radius();
            drawLine(g, cx, cy, x2, y2, packColor(0.6f, 0x30, 0x30, 0x30));
        }

        // 三个图标的方框 — 长边填满扇区限制, 短边按原图比例, hover 时整圈缩小
        boolean skill3Unlocked = FlambergeClientState.isSkill3Available();
        for (int i = 0; i < 3; i++) {
            int skill = i + 1;
            boolean hov = hoveredSector == skill;
            float iconAlpha = hov ? 1.0f : 0.38f;
            float scale = hov ? 0.85f : 1.0f; // hover 时图标也缩小一点
            float mid = (float) java.lang.Math.toRadians(SECTOR_CENTERS[i]);
            float ix = cx + (float) java.lang.Math.cos(mid) * radius() * ICON_RADIUS_RATIO;
            float iy = cy - (float) java.lang.Math.sin(mid) * radius() * ICON_RADIUS_RATIO;
            int tw = SECTOR_TEX_SIZE[i][0];
            int th = SECTOR_TEX_SIZE[i][1];
            // 最长边 = 扇区半径 * 比例 * 缩放, 短边按原图宽高比缩放
            float maxDim = radius() * ICON_SIZE_RATIO * scale;
            int w = java.lang.Math.round(tw >= th ? maxDim : maxDim * tw / th);
            int h = java.lang.Math.round(th >= tw ? maxDim : maxDim * th / tw);
            // 技能3未解锁时用灰色贴图; 解锁后换回正常贴图
            net.minecraft.resources.ResourceLocation tex =
                    (skill == 3 && !skill3Unlocked) ? skill3GrayTex() : sectorTex(skill - 1);
            // The tint set here fades the following blit; it is reset right after the blit so the
            // charge icons and text are not dimmed.
            g.setColor(1f, 1f, 1f, iconAlpha);
            // The source region is the whole tw x th texture, stretched into the w x h box centred
            // on (ix, iy).
            g.blit(tex,
                    (int) (ix - w / 2.0f), (int) (iy - h / 2.0f),
                    w, h, 0, 0, tw, th, tw, th);
            g.setColor(1f, 1f, 1f, 1f);
        }
    }

    /**
     * Draws five slots; slot i is lit when i < charge, so a charge of 5 or more lights all of them
     * and a charge of 0 or less lights none.
     */
    private void renderChargeIcons(GuiGraphics g) {
        int charge = FlambergeClientState.getCharge();
        float cx = centerX();
        float cy = centerY();
        // 充能条: X 居中, Y 靠近圆的底部
        float barY = cy + radius() * 0.95f;
        // 限制充能条不低于圆形轮廓 - 越低可用宽度越小
        float dyBar = barY - cy;
        // This is the half-chord of the circle at 0.95 radius below the centre, equal to
        // r*sqrt(1-0.9025), or about 0.312r.
        float halfWidthAtBarY = (float) java.lang.Math.sqrt(radius() * radius() - dyBar * dyBar);
        int gap = 4;
        // The icon size is clamped to between 12 and 24. With radius 100: (62.4-16)/5 = 9.28,
        // which truncates to 9 and is raised to 12, making the bar 76 wide. Only a radius of about
        // 218 or more reaches the cap of 24.
        int iconSize = java.lang.Math.max(12, java.lang.Math.min(24, (int) ((halfWidthAtBarY * 2 - gap * 4) / 5.0f)));
        float totalW = iconSize * 5 + gap * 4;
        float startX = cx - totalW / 2.0f;
        int y = (int) (barY - iconSize / 2.0f);
        for (int i = 0; i < 5; i++) {
            net.minecraft.resources.ResourceLocation tex = i < charge ? CHARGE_ON_TEX : CHARGE_OFF_TEX;
            // Each charge texture is treated as a full 128x128 image scaled down to iconSize.
            g.blit(tex, (int) (startX + i * (iconSize + gap)), y, iconSize, iconSize, 0, 0, 128, 128, 128, 128);
        }
    }

    /** 三个扇形的冷却覆盖 - 暗色扇形 + 白色秒数文字。 */
    private void renderCooldownOverlay(GuiGraphics g) {
        // Each pair of angles repeats a SECTORS row, so changing the sector layout means updating
        // both places.
        renderSectorCooldown(g, 0, FlambergeClientState.getSkillCooldownDisplay(),
                FlambergeClientState.getSkillCooldownTotal(1), 105f, 225f);
        renderSectorCooldown(g, 1, FlambergeClientState.getSkill2CooldownDisplay(),
                FlambergeClientState.getSkillCooldownTotal(2), -15f, 105f);
        renderSectorCooldown(g, 2, FlambergeClientState.getSkill3CooldownDisplay(),
                FlambergeClientState.getSkillCooldownTotal(3), 225f, 345f);
    }

    /**
     * The wedge keeps secEnd fixed and moves its other edge toward secEnd as the cooldown runs
     * down. For example, for sector 105 to 225 with ratio 0.25: botAng = 105 + 0.75*120 = 195,
     * giving a 30-degree dark wedge.
     */
    private void renderSectorCooldown(GuiGraphics g, int sectorIdx, float cd, int total, float secStart, float secEnd) {
        if (cd <= 0f) return; // 技能就绪, 不画
        float ratio = cd / total; // 1=刚进CD整片盖黑, 0=即将恢复
        float cx = centerX();
        float cy = centerY();
        boolean hov = hoveredSector == sectorIdx + 1;
        float r = hov ? radius() * HOVER_SCALE : radius();
        float scale = hov ? HOVER_SCALE : 1.0f;
        // 覆盖区从 secEnd 一端按剩余比例向 secStart 延伸
        float topAng = secEnd;
        float botAng = secStart + (1f - ratio) * (secEnd - secStart); // 随进度收缩
        // Only a negative ratio can push botAng past secEnd; after the clamp, fillSector sees an
        // empty range and draws nothing.
        if (botAng > topAng) botAng = topAng; // 防止越过 secEnd
        int darkColor = packColor(0.78f, 0x10, 0x10, 0x12);
        fillSector(g, cx, cy, r, botAng, topAng, darkColor);

        // cd is divided by 20 and rounded up, so 21 shows "2s", 20 shows "1s" and 1 shows "1s".
        int sec = (int) Math.ceil(cd / 20f);
        float mid = (float) java.lang.Math.toRadians(SECTOR_CENTERS[sectorIdx]);
        // Unlike the icon position, the text position is scaled by the hover factor as well.
        float tx = cx + (float) java.lang.Math.cos(mid) * radius() * ICON_RADIUS_RATIO * scale;
        float ty = cy - (float) java.lang.Math.sin(mid) * radius() * ICON_RADIUS_RATIO * scale;
        String txt = sec + "s";
        g.drawCenteredString(this.font, txt, (int) tx, (int) ty - this.font.lineHeight / 2, 0xFFFFFFFF);
    }

    /**
     * Alpha in 0..1 is truncated to 0..255, and each channel is masked to 8 bits. For example, 0.6
     * with 0x30 on each channel gives 153 = 0x99, so 0x99303030.
     */
    private static int packColor(float alpha, int r, int gr, int b) {
        int a = ((int) (alpha * 255)) & 0xFF;
        return (a << 24) | ((r & 0xFF) << 16) | ((gr & 0xFF) << 8) | (b & 0xFF);
    }

    /**
     * 用 GUI 缓冲填充扇形。
     * 以扇形中心 + 若干半径等分弧绘制三角形。
     */
    private static void fillSector(GuiGraphics g, float cx, float cy, float radius,
                                   float startDeg, float endDeg, int color) {
        // Empty or reversed ranges draw nothing.
        if (endDeg <= startDeg) return;
        // One slice per 5 degrees with at least 4; a 120-degree sector gets 24 slices, each sent
        // as two triangles.
        int segments = java.lang.Math.max(4, (int) ((endDeg - startDeg) / 5f));
        float a0 = (float) java.lang.Math.toRadians(startDeg);
        float a1 = (float) java.lang.Math.toRadians(endDeg);
        // Vertices go through the current pose matrix, so any GuiGraphics transforms apply to them
        // too.
        org.joml.Matrix4f m = g.pose().last().pose();
        var vc = g.bufferSource().getBuffer(net.minecraft.client.renderer.RenderType.gui());
        for (int i = 0; i < segments; i++) {
            float t0 = a0 + (a1 - a0) * i / segments;
            float t1 = a0 + (a1 - a0) * (i + 1) / segments;
            float tm = (t0 + t1) * 0.5f;
            // 拆成两个三角形: 用 t0, t1, tm
            float x0 = cx + radius * (float) java.lang.Math.cos(t0);
            float y0 = cy - radius * (float) java.lang.Math.sin(t0);
            float x1 = cx + radius * (float) java.lang.Math.cos(t1);
            float y1 = cy - radius * (float) java.lang.Math.sin(t1);
            float xm = cx + radius * (float) java.lang.Math.cos(tm);
            float ym = cy - radius * (float) java.lang.Math.sin(tm);
            // 三角形 A: cx,cy → t0 → tm → cx,cy
            addQuad(vc, m, cx, cy, x0, y0, xm, ym, color);
            // 三角形 B: cx,cy → tm → t1
            addQuad(vc, m, cx, cy, xm, ym, x1, y1, color);
        }
        // Flushing right away puts this geometry on screen before anything drawn later in the
        // frame, such as the icons and text.
        g.bufferSource().endBatch(net.minecraft.client.renderer.RenderType.gui());
    }

    /** 扇区边框 - 用半径圆弧的细环 (用 outer-ring 模拟)。 */
    private static void fillSectorRing(GuiGraphics g, float cx, float cy, float radius,
                                      float startDeg, float endDeg, int color) {
        // 在外圆内侧画一圈 4px 宽的细弧
        float a0 = (float) java.lang.Math.toRadians(startDeg);
        float a1 = (float) java.lang.Math.toRadians(endDeg);
        // The slice count is fixed at 12 whatever the span; there is no check for a reversed
        // range.
        int segments = 12;
        org.joml.Matrix4f m = g.pose().last().pose();
        var vc = g.bufferSource().getBuffer(net.minecraft.client.renderer.RenderType.gui());
        for (int i = 0; i < segments; i++) {
            float t0 = a0 + (a1 - a0) * i / segments;
            float t1 = a0 + (a1 - a0) * (i + 1) / segments;
            float o0x = cx + radius * (float) java.lang.Math.cos(t0);
            float o0y = cy - radius * (float) java.lang.Math.sin(t0);
            float o1x = cx + radius * (float) java.lang.Math.cos(t1);
            float o1y = cy - radius * (float) java.lang.Math.sin(t1);
            // The inner edge is 4 pixels inside the outer radius, so the band sits within the
            // sector's edge.
            float i0x = cx + (radius - 4) * (float) java.lang.Math.cos(t0);
            float i0y = cy - (radius - 4) * (float) java.lang.Math.sin(t0);
            float i1x = cx + (radius - 4) * (float) java.lang.Math.cos(t1);
            float i1y = cy - (radius - 4) * (float) java.lang.Math.sin(t1);
            // 一个 quad: inner0 - outer0 - outer1 - inner1
            vc.addVertex(m, i0x, i0y, 0).setColor(color);
            vc.addVertex(m, o0x, o0y, 0).setColor(color);
            vc.addVertex(m, o1x, o1y, 0).setColor(color);
            vc.addVertex(m, i1x, i1y, 0).setColor(color);
        }
        g.bufferSource().endBatch(net.minecraft.client.renderer.RenderType.gui());
    }

    /**
     * Here cx and cy are the third triangle vertex, not the wheel centre; repeating vertex a turns
     * the triangle into the four vertices that a quad needs.
     */
    private static void addQuad(com.mojang.blaze3d.vertex.VertexConsumer vc, org.joml.Matrix4f m,
                                float ax, float ay, float bx, float by, float cx, float cy, int color) {
        vc.addVertex(m, ax, ay, 0).setColor(color);
        vc.addVertex(m, bx, by, 0).setColor(color);
        vc.addVertex(m, cx, cy, 0).setColor(color);
        vc.addVertex(m, ax, ay, 0).setColor(color); // 凑够 4 顶点变成退化 quad
    }

    /** 用极细的 quad 模拟线段, 作为分割线。 */
    private static void drawLine(GuiGraphics g, float x1, float y1, float x2, float y2, int color) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        double len = java.lang.Math.sqrt(dx * dx + dy * dy);
        // Guards the division by len for lines with coincident endpoints.
        if (len < 1e-6) return;
        // The unit normal is scaled by 1.5 on each side, giving a width of 3; for a horizontal
        // line with dx = 100 and dy = 0, the offset is (0, 1.5).
        float nx = (float) (-dy / len) * 1.5f; // 法向量, 线宽 3px
        float ny = (float) (dx / len) * 1.5f;
        org.joml.Matrix4f m = g.pose().last().pose();
        var vc = g.bufferSource().getBuffer(net.minecraft.client.renderer.RenderType.gui());
        vc.addVertex(m, x1 + nx, y1 + ny, 0).setColor(color);
        vc.addVertex(m, x2 + nx, y2 + ny, 0).setColor(color);
        vc.addVertex(m, x2 - nx, y2 - ny, 0).setColor(color);
        vc.addVertex(m, x1 - nx, y1 - ny, 0).setColor(color);
        g.bufferSource().endBatch(net.minecraft.client.renderer.RenderType.gui());
    }
}
