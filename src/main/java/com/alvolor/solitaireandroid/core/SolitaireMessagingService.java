/*
 * Handles incoming push messages. onMessageReceived drops everything when notifications are
 * disabled, then routes by data key: ll messages respect the geo opt-out, hc messages go to
 * Helpchatter when that feature is on, and all others are shown directly. showNotification
 * resolves the message text to a string resource when possible and builds a tap intent that opens
 * the app either directly or through NotificationBroadcastReceiver. Exceptions during handling are
 * logged to Crashlytics rather than thrown.
 */
package com.alvolor.solitaireandroid.core;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.alvolor.helpchatter.Helpchatter;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.system.DeviceNotificationManager;
import com.alvolor.solitaireandroid.system.FeatureManager;
import com.alvolor.solitaireandroid.system.analytics.CrashlyticsHelper;
import com.alvolor.solitaireandroid.system.analytics.GeoManager;
import com.alvolor.solitaireandroid.tools.NotificationBuilder;
import com.alvolor.solitaireandroid.tools.PendingIntentHelper;
import com.alvolor.solitaireandroid.tools.VersionHelper;

import java.util.Locale;
import java.util.Map;

/**
 * Solitaire firebasemessaging service
 */
public class SolitaireMessagingService extends FirebaseMessagingService {

    // resolves a message key to a string resource, or returns the message unchanged
    private String getStringByKey(String message){
        // The first three characters are dropped and the rest is lowercased to form the resource
        // name; for example, a body of ab_WELCOME looks up welcome. A body shorter than three
        // characters makes substring throw, which onMessageReceived catches and logs.
        String key = message.substring(3).toLowerCase(Locale.ENGLISH);
        int resourceId = Application.getInstance().getResources().getIdentifier(key, "string", Application.getInstance().getPackageName());
        // getIdentifier returns 0 when no such string exists, and in that case the raw message is
        // used.
        return resourceId!=0 ? Application.getInstance().getResources().getString(resourceId) : message;
    }

    /**
     * Null or empty bodies produce no notification.
     */
    private void showNotification(Bundle bundle, String body){
        if(!TextUtils.isEmpty(body)) {
            // The @@@ check below runs on the resolved text, so a resource whose text contains @@@
            // also suppresses the notification.
            body = getStringByKey(body);
            // check message identifier
            if(body.contains("@@@")){
                return;
            }

            Intent launchResource = null;
            // The same flag later chooses between PendingIntent.getActivity and getBroadcast, so
            // the intent type and the PendingIntent kind always match.
            boolean useActivity = VersionHelper.isAndroidVersion12OrHigher();

            // before Android 12 go through the broadcast receiver
            if(useActivity){
                launchResource = getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
            }else{
                launchResource = new Intent(this, NotificationBroadcastReceiver.class);
            }


            // Every message data entry is copied into the extras, and launchType is added after
            // them, so it overrides a data key of the same name.
            launchResource.setAction("notificationclicked");
            launchResource.putExtras(bundle);
            launchResource.putExtra("launchType", "push_notif");
            // Casting the millisecond time to int keeps its low 32 bits, so the value may be
            // negative. It is used as the request code, which gives each notification its own
            // PendingIntent, and it is also passed to NotificationBuilder.
            int requestId = (int) System.currentTimeMillis();
            PendingIntent pending;
            pending = useActivity ? PendingIntent.getActivity(this, requestId, launchResource, PendingIntentHelper.getMutability()) : PendingIntent.getBroadcast(this, requestId, launchResource, PendingIntentHelper.getMutability());
            NotificationBuilder.buildNotification(this, body, pending, requestId);
        }
    }

    /**
     * The notification check runs first, so when notifications are disabled, Helpchatter messages
     * are dropped too.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // do not show notification if disabled
        if(!DeviceNotificationManager.getInstance().isNotificationEnabled(getApplicationContext()))
            return;

        try {
            Map<String, String> data = remoteMessage.getData();
            // Keys are checked in order, so a message carrying both ll and hc is treated as ll.
            if(data.containsKey("ll")){
                if(GeoManager.getInstance().isAlreadyOptOut())
                    return;

                Bundle bundle = new Bundle();
                for(String key : data.keySet()){
                    bundle.putString(key, data.get(key));
                }
                showNotification(bundle, data.get("message"));
            }else if(data.containsKey("hc")){
                //do nothing when helpchatter is disabled
                if(FeatureManager.getInstance().isFeatureEnabled("helpchatter")){
                    Bundle bundle = new Bundle();
                    for(String key : data.keySet()){
                        bundle.putString(key, data.get(key));
                    }
                    try {
                        // Helpchatter errors are logged here, so the rest of the handling is not
                        // cut short by the outer catch.
                        Helpchatter.handleFirebaseMessage(Application.getInstance().getApplicationContext(), bundle, R.mipmap.ic_launcher, R.drawable.ic_notification_white);
                    } catch (Exception e) {
                        CrashlyticsHelper.logException(e);
                    }
                }

            }else{
                Bundle bundle = new Bundle();
                for(String key : data.keySet()){
                    bundle.putString(key, data.get(key));
                }
                showNotification(bundle, data.get("message"));
            }
        }catch (Exception ex){
            CrashlyticsHelper.logException(ex);
        }
    }

    @Override
    public void onNewToken(String token) {}
}
