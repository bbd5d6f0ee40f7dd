package com.alvolor.solitaireandroid.tools;

import android.content.Context;
import android.view.View;

/**
 * Small helpers for views.
 */
public final class Tools {
    private Tools() {
    }

    /**
     * A view id used by no other view: generated ids never repeat in the process and lie below the
     * range of the resource ids in R.
     */
    public static int getRandomUniqueId(Context context) {
        return View.generateViewId();
    }
}
