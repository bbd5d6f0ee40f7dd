package com.galdelia.android.store;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.galdelia.android.config.GaldeliaConsts;

/**
 * What the Galdelia SDK keeps on the device: the user profile (JSON), the installation id and the
 * opt-out choice, in one private SharedPreferences file.
 */
public class GaldeliaDatasource {

    private static final String KEY_USER_PROFILE = "userProfile";
    private static final String KEY_INSTALLATION_ID = "installationId";
    private static final String KEY_OPTED_OUT = "optedOut";

    private final SharedPreferences preferences;

    public GaldeliaDatasource(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(GaldeliaConsts.PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    @Nullable
    public String getUserProfileData() {
        return preferences.getString(KEY_USER_PROFILE, null);
    }

    public void setUserProfileData(String json) {
        preferences.edit().putString(KEY_USER_PROFILE, json).apply();
    }

    @Nullable
    public String getInstallationId() {
        return preferences.getString(KEY_INSTALLATION_ID, null);
    }

    public void setInstallationId(String installationId) {
        preferences.edit().putString(KEY_INSTALLATION_ID, installationId).apply();
    }

    public boolean isOptedOut() {
        return preferences.getBoolean(KEY_OPTED_OUT, false);
    }

    public void setOptedOut(boolean optedOut) {
        preferences.edit().putBoolean(KEY_OPTED_OUT, optedOut).apply();
    }
}
