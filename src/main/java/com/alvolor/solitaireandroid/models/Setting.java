/*
 * Describes one entry of a settings list: its icons, title, kind (toggle or not) and the listener
 * to run when it is tapped or switched. An entry is created with only its id and then filled in
 * through setters, so every other field keeps its default until set: 0 for the icon ids and null
 * for the rest. The id constants give each known entry a fixed string key.
 */
package com.alvolor.solitaireandroid.models;

import android.view.View;
import android.widget.CompoundButton;

public class Setting {
    /**
     * Ids are the numeric strings "1" to "14", each distinct, so an entry can be matched by
     * comparing getId() with one of these constants.
     */
    public static final String CUSTOMIZE_ID = "1";
    public static final String PROFILE_ID = "2";
    public static final String LIFETIME_STATS_ID = "3";
    public static final String GOOGLE_PLAY_ID = "4";
    public static final String CUSTOMER_SUPPORT_ID = "5";
    public static final String RATE_US_ID = "6";
    public static final String TUTORIAL_ID = "7";
    public static final String AUTO_COMPLETE_ID = "8";
    public static final String SUIT_ID = "9";
    public static final String ORIENTATION_ID = "10";
    public static final String HANDEDNESS_ID = "11";
    public static final String AUTO_HINTS_ID = "12";
    public static final String SOUND_ID = "13";
    public static final String STABILITY_MODE_TOGGLE_ID = "14";


    /**
     * Resource ids stay 0 until set, and 0 is never a valid Android resource id.
     */
    private int iconResId;
    private int subIconResId;
    private String title;
    private View.OnClickListener onClickListener;
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
    private SettingType settingType;
    private String id;

    public Setting(String id) {
        this.id = id;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getId() {
        return id;
    }

    public CompoundButton.OnCheckedChangeListener getOnCheckedChangeListener() {
        return onCheckedChangeListener;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public SettingType getSettingType() {
        return settingType;
    }

    public int getSubIconResId() {
        return subIconResId;
    }

    public String getTitle() {
        return title;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setSettingType(SettingType settingType) {
        this.settingType = settingType;
    }

    public void setSubIconResId(int subIconResId) {
        this.subIconResId = subIconResId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * TOGGLE and NONTOGGLE are the only two kinds, and settingType stays null until setSettingType
     * is called.
     */
    public enum SettingType {
        TOGGLE,
        NONTOGGLE
    }
}
