// Stand-in for the support chat's server (com.alvolor.helpchatter): its HTTP API and socket.io channel, on this machine.
package com.alvolor.standin.chatserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The support chat's server on 127.0.0.1, as the chat library talks to it:
 * <ul>
 * <li>HTTP API under /api, every request signed: {@code hash} = md5 of the other parameters'
 * values in key order followed by the secret key (a request with a wrong hash gets 403).
 * user/updateUser, deviceApp/getAppInfo, deviceChat/getNewMessages (startTimestamp: messages
 * from then on), deviceChat/getOldMessages (timestamp: the {@value #PAGE_SIZE} messages before
 * it), deviceChat/ratingConversation, deviceEvent/addEvent, devicePush/openPush,
 * devicePush/linkDevice, deviceChat/upload (POST multipart with a file, answers {"url": ...}).
 * Lists are JSON arrays, oldest first.</li>
 * <li>socket.io at /socket.io/: joinRoom, sendMessage (stored, acknowledged with {timestamp,
 * video?}), typing, deviceStatus (ignored) from the client; message and typing to the client.</li>
 * </ul>
 * It keeps one conversation per app and device and answers from what was sent. There is no
 * agent: a test or an operator speaks for one with {@link #pushAgentMessage} and
 * {@link #pushTyping}.
 *
 * Start: {@code ChatServer.start(port)} (0 = any free port) and point the app at {@link #getUrl()}
 * (system property sharedlibs.server); or {@link #mount(HttpServer)} on a server already running.
 * From a shell: {@code java -cp <stubs jar>:<android-all jar> com.alvolor.standin.chatserver.ChatServer [port]}.
 */
public class ChatServer {
    /** The signing key the chat library's placeholder shares (its R.string.hc_secret_key). */
    public static final String DEFAULT_SECRET_KEY = "helpchatter-local-key";
    /** Messages answered by one getOldMessages call. */
    public static final int PAGE_SIZE = 20;

    private final String secretKey;
    private final SocketIoEndpoint socketIo = new SocketIoEndpoint(this::onEvent);
    private final Map<String, Conversation> conversations = new HashMap<>();
    private final Map<String, byte[]> files = Collections.synchronizedMap(new HashMap<>());
    private JSONObject appInfo;
    private long lastTimestamp;
    private HttpServer server;
    private ExecutorService executor;
    private String url;

    /** What the server keeps for one device of one app. */
    private static final class Conversation {
        final List<JSONObject> messages = new ArrayList<>();
        final List<String> events = new ArrayList<>();
        JSONObject metaData = new JSONObject();
        int typingCount;
    }

    public ChatServer() {
        this(DEFAULT_SECRET_KEY);
    }

    public ChatServer(String secretKey) {
        this.secretKey = secretKey;
        try {
            appInfo = new JSONObject()
                    .put("companyName", "Support")
                    .put("canSendImage", 1)
                    .put("canSendVideo", 1)
                    .put("canSavePhoto", 1);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts a server with the default key on 127.0.0.1 at the port (0: any free one). */
    public static ChatServer start(int port) throws IOException {
        ChatServer chatServer = new ChatServer();
        HttpServer httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        chatServer.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "chat-standin");
            t.setDaemon(true);
            return t;
        });
        httpServer.setExecutor(chatServer.executor);
        chatServer.mount(httpServer);
        httpServer.start();
        chatServer.server = httpServer;
        chatServer.url = "http://127.0.0.1:" + httpServer.getAddress().getPort();
        return chatServer;
    }

    /**
     * Adds the chat's paths (/api/, /socket.io/) to a server that another stand-in runs. Its
     * executor must run requests in parallel (long polls wait up to 25 s).
     */
    public void mount(HttpServer httpServer) {
        httpServer.createContext("/api/", this::handleApi);
        httpServer.createContext("/socket.io/", socketIo);
        if (url == null) {
            url = "http://127.0.0.1:" + httpServer.getAddress().getPort();
        }
    }

    /** The server's address, e.g. http://127.0.0.1:8080 (the API is under /api). */
    public String getUrl() {
        return url;
    }

    public void stop() {
        socketIo.closeAll();
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    // region Operator

    /**
     * An agent's answer: kept in the conversation and pushed to the device's connected chat.
     * Returns the message as stored.
     */
    public JSONObject pushAgentMessage(String bundleId, String deviceId, String agentName, String text) {
        JSONObject message;
        synchronized (this) {
            try {
                message = new JSONObject()
                        .put("timestamp", nextTimestamp())
                        .put("message", text)
                        .put("type", "text")
                        .put("senderType", "agent")
                        .put("senderName", agentName);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            conversation(bundleId, deviceId).messages.add(message);
        }
        for (SocketIoEndpoint.Session s : joined(bundleId, deviceId)) {
            s.emit("message", message);
        }
        return message;
    }

    /** Shows the agent typing in the device's connected chat. */
    public void pushTyping(String bundleId, String deviceId, String agentName) {
        for (SocketIoEndpoint.Session s : joined(bundleId, deviceId)) {
            try {
                s.emit("typing", new JSONObject().put("accountName", agentName).put("bundleId", bundleId).put("deviceId", deviceId));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Keeps a message of an earlier conversation as given (it needs a "timestamp"), without
     * pushing it; e.g. the history from before a reinstall.
     */
    public synchronized void addHistory(String bundleId, String deviceId, JSONObject message) {
        List<JSONObject> list = conversation(bundleId, deviceId).messages;
        list.add(message);
        Collections.sort(list, (a, b) -> Long.compare(a.optLong("timestamp"), b.optLong("timestamp")));
        lastTimestamp = Math.max(lastTimestamp, message.optLong("timestamp"));
    }

    /** The conversation, oldest first. */
    public synchronized List<JSONObject> getMessages(String bundleId, String deviceId) {
        return new ArrayList<>(conversation(bundleId, deviceId).messages);
    }

    /** The metadata the device last sent (user/updateUser). */
    public synchronized JSONObject getMetaData(String bundleId, String deviceId) {
        return conversation(bundleId, deviceId).metaData;
    }

    /** Requests and events of the device, in order ("devicePush/openPush", "addEvent:_default_rating", ...). */
    public synchronized List<String> getEvents(String bundleId, String deviceId) {
        return new ArrayList<>(conversation(bundleId, deviceId).events);
    }

    /** How often the player was reported typing. */
    public synchronized int getTypingCount(String bundleId, String deviceId) {
        return conversation(bundleId, deviceId).typingCount;
    }

    /** Whether a chat of the device is connected and has joined its room. */
    public boolean isConnected(String bundleId, String deviceId) {
        return !joined(bundleId, deviceId).isEmpty();
    }

    // endregion

    // region socket.io

    private void onEvent(SocketIoEndpoint.Session session, String event, JSONArray args, SocketIoEndpoint.Ack ack) {
        JSONObject data = args.optJSONObject(1);
        if (data == null) {
            return;
        }
        String bundleId = data.optString("bundleId");
        String deviceId = data.optString("deviceId");
        switch (event) {
            case "joinRoom":
                session.room = roomKey(bundleId, deviceId);
                break;
            case "sendMessage":
                JSONObject message = store(bundleId, deviceId, data);
                if (ack != null) {
                    try {
                        JSONObject answer = new JSONObject().put("timestamp", message.getLong("timestamp"));
                        if (message.has("video")) {
                            answer.put("video", message.getString("video"));
                        }
                        ack.send(answer);
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
                break;
            case "typing":
                synchronized (this) {
                    conversation(bundleId, deviceId).typingCount++;
                }
                break;
            default:
                break;
        }
    }

    /** A message of the player as the server keeps it. */
    private synchronized JSONObject store(String bundleId, String deviceId, JSONObject sent) {
        Conversation conversation = conversation(bundleId, deviceId);
        JSONObject message = new JSONObject();
        try {
            message.put("timestamp", nextTimestamp());
            message.put("message", sent.optString("message"));
            message.put("type", sent.optString("type", "text"));
            message.put("senderType", "client");
            message.put("senderName", conversation.metaData.optString("name"));
            if (!sent.optString("image").isEmpty()) {
                message.put("image", sent.getString("image"));
            }
            if (!sent.optString("video").isEmpty()) {
                message.put("video", sent.getString("video"));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        conversation.messages.add(message);
        return message;
    }

    private List<SocketIoEndpoint.Session> joined(String bundleId, String deviceId) {
        String key = roomKey(bundleId, deviceId);
        List<SocketIoEndpoint.Session> list = new ArrayList<>();
        for (SocketIoEndpoint.Session s : socketIo.sessions()) {
            if (key.equals(s.room)) {
                list.add(s);
            }
        }
        return list;
    }

    // endregion

    // region HTTP API

    private void handleApi(HttpExchange exchange) throws IOException {
        try {
            String action = exchange.getRequestURI().getPath().substring("/api/".length());
            if (action.startsWith("files/") && "GET".equals(exchange.getRequestMethod())) {
                byte[] file = files.get(action.substring("files/".length()));
                if (file == null) {
                    SocketIoEndpoint.answer(exchange, 404, "text/plain", "not found");
                } else {
                    SocketIoEndpoint.answer(exchange, 200, "application/octet-stream", file);
                }
                return;
            }

            Map<String, String> params;
            byte[] file = null;
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if ("POST".equals(exchange.getRequestMethod()) && contentType != null && contentType.startsWith("multipart/form-data")) {
                Map<String, byte[]> parts = Multipart.parse(contentType, SocketIoEndpoint.readBytes(exchange.getRequestBody()));
                file = parts.remove("file");
                params = new LinkedHashMap<>();
                for (Map.Entry<String, byte[]> part : parts.entrySet()) {
                    params.put(part.getKey(), new String(part.getValue(), StandardCharsets.UTF_8));
                }
            } else if ("POST".equals(exchange.getRequestMethod())) {
                params = parseForm(SocketIoEndpoint.readBody(exchange.getRequestBody()));
            } else {
                params = parseForm(exchange.getRequestURI().getRawQuery());
            }

            if (!signed(params)) {
                SocketIoEndpoint.answer(exchange, 403, "application/json", "{\"error\":\"wrong hash\"}");
                return;
            }
            String answer = answer(action, params, file);
            if (answer == null) {
                SocketIoEndpoint.answer(exchange, 404, "application/json", "{\"error\":\"unknown action\"}");
            } else {
                SocketIoEndpoint.answer(exchange, 200, "application/json; charset=UTF-8", answer);
            }
        } catch (JSONException | RuntimeException e) {
            SocketIoEndpoint.answer(exchange, 400, "application/json", "{\"error\":" + JSONObject.quote(e.toString()) + "}");
        } finally {
            exchange.close();
        }
    }

    /** The answer to a signed request, null for an unknown action. */
    private synchronized String answer(String action, Map<String, String> params, byte[] file) throws JSONException {
        String bundleId = params.get("bundleId");
        String deviceId = params.get("deviceId");
        switch (action) {
            case "deviceApp/getAppInfo":
                return appInfo.toString();
            case "user/updateUser":
                conversation(bundleId, deviceId).metaData = new JSONObject(params.get("metaData"));
                return "{}";
            case "deviceChat/getNewMessages": {
                long start = Long.parseLong(params.get("startTimestamp"));
                JSONArray list = new JSONArray();
                for (JSONObject m : conversation(bundleId, deviceId).messages) {
                    if (m.getLong("timestamp") >= start) {
                        list.put(m);
                    }
                }
                return list.toString();
            }
            case "deviceChat/getOldMessages": {
                long before = Long.parseLong(params.get("timestamp"));
                List<JSONObject> older = new ArrayList<>();
                for (JSONObject m : conversation(bundleId, deviceId).messages) {
                    if (m.getLong("timestamp") < before) {
                        older.add(m);
                    }
                }
                return new JSONArray(older.subList(Math.max(0, older.size() - PAGE_SIZE), older.size())).toString();
            }
            case "deviceChat/ratingConversation": {
                long time = Long.parseLong(params.get("messageTime"));
                for (JSONObject m : conversation(bundleId, deviceId).messages) {
                    if (m.getLong("timestamp") == time) {
                        m.put("chatSurvey", Integer.parseInt(params.get("chatSurvey")));
                        m.put("answered", 1);
                    }
                }
                conversation(bundleId, deviceId).events.add(action + ":" + params.get("chatSurvey"));
                return "{}";
            }
            case "deviceEvent/addEvent":
                conversation(bundleId, deviceId).events.add("addEvent:" + params.get("eventName"));
                return "{}";
            case "devicePush/openPush":
            case "devicePush/linkDevice":
                conversation(bundleId, deviceId).events.add(action);
                return "{}";
            case "deviceChat/upload": {
                if (file == null) {
                    throw new IllegalArgumentException("no file");
                }
                String name = nextTimestamp() + "-" + deviceId;
                files.put(name, file);
                return new JSONObject().put("url", url + "/api/files/" + name).toString();
            }
            default:
                return null;
        }
    }

    /** The request's hash is md5(values in key order + secret key), as the library signs. */
    private boolean signed(Map<String, String> params) {
        String hash = params.get("hash");
        if (hash == null) {
            return false;
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (!entry.getKey().equals("hash")) {
                text.append(entry.getValue());
            }
        }
        text.append(secretKey);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString().equals(hash);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // endregion

    private Conversation conversation(String bundleId, String deviceId) {
        String key = roomKey(bundleId, deviceId);
        Conversation conversation = conversations.get(key);
        if (conversation == null) {
            conversation = new Conversation();
            conversations.put(key, conversation);
        }
        return conversation;
    }

    private static String roomKey(String bundleId, String deviceId) {
        return bundleId + "/" + deviceId;
    }

    /** Server time in ms, unique: it also is the message's id. */
    private synchronized long nextTimestamp() {
        lastTimestamp = Math.max(System.currentTimeMillis(), lastTimestamp + 1);
        return lastTimestamp;
    }

    static Map<String, String> parseForm(String form) {
        Map<String, String> map = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return map;
        }
        try {
            for (String pair : form.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return map;
    }

    /** Runs the server until the process ends: {@code ChatServer [port]} (default 8080). */
    public static void main(String[] args) throws IOException {
        ChatServer chatServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Chat server stand-in at " + chatServer.getUrl() + " (set -Dsharedlibs.server=" + chatServer.getUrl() + ")");
    }
}
