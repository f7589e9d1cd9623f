/*
 * Three sliders edit the wheel radius and the two centre coordinates through the Setting enum,
 * which pairs each value with its range, getter, setter and label. ValueSlider maps its 0..1 knob
 * position onto the setting's min..max and writes through Setting.set on every move. The reset
 * button writes the defaults, then resyncs each knob from the stored values. The file is written
 * once, on close, rather than on each drag.
 */
package cn.lanvovik.reverse_mc.screen;

import cn.lanvovik.reverse_mc.config.WheelConfig;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/**
 * Adjusts the skill wheel's radius and centre ({@link WheelConfig}) with sliders. Changes apply at once; leaving
 * the screen, by Done or Esc, saves reverse_wheel.json and returns to the parent screen.
 */
public class WheelAdjustScreen extends Screen {
    private static final int SLIDER_W = 200;
    private static final int ROW_H = 24;
    private static final int TEXT_COLOR = 0xFFFFFF;

    private final Screen parent;
    private ValueSlider radiusSlider;
    private ValueSlider centerXSlider;
    private ValueSlider centerYSlider;

    public WheelAdjustScreen(Screen parent) {
        super(Component.translatable("gui.reverse_mc.wheel_adjust.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Centres the slider column; on a 427 px wide screen x = (427 - 200) / 2 = 113.
        int x = (this.width - SLIDER_W) / 2;
        // Three slider rows and a button row, kept at the bottom.
        int y = this.height - 28 - ROW_H * 3;
        radiusSlider = this.addRenderableWidget(new ValueSlider(x, y, Setting.RADIUS));
        centerXSlider = this.addRenderableWidget(new ValueSlider(x, y + ROW_H, Setting.CENTER_X));
        centerYSlider = this.addRenderableWidget(new ValueSlider(x, y + ROW_H * 2, Setting.CENTER_Y));
        // Two buttons and an 8 px gap exactly fill the slider width: 96 + 8 + 96 = 200.
        int bw = (SLIDER_W - 8) / 2;
        this.addRenderableWidget(Button.builder(Component.translatable("controls.reset"), b -> resetDefaults())
                .bounds(x, this.height - 26, bw, 20).build());
        this.addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> onClose())
                .bounds(x + bw + 8, this.height - 26, bw, 20).build());
    }

    /**
     * The stored values must be written before the sliders sync, because sync reads them back
     * through Setting.get.
     */
    private void resetDefaults() {
        WheelConfig.setRadius(WheelConfig.DEFAULT_RADIUS);
        WheelConfig.setCenterX(WheelConfig.DEFAULT_CENTER_X);
        WheelConfig.setCenterY(WheelConfig.DEFAULT_CENTER_Y);
        radiusSlider.sync();
        centerXSlider.sync();
        centerYSlider.sync();
    }

    /**
     * Reached from the Done button and from Esc, so both paths save before the parent screen
     * returns.
     */
    @Override
    public void onClose() {
        WheelConfig.save();
        this.minecraft.setScreen(this.parent);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(this.font, this.title, this.width / 2, 12, TEXT_COLOR);
    }

    /** Which WheelConfig value a slider edits, with its range and label. */
    private enum Setting {
        RADIUS, CENTER_X, CENTER_Y;

        /**
         * The centre coordinates are fractions of the screen, hence the fixed 0..1 range; only the
         * radius uses the config's limits.
         */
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
                case RADIUS -> Component.translatable("gui.reverse_mc.wheel_adjust.radius", Math.round(get()));
                case CENTER_X -> Component.translatable("gui.reverse_mc.wheel_adjust.center_x",
                        Math.round(get() * 100f));
                case CENTER_Y -> Component.translatable("gui.reverse_mc.wheel_adjust.center_y",
                        Math.round(get() * 100f));
            };
        }

        /** The current value mapped onto the slider's 0..1. */
        double fraction() {
            // For CENTER_X, a stored 0.25 gives (0.25 - 0) / (1 - 0) = 0.25, a knob a quarter of
            // the way along.
            return (get() - min()) / (max() - min());
        }
    }

    private final class ValueSlider extends AbstractSliderButton {
        private final Setting setting;

        ValueSlider(int x, int y, Setting setting) {
            // The initial label and knob position both come from the current config value.
            super(x, y, SLIDER_W, 20, setting.label(), setting.fraction());
            this.setting = setting;
        }

        /** Moves the knob to the stored value, e.g. after a reset, without writing it back. */
        void sync() {
            // The label does not follow the field on its own, so updateMessage must run after it
            // is set.
            this.value = this.setting.fraction();
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            this.setMessage(this.setting.label());
        }

        @Override
        protected void applyValue() {
            // The inverse of fraction: for CENTER_Y, a knob at 0.4 stores 0 + 0.4 × (1 - 0) = 0.4,
            // shown as 40.
            float v = (float) (this.setting.min() + this.value * (this.setting.max() - this.setting.min()));
            this.setting.set(v);
        }
    }
}
