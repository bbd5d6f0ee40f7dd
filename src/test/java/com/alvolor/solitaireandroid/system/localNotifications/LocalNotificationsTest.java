package com.alvolor.solitaireandroid.system.localNotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.alvolor.solitaireandroid.AppTestRunner;
import com.alvolor.solitaireandroid.core.Application;
import com.alvolor.solitaireandroid.system.SystemTestSupport;
import com.alvolor.solitaireandroid.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Leaving the app schedules one alarm per LocalNotifications row, coming back cancels them, and a
 * fired alarm is posted as a notification by LocalNotificationsReceiver.
 */
@RunWith(AppTestRunner.class)
public class LocalNotificationsTest {

    @Test
    public void backgroundSchedulesAlarmsThatPostNotifications() throws Exception {
        Application app = Application.getInstance();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ActivityController<MainActivity> activity = SystemTestSupport.launch();

        activity.pause().stop();
        SystemTestSupport.idle(2000);
        assertEquals(2, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm first = alarms.getNextScheduledAlarm();

        activity.start().resume();
        SystemTestSupport.idle(500);
        assertEquals(0, alarms.getScheduledAlarms().size());

        first.operation.send();
        SystemTestSupport.idle(500);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        String text = shadowOf(notifications).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertTrue(text, text.contains(app.getString(com.alvolor.solitaireandroid.R.string.local_notification_title)));
    }
}
