/*
 * Keeps game progress as key-value pairs in one in-memory JSONObject, created once and shared
 * through a lazily built singleton whose constructor first reads the local file "save/p.json".
 * Each save method puts a value into that object and schedules a local write 10 ms later and a
 * cloud upload 10 s later on the main looper. The handler fields double as pending flags, so a
 * burst of saves leads to one write and one upload, both serializing the object as it stands when
 * they run. The load methods read from the same object and fall back to the caller's default,
 * while loadFromCloud and loadFromJson replace the whole object.
 */
package com.alvolor.solitaireandroid.system;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.alvolor.sharedlibs.android.lib.savefilehelper.SaveFileHelper;
import com.alvolor.sharedlibs.cloudtest.CloudSaveManager;
import com.alvolor.sharedlibs.cloudtest.kaPlatformUser.KaPlatformUser;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.core.Application;
import com.alvolor.solitaireandroid.core.ManagerBase;
import com.alvolor.solitaireandroid.core.ManagerInstantiateRecorder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SaveDataManager
 * Saves game progress data into the local file system and cloud.
 */
public class SaveDataManager extends ManagerBase implements CloudSaveManager.CloudSaveManagerUpdateDataSource {

    /**
     * Built on the first getInstance call and shared after that.
     */
    private static SaveDataManager instance;

    /**
     * Non-null while a local write is pending; saveToLocal clears it so the next save can schedule
     * another.
     */
    private Handler saveHandler = null;     // save to local delay
    /**
     * Non-null while an upload is pending or in flight; cleared in the upload callback or on an
     * exception.
     */
    private Handler cloudHandler = null;    // save to cloud delay
    private JSONObject saveData;

    /**
     * False only when the local file gave no data; loadFromJson sets it true, and loadFromCloud
     * leaves it alone.
     */
    private boolean lastSaveDataLoaded = true;

    private SaveDataManager() {
        super();

        // Loading here means saveData is non-null before any getter or save method runs.
        loadFromLocal();
    }

    private static void createInstance() {
        synchronized (SaveDataManager.class) {
            // Checked again under the class lock so two threads that both saw null in getInstance
            // construct only one instance.
            if (instance == null) {
                ManagerInstantiateRecorder.startInitialization("SaveDataManager");
                instance = new SaveDataManager();
                ManagerInstantiateRecorder.finishInitialization("SaveDataManager");
            }
        }
    }

