/*
 * Sends analytics event strings to a logging endpoint and keeps every unconfirmed request in a
 * disk-backed cache until the server accepts it. Events go from logEventAsync through sendLog,
 * which hashes the request fields, then posts through KaHttpLoopJRequestLimiter or caches the
 * request when older entries are waiting or the sending cap is reached. A successful response
 * removes the entry by hash and starts the oldest cached one; a failed response keeps it cached.
 * startSession must be called first, because every logging path returns early until appName, uid
 * and version are non-empty. Cache writes run on a background thread, and the main looper clears
 * the isSaving and savePending flags.
 */
package com.alvolor.sharedlibs.kaSesionLogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.alvolor.sharedlibs.core.UserDefaults;
import com.alvolor.sharedlibs.kaErrorLog.KaErrorLog;
import com.alvolor.sharedlibs.kahttploopjrequestlimiter.KaHttpLoopJRequestLimiter;
import com.alvolor.sharedlibs.oldNetworking.KaHttpRequestLoopJ;
import com.alvolor.sharedlibs.utils.Log;
import com.kore.ServerUtils.ServerUtils;

import java.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class KaSessionLogs {
    /**
     * Lazily created by getSharedInstance; the Context from the first call is the one kept.
     */
    private static KaSessionLogs instance;
    public static String TAG = "KaSessionLogs";
    protected String appName;
    protected String uid;
    protected String version;
    private long logId;
    private Context context;
    /**
     * Keyed by the request hash; each value holds the posted fields plus a "saveCtr" order stamp
     * added by cacheRequest.
     */
    protected ConcurrentHashMap<String, HashMap<String, String>> cachedRequests;
    protected String flight;
    public static String FILENAME = "kaSessionLogsv2.sav";
    protected boolean isSaving;
    private boolean savePending = false;
    public boolean debugLogEnabled = false;
    /**
     * Passed unchanged as the URL to the limiter's post.
     */
    public static String LOG_URL = "NDY1N0YyMzEwMzEwRDgzNzc2QUFBREVGRUExMEZCQUQyRkVBNUUyMzA3QTRFQUNFMjk0NThFMEY5\n                                                                       NjI5ODM3NTlDMEI2RjZDMDM4QTBBRDBEMEZBNjU0RkY4MTE0NUM3MzZCMDFDMzg5NzY1NDQ5Mjky\n                                                                       RENGMjQzMEJFMDc0QjI=";

    /**
     * Upper bound on concurrent posts; compared against activeRequests, which rises on each post
     * and falls in handleLogResponse or handleLogFailure.
     */
    public int sendingCap = 1;
    /**
     * Monotonic stamp for cache entries, persisted under "SessionLogSaveCtr" so order survives
     * restarts; getOldestLogKey picks the lowest.
     */
    private int saveCounter = 0;
    private SharedPreferences preferences;
    private int activeRequests = 0;
    private Handler mainHandler  = null;

    public KaSessionLogs(Context activity) {
        super();
        this.context = activity;
        // Needs context, which is set just above; debugLogEnabled is still false here, so loading
        // logs nothing.
        this.loadCachedRequests();
        if (this.cachedRequests == null ) {
            this.cachedRequests = new ConcurrentHashMap<>();
        }

        preferences = activity.getSharedPreferences("com.alvolor.sessionlogsdefault", Context.MODE_PRIVATE);
        debugLogEnabled = false;


        // A stored 0 is treated as "not found" and falls back to UserDefaults.
        saveCounter = preferences.getInt("SessionLogSaveCtr", 0);
        if (saveCounter == 0) {
            saveCounter = UserDefaults.getInt("SessionLogSaveCtr");
        }
    }

    private Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(context.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * Appends ";;;key=value" per entry with the key lowercased, e.g. {"Score":"10"} gives
     * ";;;score=10"; entry order follows HashMap iteration.
     */
    private String buildParamString(HashMap param) {
        String str = "";
        Iterator myVeryOwnIterator = param.keySet().iterator();
        while(myVeryOwnIterator.hasNext()) {
                String key=(String)myVeryOwnIterator.next();
            str = str + ";;;" + key.toLowerCase() + "=" + ((String)param.get(key));

        }
        return str;
    }

    private void sendLog(String log) {
        if (isConfigured() == false) {
            return;
        }
        if (debugLogEnabled) {
            Log.v(TAG, "Log data: " + log);
        }
        // Spaces are removed before hashing so the hash matches the log string that is sent.
        log = log.replaceAll(" ", "");

        String hashA = ServerUtils.md5(uid);
        ArrayList<String> vars = new ArrayList<String>();
        vars.add(hashA);
        vars.add(appName);
        vars.add(flight);
        vars.add(log);
        vars.add(uid);
        vars.add(version);
        // The hash covers the hashed uid, appName, flight, log, uid and version, so identical
        // events in one session share a hash and cacheRequest keeps just one entry for them.
        String hash = ServerUtils.md5(vars);
        final HashMap params = new HashMap();
        params.put("appName", appName);
        params.put("uid", uid);
        params.put("version", version);
        params.put("hash", hash);
        params.put("log", log);
        params.put("flight", flight);

        // If any cached data is found, send that out first and cache this log.
        if (cachedRequests.size() > 0) {
            sendNextCachedRequest();
            cacheRequest(params);

        } else {
            if (activeRequests < sendingCap) {
                activeRequests = activeRequests + 1;
                KaHttpLoopJRequestLimiter.getInstance().post(LOG_URL, true, params,
                        new KaHttpRequestLoopJ.KaHttpRequestStringResponseHandler() {
                            @Override
                            public void onHttpRequestComplete(boolean success, int responseCode, String responseObject, Object tag) {
                                if (success && responseCode == 200) {
                                    handleLogResponse(responseObject, params);
                                } else {
                                    handleLogFailure(params);
                                }
                            }
                        });

                // Cached right after posting so the request survives a failure or restart until a
                // NoError response removes it by hash.
                cacheRequest(params);
            } else {
                cacheRequest(params);
            }
        }
    }


    public static KaSessionLogs getSharedInstance(Context activity) {
        if (instance == null) {
            instance = new KaSessionLogs(activity);
        }
        return instance;
    }

    /**
     * Runs after an HTTP 200; the body's platform error code decides whether the cached entry is
     * dropped.
     */
    private void handleLogResponse(String response, HashMap params) {
        activeRequests = activeRequests - 1;
        ServerUtils.KaPlatformErrorCode code = ServerUtils.getErrorCode(response);
        // On success the next cached request is sent, so the backlog drains one response at a
        // time.
        if (code == ServerUtils.KaPlatformErrorCode.NoError) {
            if (this.debugLogEnabled) {
                Log.v(TAG, "Successfully logged to server.");
            }
            removeCachedRequest(params);
            sendNextCachedRequest();
        } else if (code == ServerUtils.KaPlatformErrorCode.Unknown) {
            removeCachedRequest(params);
        } else {
            if (this.debugLogEnabled) {
                Log.v(TAG, "Failed to log server, caching data to local disk.");

                cacheRequest(params);
            }
        }
    }

    /**
     * Returns the key with the smallest saveCtr, e.g. stamps 5, 2 and 9 select the entry stamped
     * 2. An entry without a stamp is returned at once. On a parse error, the best key found so far
     * is returned, or null.
     */
    private String getOldestLogKey() {
        String resultId = null;
        try {
            int lowestNumber = -1;
            for (String key : cachedRequests.keySet()) {
                HashMap<String,String> cachedData = cachedRequests.get(key);
                if (cachedData.get("saveCtr") == null) {
                    return key;
                } else {
                    int checkVal = Integer.parseInt(cachedData.get("saveCtr"));
                    if (lowestNumber == -1 || lowestNumber > checkVal) {
                        lowestNumber = checkVal;
                        resultId = key;
                    }
                }
            }
        } catch (Exception innerE) {
            KaErrorLog.getSharedInstance().logError("getOldestLogKey error", innerE.toString());
        }
        return resultId;
    }

    private void handleLogFailure(HashMap params) {
        activeRequests = activeRequests - 1;
        if (this.debugLogEnabled) {
            Log.v(TAG, "Failed to log server, caching data to local disk.");
        }

        cacheRequest(params);
    }

    /**
     * Persisted with apply(), which writes asynchronously.
     */
    private void incrementLogId() {
        logId++;
        preferences.edit().putLong("logId", logId).apply();
    }

    /**
     * No logid is added here, so repeated identical events hash the same and may collapse into one
     * cache entry.
     */
    public void logEventAsync(String value, String eventCategory) {
        if (isConfigured() == false) {
            return;
        }

        if (debugLogEnabled) {
            Log.v(TAG, "Logging event: " +value);
        }

        // E.g. value "Level Up" with category "Game Play" yields
        // "event_category=gameplay;;;event_name=levelup".
        value = value.replaceAll(" ", "").toLowerCase();

        String log = String.format("event_category=%s;;;event_name=%s", eventCategory.replaceAll(" ", "").toLowerCase(), value);
        sendLog(log);
    }

    public void startSession(String appName, String uid, String version, String flight) {
        // logId is loaded before the fields that isConfigured checks are set.
        loadLogId();
        this.appName = appName;
        this.uid = uid;
        this.version = version;
        this.flight = flight;

        if (debugLogEnabled) {
            Log.v(TAG, "Session started.");
        }
    }

    private void removeCachedRequest(HashMap params) {
        String hash = (String)params.get("hash");
        cachedRequests.remove(hash);
        // A snapshot copy is saved so the background thread never iterates the live map.
        saveCacheAsync(new HashMap<String, HashMap<String, String>>(cachedRequests));
    }

    /**
     * Only one save runs at a time. A save requested meanwhile returns without writing, and the
     * current cache is saved again once the running save finishes.
     */
    private void saveCacheAsync(final HashMap requests) {
        if (this.isSaving == false) {
            this.isSaving = true;
        } else {
            if (this.debugLogEnabled) {
                Log.v(TAG, "A saved file is queued..");
            }
            this.savePending = true;
            return;
        }
        Runnable saveToDisk = new Runnable() {
            @Override
            public void run() {
                persistRequests(requests);
            }
        };
        Thread thread = new Thread(saveToDisk);
        thread.start();
    }

    private boolean isConfigured() {
        // flight is not checked and may be null.
        if (this.appName != null && this.appName.isEmpty() == false  && this.uid != null && this.uid.isEmpty() == false && this.version != null && this.version.isEmpty() == false) {
            return true;
        }
        if (this.debugLogEnabled) {
            Log.v(TAG, "Operation not completed! Configure KaSessionLogs first.");
        }
        return false;
    }

    /**
     * Rebuilds the map from the file; a null result leaves it empty.
     */
    private void loadCachedRequests() {
        if (this.debugLogEnabled) {
            Log.v(TAG, "Trying KaSessionLogs");
        }
        cachedRequests = new ConcurrentHashMap<>();
        HashMap<String, HashMap<String,String>> cachedStringHash = KaSessionLogsDeserializer.deserialize(context, FILENAME);
        if (cachedStringHash != null) {

            Iterator it = cachedStringHash.keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                cachedRequests.put(key, cachedStringHash.get(key));
            }

            if (this.debugLogEnabled) {
                Log.v(TAG, "Done kaSessionLogs.");
            }
        }
    }

    /**
     * Duplicates are skipped by hash. A new entry takes the current counter as its stamp, e.g.
     * counter 7 stamps "7" and becomes 8. The params map passed in is modified.
     */
    private void cacheRequest(HashMap params) {
        String hash = (String)params.get("hash");
        if (cachedRequests.get(hash) == null) {
            params.put("saveCtr", saveCounter + "");
            cachedRequests.put(hash, params); // It won't add to cache if already in cache. Cache doesn't need to repeat itself.
            saveCounter++;
            preferences.edit().putInt("SessionLogSaveCtr", saveCounter).apply();
            saveCacheAsync(new HashMap<String, HashMap<String, String>>(cachedRequests));
        }
    }

    private void loadLogId() {
        logId = preferences.getLong("logId",0l);
        if (logId == 0) {
            logId = UserDefaults.getLong("logId");
        }
    }

    private void persistRequests(HashMap hashSave) {
        // Cloned again before the write so the serialized map is separate from the caller's
        // snapshot.
        hashSave = (HashMap)hashSave.clone();
        KaSessionLogsSerializer.serialize(context, FILENAME, hashSave);

        Runnable saveFinished = new Runnable() {
            @Override
            public void run() {
                markSaveFinished();
            }
        };
        // Posted to the main looper so isSaving and savePending are reset on one thread.
        getMainHandler().post(saveFinished);
    }

    private void markSaveFinished() {
        this.isSaving = false;
        if (this.savePending) {
            this.savePending = false;
            // A fresh snapshot is taken, so several saves requested during one write merge into a
            // single write.
            saveCacheAsync(new HashMap<String, HashMap<String, String>>(cachedRequests));
        }
    }

    /**
     * Sends at most one cached request, the oldest by saveCtr, and does so only when a slot is
     * free.
     */
    private void sendNextCachedRequest() {
        ArrayList<String> keysToDelete = new ArrayList<String>();
        ArrayList<String> iterator;
        try {
            iterator = new ArrayList(cachedRequests.keySet());
        } catch (java.util.NoSuchElementException e) {
            KaErrorLog.getSharedInstance().logError("cachedRequests error", "");
            cachedRequests.clear();
            return;
        }

        int keyI = 1;
        // Free slots, e.g. sendingCap 3 with 1 active gives 2, so one request is sent; with the
        // default cap of 1 and one active, nothing is sent.
        int sendCap = sendingCap - activeRequests;
        if (keyI <= sendCap && cachedRequests.size() != 0) {

            if (iterator.size() > 0) {

                String hash = getOldestLogKey() ;

                if (hash == null) {
                    // Falls back to the first key when no stamp could be read.
                    hash = iterator.get(0);
                }
                HashMap<String, String> params = cachedRequests.get(hash);

                if (params != null) {
                    keysToDelete.add(hash);
                    final String appName = params.get("appName");
                    final String uid = params.get("uid");
                    final String version = params.get("version");
                    final String hashParam = params.get("hash");
                    final String log = params.get("log");
                    final String flight = params.get("flight");
                    // Only the six posted fields are copied, so saveCtr is not sent and the hash
                    // still identifies the cache entry when the response arrives.
                    final HashMap<String, String> params2 = new HashMap<>();
                    params2.put("appName", appName);
                    params2.put("uid", uid);
                    params2.put("version", version);
                    params2.put("hash", hashParam);
                    params2.put("log", log);
                    params2.put("flight", flight);
                    activeRequests = activeRequests + 1;

                    KaHttpLoopJRequestLimiter.getInstance().post(LOG_URL, true, params2, new KaHttpRequestLoopJ.KaHttpRequestStringResponseHandler() {
                        @Override
                        public void onHttpRequestComplete(boolean success, int responseCode, String responseObject, Object tag) {
                            if (success && responseCode == 200) {
                                handleLogResponse(responseObject, params2);
                            } else {
                                handleLogFailure(params2);
                            }
                        }
                    });

                }
            } else {
                cachedRequests.clear();
            }
        }
    }

    public void logEventAsync(String value, String eventCategory, HashMap<String, String> vars) {
        if (isConfigured() == false) {
            return;
        }

        if (debugLogEnabled) {
            Log.v(TAG, "Logging event: " +value);
        }

        // Each call gets a new persisted logid; it is written into the caller's vars map and makes
        // each log and its hash distinct.
        incrementLogId();
        vars.put("logid", Long.toString(logId));

        value = value.replaceAll(" ", "").toLowerCase();

        String log = String.format("event_category=%s;;;event_name=%s", eventCategory.replaceAll(" ", "").toLowerCase(), value);
        log += buildParamString(vars);
        sendLog(log);

    }


}
