/*
 * Collects error reports, keeps them in memory and in two serialized files, and posts each one to
 * a server through a rate-limiting HTTP helper. A report moves through lists: queueLog adds it to
 * queuedLogs, and sendLog also puts it in sendingLogs while the request is open. A success moves
 * it from queuedLogs to cachedLogs; a failure schedules a retry after REQUEST_TIMEOUT
 * milliseconds, tracked in retryingLogs. Reports are HashMaps compared by content, so a report
 * equal to one already queued or sent is dropped. setSerializer and setContext must be called
 * before logging, or nothing is loaded, queued or sent.
 */
package com.alvolor.sharedlibs.kaErrorLog;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.alvolor.sharedlibs.android.lib.appinfo.AppInfo;
import com.alvolor.sharedlibs.core.EagerPlayerSettings;
import com.alvolor.sharedlibs.kahttploopjrequestlimiter.KaHttpLoopJRequestLimiter;
import com.alvolor.sharedlibs.oldNetworking.KaHttpRequestLoopJ;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.sharedlibs.utils.ObjectSerializer;
import com.kore.ServerUtils.ServerUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Receives request results itself; the report map passed as the request tag is expected back as
 * responseType, which matches each response to its report.
 */
public class KaErrorLog implements KaHttpRequestLoopJ.KaHttpRequestStringResponseHandler {
    public boolean isDebug = false;
    protected Handler httpRequestHandler;
    protected Handler saveHandler;
    protected boolean didLoadLogs = false;
    protected boolean isSaving = false;
    protected boolean isSavingQueued = false;
    private String appVersion = null;
    private String appPackageName = null;
    private ObjectSerializer serializer = null;
    private Context context = null;
    /**
     * Reports the server has accepted, kept so the same report is not logged again.
     */
    protected ArrayList<HashMap<String, String>> cachedLogs = new ArrayList<HashMap<String, String>>();
    /**
     * Reports not yet accepted; they are persisted so they can still be sent after a restart.
     */
    protected ArrayList<HashMap<String, String>> queuedLogs = new ArrayList<HashMap<String, String>>();
    /**
     * Reports with a request open; isWaitingForResponse checks this list to avoid posting the same
     * report twice.
     */
    protected ArrayList<HashMap<String, String>> sendingLogs = new ArrayList<HashMap<String, String>>();
    /**
     * Copies taken by scheduleSave; the save thread serializes these instead of the live lists.
     */
    private ArrayList<HashMap<String, String>> cachedLogsToSave = null;
    private ArrayList<HashMap<String, String>> queuedLogsToSave = null;
    /**
     * Reports with a delayed retry already posted; sendQueuedLogs skips them.
     */
    private ArrayList<HashMap<String, String>> retryingLogs = new ArrayList<HashMap<String, String>>();

    private static KaErrorLog sharedInstance;

    public static final String FILENAME = "kaErrorCached.sav";
    public static final String QUEUED_FILENAME = "kaErrorQueued.sav";
    /**
     * Delay in milliseconds before a failed or rejected report is sent again.
     */
    public static final long REQUEST_TIMEOUT = 10000;
    public static final String TAG = "KaErrorLog";

    public void clearCache() {
        // Forgets sent reports in memory and on disk so they can be logged again; queued reports
        // are kept.
        cachedLogs.clear();
        if (context != null) {
            context.deleteFile(KaErrorLog.FILENAME);
        }
    }

    public static String generateExceptionStackTraceString(Throwable ex) {
        String toReturn;

        StringWriter stackTraceWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stackTraceWriter);
        ex.printStackTrace(printWriter);
        toReturn = stackTraceWriter.toString();

        toReturn = removeDuplicateLines(toReturn);

