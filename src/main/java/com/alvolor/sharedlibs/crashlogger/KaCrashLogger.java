/*
 * Turns uncaught exceptions into plain-text crash reports, keeps them in a queue file on disk and
 * posts them to a server with delayed retries. Building the logger replaces the process-wide
 * uncaught exception handler. While crashCount is under maxCrashCount, a crash becomes a
 * CrashLogReport, is appended to pendingLogs and the whole list is written to disk, and only then
 * is the crash passed to the previously installed handler. setContext and setSerializer must run
 * before the queue can be saved or loaded. sendQueuedLogs reloads the file and posts each entry,
 * and the HTTP callback removes an entry only when the server answers with no error.
 */
package com.alvolor.sharedlibs.crashlogger;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import com.alvolor.sharedlibs.android.lib.appinfo.AppInfo;
import com.alvolor.sharedlibs.core.UserDefaults;
import com.alvolor.sharedlibs.kahttploopjrequestlimiter.KaHttpLoopJRequestLimiter;
import com.alvolor.sharedlibs.oldNetworking.KaHttpRequestLoopJ;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.sharedlibs.utils.ObjectSerializer;
import com.kore.ServerUtils.ServerUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

public class KaCrashLogger implements KaHttpRequestLoopJ.KaHttpRequestStringResponseHandler {
    // -- Class members
    private final String platformName = "Android";

    /**
     * Counts the crashes handled since construction; canLogCrash compares it with maxCrashCount,
     * which the constructor sets to 1.
     */
    private int crashCount;
    private int maxCrashCount;
    private Context context = null;
    private String appPackageName = null;
    private String appVersionName = null;
    private String deviceId = null;
    /**
     * The negative start value makes generateLogId return 0 until setContext loads the stored
     * counter, which defaults to 0.
     */
    private int nextLogId = -10;
    private SharedPreferences preferences = null;
    private ObjectSerializer serializer = null;
    /**
     * retryCount is shared by all queued logs, so five scheduled retries in total, not five per
     * log, stop any further retrying.
     */
    private int maxRetryCount = 5;
    private int retryCount = 0;
    private KaCrashLoggerListener listener;

    /**
     * Holds the handler that was installed before this logger replaced it, so handleCrash can
     * still hand the crash on to it.
     */
    private Thread.UncaughtExceptionHandler defaultExceptionHandler = null;
    /**
     * Raw list of HashMap entries, each holding the report text under "crashLog". saveQueuedLogs
     * writes this exact list, and loadQueuedLogs may replace it.
     */
    private ArrayList pendingLogs = new ArrayList();
    private long startTime = 0;
    private String deviceModel = null;
    private String sdkVersion = null;

    private static KaCrashLogger sharedInstance;
    /**
     * A Handler built without a Looper argument is bound to the constructing thread's looper, so
     * delayed retries run on that thread.
     */
    private Handler handler = new Handler();

