/*
 * Sends signed GET requests to the chat service for devices, FAQ, events, user metadata and
 * messages, and tracks whether the service is reachable. Each API method fills a parameter map,
 * adds a hash over it made with secretKey, and passes it to sendRequest, which sends through
 * NetworkClient or a shared Volley queue as the manager chooses. Both paths end in
 * handleRequestSuccess or handleRequestFailure, which set connected and call the optional
 * ResultCallback. init must run first, and setCustomServerUrl only counts before init. After the
 * first logMetaData, changes to VIP status, custom metadata or the Firebase token resend the
 * metadata.
 */
package com.alvolor.helpchatter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The listener interface lets NetworkClient requests that pass this object, as httpGet does,
 * report back to onHttpRequestComplete.
 */
public class ServerApiHelper implements NetworkClient.ResponseListener {
    private Context context;
    private String bundleId;
    private String deviceId;
    private String username;
    private String vipStatus;
    private String languageCode;
    private String firebaseToken;
    private String secretKey;
    private String baseUrl;
    /**
     * Set true after any successful reply and false only when a failure matches knownErrors; other
     * failures leave it unchanged.
     */
    private boolean connected;
    /**
     * Read only in init, so it must be set before init to replace the default base URL.
     */
    private String customServerUrl = "";
    /**
     * False until the first logMetaData; the setters resend metadata only after it turns true.
     */
    private boolean metaDataSent;
    /**
     * Substrings matched against failure text to tell network outages apart from server errors.
     */
    private List<String> knownErrors = new ArrayList<>();
    /**
     * Raw map whose entries are merged into the metadata JSON after the built-in fields.
     */
    private Map customMetaData;
    /**
     * Overwritten by each sendRequest; the public onHttpRequestComplete falls back to it, so with
     * overlapping requests it names the most recent one, not necessarily the one that completed.
     */
    private String lastRequestUrl = "";
    private RequestQueue requestQueue;

    /**
     * The holder class defers creating the instance until getInstance first touches it, and class
     * initialisation runs only once, so only one instance is created.
     */
    public static class SingletonHolder {
        public static final ServerApiHelper INSTANCE = new ServerApiHelper();
    }

    public static ServerApiHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    // region PUBLIC METHODS

    public void init(Context context, String bundleId, String secretKey, String username) {
        // This default is replaced when a custom URL was set earlier.
        baseUrl = "https://www.chatservice.example/api";
        if (!customServerUrl.isEmpty()) baseUrl = customServerUrl;

        this.context = context;
        this.bundleId = bundleId;
        // The device id is read once here; onUpdateProfileId reads it again.
        this.deviceId = Helpchatter.getUDID();
        this.secretKey = secretKey;
        this.username = username;
        this.vipStatus = "Non-VIP";
        this.languageCode = HelpchatterManager.getInstance().getLanguageCode();

        // handle possible firebase token
        if (firebaseToken != null && !firebaseToken.isEmpty()) {
            // A token set before init is persisted here, because setFirebaseToken only writes to
            // PrefsStore once Helpchatter reports it is initialised.
            PrefsStore.putString("hcFirebaseToken", firebaseToken);
            PrefsStore.save();
        }

        if (HelpchatterManager.getInstance().useHttpClient()) {
            // NetworkClient is configured only when the manager selects it; otherwise requests use
            // the lazily built Volley queue.
            NetworkClient.init();
            NetworkClient.setTimeout(10);
            NetworkClient.setRetryPolicy(2, 10);
        }

        // errors that indicate a network connection problem
        knownErrors.add("Unable to resolve host");
        // Each init call appends the whole list again; duplicates are harmless because
        // handleRequestFailure stops at the first match.
        knownErrors.add("Failed to connect to www.chatservice.example");
        knownErrors.add("Connection timed out");
        knownErrors.add("Software caused connection abort");
        knownErrors.add("Connection closed by peer");
        knownErrors.add("Connection reset by peer");
        knownErrors.add("Connection refused");
        knownErrors.add("Network is unreachable");
        knownErrors.add("Cannot retry due to connection time");
        knownErrors.add("No route to host");
        knownErrors.add("com.android.volley.TimeoutError");
        knownErrors.add("SocketTimeoutException");
        knownErrors.add("UnknownHostException");
        knownErrors.add("NoConnectionError");
        knownErrors.add("ConnectTimeoutException");
        knownErrors.add("SSLHandshakeException");
        knownErrors.add("reason phrase: Certificate Error");
        knownErrors.add("java.net.SocketException: Connection reset");
    }

