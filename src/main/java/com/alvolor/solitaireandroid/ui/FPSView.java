package com.alvolor.solitaireandroid.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

/**
 * The frame counter of the game screen (R.id.fpsView); the counting is FPSCheckingView's.
 */
public class FPSView extends FPSCheckingView {

    public FPSView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FPSView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FPSView(Context context) {
        super(context);
    }
}
