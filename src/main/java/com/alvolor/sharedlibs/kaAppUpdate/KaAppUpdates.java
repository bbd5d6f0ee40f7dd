/*
 * Keeps per-app update settings fetched from a flights service, mirrors them to a JSON file and
 * decides whether an update popup should be shown now. Construction starts a background fetch and
 * loads the cached file. Each completed fetch is parsed into two maps, application entries keyed
 * by package name and config values keyed by name, and a background task then writes them back to
 * the file. The popup decision reads those maps together with a counter and a timestamp stored per
 * package in UserDefaults, so repeated calls to shouldShowAppUpdate change stored state. Version
 * strings are compared numerically, part by part.
 */
package com.alvolor.sharedlibs.kaAppUpdate;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.alvolor.sharedlibs.android.lib.appinfo.AppInfo;
import com.alvolor.sharedlibs.android.lib.savefilehelper.SaveFileHelper;
import com.alvolor.sharedlibs.core.UserDefaults;
import com.alvolor.sharedlibs.generatedservices.flights.FlightMode;
import com.alvolor.sharedlibs.generatedservices.flights.FlightsService;
import com.alvolor.sharedlibs.service.QueryResult;
import com.alvolor.sharedlibs.service.ServiceQueryResultHandler;
import com.alvolor.sharedlibs.utils.JSONUtil;
import com.alvolor.sharedlibs.utils.Log;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches app update settings from the flights service, caches them and decides
 * whether an update popup should be shown.
 */
public class KaAppUpdates {

    /**
     * Passed with APP_UPDATE_NAME and the app key to the FlightsService built in the constructor.
     */
    public static final String APP_UPDATE_VERSION = "1.0";
    public static final String APP_UPDATE_NAME = "platform.kaAppUpdates";

    public enum KaAppUpdateType {
        Optional,
        Required
    }

    private Context context;
    private FlightsService flightsService;
    /**
     * Application entries keyed by each entry's "key" value, filled from the server response or
     * the cache file. While null, hasNewUpdate and shouldShowAppUpdate return false and getData
     * returns null.
     */
    private JSONObject applicationsData;
    /**
     * Config values as strings keyed by name; shouldShowAppUpdate reads the popup delay hours from
     * it.
     */
    private JSONObject configData;
    /**
     * True while a CacheConfigTask runs; together with isCachePending it keeps at most one write
     * running and one more waiting.
     */
    private boolean isUpdating;
    private boolean isCachePending;
    private ServiceQueryResultHandler queryResultHandler = new ServiceQueryResultHandler() {
        // A failed fetch leaves the current maps and the cache file as they are.
        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete(QueryResult queryResult) {
            // Treats the result object as the JSON response and replaces the in-memory maps before
            // they are written to the cache file.
            parseServerResponse((JSONObject) queryResult.resultObject);
            cacheConfigAsync();
        }
    };

    /********************************************************
     ************************Public******************************
     ********************************************************/

    public KaAppUpdates(Context context, String appKey) {
        this.context = context;
        flightsService = new FlightsService(APP_UPDATE_NAME, appKey, APP_UPDATE_VERSION, FlightMode.LIVE);
        // Set before loadConfig starts the fetch, so the response of that first request reaches
        // queryResultHandler.
        flightsService.resultHandler = queryResultHandler;
        loadConfig();
    }