    public void onUpdateProfileId() {
        this.deviceId = Helpchatter.getUDID(); // update profile id
    }

    public void linkDevice() {
        HashMap<String, String> map = new HashMap<>();
        map.put("bundleId", bundleId);
        map.put("deviceId", deviceId);
        map.put("isPushEnabled", HelpchatterManager.getInstance().isPushEnabled() ? "1" : "0");
        // The hash is added last because it covers the entries already in the map; a parameter put
        // after it would be sent but not signed.
        map.put("hash", HashUtil.createHash(map, secretKey));
        sendRequest(map, "devicePush/linkDevice", null);
    }

    public void openPush() {
        HashMap<String, String> map = new HashMap<>();
        map.put("bundleId", bundleId);
        map.put("deviceId", deviceId);
        map.put("hash", HashUtil.createHash(map, secretKey));
        sendRequest(map, "devicePush/openPush", null);
    }

    public void logMetaData(boolean forceRefresh, ResultCallback responseCallback) {
        // Returns silently before init, while context is still null, and metaDataSent then stays
        // false.
        if (context == null) return;

        final String manufacturer = Build.MODEL;
        final String version = Build.VERSION.RELEASE + "_" + Build.VERSION.SDK_INT;
        String appVersion = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // If the package lookup fails, appVersion stays the empty string.
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("deviceModel", manufacturer);
            jsonObject.put("os", version);
            jsonObject.put("appVersion", appVersion);
            jsonObject.put("hv", "22.0.7.11");
            jsonObject.put("name", this.username);
            jsonObject.put("vip", this.vipStatus);
            // A token missing in memory is reloaded from PrefsStore, so one saved in an earlier
            // session is still sent; an empty result leaves firebaseId out.
            if (firebaseToken == null || firebaseToken.isEmpty()) firebaseToken = PrefsStore.getString("hcFirebaseToken", "");
            if (!firebaseToken.isEmpty()) jsonObject.put("firebaseId", firebaseToken);
            jsonObject.put("country", HelpchatterManager.getInstance().getCountry());
            jsonObject.put("languageCode", this.languageCode);
            // Index 0 holds free space and index 1 total space, per the keys written below.
            final String[] freeAndTotalSpace = HelpchatterManager.getInstance().getStorageSpace(forceRefresh);
            jsonObject.put("freeSpace", freeAndTotalSpace[0]);
            jsonObject.put("totalSpace", freeAndTotalSpace[1]);
            jsonObject.put("debug", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //Add custom meta data if any
        if (customMetaData != null) {
            // Custom keys are put after the built-in ones, so a custom "name" or "vip" replaces
            // those values.
            for (String key : (Set<String>)customMetaData.keySet()) {
                try {
                    jsonObject.put(key, customMetaData.get(key));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // metaDataSent is set once the request is sent, whatever the reply turns out to be.
        updateUser(jsonObject.toString(), responseCallback);

        metaDataSent = true;
    }

    /**
     * Replaces the whole custom map rather than merging into it, then resends if metadata already
     * went out.
     */
    public void setCustomMetaData(Map<String, String> customMetaData) {
        this.customMetaData = customMetaData;
        if (metaDataSent) logMetaData(false, null);
    }

    public void setCustomMetaData(String customMetaData) {
        try {
            // The map is emptied before parsing, so malformed JSON leaves no custom entries and
            // skips the resend.
            this.customMetaData = new HashMap();
            JSONObject jsonObj = new JSONObject(customMetaData);
            Iterator<String> iter = jsonObj.keys();
            while(iter.hasNext()) {
                String key = iter.next();
                // getString converts every value to text, e.g. {"plan":"gold","level":3} stores
                // plan as "gold" and level as "3".
                String value = jsonObj.getString(key);
                this.customMetaData.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (metaDataSent) logMetaData(false, null);
    }

    public void setVipStatus(@NonNull String status) {
        this.vipStatus = status;

        if (metaDataSent) {
            logMetaData(false, null);
        }
    }

    public void setUsername(String name) {
        // Does not resend; the new name goes out with the next logMetaData call.
        this.username = name;
    }

    public void tagEvent(String eventName, Map<String, String> metaMap) {
        HashMap<String, String> map = new HashMap<>();
        map.put("bundleId", bundleId);
        map.put("deviceId", deviceId);
        map.put("eventName", eventName);
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            // A null metaMap sends "{}" as metaData.
            if (metaMap != null) {
                for (Iterator<Map.Entry<String, String>> it = metaMap.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<String, String> pair = it.next();
                    jsonObject.put(pair.getKey(), pair.getValue());
                }
            }
            map.put("metaData", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        map.put("hash", HashUtil.createHash(map, secretKey));
        sendRequest(map, "deviceEvent/addEvent", null);
    }

    public void tagEvent(String eventName, String stringMetaData) {
        HashMap<String, String> map = new HashMap<>();
        map.put("bundleId", bundleId);
        map.put("deviceId", deviceId);
        map.put("eventName", eventName);
        try {
            // The parse only validates: the original string is sent unchanged, and text that is
            // not a JSON object drops the event without a request.
            JSONObject jsonObject = new JSONObject(stringMetaData); // check if metaData is format of JSON
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        map.put("metaData", stringMetaData);
        map.put("hash", HashUtil.createHash(map, secretKey));
        sendRequest(map, "deviceEvent/addEvent", null);
    }

    public void setFirebaseToken(String token) {
        firebaseToken = token;

        // Before initialisation the token is kept only in memory; init persists it later.
        if (Helpchatter.getInstance().isInit()) {
            PrefsStore.putString("hcFirebaseToken", token);
            PrefsStore.save();
        }

        if (metaDataSent) logMetaData(false, null);
    }

    public void setCustomServerUrl(String customUrl) {
        customServerUrl = customUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public boolean isConnected() {
        return connected;
    }

    // region API CALLS

    public void checkFaqData(ResultCallback responseCallback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("bundleId", bundleId);
        map.put("languageCode", languageCode);
        map.put("hash", HashUtil.createHash(map, secretKey));

        sendRequest(map, "deviceFaq/checkFaqData", responseCallback);
    }

    public void getFaqInfo(ResultCallback responseCallback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("bundleId", bundleId);
        map.put("deviceId", deviceId);
        map.put("languageCode", languageCode);
        map.put("hash", HashUtil.createHash(map, secretKey));

        sendRequest(map, "deviceFaq/getFaqDeviceInfo", responseCallback);
    }

    public void addHelpfulVote(int id, boolean yes, ResultCallback resultCallback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("bundleId", bundleId);
        map.put("appFaqId", String.valueOf(id));
        map.put("state", yes ? "1" : "0"); // 0: no, 1: yes
        map.put("hash", HashUtil.createHash(map, secretKey));
        sendRequest(map, "deviceFaq/addHelpfulVote", resultCallback);
    }

    public void getAppInfo(ResultCallback resultCallback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("bundleId", bundleId);
        map.put("hash", HashUtil.createHash(map, secretKey));

        sendRequest(map, "deviceApp/getAppInfo", resultCallback);
    }

    public void updateUser(String metaData, ResultCallback resultCallback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("bundleId", bundleId);
        map.put("deviceId", deviceId);
        map.put("metaData", metaData);
        map.put("hash", HashUtil.createHash(map, secretKey));
        sendRequest(map, "user/updateUser", resultCallback);
    }

    public void getNewMessages(long timestamp, ResultCallback responseCallback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("bundleId", bundleId);
        map.put("deviceId", deviceId);
        // New messages use the key "startTimestamp", while getOldMessages sends the same kind of
        // value under "timestamp".
        map.put("startTimestamp", String.valueOf(timestamp));
        map.put("hash", HashUtil.createHash(map, secretKey));
        sendRequest(map, "deviceChat/getNewMessages", responseCallback);
    }

    public void getOldMessages(long timestamp, ResultCallback responseCallback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("bundleId", bundleId);
        map.put("deviceId", deviceId);
        map.put("timestamp", String.valueOf(timestamp));
        map.put("hash", HashUtil.createHash(map, secretKey));
        sendRequest(map, "deviceChat/getOldMessages", responseCallback);
    }

    public void ratingConversation(int rating, long timestamp, ResultCallback responseCallback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("bundleId", bundleId);
        map.put("deviceId", deviceId);
        map.put("messageTime", String.valueOf(timestamp));
        map.put("chatSurvey", String.valueOf(rating));
        map.put("hash", HashUtil.createHash(map, secretKey));
        sendRequest(map, "deviceChat/ratingConversation", responseCallback);
    }

    // endregion

    public void httpGet(String requestUrl, HashMap<String, String> map, ResultCallback callback) {
        // Unlike sendRequest, this sends the given URL as is with no hash; on the Volley path
        // callback is called directly, without touching connected, so it must not be null there.
        if (context == null) return;

        if (HelpchatterManager.getInstance().useHttpClient()) {
            NetworkClient.request(requestUrl, false, map, callback, this);
        } else {
            // All requests share one Volley queue.
            RequestQueue queue = getRequestQueue();
            StringRequest request = new StringRequest(Request.Method.GET, requestUrl, response -> {
                callback.onResult(true,response);
            }, error -> {
                // error.getMessage() may be null, so callback can receive a null result.
                callback.onResult(false, error.getMessage());
            });
            queue.add(request);
        }
    }

    // region PRIVATE METHODS

    private void sendRequest(HashMap<String, String> map, String action, ResultCallback resultCallback) {
        String requestUrl = this.baseUrl + "/" + action;
        // buildUrl combines the map and the action URL into the full request URL, which is logged
        // so the request can be reproduced.
        lastRequestUrl = HelpchatterManager.getInstance().buildUrl(map, requestUrl);
        Helpchatter.getInstance().debugLog("reproUrl = " + lastRequestUrl);
        // Captured in a final local so each Volley or NetworkClient callback reports its own URL
        // even after later requests overwrite lastRequestUrl.
        final String fullUrl = lastRequestUrl;

        if (HelpchatterManager.getInstance().useHttpClient()) {
            // NetworkClient gets the bare action URL and the map separately, and the
            // ResultCallback travels as the extra object that onHttpRequestComplete casts back.
            NetworkClient.request(baseUrl + "/" + action, false, map, resultCallback, (isPost, responseCode, response, extraObj, throwable) -> onHttpRequestComplete(responseCode, response, extraObj, throwable, fullUrl));
        } else {
            // The context check is needed only on this path, since getRequestQueue builds the
            // Volley queue from it.
            if (context == null) {
                Helpchatter.getInstance().logError("context = null!");
                return;
            }

            RequestQueue queue = getRequestQueue();
            // Volley failures pass error.toString(), which includes the exception class name, so
            // entries such as "NoConnectionError" in knownErrors can match.
            StringRequest request = new StringRequest(Request.Method.GET, fullUrl, response->handleRequestSuccess(resultCallback,response), error->handleRequestFailure(resultCallback,error.toString(),fullUrl));
            queue.add(request);
        }
    }

    private void handleRequestSuccess(ResultCallback resultCallback, String response) {
        connected = true;

        if (resultCallback != null) resultCallback.onResult(true,response);
    }

    private synchronized RequestQueue getRequestQueue() {
        // Built once from the application context so the queue outlives any activity; synchronized
        // keeps two concurrent first calls from creating two queues.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        return requestQueue;
    }

    private void handleRequestFailure(ResultCallback resultCallback, String error, String requestUrl) {
        Helpchatter.getInstance().logError("Request failed: error=" + error);

        // disconnect & check network connection if server has failed
        boolean networkConnectionProblem = false;
        // Matching is by substring, e.g. "com.android.volley.NoConnectionError:
        // java.net.UnknownHostException: Unable to resolve host" contains "Unable to resolve
        // host", so connected becomes false and the error is not reported.
        for (int i = 0; i < knownErrors.size(); ++i) {
            if (error.contains(knownErrors.get(i))) {
                connected = false;
                networkConnectionProblem = true;
                break;
            }
        }

        // Only failures that match no known network error are logged with their URL and reported
        // through the manager.
        if (!networkConnectionProblem) {
            Helpchatter.getInstance().logError("ServerApiHelper.handleRequestFailure: URL=" + requestUrl + ",error=" + error);
            HelpchatterManager.getInstance().reportError(error, "ServerApiHelper.handleRequestFailure: URL=" + requestUrl);
        }

        if (resultCallback != null) resultCallback.onResult(false,error);
    }

    @Override
    public void onHttpRequestComplete(boolean isPost, int responseCode, String response, Object extraObj, Throwable throwable) {
        // No URL comes with this call, so the last sent URL stands in for it.
        onHttpRequestComplete(responseCode, response, extraObj, throwable, lastRequestUrl);
    }

    private void onHttpRequestComplete(int responseCode, String response, Object extraObj, Throwable throwable, String requestUrl) {
        ResultCallback resultCallback = (ResultCallback)extraObj;
        // Only code 200 counts as success; any other code goes to the failure path, which needs a
        // non-null throwable for its text.
        if (responseCode == 200) {
            handleRequestSuccess(resultCallback, response);
        } else {
            handleRequestFailure(resultCallback, throwable.toString(), requestUrl);
        }
    }

    public interface ResultCallback {
        /**
         * isSuccess tells whether result holds the response body or the error text.
         */
        void onResult(boolean isSuccess, String result);
    }
    // endregion
}
