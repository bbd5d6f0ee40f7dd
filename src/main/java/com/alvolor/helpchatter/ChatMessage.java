package com.alvolor.helpchatter;

import android.text.format.DateFormat;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.UUID;

/**
 * One row of the conversation: a message from the player (Client) or from the support side
 * (Agent, System), or a date title between days.
 *
 * The server's message object (HTTP lists, socket "message" event):
 * {"timestamp": ms, "message": text, "type": "text"|"image"|"video"|"askRating"|"chatSurvey",
 *  "senderType": "client"|"agent"|"system", "senderName": name, "image": "data:image/..;base64,..",
 *  "video": url, "action": int, "chatSurvey": int}.
 * The id is the server's timestamp; it stays 0 until the server has acknowledged the message.
 */
public class ChatMessage {
    public enum SenderType {
        Client,
        Agent,
        System
    }

    public static class Sender {
        private final String name;

        public Sender(String name) {
            this.name = name != null ? name : "";
        }

        public String getName() {
            return name;
        }
    }

    public static final String TYPE_TEXT = "text";
    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_ASK_RATING = "askRating";
    public static final String TYPE_CHAT_SURVEY = "chatSurvey";
    static final String TYPE_DATE_TITLE = "dateTitle";

    /** Send state of a player's message that has no id yet. */
    static final int STATE_SENT = 0;
    static final int STATE_SENDING = 1;
    static final int STATE_FAILED = 2;

    private final String key;
    private long id;
    private long timestamp;
    private String body = "";
    private String type = TYPE_TEXT;
    private SenderType senderType = SenderType.Client;
    private Sender sender = new Sender("");
    private String imageData = "";
    private String videoUrl = "";
    private String localVideoUri = "";
    private int action = 1;
    private int rating;
    private boolean answered;
    private int sendState = STATE_SENT;
    private boolean localVideo;

    /** Attachment being sent with this message in this session (not stored). */
    transient MediaAttachment attachment;
    /** A send of this message is under way in this session (not stored). */
    transient boolean inFlight;

    ChatMessage(String key) {
        this.key = key != null ? key : UUID.randomUUID().toString();
    }

    /**
     * A new message of the player, not yet acknowledged.
     */
    static ChatMessage createOutgoing(long nowMs, String text, MediaAttachment attachment) {
        ChatMessage m = new ChatMessage(null);
        m.timestamp = nowMs;
        m.body = text != null ? text : "";
        m.senderType = SenderType.Client;
        m.sendState = STATE_SENDING;
        if (attachment != null) {
            m.attachment = attachment;
            if (attachment.isVideo()) {
                m.type = TYPE_VIDEO;
                m.localVideo = true;
                m.localVideoUri = attachment.getUriString();
            } else {
                m.type = TYPE_IMAGE;
                m.imageData = attachment.getDataUri();
            }
        }
        return m;
    }

    static ChatMessage createDateTitle(long timestamp) {
        ChatMessage m = new ChatMessage(null);
        m.type = TYPE_DATE_TITLE;
        m.id = timestamp;
        m.timestamp = timestamp;
        m.senderType = SenderType.System;
        return m;
    }

    /**
     * A message as the server sends it.
     */
    static ChatMessage fromServerJson(JSONObject json) throws JSONException {
        ChatMessage m = new ChatMessage(null);
        m.id = json.getLong("timestamp");
        m.timestamp = m.id;
        m.body = json.optString("message", "");
        m.type = json.optString("type", TYPE_TEXT);
        String sender = json.optString("senderType", "agent");
        m.senderType = sender.equals("client") ? SenderType.Client : sender.equals("system") ? SenderType.System : SenderType.Agent;
        m.sender = new Sender(json.optString("senderName", ""));
        m.imageData = json.optString("image", "");
        m.videoUrl = json.optString("video", "");
        m.action = json.optInt("action", 1);
        m.rating = json.optInt("chatSurvey", 0);
        m.answered = json.optInt("answered", 0) != 0;
        return m;
    }

