/*
 * Holds layout guideline positions and sizes as fractions of the screen, plus helpers that turn
 * pixel lengths into a fraction of the display height. The fields are public, static and
 * non-final, so any code can change them at runtime.
 */
package com.alvolor.solitaireandroid.ads.applovinmax.constants;

import android.content.Context;
import android.util.DisplayMetrics;

import com.alvolor.solitaireandroid.R;

public class GuideLineConstants {

    public static float TITLE_BOTTOM_LINE_PERCENT = 0.16f;
    public static float HEADER_BOTTOM_LINE_PERCENT = 0.2f;
    public static float CLOSE_BUTTON_TOP_PERCENT = 0.83f;
    public static float LANDSCAPE_HEADER_BOTTOM_LINE_PERCENT = 0.28f;
    public static float PORTRAIT_DAILY_CHALLENGE_TITLE_BOTTOM_LINE = 0.10f;
    public static float PORTRAIT_DAILY_CHALLENGE_HEADER_BOTTOM_LINE = 0.12f;
    public static float MAIN_GAME_TOP_TEXT_LINE_PERCENT = 0.09f;
    public static float LANDSCAPE_CLOSE_BUTTON_TOP_PERCENT = 0.80f;
    public static float LANDSCAPE_BANNER_WIDTH = 0.1f;

    public static float LANDSCAPE_DAILY_CHALLENGE_PLAY_TOP_LINE = 0.55f;
    public static float LANDSCAPE_BUTTON_WIDTH = 0.08f;
    public static float LANDSCAPE_BUTTON_OFFSET = 0.1f;
    public static float LANDSCAPE_MAIN_GAME_BANNER_AD_BOTTOM_LINE_PERCENT = 0.13f;
    public static float LANDSCAPE_BUTTON_GAP = 0.01f;

    /**
     * Divides the banner height resource by the display height in pixels, so a 150 px banner on a
     * 1500 px tall screen gives 0.1. A null context gives 0.
     */
    public static float getBannerDimensionHeightPercent(Context context) {
        if (context == null) { return 0f; }

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        // getDimension already converts to pixels for the current density. The cast drops any
        // fractional pixel.
        int bannerHeight = (int) context.getResources().getDimension(R.dimen.bannerHeight);

        int height;

        height = displayMetrics.heightPixels;

        return GuideLineConstants.convertPixelToPercentRatio(bannerHeight, height);
    }

    /**
     * Measures against heightPixels in every orientation, so in landscape the result is a fraction
     * of the shorter side.
     */
    public static float getPixelRatioByScreenSize(Context context, int pixelLength) {
        if (context == null) { return 0f;}

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        int height = displayMetrics.heightPixels;
        return convertPixelToPercentRatio(pixelLength, height);
    }

    public static float convertPixelToPercentRatio(int pixel, int maxPixel) {
        // This is float division. A maxPixel of 0 yields Infinity, or NaN when pixel is also 0,
        // rather than throwing an exception.
        return (float) pixel / maxPixel;
    }
}
