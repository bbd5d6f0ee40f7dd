/*
 * Lists the solitaire variants, each with a fixed int code that matches its declaration order.
 * Codes are converted back to modes through enumValue.
 */
package com.alvolor.solitaireandroid.gameplay;

public enum GamePlayMode {
    Klondike(0),
    TriPeaks(1),
    Spider(2),
    FreeCell(3),
    Golf(4),
    Pyramid(5),
    Chinese(6);

    int value;

    private GamePlayMode(int value) {
        this.value = value;
    }

    /**
     * Any int outside 1..6, including 0 and negatives, maps to Klondike, so a stored code never
     * fails to convert.
     */
    public static GamePlayMode enumValue(int i) {
        switch (i) {
            case 1:
                return GamePlayMode.TriPeaks;
            case 2:
                return GamePlayMode.Spider;
            case 3:
                return GamePlayMode.FreeCell;
            case 4:
                return GamePlayMode.Golf;
            case 5:
                return GamePlayMode.Pyramid;
            case 6:
                return GamePlayMode.Chinese;
            default:
                return GamePlayMode.Klondike;
        }
    }

    public int getValue() {
        return value;
    }
}
