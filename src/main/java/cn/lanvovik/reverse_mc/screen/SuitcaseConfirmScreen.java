package cn.lanvovik.reverse_mc.screen;

import cn.lanvovik.reverse_mc.network.ConfirmActionPayload;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Asks whether to put the named mob into the suitcase, or to let it out when isRelease is set.
 * Opened by OpenConfirmScreenPayload while the server waits with its ticking frozen; left click
 * answers no, right click yes; when letting out, releasing any key also answers yes. Closing the
 * screen any other way (Esc, another screen, leaving the world) answers no, so the server always
 * gets exactly one reply and unfreezes.
 */
public class SuitcaseConfirmScreen extends Screen {
    private static final int TEXT_COLOR = 0xFFFFFF;
    private static final int HINT_COLOR = 0xAAAAAA;

    private final int entityId;
    private final String entityName;
    private final boolean isRelease;
    /**
     * Set by the first reply, so the later close paths (onClose, removed) send nothing more.
     */
    private boolean answered = false;

    public SuitcaseConfirmScreen(int entityId, String entityName, boolean isRelease) {
        super(Component.translatable("gui.reverse_mc.suitcase_confirm.title"));
        this.entityId = entityId;
        this.entityName = entityName;
        this.isRelease = isRelease;
    }

    /** Sends the reply once; later calls do nothing. */
    private void answer(boolean confirmed) {
        if (this.answered) return;
        this.answered = true;
        // Without a connection (the world is being left) there is no server to answer.
        if (Minecraft.getInstance().getConnection() != null) {
            PacketDistributor.sendToServer(new ConfirmActionPayload(this.entityId, confirmed, this.isRelease));
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // 左键 → 否，右键 → 是
        if (button == 0 || button == 1) {
            answer(button == 1);
            // answer(false) inside onClose does nothing here, because the click already answered.
            this.onClose();
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        // 释放模式：松开任意键 → 撤离
        if (this.isRelease) {
            answer(true);
            this.onClose();
            return true;
        }
        return super.keyReleased(keyCode, scanCode, modifiers);
    }

    @Override
    public void onClose() {
        // Answering before super.onClose matters: closing clears the screen, which runs removed,
        // and the reply must already be fixed as no.
        answer(false);
        super.onClose();
    }

    @Override
    public void removed() {
        // Also reached when another screen replaces this one without onClose.
        answer(false);
        super.removed();
    }

    @Override
    public boolean isPauseScreen() {
        // The server is already frozen until the answer arrives.
        return false;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Three centred lines: title at cy - 30, question at cy - 10, hint at cy + 10.
        int cx = this.width / 2;
        int cy = this.height / 2;
        Component question = this.isRelease
                ? Component.translatable("gui.reverse_mc.suitcase_confirm.release", this.entityName)
                : Component.translatable("gui.reverse_mc.suitcase_confirm.capture", this.entityName);
        graphics.drawCenteredString(this.font, this.title, cx, cy - 30, TEXT_COLOR);
        graphics.drawCenteredString(this.font, question, cx, cy - 10, TEXT_COLOR);
        Component hint = Component.translatable("gui.reverse_mc.suitcase_confirm.no")
                .withStyle(ChatFormatting.RED)
                .append(Component.literal("    "))
                .append(Component.translatable("gui.reverse_mc.suitcase_confirm.yes")
                        .withStyle(ChatFormatting.GREEN));
        graphics.drawCenteredString(this.font, hint, cx, cy + 10, HINT_COLOR);
    }
}
