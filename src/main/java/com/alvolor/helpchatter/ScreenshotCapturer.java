package com.alvolor.helpchatter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Base64;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageButton;

/**
 * Images of the chat: screenshots of the app for shake-to-report, and the thumbnails of photo
 * messages (decoded from their data URI).
 */
public class ScreenshotCapturer {
    public interface CaptureCallback {
        /** The screenshot, or null when none could be taken. */
        void onCaptured(Bitmap bitmap);
    }

    /** Thumbnail kinds: 1 = a photo row of the message list. */
    public static final int THUMBNAIL_MESSAGE = 1;
    private static final int THUMBNAIL_SIDE_DP = 200;
    private static final long CAPTURE_DELAY_MS = 300;

    private static final ScreenshotCapturer instance = new ScreenshotCapturer();

    private final LruCache<String, Bitmap> thumbnails = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static ScreenshotCapturer getInstance() {
        return instance;
    }

    /** Shows the message's photo, scaled down, on the button. */
    public void loadThumbnail(Context context, ChatMessage message, ImageButton imageButton, int kind) {
        String data = message.getImageData();
        if (data == null || data.isEmpty()) {
            imageButton.setImageDrawable(null);
            return;
        }
        String key = kind + ":" + data.length() + ":" + data.hashCode();
        Bitmap bitmap = thumbnails.get(key);
        if (bitmap == null) {
            try {
                byte[] bytes = Base64.decode(data.substring(data.indexOf(',') + 1), Base64.DEFAULT);
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
                int side = (int) (THUMBNAIL_SIDE_DP * context.getResources().getDisplayMetrics().density);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= side) {
                    options.inSampleSize *= 2;
                }
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            } catch (IllegalArgumentException e) {
                Helpchatter.getInstance().logError("ScreenshotCapturer.loadThumbnail: error=" + e);
            }
            if (bitmap == null) {
                imageButton.setImageDrawable(null);
                return;
            }
            thumbnails.put(key, bitmap);
        }
        imageButton.setImageBitmap(bitmap);
    }

    /** How long to wait after a shake before taking the screenshot (the screen settles). */
    public long getCaptureDelay(Activity activity) {
        return CAPTURE_DELAY_MS;
    }

    /** Draws the activity's window into a bitmap, on the UI thread. */
    public void capture(Activity activity, CaptureCallback callback) {
        activity.runOnUiThread(() -> {
            Bitmap bitmap = null;
            try {
                View root = activity.getWindow().getDecorView().getRootView();
                if (root.getWidth() > 0 && root.getHeight() > 0) {
                    bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                    root.draw(new Canvas(bitmap));
                }
            } catch (RuntimeException e) {
                Helpchatter.getInstance().logError("ScreenshotCapturer.capture: error=" + e);
                bitmap = null;
            }
            callback.onCaptured(bitmap);
        });
    }
}
