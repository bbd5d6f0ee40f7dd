package com.alvolor.helpchatter;

/**
 * Enums shared by the chat screens.
 */
public class HcEnum {
    /**
     * What a runtime permission is asked for (PermissionHelper, PermissionDescriptionActivity).
     */
    public enum PermissionType {
        SAVE_PHOTO
    }
}
