/*
 * Keeps a game's save data in step with a server copy. On upload it compresses the JSON from
 * dataSource with gzip and then Base64, wraps it in a packet with the linked player's id and
 * saveId, URL-encodes it and sends it through KaMultiplayer. On download it URL-decodes and parses
 * the packet into storedLargeData, from which CloudSaveData objects are built. The flags, linked
 * player, saveId, last-upload details and any downloaded packet are written as one HashMap to
 * "CloudSaveManager.sav" on a single handler thread, and read back once in the constructor.
 * requestSaveData or getCloudSaveData must fill storedLargeData before overwriteLocalData passes
 * it to restoreListener.
 */
package com.alvolor.sharedlibs.cloudtest;

import android.content.Context;
import android.util.Base64OutputStream;

import androidx.annotation.Nullable;

import com.alvolor.sharedlibs.cloudtest.Request.KaRequest;
import com.alvolor.sharedlibs.cloudtest.kaMultiplayer.KaMultiplayer;
import com.alvolor.sharedlibs.cloudtest.kaPlatformUser.KaPlatformUser;
import com.alvolor.sharedlibs.core.EagerServerTimeHandler;
import com.alvolor.sharedlibs.core.Udid;
import com.alvolor.sharedlibs.kaErrorLog.KaErrorLog;
import com.alvolor.sharedlibs.utils.KaHandlerThread;
import com.alvolor.sharedlibs.utils.KaObjectSerializer;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.sharedlibs.utils.ObjectSerializer;
import com.kore.ServerUtils.ServerUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The CloudSaveManager is responsible for handling out save/restore actions to/from the cloud and communicate between the game save data and the cloud save data.
 */
public class CloudSaveManager {

    /**
     * Receives decoded cloud data when local data is overwritten, or null from clearLocalData.
     */
    public interface CloudSaveManagerRestoreListener {
        void didReceiveSaveData(@Nullable CloudSaveData cloudSaveData);
    }

    /**
     * Supplies the current game save as JSON; uploadSaveData calls it on the handler thread, not
     * the caller's thread.
     */
    public interface CloudSaveManagerUpdateDataSource {
        JSONObject getSaveData();
    }

    /**
     * Called by requestSaveData with the decoded data and a KaServerError, which the local checks
     * fill with code 5.
     */
    public interface CloudSaveManagerListener {
        void onRequestComplete(CloudSaveData cloudSaveData, KaServerError kaServerError);
    }

    /**
     * Called after an upload attempt with the server error, or with null on success.
     */
    public interface CloudManagerUpdateDataListener {
        void didUpdateSaveData(KaServerError kaServerError);
    }

    private KaPlatformUser linkedPlayer; //Save linked player
    private String lastKaUserId;
    private Context context; //Application context
    private long lastUploadTimestamp;
    private String lastUploadPacketVersionName;
    private String udid; //The current device udid
    private String saveId;
    private boolean isUploadingEnabled;
    private boolean hasRestoredGoogleData;
    private boolean saveEnabled = true;
    /**
     * Last downloaded packet, with userDataS3 already parsed into a JSONObject; it is shared by
     * the download, restore and persist paths.
     */
    private JSONObject storedLargeData;
    /**
     * Hash of the last upload that succeeded; it is held only in memory because persistLocalState
     * does not write it, so the first upload after construction is never skipped.
     */
    private String lastUploadHash;
    public CloudSaveManagerRestoreListener restoreListener;
    public CloudSaveManagerUpdateDataSource dataSource;
    public String appName;
    private boolean hasRestoredSaveData = false;
    /**
     * A single worker thread, so state-file writes and upload preparation run in the order they
     * were queued.
     */
    private KaHandlerThread handlerThread = new KaHandlerThread("CloudSaveManager");
    private ObjectSerializer serializer = KaObjectSerializer.getSharedInstance();

    /**
     * Initialize the CloudSaveManager that will be save data
     *
     * @param context Application context to help us to get files
     */
    public CloudSaveManager(Context context) {
        // The state file is loaded first, so a saveId kept from an earlier run wins over a newly
        // generated one; a fresh id is written straight away so it stays stable across launches.
        this.context = context;

        this.hasRestoredSaveData = false;

        this.udid = Udid.getAndroidId();

        loadLocalState();

        if (this.saveId == null) {

            this.saveId = generateSaveId(this.udid);

            persistLocalState();

        }

    }

