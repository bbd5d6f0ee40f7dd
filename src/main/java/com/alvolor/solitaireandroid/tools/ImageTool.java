/*
 * Decodes bitmaps from resources or from URIs used as file paths and turns them into drawables of
 * a requested width. The resizing path first decodes with a power-of-two sample size that keeps
 * the decoded width at least the target. It then scales exactly to the target width, keeps the
 * aspect ratio and recycles the intermediate bitmap. getUriDrawable and loadUriBitmap decode at
 * full size.
 */
package com.alvolor.solitaireandroid.tools;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.alvolor.sharedlibs.utils.Log;

/**
 * Tools class for manipulate image | 
 *
 */
public final class ImageTool
{
    /**
     * Doubles the sample size while half the width, divided by it, still reaches the target: width
     * 1000 and target 200 give 500/1 and 500/2 passing, 500/4 = 125 failing, so 4 (decoded width
     * 250).
     */
    private static int computeSampleSize(int width, int targetWidth) {
        int inSampleSize = 1;
        // A non-positive target, or an image no wider than the target, keeps 1, meaning no
        // subsampling.
        if (targetWidth > 0 && width > targetWidth) {
            int halfWidth = width / 2;
            while ((halfWidth / inSampleSize) >= targetWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    private static Bitmap decodeScaledUriBitmap(Uri uri, int requiredWidth) {
        // The URI's string form is used directly as a file path.
        String path = uri.toString();
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inScaled = false;
        // The first pass reads only the dimensions into outWidth; the second pass decodes pixels
        // with the computed sample size.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);
        opt.inSampleSize = computeSampleSize(opt.outWidth, requiredWidth);
        opt.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, opt);
    }

    private static Bitmap decodeScaledResourceBitmap(Resources r, int resource, int requiredWidth) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // inScaled false keeps the resource's pixel size rather than density-scaling it, so the
        // result matches the sample size computed from outWidth.
        opt.inScaled = false;
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(r, resource, opt);
        opt.inSampleSize = computeSampleSize(opt.outWidth, requiredWidth);
        opt.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(r, resource, opt);
    }

	/**
	 * Get resize drawable of the image |
	 * @param resources
	 * @param resourceId
	 * @param requiredWidth
	 * @return Drawable : resized drawable of the image
	 */
	@Nullable
	public static Drawable getResizeDrawable(Resources resources, int resourceId, int requiredWidth)
	{
        Bitmap src = decodeScaledResourceBitmap(resources, resourceId, requiredWidth);
        if (src == null) {
            return null;
        }

        // Height keeps the aspect ratio in integer math: a 250x400 decoded bitmap with width 200
        // gives 400*200/250 = 320.
        int requiredHeight = src.getHeight() * requiredWidth / src.getWidth();
        Bitmap resizeBm = getResizedBitmap(src, requiredWidth, requiredHeight);
        // The source is recycled only when a new bitmap was made; getResizedBitmap returns its
        // input unchanged for a non-positive size.
        if(resizeBm != src) {
            src.recycle();
        }
        return new BitmapDrawable(resources, resizeBm);
	}

	@Nullable
	public static Drawable getResizeDrawable(Resources resources, Uri resourceId, int requiredWidth) {
	    Bitmap src = decodeScaledUriBitmap(resourceId, requiredWidth);
        if(src == null) {
            return null;
        }

        int requiredHeight = src.getHeight() * requiredWidth / src.getWidth();
        Bitmap resizedBm = getResizedBitmap(src, requiredWidth, requiredHeight);
        if(resizedBm != src) {
            src.recycle();
        }
        return new BitmapDrawable(resources, resizedBm);
    }

	/**
	 * static method for get the resized bitmap | 
	 * @param bitmap
	 * @param newWidth
	 * @param newHeight
	 * @return Bitmap : resized bitmap
	 */
	@Nullable
	public static Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight)
	{
		// Null bitmaps and non-positive sizes are returned unchanged.
		if(bitmap == null || newWidth <= 0 || newHeight <= 0)
			return bitmap;

	    int width = bitmap.getWidth();
	    int height = bitmap.getHeight();
	    // Separate x and y factors make the output exactly newWidth by newHeight, even if that
	    // changes the aspect ratio.
	    float scaleWidth = ((float) newWidth) / width;
	    float scaleHeight = ((float) newHeight) / height;
	    
	    // CREATE A MATRIX FOR THE MANIPULATION
	    Matrix matrix = new Matrix();
	    
	    // RESIZE THE BIT MAP
	    matrix.postScale(scaleWidth, scaleHeight);
	    
	    // "RECREATE" THE NEW BITMAP
		Log.d("AllowMem", "imageTool");
	    Bitmap resizedBitmap = Bitmap.createBitmap(
	        bitmap, 0, 0, width, height, matrix, false);

	    return resizedBitmap;
	}
	
	/**
	 * static method for get the drawable from URI | uri resource
	 * @param resources
	 * @param uriResource
	 * @return Drawable : drawable form the URI
	 */
	@Nullable
	public static Drawable getUriDrawable(Resources resources, Uri uriResource)
	{		
		Bitmap img = loadUriBitmap(uriResource);
		if(img == null)
		{
			return null;
		}
		else
		{
			return new BitmapDrawable(resources, img);
		}
	}

	public static Bitmap loadUriBitmap(Uri uriResource) {
        String path = uriResource.toString();
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inScaled = false;
        // Full-size decode with no sampling.
        return BitmapFactory.decodeFile(path, opt);
    }
}
