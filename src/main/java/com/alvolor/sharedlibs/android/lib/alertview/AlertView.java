package com.alvolor.sharedlibs.android.lib.alertview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A simple alert popup over AlertDialog: title, message, an accept and a cancel button. The button
 * listeners receive the dialog and DialogInterface.BUTTON_POSITIVE / BUTTON_NEGATIVE; a null
 * listener just closes the popup.
 */
public class AlertView {

    private final Activity activity;
    private final AlertDialog.Builder builder;
    private AlertDialog dialog;

    public AlertView(Activity activity) {
        this.activity = activity;
        this.builder = new AlertDialog.Builder(activity);
    }

    public void setTitle(int titleId) {
        builder.setTitle(titleId);
    }

    public void setTitle(String title) {
        builder.setTitle(title);
    }

    public void setMessage(int messageId) {
        builder.setMessage(messageId);
    }

    public void setMessage(String message) {
        builder.setMessage(message);
    }

    public void setAcceptButtonTitle(int titleId, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(titleId, listener);
    }

    public void setAcceptButtonTitle(String title, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(title, listener);
    }

    public void setCancelButtonTitle(int titleId, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(titleId, listener);
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        builder.setOnCancelListener(listener);
    }

    /**
     * Shows the popup; nothing happens once the activity is finishing.
     */
    public void show() {
        if (activity.isFinishing()) {
            return;
        }
        dialog = builder.create();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
