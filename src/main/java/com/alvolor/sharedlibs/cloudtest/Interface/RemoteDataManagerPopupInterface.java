/*
 * Declares the popups a remote save flow can show and the listeners that receive the player's
 * answer. The restore-or-replace popup gets the cloud save together with the local save's
 * timestamp and version name, and it reports a device, cloud or later choice. The other two popups
 * report through the five-option listener.
 */
package com.alvolor.sharedlibs.cloudtest.Interface;

import com.alvolor.sharedlibs.cloudtest.CloudSaveData;

public interface RemoteDataManagerPopupInterface {
    public interface RemoteDataManagerPopupListener {
        void onChooseYes();
        void onChooseCancel();
        void onChooseLater();
        void onChooseLogout();
        void onChooseSwitch();
    }

    public interface RemoteDataManagerPopupDataSelectionListener {
        void onChooseDevice();
        void onChooseCloud();
        void onChooseLater();
    }

    void showReplaceWithBlankAccount(String alertTitle, RemoteDataManagerPopupListener listener);
    void showReplaceWithExistingAccount(String alertTitle, RemoteDataManagerPopupListener listener);
    void showRestoreOrReplacePopup(String alertTitle, CloudSaveData cloudSaveData, long localSaveTimestamp, String localSaveVersionName, RemoteDataManagerPopupDataSelectionListener listener);

}