    /**
     * Compare two version strings.
     *
     * @param versionA Version string, for example: "1.0.0"
     * @param versionB Version string to compare against, for example: "1.0.1"
     * @return 0: Both versions are the same.<br>
     * -1: versionA is greater than versionB.<br>
     * 1: versionA is less than versionB.<br>
     */
    private int compareVersions(String versionA, String versionB) {
        // Each part must parse as an int, so a part such as "1a" makes Integer.parseInt throw; the
        // only caller, hasNewUpdate, catches it and returns false.
        String[] arrVersion1 = versionA.split("\\.");
        String[] arrVersion2 = versionB.split("\\.");
        // Set when the arrays are exchanged below, so the returned sign can be flipped back to
        // refer to versionA.
        boolean swapped = false;

        // Iterate over the longer version; missing parts of the shorter one count as 0.
        if (arrVersion1.length <= arrVersion2.length) {
            int lenOfVersion2 = arrVersion2.length;
            // Example: "1.0" against "1.0.1" gives arrays of 2 and 3 parts, so they are exchanged
            // and swapped becomes true.
            if (lenOfVersion2 > arrVersion1.length) {
                arrVersion1 = arrVersion2;
                arrVersion2 = versionA.split("\\.");
                swapped = true;
            }
        }

        for (int i = 0; i < arrVersion1.length; i++) {
            String num1 = arrVersion1[i];
            String fullStop = ".";
            String num2 = "0";

            String[] refVersion = num2.split(fullStop);
            // Parts past the end of the shorter version stay "0".
            if (arrVersion2.length > i) {
                num2 = arrVersion2[i];
            }

            // Continuing the example, the third part compares 1 with 0, and swapped turns the
            // result into 1, meaning "1.0" is lower. With equal lengths, "2.10" against "2.9"
            // compares 10 with 9 numerically and returns -1.
            if (Integer.parseInt(num1) > Integer.parseInt(num2))
                return swapped ? 1 : -1;

            if (Integer.parseInt(num1) < Integer.parseInt(num2))
                return swapped ? -1 : 1;
        }

        // Every part was equal, padding included, so "1.0" and "1.0.0" return 0.
        return 0;
    }

    private void cacheConfigAsync() {
        if (!isUpdating) {
            isUpdating = true;
            // THREAD_POOL_EXECUTOR lets the file write run alongside other AsyncTasks instead of
            // waiting behind them on the serial default executor.
            new CacheConfigTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // Cached again once the running task ends, so the newest response is not lost.
            isCachePending = true;
        }
    }

    /**
     * Expects "applications" to be an array of objects, each with a string "key", and "config" to
     * be an array of key/value objects. A parse error stops at the failing step: if "applications"
     * fails, neither map changes; if only "config" fails, applicationsData is already replaced
     * while configData keeps its old value.
     */
    private void parseServerResponse(JSONObject jsonObject) {
        try {
            JSONArray applications = jsonObject.getJSONArray("applications");
            JSONObject jsonObj = new JSONObject();

            for (int i = 0; i < applications.length(); i++) {
                JSONObject jsonObject1 = applications.getJSONObject(i);      // Inner object
                // Entries that share a key overwrite earlier ones, so the last one wins.
                jsonObj.put(jsonObject1.getString("key"), jsonObject1);
            }
            applicationsData = jsonObj;

            JSONArray configList = jsonObject.getJSONArray("config");
            JSONObject jsonObj2 = new JSONObject();
            for (int i = 0; i < configList.length(); i++) {
                JSONObject jsonObject1 = configList.getJSONObject(i);
                jsonObj2.put(jsonObject1.getString("key"), jsonObject1.getString("value"));
            }

            configData = jsonObj2;
        } catch (Exception ex) {
        }
    }

    /**
     * Only the exact strings "1" and "0" are accepted; "true" or " 1" throw. shouldShowAppUpdate
     * then returns false and updateType falls back to Optional.
     */
    private boolean parseBoolFlag(String flag) {
        if (flag.equals("1")) {
            return true;
        } else if (flag.equals("0")) {
            return false;
        } else {
            throw new IllegalArgumentException(flag + " is not a bool. Only 1 and 0 are.");
        }
    }

