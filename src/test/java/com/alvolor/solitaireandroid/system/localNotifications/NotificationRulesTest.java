package com.alvolor.solitaireandroid.system.localNotifications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;

import com.alvolor.solitaireandroid.AppTestRunner;
import com.alvolor.solitaireandroid.core.Application;
import com.alvolor.solitaireandroid.core.SolitaireMessagingService;
import com.alvolor.solitaireandroid.system.SystemTestSupport;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * When notifications stay silent: the localNotifications feature off schedules no alarm; a
 * support-chat push with the helpchatter feature off, or any push while the device blocks the
 * app's notifications, posts nothing.
 */
@RunWith(AppTestRunner.class)
public class NotificationRulesTest {

    @Test
    public void disabledFeaturesAndBlockedNotificationsPostNothing() throws Exception {
        Application app = Application.getInstance();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        SystemTestSupport.launch().pause().stop();
        SystemTestSupport.idle(2000);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());

        JSONObject config = SystemTestSupport.bundledConfig();
        SystemTestSupport.set(config, "enableFeatures", "pk_key", "localNotifications", "value", 0);
        SystemTestSupport.set(config, "enableFeatures", "pk_key", "helpchatter", "value", 0);
        SystemTestSupport.install(config);
        LocalNotificationsManager.getInstance().onEvent(new com.alvolor.solitaireandroid.events.AppEnteredBackgroundEvent());
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());

        SolitaireMessagingService service = Robolectric.setupService(SolitaireMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("hc", "1").addData("message", "Support replied").build());
        assertEquals(0, shadowOf(notifications).size());

        shadowOf(notifications).setNotificationsEnabled(false);
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("message", "Your daily deal is ready").build());
        assertEquals(0, shadowOf(notifications).size());
    }
}
