/*
 * Reports game events to deltaDNA. The constructor copies the network config and initializes the
 * SDK once with the debug or release key; onCreate then starts the SDK and onDestroy stops it.
 * logEvent logs the event name at once but does its translation on a handler thread. There each
 * event is cast to KaEventWithDeltaDNA and turned into one of three things: a plain event with
 * metric params, a purchase transaction, or an ad impression followed by an ad event. A consent
 * withdrawal asks the SDK to forget the user.
 */
package com.alvolor.sharedlibs.kaAnalytics.analyticsNetwork;

import android.app.Activity;
import android.app.Application;

import com.deltadna.android.sdk.DDNA;
import com.deltadna.android.sdk.Event;
import com.deltadna.android.sdk.Product;
import com.deltadna.android.sdk.Transaction;
import com.deltadna.android.sdk.helpers.Settings;
import com.alvolor.sharedlibs.kaAnalytics.KaAnalyticsNetwork;
import com.alvolor.sharedlibs.kaAnalytics.KaAnalyticsNetworkConfigData;
import com.alvolor.sharedlibs.kaAnalytics.KaAnalyticsNetworkType;
import com.alvolor.sharedlibs.kaAnalytics.KaEvent;
import com.alvolor.sharedlibs.kaAnalytics.KaEventWithDeltaDNA;
import com.alvolor.sharedlibs.userConsent.KaUserConsent;
import com.alvolor.sharedlibs.utils.KaHandlerThread;
import com.alvolor.sharedlibs.utils.Log;

import java.util.Set;

public class KaDeltaDNAAnalyticsNetwork extends KaAnalyticsNetwork implements KaUserConsent
{
    /**
     * Worker that logEvent hands each event's translation and recording to through doRunnable.
     */
    KaHandlerThread handlerThread;
    /**
     * List of reserved key values. If the key is one of these values, it will be prefixed by "dd_"
     */
    private static final String reservedKeys[] = { "source", "type", "network", "value", "profile", "trigger", "name" };

    /**
     * The config fields must be copied before initDeltaDNA runs, because it reads
     * isNetworkEnabled.
     */
    public KaDeltaDNAAnalyticsNetwork(KaAnalyticsNetworkConfigData config, boolean isDebugBuild, Application app)
    {
        handlerThread = new KaHandlerThread("DeltaDNAThread");
        this.networkName = config.networkName;
        this.isNetworkEnabled = config.isNetworkEnabled;
        this.debugApiKey = config.debugKey;
        this.releaseApiKey = config.releaseKey;
        this.networkType = KaAnalyticsNetworkType.ANALYTICS_NETWORK_DELTADNA;
        this.configurationValue3 = config.configurationValue3;
        this.configurationValue4 = config.configurationValue4;

        // The build type picks the key, and the same flag turns on the SDK's debug mode.
        if (isDebugBuild)
        {
            initDeltaDNA(this.debugApiKey, this.configurationValue3, this.configurationValue4, app, true);
        }
        else
        {
            initDeltaDNA(this.releaseApiKey, this.configurationValue3, this.configurationValue4, app, false);
        }
    }

    /**
     * Prefix reserved keys with "dd_".
     * @param key The key to process
     * @return The modified key
     */
    private String prefixReservedKey(String key)
    {
        // The match is exact and case-sensitive: "value" becomes "dd_value", but "Value" stays as
        // it is.
        for (String reservedKey: reservedKeys)
        {
            if (key.equals(reservedKey))
            {
                return "dd_" + key;
            }
        }
        return key;
    }


    /**
     * Convert the first letter to lower case
     * @param inputString The original string
     * @return The string with the first letter in lower case
     */
    private String lowercaseFirstLetter(String inputString)
    {
        // The input must be non-empty, since c[0] is read; "Ad_Video_Success" becomes
        // "ad_Video_Success".
        char[] c = inputString.toCharArray();
        c[0] = Character.toLowerCase(c[0]);
        return new String(c);
    }

    private void initDeltaDNA(final String apiKey, final String configurationValue3, final String configurationValue4, final Application app, final boolean debugMode)
    {
        // In this class isInitialized is set only when the network is enabled, so a disabled
        // network is never initialized, and repeat calls after a success do nothing.
        if (isInitialized)
            return;

        if (isNetworkEnabled)
        {
            // Fixed string reported to the SDK as the client version.
            final String sdkVersion = "1.02.07.15";
            DDNA.initialise(new DDNA.Configuration(app, apiKey, configurationValue3, configurationValue4)
                    .clientVersion(sdkVersion)
                    .withSettings(new DDNA.SettingsModifier()
                    {
                        @Override
                        public void modify(Settings settings)
                        {
                            settings.setDebugMode(debugMode);
                        }
                    }));
            isInitialized = true;
        }
    }

