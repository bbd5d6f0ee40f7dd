/*
 * Holds one game-mode icon row, with an id, image name and availability, keyed by the constants
 * above. A class-wide current-mode index is also kept here, and unlock status is read live from
 * ItemManager.
 */
package com.alvolor.solitaireandroid.gameplay;

import com.alvolor.solitaireandroid.general.IdObject;
import com.alvolor.solitaireandroid.system.Items.ItemManager;
import com.alvolor.solitaireandroid.system.SettingManager;

public class ModeIconSet implements IdObject {
    public static final String KEY_ID = "pk_id";
    public static final String KEY_IMAGE_NAME = "imageName";
    public static final String KEY_ENABLE = "enable";

    /**
     * Set once when the class loads, from the ordinal of SettingManager's current mode, so
     * SettingManager must be usable by then. After that it changes only through setCurrentMode.
     */
    private static int currentMode = SettingManager.getInstance().getCurrentGamePlayMode().ordinal();
    /**
     * Kept apart from the unlock status. Its value is whatever setAvailable last stored.
     */
    private boolean available;

    private int modeId;
    private String imageName;

    public static int getCurrentMode() {
        return currentMode;
    }

    @Override
    public int getId() {
        return modeId;
    }

    public String getImageName() {
        return imageName;
    }

    public boolean isAvailable() {
        return available;
    }

    /**
     * Queries ItemManager on every call with this mode's id, so the result always reflects the
     * current unlock state.
     */
    public boolean isUnlocked() {
        return ItemManager.getInstance().checkItemUnlocked(ItemManager.ItemType.GameMode, modeId);
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public static void setCurrentMode(int currentMode) {
        ModeIconSet.currentMode = currentMode;
    }

    public void setId(int id) {
        modeId = id;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }
}
