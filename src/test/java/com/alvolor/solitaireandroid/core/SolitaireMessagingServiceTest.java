package com.alvolor.solitaireandroid.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.alvolor.solitaireandroid.AppTestRunner;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * A push data message becomes a notification showing its text (a chat push: ChatScreenTest).
 */
@RunWith(AppTestRunner.class)
public class SolitaireMessagingServiceTest {

    @Test
    public void pushMessageIsPostedAsNotification() {
        SolitaireMessagingService service = Robolectric.setupService(SolitaireMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("message", "Your daily deal is ready").build());

        NotificationManager notifications = (NotificationManager) Application.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Your daily deal is ready", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