    /**
     * The id is the udid with the current milliseconds appended, for example "abc" at 42 ms gives
     * "abc42", so two calls at different times give different ids.
     */
    public static String generateSaveId(String udid) {
        return udid + System.currentTimeMillis();
    }

    /**
     * The data is gzipped inside a Base64 stream, and the gzip close writes the trailer before
     * Base64 flushes its padding. Flag 0 is the Android default mode, which inserts line breaks.
     * Any failure returns null.
     */
    private String compress(String inputString) {
        try {
            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
            final Base64OutputStream b64os = new Base64OutputStream(bos, 0);
            final GZIPOutputStream gzipOS = new GZIPOutputStream(b64os);
            gzipOS.write(inputString.getBytes(Charset.forName("UTF-8")));
            gzipOS.close();
            b64os.close();

            String response = new String(bos.toByteArray(), Charset.forName("UTF-8"));

            return response;
        } catch (Exception e) {
            Log.e("CloudSaveManager", "Exception  : " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * Load save data state
     */
    private void loadLocalState() {

        // If the file is missing or unreadable, the deserializer yields null and every field keeps
        // its default.
        Object object = this.serializer.deserialize(this.context, "CloudSaveManager.sav");

        if (object != null) {

            try {
                if (object instanceof HashMap<?, ?>) {
                    HashMap<String, Object> hashMap = (HashMap<String, Object>) object;

                    // Unboxing a missing key throws NullPointerException, which the outer catch
                    // swallows. Fields assigned before that key keep their loaded values, and the
                    // rest stay at their defaults.
                    this.hasRestoredSaveData = (Boolean) hashMap.get("hasRestoredSaveData");
                    this.isUploadingEnabled = (Boolean) hashMap.get("isUploadingEnabled");
                    this.hasRestoredGoogleData = (Boolean) hashMap.get("hasRestoredGoogleData");
                    this.lastUploadTimestamp = (Long) hashMap.get("lastUploadTimestamp");

                    if (hashMap.get("linkedPlayer") != null) {
                        this.linkedPlayer = new KaPlatformUser();
                        this.linkedPlayer.updateWithData((String)hashMap.get("linkedPlayer"));
                    }

                    this.lastKaUserId = (String) hashMap.get("lastKaUserId");

                    this.lastUploadPacketVersionName = (String) hashMap.get("lastUploadPacketVersionName");

                    this.saveId = (String) hashMap.get("saveId");

                    // An empty or missing saveId is regenerated here but not written; the
                    // constructor writes only when saveId is still null.
                    if (this.saveId == null || this.saveId.equals("")) {
                        this.saveId = CloudSaveManager.generateSaveId(this.udid);
                    }

                    String strStoredLargeData = (String) hashMap.get("storedLargeData");

                    if (strStoredLargeData != null) {

                        try {
                            // A corrupt stored packet is only logged, so storedLargeData stays
                            // null.
                            this.storedLargeData = new JSONObject(strStoredLargeData);
                        } catch (JSONException e) {
                            Log.e("CloudSaveManager", "ERROR LOADING STORED LARGE DATA " + e.getMessage(), e);
                        }

                    }
                }

            } catch (NullPointerException e) {
            }

        }

    }

    /**
     * Get compression format used by the CloudSaveManager
     *
     * @return The compression format used by the Cloud Save Manager
     */
    private String getCompressionFormat() {
        // This label goes into the hash, the upload packet's "version" field and
        // lastUploadPacketVersionName, so changing it changes every hash.
        return "gzip.b64";
    }

    /**
     * Decompress gzip 64 string to get json string
     *
     * @param compressedText Compressed text to decompress
     * @return Original text (save data text)
     */
    private String decompress(String compressedText) {

        try {

            // This reverses compress: Base64 is decoded, then gzip is read in 32-byte chunks until
            // read returns -1. Any failure returns null, which makes the caller's JSONObject
            // constructor throw.
            byte[] decoded = Base64.decode(compressedText);
            ByteArrayInputStream bis = new ByteArrayInputStream(decoded);
            GZIPInputStream zipInputStream = new GZIPInputStream(bis, 32);

            ByteArrayOutputStream outStr = new ByteArrayOutputStream();
            byte[] tempBytes = new byte[32];

            int readBytes = 0;

            while ((readBytes = zipInputStream.read(tempBytes)) != -1) {
                outStr.write(tempBytes, 0, readBytes);
            }

            zipInputStream.close();
            bis.close();

            return new String(outStr.toByteArray(), Charset.forName("UTF-8"));
        } catch (Exception ex) {
            Log.e("CloudSaveManager", "Decompress exception :" + ex.getMessage(), ex);
            return null;
        }

    }

    /**
     * Generate hash for given compressed string (save data)
     *
     * @param compressedSaveData Compressed save data
     * @return Save hash for given compressed save data
     */
    private String computeSaveHash(String compressedSaveData, KaPlatformUser player) {
        // The hash covers the same fields as the upload packet except saveTimestamp, so unchanged
        // data at a later time gives the same hash and the upload is skipped. player must be
        // non-null here; uploadSaveData checks this before queueing.
        HashMap<String, String> computeParameters = new HashMap<>();
        computeParameters.put("version", this.getCompressionFormat());
        computeParameters.put("kaUserId", player.kaUserId);
        computeParameters.put("saveId", this.saveId);
        computeParameters.put("saveData", compressedSaveData);

        if (player.name != null) {
            computeParameters.put("accountName", player.name);
        }

        return ServerUtils.generateHash(computeParameters, "kaUserId");
    }

    /**
     * Send the stored data to the restore listener and clear it
     */
    private void deliverStoredSaveData() {
        // With no stored packet, the listener gets a CloudSaveData whose fields are null and whose
        // timestamp is 0.
        CloudSaveData data = getCloudSaveDataFromJSON(this.storedLargeData);

        // restoreListener must already be set, or this throws.
        this.restoreListener.didReceiveSaveData(data);

        // Only the in-memory copy is cleared; the saved file still holds the packet until the next
        // persistLocalState.
        this.storedLargeData = null;
    }

    /**
     * Save data state
     */
    private void persistLocalState() {

        // The map is built on the caller's thread as a snapshot of the current values, so later
        // field changes don't alter a write that is already queued. Null values are left out
        // rather than stored.
        final HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("hasRestoredSaveData", this.hasRestoredSaveData);
        hashMap.put("isUploadingEnabled", this.isUploadingEnabled);
        hashMap.put("hasRestoredGoogleData", this.hasRestoredGoogleData);
        hashMap.put("lastUploadTimestamp", this.lastUploadTimestamp);

        if (this.linkedPlayer != null){
            hashMap.put("linkedPlayer", this.linkedPlayer.jsonValue().toString());
        }

        if (lastKaUserId != null) {
            hashMap.put("lastKaUserId", lastKaUserId);
        }

        if (lastUploadPacketVersionName != null) {
            hashMap.put("lastUploadPacketVersionName", lastUploadPacketVersionName);
        }

        if (this.saveId != null) {
            hashMap.put("saveId", this.saveId);
        }

        if (this.storedLargeData != null) {
            hashMap.put("storedLargeData", this.storedLargeData.toString());
        }

        // The write itself runs on the handler thread, so it may not have finished when this
        // method returns.
        this.handlerThread.doRunnable(new Runnable() {
            @Override
            public void run() {
                serializer.serialize(context, "CloudSaveManager.sav", hashMap);
            }
        });
    }

    public void clearLocalData() {
        // Marks restore as done and enables uploads without touching cloud data; the null delivery
        // tells the listener there is nothing to restore.
        this.hasRestoredSaveData = true;
        this.isUploadingEnabled = true;
        this.persistLocalState();

        this.restoreListener.didReceiveSaveData(null);
    }

    /**
     * Get Large data in CloudSaveData format
     *
     * @param jsonObject
     * @return Returns save data (already parsed)
     */
    public CloudSaveData getCloudSaveData(final JSONObject jsonObject) {

        // A null argument reuses whatever packet is already stored instead of clearing it.
        if (jsonObject != null) {
            this.storedLargeData = getLargeDataParsedResult(jsonObject);
        }

        CloudSaveData data = getCloudSaveDataFromJSON(this.storedLargeData);

        return data;
    }

    /**
     * Get raw JSONObject as CloudSaveData, save data contained is decompressed and unserialized to JSONObject
     *
     * @param jsonObject Raw data received from server
     * @return The raw data received now with userDataS3 parsed to JSONObject and uncompressed to be easily used
     */
    public CloudSaveData getCloudSaveDataFromJSON(JSONObject jsonObject) {
        JSONObject outJsonObject = null;
        long timestamp = 0;
        String cloudKaUserId = null;
        String saveId = null;

        //Get user data back
        if (jsonObject != null) {

            String userDataS3;

            try {
                // The fields come from storedLargeData, not from the argument, which is only
                // checked for null. userDataS3 holds a JSONObject, so getString returns its JSON
                // text, which is parsed again.
                userDataS3 = this.storedLargeData.getString("userDataS3");

                JSONObject userDataJsonObject = new JSONObject(userDataS3);

                // saveTimestamp is uploaded as a string, and getLong converts it, so "42" becomes
                // 42. Fields are read in order, so an exception keeps the values read before it
                // and leaves the rest at null or 0.
                timestamp = userDataJsonObject.getLong("saveTimestamp");
                cloudKaUserId = userDataJsonObject.getString("kaUserId");
                outJsonObject = new JSONObject(decompress(userDataJsonObject.getString("saveData")));
                saveId = userDataJsonObject.getString("saveId");
            } catch (JSONException e) {
                Log.e("CloudSaveManager", e.getMessage(), e);
            } catch (Exception ex) {
                Log.e("CloudSaveManager", ex.getMessage(), ex);
            }
        }

        CloudSaveData data = new CloudSaveData();
        data.saveData = outJsonObject;
        data.timestamp = timestamp;
        data.cloudKaUserId = cloudKaUserId;
        data.saveId = saveId;

        return data;
    }

    /**
     * Get large data parsed result from given JSONObject
     *
     * @param jsonObject Raw JSONObject as received from the server
     * @return JSONObject with userDataS3 parsed ready to be serialized
     */
    public JSONObject getLargeDataParsedResult(final JSONObject jsonObject) {

        // Every key is copied as is, except userDataS3, which is URL-decoded and parsed; for
        // example "%7B%22a%22%3A1%7D" becomes the object {"a":1}.
        JSONObject largeDataParsedResult = new JSONObject();
        Iterator<String> dictionaryKeysIterator = jsonObject.keys();

        //Parse all key / data
        try {

            while (dictionaryKeysIterator.hasNext()) {
                String currentKey = dictionaryKeysIterator.next();

                if (currentKey.equals("userDataS3")) {

                    String userData = "";

                    try {
                        // If decoding fails, userData stays "", the JSONObject constructor below
                        // then throws, and the whole method returns null.
                        userData = URLDecoder.decode(jsonObject.getString("userDataS3"), "UTF-8");
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                        Log.e("CloudSaveManager", "UnsupportedEncodingException " + e.getMessage(), e);
                    }

                    largeDataParsedResult.put(currentKey, new JSONObject(userData));

                } else {
                    largeDataParsedResult.put(currentKey, jsonObject.get(currentKey));
                }
            }

        } catch (JSONException e) {
            Log.e("CloudSaveManager", "JSONException " + e.getMessage(), e);

            return null;
        }

        return largeDataParsedResult;
    }

    public KaPlatformUser getLinkedPlayer() {
        return this.linkedPlayer;
    }

    public String getSaveId() {
        return this.saveId;
    }

    /**
     * Link given KaPlatformUser to save manager
     *
     * @param linkedPlayer KaPlatformUser that will be linked (saved to linkedPlayer variable)
     */
    public void linkPlayer(KaPlatformUser linkedPlayer) {

        // Unlinking also clears lastKaUserId, so both are written as absent.
        if (linkedPlayer == null) {
            this.linkedPlayer = null;
            this.lastKaUserId = null;
            persistLocalState();
        } else {
            // A copy is kept so later changes the caller makes to its own object don't reach the
            // saved state.
            this.linkedPlayer = linkedPlayer.getCopy();
            this.lastKaUserId = linkedPlayer.kaUserId;
            persistLocalState(); // just linked person is the last one who was used in the app
        }

    }

    /**
     * Overwrites user data, it takes the saveId from the stored cloud data and will send the stored data to the restore listener (it will replace current game data)
     */
    public void overwriteLocalData() {
        this.hasRestoredSaveData = true;
        this.isUploadingEnabled = true;

        if (this.storedLargeData == null) {
            Log.e("CloudSaveManager", "ERROR : mStoredLargeData NULL!");
        }

        else{

            try {
                // Adopting the cloud saveId makes later uploads overwrite that cloud save instead
                // of starting a separate one.
                this.saveId = this.storedLargeData.getJSONObject("userDataS3").getString("saveId");
            } catch (JSONException e) {
                Log.e("CloudSaveManager", "overwriteLocalData " + e.getMessage(), e);
            }
        }

        // State is written before delivery, while storedLargeData is still set, so the file keeps
        // the packet that deliverStoredSaveData then clears from memory.
        persistLocalState();

        this.deliverStoredSaveData();
    }

    /**
     * Completely replace user's data in the server with current user data
     */
    public void overwriteRemoteData() {
        // This flag is not written here; it reaches the file only if the upload passes its checks
        // and its queued work runs persistLocalState. Uploads must already be enabled, because
        // this does not set isUploadingEnabled.
        this.hasRestoredSaveData = true;

        this.uploadSaveData(null);
    }

    /**
     * Download save data from the server
     *
     * @param linkedPlayer KaPlatformUser used to download data from
     * @param listener     CloudSaveManagerListener to handle the request completion
     */
    public void requestSaveData(KaPlatformUser linkedPlayer, final CloudSaveManagerListener listener) {

        // Both local refusals report code 5 with an empty message, and the listener must be
        // non-null.
        if (linkedPlayer == null || linkedPlayer.kaUserId == null) {
            listener.onRequestComplete(null, new KaServerError(5, ""));
        } else if (!this.saveEnabled) {
            listener.onRequestComplete(null, new KaServerError(5, ""));
        } else {
            KaRequest request = new KaRequest();
            request.addParameters("appName", this.appName);
            request.addParameters("kaUserId", linkedPlayer.kaUserId);
            request.addParameters("authToken", linkedPlayer.authToken);
            request.addParameters("type", "saveData");
            // The request asks for the player's own id through the friends path, and the reply is
            // read from friendsShareData.
            request.addParameters("getDataForkaUserId", linkedPlayer.kaUserId);
            request.addParameters("isFriends", "1");

            request.setKeyHash("kaUserId");

            KaMultiplayer.getUserShareData(request, new KaMultiplayer.kaMultiplayerListener() {
                @Override
                public void onFinish(JSONObject myShareData, JSONObject friendsShareData, KaServerError error) {
                    JSONObject shareData = null;

                    // If the reply has no friends data, storedLargeData keeps the previous packet,
                    // and that packet is what the listener receives.
                    if (friendsShareData != null) {
                        shareData = getLargeDataParsedResult(friendsShareData);
                        storedLargeData = shareData;
                    }

                    listener.onRequestComplete(getCloudSaveDataFromJSON(storedLargeData), error);
                }
            });
        }


    }

    public void setIsUploadingEnabled(boolean isUploadingEnabled) {

        // Returning early when the value is unchanged avoids a needless file write.
        if (this.isUploadingEnabled == isUploadingEnabled) {
            return;
        }

        this.isUploadingEnabled = isUploadingEnabled;

        persistLocalState();

    }

    /**
     * Upload user save data unless it is unchanged since the last upload (compared by hash), it also prepares a packet with all the necessary parameters.
     *
     * @param listener The callback listener that will receive a valid kaServerError (or null if request was success)
     */
    public void uploadSaveData(final CloudManagerUpdateDataListener listener) {
        // The time comes from the server-time handler; a null date, a missing source or player, or
        // disabled saving stops the upload before any work is queued.
        final Date currentDate = EagerServerTimeHandler.currentDate();
        // The player is captured now, so a linkPlayer call made before the queued work runs does
        // not change whose data is sent.
        final KaPlatformUser player = this.linkedPlayer;

        if (dataSource == null || player == null || player.kaUserId == null || !this.isUploadingEnabled || !this.saveEnabled || currentDate == null) {
            Log.e("CloudSaveManager", "CANT UPLOAD SAVE DATA " + this.dataSource + " " + this.linkedPlayer + " " + !this.isUploadingEnabled + " " + !this.saveEnabled + " " + currentDate);
            return;
        }

        final long timestamp = currentDate.getTime();

        this.handlerThread.doRunnable(new Runnable() {
            @Override
            public void run() {

                JSONObject saveData = null;

                try {
                    // Turning the data to text and parsing it again gives a private copy. If the
                    // source changes while it is being read, the resulting
                    // ConcurrentModificationException is logged and the upload is dropped.
                    saveData = new JSONObject(dataSource.getSaveData().toString());
                } catch (JSONException e) {
                    KaErrorLog.getSharedInstance().logError("Upload save data failed", e.toString());
                    return;
                } catch (ConcurrentModificationException e) {
                    KaErrorLog.getSharedInstance().logError("Upload save data failed", e.toString());
                    return;
                }

                String compressedData = compress(saveData.toString());
                String saveHash = computeSaveHash(compressedData, player);

                // Matching hashes mean the same data, saveId and account as the last successful
                // upload, so nothing is sent and the timestamp below is not updated either.
                if (lastUploadHash != null && saveHash.equals(lastUploadHash)) {
                    return; // save data hasn't changed since last upload of save data.
                }

                JSONObject combinedObject = new JSONObject();

                try {
                    combinedObject.put("version", getCompressionFormat());
                    combinedObject.put("kaUserId", player.kaUserId);
                    combinedObject.put("saveId", saveId);
                    // The timestamp is stored as a string; getCloudSaveDataFromJSON converts it
                    // back with getLong.
                    combinedObject.put("saveTimestamp", "" + timestamp);
                    combinedObject.put("saveData", compressedData);

                    if (player.name != null) {
                        combinedObject.put("accountName", player.name);
                    }

                } catch (JSONException e) {
                    Log.e("CloudSaveManager", "JSON EXCEPTION : " + e.getMessage(), e);
                }

                KaRequest request = new KaRequest();

                request.addParameters("appName", appName);
                request.addParameters("kaUserId", player.kaUserId);
                request.addParameters("authToken", player.authToken);
                request.addParameters("type", "saveData");

                String dataToSend = "";

                try {
                    // The whole packet is URL-encoded into one parameter; getLargeDataParsedResult
                    // decodes it on the way back.
                    dataToSend = URLEncoder.encode(combinedObject.toString(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Log.printStackTrace(e);
                }

                request.addParameters("userDataS3", dataToSend);
                request.setKeyHash("kaUserId");

                KaMultiplayer.updateUserShareDataLarge(request, new KaMultiplayer.kaMultiplayerListener() {
                    @Override
                    public void onFinish(JSONObject myShareData, JSONObject friendsShareData, KaServerError error) {
                        // On error the hash is not stored, so the next call uploads again.
                        if (error != null) {
                            if (listener != null) {
                                listener.didUpdateSaveData(error);
                            }
                        } else if (saveEnabled)
                        {
                            lastUploadPacketVersionName = getCompressionFormat();

                            if (error == null) {
                                lastUploadHash = saveHash;
                            }

                            persistLocalState();

                            if (listener != null) {
                                listener.didUpdateSaveData(null);
                            }
                        }

                    }
                });

                // This is set outside the callback, so it changes whether the upload succeeds or
                // fails.
                lastUploadTimestamp = timestamp;
                persistLocalState();

            }
        });

    }
}
