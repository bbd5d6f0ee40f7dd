package com.alvolor.helpchatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alvolor.sharedlibs.networking.HttpRequest;
import com.alvolor.sharedlibs.networking.LocalServer;
import com.alvolor.standin.chatserver.ChatServer;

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

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The chat screen against the chat-server stand-in: history, sending, agent messages with the
 * typing indicator, older messages, no network.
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
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        HttpRequest.setServer("http://127.0.0.1:" + port);
        HelpchatterActivity activity = openChat();
        LocalServer.waitFor(() -> !ServerApiHelper.getInstance().isConnected() && !activity.pendingHandlers.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, activity.noInternetTextView.getVisibility());

        startServer(port);
        server.pushAgentMessage(APP, device, "Ann", "Are you there?");
        LocalServer.waitFor(() -> !activity.pendingHandlers.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitUntilLoaded(activity);
        LocalServer.waitFor(() -> shownBodies().contains("Are you there?"));
        assertEquals(View.GONE, activity.noInternetTextView.getVisibility());
    }
}
