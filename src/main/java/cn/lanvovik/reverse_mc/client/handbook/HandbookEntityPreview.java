/*
 * Keeps one living entity built from a spawn egg's entity type and draws it, scaled to fit, in the
 * middle column. render rebuilds the cached entity when the egg's type changes or the client level
 * is a different object from the entity's. If creation throws, failed is set and logged, and that
 * type is not retried until the type changes. A non-living entity is not drawn either. render
 * returns false whenever nothing was drawn, so the caller can fall back to something else.
 */
package cn.lanvovik.reverse_mc.client.handbook;

import cn.lanvovik.reverse_mc.item.ManusVindictaeSpawnEggItem;

import com.mojang.logging.LogUtils;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;

public final class HandbookEntityPreview {
    private EntityType<?> type;
    private LivingEntity entity;
    private boolean failed;

    public void clear() {
        this.type = null;
        this.entity = null;
        this.failed = false;
    }

    public boolean render(HandbookUi ui, GuiGraphics graphics, ItemStack stack) {
        if (ui.mc().level == null) return false;
        EntityType<?> nextType;
        if (stack.getItem() instanceof SpawnEggItem egg) {
            nextType = egg.getType(stack);
        } else if (stack.getItem() instanceof ManusVindictaeSpawnEggItem manusEgg) {
            nextType = manusEgg.getType(stack);
        } else {
            return false;
        }
        // After a failure, type already equals nextType, so later calls skip this block and return
        // false below.
        if (this.type != nextType || (this.entity != null && this.entity.level() != ui.mc().level)) {
            clear();
            this.type = nextType;
            try {
                if (type.create(ui.mc().level) instanceof LivingEntity living) {
                    this.entity = living;
                    this.entity.tickCount = 40;
                    // Mobs are built with AI turned off.
                    if (this.entity instanceof Mob mob) mob.setNoAi(true);
                }
            } catch (RuntimeException ex) {
                this.failed = true;
                LogUtils.getLogger().warn("无法创建手记生物预览：{}", this.type, ex);
            }
        }
        if (this.entity == null || this.failed) return false;
        int left = ui.midX() + 10;
        int right = ui.midX() + ui.midW() - 10;
        int top = ui.listTop() + 24;
        int bottom = ui.listBottom() - 38;
        // Fits 1.5 times the hitbox width and 1.2 times its height into the area, less 8 px. Each
        // divisor is at least 0.6, which bounds the scale for tiny boxes. For example, a 100 x 150
        // area with a 0.6 x 1.8 box gives min(92 / 0.9, 142 / 2.16), about 65.
        float fit = Math.min((right - left - 8) / Math.max(0.6F, this.entity.getBbWidth() * 1.5F),
                (bottom - top - 8) / Math.max(0.6F, this.entity.getBbHeight() * 1.2F));
        RainstormHandbookScreen screen = (RainstormHandbookScreen) ui;
        // Scales with the screen's zoom relative to DEFAULT_ZOOM and never goes below 8.
        int scale = Math.max(8, (int) (fit * screen.zoom / RainstormHandbookScreen.DEFAULT_ZOOM));
        graphics.enableScissor(left, top, right, bottom);
        try {
            InventoryScreen.renderEntityInInventoryFollowsAngle(graphics, left, top, right, bottom, scale, 0.0625F,
                    (screen.rotY + 18.0F) / 20.0F, screen.rotX / 20.0F, this.entity);
        } finally {
            // The finally block turns clipping off even if drawing the entity throws.
            graphics.disableScissor();
        }
        return true;
    }
}
