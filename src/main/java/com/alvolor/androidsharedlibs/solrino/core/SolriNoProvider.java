package com.alvolor.androidsharedlibs.solrino.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.alvolor.androidsharedlibs.kauserconsent.KaUserConsentDatasource;
import com.alvolor.androidsharedlibs.solrino.DebugLogType;
import com.alvolor.androidsharedlibs.solrino.RevenueData;

import java.util.HashMap;

/**
 * One ad network provider of one ad type (see kooAdType). A provider reports what happens to its
 * ads through the listener given in setListener.
 */
public interface SolriNoProvider {

    void onCreate(Activity activity, Bundle savedInstanceState, HashMap initializationData);

    void onDestroy(Activity activity, boolean finishing);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void onAppNewSession();

    void cancelAd();

    void presentAd(Activity activity);

    void initializeAdProvider(Activity activity);

    boolean isReadyToPresentAd();

    void startPreloadingAds();

    void stopPreloadingAds();

    void updateData(HashMap data);

    void updateWithTimeInterval(long millisInterval);

    String identifier();

    boolean isEnabled();

    boolean isInitialized();

    int lowestSupportedSystemVersion();

    String name();

    int priority();

    KooAdType kooAdType();

    double eventValue();

    HashMap getCustomData();

    HashMap<String, Object> hashMapValue();

    void setDatasource(@Nullable KaUserConsentDatasource datasource);

    void setActivity(Activity activity);

    void setListener(SolriNoProviderListenerOptional listener);

    void setContext(Context context);

    void setCustomData(HashMap customData);

    String sdkVersion();

    String getNetworkName();

    float getAdFillTime();

    float getAdWaitTime();

    double getActualCPM();

    String getPlacementId();

    void setNoFillRetryMultiplier(int noFillRetryMultiplier);

    /**
     * What a provider reports about the ads it presents.
     */
    interface SolriNoProviderListener {
        void didAttemptToPresentAdWithInformation(SolriNoProvider provider, HashMap<String, Object> information);

        void didClickAdWithInformation(SolriNoProvider provider);

        void didDismissAdWithInformation(SolriNoProvider provider, HashMap<String, Object> information);

        void didFailToPresentAdWithInformation(SolriNoProvider provider, HashMap<String, Object> information, String errorMessage);

        void didPresentAdWithInformation(SolriNoProvider provider, HashMap<String, Object> information);

        void onAdRevenue(SolriNoProvider provider, String adUnit, RevenueData revenueData);
    }

    /**
     * Adds preloading, rewards and debug logs to what a provider reports.
     */
    interface SolriNoProviderListenerOptional extends SolriNoProviderListener {
        void debugLog(DebugLogType type, String message);

        void didFailToPreloadAdWithInformation(SolriNoProvider provider, @Nullable String informationError);

        void didGiveRewardWithInformation(SolriNoProvider provider, HashMap<String, Object> information, double revenueInUSD);

        void didPreloadAdWithInformation(SolriNoProvider provider, HashMap<String, Object> information);
    }
}
