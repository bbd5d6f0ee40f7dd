package com.alvolor.helpchatter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * The conversation shown by the chat screen. `messages` is the list the adapter shows (oldest
 * first, with a date title before each day); it is changed on the UI thread only. Older stored
 * messages wait in a cache and are paged in when the player scrolls to the top; older ones still
 * come from the server.
 */
public class ConversationManager {
    /** Stored messages shown when the chat opens; the older ones are paged in from the cache. */
    private static final int INITIAL_COUNT = 20;

    private static final ConversationManager instance = new ConversationManager();

    public final List<ChatMessage> messages = new ArrayList<>();

    /** Stored messages not shown yet, oldest first. */
    private final List<ChatMessage> cached = new ArrayList<>();

    private boolean initialFetchRequested;

    public static ConversationManager getInstance() {
        return instance;
    }

    /**
     * Fills the list from the stored conversation: the newest messages are shown, the rest cached.
     */
    public void load() {
        messages.clear();
        cached.clear();
        List<ChatMessage> all = ChatMessageStore.getInstance().loadAll();
        Collections.sort(all, (a, b) -> Long.compare(a.getTimestamp(), b.getTimestamp()));
        int split = Math.max(0, all.size() - INITIAL_COUNT);
        cached.addAll(all.subList(0, split));
        for (ChatMessage m : all.subList(split, all.size())) {
            append(m);
        }
    }

    /**
     * Ends the work of this screen session: the next session may ask the server for the initial
     * history again.
     */
    public void resetState() {
        initialFetchRequested = false;
    }

    /** Cached messages not shown yet. */
    public int getPendingCount() {
        return cached.size();
    }

    public int getMessageCount() {
        return messages.size();
    }

    /** The chat box hides while the newest row is a chat survey the player has not answered. */
    public boolean shouldHideChatbox() {
        for (int i = messages.size() - 1; i >= 0; --i) {
            ChatMessage m = messages.get(i);
            if (!m.isDateTitle()) {
                return m.isChatSurvey() && !m.isAnswered();
            }
        }
        return false;
    }

    /**
     * A new message of the player: stored, then added to the list (on the UI thread).
     */
    public ChatMessage createMessage(long nowMs, String text, MediaAttachment attachment) {
        ChatMessage message = ChatMessage.createOutgoing(nowMs, text, attachment);
        ChatMessageStore.getInstance().save(message);
        runOnMain(() -> {
            append(message);
            notifyAdded(message);
        });
        return message;
    }

    public boolean isLatestMessage(ChatMessage message) {
        return !messages.isEmpty() && messages.get(messages.size() - 1) == message;
    }

    public void removeMessage(ChatMessage message) {
        messages.remove(message);
        cached.remove(message);
        ChatMessageStore.getInstance().remove(message);
    }

    /**
     * Moves the newest `count` cached messages to the top of the list.
     */
    public void loadCachedMessages(int count, Callback callback) {
        for (int i = 0; i < count && !cached.isEmpty(); ++i) {
            prepend(cached.remove(cached.size() - 1));
        }
        callback.onComplete();
    }

    /**
     * The oldest message of the player that is not acknowledged and not being sent now, or null.
     */
    public ChatMessage getPendingMessage() {
        for (ChatMessage m : cached) {
            if (m.isPending() && !m.inFlight) {
                return m;
            }
        }
        for (ChatMessage m : messages) {
            if (m.isPending() && !m.inFlight) {
                return m;
            }
        }
        return null;
    }

    public void markSent(ChatMessage message, long serverTimestamp, String videoUrl) {
        message.setRemoteUrl(videoUrl);
        message.markSent(serverTimestamp);
        ChatMessageStore.getInstance().save(message);
    }

    public void markResent(ChatMessage message, long serverTimestamp) {
        message.markSent(serverTimestamp);
        ChatMessageStore.getInstance().save(message);
    }

