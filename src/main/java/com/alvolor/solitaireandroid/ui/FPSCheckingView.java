/*
 * Measures the drawing frame rate by redrawing itself continuously, since onDraw ends with
 * invalidate. It counts frames in windows of just over a second, reports the latest rate to
 * FPSManager on every frame, and draws the rate in red only in debuggable builds.
 */
package com.alvolor.solitaireandroid.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.alvolor.sharedlibs.android.lib.appinfo.AppInfo;
import com.alvolor.solitaireandroid.helpers.FPSManager;

public class FPSCheckingView extends View
{
    private Paint paint;

    private int fps = 0;
    private int frameCount = 0;
    private long lastSampleTime = 0;

    public FPSCheckingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaint();
    }

    public FPSCheckingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initPaint();
    }

    public FPSCheckingView(Context context) {
        super(context);

        initPaint();
    }


    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setTextSize(30);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long now = SystemClock.uptimeMillis();
        // The frame that closes a window resets the count to 0 without being counted itself, and
        // fps keeps the previous window's value until the next window closes.
        if (now - lastSampleTime > 1000) {
            lastSampleTime = now;
            fps = frameCount;
            frameCount = 0;
        } else {
            frameCount++;
        }

        FPSManager.getInstance().addFrames(fps);

        if (AppInfo.debuggable())
            canvas.drawText("FPS: " + fps, 30, 30, paint);

        invalidate();
    }
}
