package com.alvolor.solitaireandroid.tools;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.alvolor.sharedlibs.core.UserDefaults;
import com.alvolor.sharedlibs.utils.Log;

import java.io.OutputStream;

/**
 * Shares a screenshot of the activity with a message through the system share sheet. The
 * screenshot is stored as a picture (MediaStore) so other apps can read it; the previous shared
 * screenshot is deleted first. Without a screenshot only the text is shared.
 */
public class SocialShareHelper {
    private static final String TAG = "SocialShareHelper";

    private String title = "";
    private String message = "";
    private String subject = "";
    private String screenshotFilename = "screenshot";

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setScreenshotFilename(String screenshotFilename) {
        this.screenshotFilename = screenshotFilename;
    }

    public void shareUsingChooser(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

        Uri screenshot = saveScreenshot(activity);
        if (screenshot != null) {
            shareIntent.setType("image/png");
            shareIntent.putExtra(Intent.EXTRA_STREAM, screenshot);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            shareIntent.setType("text/plain");
        }

        try {
            activity.startActivity(Intent.createChooser(shareIntent, title));
        } catch (Exception e) {
            Log.e(TAG, "Share failed: " + e);
        }
    }

    private Uri saveScreenshot(Activity activity) {
        try {
            View root = activity.getWindow().getDecorView().getRootView();
            if (root.getWidth() <= 0 || root.getHeight() <= 0) {
                return null;
            }
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));

            ContentResolver resolver = activity.getContentResolver();
            deletePreviousScreenshot(resolver);

            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, screenshotFilename + ".png");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return null;
            }
            OutputStream out = resolver.openOutputStream(uri);
            if (out == null) {
                return null;
            }
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            UserDefaults.putString(UserDefaults.LAST_SHARED_SCREENSHOT_LOCATION, uri.toString());
            UserDefaults.synchronize();
            return uri;
        } catch (Exception e) {
            Log.e(TAG, "Screenshot failed: " + e);
            return null;
        }
    }

    private void deletePreviousScreenshot(ContentResolver resolver) {
        String previous = UserDefaults.getString(UserDefaults.LAST_SHARED_SCREENSHOT_LOCATION, "");
        if (previous == null || previous.isEmpty()) {
            return;
        }
        try {
            resolver.delete(Uri.parse(previous), null, null);
        } catch (Exception e) {
            Log.w(TAG, "Could not delete the previous screenshot: " + e);
        }
    }
}