    /**
     * The stored form (ChatMessageStore): the server fields plus the local send state.
     */
    JSONObject toStoreJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("key", key);
        json.put("id", id);
        json.put("timestamp", timestamp);
        json.put("message", body);
        json.put("type", type);
        json.put("senderType", senderType.name());
        json.put("senderName", sender.getName());
        json.put("image", imageData);
        json.put("video", videoUrl);
        json.put("localVideoUri", localVideoUri);
        json.put("localVideo", localVideo);
        json.put("action", action);
        json.put("chatSurvey", rating);
        json.put("answered", answered);
        json.put("sendState", sendState);
        return json;
    }

    static ChatMessage fromStoreJson(JSONObject json) throws JSONException {
        ChatMessage m = new ChatMessage(json.getString("key"));
        m.id = json.getLong("id");
        m.timestamp = json.getLong("timestamp");
        m.body = json.optString("message", "");
        m.type = json.optString("type", TYPE_TEXT);
        m.senderType = SenderType.valueOf(json.optString("senderType", SenderType.Client.name()));
        m.sender = new Sender(json.optString("senderName", ""));
        m.imageData = json.optString("image", "");
        m.videoUrl = json.optString("video", "");
        m.localVideoUri = json.optString("localVideoUri", "");
        m.localVideo = json.optBoolean("localVideo", false);
        m.action = json.optInt("action", 1);
        m.rating = json.optInt("chatSurvey", 0);
        m.answered = json.optBoolean("answered", false);
        m.sendState = json.optInt("sendState", STATE_SENT);
        return m;
    }

    String getKey() {
        return key;
    }

    /** The server's timestamp of this message (0 until acknowledged). */
    public long getId() {
        return id;
    }

    /** When the message was written: the server's time once acknowledged, the device's before. */
    public long getTimestamp() {
        return timestamp;
    }

    public String getBody() {
        return body;
    }

    public CharSequence getTimeText() {
        Date date = new Date(timestamp);
        return DateFormat.format("HH:mm", date);
    }

    public String getImageData() {
        return imageData;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    String getLocalVideoUri() {
        return localVideoUri;
    }

    String getType() {
        return type;
    }

    public Sender getSender() {
        return sender;
    }

    public SenderType getSenderType() {
        return senderType;
    }

    /** Ask-rating rows: 1 until the player opened the store from it, 2 after. */
    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    /** Chat survey rows: the stars given (1-5), 8 when skipped, 0 before. */
    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    /** The survey answer sent to the server: the rating. */
    public int getChatSurvey() {
        return rating;
    }

    /** Ends the survey; without stars given it counts as skipped. */
    public void markSurveyAnswered() {
        if (rating == 0) {
            rating = 8;
        }
        answered = true;
    }

    /** Where the uploaded attachment lies on the server (videos). Null or empty keeps the old one. */
    public void setRemoteUrl(String url) {
        if (url != null && !url.isEmpty()) {
            videoUrl = url;
        }
    }

    void markSent(long serverTimestamp) {
        id = serverTimestamp;
        timestamp = serverTimestamp;
        sendState = STATE_SENT;
        inFlight = false;
    }

    void setSendState(int state) {
        sendState = state;
    }

    public boolean isDateTitle() {
        return TYPE_DATE_TITLE.equals(type);
    }

    public boolean isAskRating() {
        return TYPE_ASK_RATING.equals(type);
    }

    public boolean isChatSurvey() {
        return TYPE_CHAT_SURVEY.equals(type);
    }

    public boolean isImage() {
        return TYPE_IMAGE.equals(type);
    }

    /** A video the player picked on this device. */
    public boolean isVideo() {
        return TYPE_VIDEO.equals(type) && localVideo;
    }

    /** A video that came from the server (it has its URL). */
    public boolean isReceivedVideo() {
        return TYPE_VIDEO.equals(type) && !localVideo;
    }

    /** A player's message the server has not acknowledged yet. */
    public boolean isPending() {
        return senderType == SenderType.Client && id == 0 && !isDateTitle();
    }

    public boolean isSending() {
        return isPending() && sendState == STATE_SENDING;
    }

    public boolean isFailed() {
        return isPending() && sendState == STATE_FAILED;
    }

    public boolean isAnswered() {
        return answered;
    }
}