    /**
     * Builds the object written to the cache file, in the same shape loadConfig reads back. Under
     * org.json, putting a null value removes the key, so a map that is still null is simply
     * absent.
     */
    public JSONObject JSONValue() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("applications", applicationsData);
            jsonObject.put("config", configData);
        } catch (Exception ex) {
        }
        return jsonObject;
    }

    public void checkServer() {
        // Only starts the request; results arrive later through queryResultHandler.
        flightsService.executeOnBackground();
    }

    /**
     * @return If application's has a newer version. It does check with the Server Cloud Data version.
     */
    public boolean currentAppHasNewUpdate() {
        return hasNewUpdate(AppInfo.getPackageName(), AppInfo.getBuildVersion());
    }

    public JSONObject getData(String packageName) throws JSONException {
        if (applicationsData == null)
            return null;
        // getJSONObject throws JSONException when the package has no entry.
        return applicationsData.getJSONObject(packageName);
    }

    /**
     * Check if there is any latest update.
     *
     * @param currentAppPackageName Package name of the app.
     * @param currentAppVersionInit The current version. For example "1.0.0"
     * @return True if server update build is greater than [currentAppVersionInit], or else False.
     */
    public boolean hasNewUpdate(String currentAppPackageName, String currentAppVersionInit) {
        if (applicationsData == null) {
            return false;
        } else {
            try {
                String currentAppVersion = currentAppVersionInit;
                // Throws, and is caught below, if the package has no entry or no "latestBuild".
                String latestCloudAppVersion = getData(currentAppPackageName).getString("latestBuild");
                //  -1: currentAppVersion > latestAppVersion
                //   1: currentAppVersion < latestAppVersion
                //   0: currentAppVersion == latestAppVersion
                int isVersionNewer = compareVersions(currentAppVersion, latestCloudAppVersion);

                // Condition 1.0 (installed) < 1.0.1 (cloud).
                // Returns true which means new update available.
                if (isVersionNewer == 1) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception ex) {
                Log.e("KaAppUpdates", "Failed during getting appName data");
            }

            return false;
        }
    }

    public void loadConfig() {
        // The fetch is started before the cache is read, so the request runs while the cached
        // values fill the maps.
        checkServer();
        JSONObject cacheJsonObject = loadFromCache();
        if (cacheJsonObject != null) {
            try {
                // If only "config" is missing from the file, applicationsData has already been set
                // from the file when the exception is caught.
                applicationsData = cacheJsonObject.getJSONObject("applications");
                configData = cacheJsonObject.getJSONObject("config");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public JSONObject loadFromCache() {
        // Reads the same file name that CacheConfigTask writes, and returns null when the helper
        // finds nothing.
        JSONObject fileObj = SaveFileHelper.loadDataAsJSONObject(context,
                "appUpdateAppUpdate.json");
        if (fileObj == null) {
            return null;
        }
        byte[] readBytes = fileObj.toString().getBytes();
        if (readBytes.length <= 0)
            return null;

        return JSONUtil.convertToJSONObject(new String(readBytes));
    }

    /**
     * Checks, in order: the showUpdate flag, a newer cloud build, the device SDK level, then a
     * time delay and, for optional updates, a call counter. Returns true only when all of them
     * pass, and in that case records the time and resets the counter. Any missing key or bad flag
     * ends in false.
     */
    public boolean shouldShowAppUpdate() {
        String currentAppPackageName = AppInfo.getPackageName();
        String currentAppVersionInt = AppInfo.getBuildVersion();

        if (applicationsData == null) {
            return false;
        } else {
            try {
                JSONObject appNameCurrentData = getData(currentAppPackageName);
                // "showUpdate" of "0" disables the popup.
                boolean showForceUpdate = parseBoolFlag(appNameCurrentData.getString("showUpdate"));
                if (!showForceUpdate) {
                    return false;
                }
                // check for any new update
                boolean hasNewUpdate = hasNewUpdate(currentAppPackageName, currentAppVersionInt);
                if (!hasNewUpdate) {
                    return false;
                }

                // check For the build - if < lowestSupportedSystemVersion, then do nothing
                int cloudRequiredBuildVersion = appNameCurrentData.getInt("lowestSupportedSystemVersion");
                int buildVersion = Build.VERSION.SDK_INT;
                // Example: lowestSupportedSystemVersion 21 on a device with SDK_INT 19 shows no
                // popup.
                if (buildVersion < cloudRequiredBuildVersion) {
                    return false;
                }

                // Get the key to fetch data.
                int counter = UserDefaults.getInt("updateAppReminderIntervalCounter" + currentAppPackageName);
                int remiderInterval = appNameCurrentData.getInt("optionalReminderInterval");
                long currentTimeMilli = Calendar.getInstance().getTimeInMillis();
                long updateAppLastUpdateAlertTime = UserDefaults.getLong("updateAppLastUpdateAlertTime" + currentAppPackageName);

                // Convert from milliseconds to hours.
                float delayHrs = TimeUnit.MILLISECONDS.toMinutes(currentTimeMilli - updateAppLastUpdateAlertTime) / 60.0f;

                boolean isOptionalUpdate = parseBoolFlag(appNameCurrentData.getString("isOptional"));
                if (!isOptionalUpdate) {        // If isOptional false or 0.
                    // Required updates ignore the counter and only wait for
                    // ShowRequiredPopupDelayHrs to pass since the last alert.
                    double delayTime = configData.getDouble("ShowRequiredPopupDelayHrs");

                    if (delayHrs >= delayTime) {
                        counter = 0;
                        UserDefaults.putInt("updateAppReminderIntervalCounter" + currentAppPackageName, counter);
                        UserDefaults.putLong("updateAppLastUpdateAlertTime" + currentAppPackageName, currentTimeMilli);
                        UserDefaults.synchronize();
                        return true;
                    }
                    return false;
                } else {            // Flight value "isOptional" is true or 1.
                    // Example: with optionalReminderInterval 3, the first three calls find counter
                    // 0, 1 and 2 and only raise it. The fourth call finds 3 and shows the popup if
                    // the delay has also passed, then resets the counter to 0.
                    if (counter >= remiderInterval) {
                        double delayTime = configData.getDouble("ShowOptionalPopupDelayHrs");
                        if (delayHrs >= delayTime) {
                            counter = 0;
                            UserDefaults.putInt("updateAppReminderIntervalCounter" + currentAppPackageName, counter);
                            UserDefaults.putLong("updateAppLastUpdateAlertTime" + currentAppPackageName, currentTimeMilli);
                            UserDefaults.synchronize();
                            return true;
                        }
                    }
                    // Reached both when the counter is too low and when the delay has not passed,
                    // so the counter keeps rising past the interval until the delay allows the
                    // popup.
                    counter++;
                    UserDefaults.putInt("updateAppReminderIntervalCounter" + currentAppPackageName, counter);
                    UserDefaults.synchronize();
                }
            } catch (Exception e) {
            }
            return false;
        }
    }

    public KaAppUpdateType updateType() {
        // Default to an optional update if the data can't be read.
        boolean isOptionalUpdate = true;
        try {
            // Throws, leaving Optional, when there is no data for this package or the flag is
            // neither "1" nor "0".
            isOptionalUpdate = parseBoolFlag(getData(AppInfo.getPackageName()).getString("isOptional"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!isOptionalUpdate) {          // If isOptional false or 0.
            return KaAppUpdateType.Required;
        } else {
            return KaAppUpdateType.Optional;
        }
    }

    /********************************************************
     ************************PRIVATE******************************
     ********************************************************/
    private class CacheConfigTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // The snapshot is taken when the task runs, so it holds the maps as they are at that
            // moment, not as they were when the task was scheduled.
            JSONObject saveObject = JSONValue();
            String filename = "appUpdateAppUpdate.json";
            // The save result is only written to the log.
            Log.d("AppUpdate", "Caching config  " + SaveFileHelper.save(context, filename, saveObject.toString(),
                    null, true));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the main thread. isUpdating is cleared before isCachePending
            // is checked, so the follow-up call starts a new task instead of marking itself
            // pending again.
            isUpdating = false;
            if (isCachePending) {
                isCachePending = false;
                cacheConfigAsync();
            }
        }
    }

}