        return toReturn;
    }

    // Drops repeated stack trace lines, keeping the first occurrence of each in order.
    private static String removeDuplicateLines(String toReturn) {
        // Example: "E\n\tat a\n\tat b\n\tat a" becomes "E\n\tat a\n\tat b"; repeats need not be
        // adjacent to be dropped.
        final Set<String> validRows = new LinkedHashSet<>(Arrays.asList(toReturn.split("\n\t")));

        StringBuilder builder = new StringBuilder();
        boolean isFirst = true;
        for (String validRow : validRows) {
            if (isFirst) {
                isFirst = false;
            } else {
                builder.append("\n\t");
            }
            builder.append(validRow);
        }

        return builder.toString();
    }

    public Handler getHttpRequestHandler() {
        // Created once. With a context it posts to the main looper; without one it binds to the
        // looper of the first calling thread, and later setContext calls do not change it.
        if (httpRequestHandler == null) {
            if (context == null) {
                httpRequestHandler = new Handler();
            } else {
                httpRequestHandler = new Handler(context.getMainLooper());
            }
        }
        return httpRequestHandler;
    }

    public Handler getSaveHandler() {
        // First built from saveLogsToStorage after its context check, so it uses the main looper
        // and onSaveFinished runs there.
        if (saveHandler == null) {
            if (context == null) {
                saveHandler = new Handler();
            } else {
                saveHandler = new Handler(context.getMainLooper());
            }
        }
        return saveHandler;
    }

    public static KaErrorLog getSharedInstance() {
        // Created on first use; context, serializer and all lists live on this one instance.
        if (sharedInstance == null) {
            sharedInstance = new KaErrorLog();
        }

        return sharedInstance;
    }

    public void logError(String error, String description) {
        String errorDescription = "app version: " + appVersion;
        String udid = "udid: " + EagerPlayerSettings.getUniqueDeviceIdentifier();
        // The udid line is added only for a non-empty description, and description must not be
        // null. Example: ("E", "") gives "app version: 1.2r", while ("E", "x") gives "app version:
        // 1.2r\nudid: U\nx".
        if (!description.equals("")) {
            errorDescription += "\n" + udid + "\n";
        }
        errorDescription += description;

        HashMap<String, String> logData = new HashMap<String, String>();
        logData.put("error", error);
        logData.put("description", errorDescription);
        queueLog(logData);
    }

    public void logErrorWithObject(String error, String description, KaErrorLogObject errorObject) {
        String errorDescription = "app version: " + appVersion;
        String udid = "udid: " + EagerPlayerSettings.getUniqueDeviceIdentifier();
        if (!description.equals("")) {
            errorDescription += "\n" + udid + "\n";
        }
        errorDescription += description;
        errorDescription += "\n";
        // Appends the object's string form on its own line after the description.
        errorDescription += errorObject.objectStringify();

        HashMap<String, String> logData = new HashMap<String, String>();
        logData.put("error", error);
        logData.put("description", errorDescription);
        queueLog(logData);
    }

    public void logExceptionStack(String error, String description, Exception exception) {
        String errorDescription = "app version: " + appVersion;
        String udid = "udid: " + EagerPlayerSettings.getUniqueDeviceIdentifier();
        // This overload accepts a null description and always adds the udid line before the trace.
        if (description != null && !description.equals("")) {
            errorDescription += "\n" + description;
        }
        errorDescription += "\n" + udid + "\n";
        errorDescription += generateExceptionStackTraceString(exception);

        HashMap<String, String> logData = new HashMap<String, String>();
        logData.put("error", error);
        logData.put("description", errorDescription);
        queueLog(logData);
    }

    /**
     * Chosen for Throwable arguments that are not Exceptions. Here the description must be
     * non-null, and the udid appears only when the description is non-empty.
     */
    public void logExceptionStack(String error, String description, Throwable exception) {
        String errorDescription = "app version: " + appVersion;
        String udid = "udid: " + EagerPlayerSettings.getUniqueDeviceIdentifier();
        if (!description.equals("")) {
            errorDescription += "\n" + description + "\n" + udid + "\n";
        }
        errorDescription += generateExceptionStackTraceString(exception);

        HashMap<String, String> logData = new HashMap<String, String>();
        logData.put("error", error);
        logData.put("description", errorDescription);
        queueLog(logData);
    }

    private boolean loadLogsFromStorage() {
        // Loads at most once; later calls return true without reading the files again.
        if (didLoadLogs) {
            return true;
        }

        if (context == null) {
            Log.e(TAG, "Unable to setContext error log data; context not set.");
            return false;
        }

        if (serializer == null) {
            Log.e(TAG, "Unable to setContext error log data; serializer not set.");
            return false;
        }

        Object cacheObject = serializer.deserialize(context, FILENAME);
        // A file replaces the in-memory list only if it holds a non-empty ArrayList whose first
        // element is a HashMap; otherwise the current list stays.
        if (cacheObject != null && cacheObject instanceof ArrayList<?>) {
            ArrayList<?> cacheArray = (ArrayList<?>) cacheObject;
            if (cacheArray.size() > 0 && cacheArray.get(0) instanceof HashMap<?, ?>) {
                cachedLogs = (ArrayList<HashMap<String, String>>) cacheArray;
            }
        }

        Object queuedObject = serializer.deserialize(context, QUEUED_FILENAME);
        if (queuedObject != null && queuedObject instanceof ArrayList<?>) {
            ArrayList<?> queuedArray = (ArrayList<?>) queuedObject;
            if (queuedArray.size() > 0 && queuedArray.get(0) instanceof HashMap<?, ?>) {
                queuedLogs = (ArrayList<HashMap<String, String>>) queuedArray;
            }
        }
        didLoadLogs = true;
        return true;
    }

    private boolean hasVersionChanged() {
        if (context == null) {
            Log.e(TAG, "Unable to check version; context not set.");
            return true;
        }

        // Example: a stored "1.2r" with a current "1.3r" stores the new version and returns true,
        // so setContext clears cachedLogs. An empty store records the version and reports no
        // change.
        SharedPreferences pref = context.getSharedPreferences("com.alvolor.pref", Context.MODE_PRIVATE);
        String oldVersion = pref.getString("kaErrorVersion", "");
        if (oldVersion == null || oldVersion.equals("")) {
            pref.edit().putString("kaErrorVersion", appVersion).apply();
            return false;
        } else if (appVersion.equals(oldVersion)) {
            return false;
        } else {
            pref.edit().putString("kaErrorVersion", appVersion).apply();
            return true;
        }
    }

    private void sendLog(final HashMap<String, String> logData) {
        String error = logData.get("error");
        String description = logData.get("description");


        // A report without an error name is not posted.
        if (error == null) {
            Log.e(TAG, "Invalid error name (null).");
            return;
        }

        if (description == null || description.isEmpty()) {
            // An empty or missing description is sent as the text "null".
            description = "null";
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("appName", appPackageName);
        params.put("errorDescription", error);
        params.put("additionalInfo", description);

        // Marked as in flight before the request, so a sendQueuedLogs call made before the
        // response skips this report.
        sendingLogs.add(logData);
        KaHttpLoopJRequestLimiter.getInstance().post(
                "NDY1N0YyMzEwMzEwRDgzNzc2QUFBREVGRUExMEZCQUQyRkVBNUUyMzA3QTRFQUNFMjk0NThFMEY5\n                                                                               NjI5ODM3NUM0QzY2N0Q2OUY3RjAzODQyRjAwOThFNzY3RUIyOTc1MEZDQkNBMzVBNzYxRUUxNjQy\n                                                                               RTIxMjY0NEI1RkNFN0VEQkFDNTc3MzcwRUFDQkUzQTkxNUM5RENEQURDOEY3Mg==",
                true, params, logData, this);
    }

    public void sendQueuedLogs() {
        if (!loadLogsFromStorage()) {
            Log.e(TAG, "Unable to send queued logs; failed to setContext logs from storage.");
            return;
        }
        for (int i = 0; i < queuedLogs.size(); ++i) {
            final HashMap<String, String> logData = queuedLogs.get(i);
            // isWaitingForResponse compares map contents, so a different but equal map already in
            // flight is also skipped, and so is a log whose retry is scheduled.
            if (isWaitingForResponse(logData) || retryingLogs.contains(logData)) {
                continue;
            }
            sendLog(logData);
        }
    }

    public void setContext(Context inContext) {
        context = inContext;

        // Package name and version are filled from PackageManager only if they are not set yet, so
        // setAppVersionName must be called first for its "d"/"r" suffix to be used. A failed
        // lookup leaves empty strings.
        if (appPackageName == null || appVersion == null) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
            }
            if (appPackageName == null) {
                appPackageName = packageInfo != null ? packageInfo.packageName : "";
            }

            if (appVersion == null) {
                appVersion = packageInfo != null ? packageInfo.versionName : "";
            }
        }

        // Runs on every call, so each setContext also checks and records the version.
        if (hasVersionChanged()) {
            clearCache();
        }
    }

    public void setSerializer(ObjectSerializer inSerializer) {
        serializer = inSerializer;
    }

    public void setAppPackageName(String inPackageName) {
        appPackageName = inPackageName;
    }

    public void setAppVersionName(String inVersionName) {
        appVersion = inVersionName;

        // Example: "1.2" becomes "1.2d" in a debuggable build and "1.2r" otherwise; the suffixed
        // value goes into every description and into the stored version.
        if (AppInfo.debuggable()) {
            appVersion += "d";
        } else {
            appVersion += "r";
        }
    }

    private boolean isWaitingForResponse(final HashMap<String, String> logData) {
        try {
            for (int i = 0; i < sendingLogs.size(); ++i) {
                // equals compares map contents, so an equal copy of a report counts as in flight.
                if (sendingLogs.get(i).equals(logData)) {
                    return true;
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "isErrorLogSubmitRequestWaitingForResponse error " + ex);
            return false;
        }


        return false;
    }

    private void onRequestFailed(final HashMap<String, String> logData, int errorCode) {
        // remove drops the first content-equal map, freeing the report for its retry.
        sendingLogs.remove(logData);
        Log.w(TAG, String.format("Request failed. Request error: %d.", errorCode));
        retrySendLater(logData, REQUEST_TIMEOUT);
    }

    private void onLogSent(final HashMap<String, String> logData, String response) {
        sendingLogs.remove(logData);

        // A 200 reply can still carry a server error code. Only NoError moves the report from
        // queued to cached, and the save then persists both lists.
        if (ServerUtils.getErrorCode(response) == ServerUtils.KaPlatformErrorCode.NoError) {
            queuedLogs.remove(logData);
            cachedLogs.add(logData);
            scheduleSave();
            Log.d(TAG, getClass().getName() +
                    ": Error sent to server." +
                    String.format("\nReason: %s", logData.get("error")) +
                    String.format("\nDescription: %s", logData.get("description")));
        } else {
            Log.w(TAG, String.format("Error log sending failed. Server error: %s.", response));
            retrySendLater(logData, REQUEST_TIMEOUT);
        }
    }

    @Override
    public void onHttpRequestComplete(boolean success, int statusCode, String responseString, Object responseType) {
        // Any status other than 200 is handled as a failed request.
        if (statusCode != 200) {
            onRequestFailed((HashMap<String, String>) responseType, statusCode);
        } else {
            onLogSent((HashMap<String, String>) responseType, responseString);
        }
    }

    private void retrySendLater(final HashMap<String, String> logData, long delay) {

        // The retry is skipped if the log is already in flight or no longer queued.
        retryingLogs.add(logData);
        // The runnable runs on the request handler's looper after the delay.
        getHttpRequestHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Removed first, so later sendQueuedLogs calls no longer skip this report whether
                // or not it is sent here.
                retryingLogs.remove(logData);
                if (queuedLogs.contains(logData) && !isWaitingForResponse(logData)) {
                    sendLog(logData);
                }
            }
        }, delay);
    }

    private void scheduleSave() {
        if (!isSaving) {
            isSaving = true;
            // Copies are taken now, so the save writes the lists as they are at this call. Calls
            // made while a save is running only set isSavingQueued, and onSaveFinished turns them
            // into one more save with fresh copies.
            cachedLogsToSave = new ArrayList<HashMap<String, String>>(cachedLogs);
            queuedLogsToSave = new ArrayList<HashMap<String, String>>(queuedLogs);
            Thread saveThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    saveLogsToStorage();
                }
            });
            saveThread.start();
        } else {
            isSavingQueued = true;
        }
    }

    private void queueLog(HashMap<String, String> logData) {
        if (!loadLogsFromStorage()) {
            Log.e(TAG, "Unable to log error; failed to setContext logs from storage.");
            return;
        }

        // Compared by content: a report with the same error and description that is already
        // queued, or was sent since the last cache clear, is dropped.
        if (cachedLogs.contains(logData) || queuedLogs.contains(logData)) {
            Log.d(TAG, "This error has already been logged.");
            return;
        }

        if (logData.get("error") == null) {
            Log.e(TAG, "Invalid error name (null).");
            return;
        }

        // Queued reports are persisted so they can be sent after a restart; sendQueuedLogs then
        // also resends every other pending report that is neither in flight nor waiting for a
        // retry.
        queuedLogs.add(logData);
        scheduleSave();
        sendQueuedLogs();
    }

    private void saveLogsToStorage() {
        if (context == null) {
            Log.e(TAG, "Unable to save error log data; context not set.");
            return;
        }

        // Runs on its own thread and writes the copies, not the live lists. Completion is posted
        // back through the save handler so isSaving is cleared on that handler's thread.
        serializer.serialize(context, FILENAME, cachedLogsToSave);
        serializer.serialize(context, QUEUED_FILENAME, queuedLogsToSave);

        Runnable onSaveFinished = new Runnable() {
            @Override
            public void run() {
                onSaveFinished();
            }
        };

        getSaveHandler().post(onSaveFinished);
    }

    private void onSaveFinished() {
        // Clearing isSaving first lets the queued request start a real save instead of queueing
        // itself again.
        isSaving = false;
        if (isSavingQueued) {
            isSavingQueued = false;
            scheduleSave();
        }
    }

}
