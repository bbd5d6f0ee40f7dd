/*
 * Holds common state and timing for every ad provider. updateData loads configuration from a map,
 * and a caller then drives updateWithTimeInterval with elapsed time. When the provider is
 * initialized and preloading is enabled, that method decides when to call requestAd. The first
 * request waits for the initial availability delay, and later ones wait for the refill delay or,
 * after a failed fetch, the scaled no-fill delay. It also destroys a ready ad that outlives its
 * timeout. Subclasses override requestAd, destroyAd, presentAd and isReadyToPresentAd, calling
 * super so the delay gate applies, and set canRequestAds and didFailToFetchAd from their SDK
 * callbacks.
 */
package com.solrino.providers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.solrino.core.KooAdType;
import com.solrino.core.SolriNoProvider;
import com.alvolor.sharedlibs.userConsent.KaUserConsent;
import com.alvolor.sharedlibs.userConsent.KaUserConsentDatasource;
import com.alvolor.solitaireandroid.system.ads.AdsManager;

import java.util.HashMap;

public class SolriNoBaseProvider implements SolriNoProvider, KaUserConsent {
    protected static final String DETAILS = "details";
    protected static final String NOT_READY_TO_PRESENT = "Not ready to present Ad";
    public KooAdType kooAdType() {
        return KooAdType.KooAdTypeUnset;
    }

    ////////////////////////
    // Variables
    ////////////////////////

    protected static final String SKIPPED_REWARDED_VIDEO = "Skipped watching rewarded video";

    /**
     * Scales noFillRetryDelaySeconds; set through setNoFillRetryMultiplier.
     */
    int noFillRetryDelaySecondsMultiplier = 1; // use this to increase the delay
    /**
     * Receives presentation, dismissal, click and failure reports; subclasses call it directly, so
     * it must be set through setListener before ads load or show.
     */
    protected SolriNoProviderListenerOptional solriNoProviderListener;

    protected Context mContext;
    protected Activity mActivity;
    protected HashMap customData                    = new HashMap();
    /**
     * Milliseconds of updateWithTimeInterval time since initialization; compared against
     * availabilityDelaySecondsInitial*1000.
     */
    double elapsedTimeSinceInitialization           = 0.0;

    /**
     * Milliseconds since the timer's last requestAd; reset to 0 after each one.
     */
    protected double elapsedTimeSinceLastFetch      = 0.0;
    double eventValue                               = 0.0;
    String identifier                               = "ads.null";

    /**
     * While this is false, updateWithTimeInterval only counts time since initialization;
     * startPreloadingAds and stopPreloadingAds toggle it.
     */
    protected boolean isAdPreloadingEnabled = false;
    boolean		isEnabled = true;
    protected boolean isInitialized                 = false;
    int lowestSuppertedSystemVersion                = 11;
    String name                                     = "TestProviderName";
    double showAdRefillDelaySeconds                 = 0;		// Replenish delay when one is shown
    double availabilityDelaySecondsInitial          = 0;		// Don't delay on first availability check at app startup
    String[] countries;
    boolean disabledNonUSA;
    /**
     * Milliseconds a ready ad has waited; reset whenever the ad is not ready or has just been
     * destroyed.
     */
    protected double elapsedTimeSinceAdReady 		= 0;  //used to check if the ads have expired
    /**
     * Gate on timer requests: subclasses clear it while a load is in flight and set it when a load
     * fails or an ad is used.
     */
    protected boolean canRequestAds                 = true;
    /**
     * Chooses the delay before the next timer request: the no-fill retry delay when true, the
     * refill delay when false.
     */
    protected boolean didFailToFetchAd              = false;

    protected String configurationValue1;
    protected String conFigurationValue3;
    /**
     * Used by the AppLovin providers as the zone id and returned as their placement id.
     */
    protected String configurationValue2;

    boolean hasExceededAvailabilityDelaySecondsInitial
            = false; //Flag that says the initial availability delay has passed
    /**
     * Becomes true with the first timer request; until then requests wait only on the initial
     * delay.
     */
    boolean hasPerformedFirstAvailabilityCheck      = false;

    double noFillRetryDelaySeconds                  = 0.0;
    boolean shouldConsumeBeforeRequestingAgain      = true;

    /**
     * Minutes a ready ad may wait before it is destroyed; zero or less, including the default -1,
     * turns expiry off.
     */
    int loadedAdTimeoutMinutes                        = -1;

    protected KaUserConsentDatasource userConsentDatasource;