    @Override
    public void logEvent(final KaEvent kaEvent)
    {
        // Logged on the caller's thread, before the work is queued.
        Log.d("DDNA", "logEvent: " + kaEvent.evntName);

        handlerThread.doRunnable(new Runnable()
        {
            @Override
            public void run()
            {
                // The cast runs inside the runnable, so an event of another KaEvent type throws
                // there rather than in the caller.
                KaEventWithDeltaDNA devent = (KaEventWithDeltaDNA) kaEvent;
                KaEventWithDeltaDNA.DeltaDNAEventType eventType = devent.getDeltaDNAEventType();

                // Built for every type; the transaction case never records it, and the ads case
                // may replace it.
                Event event = new Event(lowercaseFirstLetter(kaEvent.evntName));
                Log.d("DDNA", "event: " + lowercaseFirstLetter(kaEvent.evntName));

                switch (eventType)
                {
                    case DELTA_DNA_EVENT_TYPE_REGULAR:
                        // for each metric passed, report the event
                        for (String origKey : (Set<String>) devent.getMetricsData().keySet())
                        {
                            String key = prefixReservedKey(origKey);
                            Log.d("DDNA", "key: " + key);
                            // Checked after prefixing. These two keys must hold numeric strings,
                            // which are parsed to int; every other value is passed as stored.
                            if (key.equals("hc_bal") || key.equals("hc_amt"))
                                event.putParam(key, Integer.parseInt((String) devent.getMetricsData().get(origKey)));
                            else
                                event.putParam(key,devent.getMetricsData().get(origKey));
                        }
                        break;
                    case DELTA_DNA_EVENT_TYPE_TRANSACTION:
                        // log the digital purchase
                        Product product = new Product().addVirtualCurrency(devent.virtualCurrencyName, "PREMIUM_GRIND", devent.virtualCurrencyAmount);
                        // The price is converted to whole cents by rounding, e.g. 2.50
                        // becomes 250.
                        Product realCurrency = new Product().setRealCurrency("USD", (int) Math.round(devent.productPrice * 100));
                        // Recorded here through its own Transaction object, which is why the
                        // shared record step below skips this type.
                        Transaction transaction = new Transaction(devent.productDisplayName, "PURCHASE", product, realCurrency);
                        // Order id, signed receipt and signature all come from the purchase
                        // result, so purchaseResult must be non-null for this type.
                        transaction.setId(devent.purchaseResult.orderId);
                        transaction.setServer("GOOGLE");
                        transaction.setProductId(devent.productId);
                        transaction.setReceipt(devent.purchaseResult.signedData);
                        transaction.putParam("transactionReceiptSignature", devent.purchaseResult.signature);
                        DDNA.instance().recordEvent(transaction);
                        break;
                    case DELTA_DNA_EVENT_TYPE_ADS:
                        // first report an impression event, for every ad event
                        Event adImpression = new Event("adImpression");
                        adImpression.putParam("adCompletionStatus", "COMPLETED");
                        adImpression.putParam("adProvider", devent.adNetworkName);
                        adImpression.putParam("placementId", devent.adPlacementId);
                        adImpression.putParam("placementName", devent.adPointShown);
                        adImpression.putParam("placementType", devent.adType);
                        DDNA.instance().recordEvent(adImpression);

                        // then proceed to report the actual event that occured
                        if (kaEvent.evntName.equals("Ad_Interstitial_Success") || devent.evntName.equals("Ad_Video_Success"))
                        {
                            // Interstitial and video successes replace the lowercased-name event
                            // with adClosed, and a banner success uses adShow. Any other ad name
                            // keeps the original event.
                            event = new Event("adClosed");
                            event.putParam("adEcpm", devent.adCPM);
                            event.putParam("adClicked", devent.wasAdClicked);
                            event.putParam("adLeftApplication", devent.wasAdClicked);
                        }
                        else if (kaEvent.evntName.equals("Ad_Banner_Success"))
                        {
                            event = new Event("adShow");
                            event.putParam("adPoint", devent.adPointShown);
                        }
                        // These params go on whichever event was chosen above.
                        event.putParam("adProvider", devent.adProviderName);
                        event.putParam("adProviderVersion", devent.adProviderVersion);
                        event.putParam("adSdkVersion", devent.adProviderVersion);
                        event.putParam("adStatus", devent.adStatus);
                        event.putParam("adType", devent.adType);
                        break;
                    default:
                        break;
                }
                // igore transaction events, they are sent already
                if (eventType != KaEventWithDeltaDNA.DeltaDNAEventType.DELTA_DNA_EVENT_TYPE_TRANSACTION)
                {
                    Log.d("DDNA", "recordEvent");
                    DDNA.instance().recordEvent(event);
                }

            }
        });
    }

    @Override
    public void onCreate(Activity activity)
    {
        // Starts the SDK only if it is not already running, so repeated onCreate calls don't
        // restart it.
        if (DDNA.instance().isStarted() == false)
            DDNA.instance().startSdk();
    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity)
    {
        // Stops the SDK; a later onCreate starts it again through the isStarted check.
        DDNA.instance().stopSdk();
    }

    @Override
    public void updateUserDidProvideConsent(boolean didProvideConsent)
    {
        // Only a withdrawal acts; granting consent changes nothing here.
        if (didProvideConsent == false)
        {
            if (DDNA.instance() != null)
                DDNA.instance().forgetMe();
        }
    }

    /**
     * No extra per-event handling for this network.
     */
    @Override
    public void doSomethingWithEvent(KaEvent kaEvent)
    {
    }

    @Override
    public void logScreenDidAppear(String name) {
    }
}
