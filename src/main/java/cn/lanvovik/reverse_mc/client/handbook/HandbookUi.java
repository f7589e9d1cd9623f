/*
 * Defines the view of the handbook screen that the panel helpers read and call. It covers the
 * pixel layout of the frame and three columns, and the current search, filter, selection and
 * scroll values. It also holds the actions that change the selection, refilter the list or play a
 * sound.
 */
package cn.lanvovik.reverse_mc.client.handbook;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.sounds.SoundEvent;

public interface HandbookUi {
    int guiX();

    int guiY();

    int guiW();

    int guiH();

    int leftW();

    int midW();

    int midX();

    int rightX();

    int rightW();

    int listTop();

    /**
     * Shared bottom edge for every column's content and hit area.
     */
    int listBottom();

    int previewCenterX();

    int previewCenterY();

    Minecraft mc();

    EditBox searchBox();

    String typeFilter();

    HandbookEntry selected();

    List<HandbookEntry> filtered();

    float listScroll();

    float listScrollTarget();

    float detailScroll();

    float detailScrollTarget();

    void setSelectedType(String type);

    void selectEntry(HandbookEntry entry);

    void playSound(SoundEvent sound, float volume);

    void refreshFiltered();
}
