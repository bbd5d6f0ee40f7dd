package com.alvolor.solitaireandroid.system;

/**
 * Kinds of customization image. name() is part of saved keys ("CustomizationVersion" + name() +
 * prefix), so the constant names must not change.
 */
public enum ImageType {
    CardFront,
    CardBack,
    Table,
    ProfileIcon,
    TablePreview,
    Other;

    /**
     * Maps an Items.itemType code: 0 CardFront, 1 CardBack, 2 Table, 3 ProfileIcon. The other item
     * types (badges, game modes, feature bonuses, ...) have no image of their own and read as Other.
     */
    public static ImageType enumValue(int value) {
        switch (value) {
            case 0:
                return CardFront;
            case 1:
                return CardBack;
            case 2:
                return Table;
            case 3:
                return ProfileIcon;
            default:
                return Other;
        }
    }
}
