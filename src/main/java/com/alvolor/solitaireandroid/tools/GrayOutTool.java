package com.alvolor.solitaireandroid.tools;

import android.annotation.SuppressLint;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Color filters that gray out images, and a touch effect that darkens a view while it is pressed.
 */
public final class GrayOutTool {
    private static final float PRESSED_BRIGHTNESS = 0.6f;

    private GrayOutTool() {
    }

    /**
     * Desaturated: every pixel becomes its gray level.
     */
    public static ColorFilter getGrayFilter() {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0f);
        return new ColorMatrixColorFilter(matrix);
    }

    /**
     * Leaves colors as they are (undoes a gray filter).
     */
    public static ColorFilter getResetFilter() {
        return new ColorMatrixColorFilter(new ColorMatrix());
    }

    private static ColorFilter getPressedFilter() {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setScale(PRESSED_BRIGHTNESS, PRESSED_BRIGHTNESS, PRESSED_BRIGHTNESS, 1f);
        return new ColorMatrixColorFilter(matrix);
    }

    /**
     * Darkens the view while a finger is on it. Clicks still reach the view's click listener.
     */
    public static void setOnTouchGrayOutEvent(View view) {
        setOnTouchGrayOutEvent(view, view);
    }

    /**
     * Touches on view darken target (an image inside the touched view, for example).
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void setOnTouchGrayOutEvent(View view, final View target) {
        if (view == null || target == null) {
            return;
        }
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        applyFilter(target, getPressedFilter());
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        applyFilter(target, null);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    private static void applyFilter(View target, ColorFilter filter) {
        if (target instanceof ImageView) {
            ((ImageView) target).setColorFilter(filter);
            return;
        }
        Drawable background = target.getBackground();
        if (background != null) {
            background.setColorFilter(filter);
            target.invalidate();
        }
    }
}
