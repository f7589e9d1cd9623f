package cn.lanvovik.reverse_mc.screen;

import cn.lanvovik.reverse_mc.config.WheelConfig;

import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix4f;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/**
 * Adjusts the skill wheel's radius and centre ({@link WheelConfig}) with sliders, over an outline
 * of the wheel at the size and place the wheel screen will use. Changes apply at once; leaving
 * the screen, by Done or Esc, saves reverse_wheel.json and returns to the parent screen.
 */
public class WheelAdjustScreen extends Screen {
    private static final int SLIDER_W = 200;
    private static final int ROW_H = 24;
    private static final int PREVIEW_FILL = 0x38888888;
    private static final int PREVIEW_EDGE = 0xC0FFE060;
    private static final int PREVIEW_LINE = 0x99303030;
    private static final int TEXT_COLOR = 0xFFFFFF;

    private final Screen parent;
    private ValueSlider radiusSlider;
    private ValueSlider centerXSlider;
    private ValueSlider centerYSlider;

    public WheelAdjustScreen(Screen parent) {
        super(Component.translatableWithFallback("gui.reverse_mc.wheel_adjust.title", "技能轮盘调整"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        int x = (this.width - SLIDER_W) / 2;
        // Three slider rows and a button row, kept at the bottom so the middle shows the wheel.
        int y = this.height - 28 - ROW_H * 3;
        radiusSlider = this.addRenderableWidget(new ValueSlider(x, y, Setting.RADIUS));
        centerXSlider = this.addRenderableWidget(new ValueSlider(x, y + ROW_H, Setting.CENTER_X));
        centerYSlider = this.addRenderableWidget(new ValueSlider(x, y + ROW_H * 2, Setting.CENTER_Y));
        int bw = (SLIDER_W - 8) / 2;
        this.addRenderableWidget(Button.builder(Component.translatable("controls.reset"), b -> resetDefaults())
                .bounds(x, this.height - 26, bw, 20).build());
        this.addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> onClose())
                .bounds(x + bw + 8, this.height - 26, bw, 20).build());
    }

    private void resetDefaults() {
        WheelConfig.setRadius(WheelConfig.DEFAULT_RADIUS);
        WheelConfig.setCenterX(WheelConfig.DEFAULT_CENTER_X);
        WheelConfig.setCenterY(WheelConfig.DEFAULT_CENTER_Y);
        radiusSlider.sync();
        centerXSlider.sync();
        centerYSlider.sync();
    }

    @Override
    public void onClose() {
        WheelConfig.save();
        this.minecraft.setScreen(this.parent);
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        // The preview goes under the widgets, so the sliders stay usable when the wheel covers them.
        renderWheelPreview(graphics);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(this.font, this.title, this.width / 2, 12, TEXT_COLOR);
    }

