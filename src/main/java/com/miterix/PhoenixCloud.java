package com.miterix;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.alvolor.sharedlibs.oldNetworking.KaHttpRequestLoopJ;
import com.kore.KoreHashMap;
import com.miterix.CrashANRLogging.ApplicationExitInfoPlugin;
import com.miterix.database.FileSystemDatabase;
import com.miterix.database.entities.PhoenixLog;
import com.miterix.interfaces.PhoenixErrorListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Phoenix analytics client. Every event becomes one PhoenixLog row in the local "phoenix-logs"
 * database; rows are sent in batches (at most seven per request, the DAO's batch size) and removed
 * once the server has accepted them. Rows that cannot be sent stay for the next flush.
 * <p/>
 * The server address is a setting: the system property {@value #SERVER_URL_PROPERTY}, else
 * {@link #DEFAULT_SERVER_URL}. Requests go through the project's network layer, which may point
 * every host at another server.
 */
public class PhoenixCloud {

    public static final String SERVER_URL_PROPERTY = "phoenix.url";
    public static final String DEFAULT_SERVER_URL = "https://phoenix.example/phoenix/logs";
    static final String LIBRARY_VERSION = "1.0";

    private static final String TAG = "PhoenixCloud";
    private static final String PREFERENCES = "com.miterix.phoenix";
    private static final String KEY_BIRTH_DAY = "birthDay";
    private static final String KEY_INSTALL_UUID = "installUuid";
    private static final String KEY_EVENT_COUNT = "eventCount";
    private static final String KEY_SESSION_STARTED = "sessionStarted";
    private static final String KEY_SESSION_ENDED = "sessionEnded";
    private static final String KEY_LAST_EXIT_TIMESTAMP = "lastExitTimestamp";
    /**
     * A pause longer than this ends the session; coming back later starts a new one.
     */
    private static final long SESSION_TIMEOUT_MS = 30 * 60 * 1000L;
    private static final int MAX_EXIT_REASONS = 5;

    private static final Map<String, Object> dimensions = Collections.synchronizedMap(new HashMap<String, Object>());
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private static volatile PhoenixCloud instance;
    private static PhoenixErrorListener errorListener;
    private static PushDeliveryStyle pushDeliveryStyle = PushDeliveryStyle.PUSH_DELIVERY_STYLE_DISABLED;

    private final Application application;
    private final String cloudKey;
    private final String releaseKey;
    private final boolean debugMode;
    private final boolean staticEvents;
    private final Map<Schema.Base, String> schemaOverrides;
    private final SharedPreferences preferences;
    private final boolean deviceNew;
    private String sessionUuid;
    private long sessionStartMillis;
    private long pausedAtMillis;
    private boolean sending;

    private PhoenixCloud(Builder builder, Application application, String cloudKey, String releaseKey) {
        this.application = application;
        this.cloudKey = cloudKey;
        this.releaseKey = releaseKey;
        this.debugMode = builder.debugMode;
        this.staticEvents = builder.staticEvents;
        this.schemaOverrides = new HashMap<>(builder.schemaOverrides);
        this.preferences = application.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        this.deviceNew = !preferences.contains(KEY_BIRTH_DAY);
        if (deviceNew) {
            preferences.edit()
                    .putLong(KEY_BIRTH_DAY, System.currentTimeMillis() / 1000L)
                    .putString(KEY_INSTALL_UUID, UUID.randomUUID().toString())
                    .apply();
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    public static void setErrorListener(PhoenixErrorListener listener) {
        errorListener = listener;
    }

    public static void notifyPushPreference(PushDeliveryStyle style) {
        pushDeliveryStyle = style;
    }

    /**
     * May be called before build; the dimensions go with every later record.
     */
    public static void setDimension(String name, Object value) {
        dimensions.put(name, value);
    }

    /**
     * Seconds since the epoch of the first start of Phoenix on this install, 0 before that.
     */
    public static long getBirthDay() {
        PhoenixCloud cloud = instance;
        if (cloud == null) {
            return 0;
        }
        return cloud.preferences.getLong(KEY_BIRTH_DAY, 0);
    }

    /**
     * Stores the event with the current dimensions. Does nothing before build.
     */
    public static void logEvent(String name, HashMap params) {
        PhoenixCloud cloud = instance;
        if (cloud == null) {
            return;
        }
        KoreHashMap<String, Object> record = cloud.newRecord("event");
        record.put(Schema.Event.NAME.getName(), name);
        record.put(Schema.Event.NTH.getName(), cloud.nextEventNumber());
        cloud.store(record, params);
    }

    /**
     * Coming back after a pause longer than the session timeout starts a new session. Losing focus
     * flushes the stored logs.
     */
    public static void onFocusChanged(boolean focused) {
        PhoenixCloud cloud = instance;
        if (cloud == null) {
            return;
        }
        synchronized (cloud) {
            long now = System.currentTimeMillis();
            if (focused) {
                if (cloud.pausedAtMillis != 0 && now - cloud.pausedAtMillis > SESSION_TIMEOUT_MS) {
                    cloud.closeSession(cloud.pausedAtMillis);
                    cloud.startSession(now);
                }
                cloud.pausedAtMillis = 0;
            } else if (cloud.pausedAtMillis == 0) {
                cloud.pausedAtMillis = now;
            }
        }
        if (!focused) {
            sendLogsNow();
        }
    }

    /**
     * Closes the session and flushes.
     */
    public static void onQuitting() {
        PhoenixCloud cloud = instance;
        if (cloud == null) {
            return;
        }
        synchronized (cloud) {
            cloud.closeSession(System.currentTimeMillis());
        }
        sendLogsNow();
    }

    /**
     * Sends the stored logs batch by batch until none are left or a request fails. A flush
     * already running is not started twice.
     */
    public static void sendLogsNow() {
        final PhoenixCloud cloud = instance;
        if (cloud == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                cloud.sendNextBatch(false);
            }
        });
    }

    // Runs on the executor.
    private void sendNextBatch(boolean continuing) {
        synchronized (this) {
            if (sending && !continuing) {
                return;
            }
            sending = true;
        }

        final List<PhoenixLog> batch;
        try {
            batch = FileSystemDatabase.getBatch();
        } catch (Exception e) {
            finishSending();
            reportError("PhoenixDatabaseRead", "getBatch", e);
            return;
        }
        if (batch == null || batch.isEmpty()) {
            finishSending();
            return;
        }

        JSONArray logs = new JSONArray();
        for (PhoenixLog log : batch) {
            logs.put(toJson(log));
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("cloudKey", cloudKey);
        params.put("releaseKey", releaseKey);
        params.put("logs", logs.toString());

        KaHttpRequestLoopJ.post(getServerUrl(), false, params, batch, new KaHttpRequestLoopJ.KaHttpRequestStringResponseHandler() {
            @Override
            public void onHttpRequestComplete(final boolean success, final int statusCode, String responseString, Object tag) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        onBatchSent(batch, success, statusCode);
                    }
                });
            }
        });
    }

    // Runs on the executor.
    private void onBatchSent(List<PhoenixLog> batch, boolean success, int statusCode) {
        if (!success) {
            finishSending();
            // No answer at all means no network: the logs simply wait for the next flush.
            if (statusCode != 0) {
                reportError("PhoenixSendFailed", "status " + statusCode, new Exception("Phoenix server answered " + statusCode));
            }
            return;
        }

        List<KoreHashMap<String, Object>> sent = new ArrayList<>();
        for (PhoenixLog log : batch) {
            KoreHashMap<String, Object> key = new KoreHashMap<>();
            key.put(Schema.Base.UUID.getName(), log.uuid);
            sent.add(key);
        }
        try {
            FileSystemDatabase.delete(sent);
        } catch (Exception e) {
            // Stop here, or the same rows would be sent again and again.
            finishSending();
            reportError("PhoenixDatabaseDelete", "delete", e);
            return;
        }
        sendNextBatch(true);
    }

    private synchronized void finishSending() {
        sending = false;
    }

    private static String getServerUrl() {
        String url = System.getProperty(SERVER_URL_PROPERTY);
        return url == null || url.trim().isEmpty() ? DEFAULT_SERVER_URL : url.trim();
    }

    private void reportError(String errorName, String errorEvent, Exception exception) {
        Log.w(TAG, errorName + " " + errorEvent, exception);
        PhoenixErrorListener listener = errorListener;
        if (listener != null) {
            listener.onError(errorName, errorEvent, exception);
        }
    }

    /**
     * Every public non-static field of the row under its own name, nulls left out.
     */
    private static JSONObject toJson(PhoenixLog log) {
        JSONObject json = new JSONObject();
        for (Field field : PhoenixLog.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                Object value = field.get(log);
                if (value != null) {
                    json.put(field.getName(), value);
                }
            } catch (Exception e) {
                // A field that cannot be read is left out.
            }
        }
        return json;
    }

    // MARK: records

    private void start() {
        FileSystemDatabase.initialize(application);
        long now = System.currentTimeMillis();
        synchronized (this) {
            startSession(now);
        }
        if (staticEvents) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    logExitReasons();
                }
            });
        }
        sendLogsNow();
    }

    private void startSession(long now) {
        sessionUuid = UUID.randomUUID().toString();
        sessionStartMillis = now;
        long lastStarted = preferences.getLong(KEY_SESSION_STARTED, 0);
        long lastEnded = preferences.getLong(KEY_SESSION_ENDED, 0);
        preferences.edit().putLong(KEY_SESSION_STARTED, now / 1000L).apply();
        if (!staticEvents) {
            return;
        }

        KoreHashMap<String, Object> record = newRecord("session_start");
        record.put(Schema.SessionStart.SESSION_STARTED.getName(), now / 1000L);
        record.put(Schema.SessionStart.LAST_SESSION_STARTED.getName(), lastStarted);
        record.put(Schema.SessionStart.LAST_SESSION_ENDED.getName(), lastEnded);
        record.put(Schema.SessionStart.SEC_SINCE_LAST_SESSION.getName(), lastEnded == 0 ? 0L : Math.max(0L, now / 1000L - lastEnded));
        record.put(Schema.SessionStart.FIRST_SESSION_TODAY.getName(), lastStarted == 0 || !sameUtcDay(lastStarted * 1000L, now));
        store(record, null);
    }

    private void closeSession(long endMillis) {
        if (sessionUuid == null) {
            return;
        }
        preferences.edit().putLong(KEY_SESSION_ENDED, endMillis / 1000L).apply();
        if (staticEvents) {
            KoreHashMap<String, Object> record = newRecord("session_close");
            record.put(Schema.SessionClose.CLOSED_AT.getName(), formatTime(endMillis));
            record.put(Schema.SessionClose.TOTAL_SESSION_SEC.getName(), Math.max(0L, (endMillis - sessionStartMillis) / 1000L));
            store(record, null);
        }
        sessionUuid = null;
    }

    /**
     * Crashes and ANRs of earlier runs (Android 11+), each reported once as an "app_exit" event.
     */
    private void logExitReasons() {
        try {
            JSONObject result = new JSONObject(ApplicationExitInfoPlugin.getApplicationExitInfo(application, MAX_EXIT_REASONS));
            if (!result.optBoolean("success")) {
                return;
            }
            JSONArray exits = result.getJSONArray("exitInfoList");
            long lastSeen = preferences.getLong(KEY_LAST_EXIT_TIMESTAMP, 0);
            long newest = lastSeen;
            for (int i = 0; i < exits.length(); i++) {
                JSONObject exit = exits.getJSONObject(i);
                long timestamp = exit.optLong("timestamp");
                int reason = exit.optInt("reason");
                newest = Math.max(newest, timestamp);
                // 4 CRASH, 5 CRASH_NATIVE, 6 ANR
                if (timestamp <= lastSeen || reason < 4 || reason > 6) {
                    continue;
                }
                HashMap<String, Object> params = new HashMap<>();
                params.put("reason", exit.optString("reasonString"));
                params.put("timestamp", timestamp);
                params.put("description", exit.optString("description"));
                params.put("anr_name", exit.optString("anrName"));
                params.put("anr_stack_trace", exit.optString("anrStackTrace"));
                logEvent("app_exit", params);
            }
            preferences.edit().putLong(KEY_LAST_EXIT_TIMESTAMP, newest).apply();
        } catch (Exception e) {
            reportError("PhoenixExitInfo", "getApplicationExitInfo", e);
        }
    }

    private synchronized int nextEventNumber() {
        int nth = preferences.getInt(KEY_EVENT_COUNT, 0) + 1;
        preferences.edit().putInt(KEY_EVENT_COUNT, nth).apply();
        return nth;
    }

    private KoreHashMap<String, Object> newRecord(String type) {
        long now = System.currentTimeMillis();
        KoreHashMap<String, Object> record = new KoreHashMap<>();
        record.put(Schema.Base.UUID.getName(), UUID.randomUUID().toString());
        record.put(Schema.Base.TYPE.getName(), type);
        record.put(Schema.Base.AT.getName(), formatTime(now));
        record.put(Schema.Base.AT_MILLIS.getName(), now);
        record.put(Schema.Base.DATA_CONN.getName(), getDataConnection());
        record.put(Schema.Base.HAS_PUSH.getName(), pushDeliveryStyle != PushDeliveryStyle.PUSH_DELIVERY_STYLE_DISABLED);
        record.put(Schema.Base.PUSH_STATUS.getName(), pushDeliveryStyle.getName());
        record.put(Schema.Base.COUNTRY.getName(), Locale.getDefault().getCountry());
        record.put(Schema.Base.DEVICE_TIMEZONE.getName(), (long) (TimeZone.getDefault().getOffset(now) / 1000));
        record.put(Schema.Base.BIRTH_DATE.getName(), preferences.getLong(KEY_BIRTH_DAY, 0));
        record.put(Schema.Base.LANGUAGE.getName(), Locale.getDefault().getLanguage());
        record.put(Schema.Base.DEVICE_UUID.getName(), Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID));
        record.put(Schema.Base.PLATFORM.getName(), "android");
        record.put(Schema.Base.INSTALL_UUID.getName(), preferences.getString(KEY_INSTALL_UUID, null));
        record.put(Schema.Base.MODEL.getName(), Build.MODEL);
        record.put(Schema.Base.BRAND.getName(), Build.BRAND);
        record.put(Schema.Base.SESSION_UUID.getName(), sessionUuid);
        record.put(Schema.Base.DEVICE_NEW.getName(), deviceNew);
        record.put(Schema.Base.OS_VER.getName(), Build.VERSION.RELEASE);
        record.put(Schema.Base.LIBRARY_VER.getName(), LIBRARY_VERSION);
        record.put(Schema.Base.CARRIER.getName(), getCarrier());
        record.put(Schema.Base.APP_VER.getName(), getAppVersion());
        record.put(Schema.Base.BUNDLE_ID.getName(), application.getPackageName());
        for (Map.Entry<Schema.Base, String> entry : schemaOverrides.entrySet()) {
            record.put(entry.getKey().getName(), entry.getValue());
        }
        return record;
    }

    /**
     * Writes the row on the executor (the database refuses the main thread). Params and
     * dimensions are kept as JSON in the custom and custom_dimensions columns.
     */
    private void store(KoreHashMap<String, Object> record, HashMap params) {
        final PhoenixLog log = new PhoenixLog();
        log.updateFromMap(record);
        if (params != null) {
            log.custom = new JSONObject(params).toString();
        }
        synchronized (dimensions) {
            log.custom_dimensions = new JSONObject(dimensions).toString();
        }
        if (debugMode) {
            Log.d(TAG, log.type + " " + log.name + " " + log.custom);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                FileSystemDatabase.add(log);
            }
        });
    }

    private String getDataConnection() {
        try {
            ConnectivityManager manager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
            if (info == null || !info.isConnected()) {
                return "none";
            }
            return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "cellular";
        } catch (Exception e) {
            return "unknown";
        }
    }

    private String getCarrier() {
        try {
            TelephonyManager manager = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
            return manager != null ? manager.getNetworkOperatorName() : null;
        } catch (Exception e) {
            return null;
        }
    }

    private String getAppVersion() {
        try {
            return application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }

    private static String formatTime(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private static boolean sameUtcDay(long millis1, long millis2) {
        long day = 24 * 60 * 60 * 1000L;
        return millis1 / day == millis2 / day;
    }

    /**
     * Collects the settings; build starts the client once per process.
     */
    public static class Builder {
        private boolean debugMode;
        private boolean staticEvents;
        private final Map<Schema.Base, String> schemaOverrides = new HashMap<>();

        Builder() {
        }

        public Builder initialCustomDimensions(HashMap<String, Object> customDimensions) {
            dimensions.putAll(customDimensions);
            return this;
        }

        public Builder setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        /**
         * Session start/close and earlier crash/ANR records are logged automatically.
         */
        public Builder setupStaticEvents(boolean staticEvents) {
            this.staticEvents = staticEvents;
            return this;
        }

        public Builder overrideSchemaValue(Schema.Base key, String value) {
            schemaOverrides.put(key, value);
            return this;
        }

        /**
         * A second build in the same process keeps the first client.
         */
        public void build(Application application, String cloudKey, String releaseKey) {
            PhoenixCloud cloud;
            synchronized (PhoenixCloud.class) {
                if (instance != null) {
                    return;
                }
                cloud = new PhoenixCloud(this, application, cloudKey, releaseKey);
                instance = cloud;
            }
            cloud.start();
        }
    }
}
