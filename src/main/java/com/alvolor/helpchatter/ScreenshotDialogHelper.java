package com.alvolor.helpchatter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.alvolor.helpchatter.shake.ShakeHelper;

/**
 * Shows a shake screenshot and asks whether to send it to support. "Send" keeps it as
 * ShakeHelper.cachedBitmap and opens the chat, which sends it once loaded; "Cancel" drops it.
 */
public class ScreenshotDialogHelper {
    private static Dialog dialog;

    public static void show(Activity activity, Bitmap screenshot) {
        if (activity.isFinishing()) {
            screenshot.recycle();
            return;
        }
        dismiss();
        dialog = buildDialog(activity, screenshot);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    static Dialog buildDialog(Activity activity, Bitmap screenshot) {
        ImageView preview = new ImageView(activity);
        preview.setAdjustViewBounds(true);
        preview.setMaxHeight(activity.getResources().getDisplayMetrics().heightPixels / 2);
        preview.setImageBitmap(screenshot);
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.hc_screenshot_title)
                .setView(preview)
                .setPositiveButton(R.string.hc_screenshot_send, (d, which) -> {
                    ShakeHelper.recycleCachedBitmap();
                    ShakeHelper.cachedBitmap = screenshot;
                    Helpchatter.openHelpchatter(activity);
                })
                .setNegativeButton(R.string.hc_upload_confirm_cancel, null)
                .create();
    }
}
