/*
 * Checks whether the app may post notifications, creates its notification channel, and tells a
 * listener whether to prompt the user or report that notifications are already on. A null context
 * or a device where DeviceSegmentationWrapper disables PUSH_NOTIFICATION counts as not enabled.
 * shouldAskPermissionAfterInterval limits repeat prompts using the last-ask timestamp stored in
 * UserDefaults under LAST_ASK_DATE_FOR_NOTIFICATION_PROMPT.
 */
package com.alvolor.solitaireandroid.system;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.alvolor.sharedlibs.core.UserDefaults;
import com.alvolor.sharedlibs.utils.TimeUtil;
import com.alvolor.solitaireandroid.ads.kaadmob.managers.DeviceSegmentationWrapper;
import com.alvolor.solitaireandroid.tools.NotificationBuilder;

import java.util.Date;

public class DeviceNotificationManager {
    public static final String LAST_ASK_DATE_FOR_NOTIFICATION_PROMPT = "LAST_ASK_DATE_FOR_NOTIFICATION_PROMPT";

    /**
     * This is the plain inverse of isNotificationEnabled, so a null context or a feature-disabled
     * device also counts as needing the prompt.
     */
    private boolean shouldRequestPermission(Context context){
        return !isNotificationEnabled(context);
    }

    public static void createNotificationChannel(Context context) {
        if (context != null) {
            // Notification channels only exist on API 26+
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationBuilder.setNotificationChannel(notificationManager, "solitaireandroidchannel", NotificationBuilder.CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            }
        }
    }

    public interface PermissionAskListener{
        void onPermissionAlreadyGranted();
        void onPermissionAsk();
        void onPermissionDenied();
    }

    public static DeviceNotificationManager getInstance() {
        return DeviceNotificationManagerSingleton.getSharedInstance();
    }

    /**
     * The listener must be non-null. The channel is created before onPermissionAsk, so it exists
     * before any prompt the listener shows.
     */
    public void checkPermission(Context context, final PermissionAskListener listener ) {

        if (shouldRequestPermission(context)) {
            //Do the prompt
            createNotificationChannel(context);
            listener.onPermissionAsk();
        }else{
            listener.onPermissionAlreadyGranted();
        }
    }

    public boolean isNotificationEnabled(Context context){
        if (context == null){
            return false;
        }else if (DeviceSegmentationWrapper.isFeatureDisabledForDevice("PUSH_NOTIFICATION")){
            return false;
        }

        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public boolean shouldAskPermissionAfterInterval(Context context){
        if (!shouldRequestPermission(context)){
            return false;
        }
        // A stored 0, or no value at all, means the user was never asked, so the prompt is allowed
        // at once.
        long lastAskDateLong = UserDefaults.getLong(LAST_ASK_DATE_FOR_NOTIFICATION_PROMPT, 0);
        if (lastAskDateLong == 0){
            return true;
        }
        Date lastAskedDate = new Date(lastAskDateLong);
        // The prompt is allowed again only when TimeUtil reports at least 7 days. A value of 6
        // returns false and a value of 7 returns true.
        long daysLatest = TimeUtil.daysBetweenDate(lastAskedDate, new Date());
        return  daysLatest >= 7;
    }

    private DeviceNotificationManager() {

    }

    /**
     * Holder idiom: the JVM builds the instance once, when getSharedInstance first loads this
     * class, and class initialization is thread-safe.
     */
    private abstract static class DeviceNotificationManagerSingleton {
        private static final DeviceNotificationManager instance = new DeviceNotificationManager();

        static DeviceNotificationManager getSharedInstance() {
            return instance;
        }

    }
}
