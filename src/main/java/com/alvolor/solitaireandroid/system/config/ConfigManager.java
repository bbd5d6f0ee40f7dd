/*
 * Singleton that loads the app config either from the bundled asset or from a previously
 * downloaded file. It indexes every top-level JSON array into a table of rows keyed by that
 * table's "pk_" field, and parses two ad-provider lists. Downloads go through ConfigDownloader. A
 * result whose hash differs from the last saved one is written to disk on a handler thread,
 * reloaded, and announced with an event. Typed getters read one field of one row and fall back to
 * a default on any lookup or type failure.
 */
package com.alvolor.solitaireandroid.system.config;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.android.lib.savefilehelper.SaveFileHelper;
import com.alvolor.sharedlibs.core.UserDefaults;
import com.alvolor.sharedlibs.event.EagerEventDispatcher;
import com.alvolor.sharedlibs.kaErrorLog.KaErrorLog;
import com.alvolor.sharedlibs.utils.JSONUtil;
import com.alvolor.sharedlibs.utils.KaHandlerThread;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.ads.kaadmob.managers.DeviceSegmentationWrapper;
import com.alvolor.solitaireandroid.core.Application;
import com.alvolor.solitaireandroid.core.ManagerBase;
import com.alvolor.solitaireandroid.core.ManagerInstantiateRecorder;
import com.alvolor.solitaireandroid.events.ConfigDownloadCompleteEvent;
import com.alvolor.solitaireandroid.events.ConfigDownloadFailedEvent;
import com.alvolor.solitaireandroid.system.config.ads.SolitaireAdsConfig;
import com.alvolor.solitaireandroid.tools.DebugTool;
import com.alvolor.solitaireandroid.tools.DeviceSegmentationHelper;
import com.alvolor.solitaireandroid.tools.HashHelper;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager extends ManagerBase implements ConfigDownloaderListener {
    /**
     * Taken from the top-level "flight" entry; it is 0 when the loaded config has none.
     */
    private int flightNumber;
    /**
     * Maps table name to a map of primary-key value to row. It is replaced as a whole by
     * indexConfigTables and is null until the first successful index.
     */
    private HashMap tablesByName;
    private SolitaireAdsConfig adsConfig;
    private JSONObject cmpConfig;
    /**
     * Set only after a downloaded config with a new hash has been saved in this process, not when
     * a saved file is read at startup.
     */
    private boolean cachedConfigLoaded;

    public static final String CUSTOMIZATION_TYPE_CARD_FRONT = "card_face";
    public static final String CUSTOMIZATION_TYPE_CARD_BACK = "card_back";
    public static final String CUSTOMIZATION_TYPE_TABLE = "background";

    /**
     * Rows of SolriNoProviderBasic keyed by pk_identifier, set by parseAdsConfig.
     */
    public JSONObject solriNoProviderBasic;

    public JSONObject solriNoProviderAdvanced;

    /**
     * Saving and reloading downloaded config run on this thread, not on the callback's thread.
     */
    private KaHandlerThread handlerThread;

    private ConfigDownloader downloader;

    private ConfigVersionLoadingHelper versionLoadingHelper;

    private ConfigManager() {
        init();
    }

    /**
     * versionLoadingHelper must exist before reloadConfig, which calls shouldUseBinaryConfig on
     * it.
     */
    public void init() {
        handlerThread = new KaHandlerThread("ConfigHandler");
        downloader = new ConfigDownloader(this);
        // -1 is what getAssignedFlightNumber returns when nothing is stored, so only a persisted
        // assignment is pushed to the downloader.
        if (getAssignedFlightNumber() != -1) {
            downloader.assignFlight(getAssignedFlightNumber());
        }
        versionLoadingHelper = new ConfigVersionLoadingHelper();
        reloadConfig();
    }

    @Override
    protected void onConfigUpdated() {
        DeviceSegmentationWrapper.updateDeviceProfiles(DeviceSegmentationHelper.getDevSegProfiles());
        DeviceSegmentationWrapper.updateActiveDeviceProfile();
    }

    /**
     * If The ConfigManager singleton has not yet been instantiated then this method instantiate it.
     */
    private static synchronized void ensureInstance() {
        if (instance == null) {
            ManagerInstantiateRecorder.startInitialization("ConfigManager");
            instance = new ConfigManager();
            ManagerInstantiateRecorder.finishInitialization("ConfigManager");
        }
    }

    private static ConfigManager instance;

    public static ConfigManager getInstance() {
        // Checking without the lock avoids synchronizing on every call once the instance exists.
        // ensureInstance checks again under the class lock.
        if (instance == null){
            ensureInstance();
        }
        return instance;
    }

    /**
     * Builds into locals and swaps them in only at the end, so a JSONException part way through
     * leaves the previous tables and flight number in place. Example:
     * {"Cards":[{"pk_id":"a"}],"flight":7} gives tables {"Cards":{"a":row}} and flight 7.
     */
    private void indexConfigTables(JSONObject config) throws JSONException {

        HashMap<String, HashMap> newTablesByName = new HashMap();
        int newFlightNumber = 0;

        Iterator<String> keysIterator = config.keys();

        while (keysIterator.hasNext()) {
            String entryName = keysIterator.next();

            // ServerConfig is never indexed, even if it is an array. Non-array entries other than
            // "flight" are ignored.
            if (entryName.equals("ServerConfig"))
                continue;

            Object entry = config.get(entryName);

            if (entry instanceof JSONArray) {
                HashMap<String, JSONObject> table = new HashMap();

                JSONArray objectInArray = config.getJSONArray(entryName);

                String primaryKey = findPrimaryKey(objectInArray, entryName);

                for (int i = 0; i< objectInArray.length(); i++){
                    JSONObject jsonObject = objectInArray.getJSONObject(i);

                    // When two rows share a primary-key value, the later row replaces the earlier
                    // one. An empty array gives an empty table.
                    table.put(jsonObject.getString(primaryKey), jsonObject);
                }

                newTablesByName.put(entryName, table);
            }
            else if(entryName.equals("flight")){
                newFlightNumber = config.getInt(entryName);
            }
        }

        tablesByName = newTablesByName;
        flightNumber = newFlightNumber;
    }

    public HashMap<String, JSONObject> getTable(String tableName){

        // When tables exist but the name is unknown, this returns null rather than an empty map.
        // Callers below catch the resulting exception.
        if (tablesByName != null)
            return  (HashMap<String, JSONObject>) tablesByName.get(tableName);

        return new HashMap<>();
    }

    public int getFlightNumber() {
        return flightNumber;
    }

    /**
     * The stored value is reapplied to the downloader by init on the next launch. The download
     * starts right away.
     */
    public void assignFlightNumber(int flightNumber) {
        UserDefaults.putInt("assignedFlightNumber", flightNumber);
        UserDefaults.synchronize();
        downloader.assignFlight(flightNumber);
        downloadConfig();
    }

    public int getAssignedFlightNumber() {
        return UserDefaults.getInt("assignedFlightNumber", -1);
    }

    public JSONObject getCmpConfig() {
        if (cmpConfig == null) {
            return new JSONObject();
        }
        return cmpConfig;
    }

    public void downloadConfig() {
        downloader.start();
    }


    @Override
    public void onFail(@NonNull Throwable throwable) {
        // Logs the flight number of the last indexed config, which can differ from the assigned
        // one.
        Log.e("ConfigManager", "onFail for flight number"+getFlightNumber()+" "+throwable.toString());
        EagerEventDispatcher.dispatch(new ConfigDownloadFailedEvent());
    }

    @Override
    public void onComplete(@NonNull final JSONObject jsonObject) {
        // Guards against a null result even though the parameter is annotated as non-null.
        if (jsonObject == null) {
            Log.e("ConfigManager", "onComplete jsonObject null");
            return;
        }
        handlerThread.doRunnable(new Runnable() {
            @Override
            public void run() {
                saveDownloadedConfig(jsonObject);
            }
        });
    }

    /**
     * Saves only when no hash is stored or the new hash differs, so an unchanged download triggers
     * no reload or event. The helper is notified before reloadConfig, which consults it. The event
     * is dispatched after the reload, so handlers can read the new tables.
     */
    private void saveDownloadedConfig(JSONObject config) {
        String lastSaveHash = UserDefaults.getString("lastSaveHash");
        String currentHash = HashHelper.calculateHash(config);
        if (lastSaveHash == null || lastSaveHash.isEmpty() || !currentHash.equals(lastSaveHash)) {

            Log.e("ConfigManager", "Different Hash, overwritten local config!");
            UserDefaults.putString("lastSaveHash", currentHash);
            UserDefaults.synchronize();

            SaveFileHelper.save(Application.getInstance(), "config/solitaireAndroidConfig.json", config.toString(), null, true);

            versionLoadingHelper.onUpdateCacheConfig();

            reloadConfig();

            EagerEventDispatcher.dispatch(new ConfigDownloadCompleteEvent());

            cachedConfigLoaded = true;

        } else {
            Log.e("ConfigManager", "Same Hash, config not saved.");
        }
    }

    private void reloadConfig() {
        JSONObject configJson;

        // When the helper says to, the bundled config is used even if a saved file exists.
        // Otherwise the saved file is used, with the bundled config as a fallback when no file can
        // be loaded.
        if (versionLoadingHelper.shouldUseBinaryConfig()) {
            configJson = getConfigFromBinary();
        }
        else {
            configJson = loadSavedConfig("solitaireAndroidConfig.json");
            if (configJson == null) {
                configJson = getConfigFromBinary();
            }
        }

        // parseAdsConfig catches its own exceptions, so this catch is reached by an
        // indexConfigTables failure, including a null config.
        try {
            // load general config tables
            indexConfigTables(configJson);

            // load ad config tables
            parseAdsConfig(configJson);
        } catch (Exception e) {
            KaErrorLog.getSharedInstance().logError("parseConfigFail", DebugTool.getExceptionString(e));

            // On retry with the bundled config, a JSONException is only printed, and the previous
            // tables stay in place.
            configJson = getConfigFromBinary();
            try {
                indexConfigTables(configJson);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            parseAdsConfig(configJson);
        }
    }

    /**
     * Each list becomes an object keyed by pk_identifier, for example [{"pk_identifier":"x"}]
     * becomes {"x":{...}}. Both fields are assigned only after both arrays parse, so a missing
     * array keeps the earlier values (null before the first success).
     */
    private void parseAdsConfig(JSONObject configJson) {
        try {
            JSONObject providerAdvanced = new JSONObject();
            JSONObject providerBasic = new JSONObject();

            JSONArray providerAdvancedArray = configJson.getJSONArray("SolriNoProviderAdvanced");
            for (int i = 0; i < providerAdvancedArray.length(); i++) {
                JSONObject providerObj = providerAdvancedArray.getJSONObject(i);
                providerAdvanced.put(providerObj.getString("pk_identifier"), providerObj);
            }

            JSONArray providerBasicArray = configJson.getJSONArray("SolriNoProviderBasic");
            for (int i = 0; i < providerBasicArray.length(); i++) {
                JSONObject providerObj = providerBasicArray.getJSONObject(i);
                providerBasic.put(providerObj.getString("pk_identifier"), providerObj);
            }

            solriNoProviderAdvanced = providerAdvanced;
            solriNoProviderBasic = providerBasic;

        } catch (Exception e) {
            DebugTool.assertion("Failed to parse ads config");
            KaErrorLog.getSharedInstance().logError("Parse ads config failed", DebugTool.getExceptionString(e));
        }
    }

    /**
     * Inspects only the first row and returns its first key starting with "pk_". If a row has
     * several such keys, the one chosen depends on key iteration order. An empty array returns ""
     * without logging an error.
     */
    private String findPrimaryKey(JSONArray objectInArray, String mapName) throws JSONException {
        if (objectInArray.length() == 0) {
            return "";
        }
        JSONObject objectExample = objectInArray.getJSONObject(0);

        Iterator<String> iter = objectExample.keys();

        while (iter.hasNext()) {
            String key = iter.next();

            if (key.startsWith("pk_")) {
                return key;
            }
        }

        KaErrorLog.getSharedInstance().logError("Primary key not found in",mapName);
        DebugTool.assertion("Find primary key failed in " +mapName);
        return "";
    }

    /**
     * Reads the bundled copy under json/. Downloaded copies are saved and loaded under config/
     * with the same file name.
     */
    public JSONObject getConfigFromBinary() {
        return JSONUtil.convertJSONStringToJSONObject(Application.getInstance(), "json/solitaireAndroidConfig.json", JSONUtil.JSONHelperMode.GET_FROM_BINARY);
    }

    private JSONObject loadSavedConfig(String fileName) {
        return SaveFileHelper.loadDataAsJSONObject(Application.getInstance(), "config/"+fileName);
    }

    /**
     * Created lazily on first call. Nothing in this class fills it from the loaded config.
     */
    public SolitaireAdsConfig getAdsConfig() {
        if (adsConfig == null){
            adsConfig = new SolitaireAdsConfig();
        }
        return adsConfig;
    }

    /**
     * Returns null when the table exists but has no row for uniqueId, since HashMap.get throws
     * nothing. It returns an empty object only when getting the row throws, for example for an
     * unknown table.
     */
    public JSONObject getJsonEntry(String tableName, String uniqueId){
        JSONObject result;
        try {
            result = getTable(tableName).get(uniqueId);
        } catch (Exception e) {
            Log.e("ConfigManager","JSONEntry " + e.toString());
            result = new JSONObject();
        }
        return result;
    }

    public JSONArray getJsonEntries(String tableName){
        JSONArray result = new JSONArray();
        try {
            HashMap<String, JSONObject> table = getTable(tableName);
            Collection<JSONObject> objects = table.values();
            for (JSONObject object: objects) {
                result.put(object);
            }
        } catch (Exception e) {
            Log.e("ConfigManager","JSONEntry " + e.toString());
        }
        return result;
    }

    /**
     * The field is read as seconds and returned as milliseconds, and the default is also given in
     * seconds. Example: 1.5 returns 1500, and a missing field with default 3 returns 3000. The
     * long cast truncates, so 0.0015 returns 1. A null entry also lands in the catch.
     */
    public long getTimeConfig(String configName, String uniqueId, String field, long defaultValue){
        JSONObject entry = getJsonEntry(configName, uniqueId);

        double result;

        try {
            result = entry.getDouble(field);
        } catch (Exception e) {
            return defaultValue * 1000;
        }

        return (long)(result*1000);
    }

    public long getTimeConfig(String configName, String uniqueId, String field) {
        return getTimeConfig(configName, uniqueId, field, 0);

    }

    /**
     * The double is narrowed to float, so precision beyond float range is lost.
     */
    public float getFloatConfig(String configName, String uniqueId, String field, float defaultValue) {
        JSONObject entry = getJsonEntry(configName, uniqueId);

        double result;

        try {
            result = entry.getDouble(field);
        } catch (Exception e) {
            return defaultValue;
        }

        return (float)(result);
    }

    public float getFloatConfig(String configName, String uniqueId, String field) {
        return getFloatConfig(configName, uniqueId, field, 0);
    }


    public int getIntConfig(String configName, String uniqueId, String field, int defaultValue) {
        JSONObject entry = getJsonEntry(configName, uniqueId);

        int result;

        try {
            // A missing field, a null entry, or a value that JSONObject cannot read as int gives
            // the default.
            result = entry.getInt(field);
        } catch (Exception e) {
            return defaultValue;
        }

        return result;
    }

    public int getIntConfig(String configName, String uniqueId, String field) {
        return getIntConfig(configName, uniqueId, field, 0);
    }

    /**
     * Only a value read as the integer 1 counts as true, so 2 and 0 both give false. A JSON
     * boolean cannot be read by getInt, so it falls back to the default.
     */
    public boolean getBooleanConfig(String configName, String uniqueId, String field, boolean defaultValue) {
        JSONObject entry = getJsonEntry(configName, uniqueId);

        int result;

        try {
            result = entry.getInt(field);
        } catch (Exception e) {
            return defaultValue;
        }

        if (result == 1)
            return true;

        return false;
    }

    public boolean getBooleanConfig(String configName, String uniqueId, String field) {
        return getBooleanConfig(configName, uniqueId, field, false);
    }

    public String getStringConfig(String configName, String uniqueId, String field, String defaultValue) {
        JSONObject entry = getJsonEntry(configName, uniqueId);

        String result;

        try {
            result = entry.getString(field);
        } catch (Exception e) {
            return defaultValue;
        }

        return result;
    }

    public String getStringConfig(String configName, String uniqueId, String field) {
        // The fallback is the literal text "defaultValue", not null or an empty string.
        return getStringConfig(configName, uniqueId, field, "defaultValue");
    }

    /**
     * Maps each row's key field to its value field as strings. A row lacking either field ends the
     * loop, keeping the pairs added so far. Rows come from HashMap values, so when keys repeat,
     * which row wins is unspecified.
     */
    public JSONObject getJsonTable(String configName, String key, String value) {
        JSONObject table = new JSONObject();

        try {
            Collection<JSONObject> objects = getTable(configName).values();
            for (JSONObject entry : objects) {
                table.put(entry.getString(key), entry.getString(value));
            }
        } catch (Exception e) {
            Log.e("ConfigManager","JSONEntry " + e.toString());
        }

        return  table;
    }

    /**
     * Same as above, but each key maps to the whole row.
     */
    public JSONObject getJsonTable(String configName, String key) {
        JSONObject table = new JSONObject();

        try {
            Collection<JSONObject> objects = getTable(configName).values();
            for (JSONObject entry : objects) {
                table.put(entry.getString(key), entry);
            }
        } catch (Exception e) {
            Log.e("ConfigManager","JSONEntry " + e.toString());
        }

        return  table;
    }

    public boolean hasCachedConfig() {
        return cachedConfigLoaded;
    }

    /**
     * Takes a snapshot of the cmpConfig table keyed by pk_key. Until this runs, getCmpConfig
     * returns an empty object, and a later reloadConfig does not refresh it.
     */
    public void initializeCMPConfig() {
        cmpConfig = getJsonTable("cmpConfig", "pk_key");
    }
}