    /** The newest server timestamp known here, 0 without any. */
    public long getLastTimestamp() {
        long last = 0;
        for (ChatMessage m : cached) {
            last = Math.max(last, m.getId());
        }
        for (ChatMessage m : messages) {
            if (!m.isDateTitle()) {
                last = Math.max(last, m.getId());
            }
        }
        return last;
    }

    /**
     * With nothing stored and nothing new, asks the server once per session for the newest page of
     * the history (for example after a reinstall).
     */
    public void fetchInitial(HelpchatterActivity activity) {
        if (initialFetchRequested) {
            return;
        }
        initialFetchRequested = true;
        ServerApiHelper.getInstance().getOldMessages(System.currentTimeMillis() + 1, (isSuccess, data) -> {
            if (!isSuccess || data == null || data.isEmpty()) {
                return;
            }
            try {
                JSONArray array = new JSONArray(data);
                activity.insertMessageAt(array, array.length() - 1, () -> activity.onMessageAddedPost(lastMessage()));
            } catch (JSONException e) {
                Helpchatter.getInstance().logError("ConversationManager.fetchInitial: error=" + e);
            }
        });
    }

    /** A message pushed on the socket. */
    public void addNewFromJson(JSONObject json, Callback callback) {
        addFromJson(json, callback);
    }

    /** A message the server kept since the newest one stored (fetched when the chat opens). */
    public void addOlderFromJson(JSONObject json, Callback callback) {
        addFromJson(json, callback);
    }

    /**
     * A message from the server, put in its place: one older than the top row (history) goes on
     * top, any other is appended. One already known is skipped.
     */
    public void addFromJson(JSONObject json, Callback callback) {
        final ChatMessage message;
        try {
            message = ChatMessage.fromServerJson(json);
        } catch (JSONException e) {
            Helpchatter.getInstance().logError("ConversationManager.addFromJson: error=" + e + ",data=" + json);
            callback.onComplete();
            return;
        }
        runOnMain(() -> {
            if (!contains(message.getId())) {
                if (!messages.isEmpty() && message.getTimestamp() < messages.get(0).getTimestamp()) {
                    prepend(message);
                } else {
                    append(message);
                }
                ChatMessageStore.getInstance().save(message);
            }
            callback.onComplete();
        });
    }

    private boolean contains(long id) {
        for (ChatMessage m : messages) {
            if (!m.isDateTitle() && m.getId() == id) {
                return true;
            }
        }
        for (ChatMessage m : cached) {
            if (m.getId() == id) {
                return true;
            }
        }
        return false;
    }

    private ChatMessage lastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    private void append(ChatMessage message) {
        ChatMessage last = lastMessage();
        if (last == null || !isSameDay(last.getTimestamp(), message.getTimestamp())) {
            messages.add(ChatMessage.createDateTitle(message.getTimestamp()));
        }
        messages.add(message);
    }

    /**
     * Puts the message on top, under the first date title when it is of the same day. The title
     * takes the message's time, so the top row always holds the oldest time shown.
     */
    private void prepend(ChatMessage message) {
        if (!messages.isEmpty() && messages.get(0).isDateTitle() && isSameDay(messages.get(0).getTimestamp(), message.getTimestamp())) {
            messages.set(0, ChatMessage.createDateTitle(message.getTimestamp()));
            messages.add(1, message);
        } else {
            messages.add(0, message);
            messages.add(0, ChatMessage.createDateTitle(message.getTimestamp()));
        }
    }

    private static boolean isSameDay(long a, long b) {
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(a);
        Calendar cb = Calendar.getInstance();
        cb.setTimeInMillis(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }

    private static void notifyAdded(ChatMessage message) {
        Activity activity = HelpchatterActivity.getCurrentActivity();
        if (activity instanceof HelpchatterActivity) {
            ((HelpchatterActivity) activity).onMessageAddedPost(message);
        }
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
