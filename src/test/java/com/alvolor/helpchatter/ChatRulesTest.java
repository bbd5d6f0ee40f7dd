package com.alvolor.helpchatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;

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
import org.robolectric.annotation.Config;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The rules the support chat rests on: signed requests, message order and paging, the input cap.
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
}
