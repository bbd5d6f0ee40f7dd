/*
 * Draws an image inside a line of text, placing it relative to the line bottom and the font
 * descent, and reports the image width so layout leaves room for it. getSize runs during measuring
 * and reads the drawable through a weakly held cache; draw runs later and fetches the drawable
 * straight from getDrawable. getSize copies the paint's font metrics into the line metrics, so the
 * line height follows the text rather than the image.
 */
package com.alvolor.sharedlibs.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

public class CenteredImageSpan extends ImageSpan {

    /**
     * Weak, so the cached drawable can be collected; getCachedDrawable then rebuilds it.
     */
    private WeakReference cachedDrawable;

    //---------------------------------------------------------------
    // Constructors
    //---------------------------------------------------------------

    public CenteredImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    public CenteredImageSpan(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }

    //---------------------------------------------------------------
    // Private methods
    //---------------------------------------------------------------

    private Drawable getCachedDrawable(){

        Drawable drawable = null;

        if (cachedDrawable != null) {
            drawable = (Drawable)cachedDrawable.get();
        }

        // Covers both the first call and a reference whose drawable was collected.
        if (drawable == null) {
            drawable = getDrawable();
            cachedDrawable = new WeakReference(drawable);
        }

        return drawable;
    }

    //---------------------------------------------------------------
    // Overridden methods
    //---------------------------------------------------------------

     @Override
     public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {

         final Drawable drawable = getDrawable();
         canvas.save();

         final int bottomInt = bottom;

         final Rect bounds = drawable.getBounds();

         final Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();

         final int descentInt = fontMetricsInt.descent;

         // Lifts the image bottom to the line bottom, then up by half the descent, using integer
         // division: bottom 100, bounds.bottom 40 and descent 9 give 100 - 40 - 4 = 56.
         int translateY = bottomInt - bounds.bottom - (descentInt) / 2;

         canvas.translate(x, translateY);
         drawable.draw(canvas);
         canvas.restore();
     }

    @Override
    public int getSize(Paint p, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {

         Drawable drawable = getCachedDrawable();

         Rect rect = drawable.getBounds();

         // A null fm means the caller wants only the width, so no metrics are written.
         if (fm != null) {

             Paint.FontMetricsInt fmPaint = p.getFontMetricsInt();

             fm.ascent = fmPaint.ascent;

             fm.descent = fmPaint.descent;

             fm.top = fmPaint.top;

             fm.bottom = fmPaint.bottom;

         }

         // The right edge of the bounds is used as the advance width.
         return rect.right;
     }
}
