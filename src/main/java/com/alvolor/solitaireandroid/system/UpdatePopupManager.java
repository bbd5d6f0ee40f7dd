package com.alvolor.solitaireandroid.system;

import android.content.Context;

import com.alvolor.sharedlibs.core.EagerPlayerSettings;
import com.alvolor.sharedlibs.kaAppUpdate.KaAppUpdates;

/**
 * Decides whether the "new update" popup shows, from the app-update flight read by KaAppUpdates
 * (its cached copy until the server answers). With no data, nothing is shown.
 */
public class UpdatePopupManager {
    private static UpdatePopupManager instance;

    private KaAppUpdates appUpdates;

    private UpdatePopupManager() {
    }

    public static synchronized UpdatePopupManager getInstance() {
        if (instance == null) {
            instance = new UpdatePopupManager();
        }
        return instance;
    }

    /**
     * Creating KaAppUpdates loads its cache and asks the server for the current update data.
     */
    public void setContext(Context context) {
        appUpdates = new KaAppUpdates(context, EagerPlayerSettings.getUniqueDeviceIdentifier());
    }

    /**
     * True when the popup should show now. KaAppUpdates also records the showing time, so an
     * optional update is not offered again before its reminder interval.
     */
    public boolean checkShowNewUpdate() {
        if (appUpdates == null) {
            return false;
        }
        return appUpdates.shouldShowAppUpdate();
    }

    /**
     * True when the update is optional (the popup can be dismissed), false when it is required.
     */
    public boolean checkIsOption() {
        if (appUpdates == null) {
            return true;
        }
        return appUpdates.updateType() == KaAppUpdates.KaAppUpdateType.Optional;
    }
}
