package com.alvolor.solitaireandroid.tools;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.alvolor.solitaireandroid.R;

/**
 * Posts the app's notifications (push and local) on its single channel.
 */
public final class NotificationBuilder {
    public static final String CHANNEL_ID = "solitaireandroidchannel";
    public static final String CHANNEL_NAME = "Solitaire";

    private NotificationBuilder() {
    }

    public static void setNotificationChannel(NotificationManager notificationManager, String channelId, CharSequence channelName, int importance) {
        if (notificationManager == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Shows text under the app name; a tap sends intent and dismisses the notification. A
     * notification with the same id replaces the earlier one.
     */
    public static void buildNotification(Context context, String text, PendingIntent intent, int id) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        setNotificationChannel(notificationManager, CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_white)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(intent)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        NotificationManagerCompat managerCompat = NotificationManagerCompat.from(context);
        if (!managerCompat.areNotificationsEnabled()) {
            return;
        }
        try {
            managerCompat.notify(id, builder.build());
        } catch (SecurityException e) {
            // POST_NOTIFICATIONS not granted.
        }
    }
}
