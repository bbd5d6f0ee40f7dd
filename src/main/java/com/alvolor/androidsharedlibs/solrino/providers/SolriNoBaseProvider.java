/*
 * Base ad provider whose timing logic decides when to call requestAd, driven by repeated
 * updateWithTimeInterval calls carrying elapsed milliseconds. Nothing advances until
 * initializeAdProvider sets the initialized flag and startPreloadingAds enables preloading.
 * requestAd, presentAd, destroyAd and most lifecycle callbacks are empty hooks here. Providers
 * sort by descending CPM through compareTo.
 */
package com.alvolor.androidsharedlibs.solrino.providers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.alvolor.androidsharedlibs.kauserconsent.KaUserConsentDatasource;
import com.alvolor.androidsharedlibs.solrino.core.KooAdType;
import com.alvolor.androidsharedlibs.solrino.core.SolriNoProvider;

import adtiming.AdTimingHelper;

import java.util.HashMap;

public class SolriNoBaseProvider implements SolriNoProvider, Comparable<SolriNoBaseProvider>{
protected static final String SKIPPED_REWARDED_VIDEO = "Skipped watching rewarded video";
    protected static final String NOT_READY_TO_PRESENT = "Not ready to present Ad";
    protected static final String DETAILS = "details";

    protected Activity mActivity;
    protected SolriNoProviderListenerOptional solriNoProviderListener;
    protected boolean didFailToFetchAd;
    protected String configurationValue1;
    protected String configurationValue2;
    protected String conFigurationValue3;
    protected boolean canRequestAds;
    protected HashMap customData;
    /**
     * Per-impression value: getActualCPM multiplies it by 1000 and getCPMCents by a further 100,
     * so 0.002 becomes a CPM of 2.0 and 200 cents.
     */
    protected double eventValue = 0;
    protected Context mContext;
    protected boolean isAdPreloadingEnabled;
    protected boolean isInitialized;
    protected KaUserConsentDatasource userConsentDatasource;
    /**
     * Milliseconds since the last request; grows only on ticks after a request and is zeroed by
     * each new one.
     */
    protected double elapsedTimeSinceLastFetch;
    /**
     * Milliseconds the provider has been ready; any tick that finds it not ready resets this to
     * zero.
     */
    protected double elapsedTimeSinceAdReady;
    /**
     * Total milliseconds accumulated since initialization, compared against readyToPresentDelay in
     * seconds.
     */
    double elapsedTime;
    double baseNoFillRetryDelay;
    double readyToPresentDelay;
    double showAdRefillDelay;
    /**
     * Minutes a ready state may last before the ad is destroyed and requested again; only positive
     * values enable expiry, so the default -1 never expires.
     */
    int readyExpiryMinutes;
    boolean enabled;
    boolean autoRequestAds;
    /**
     * Latched to true by isReadyToPresentAd once the ready delay has passed; nothing in this class
     * sets it back to false.
     */
    boolean readyToPresent;
    /**
     * Set by the first request made from a tick and never cleared here, so later ticks take the
     * retry or refill path.
     */
    boolean adRequested;
    String identifier;
    int priority;
    int lowestSupportedSystemVersion;
    int noFillRetryMultiplier = 1;
    String[] countries;
    String providerName;

    public SolriNoBaseProvider () {
        isAdPreloadingEnabled = false;
        customData = new HashMap();

        isInitialized = false;
        identifier = "ads.null";
        enabled = true;
        lowestSupportedSystemVersion = 11;
        providerName = "TestProviderName";
        showAdRefillDelay = 0;
        readyToPresentDelay = 0;

        setCanRequestAds(true);
        didFailToFetchAd = false;
        elapsedTime = 0;
        elapsedTimeSinceLastFetch=0;
        readyToPresent=false;
        adRequested = false;
        baseNoFillRetryDelay = 0;
        autoRequestAds = true;
        readyExpiryMinutes = -1;
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState, HashMap initializationData) {

    }

    @Override
    public void onDestroy(Activity activity, boolean finishing) {

    }

    @Override
    public void onPause(Activity activity) {
    }

    protected boolean isDisabledCountry(){
        return false;
    }
    @Override
    public void onAppNewSession() {

    }

