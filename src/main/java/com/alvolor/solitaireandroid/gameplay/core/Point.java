package com.alvolor.solitaireandroid.gameplay.core;

/**
 * A position in the play area, in pixels.
 */
public class Point {
    public float x;
    public float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float distance(Point other) {
        float dx = x - other.x;
        float dy = y - other.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Translate by a multiple of a step: returns a new point at this + step * multiplier, leaving
     * this point unchanged.
     */
    public Point tpm(Point step, float multiplier) {
        return new Point(x + step.x * multiplier, y + step.y * multiplier);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
