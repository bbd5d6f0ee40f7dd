package com.alvolor.solitaireandroid.system.config;

import com.alvolor.sharedlibs.android.lib.appinfo.AppInfo;
import com.alvolor.sharedlibs.core.UserDefaults;

/**
 * Decides whether the config bundled with the app or the downloaded copy is read. A download is
 * cached for the app version that saved it; after an app update the bundled config is newer than
 * that copy, so the bundled one is read until the next download is saved.
 * Runs inside ConfigManager's constructor, so it must not call ConfigManager.
 */
class ConfigVersionLoadingHelper {
    private static final String KEY_CACHED_CONFIG_VERSION = "cachedConfigVersionCode";

    ConfigVersionLoadingHelper() {
    }

    /**
     * True when no downloaded config was saved by the running app version.
     */
    boolean shouldUseBinaryConfig() {
        int cachedVersion = UserDefaults.getInt(KEY_CACHED_CONFIG_VERSION, -1);
        return cachedVersion != AppInfo.getVersionCode();
    }

    /**
     * Called right after a downloaded config was saved.
     */
    void onUpdateCacheConfig() {
        UserDefaults.putInt(KEY_CACHED_CONFIG_VERSION, AppInfo.getVersionCode());
        UserDefaults.synchronize();
    }
}
