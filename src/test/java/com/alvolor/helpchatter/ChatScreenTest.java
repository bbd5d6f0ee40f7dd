package com.alvolor.helpchatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alvolor.helpchatter.shake.ShakeHelper;
import com.alvolor.sharedlibs.networking.HttpRequest;
import com.alvolor.sharedlibs.networking.LocalServer;
import com.alvolor.standin.chatserver.ChatServer;
import com.github.chrisbanes.photoview.PhotoView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The chat screen against the chat-server stand-in: history, sending, agent messages with the
 * typing indicator, older messages, no network and resending, photos sent and viewed, chat pushes,
 * shake-to-report.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatScreenTest {
    private static final String APP = "com.test.app";

    private ChatServer server;
    private ActivityController<HelpchatterActivity> controller;
    private String device;

    @Before
    public void setUp() throws Exception {
        ChatMessageStore.getInstance().reset();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        SocketManager.getInstance().disconnect();
        HttpRequest.setServer(null);
        if (server != null) server.stop();
        ShakeHelper.getInstance().setCaptureOnShake(false);
        HelpchatterActivity.currentActivity = null;
    }

    private void startServer(int port) throws Exception {
        server = ChatServer.start(port);
        HttpRequest.setServer(server.getUrl());
    }

    private HelpchatterActivity openChat() throws Exception {
        Helpchatter.init(RuntimeEnvironment.getApplication(), APP, "Player");
        device = Helpchatter.getUDID();
        controller = Robolectric.buildActivity(HelpchatterActivity.class).setup();
        return controller.get();
    }

    private void waitUntilLoaded(HelpchatterActivity activity) throws Exception {
        LocalServer.waitFor(() -> server.isConnected(APP, device) && activity.loadingProgressBar.getVisibility() == View.GONE);
        assertEquals(View.GONE, activity.loadingProgressBar.getVisibility());
    }

    private static List<String> shownBodies() {
        List<String> bodies = new ArrayList<>();
        for (ChatMessage m : ConversationManager.getInstance().messages) {
            if (!m.isDateTitle()) bodies.add(m.getBody());
        }
        return bodies;
    }

    private static ChatMessage lastShown() {
        List<ChatMessage> messages = ConversationManager.getInstance().messages;
        return messages.get(messages.size() - 1);
    }

    /** The message's row, the list laid out first (as the next frame would). */
    private static View rowOf(HelpchatterActivity activity, ChatMessage m) {
        RecyclerView list = activity.messageRecyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(ConversationManager.getInstance().messages.indexOf(m)).itemView;
    }

    static File pngFile(Context context, int width, int height) throws Exception {
        File file = new File(context.getCacheDir(), "photo" + width + "x" + height + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The player taps the photo button and picks the file in the picker the chat opens. */
    static void pickPhoto(HelpchatterActivity activity, File file) {
        activity.findViewById(R.id.button_chatbox_photo).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("image/*", ((Intent) picker.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static int freePort() throws Exception {
        try (ServerSocket free = new ServerSocket(0)) {
            return free.getLocalPort();
        }
    }

    /** The server is back: the chat's next metadata retry (every 5 s) connects it. */
    private void reconnect(HelpchatterActivity activity) throws Exception {
        LocalServer.waitFor(() -> !activity.pendingHandlers.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitUntilLoaded(activity);
    }

    private static JSONObject message(long time, String text, String senderType) throws Exception {
        return new JSONObject().put("timestamp", time).put("message", text).put("type", "text").put("senderType", senderType).put("senderName", "Ann");
    }

    @Test
    public void chatLoadsItsHistoryFromTheServer() throws Exception {
        startServer(0);
        long now = System.currentTimeMillis();
        Helpchatter.init(RuntimeEnvironment.getApplication(), APP, "Player");
        server.addHistory(APP, Helpchatter.getUDID(), message(now - 120_000, "My cards are gone", "client"));
        server.addHistory(APP, Helpchatter.getUDID(), message(now - 60_000, "Let me look", "agent"));

        HelpchatterActivity activity = openChat();
        waitUntilLoaded(activity);
        LocalServer.waitFor(() -> shownBodies().size() == 2);

        assertEquals(List.of("My cards are gone", "Let me look"), shownBodies());
        assertEquals("Player", server.getMetaData(APP, device).getString("name"));
    }

    @Test
    public void aSentTextIsAcknowledgedAndKeptByTheServer() throws Exception {
        startServer(0);
        HelpchatterActivity activity = openChat();
        waitUntilLoaded(activity);

        // The player types a few seconds after opening the chat (typing is reported every 2 s at most).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        EditText input = activity.findViewById(R.id.edittext_chatbox);
        input.setText("Hello support");
        activity.findViewById(R.id.layout_chatbox_send).performClick();
        LocalServer.waitFor(() -> !ConversationManager.getInstance().messages.isEmpty() && !ConversationManager.getInstance().messages.get(1).isPending());

        ChatMessage sent = ConversationManager.getInstance().messages.get(1);
        List<JSONObject> kept = server.getMessages(APP, device);
        assertEquals(1, kept.size());
        assertEquals("Hello support", kept.get(0).getString("message"));
        assertEquals("client", kept.get(0).getString("senderType"));
        assertEquals(kept.get(0).getLong("timestamp"), sent.getId());
        assertFalse(sent.isPending());
        assertTrue(server.getTypingCount(APP, device) > 0);
    }

    @Test
    public void anAgentMessagePushedByTheServerAppearsAfterTheTypingIndicator() throws Exception {
        startServer(0);
        HelpchatterActivity activity = openChat();
        waitUntilLoaded(activity);

        server.pushTyping(APP, device, "Ann");
        TextView typing = activity.findViewById(R.id.textView_typing);
        LocalServer.waitFor(() -> typing.getVisibility() == View.VISIBLE);
        assertTrue(typing.getText().toString(), typing.getText().toString().contains("Ann | Support"));

        server.pushAgentMessage(APP, device, "Ann", "How can I help?");
        LocalServer.waitFor(() -> shownBodies().contains("How can I help?") && typing.getVisibility() == View.GONE);
        assertEquals(List.of("How can I help?"), shownBodies());
        assertEquals(View.GONE, typing.getVisibility());
    }

    @Test
    public void pullingDownLoadsOlderMessagesPageByPage() throws Exception {
        startServer(0);
        HelpchatterActivity activity = openChat();
        waitUntilLoaded(activity);
        server.pushAgentMessage(APP, device, "Ann", "newest");
        LocalServer.waitFor(() -> shownBodies().contains("newest"));

        // 25 older messages the device does not have: two pages.
        long start = System.currentTimeMillis() - 3_600_000;
        for (int i = 0; i < 25; ++i) server.addHistory(APP, device, message(start + i * 60_000, "old" + i, "agent"));

        activity.fetchOlderMessagesOnRefresh();
        LocalServer.waitFor(() -> shownBodies().size() == 21);
        assertEquals("old5", shownBodies().get(0));
        assertEquals("old24", shownBodies().get(19));

        activity.fetchOlderMessagesOnRefresh();
        LocalServer.waitFor(() -> shownBodies().size() == 26);
        assertEquals("old0", shownBodies().get(0));
        assertEquals("newest", shownBodies().get(25));
        assertFalse(activity.swipeRefreshLayout.isRefreshing());
    }

    @Test
    public void withoutTheServerTheChatSaysNoInternetAndConnectsWhenItIsBack() throws Exception {
        int port = freePort();
        HttpRequest.setServer("http://127.0.0.1:" + port);
        HelpchatterActivity activity = openChat();
        LocalServer.waitFor(() -> !ServerApiHelper.getInstance().isConnected() && !activity.pendingHandlers.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, activity.noInternetTextView.getVisibility());

        startServer(port);
        server.pushAgentMessage(APP, device, "Ann", "Are you there?");
        reconnect(activity);
        LocalServer.waitFor(() -> shownBodies().contains("Are you there?"));
        assertEquals(View.GONE, activity.noInternetTextView.getVisibility());
    }

    @Test
    public void messagesThatFailedOfflineAreResentInOrderOnceTheServerIsBack() throws Exception {
        int port = freePort();
        HttpRequest.setServer("http://127.0.0.1:" + port);
        HelpchatterActivity activity = openChat();
        EditText input = activity.findViewById(R.id.edittext_chatbox);
        input.setText("Still there?");
        activity.findViewById(R.id.layout_chatbox_send).performClick();
        ChatMessage first = lastShown();
        input.setText("Hello?");
        activity.findViewById(R.id.layout_chatbox_send).performClick();
        ChatMessage second = lastShown();
        LocalServer.waitFor(() -> first.isFailed() && second.isFailed());
        assertTrue(first.isFailed() && second.isFailed());

        // Back online, the failed messages go out one after the other, in order.
        startServer(port);
        reconnect(activity);
        LocalServer.waitFor(() -> !first.isPending() && !second.isPending());
        List<JSONObject> kept = server.getMessages(APP, device);
        assertEquals(2, kept.size());
        assertEquals("Still there?", kept.get(0).getString("message"));
        assertEquals("Hello?", kept.get(1).getString("message"));
        assertEquals(kept.get(0).getLong("timestamp"), first.getId());
        assertEquals(kept.get(1).getLong("timestamp"), second.getId());
    }

    /** A message the chat takes off from a worker thread leaves the list, and the list shows one row per message left. */
    @Test
    public void aMessageRemovedFromAWorkerThreadLeavesTheChat() throws Exception {
        HttpRequest.setServer("http://127.0.0.1:" + freePort());
        HelpchatterActivity activity = openChat();
        EditText input = activity.findViewById(R.id.edittext_chatbox);
        input.setText("Never mind");
        activity.findViewById(R.id.layout_chatbox_send).performClick();
        ChatMessage sent = lastShown();
        LocalServer.waitFor(sent::isFailed);

        Thread worker = new Thread(() -> activity.adapter.postRemoveMessage(sent));
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ConversationManager.getInstance().messages.contains(sent));
        RecyclerView list = activity.messageRecyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        assertEquals(ConversationManager.getInstance().messages.size(), list.getChildCount());
    }

    @Test
    public void anAttachedPhotoShowsItsUploadThenTheSentPhoto() throws Exception {
        startServer(0);
        HelpchatterActivity activity = openChat();
        waitUntilLoaded(activity);
        pickPhoto(activity, pngFile(activity, 40, 30));
        // The server is kept busy (its lock held) until the row has shown the upload under way.
        ChatMessage photo;
        synchronized (server) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            photo = lastShown();
            TextView time = rowOf(activity, photo).findViewById(R.id.text_message_time);
            LocalServer.waitFor(() -> time.getText().toString().equals(activity.getString(R.string.hc_processing_text)));
            assertEquals(activity.getString(R.string.hc_processing_text), time.getText().toString());
            assertTrue(photo.isImage() && photo.isSending() && activity.messageSending);
        }

        // The row is redrawn on the main thread after the acknowledgement: wait for that too.
        String processing = activity.getString(R.string.hc_processing_text);
        LocalServer.waitFor(() -> !photo.isPending() && !activity.messageSending && !processing.equals(
                ((TextView) rowOf(activity, photo).findViewById(R.id.text_message_time)).getText().toString()));
        View row = rowOf(activity, photo);
        assertEquals(photo.getTimeText().toString(), ((TextView) row.findViewById(R.id.text_message_time)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.image_cancel_upload_message_photo).getVisibility());
        assertNotNull(((ImageButton) row.findViewById(R.id.image_message_photo)).getDrawable());
        JSONObject kept = server.getMessages(APP, device).get(0);
        assertEquals("image", kept.getString("type"));
        assertTrue(kept.getString("image").startsWith("data:image/"));
        assertEquals(photo.getImageData(), kept.getString("image"));
    }

    @Test
    public void tappingAPhotoOpensItFullScreen() throws Exception {
        startServer(0);
        Helpchatter.init(RuntimeEnvironment.getApplication(), APP, "Player");
        String image = MediaAttachment.fromBitmap(Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888)).getDataUri();
        server.addHistory(APP, Helpchatter.getUDID(), message(System.currentTimeMillis() - 60_000, "(photo)", "agent").put("type", "image").put("image", image));
        HelpchatterActivity activity = openChat();
        waitUntilLoaded(activity);
        LocalServer.waitFor(() -> shownBodies().size() == 1);

        rowOf(activity, lastShown()).findViewById(R.id.image_message_photo).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), viewer.getComponent().getClassName());
        PhotoViewActivity photoView = Robolectric.buildActivity(PhotoViewActivity.class, viewer).setup().get();
        PhotoView view = photoView.findViewById(R.id.photo_view_image);
        assertNotNull(view.getDrawable());
        assertEquals(60, photoView.bitmap.getWidth());
        assertEquals(6f, view.getMaximumScale(), 0f);

        // A tap shows the buttons; close ends the viewer.
        View close = photoView.findViewById(R.id.photo_view_close_botton);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(photoView.isFinishing());
        assertNull(PhotoViewActivity.currentPhoto);
    }

    @Test
    public void aChatPushBecomesANotificationThatOpensTheChat() throws Exception {
        startServer(0);
        Application app = RuntimeEnvironment.getApplication();
        Helpchatter.init(app, APP, "Player");
        device = Helpchatter.getUDID();
        // What SolitaireMessagingService passes on for an "hc" data message (it needs the app started).
        Bundle data = new Bundle();
        data.putString("hc", "1");
        data.putString("message", "Ann answered you");
        Helpchatter.handleFirebaseMessage(app, data, com.alvolor.solitaireandroid.R.mipmap.ic_launcher, com.alvolor.solitaireandroid.R.drawable.ic_notification_white);

        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Ann answered you", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(HelpchatterActivity.class.getName(), tap.getComponent().getClassName());

        controller = Robolectric.buildActivity(HelpchatterActivity.class, tap).setup();
        waitUntilLoaded(controller.get());
        LocalServer.waitFor(() -> server.getEvents(APP, device).contains("devicePush/openPush"));
        assertTrue(server.getEvents(APP, device).contains("devicePush/openPush"));
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void shakingTheGameOffersAScreenshotThatTheChatSends() throws Exception {
        startServer(0);
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensors = app.getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        Helpchatter.init(app, APP, "Player");
        device = Helpchatter.getUDID();
        // GameManager.init does this when the config's helpchatterScreenshotPopup feature is on.
        ShakeHelper.getInstance().setCaptureOnShake(true);
        ActivityController<FragmentActivity> game = Robolectric.buildActivity(FragmentActivity.class);
        game.get().setTheme(R.style.HelpchatterTheme);
        game.setup();

        // ShakeDetector keeps a 2 s pause after a shake, counted from clock 0 before the first one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        for (int i = 0; i < 3; ++i) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {30f, 0f, 9.8f}).build());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent chat = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(HelpchatterActivity.class.getName(), chat.getComponent().getClassName());
        controller = Robolectric.buildActivity(HelpchatterActivity.class, chat).setup();
        waitUntilLoaded(controller.get());
        LocalServer.waitFor(() -> server.getMessages(APP, device).size() == 1);
        JSONObject kept = server.getMessages(APP, device).get(0);
        assertEquals("image", kept.getString("type"));
        assertTrue(kept.getString("image").startsWith("data:image/png;base64,"));
        assertNull(ShakeHelper.cachedBitmap);
        game.pause().stop().destroy();
    }
}