    public static SaveDataManager getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }


    /**
     * Example: three saveInt calls within 10 ms create one local write that holds all three
     * values. Saves during the 10 s window add no upload, because cloudHandler stays set until the
     * upload finishes.
     */
    private void scheduleSave() {
        // save to local after 10ms
        if(this.saveHandler == null) {
            this.saveHandler = new Handler(Looper.getMainLooper());
            this.saveHandler.postDelayed(this::saveToLocal, 10);
        }
        // save to Cloud after 10s
        if(this.cloudHandler == null) {
            this.cloudHandler = new Handler(Looper.getMainLooper());
            this.cloudHandler.postDelayed(this::saveToCloud, 10000);
        }
    }

    /**
     * save data to cloud
     */
    private void saveToCloud() {
        try {
            // A new manager is built for each upload. It is given this object as its data source,
            // whose getSaveData returns the live data.
            CloudSaveManager cloudSaveManager = new CloudSaveManager(Application.getInstance());
            cloudSaveManager.linkPlayer(KaPlatformUser.getLocalPlayer());
            cloudSaveManager.setIsUploadingEnabled(true);
            cloudSaveManager.appName = "com.alvolor.solitaireandroid";
            cloudSaveManager.dataSource = this;
            cloudSaveManager.uploadSaveData((kaServerError) -> {
                if (kaServerError == null) {
                    Log.d("SaveDataManager", "saveToCloud Success");
                } else {
                    Log.d("SaveDataManager", "saveToCloud Fail: " + kaServerError.getErrorMessage());
                }
                // Only after this callback can a later save schedule another upload.
                this.cloudHandler = null;
            });
        } catch(Exception e) {
            // Clearing the flag here lets the next save try the upload again.
            FirebaseCrashlytics.getInstance().recordException(e);
            this.cloudHandler = null;
        }
    }

    @Override
    protected void onConfigUpdated() {

    }

    /**
     * Load data from the local
     */
    private void loadFromLocal() {
        Log.d("SaveDataManager", "loadFromLocal");
        // A null result means nothing was loaded, and the code below turns that into an empty
        // object.
        this.saveData = SaveFileHelper.loadDataAsJSONObject(Application.getInstance(), "save/p.json");
        this.lastSaveDataLoaded = true;
        if (this.saveData == null) {  // if nothing was loaded, start with an empty object
            this.lastSaveDataLoaded = false;
            this.saveData = new JSONObject();
        }
        Log.d("SaveDataManager", this.saveData.toString());

    }

    /**
     * save data to local
     */
    private void saveToLocal() {
        Log.d("SaveDataManager", "saveToLocal");
        // Serialized when the write runs, not when it was scheduled, so later puts are included.
        String strJson = this.saveData.toString();
        SaveFileHelper.save(Application.getInstance(), "save/p.json", strJson, null, true);
        this.saveHandler = null;
    }

    @Override
    public JSONObject getSaveData() {
        // Returns the live object, not a copy; changes made by the caller go into later saves.
        return this.saveData;
    }

    public boolean hasLastSaveData() {
        return this.lastSaveDataLoaded;
    }

    public boolean contains(String key) {
        return this.saveData.has(key);
    }

    ///////////////////////////////////// save data /////////////////////////////////////

    public void saveBoolean(String key, boolean data) {
        try {
            // Putting an existing key overwrites it. The save is scheduled even if the put threw.
            this.saveData.put(key, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        scheduleSave();
    }

    public void saveInt(String key, int data) {
        try {
            this.saveData.put(key, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        scheduleSave();
    }

    public void saveFloat(String key, float data) {
        try {
            // A NaN or infinite value makes put throw, so the key keeps its old value.
            this.saveData.put(key, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        scheduleSave();
    }

    public void saveLong(String key, long data) {
        try {
            this.saveData.put(key, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        scheduleSave();
    }

    public void saveString(String key, String data) {
        try {
            // A null value removes the key instead of storing null.
            this.saveData.put(key, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        scheduleSave();
    }

    ///////////////////////////////////// load data /////////////////////////////////////

    public boolean loadBoolean(String key, boolean defaultValue) {
        try {
            if (this.saveData.has(key)) {
                // A stored value that can't be read as a boolean throws and ends at the default
                // below.
                return this.saveData.getBoolean(key);
            } else {
                return defaultValue;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public int loadInt(String key, int defaultValue) {
        try {
            if (this.saveData.has(key)) {
                // Numbers are converted, so a stored 3.9 returns 3.
                return this.saveData.getInt(key);
            } else {
                return defaultValue;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public float loadFloat(String key, float defaultValue) {
        try {
            if (this.saveData.has(key)) {
                // Values are read back as double and narrowed to float.
                return (float) this.saveData.getDouble(key);
            } else {
                return defaultValue;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public long loadLong(String key, long defaultValue) {
        try {
            if (this.saveData.has(key)) {
                return this.saveData.getLong(key);
            } else {
                return defaultValue;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public String loadString(String key, String defaultValue) {
        try {
            if (this.saveData.has(key)) {
                // Non-string values are converted, so a stored 5 returns "5".
                return this.saveData.getString(key);
            } else {
                return defaultValue;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public void loadFromCloud() {
        // Runs asynchronously and doesn't write the local file or change lastSaveDataLoaded.
        CloudSaveManager cloudSaveManager = new CloudSaveManager(Application.getInstance());
        cloudSaveManager.appName = "com.alvolor.solitaireandroid";
        // check data in the cloud
        cloudSaveManager.requestSaveData(KaPlatformUser.getLocalPlayer(), (cloudSaveData, kaServerError) -> {
            if(kaServerError == null) {
                if(cloudSaveData.saveData != null) {
                    Log.d("SaveDataManager", "loadFromCloud");
                    // Replaces local data wholesale when the cloud holds data; a pending local
                    // write would then store the cloud copy.
                    this.saveData = cloudSaveData.saveData;
                }
            } else {
                Log.d("SaveDataManager", kaServerError.getErrorMessage());
            }
        });
    }

    public void loadFromJson(String json) {
        Log.d("SaveDataManager", "loadFromJson");
        try {
            // On a parse failure the previous data and flag stay as they were; no save is
            // scheduled either way.
            this.saveData = new JSONObject(json);
            this.lastSaveDataLoaded = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("SaveDataManager", this.saveData.toString());
    }
}
