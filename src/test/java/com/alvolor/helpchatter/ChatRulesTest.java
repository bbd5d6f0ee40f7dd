package com.alvolor.helpchatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alvolor.helpchatter.shake.ShakeDetector;

import com.alvolor.sharedlibs.networking.HttpRequest;
import com.alvolor.sharedlibs.networking.LocalServer;

import org.json.JSONArray;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The rules the support chat rests on: signed requests, message order and paging, the input cap,
 * the photo size cap and one file at a time, whose typing is shown, what counts as a shake.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatRulesTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer("[]");
        ChatMessageStore.getInstance().reset();
        Helpchatter.init(RuntimeEnvironment.getApplication(), "com.test.app", "Player");
    }

    @After
    public void tearDown() {
        server.stop();
        SocketManager.getInstance().disconnect();
        HelpchatterActivity.currentActivity = null;
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, d));
    }

    private static JSONArray agentMessages(long first, int count) throws Exception {
        JSONArray array = new JSONArray();
        for (int i = 0; i < count; ++i) {
            array.put(new JSONObject().put("timestamp", first + i * 60_000L).put("message", "m" + i).put("senderType", "agent"));
        }
        return array;
    }

    private static List<Long> shownTimes() {
        List<Long> times = new ArrayList<>();
        for (ChatMessage m : ConversationManager.getInstance().messages) {
            if (!m.isDateTitle()) times.add(m.getTimestamp());
        }
        return times;
    }

    @Test
    public void requestsGoToTheServerSignedWithValuesInKeyOrderAndTheSecretKey() throws Exception {
        final String[] answer = new String[1];
        ServerApiHelper.getInstance().getNewMessages(42, (ok, data) -> answer[0] = data);
        LocalServer.waitFor(() -> answer[0] != null);

        int i = server.paths.indexOf("/api/deviceChat/getNewMessages");
        assertTrue(server.paths.toString(), i >= 0);
        Map<String, String> query = server.forms.get(i);
        assertEquals("42", query.get("startTimestamp"));
        String secret = RuntimeEnvironment.getApplication().getString(R.string.hc_secret_key);
        // bundleId, deviceId, startTimestamp: the values in key order, then the secret key.
        assertEquals(md5("com.test.app" + Helpchatter.getUDID() + "42" + secret), query.get("hash"));
        assertEquals("[]", answer[0]);
    }

    @Test
    public void newMessagesAreAppendedOlderOnesPrependedAndTheCacheIsPagedInOrder() throws Exception {
        HelpchatterActivity activity = Robolectric.buildActivity(HelpchatterActivity.class).get();
        ConversationManager conversation = ConversationManager.getInstance();
        conversation.load();
        long day = 1_700_000_000_000L;

        // New messages (server order, oldest first) go to the end, older ones to the top.
        JSONArray newer = agentMessages(day, 25);
        activity.downloadMessageAt(newer, 0, () -> { });
        JSONArray older = agentMessages(day - 20 * 60_000L, 10);
        activity.insertMessageAt(older, older.length() - 1, () -> { });
        List<Long> times = shownTimes();
        assertEquals(35, times.size());
        for (int i = 1; i < times.size(); ++i) assertTrue(times.get(i - 1) < times.get(i));
        assertTrue(conversation.messages.get(0).isDateTitle());
        assertEquals(day - 20 * 60_000L, conversation.messages.get(0).getTimestamp());
        assertEquals(day + 24 * 60_000L, conversation.getLastTimestamp());

        // Reopened: the newest 20 are shown, the 15 older ones page in 10 at a time, in order.
        conversation.load();
        assertEquals(20, shownTimes().size());
        assertEquals(15, conversation.getPendingCount());
        conversation.loadCachedMessages(10, () -> { });
        times = shownTimes();
        assertEquals(30, times.size());
        assertEquals(5, conversation.getPendingCount());
        for (int i = 1; i < times.size(); ++i) assertTrue(times.get(i - 1) < times.get(i));
        assertEquals(day - 15 * 60_000L, (long) times.get(0));
    }

    @Test
    public void chatInputIsCutSoItsSqlEscapedFormHasAtMost365Characters() {
        // No server answers: the chat stays offline, with no socket.
        HttpRequest.setServer("http://127.0.0.1:1");
        Helpchatter.init(RuntimeEnvironment.getApplication(), "com.test.app", "Player");
        HelpchatterActivity activity = Robolectric.buildActivity(HelpchatterActivity.class).setup().get();
        EditText input = activity.findViewById(R.id.edittext_chatbox);

        input.setText(new String(new char[400]).replace('\0', 'a'));
        assertEquals(363, input.getText().length());

        // Each quote doubles when escaped: 2 + 2 * 10 + 343 = 365.
        input.setText(new String(new char[10]).replace('\0', '\'') + new String(new char[400]).replace('\0', 'a'));
        assertEquals(353, input.getText().length());
    }

    @Test
    public void aPhotoOverTheCapIsRefusedAndOnlyOneFileIsSentAtATime() throws Exception {
        HttpRequest.setServer("http://127.0.0.1:1");
        Helpchatter.init(RuntimeEnvironment.getApplication(), "com.test.app", "Player");
        HelpchatterActivity activity = Robolectric.buildActivity(HelpchatterActivity.class).setup().get();

        File big = new File(activity.getCacheDir(), "big.png");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            file.setLength(MediaAttachment.MAX_PHOTO_BYTES + 1);
        }
        ChatScreenTest.pickPhoto(activity, big);
        TextView alert = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.hc_size_alert_message, Formatter.formatShortFileSize(activity, big.length()),
                Formatter.formatShortFileSize(activity, MediaAttachment.MAX_PHOTO_BYTES)), alert.getText().toString());
        assertTrue(ConversationManager.getInstance().messages.isEmpty());

        // A photo that could not go out yet (offline) still blocks a second file.
        ChatScreenTest.pickPhoto(activity, ChatScreenTest.pngFile(activity, 20, 20));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shownTimes().size());
        activity.findViewById(R.id.button_chatbox_photo).performClick();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(activity.getString(R.string.hc_message_list_only_can_send_one_file), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theTypingIndicatorShowsOnlyForThisAppAndDevice() throws Exception {
        HttpRequest.setServer("http://127.0.0.1:1");
        Helpchatter.init(RuntimeEnvironment.getApplication(), "com.test.app", "Player");
        ActivityController<HelpchatterActivity> controller = Robolectric.buildActivity(HelpchatterActivity.class).setup();
        HelpchatterActivity activity = controller.get();
        String device = Helpchatter.getUDID();

        // Another app, another device, no agent name: nothing shows.
        activity.typingListener.call(new JSONObject().put("accountName", "Ann").put("bundleId", "com.other.app").put("deviceId", device));
        activity.typingListener.call(new JSONObject().put("accountName", "Ann").put("bundleId", "com.test.app").put("deviceId", "another"));
        activity.typingListener.call(new JSONObject().put("bundleId", "com.test.app").put("deviceId", device));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.typingTextView.getVisibility());

        // The indicator's timer shows it at its first tick.
        activity.typingListener.call(new JSONObject().put("accountName", "Ann").put("bundleId", "com.test.app").put("deviceId", device));
        LocalServer.waitFor(() -> activity.typingTextView.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.typingTextView.getVisibility());
        controller.pause().stop().destroy();
    }

    @Test
    public void aShakeIsThreeStrongJoltsWithinASecondThenAPause() {
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        ShakeDetector detector = new ShakeDetector();
        int[] shakes = {0};
        detector.setListener(() -> shakes[0]++);
        detector.start(sensors);
        // Past the 2 s pause, which counts from clock 0 before the first shake.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // Gentle moves never count; two jolts and a third 1.5 s later are no shake.
        jolt(sensors, accelerometer, 2f, 5);
        jolt(sensors, accelerometer, 3f, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        jolt(sensors, accelerometer, 3f, 1);
        assertEquals(0, shakes[0]);
        jolt(sensors, accelerometer, 3f, 2);
        assertEquals(1, shakes[0]);
        // Right after a shake, jolts are ignored for a while.
        jolt(sensors, accelerometer, 3f, 3);
        assertEquals(1, shakes[0]);
        detector.stop();
    }

    /** Accelerometer readings of g times gravity. */
    private static void jolt(SensorManager sensors, Sensor accelerometer, float g, int times) {
        for (int i = 0; i < times; ++i) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {g * SensorManager.GRAVITY_EARTH, 0f, 0f}).build());
        }
    }
}
