package com.alvolor.solitaireandroid.tools;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Scales sizes drawn for a 750 x 1440 px portrait design to the current screen. The short side is
 * compared with 750 and the long side with 1440, so the scales do not change with orientation.
 */
public final class UiScaler {
    public static final float DESIGN_SHORT_SIDE = 750f;
    public static final float DESIGN_LONG_SIDE = 1440f;

    private UiScaler() {
    }

    /**
     * The metrics of the whole screen.
     */
    public static DisplayMetrics getDisplayMetrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    private static float getShortSide() {
        DisplayMetrics metrics = getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    private static float getLongSide() {
        DisplayMetrics metrics = getDisplayMetrics();
        return Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Screen short side / 750.
     */
    public static float getScaleW() {
        return getShortSide() / DESIGN_SHORT_SIDE;
    }

    /**
     * Screen long side / 1440.
     */
    public static float getScaleH() {
        return getLongSide() / DESIGN_LONG_SIDE;
    }

    /**
     * Width scale in physical pixels, for images drawn at the design width.
     */
    public static float getScalePhyW() {
        return getScaleW();
    }

    /**
     * Pixels per dp.
     */
    public static float getDensityScale() {
        return getDisplayMetrics().density;
    }

    /**
     * A design size in pixels scaled to this screen with the smaller of the two scales, so the
     * result fits both ways. For example 57 px on a 1080 x 1920 screen gives 57 * 1.333 = 76 px.
     */
    public static float getScaledSize(float designSize) {
        return designSize * Math.min(getScaleW(), getScaleH());
    }
}
