package com.galdelia.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.galdelia.android.store.GaldeliaDatasource;
import com.galdelia.android.userprofile.UserProfileManager;
import com.galdelia.android.utils.AppSetIdProvider;

import org.json.JSONObject;

import java.util.UUID;

/**
 * Galdelia analytics client. connect starts the user profile (sessions, purchases and ad revenue,
 * kept on the device by UserProfileManager) and gives the install its analytics installation id.
 * While the user is opted out nothing is recorded. Events are written to the log with the
 * profile's current values; there is no Galdelia server in this build.
 */
public class GaldeliaSDK {

    private static final String TAG = "GaldeliaSDK";
    /**
     * IAB TCF v2 key written by the CMP: one character per purpose, '1' = consent.
     */
    private static final String IABTCF_PURPOSE_CONSENTS = "IABTCF_PurposeConsents";

    public enum AppStoreType {
        googleplay
    }

    private static GaldeliaSDK instance;

    private final Context context;
    private final GaldeliaDatasource datasource;
    private String apiKey;
    private AppStoreType appStore = AppStoreType.googleplay;
    private UserProfileManager userProfileManager;
    private volatile String appSetId;
    private boolean appSetIdRequested;

    private GaldeliaSDK(Context context, String apiKey) {
        this.context = context.getApplicationContext();
        this.apiKey = apiKey;
        this.datasource = new GaldeliaDatasource(this.context);
    }

    /**
     * One client per process; a later call with another key switches the key.
     */
    public static synchronized GaldeliaSDK getInstance(Context context, String apiKey) {
        if (instance == null) {
            instance = new GaldeliaSDK(context, apiKey);
        } else if (apiKey != null) {
            instance.apiKey = apiKey;
        }
        return instance;
    }

    public void setAppStore(AppStoreType appStore) {
        this.appStore = appStore;
    }

    public void optIn() {
        datasource.setOptedOut(false);
    }

    public void optOut() {
        datasource.setOptedOut(true);
    }

    /**
     * Takes the opt-in choice from the CMP's stored consent (purpose 1, "store and access
     * information on a device"). Without a stored CMP answer the current choice stays.
     */
    public void optInOutUsingCMP() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String purposeConsents = preferences.getString(IABTCF_PURPOSE_CONSENTS, "");
        if (purposeConsents == null || purposeConsents.isEmpty()) {
            return;
        }
        if (purposeConsents.charAt(0) == '1') {
            optIn();
        } else {
            optOut();
        }
    }

    /**
     * Starts the session tracking of the user profile and creates the installation id. Does
     * nothing while opted out; calling it again is harmless.
     */
    public synchronized void connect() {
        if (datasource.isOptedOut()) {
            return;
        }
        if (datasource.getInstallationId() == null) {
            datasource.setInstallationId(UUID.randomUUID().toString());
        }
        if (userProfileManager == null) {
            userProfileManager = UserProfileManager.getInstance(context, datasource);
        }
        if (!appSetIdRequested) {
            appSetIdRequested = true;
            // AppSetIdProvider waits up to two seconds for Play services: never on this thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    appSetId = new AppSetIdProvider(context).getAppSetId();
                }
            }, "GaldeliaAppSetId").start();
        }
    }

    /**
     * Null until connect has run.
     */
    public String getAnalyticsInstallationId() {
        return datasource.getInstallationId();
    }

    public void eventWithName(String eventName) {
        if (!isRecording()) {
            return;
        }
        Log.d(TAG, "event " + eventName + " " + describe());
    }

    /**
     * Records the impression's revenue ("revenue", in USD) under its "network_name".
     */
    public void eventAdImpression(String source, JSONObject impressionData) {
        if (!isRecording() || impressionData == null) {
            return;
        }
        String network = impressionData.optString("network_name", source);
        double revenue = impressionData.optDouble("revenue", 0);
        if (!Double.isNaN(revenue)) {
            userProfileManager.recordILRDRevenue(network, revenue);
        }
        Log.d(TAG, "ad impression " + source + " " + impressionData);
    }

    public void eventAdImpressionAppLovin(JSONObject impressionData) {
        eventAdImpression("applovin", impressionData);
    }

    public void transaction(String productId, String currency, int quantity, double unitPrice,
                            String transactionId, String receiptSignature) {
        if (!isRecording()) {
            return;
        }
        userProfileManager.recordIAPTransaction(productId, currency, unitPrice * quantity);
        Log.d(TAG, "transaction " + productId + " " + quantity + " x " + unitPrice + " " + currency + " " + transactionId);
    }

    private synchronized boolean isRecording() {
        return userProfileManager != null && !datasource.isOptedOut();
    }

    private String describe() {
        return "store=" + appStore + " installation=" + datasource.getInstallationId()
                + " appSetId=" + appSetId + " profile=" + userProfileManager.getScalarProfileMap();
    }
}
