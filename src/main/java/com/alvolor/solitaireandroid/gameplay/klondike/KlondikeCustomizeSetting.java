package com.alvolor.solitaireandroid.gameplay.klondike;

/**
 * Klondike options. The draw option is stored by ordinal under "draw", so the order must stay
 * fixed; SettingManager.getDrawCardCount maps None, One and Three to 0, 1 and 3 cards.
 */
public class KlondikeCustomizeSetting {
    public enum DrawNumberOption {
        None, One, Three
    }
}
