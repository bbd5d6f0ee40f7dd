package com.alvolor.helpchatter;

import android.app.Activity;
import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;

import com.alvolor.helpchatter.shake.ShakeHelper;

/**
 * The chat's settings: whether a shake shows the support menu and whether it takes a screenshot
 * to send.
 */
public class SettingsLauncher {
    private static Dialog dialog;

    public static void launch(Activity activity) {
        release();
        ShakeHelper shake = ShakeHelper.getInstance();
        boolean[] checked = {shake.isShowOverlayOnShake(), shake.captureOnShake};
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.hc_settings_title)
                .setMultiChoiceItems(new CharSequence[] {activity.getString(R.string.hc_settings_shake_menu), activity.getString(R.string.hc_settings_shake_screenshot)}, checked, (d, which, isChecked) -> {
                    if (which == 0) {
                        shake.setShowOverlayOnShake(isChecked);
                    } else {
                        shake.setCaptureOnShake(isChecked);
                    }
                })
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.show();
    }

    public static void release() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
