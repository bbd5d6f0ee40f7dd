/*
 * Fetches pending credits from the server, checks them, and hands each accepted one to a listener
 * while remembering which credits were already delivered. check() loads the saved list of
 * delivered hashes on a background thread and then starts the service, whose reply arrives in
 * queryResultHandler. The handler checks the first result entry against a locally computed hash,
 * the device identifier, the saved list and a 24-hour window, and checks every entry's claimed
 * flag, before building a RedeemCreditResult. The first entry's hash is then appended and written
 * back to a file, with at most one save running at a time. setContext must be called before check,
 * because loading, saving and the main-thread handler all use the context.
 */
package com.alvolor.sharedlibs.generatedservices.redeemcredits;

import android.content.Context;
import android.os.Handler;

import com.alvolor.sharedlibs.android.lib.appinfo.AppInfo;
import com.alvolor.sharedlibs.core.EagerPlayerSettings;
import com.alvolor.sharedlibs.core.ObjectDeserializer;
import com.alvolor.sharedlibs.core.ObjectSerializer;
import com.alvolor.sharedlibs.service.QueryResult;
import com.alvolor.sharedlibs.service.ServiceQueryResultHandler;
import com.alvolor.sharedlibs.utils.KaHandlerThread;
import com.alvolor.sharedlibs.utils.Log;
import com.kore.ServerUtils.ServerUtils;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedeemCreditsChecker {
    /**
     * Static and shared by all instances; check() runs the load and the service start on it.
     */
    private static final KaHandlerThread handlerThread = new KaHandlerThread("RedeemCreditsCheckerThread");
    @SuppressWarnings("WeakerAccess")
    public static final String TAG = "RedeemCredits";

    /**
     * Name of the file through which the list of delivered credit hashes is serialized and read
     * back using the context.
     */
    public static final String FILENAME = "kaRedeemCredits.sav";

    public static final String RESPONSE_STATUS = "status";
    public static final String RESPONSE_RESULT = "result";
    public static final String RESULT_UID = "uid";
    public static final String RESULT_APPNAME = "appName";
    public static final String RESULT_TIME = "time";
    public static final String RESULT_AMOUNT = "amount";
    public static final String RESULT_TYPE = "type";
    public static final String RESULT_CLAIMED = "claimed";
    public static final String RESULT_META_DATA = "metaData";
    /**
     * The server-supplied signature of an entry; it is compared with hashes computed locally and
     * is also the key stored in hashedCredits.
     */
    public static final String RESULT_HASH = "verifyRedeemHash";
    public static final String STATUS_OK = "ok";

    /**
     * Created on the first sharedInstance call. The public constructor still allows other
     * instances, each with its own service and hash list.
     */
    private static RedeemCreditsChecker instance = null;

    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    private ServiceQueryResultHandler queryResultHandler = new ServiceQueryResultHandler() {
        @SuppressWarnings("ConstantConditions")
        @Override
        public void onComplete(QueryResult queryResult) {

            // The result is turned back into text so ServerUtils.getErrorCode can inspect it; a
            // null resultObject throws NullPointerException here.
            String response = ((JSONObject)queryResult.resultObject).toString();
            ServerUtils.KaPlatformErrorCode error = ServerUtils.getErrorCode(response);
            if (error == ServerUtils.KaPlatformErrorCode.NoError) {
                try {
                    // A missing or non-array "result" throws JSONException, which the catch at the
                    // end handles.
                    JSONArray resultArray = ((JSONObject) queryResult.resultObject).getJSONArray(RESPONSE_RESULT);
                    for (int i = 0; i < resultArray.length(); ++i) {
                        JSONObject result = resultArray.getJSONObject(i);
                        if (result == null) {
                            //please note that "result" field should not be null;
                            return;
                        }

                        // Status comes from the top-level response, so it is the same for every
                        // entry. A non-ok status only logs, in debuggable builds, and moves on to
                        // the next entry.
                        String status   = ((JSONObject) queryResult.resultObject).getString( RESPONSE_STATUS);
                        if (status.equals( STATUS_OK)) {
                            //Check if credit already picked up
                            if (i == 0) {
                                String hash         = result.getString(RESULT_HASH);
                                if (hash == null)
                                    return;

                                String uid          = result.getString(RESULT_UID);
                                if (uid == null)
                                    return;

                                // Both case forms are kept because the signature is accepted
                                // against either form.
                                String uppercaseUid = uid.toUpperCase();
                                String lowercaseUid = uid.toLowerCase();

                                String uidHash;
                                try {
                                     // Any failure of the uid hash ends handling of the whole
                                     // reply without notifying anyone.
                                     uidHash = ServerUtils.md5(lowercaseUid);
                                }catch (Exception e){
                                    return;
                                }

                                if(uidHash == null)
                                    return;

                                // Element order forms the signed input: uid hash, amount, appName,
                                // claimed, metaData, time, type, then the uid itself at index 7.
                                ArrayList<String> hashArray = new ArrayList<>();
                                hashArray.add(uidHash);
                                hashArray.add(result.getString(RESULT_AMOUNT));
                                hashArray.add(result.getString(RESULT_APPNAME));
                                hashArray.add(result.getString(RESULT_CLAIMED));
                                hashArray.add(result.getString(RESULT_META_DATA));
                                hashArray.add(result.getString(RESULT_TIME));
                                hashArray.add(result.getString(RESULT_TYPE));
                                hashArray.add(lowercaseUid);
                                String calculatedLowercaseHash = ServerUtils.md5(hashArray);

                                // Only index 7 changes, so the second hash differs from the first
                                // just in the case of the trailing uid.
                                hashArray.set(7, uppercaseUid);
                                String calculatedUppercaseHash = ServerUtils.md5(hashArray);

                                // A match on either case variant passes.
                                boolean hashesEqual = hash.equals(calculatedLowercaseHash) || hash.equals(calculatedUppercaseHash);
                                if (!hashesEqual) {
                                    if (AppInfo.debuggable()) {
                                        Log.d(TAG, "%s: Checking for credits failed! Error: Hash Mismatch!");
                                    }
                                    return;
                                }

                                final String currentUid = EagerPlayerSettings.getUniqueDeviceIdentifier();
                                if (currentUid == null) {
                                    Log.e(TAG, "UDID NULL");
                                    return;
                                }
                                // The signed uid must equal this device's identifier; lowercasing
                                // both sides makes the comparison case-insensitive.
                                if (!currentUid.toLowerCase().equals(lowercaseUid)) {
                                    if (AppInfo.debuggable()) {
                                        Log.d(TAG, "%s: Checking for credits failed! Error: RESULT_UID Mismatch!");
                                    }
                                    return;
                                }

                                // Holds hashes of credits already delivered, loaded from the file
                                // in check(), so replaying an earlier reply stops here.
                                if (hashedCredits.contains(result.getString(RESULT_HASH))) {
                                    if (AppInfo.debuggable()) {
                                        Log.d(TAG, "%s: Checking for credits failed! Error: Credit already claimed (hash)!");
                                    }
                                    return;
                                }
                            }

                            // A claimed value of "1" returns from the handler, so any remaining
                            // entries are not processed either.
                            String claimed = result.getString(RESULT_CLAIMED);
                            if (claimed.equals("1")) {
                                if (AppInfo.debuggable()) {
                                    Log.d(TAG, "%s: Checking for credits failed! Error: Credit already claimed!");
                                }
                                return;
                            }

                            //Check if credit time is not expired. Only check once...
                            if (i == 0) {
                                // Time is Unix seconds, compared with the current milliseconds
                                // divided by 1000. Because of Math.abs, entries up to 86400 s (24
                                // h) in the past or future pass: 1000 s away passes, while 90000 s
                                // (25 h) returns.
                                long timeModified = Long.parseLong(result.getString(RESULT_TIME));
                                long currentTime = (long) (new Date().getTime() / 1000);
                                long timeExpires = Math.abs(currentTime - timeModified);
                                if (timeExpires > 86400) {
                                    if (AppInfo.debuggable()) {
                                        Log.d(TAG, String.format("%s: Credits expired (%f hrs)",
                                                getClass().getName(),
                                                (float) timeExpires/3600.0f));
                                    }
                                    return;
                                }
                            }

                            // Unknown type text becomes UNKNOWN, which gives an empty message. A
                            // non-numeric amount throws NumberFormatException, which the
                            // JSONException catch below does not cover.
                            RedeemCreditType type = RedeemCreditType.enumValue(result.getString( RESULT_TYPE));
                            int amount = Integer.parseInt(result.getString( RESULT_AMOUNT));

                            RedeemCreditResult redeemCreditResult = new RedeemCreditResult();
                            redeemCreditResult.creditType = type;
                            redeemCreditResult.credit = amount;
                            redeemCreditResult.redeemCreditMessage = RedeemCreditMessageBuilder.getRedeemMessage(type, amount);


                            // Reading the field once means the null check and the call see the
                            // same listener even if setListener runs in between.
                            RedeemCreditsListener listener = RedeemCreditsChecker.this.listener;
                            if (listener != null) {
                                listener.receivedCredits(redeemCreditResult);
                            }

                            // add to list of picked up rewards
                            if (i == 0) {
                                final String hash = result.getString(RESULT_HASH);
                                synchronized (RedeemCreditsChecker.this) {
                                    hashedCredits.add(hash);
                                    startSaving();
                                }
                            }
                            if (AppInfo.debuggable()) {
                                Log.d(TAG, String.format("%s: Checking received(%s : %s)",
                                        getClass().getName(),
                                        type.toString(),
                                        amount));
                            }
                        }else{
                            if (AppInfo.debuggable()) {
                                Log.d(TAG, String.format("%s: Checking for credits failed! Error: %s", getClass().getName(), response));
                            }
                        }
                    }
                }catch (JSONException e){
                    Log.d(TAG, e.getMessage());
                    return;
                }
            }else{
                // If the error code is not NoError, the reply is only logged, and only in
                // debuggable builds.
                if (AppInfo.debuggable()) {
                    Log.d(TAG, String.format("Checking for credits failed! Error: %s", response));
                    return;
                }
            }
        }

        @Override
        public void onError(Throwable error) {
        }

    };

    private RedeemCreditsService service;
    private RedeemCreditsListener listener;
    private Context context;

    /**
     * Replaced as a whole in check() and appended in the handler, both under the instance lock.
     * saveHashedCredits copies it under the lock so the file write does not hold that lock.
     */
    protected ArrayList<String> hashedCredits = new ArrayList<>();
    /**
     * isSaving and isSavingQueued are read and written only inside the synchronized startSaving
     * and finishSaving.
     */
    protected boolean isSaving;
    protected boolean isSavingQueued;
    private Handler mainHandler = null;

    public RedeemCreditsChecker() {
        service = new RedeemCreditsService();
        service.resultHandler = queryResultHandler;
    }

    public static RedeemCreditsChecker sharedInstance() {
        if (instance == null) {
            instance = new RedeemCreditsChecker();
        }

        return instance;
    }

    /**
     * Loading finishes before the service starts, so the duplicate check sees saved hashes; it
     * needs a context set first.
     */
    public void check() {
        handlerThread.doRunnable(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> loaded = loadHashedCredits();
                synchronized (RedeemCreditsChecker.this) {
                    hashedCredits = loaded;
                }
                service.executeOnBackground();
            }
        });
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setListener(RedeemCreditsListener listener) {
        this.listener = listener;
    }

    public interface RedeemCreditsListener {
        void receivedCredits(RedeemCreditResult result);
    }

    private Handler getMainHandler() {
        if (mainHandler == null) {
            // Created on first use from the context's main looper, so it also needs setContext to
            // have been called.
            mainHandler = new Handler(context.getMainLooper());
        }

        return mainHandler;
    }

    /**
     * Runs on the thread started by startSaving. It writes a snapshot, then posts finishSaving to
     * the main thread to release the save slot.
     */
    private void saveHashedCredits() {
        ArrayList<String> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(hashedCredits);
        }
        ObjectSerializer.serialize(context, snapshot, FILENAME);

        Runnable finish = new Runnable() {
            @Override
            public void run() {
                finishSaving();
            }
        };

        getMainHandler().post(finish);
    }

    @SuppressWarnings("unchecked")
    private ArrayList<String> loadHashedCredits() {
        Object hashedCreditsSerializeable = ObjectDeserializer.deserialize(context, FILENAME);
        ArrayList<String> loadedCredits;
        // With nothing deserialized, the file is deleted and an empty list is used.
        if (hashedCreditsSerializeable == null) {
            context.deleteFile(FILENAME);
            loadedCredits = new ArrayList<>();
        } else {
            loadedCredits = (ArrayList<String>) hashedCreditsSerializeable;
        }

        return loadedCredits;
    }

    /**
     * Coalesces saves. If a save is running, further requests only set the queued flag. For
     * example, two requests during save A lead to exactly one more save, and its snapshot includes
     * both new hashes.
     */
    private synchronized void startSaving() {
        if (!isSaving) {
            isSaving = true;
            Runnable save = new Runnable() {
                @Override
                public void run() {
                    saveHashedCredits();
                }
            };
            new Thread(save).start();
        } else {
            isSavingQueued = true;
        }
    }

    private synchronized void finishSaving() {
        isSaving = false;

        // A queued request starts a fresh save, which copies the list as it is at that moment.
        if (isSavingQueued) {
            isSavingQueued = false;
            startSaving();
        }
    }
}
