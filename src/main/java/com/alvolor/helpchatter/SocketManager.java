package com.alvolor.helpchatter;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Manager;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chat's live channel (socket.io) on the chat server's host (ServerApiHelper's base URL
 * without its path), with bundleId and deviceId in the handshake query.
 *
 * Events: client to server "joinRoom" {bundleId, deviceId}, "sendMessage" {bundleId, deviceId,
 * message, type, localTimestamp, image?, video?} acknowledged with {timestamp, video?}, "typing"
 * {bundleId, deviceId}, "deviceStatus" {bundleId, deviceId, away}; server to client "message"
 * (a message object, see ChatMessage) and "typing" {accountName, bundleId, deviceId}.
 * A video is uploaded first: POST {base}/deviceChat/upload (multipart: bundleId, deviceId, hash,
 * file) answering {"url": ...}.
 */
public class SocketManager {
    private static final long TYPING_INTERVAL_MS = 2000;

    private static final SocketManager instance = new SocketManager();

    public boolean connected;

    private Socket socket;
    private Emitter.Listener connectListener;
    private Emitter.Listener messageListener;
    private Emitter.Listener typingListener;
    private Emitter.Listener disconnectListener;
    private Emitter.Listener reconnectListener;
    private long lastTypingMillis;
    private final List<ChatMessage> inFlight = new ArrayList<>();
    private final ExecutorService sender = Executors.newSingleThreadExecutor();

    public static SocketManager getInstance() {
        return instance;
    }

    /**
     * Listens for the connection and opens it (once; socket.io reconnects by itself).
     */
    public synchronized void registerConnect(Emitter.Listener listener) {
        boolean created = socket == null;
        Socket s = getSocket();
        if (s == null) {
            return;
        }
        if (connectListener != null) {
            s.off(Socket.EVENT_CONNECT, connectListener);
        }
        connectListener = listener;
        s.on(Socket.EVENT_CONNECT, listener);
        if (created) {
            s.connect();
        }
    }

    public synchronized void registerListeners(Emitter.Listener message, Emitter.Listener typing, Emitter.Listener disconnect, Emitter.Listener reconnect) {
        Socket s = getSocket();
        if (s == null) {
            return;
        }
        if (messageListener != null) {
            s.off("message", messageListener);
            s.off("typing", typingListener);
            s.off(Socket.EVENT_DISCONNECT, disconnectListener);
            s.io().off(Manager.EVENT_RECONNECT, reconnectListener);
        }
        messageListener = message;
        typingListener = typing;
        disconnectListener = disconnect;
        reconnectListener = reconnect;
        s.on("message", message);
        s.on("typing", typing);
        s.on(Socket.EVENT_DISCONNECT, disconnect);
        s.io().on(Manager.EVENT_RECONNECT, reconnect);
    }

    public void joinRoom() {
        emit("joinRoom", deviceJson());
    }

