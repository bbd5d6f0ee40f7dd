/*
 * The five auto-solve playback states. The current state and a one-step flag are kept in static
 * fields shared across the whole app.
 */
package com.alvolor.solitaireandroid.gameplay;

public enum HowToWinEnum {
    HowToWinStop,
    HowToWinPauseOneStep,
    HowToWinPlay,
    HowToWinSpeed1,
    HowToWinSpeed2;

    /**
     * These static fields are shared by all constants and callers. Playback starts in the paused
     * single-step state.
     */
    private static HowToWinEnum currentEnum = HowToWinEnum.HowToWinPauseOneStep;
    private static boolean oneMoveStep = false;

    public static HowToWinEnum getCurrentEnum() {
        return currentEnum;
    }

    public static boolean isOneMoveStep() {
        return oneMoveStep;
    }

    public static void setCurrentEnum(HowToWinEnum currentEnum) {
        HowToWinEnum.currentEnum = currentEnum;
    }

    public static void setOneMoveStep(boolean play) {
        HowToWinEnum.oneMoveStep = play;
    }
}