    /**
     * The wheel's disc, rim and three dividers, placed as FlambergeWheelScreen places them: the
     * radius in GUI pixels and the centre as a fraction of the screen size.
     */
    private void renderWheelPreview(GuiGraphics graphics) {
        float cx = this.width * WheelConfig.getCenterX();
        float cy = this.height * WheelConfig.getCenterY();
        float r = WheelConfig.getRadius();
        Matrix4f m = graphics.pose().last().pose();
        VertexConsumer vc = graphics.bufferSource().getBuffer(RenderType.gui());
        int segments = 72;
        for (int i = 0; i < segments; i++) {
            double a0 = Math.PI * 2.0 * i / segments;
            double a1 = Math.PI * 2.0 * (i + 1) / segments;
            float x0 = cx + r * (float) Math.cos(a0);
            float y0 = cy - r * (float) Math.sin(a0);
            float x1 = cx + r * (float) Math.cos(a1);
            float y1 = cy - r * (float) Math.sin(a1);
            // A triangle of the disc, sent as a quad with the centre repeated.
            vc.addVertex(m, cx, cy, 0).setColor(PREVIEW_FILL);
            vc.addVertex(m, x0, y0, 0).setColor(PREVIEW_FILL);
            vc.addVertex(m, x1, y1, 0).setColor(PREVIEW_FILL);
            vc.addVertex(m, cx, cy, 0).setColor(PREVIEW_FILL);
            // A 2 px piece of the rim just inside the edge.
            float ri = Math.max(0f, r - 2f);
            vc.addVertex(m, cx + ri * (float) Math.cos(a0), cy - ri * (float) Math.sin(a0), 0).setColor(PREVIEW_EDGE);
            vc.addVertex(m, x0, y0, 0).setColor(PREVIEW_EDGE);
            vc.addVertex(m, x1, y1, 0).setColor(PREVIEW_EDGE);
            vc.addVertex(m, cx + ri * (float) Math.cos(a1), cy - ri * (float) Math.sin(a1), 0).setColor(PREVIEW_EDGE);
        }
        // The wheel's sector borders, at the same angles (0 = right, positive = up).
        for (float deg : new float[]{-15f, 105f, 225f}) {
            double rad = Math.toRadians(deg);
            float dx = (float) Math.cos(rad);
            float dy = (float) -Math.sin(rad);
            // The unit normal, 1 px to each side.
            float nx = -dy;
            float ny = dx;
            vc.addVertex(m, cx + nx, cy + ny, 0).setColor(PREVIEW_LINE);
            vc.addVertex(m, cx + dx * r + nx, cy + dy * r + ny, 0).setColor(PREVIEW_LINE);
            vc.addVertex(m, cx + dx * r - nx, cy + dy * r - ny, 0).setColor(PREVIEW_LINE);
            vc.addVertex(m, cx - nx, cy - ny, 0).setColor(PREVIEW_LINE);
        }
        graphics.bufferSource().endBatch(RenderType.gui());
    }

    /** Which WheelConfig value a slider edits, with its range and label. */
    private enum Setting {
        RADIUS, CENTER_X, CENTER_Y;

        float min() {
            return this == RADIUS ? WheelConfig.MIN_RADIUS : 0f;
        }

        float max() {
            return this == RADIUS ? WheelConfig.MAX_RADIUS : 1f;
        }

        float get() {
            return switch (this) {
                case RADIUS -> WheelConfig.getRadius();
                case CENTER_X -> WheelConfig.getCenterX();
                case CENTER_Y -> WheelConfig.getCenterY();
            };
        }

        void set(float value) {
            switch (this) {
                case RADIUS -> WheelConfig.setRadius(value);
                case CENTER_X -> WheelConfig.setCenterX(value);
                case CENTER_Y -> WheelConfig.setCenterY(value);
            }
        }

        Component label() {
            return switch (this) {
                // The radius shows in whole GUI pixels, the centre as a percentage of the screen.
                case RADIUS -> Component.translatableWithFallback("gui.reverse_mc.wheel_adjust.radius",
                        "轮盘半径：%s", Math.round(get()));
                case CENTER_X -> Component.translatableWithFallback("gui.reverse_mc.wheel_adjust.center_x",
                        "中心 X：%s%%", Math.round(get() * 100f));
                case CENTER_Y -> Component.translatableWithFallback("gui.reverse_mc.wheel_adjust.center_y",
                        "中心 Y：%s%%", Math.round(get() * 100f));
            };
        }

        /** The current value mapped onto the slider's 0..1. */
        double fraction() {
            return (get() - min()) / (max() - min());
        }
    }

    private final class ValueSlider extends AbstractSliderButton {
        private final Setting setting;

        ValueSlider(int x, int y, Setting setting) {
            super(x, y, SLIDER_W, 20, setting.label(), setting.fraction());
            this.setting = setting;
        }

        /** Moves the knob to the stored value, e.g. after a reset, without writing it back. */
        void sync() {
            this.value = this.setting.fraction();
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            this.setMessage(this.setting.label());
        }

        @Override
        protected void applyValue() {
            float v = (float) (this.setting.min() + this.value * (this.setting.max() - this.setting.min()));
            this.setting.set(v);
        }
    }
}