    /** Tells the agent the player is typing, at most once every two seconds. */
    public void notifyTyping() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastTypingMillis < TYPING_INTERVAL_MS) {
            return;
        }
        lastTypingMillis = now;
        emit("typing", deviceJson());
    }

    /**
     * Sends the message (uploading its video first) and calls ack with the server's answer. Without
     * a connection the message is marked failed, to be resent after the next connect.
     */
    public void send(ChatMessage message, SendListener listener, Ack ack) {
        synchronized (inFlight) {
            message.inFlight = true;
            message.setSendState(ChatMessage.STATE_SENDING);
            inFlight.add(message);
        }
        sender.execute(() -> sendNow(message, listener, ack));
    }

    /** True while the chat screen is away (paused), false while the player looks at it. */
    public void setAway(boolean away) {
        JSONObject json = deviceJson();
        try {
            json.put("away", away);
        } catch (JSONException e) {
            Helpchatter.getInstance().logError("SocketManager.setActive: error=" + e);
        }
        emit("deviceStatus", json);
    }

    public synchronized void disconnect() {
        if (socket != null) {
            socket.off();
            socket.io().off(Manager.EVENT_RECONNECT);
            socket.disconnect();
            socket = null;
        }
        connectListener = null;
        messageListener = null;
        connected = false;
        failInFlight();
    }

    private void sendNow(ChatMessage message, SendListener listener, Ack ack) {
        Socket s;
        synchronized (this) {
            s = socket;
        }
        if (s == null || !s.connected()) {
            Helpchatter.getInstance().debugLog("SocketManager.send: not connected, message kept for resend");
            fail(message);
            listener.onUploadUpdate(null, UploadStatus.FAILED);
            return;
        }
        try {
            JSONObject payload = deviceJson();
            payload.put("message", message.getBody());
            payload.put("type", message.getType());
            payload.put("localTimestamp", message.getTimestamp());
            if (message.isImage()) {
                payload.put("image", message.getImageData());
                listener.onUploadUpdate(null, UploadStatus.SERVER_PROCESSING);
            } else if (message.isVideo()) {
                String url = message.getVideoUrl();
                if (url.isEmpty()) {
                    url = uploadVideo(message, listener);
                }
                payload.put("video", url);
            }
            s.emit("sendMessage", new Object[] {payload}, args -> {
                synchronized (inFlight) {
                    inFlight.remove(message);
                }
                ack.call(args);
            });
        } catch (IOException | JSONException | RuntimeException e) {
            Helpchatter.getInstance().logError("SocketManager.send: error=" + e);
            fail(message);
            listener.onUploadUpdate(null, UploadStatus.FAILED);
        }
    }

    /**
     * Uploads the message's video, reporting progress; stops when the listener gives the sending
     * up. Returns the video's URL on the server.
     */
    private String uploadVideo(ChatMessage message, SendListener listener) throws IOException, JSONException {
        Context context = Helpchatter.getContext();
        ContentResolver resolver = context.getContentResolver();
        Uri uri = Uri.parse(message.getLocalVideoUri());
        String type = resolver.getType(uri);
        MediaType mediaType = MediaType.parse(type != null ? type : "video/mp4");

        RequestBody fileBody = new RequestBody() {
            @Override
            public MediaType contentType() {
                return mediaType;
            }

            @Override
            public void writeTo(@NonNull BufferedSink sink) throws IOException {
                try (InputStream in = resolver.openInputStream(uri)) {
                    if (in == null) {
                        throw new IOException("Cannot read " + uri);
                    }
                    byte[] buffer = new byte[64 * 1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        if (!listener.isMessageSending()) {
                            throw new IOException("Upload cancelled");
                        }
                        sink.write(buffer, 0, read);
                        listener.onUploadUpdate(null, UploadStatus.UPLOADING);
                    }
                }
                listener.onUploadUpdate(null, UploadStatus.SERVER_PROCESSING);
            }
        };

        HashMap<String, String> params = new HashMap<>();
        params.put("bundleId", Helpchatter.getInstance().getBundleId());
        params.put("deviceId", Helpchatter.getUDID());
        params.put("hash", HashUtil.createHash(params, Helpchatter.getInstance().getSecretKey()));
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (String key : params.keySet()) {
            body.addFormDataPart(key, params.get(key));
        }
        body.addFormDataPart("file", uri.getLastPathSegment() != null ? uri.getLastPathSegment() : "video", fileBody);

        Request request = new Request.Builder().url(ServerApiHelper.getInstance().getBaseUrl() + "/deviceChat/upload").post(body.build()).build();
        try (Response response = NetworkClient.getClient().newCall(request).execute(); ResponseBody responseBody = response.body()) {
            String text = responseBody != null ? responseBody.string() : "";
            if (response.code() != 200) {
                throw new IOException("Upload failed: HTTP " + response.code() + " " + text);
            }
            String url = new JSONObject(text).getString("url");
            listener.onUploadUpdate(url, UploadStatus.COMPLETED);
            return url;
        }
    }

    private void fail(ChatMessage message) {
        synchronized (inFlight) {
            inFlight.remove(message);
            message.inFlight = false;
            if (message.isPending()) {
                message.setSendState(ChatMessage.STATE_FAILED);
                ChatMessageStore.getInstance().save(message);
            }
        }
    }

    private void failInFlight() {
        synchronized (inFlight) {
            for (ChatMessage m : new ArrayList<>(inFlight)) {
                fail(m);
            }
        }
    }

    private void emit(String event, JSONObject data) {
        Socket s;
        synchronized (this) {
            s = socket;
        }
        if (s == null || !s.connected()) {
            return;
        }
        s.emit(event, data);
    }

    private JSONObject deviceJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("bundleId", Helpchatter.getInstance().getBundleId());
            json.put("deviceId", Helpchatter.getUDID());
        } catch (JSONException e) {
            Helpchatter.getInstance().logError("SocketManager.deviceJson: error=" + e);
        }
        return json;
    }

    private Socket getSocket() {
        if (socket != null) {
            return socket;
        }
        Uri base = Uri.parse(ServerApiHelper.getInstance().getBaseUrl());
        String url = base.getScheme() + "://" + base.getEncodedAuthority();
        IO.Options options = new IO.Options();
        options.forceNew = true;
        options.query = "bundleId=" + Uri.encode(Helpchatter.getInstance().getBundleId()) + "&deviceId=" + Uri.encode(Helpchatter.getUDID());
        try {
            socket = IO.socket(url, options);
        } catch (URISyntaxException e) {
            Helpchatter.getInstance().logError("SocketManager: bad server URL " + url + ", error=" + e);
            return null;
        }
        socket.on(Socket.EVENT_DISCONNECT, args -> failInFlight());
        return socket;
    }
}