    int geoTier;
    int priority;

    //----------------------------------------
    // Other
    //----------------------------------------

    protected boolean isDisabledCountry()
    {
        return false;
    }

    ///////////////////////////////////
    // SolriNoProviderCommon
    ///////////////////////////////////

    //----------------------------------------
    // Initialization
    //----------------------------------------

    public void initializeAdProvider(final Activity activity)
    {
        // Only marks the provider initialized; until then updateWithTimeInterval does nothing.
        isInitialized = true;
    }

    public void updateData(HashMap values)
    {
        // Every key read here must be present with the matching boxed type (Double, String or
        // Integer), or the cast or unboxing throws; "eventValue" is unboxed as a Double.
        showAdRefillDelaySeconds = ((Double)values.get("showAdRefillDelaySeconds"));
        availabilityDelaySecondsInitial = ((Double)values.get("availabilityDelaySecondsInitial"));
        configurationValue1 = (String)values.get("configurationValue1");
        configurationValue2 = (String)values.get("configurationValue2");
        eventValue = (double) values.get("eventValue");
        identifier = (String) values.get("pk_identifier");
        isEnabled = ( (int)values.get("isEnabled") == 1 );
        geoTier = (int) values.get("geoTier");
        shouldConsumeBeforeRequestingAgain = ((int)values.get("shouldConsumeBeforeRequestingAgain"))==1;
        lowestSuppertedSystemVersion = (int) values.get("lowestSupportedSystemVersion");
        name = (String) values.get("name");
        // The Integer seconds value is widened to double.
        noFillRetryDelaySeconds = ((int)values.get("noFillRetryDelaySeconds"));

        priority = (int)values.get("priority");

        String countriesString = (String)values.get("countries");
        // For example "US,CA" gives ["US", "CA"]; a missing countries entry throws here.
        countries = countriesString.split(",");

        loadedAdTimeoutMinutes = (int)values.get("loadedAdTimeoutMinutes");
    }

    //----------------------------------------
    // Request
    //----------------------------------------

    @Override
    public void updateWithTimeInterval(long interval)
    {
        // interval is treated as milliseconds: every delay below is in seconds or minutes,
        // multiplied up to milliseconds.
        if( isInitialized )
        {
            elapsedTimeSinceInitialization += interval;

            if( !isAdPreloadingEnabled )
                return;

            // Calling isReadyToPresentAd here also latches
            // hasExceededAvailabilityDelaySecondsInitial, which the first-request branch below
            // depends on.
            if( isReadyToPresentAd() )
            {
                //noted the ad is ready
                //how long has this ad been sitting around, used for refresh purposes
                elapsedTimeSinceAdReady += interval;

                //the timeout is given in minutes
                if( loadedAdTimeoutMinutes <= 0)
                    return; //That's if you're timeout is not defined, or is something weird

                //Nothing to do while the ad has not timed out yet
                if( !(elapsedTimeSinceAdReady > loadedAdTimeoutMinutes*60*1000) )
                    return;

                //the ad has timed out, destroy it so another one can be requested
                destroyAd();
                // After the timeout, the code falls through to reset the ready time and run the
                // fetch logic below in the same tick.
                canRequestAds = true;
            }

            //reset the ready time
            elapsedTimeSinceAdReady = 0;

            //so we've taken care of the delays if we are in the initial over time
            if( hasPerformedFirstAvailabilityCheck)
            {
                //Record how much time has elapsed since our last fetch
                elapsedTimeSinceLastFetch += interval ;

                //If we failed our last fetch, we use noFillRetryDelay;
                if( didFailToFetchAd )
                {
                    //if we've waited long enough, re-request
                    //have to multiply the secodns by the multiplier here
                    if( elapsedTimeSinceLastFetch > ((noFillRetryDelaySeconds*noFillRetryDelaySecondsMultiplier) *1000) )
                    {
                        // Example: with noFillRetryDelaySeconds 30 and multiplier 2, a retry goes
                        // out only once more than 60000 ms have passed since the last fetch and no
                        // request is in flight.
                        if( canRequestAds )
                        {
                            requestAd();
                            elapsedTimeSinceLastFetch = 0;
                        }
                    }
                }
                else
                {
                    //similarly if we are to only show one ad, the refill delay is going to be 0
                    if( elapsedTimeSinceLastFetch > showAdRefillDelaySeconds*1000 )
                    {
                        // With showAdRefillDelaySeconds 0, any positive elapsed time is enough, so
                        // a request goes out on the next tick where canRequestAds is true.
                        if( canRequestAds )
                        {
                            requestAd();
                            //Zero out the tme elapsed since last fetch
                            elapsedTimeSinceLastFetch = 0;
                        }
                    }
                }
            }
            else
            {
                // The first request waits for canRequestAds and the initial availability delay;
                // the delay flag is set only inside isReadyToPresentAd.
                if( canRequestAds )
                {
                    if( hasExceededAvailabilityDelaySecondsInitial )
                    {
                        requestAd();
                        elapsedTimeSinceLastFetch = 0;
                        hasPerformedFirstAvailabilityCheck = true;
                    }
                }
            }
        }
    }

