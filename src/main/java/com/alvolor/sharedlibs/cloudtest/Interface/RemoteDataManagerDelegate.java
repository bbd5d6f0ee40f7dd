/*
 * Callback contract a remote save manager uses to query the host game: readiness and
 * authentication checks, the current save JSON, whether an upload or an automatic restore is
 * allowed, and the hosting Activity, which may be null.
 */
package com.alvolor.sharedlibs.cloudtest.Interface;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.alvolor.sharedlibs.cloudtest.CloudSaveData;

import org.json.JSONObject;

public interface RemoteDataManagerDelegate
{

    void loadDataFromCloud(CloudSaveData cloudSaveData);

    void onAuthenticationSucceeded();

    boolean isUdidAuthenticationEnabled();

    boolean isAboveUdidAuthenticationLevelRequirementWrite();

    boolean isGameHandlerFinishedInitializing();

    boolean isGameHandlerAndGameScreenFinishedInitializing();

    JSONObject getSaveData();

    boolean canUploadCloudSaveData();

    boolean isSaveDataValid();

    boolean shouldAutoRestoreSaveDatA(CloudSaveData cloudSaveData);

    @Nullable
    Activity getActivity();
}
