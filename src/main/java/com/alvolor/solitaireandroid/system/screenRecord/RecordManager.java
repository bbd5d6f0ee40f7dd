package com.alvolor.solitaireandroid.system.screenRecord;

import android.os.Build;

import com.alvolor.sharedlibs.android.lib.appinfo.AppInfo;
import com.alvolor.sharedlibs.core.EagerPlayerSettings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Holds what a screen-recording session notes down: the device header written by EventRecorder.
 */
public class RecordManager {
    private static RecordManager instance;

    private RecordManager() {
    }

    public static synchronized RecordManager getInstance() {
        if (instance == null) {
            instance = new RecordManager();
        }
        return instance;
    }

    /** Nothing here reads the name back. */
    public void setCurrentEventName(String eventName) {
    }

    public String getUniqueId() {
        return EagerPlayerSettings.getUniqueDeviceIdentifier();
    }

    public String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(Calendar.getInstance().getTime());
    }

    public String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getBuildVersion() {
        return AppInfo.getBuildVersion();
    }

    public String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getDebugString() {
        return AppInfo.debuggable() ? "true" : "false";
    }
}
