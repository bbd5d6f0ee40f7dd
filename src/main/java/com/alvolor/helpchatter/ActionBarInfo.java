package com.alvolor.helpchatter;

/**
 * Custom look of the chat screen's header: a title, a background colour and an icon. -1 means
 * "not set" for the colour and the icon.
 */
public class ActionBarInfo {
    public String title = "";
    public int backgroundColor = -1;
    private int iconResId = -1;

    public ActionBarInfo(String title, int backgroundColor, int iconResId) {
        this.title = title != null ? title : "";
        this.backgroundColor = backgroundColor;
        this.iconResId = iconResId;
    }

    public int getIconResId() {
        return iconResId;
    }
}
