package com.alvolor.helpchatter;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the conversation on the device (a JSON file in the app's files folder), so the chat opens
 * with its history and unsent messages survive a restart. Date titles are not stored.
 */
public class ChatMessageStore {
    private static final String FILE_NAME = "helpchatter_messages.json";

    private static final ChatMessageStore instance = new ChatMessageStore();

    private Map<String, ChatMessage> messages;

    public static ChatMessageStore getInstance() {
        return instance;
    }

    /** Adds the message or writes its new state. */
    public synchronized void save(ChatMessage message) {
        if (message.isDateTitle()) {
            return;
        }
        loadIfNeeded().put(message.getKey(), message);
        write();
    }

    public synchronized void remove(ChatMessage message) {
        if (loadIfNeeded().remove(message.getKey()) != null) {
            write();
        }
    }

    /** Every stored message, in the order they were stored. */
    public synchronized List<ChatMessage> loadAll() {
        return new ArrayList<>(loadIfNeeded().values());
    }

    /** Forgets what is held in memory, so the next use reads the file again. */
    public synchronized void reset() {
        messages = null;
    }

    private Map<String, ChatMessage> loadIfNeeded() {
        if (messages != null) {
            return messages;
        }
        messages = new LinkedHashMap<>();
        File file = getFile();
        if (file == null || !file.exists()) {
            return messages;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            JSONArray array = new JSONArray(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); ++i) {
                ChatMessage m = ChatMessage.fromStoreJson(array.getJSONObject(i));
                messages.put(m.getKey(), m);
            }
        } catch (IOException | JSONException | IllegalArgumentException e) {
            Helpchatter.getInstance().logError("ChatMessageStore.load: error=" + e);
        }
        return messages;
    }

    private void write() {
        File file = getFile();
        if (file == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            JSONArray array = new JSONArray();
            for (ChatMessage m : messages.values()) {
                array.put(m.toStoreJson());
            }
            out.write(array.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            Helpchatter.getInstance().logError("ChatMessageStore.write: error=" + e);
        }
    }

    private File getFile() {
        Context context = Helpchatter.getContext();
        return context != null ? new File(context.getFilesDir(), FILE_NAME) : null;
    }
}
