package com.alvolor.solitaireandroid.gameplay.core;

/**
 * A rectangle in the play area. The constructor takes top, bottom, left, right in that order.
 */
public class Border {
    public float left;
    public float right;
    public float top;
    public float bottom;

    public Border(float top, float bottom, float left, float right) {
        this.top = top;
        this.bottom = bottom;
        this.left = left;
        this.right = right;
    }
}
