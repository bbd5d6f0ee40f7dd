package com.alvolor.helpchatter;

import android.app.Activity;
import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;

/**
 * The menu a shake shows over an activity without a fragment manager: contact support, or close.
 */
public class ShakeOverlayHelper {
    private static Dialog dialog;

    public static void show(Activity activity) {
        if (activity.isFinishing() || (dialog != null && dialog.isShowing())) {
            return;
        }
        dialog = buildDialog(activity);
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

    static Dialog buildDialog(Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.hc_shake_title)
                .setMessage(R.string.hc_shake_message)
                .setPositiveButton(R.string.hc_shake_contact_support, (d, which) -> Helpchatter.openHelpchatter(activity))
                .setNegativeButton(R.string.hc_upload_confirm_cancel, null)
                .create();
    }
}
