/*
 * Handles notification taps before Android 12 by starting the app's launcher intent as a new task,
 * clearing activities above it.
 */
package com.alvolor.solitaireandroid.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent launchIntent;
        launchIntent = context.getPackageManager().getLaunchIntentForPackage(Application.APP_NAME);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an activity.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launchIntent);
    }
}
