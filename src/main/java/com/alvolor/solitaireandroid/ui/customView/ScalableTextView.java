package com.alvolor.solitaireandroid.ui.customView;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView whose text size is given in pixels already scaled to the screen (setScaledTextSize).
 * A single-line one shrinks its text so it fits its width; the given size is the largest it uses.
 */
public class ScalableTextView extends AppCompatTextView {

    private float baseTextSize;

    public ScalableTextView(Context context) {
        super(context);
        baseTextSize = getTextSize();
    }

    public ScalableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseTextSize = getTextSize();
    }

    public ScalableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        baseTextSize = getTextSize();
    }

    public void setScaledTextSize(float px) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        baseTextSize = getTextSize();
        fitText(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText(w);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText(getWidth());
    }

    private void fitText(int width) {
        int available = width - getPaddingLeft() - getPaddingRight();
        // Called from the super constructor before baseTextSize is set.
        if (available <= 0 || baseTextSize <= 0 || getMaxLines() != 1) {
            return;
        }

        Paint paint = new Paint(getPaint());
        paint.setTextSize(baseTextSize);
        float textWidth = paint.measureText(getText().toString());

        float size = baseTextSize;
        if (textWidth > available) {
            // e.g. text 300 px wide in 200 px at size 30 gives size 20.
            size = baseTextSize * available / textWidth;
        }
        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
