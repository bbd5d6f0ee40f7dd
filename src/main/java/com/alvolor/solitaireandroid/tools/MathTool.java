package com.alvolor.solitaireandroid.tools;

/**
 * Angles are in radians and measured in screen coordinates (x to the right, y down).
 */
public final class MathTool {
    private MathTool() {
    }

    /**
     * True when a ray at this angle points to the left (negative x).
     */
    public static boolean isAngleLeft(float angle) {
        return Math.cos(angle) < 0;
    }

    /**
     * True when a ray at this angle points up the screen (negative y).
     */
    public static boolean isAngleUp(float angle) {
        return Math.sin(angle) < 0;
    }
}