    public boolean isReadyToPresentAd() {
        // Latches once. Example: with availabilityDelaySecondsInitial 5, this returns false until
        // 5000 ms have been counted, and true afterwards without checking again.
        if( !hasExceededAvailabilityDelaySecondsInitial )
        {
            if( elapsedTimeSinceInitialization >= availabilityDelaySecondsInitial*1000 )
                hasExceededAvailabilityDelaySecondsInitial = true;
            else
                return false;
        }
        // The base only gates on the initial delay; subclasses add their own readiness checks
        // after calling this.
        return true;
    }

    public void presentAd() {}

    public void cancelAd() {}

    /**
     * Hook the timer calls to load an ad; subclasses override it.
     */
    protected void requestAd() {}

    /**
     * Called by the timer when a ready ad passes loadedAdTimeoutMinutes.
     */
    protected void destroyAd() {}

    //----------------------------------------
    // ConsentToPersonalizedAds
    //----------------------------------------

    public void setDatasource(@Nullable KaUserConsentDatasource userConsentDatasource)
    {
        this.userConsentDatasource = userConsentDatasource;
    }

    public void updateUserDidProvideConsent(boolean didProvideConsent) {}

    public String sdkVersion()
    {
        return "";
    }

    //////////////////////////
    // Getters / Setters
    //////////////////////////

    @Override
    public String[] getCountries() { return countries;	}

    @Override
    public HashMap<String, String> hashMapValue() {
        return null;
    }

	public void setNoFillRetryMultiplier( int multiplier ) { noFillRetryDelaySecondsMultiplier = multiplier; }

    @Override
    public void stopPreloadingAds()
    {
        isAdPreloadingEnabled = false;
    }

    @Override
    public void startPreloadingAds()
    {
        isAdPreloadingEnabled = true;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    @Override
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void setContext(Context context) {
        mContext = context;
    }

    public Activity getActivity() {
        if(mActivity == null)
        {
            // Falls back to the manager's activity when none was set through setActivity, onResume
            // or a subclass.
            return AdsManager.getInstance().getSolriNoManager().getActivity();
        }
        return mActivity;
    }

    @Override
    public int getGeoTier() {
        return geoTier;
    }

    @Override
    public int priority() {
        return priority;
    }

    //================================================================================
    // SolriNoProvider
    //================================================================================

    //----------------------------------------
    // SolriNoProvider : SolriNoProviderCommon
    //----------------------------------------

    public void setListener(SolriNoProviderListenerOptional listener)
    {
        solriNoProviderListener = listener;
    }

    /////////////
    ///Getters and Setters
    /////////////

    @Override
    public void setCustomData( HashMap hashMap ) {
        customData = hashMap;
    }

    @Override
    public HashMap getCustomData() {
        return customData;
    }

    @Override
    public double eventValue() {
        return eventValue;
    }

    @Override
    public String identifier() {
        return identifier;
    }

    public String getNetworkName() {
        return null;
    }

    public String getPlacementId() {
        return null;
    }

    @Override
    public int lowestSupportedSystemVersion() {
        return lowestSuppertedSystemVersion;
    }

    @Override
    public String name() {
        return name;
    }

    //----------------------------------------
    // SolriNoProvider : SolriNoProviderLifecycle
    //----------------------------------------

    public void onAppNewSession() {}

    public void onCreate(Activity activity, Bundle savedInstanceState, HashMap lastActivityData ) {}
    public void onStart(Activity activity) {     }
    public void onResume(Activity mActivity) {
        // Subclasses that call super first can rely on mActivity being the resumed activity.
        this.mActivity = mActivity;
    }
    public void onPause(Activity activity) { }
    public void onStop(Activity activity) { }
    public void onDestroy(Activity activity, boolean isFinishing) { }
}
