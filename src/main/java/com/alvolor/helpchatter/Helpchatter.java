package com.alvolor.helpchatter;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.alvolor.helpchatter.shake.ShakeHelper;
import com.alvolor.sharedlibs.networking.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.UUID;

/**
 * Entry point of the support chat library: the app initialises it once, opens the chat, passes its
 * player name, push token, push messages and custom metadata. It keeps the app info the chat server
 * sends (company and app name, store link, what the player may send).
 */
public class Helpchatter {
    private static final String TAG = "Helpchatter";
    private static final String NOTIFICATION_CHANNEL_ID = "helpchatter";
    private static final int NOTIFICATION_ID = 7301;

    private static final Helpchatter instance = new Helpchatter();

    private Context context;
    private boolean initialized;
    private boolean faqEnabled;
    private Application trackedApplication;
    private String bundleId = "";
    private String secretKey = "";
    private String udid;
    private String chatInputText = "";

    // App info (deviceApp/getAppInfo), kept between sessions
    private String companyName = "";
    private String appName = "";
    private String appStoreLink = "";
    private boolean canSendImage = true;
    private boolean canSendVideo = true;
    private boolean canSavePhoto = true;
    private ActionBarInfo actionBarInfo;

    public static Helpchatter getInstance() {
        return instance;
    }

    /**
     * Sets the library up: server API (signed with the key in R.string.hc_secret_key, at the
     * server the shared network setting names if one is set), app info from the last session, the
     * shake helper's activity tracking, and links this device for chat pushes.
     */
    public static synchronized void init(Context context, String bundleId, String username) {
        Helpchatter hc = getInstance();
        hc.context = context.getApplicationContext();
        hc.bundleId = bundleId;
        hc.appName = hc.context.getApplicationInfo().loadLabel(hc.context.getPackageManager()).toString();
        hc.companyName = hc.appName;
        hc.appStoreLink = "https://play.google.com/store/apps/details?id=" + bundleId;

        String server = HttpRequest.getServer();
        if (server != null) {
            ServerApiHelper.getInstance().setCustomServerUrl(server + "/api");
        }
        hc.secretKey = hc.context.getString(R.string.hc_secret_key);
        ServerApiHelper.getInstance().init(hc.context, bundleId, hc.secretKey, username);
        hc.initialized = true;

        PrefsStore.putString("hcUsername", username != null ? username : "");
        PrefsStore.save();
        String appInfo = PrefsStore.getString("hcAppInfo", "");
        if (!appInfo.isEmpty()) {
            hc.applyAppInfo(appInfo);
        }

        ShakeHelper.getInstance().setAppContext(hc.context);
        if (hc.context instanceof Application && hc.context != hc.trackedApplication) {
            hc.trackedApplication = (Application) hc.context;
            hc.trackedApplication.registerActivityLifecycleCallbacks(new ShakeActivityTracker());
        }

        ServerApiHelper.getInstance().linkDevice();
    }

    /**
     * There is no FAQ screen in this library: the chat opens directly either way.
     */
    public static void enableFAQ(boolean enabled) {
        getInstance().faqEnabled = enabled;
    }

    public static void openHelpchatter(Activity activity) {
        if (!getInstance().isInit()) {
            getInstance().logError("openHelpchatter: Helpchatter.init has not run");
            return;
        }
        activity.startActivity(new Intent(activity, HelpchatterActivity.class));
    }

    public static void setUsername(String name) {
        ServerApiHelper.getInstance().setUsername(name);
        if (getInstance().isInit()) {
            PrefsStore.putString("hcUsername", name != null ? name : "");
            PrefsStore.save();
        }
    }

    public static void setFirebaseToken(String token) {
        ServerApiHelper.getInstance().setFirebaseToken(token);
    }

    public static void setCustomMetaData(HashMap<String, String> metaData) {
        ServerApiHelper.getInstance().setCustomMetaData(metaData);
    }

    /**
     * Shows a chat push ("hc" data message) as a notification. Tapping it opens the chat with the
     * push data as the "hcClick" extra. The text is the "message" value ("body" as fallback), the
     * title the "title" value or the app name.
     */
    public static void handleFirebaseMessage(Context context, Bundle data, int largeIconRes, int smallIconRes) {
        Context appContext = context.getApplicationContext();
        String title = data.getString("title", appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()).toString());
        String text = data.getString("message", data.getString("body", ""));

        NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            getInstance().logError("handleFirebaseMessage: no notification service");
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID, appContext.getString(R.string.hc_notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent intent = new Intent(appContext, HelpchatterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("hcClick", new Bundle(data));
        PendingIntent pendingIntent = PendingIntent.getActivity(appContext, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(smallIconRes)
                .setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(), largeIconRes))
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * This device's id for the chat service: ANDROID_ID, or a random id kept in the chat settings
     * where the system gives none.
     */
    public static synchronized String getUDID() {
        Helpchatter hc = getInstance();
        if (hc.udid != null) {
            return hc.udid;
        }
        String id = PrefsStore.getString("hcUdid", "");
        if (id.isEmpty() && hc.context != null) {
            id = Settings.Secure.getString(hc.context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (id == null || id.isEmpty()) {
                id = UUID.randomUUID().toString();
            }
            PrefsStore.putString("hcUdid", id);
            PrefsStore.save();
        }
        if (!id.isEmpty()) {
            hc.udid = id;
        }
        return id;
    }

    public static Context getContext() {
        return getInstance().context;
    }

    public static void setChatInputText(String text) {
        getInstance().chatInputText = text != null ? text : "";
    }

    public boolean isInit() {
        return initialized;
    }

    public void debugLog(String message) {
        Log.d(TAG, message);
    }

    public void logError(String message) {
        Log.e(TAG, message);
    }

    public String getBundleId() {
        return bundleId;
    }

    /** The key requests to the chat server are signed with (HashUtil). */
    String getSecretKey() {
        return secretKey;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppStoreLink() {
        return appStoreLink;
    }

    public String getChatInputText() {
        return chatInputText;
    }

    public ActionBarInfo getCustomActionBarInfo() {
        return actionBarInfo;
    }

    public boolean canSendingImage() {
        return canSendImage;
    }

    public boolean canSendingVideo() {
        return canSendVideo;
    }

    public boolean canSavePhoto() {
        return canSavePhoto;
    }

    /**
     * A tap on a chat notification. The app may have been started by the tap, so the library is
     * set up here if it is not yet (package name and the last player name).
     */
    public boolean handleClick(Activity activity, Bundle data) {
        if (!isInit()) {
            // The chat settings (the last player name) are read with the app's context.
            context = activity.getApplicationContext();
            init(activity.getApplicationContext(), activity.getPackageName(), PrefsStore.getString("hcUsername", ""));
        }
        debugLog("handleClick: " + data);
        return isInit();
    }

    /**
     * App info as the server sends it (JSON): companyName, appName, appStoreLink, canSendImage,
     * canSendVideo, canSavePhoto (1/0), and actionBar {title, backgroundColor "#RRGGBB"}. Missing
     * keys keep their values. Kept for the next session.
     */
    public void setAppInfo(String rawJson) {
        if (applyAppInfo(rawJson)) {
            PrefsStore.putString("hcAppInfo", rawJson);
            PrefsStore.save();
        }
    }

    private boolean applyAppInfo(String rawJson) {
        try {
            JSONObject info = new JSONObject(rawJson);
            companyName = info.optString("companyName", companyName);
            appName = info.optString("appName", appName);
            appStoreLink = info.optString("appStoreLink", appStoreLink);
            canSendImage = info.optInt("canSendImage", canSendImage ? 1 : 0) != 0;
            canSendVideo = info.optInt("canSendVideo", canSendVideo ? 1 : 0) != 0;
            canSavePhoto = info.optInt("canSavePhoto", canSavePhoto ? 1 : 0) != 0;
            JSONObject bar = info.optJSONObject("actionBar");
            if (bar != null) {
                String color = bar.optString("backgroundColor", "");
                actionBarInfo = new ActionBarInfo(bar.optString("title", ""), color.isEmpty() ? -1 : Color.parseColor(color), -1);
            }
            return true;
        } catch (JSONException | IllegalArgumentException e) {
            logError("setAppInfo: error=" + e + ",data=" + rawJson);
            return false;
        }
    }

    /**
     * Keeps ShakeHelper on the activity in front: listening while one is resumed.
     */
    private static class ShakeActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            ShakeHelper.getInstance().setActivity(activity);
            ShakeHelper.getInstance().start();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            ShakeHelper.getInstance().stop();
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
