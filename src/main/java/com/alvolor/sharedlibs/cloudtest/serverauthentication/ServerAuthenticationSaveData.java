/*
 * Holds the link kept on the device between this install and a server user: the linked player, a
 * saveId, the last upload time and the server's most recent record. getUserDataFromStoredLargeData
 * turns that record's URL-encoded userDataS3 JSON into a flat map of its top-level keys.
 */
package com.alvolor.sharedlibs.cloudtest.serverauthentication;

import com.alvolor.sharedlibs.cloudtest.kaPlatformUser.KaPlatformUser;
import com.alvolor.sharedlibs.utils.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerAuthenticationSaveData
{
    private KaPlatformUser linkedPlayer;

    private String saveId;

    /**
     * Server-clock milliseconds of the last recorded upload. It is compared with the record's
     * saveTimestamp during verification.
     */
    public long lastUploadTimestamp;
    public String lastUploadPacketVersionName;
    /**
     * Kept equal to the linked player's id by the manager's linkPlayer, and both must match for
     * verification to succeed.
     */
    public String lastkaUserId;

    //synced from cloud data
    public JSONObject storedLargeData;


    //----------------------------------
    public KaPlatformUser getLinkedPlayer()
    {
        return this.linkedPlayer;
    }

    public String getSaveId()
    {
        return this.saveId;
    }

    /**
     * Returns an empty map, never null, when there is no record or decoding fails. For example, a
     * userDataS3 of %7B%22saveId%22%3A%22a%22%7D decodes to {"saveId":"a"} and yields the entry
     * saveId → "a". Values keep their JSON types.
     */
    public HashMap getUserDataFromStoredLargeData()
    {
        HashMap map = new HashMap();
        if (this.storedLargeData != null)
        {
            try
            {
                String userDataString = this.storedLargeData.getString("userDataS3");
                String result = null;
                try
                {
                    // URLDecoder throws IllegalArgumentException on a malformed escape, and that
                    // is caught below along with JSON errors.
                    result = URLDecoder.decode(userDataString, "UTF-8");
                }
                catch (UnsupportedEncodingException e)
                {
                    Log.e("ServerAuthSaveData", "UnsupportedEncodingException " + e.getMessage());
                }
                JSONObject userDataJson = new JSONObject(result);
                Iterator<String> iterator = userDataJson.keys();
                while (iterator.hasNext())
                {
                    String key = iterator.next();
                    map.put(key, userDataJson.get(key));
                }
            }
            catch (JSONException e)
            {
                Log.e("ServerAuthSaveData", "getStoredLargeData error : " + e.getMessage());
            }
            catch (IllegalArgumentException e)
            {
                Log.e("ServerAuthSaveData", "getStoredLargeData error : " + e.getMessage());
            }
        }
        return map;
    }

    //----------------------------------
    public void setLinkedPlayer(KaPlatformUser linkedPlayer)
    {
        this.linkedPlayer = linkedPlayer;
    }

    public void setSaveId(String saveId)
    {
        this.saveId = saveId;
    }

}
