package com.alvolor.sharedlibs.kaAnalytics.analyticsNetwork;

import android.app.Activity;
import android.content.Context;

import com.alvolor.sharedlibs.R;
import com.alvolor.sharedlibs.android.lib.appinfo.AppInfo;
import com.alvolor.sharedlibs.kaAnalytics.KaAnalyticsNetwork;
import com.alvolor.sharedlibs.kaAnalytics.KaAnalyticsNetworkConfigData;
import com.alvolor.sharedlibs.kaAnalytics.KaAnalyticsNetworkType;
import com.alvolor.sharedlibs.kaAnalytics.KaEvent;
import com.alvolor.sharedlibs.userConsent.KaUserConsent;
import com.alvolor.sharedlibs.utils.Log;
import com.galdelia.android.GaldeliaSDK;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class KaGaldeliaAnalyticsNetwork extends KaAnalyticsNetwork implements KaUserConsent {

    public static final String GALDELIA_EVENT_NAME_RETENTION = "Retention_Day";
    public static final String GALDELIA_PARAMETER_RETENTION_DAY_IDENTIFIER = "retention_day_identifier";
    // Galdelia event names
    public static final String GALDELIA_EVENT_PURCHASE_ATTEMPT = "purchase_attempt";
    public static final String GALDELIA_EVENT_PURCHASE_SUCCESS = "purchase_success";
    public static final String GALDELIA_EVENT_SUBSCRIPTION_SUCCESS = "subscription_success";
    public static final String GALDELIA_EVENT_SUBSCRIPTION_ATTEMPT = "subscription_attempt";
    private static String[] deviceParameterNames = new String[]{
            "ip_address",
            "advertising_id",
            "developer_device_id",
            "limit_ad_tracking",
            "referrer",
            "platform",
            "os_version",
            "device_model",
            "device_brand",
            "connection_type"
    };
    private String installationId;
    private Context context;
    private boolean isConsentManaged;
    private boolean isConsentGiven;

    public KaGaldeliaAnalyticsNetwork(KaAnalyticsNetworkConfigData networkData,
                                    Context context,
                                    boolean isConsentManaged,
                                    boolean isConsentGiven) {
        networkName = networkData.networkName;
        isNetworkEnabled = networkData.isNetworkEnabled;
        releaseApiKey = networkData.releaseKey;
        networkType = KaAnalyticsNetworkType.ANALYTICS_NETWORK_GALDELIA;
        this.context = context;
        this.isConsentManaged = isConsentManaged;
        this.isConsentGiven = isConsentGiven;

        // Galdelia is initialized at construction and again on every onResume, but only while
        // enabled.
        if (isNetworkEnabled)
            initializeGaldelia(context);
    }

    @Override
    public void onResume(Activity activity) {
        if (isNetworkEnabled) {
            initializeGaldelia(activity);
        }
    }

    @Override
    public void updateUserDidProvideConsent(boolean userDidProvideConsent) {
        // Runs regardless of isNetworkEnabled.
        GaldeliaSDK instance = GaldeliaSDK.getInstance(context, releaseApiKey);
        if (userDidProvideConsent) {
            instance.optIn();
        } else {
            instance.optOut();
        }
    }

    /**
     * Sets up the Galdelia SDK, connects it and stores its analytics installation id.
     *
     * @param context required for initialization
     */
    private void initializeGaldelia(Context context) {
        // Sets the store, optionally hands consent to the CMP, then connects; the installation id
        // is read only after connect.
        GaldeliaSDK galdelia = GaldeliaSDK.getInstance(context, releaseApiKey);
        galdelia.setAppStore(GaldeliaSDK.AppStoreType.googleplay);
        //When both consent flags are set, let Galdelia read consent through the CMP
        if (isConsentManaged && isConsentGiven)
            galdelia.optInOutUsingCMP();
        galdelia.connect();

        // This may be null or empty; getGaldeliaAnalyticsInstallationId asks the SDK again in that
        // case.
        this.installationId = galdelia.getAnalyticsInstallationId();
    }

    @Override
    public void doSomethingWithEvent(KaEvent event) {

    }


    public void handleImpression(JSONObject impressionData) {
        GaldeliaSDK instance = GaldeliaSDK.getInstance(context, releaseApiKey);
        // The impression is reported with "applovin" as its source.
        instance.eventAdImpression("applovin", impressionData);
    }

    private void setConsentFlags(boolean isConsentManaged, boolean isConsentGiven) {
        this.isConsentManaged = isConsentManaged;
        this.isConsentGiven = isConsentGiven;
    }

    public String getGaldeliaAnalyticsInstallationId() {
        if (this.installationId == null || this.installationId.isEmpty()) {
            GaldeliaSDK galdeliaSDK = GaldeliaSDK.getInstance(context, releaseApiKey);
            this.installationId = galdeliaSDK.getAnalyticsInstallationId();
        }
        return this.installationId;
    }

    /**
     * Sends the named event to Galdelia; in debuggable builds it is only written to the log.
     *
     * @param eventName the name of the event to send
     */
    private void logGaldeliaEvent(String eventName) {
        // Debuggable builds only write the event name to the log and never send it to Galdelia.
        if (AppInfo.debuggable()) {
            Log.e("GaldeliaLogging", "event_name: " + eventName);
            return;
        }

        GaldeliaSDK galdeliaSDK = GaldeliaSDK.getInstance(context, releaseApiKey);

        galdeliaSDK.eventWithName(eventName);
    }

    /**
     * This is for logging to Galdelia on the specified event and parameters.
     *
     * @param event : This includes the event name and the list of parameters required by Galdelia.
     */
    @Override
    public void logEvent(KaEvent event) {
        // No isNetworkEnabled check is made here, so filtering relies on the caller.
        HashMap dataObject = event.getMetricsData();
        String eventName = event.evntName;
        switch (eventName) {

            // All six values must be Strings, and quantity and unit_price must parse; for example
            // "2" and "0.99" become 2 and 0.99. A missing value throws. This path calls Galdelia
            // directly, so it is sent even in debuggable builds.
            case GALDELIA_EVENT_PURCHASE_SUCCESS:
                String productID = (String) dataObject.get("product_id");
                String currencyCode = (String) dataObject.get("currency");
                String quantity = (String) dataObject.get("quantity");
                String unitPrice = (String) dataObject.get("unit_price");
                String transactionID = (String) dataObject.get("purchase_data");
                String receiptSignature = (String) dataObject.get("data_signature");

                int quantityNum = Integer.parseInt(quantity);
                double unitPriceNum = Double.parseDouble(unitPrice);

                GaldeliaSDK galdeliaSDK = GaldeliaSDK.getInstance(context, releaseApiKey);
                galdeliaSDK.transaction(productID, currencyCode, quantityNum, unitPriceNum, transactionID,
                        receiptSignature);
                break;

            // The day id is parsed as an int and formatted into the string resource with
            // Locale.ENGLISH, so the digits stay ASCII whatever the device locale.
            case GALDELIA_EVENT_NAME_RETENTION:
                String retentionDayIdentifier = (String) dataObject.get(GALDELIA_PARAMETER_RETENTION_DAY_IDENTIFIER);
                int retentionDayID = Integer.parseInt(retentionDayIdentifier);

                String eventRetentionDay = context.getResources().getString(R.string.event_retention_milestone);

                eventRetentionDay = String.format(Locale.ENGLISH, eventRetentionDay, retentionDayID);
                logGaldeliaEvent(eventRetentionDay);
                break;

            default:
                logGaldeliaEvent(event.evntName);
        }
    }

    @Override
    public void logScreenDidAppear(String screenName) {

    }

    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    public void logImpression(JSONObject royalityData) {
        GaldeliaSDK galdeliaSDK = GaldeliaSDK.getInstance(context, releaseApiKey);
        galdeliaSDK.eventAdImpressionAppLovin(royalityData);
    }

    /**
     * Stores the new consent flags, then reinitializes so the CMP opt-in decision is made again.
     * Only runs when enabled.
     */
    public void onConfigUpdate(boolean isConsentManaged, boolean isConsentGiven) {
        if (isNetworkEnabled) {
            setConsentFlags(isConsentManaged, isConsentGiven);
            initializeGaldelia(context);
        }
    }

    /**
     * Reinitializes without checking isNetworkEnabled.
     */
    public void reInitializeGaldeliaAfterConsent(Activity activity) {
        initializeGaldelia(activity);
    }
}