    // -- Methods
    public KaCrashLogger() {
        crashCount = 0;
        maxCrashCount = 1;
        pendingLogs = new ArrayList();
        startTime = System.currentTimeMillis();
        // Stores the SDK level as a base-10 string, for example 33 becomes "33".
        sdkVersion = Integer.toString(Build.VERSION.SDK_INT, 10);

        // Set the device name
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the manufacturer. Manufacturer "Acme" with model "X1" gives "Acme X1",
        // while model "Acme X1" is kept as it is.
        if (model.startsWith(manufacturer)) {
            deviceModel = model;
        } else {
            deviceModel = manufacturer + " " + model;
        }

        // The current default handler is saved before it is replaced. The replacement applies to
        // every thread in the process.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                handleCrash(thread, throwable);
            }
        });
    }

    /**
     * Prints the full trace, including any causes, into a string and then drops repeated frames.
     */
    public static String generateExceptionStackTraceString(Throwable ex) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        return dedupeStackTrace(sw.toString());
    }

    /**
     * The first call constructs the logger, which also installs the crash handler.
     */
    public static KaCrashLogger getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new KaCrashLogger();
        }
        return sharedInstance;
    }

    private boolean canLogCrash() {
        return crashCount < maxCrashCount;
    }

    /**
     * Splits the trace on newline-plus-tab frame separators. The LinkedHashSet keeps the first
     * copy of each line in its original order, so "E\n\tat a\n\tat b\n\tat a" becomes "E\n\tat
     * a\n\tat b".
     */
    private static String dedupeStackTrace(String stackTrace) {
        Set<String> stackSet = new LinkedHashSet<String>(Arrays.asList(stackTrace.split("\n\t")));
        StringBuilder result = new StringBuilder();
        boolean firstAdded = true;
        for (String s : stackSet) {
            if (firstAdded) {
                firstAdded = false;
            } else {
                result.append("\n\t");
            }
            result.append(s);
        }
        return result.toString();
    }

    private void deleteOldLogsOnVersionChange() {
        if (hasVersionChanged()) {
            // deleteFile returns whether the queue file was removed, and that result is logged.
            Log.d("KaCrashLogger", "Old logs deleted : "
                    + context.deleteFile("kaCrashLogQueued.sav"));
        }
    }

    /**
     * Compares the stored version code with the installed package's code and stores the new code.
     * A single change therefore reports true only once. For example, stored 41 and installed 42
     * stores 42 and returns true, and the next call returns false. A stored value of -1 is treated
     * as "nothing stored". If the package lookup fails, 0 is compared and stored.
     */
    private boolean hasVersionChanged() {
        boolean hasVersionChanged = false;
        if (context != null) {
            int currentVersion = UserDefaults.getInt("com.kooapp.app.versionkey");
            int pkgVersion = 0;
            try {
                pkgVersion = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if (currentVersion == -1 || (currentVersion != pkgVersion)) {
                UserDefaults.putInt("com.kooapp.app.versionkey", pkgVersion);
                hasVersionChanged = true;
            }
        }
        return hasVersionChanged;
    }

    private synchronized void enqueueLog(HashMap logData) {
        pendingLogs.add(logData);
        saveQueuedLogs();
    }

    private int generateLogId() {
        // Returns 0 until setContext has loaded preferences. After that it pre-increments the
        // counter and persists it asynchronously with apply, so a stored 0 yields id 1.
        if (preferences == null || nextLogId < 0)
            return 0;

        nextLogId++;
        preferences.edit().putInt("NEXT_LOG_ID", nextLogId).apply();
        return nextLogId;
    }

    private String getCurrentTimestamp() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US);
        Date date = new Date();
        return sdf.format(date);
    }

    private long getSecondsSinceStart() {
        // Whole seconds since construction, truncated, so 2,999 ms gives 2.
        return (System.currentTimeMillis() - startTime) / 1000;
    }

    private void handleCrash(Thread thread, Throwable throwable) {
        // The listener is told about every crash, even those past the limit. Logging and
        // forwarding to the saved handler happen only under the limit.
        if(listener != null)
            listener.appHasCrashed();

        if (canLogCrash()) {
            crashCount++;
            getSharedInstance().logCrash(throwable);
            defaultExceptionHandler.uncaughtException(thread, throwable);
        }

    }

    private void handleRequestError(int statusCode, HashMap logData) {
        Log.e("KaCrashLogger", String.format("Crash log sending failed. Request error: %d.", statusCode));
        // Any status other than 200 schedules the same entry to be sent again after 10 seconds.
        sendLogAfterDelay(logData, 10000);
    }

    private synchronized void handleServerResponse(HashMap logData, String responseString) {
        // A 200 response still counts as failure unless the server's error code is NoError. On
        // success the matching entry is removed by equals and the file is rewritten.
        if (ServerUtils.getErrorCode(responseString) == ServerUtils.KaPlatformErrorCode.NoError) {
            Log.d("KaCrashLogger", "Crash log submitted.");
            pendingLogs.remove(logData);
            saveQueuedLogs();
        } else {
            Log.w("KaCrashLogger", String.format("Crash log sending failed. Server error: %s.", responseString));
            sendLogAfterDelay(logData, 10000);
        }
    }

    private synchronized void loadQueuedLogs() {
        if (context != null) {
            if (serializer != null) {
                Object serializedObj = serializer.deserialize(context, "kaCrashLogQueued.sav");
                // The in-memory list is replaced only by a non-empty list whose first element is a
                // HashMap. An empty or foreign file leaves the entries already queued in this
                // process in place.
                if (serializedObj != null && serializedObj instanceof ArrayList) {
                    ArrayList localLogs = (ArrayList) serializedObj;
                    if (localLogs.size() > 0 && localLogs.get(0) instanceof HashMap)
                        pendingLogs = localLogs;
                }
            } else {
                Log.e("KaCrashLogger", "Unable to setContext crash log data; serializer not set.");
            }
        } else {
            Log.e("KaCrashLogger", "Unable to setContext crash log data; context not set.");
        }
    }

    private void queueCrashLog(CrashLogReport logReport) {
        // Only the report text is queued, under the "crashLog" key that sendLog reads back.
        HashMap logData = new HashMap<String, String>();
        logData.put("crashLog", logReport.toString());
        enqueueLog(logData);
    }

    private synchronized void saveQueuedLogs() {
        if (context != null) {
            if (serializer != null) {
                // Rewrites the whole pending list on every change.
                serializer.serialize(context, "kaCrashLogQueued.sav", pendingLogs);
            } else {
                Log.e("KaCrashLogger", "Unable to save crash log data; serializer not set.");
            }
        } else {
            Log.e("KaCrashLogger", "Unable to save crash log data; context not set.");
        }
    }

    /**
     * This method is public, so handled exceptions can also be queued. Each call takes the next
     * log id and the time elapsed since the logger started.
     */
    public void logCrash(Throwable throwable) {
        CrashLogReport logReport = new CrashLogReport();
        logReport.buildVersion = appVersionName;
        logReport.date = getCurrentTimestamp();
        logReport.uid = deviceId;
        logReport.model = deviceModel;
        logReport.reason = throwable.toString();
        logReport.logId = generateLogId();
        logReport.stackTrace = generateExceptionStackTraceString(throwable);
        logReport.systemName = platformName;
        logReport.systemVersion = sdkVersion;
        logReport.timeSpent = getSecondsSinceStart();
        queueCrashLog(logReport);
    }

    // -- KaHttpRequestStringResponseHandler
    @Override
    public void onHttpRequestComplete(boolean success, int statusCode, String responseString, Object contextObj) {
        // contextObj is the logData map that sendLog passed along with the request, so the
        // callback knows which queued entry the response belongs to.
        HashMap logData = (HashMap) contextObj;
        if (statusCode == 200) {
            handleServerResponse(logData, responseString);
        } else {
            handleRequestError(statusCode, logData);
        }
    }

    public void sendLog(HashMap<String, String> logData) {
        String crashLog = logData.get("crashLog");
        String encodedValue = "NDY1N0YyMzEwMzEwRDgzNzc2QUFBREVGRUExMEZCQUQyRkVBNUUyMzA3QTRFQUNFMjk0NThFMEY5\n                                                                               NjI5ODM3NUM0QzY2N0Q2OUY3RjAzODQyRjAwOThFNzY3RUIyOTc1NTFEQzM3MkZCRjQ4Q0ZENkZC\n                                                                               NjJEN0E3OUY1RTQ4RENEQkFDNTc3MzcwRUFDQkUzQTkxNUM5RENEQURDOEY3Mg==";

        // The server receives the package name, the report text and the version name. logData goes
        // along as the request context and comes back in onHttpRequestComplete.
        HashMap<String, String> params = new HashMap<>();
        params.put("appName", appPackageName);
        params.put("crashLog", crashLog);
        params.put("version", appVersionName);
        KaHttpLoopJRequestLimiter.getInstance().post(encodedValue, true, params, logData, this);
    }


    public void sendLogAfterDelay(final HashMap<String, String> logData, long delayMillis) {
        // Once the limit is reached the entry is not dropped. It stays in pendingLogs and in the
        // file, so a later sendQueuedLogs call sends it again.
        if (retryCount >= maxRetryCount) {
            Log.e("KaCrashLogger", "Max retry count");
            return;
        }

        retryCount++;
        // The retry is posted to the handler, so sendLog runs on the constructing thread's looper
        // after the delay.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendLog(logData);
            }
        }, delayMillis);
    }

    public synchronized void sendQueuedLogs() {
        // Loading first brings in reports that an earlier process saved just before crashing. Each
        // entry is then posted independently, without waiting for the previous answer.
        loadQueuedLogs();
        if (pendingLogs.size() > 0) {
            Log.i("KaCrashLogger", String.format("Sending %d crash logs to the server...", pendingLogs.size()));
            for (Object pendingLog : pendingLogs) {
                sendLog((HashMap) pendingLog);
            }
        } else {
            Log.i("KaCrashLogger", "No crash logs to send.");
        }
    }

    // -- Setters
    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
        // Debuggable builds get a "d" suffix, so "2.4.1" becomes "2.4.1d" and their reports can be
        // told apart.
        if (AppInfo.debuggable())
            this.appVersionName += "d";
    }

    public void setContext(Context context) {
        this.context = context;
        // context must not be null. Reading NEXT_LOG_ID, default 0, makes the counter
        // non-negative, which turns on generateLogId.
        preferences = this.context.getSharedPreferences("com.alvolor.sharedlibs.crashlogger.KaCrashLogger.pref", Context.MODE_PRIVATE);
        nextLogId = preferences.getInt("NEXT_LOG_ID", 0);

        PackageInfo packageInfo = null;
        // The package is only looked up when a name is still unset. If the lookup fails, the
        // missing values fall back to empty strings.
        if (appPackageName == null || appVersionName == null) {
            try {
                packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("KaCrashLogger", "Name not found exception on context package", e);
            }
        }

        if (this.appPackageName == null) {
            this.appPackageName = (packageInfo != null ? packageInfo.packageName : "");
        }
        if (this.appVersionName == null) {
            this.appVersionName = (packageInfo != null ? packageInfo.versionName : "");
        }

        // This runs last because hasVersionChanged needs the context set above.
        deleteOldLogsOnVersionChange();
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setKaCrashLoggerListener(KaCrashLoggerListener listener){
        this.listener = listener;
    }

    public void setSerializer(ObjectSerializer serializer) {
        this.serializer = serializer;
    }

    // -- Inner classes
    private class CrashLogReport {
        public String buildVersion = "";
        public String date = "";
        public String uid = "";
        public String model = "";
        public String reason = "";
        public int logId = 0;
        public String stackTrace = "";
        public String systemName = "";
        public String systemVersion = "";
        public long timeSpent = 0;

        @Override
        public String toString() {
            String str = "";
            str += String.format("logId = %d;", logId);
            str += String.format("\ndate = %s;", date);
            str += String.format("\nbuildVersion = %s;", buildVersion);
            str += String.format("\nmodel = %s;", model);
            str += String.format("\nsystemName = %s;", systemName);
            str += String.format("\nsystemVersion = %s;", systemVersion);
            str += String.format("\ntimeSpent = %s;", Long.toString(timeSpent, 10));
            str += String.format("\nuid = %s;", uid);
            str += String.format("\nreason = %s;", reason);
            str += String.format("\nstackTrace = \n%s;", stackTrace);
            return str;
        }
    }

    /**
     * appHasCrashed is called on the crashing thread before the report is built.
     */
    public interface KaCrashLoggerListener {
        void appHasCrashed();
    }
}
