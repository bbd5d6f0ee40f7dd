/*
 * Stores and restores authentication state as one JSON object, through a delegate that must be set
 * with setDelegate before any load or save. loadData copies each key that is present into a new
 * ServerAuthenticationSaveData and hands it, with the auth type, to the listener.
 * saveAuthenticationData writes the data on a new background thread. While that save runs, further
 * requests only replace pendingSaveData and set saveQueued. saved() runs at the end of the thread
 * and starts one more save with the latest data, so a burst of saves collapses to at most one
 * follow-up write.
 */
package com.alvolor.sharedlibs.cloudtest.serverauthentication;

import com.alvolor.sharedlibs.android.lib.storagespacehelper.StorageSpaceHelper;
import com.alvolor.sharedlibs.cloudtest.Interface.CloudAuthenticationDataDelegate;
import com.alvolor.sharedlibs.cloudtest.kaPlatformUser.KaPlatformUser;
import com.alvolor.sharedlibs.kaErrorLog.KaErrorLog;
import com.alvolor.sharedlibs.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerAuthenticationSerializer
{
    /**
     * True from saveInBackground until saved() runs; it is read and written only inside the two
     * synchronized methods, or in saveInBackground called from one of them.
     */
    private boolean saveInProgress = false;
    // Set when a save is requested while another one is still running
    private boolean saveQueued = false;
    /**
     * Overwritten on every request, so a queued save writes only the newest data.
     */
    private ServerAuthenticationSaveData pendingSaveData;

    private CloudAuthenticationDataDelegate delegate;
    public ServerAuthenticationSerializerListener listener;

    public interface ServerAuthenticationSerializerListener
    {
        void didLoadAuthenticaionData(final ServerAuthenticationSaveData saveData, final String authType);
    }

    /**
     * If the delegate returns null, nothing happens and the listener is not called. Keys that are
     * absent leave the field at its ServerAuthenticationSaveData default.
     */
    public void loadData(final String authType)
    {
        final JSONObject authData = delegate.getServerAuthData();
        if (authData != null)
        {
            ServerAuthenticationSaveData saveData = new ServerAuthenticationSaveData();
            try
            {
                if (authData.has("lastUploadTimestamp"))
                {
                    saveData.lastUploadTimestamp = authData.getLong("lastUploadTimestamp");
                    Log.e("serverAuthSrlzr", "LOAD LAST UPLOD TIME STAMP : " + saveData.lastUploadTimestamp);
                }
                if (authData.has("linkedPlayer"))
                {
                    // The stored value is the player's JSON text as saveInBackground writes it.
                    String playerDataString = (String) authData.get("linkedPlayer");
                    saveData.setLinkedPlayer(new KaPlatformUser());
                    saveData.getLinkedPlayer().updateWithData(playerDataString);
                }
                if (authData.has("lastKaUserId"))
                {
                    saveData.lastkaUserId = authData.getString("lastKaUserId");
                }
                if (authData.has("lastUploadPacketVersionName"))
                {
                    saveData.lastUploadPacketVersionName = authData.getString("lastUploadPacketVersionName");
                }
                if (authData.has("saveId"))
                {
                    saveData.setSaveId(authData.getString("saveId"));
                }
                // Saved as a string by saveInBackground, so it is parsed back into a JSONObject
                // here.
                if (authData.has("storedLargeData"))
                    saveData.storedLargeData = new JSONObject(authData.getString("storedLargeData"));

                // Reached only after every present key has parsed, on the caller's thread; with no
                // listener the loaded data is dropped.
                if (listener != null)
                    listener.didLoadAuthenticaionData(saveData, authType);
            }
            catch (JSONException e)
            {
                // Any parse failure discards the partly filled saveData and skips the listener.
                Log.e("serverAuthSrlzr", "load fail " + e.getMessage());
            }
        }
    }

    public synchronized void saveAuthenticationData(final ServerAuthenticationSaveData saveData)
    {
        // Recording the data before the check lets a queued save pick it up. Example: A, B and C
        // arrive quickly; A is written, B then C become pending, and when A finishes only C is
        // written.
        pendingSaveData = saveData;
        if (!saveInProgress)
        {
            saveInBackground(saveData);
        }
        else
        {
            saveQueued = true;
        }
    }

    /**
     * Caller holds the lock; the flag is set before the thread starts, so requests arriving
     * meanwhile are queued instead of starting a second writer.
     */
    private void saveInBackground(final ServerAuthenticationSaveData saveData)
    {
        saveInProgress = true;

        Thread saveThread = new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                JSONObject infoJSON = new JSONObject();
                try
                {
                    // These two keys are always written; the others only when non-null, so
                    // loadData later finds them absent.
                    infoJSON.put("lastUploadTimestamp", saveData.lastUploadTimestamp);
                    infoJSON.put("saveId", saveData.getSaveId());
                    if (saveData.getLinkedPlayer() != null)
                    {
                        // Stored as JSON text, which loadData reads back with a String cast.
                        infoJSON.put("linkedPlayer", saveData.getLinkedPlayer().jsonValue().toString());
                    }

                    if (saveData.lastkaUserId != null)
                    {
                        infoJSON.put("lastKaUserId", saveData.lastkaUserId);
                    }

                    if (saveData.lastUploadPacketVersionName != null)
                    {
                        infoJSON.put("lastUploadPacketVersionName", saveData.lastUploadPacketVersionName);
                    }
                    if (saveData.storedLargeData != null)
                        infoJSON.put("storedLargeData", saveData.storedLargeData.toString());
                    delegate.saveServerAuthData(infoJSON);
                }
                catch (JSONException e)
                {
                    Log.printStackTrace(e);
                }
                // Runs even after a JSONException, so the flag is always cleared and a queued save
                // still proceeds.
                saved(false);
            }
        });
        saveThread.start();
    }

    protected synchronized void saved(final boolean enableSyncCloudIdBackup)
    {
        // Integer division by 1,000,000 gives decimal megabytes, truncated: 4,999,999 bytes yields
        // 4 and logs the warning. The save itself is not blocked.
        final long megaBytes = StorageSpaceHelper.getAvailableInternalStorageBytes() / 1000000L;

        if (megaBytes < 5)
        {
            KaErrorLog.getSharedInstance().logError("Save File Warning",
                    String.format("Only %dMB available internal storage space", megaBytes));
        }

        // Cleared first so the re-entrant call below starts a new thread rather than queueing
        // again.
        saveInProgress = false;

        if (saveQueued)
        {
            Log.e("ServerAuthSerializer", "A save process was queued. Saving...");
            saveQueued = false;
            // Re-enters on the same monitor; the flag was reset so this call starts the save at
            // once.
            saveAuthenticationData(pendingSaveData);
        }

    }

    public void setDelegate(CloudAuthenticationDataDelegate delegate)
    {
        this.delegate = delegate;
    }

}