    @Override
    public void onResume(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void cancelAd() {

    }

    @Override
    public void presentAd(Activity activity) {

    }

    @Override
    public void initializeAdProvider(Activity activity) {
        isInitialized = true;
    }

    /**
     * Readiness here is only a startup delay: with readyToPresentDelay 5 this returns false until
     * elapsedTime reaches 5000 ms, then latches readyToPresent so later calls skip the time check;
     * a delay of 0 is ready on the first call.
     */
    @Override
    public boolean isReadyToPresentAd() {
        if (!this.readyToPresent){
            if (this.elapsedTime < this.readyToPresentDelay * 1000){
                return false;
            }
            this.readyToPresent = true;
        }
        return true;
    }

    @Override
    public void stopPreloadingAds() {
        isAdPreloadingEnabled = false;
    }

    @Override
    public void updateData(HashMap data) {

    }

    @Override
    public void updateWithTimeInterval(long millisInterval) {
        // Ticks before initialization are dropped, so elapsedTime counts only from
        // initializeAdProvider onward.
        if (isInitialized) {
            elapsedTime += millisInterval;
            if (isAdPreloadingEnabled && enabled) {
                // Readiness is checked first; while ready and not expired the tick ends here, so
                // no request is made.
                if (isReadyToPresentAd()) {
                    elapsedTimeSinceAdReady += millisInterval;
                    if (readyExpiryMinutes > 0 && elapsedTimeSinceAdReady > readyExpiryMinutes * 60000){
                        destroyAd();
                        // After destroying the expired ad, reopening the gate lets this same tick
                        // fall through to reset the ready timer and run the request logic.
                        setCanRequestAds(true);
                    }
                    else {
                        return;
                    }
                }
                elapsedTimeSinceAdReady = 0;

                // Once a request exists, time since that fetch accumulates and one of the two
                // delay handlers below decides whether to request again.
                if (adRequested) {
                    elapsedTimeSinceLastFetch += millisInterval;
                } else if (isCanRequestAds() && readyToPresent) {
                    requestAd();
                    elapsedTimeSinceLastFetch = 0;
                    adRequested = true;
                    return;
                } else {
                    return;
                }

                // didFailToFetchAd chooses the no-fill backoff over the normal refill delay; this
                // class only initializes it to false.
                if (didFailToFetchAd) {
                    handleNoFillRetryDelay();
                } else {
                    handleOnShowAdRefillDelay(millisInterval);
                }
            }
        }

    }

    /**
     * A base delay of 10 seconds with multiplier 2 gives 20000 ms, so a request fires on the first
     * tick where the fetch timer strictly exceeds that, and the timer restarts.
     */
    protected void handleNoFillRetryDelay() {
        double delay = getNoFillRetryDelay();
        if (elapsedTimeSinceLastFetch > delay && isCanRequestAds()) {
            requestAd();
            elapsedTimeSinceLastFetch = 0; // reset elapsed time after a request.
        }
    }

    /**
     * With showAdRefillDelay at its default of 0, any positive time since the fetch passes, so
     * each tick requests again while the gate is open.
     */
    protected void handleOnShowAdRefillDelay(long millisInterval){
        if (elapsedTimeSinceLastFetch > (showAdRefillDelay * 1000) && isCanRequestAds()) {
            requestAd();
            elapsedTimeSinceLastFetch = 0; // reset elapsed time after a request.
        }
    }

    public void destroyAd() {

    }

    @Override
    public String identifier() {
        return identifier;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean isInitialized() {
        return isInitialized;
    }

    @Override
    public int lowestSupportedSystemVersion() {
        return lowestSupportedSystemVersion;
    }

    @Override
    public String name() {
        return providerName;
    }

    @Override
    public int priority() {
        return priority;
    }

    @Override
    public KooAdType kooAdType() {
        return KooAdType.KooAdTypeUnset;
    }

    @Override
    public double eventValue(){
        return eventValue;
    }
    public double getCPMCents(){
        return getActualCPM() * 100.0;
    }

    @Override
    public HashMap getCustomData() {
        return customData;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Arguments are compared in reverse, so sorting puts the highest CPM first: 200 cents sorts
     * before 150 cents.
     */
    @Override
    public int compareTo(SolriNoBaseProvider solriNoBaseProvider) {
        return Double.compare(solriNoBaseProvider.getCPMCents(), getCPMCents());
    }

    @Override
    public HashMap<String, Object> hashMapValue() {
        return null;
    }

    @Override
    public void setDatasource(@Nullable KaUserConsentDatasource datasource) {
        userConsentDatasource = datasource;
    }

    @Override
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void setListener(SolriNoProviderListenerOptional listener) {
        solriNoProviderListener = listener;
    }

    public void setConfigurationValue1(String configurationValue1) {
        this.configurationValue1 = configurationValue1;
    }

    @Override
    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    public void setCustomData(HashMap customData) {
        this.customData = customData;
    }

    @Override
    public String sdkVersion() {
        return "";
    }

    @Override
    public String getNetworkName() {
        return null;
    }

    @Override
    public float getAdFillTime() {
        return AdTimingHelper.getAdFillTime(this);
    }

    @Override
    public float getAdWaitTime() {
        return AdTimingHelper.getAdWaitTime(this);
    }

    @Override
    public double getActualCPM() {
        return eventValue() * 1000;
    }

    @Override
    public String getPlacementId() {
        return null;
    }

    @Override
    public void setNoFillRetryMultiplier(int noFillRetryMultiplier) {
        this.noFillRetryMultiplier = noFillRetryMultiplier;
    }

    @Override
    public void startPreloadingAds() {
        isAdPreloadingEnabled = true;
    }

    public void requestAd() {
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isCanRequestAds() {
        return canRequestAds;
    }

    public void setCanRequestAds(boolean canRequestAds) {
        this.canRequestAds = canRequestAds;
    }

    public String getConfigurationValue1() {
        return configurationValue1;
    }

    public String[] getCountries() {
        return countries;
    }

    public double getNoFillRetryDelay() {
        return baseNoFillRetryDelay * noFillRetryMultiplier * 1000;
    }



}
