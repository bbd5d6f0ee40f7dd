/*
 * Turns a fired alarm into a visible notification when the device allows notifications. It uses
 * the pk_id, action, title and text extras set by LocalNotificationsManager. Tapping opens the
 * app's launch activity on Android 12 and later, and otherwise sends a broadcast to
 * NotificationBroadcastReceiver; both carry the launch type and the entry's action.
 */
package com.alvolor.solitaireandroid.system.localNotifications;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alvolor.solitaireandroid.core.NotificationBroadcastReceiver;
import com.alvolor.solitaireandroid.system.DeviceNotificationManager;
import com.alvolor.solitaireandroid.tools.NotificationBuilder;
import com.alvolor.solitaireandroid.tools.PendingIntentHelper;
import com.alvolor.solitaireandroid.tools.VersionHelper;

public class LocalNotificationsReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        showNotification(context, intent);
    }

    private void showNotification(Context context, Intent intent)
    {
        if (!DeviceNotificationManager.getInstance().isNotificationEnabled(context)){
            return;
        }

        // These defaults apply only when the intent has no extras at all. A key missing inside the
        // extras gives 0 or null instead.
        int pk_id = 0;
        String title = "";
        String text = "";
        String action = "";

        if (intent.getExtras() != null) {
            pk_id = intent.getExtras().getInt("pk_id");
            action = intent.getExtras().getString("action");
            title = intent.getExtras().getString("title");
            text = intent.getExtras().getString("text");
        }

        Intent localNotificationIntent;
        // Android 12 restricts starting activities from a receiver after a notification tap, so
        // the launch activity is targeted directly.
        if (VersionHelper.isAndroidVersion12OrHigher()){
            localNotificationIntent = context.getPackageManager().getLaunchIntentForPackage("com.alvolor.solitaireandroid");
        } else {
            localNotificationIntent = new Intent(context, NotificationBroadcastReceiver.class);
        }
        localNotificationIntent.setAction("notificationclicked");

        localNotificationIntent.putExtra("launchType", "local_notif");
        localNotificationIntent.putExtra("localNotifAction", action);

        PendingIntent contentIntent;
        int mutability = PendingIntentHelper.getMutability();
        if (VersionHelper.isAndroidVersion12OrHigher()){
            // Using pk_id as the request code keeps the tap intents of different entries apart.
            contentIntent = PendingIntent.getActivity(context, pk_id, localNotificationIntent, mutability);
        } else {
            contentIntent = PendingIntent.getBroadcast(context, pk_id, localNotificationIntent, mutability);
        }

        // Title and text are joined with one space into a single message string.
        NotificationBuilder.buildNotification(context, title + " " + text, contentIntent, pk_id);
    }
}
