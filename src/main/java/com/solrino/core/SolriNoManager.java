package com.solrino.core;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solrino.providers.SolriNoBannerProvider;
import com.alvolor.sharedlibs.utils.KaLocationManager;
import com.alvolor.solitaireandroid.system.analytics.CrashlyticsHelper;
import com.alvolor.solitaireandroid.system.analytics.GeoManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds every registered provider in mProviders and the activated subset in mActiveProviders.
 * Provider events are forwarded first to the general listener, then to the listener for the
 * provider's ad type.
 */
public class SolriNoManager implements SolriNoProvider.SolriNoProviderListenerOptional {
    /**
     * Entries are added only by refreshProvider, taken from mProviders, and removed there or in
     * removeAllProviders.
     */
    private ArrayList<SolriNoProvider> mActiveProviders = new ArrayList<>();
    private ArrayList<SolriNoProvider> mProviders = new ArrayList<>();

    public SolriNoProviderViewLimitTracker viewLimitTracker = new SolriNoProviderViewLimitTracker();
    public SolriNoViewLimitDataSource viewLimitDataSource;

    private Timer mUpdateTimer;
    public SolriNoListeners.SolriNoListenerOptional mListener;

    /**
     * Null until the first timer tick.
     */
    private Date lastUpdateDate;
    private Activity mActivity;

    // MARK: Initialization
    public SolriNoManager(Context context) {
        super();

        // Loading runs on its own thread. viewLimitDataSource is the same tracker object, so it is
        // usable at once, though setContext may still be running when the first checks arrive.
        this.loadViewLimitsAsync(context);
        viewLimitDataSource = viewLimitTracker;

        mUpdateTimer = new Timer();
        // First tick at once, then every 1000 ms on the Timer's own thread, so providers receive
        // updateWithTimeInterval off the main thread.
        mUpdateTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                updateProvidersTimeInterval();
            }
        }, 0, 1000);
    }

    //Universal Listeners
    public void setOptionalListener(SolriNoListeners.SolriNoListenerOptional solriNoListener) {
        this.mListener = solriNoListener;
    }

    // Handle View Limits
    private void loadViewLimitsAsync(final Context context) {
        final SolriNoManager manager = this;
        new Thread(() -> manager.setViewLimitTrackerContext(context)).start();
    }

    private void setViewLimitTrackerContext(Context context) {
        viewLimitTracker.setContext(context);
    }
    
    // MARK: Adding/Removing Ad Providers
    public void addProvider(SolriNoProvider provider) {
        // A provider whose identifier is already registered is ignored, and the first one kept.
        // New providers stay inactive until a refresh activates them.
        if (this.providerByIdentifier(provider.identifier()) == null) {
            // We want the SolriNoManager to know when changes are made to an AdProvider
            provider.setListener(this);

            mProviders.add(provider);
        }
    }

    /**
     * Detaches the manager from all known providers and clears the list of active providers.
     */
    public void removeAllProviders() {
        ArrayList<SolriNoProvider> providers = new ArrayList<>(mProviders);

        for (SolriNoProvider provider: providers) {
            provider.setListener(null);
        }

        mProviders.clear();
        mActiveProviders.clear();
    }

    // MARK: Updating Providers

    // Passes the time elapsed since the last tick to all the active SolriNoProviders
    private void updateProvidersTimeInterval() {
        // The first tick only records a start time, so providers get their first delta, about 1000
        // ms, on the second tick.
        if (lastUpdateDate == null) {
            this.lastUpdateDate = new Date();
        } else {
            Date now = new Date();
            long deltaMS = now.getTime() - lastUpdateDate.getTime();

            // Each loop iterates a copy so providers added or removed during a callback do not
            // disturb the iteration in progress.
            ArrayList<SolriNoProvider> providers = (ArrayList<SolriNoProvider>) mActiveProviders.clone();

            for (SolriNoProvider provider: providers) {
                if (provider != null) {
                    provider.updateWithTimeInterval(deltaMS);
                }
            }

            // Taken after the loop, so time spent inside provider updates is not counted in the
            // next delta.
            lastUpdateDate = new Date();
        }
    }

    // MARK: Handling Activity Lifecycle

    public boolean hasActivity() {
        return mActivity != null;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;

        // We need to set the activity on all the active providers
        ArrayList<SolriNoProvider> providers = (ArrayList<SolriNoProvider>) mActiveProviders.clone();

        for (SolriNoProvider provider : providers) {
            if (provider != null) {
                provider.setActivity(activity);
            }
        }
    }

    /**
     * Returns the name of the activity assigned to the manager is it exists, and "Unknown" if it doesn't exist.
     *
     * @return The name of the activity as a String, for use in generating analytics events.
     */
    public String getActivityName() {
        return mActivity != null ? mActivity.getClass().getSimpleName() : "Unknown";
    }

    public void setContext(Context ctx) {
        // Unlike setActivity, this reaches every registered provider, active or not.
        ArrayList<SolriNoProvider> providers = (ArrayList<SolriNoProvider>) mProviders.clone();
        for (SolriNoProvider provider : providers) {
            if (provider != null) {
                provider.setContext(ctx);
            }
        }
    }

    public void setDeviceForBannerAds(boolean isTablet) {
        ArrayList<SolriNoProvider> allProviders = (ArrayList<SolriNoProvider>) mProviders.clone();
        for (SolriNoProvider provider : allProviders) {
            // Same rule as the type lookups: a provider reporting KooAdTypeBanner must be a
            // SolriNoBannerProvider.
            if (provider != null && provider.kooAdType() == KooAdType.KooAdTypeBanner) {
                ((SolriNoBannerProvider) provider).setIsDeviceTable(isTablet);
            }
        }
    }

    // MARK: Handling Ad Presentation/Disappearance Events
    /**
     * Cancels all currently presenting ads.
     */
    public void cancelAd() {
        ArrayList<SolriNoProvider> providers = (ArrayList<SolriNoProvider>) mActiveProviders.clone();
        for (SolriNoProvider provider : providers) {
            provider.cancelAd();
        }
    }

    /**
     * Convenience method for getting a provider by its identifier.
     *
     * @param identifier The identifier for the ad provider we want to get.
     * @return The provider if it's available, or null if it isn't.
     */
    public SolriNoProvider providerByIdentifier(String identifier) {
        ArrayList<SolriNoProvider> providers = new ArrayList<>(mProviders);

        for (SolriNoProvider provider: providers) {
            if (provider != null && provider.identifier().equals(identifier)) {
                return provider;
            }
        }
        return null;
    }

    // MARK: Convenience Methods
    // Checks if the device's SDK version is below the given version
    private boolean isSdkVersionBelow(int version) {
        return Build.VERSION.SDK_INT < version;
    }

    // Determines if the provider is currently active
    private boolean isProviderActive(String identifier) {
        // Any exception while scanning counts as not active.
        try {
            ArrayList<SolriNoProvider> providers = (ArrayList<SolriNoProvider>) mActiveProviders.clone();
            for (SolriNoProvider provider : providers) {
                if (provider != null) {
                    provider.name();
                    if (provider.identifier().equals(identifier)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    // Helper function that tells you if the current country is in the provider's list of countries
    private boolean matchesCountry(SolriNoProvider provider) {
        boolean matchesCountry = false;
        // Matching ignores case, and the entry "all" matches every country. An empty country list
        // never matches, so such a provider is only activated if it is an offerwall.
        for (String country : provider.getCountries()) {
            boolean countryMatches = KaLocationManager.getCountryCode().equalsIgnoreCase(country);
            boolean allCountriesMatch = country.equalsIgnoreCase("all");

            if (countryMatches || allCountriesMatch) {
                matchesCountry = true;
                break;
            }
        }

        return matchesCountry;
    }

    /**
     * Each provider is activated or deactivated on its own, so one failing leaves the others
     * unaffected.
     */
    public void refreshAllProviders() {
        ArrayList<SolriNoProvider> allProviders = new ArrayList<>(mProviders);
        for (SolriNoProvider provider : allProviders) {
            if (provider == null) continue;

            this.refreshProvider(provider);
        }
    }

    public void refreshProvidersOfType(KooAdType adType) {
        ArrayList<SolriNoProvider> allProviders = new ArrayList<>(mProviders);
        for (SolriNoProvider provider : allProviders) {
            if (provider == null) continue;

            if (provider.kooAdType() == adType) {
                this.refreshProvider(provider);
            }
        }
    }

    // Activates or deactivates a provider depending on its current state
    private void refreshProvider(SolriNoProvider provider) {
        boolean shouldActivate = false;

        try {
            shouldActivate = this.shouldActivateProvider(provider);

            if (shouldActivate) {
                // Activation needs an activity. Without one the provider stays inactive and is
                // tried again on a later refresh. If initializeAdProvider throws, the provider is
                // not added to the active list.
                if (mActivity != null) {
                    provider.initializeAdProvider(mActivity);
                    mActiveProviders.add(provider);
                }
            } else {
                // Deactivation is considered only when activation was refused. A provider that is
                // already active fails activation and falls through to this check.
                boolean shouldDeactivate = this.shouldDeactivateProvider(provider);

                if (shouldDeactivate) {
                    // Preloading is stopped before removal so the provider is not left loading
                    // while outside the active list.
                    provider.stopPreloadingAds();

                    mActiveProviders.remove(provider);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Checks run in order: geo tier, SDK level, offerwall shortcut, country, then enabled, view
     * limit and not already active.
     */
    private boolean shouldActivateProvider(SolriNoProvider provider) {
        boolean tempShouldActivate = false;

        if (provider == null) {
            return tempShouldActivate;
        }

        int tier = GeoManager.getInstance().getAdsTier();

        // A provider geo tier of 0 accepts any ads tier. Any other value must equal the current
        // tier exactly.
        if (provider.getGeoTier() != 0 && provider.getGeoTier() != tier) {
            return tempShouldActivate;
        }

        // Ensure the user device supports the ad provider
        if (this.isSdkVersionBelow(provider.lowestSupportedSystemVersion())) {
            return false;
        }

        // Offerwalls skip the country and view-limit checks. The geo tier and SDK checks above
        // still apply because they come first.
        if (provider.isEnabled() && !isProviderActive(provider.identifier()) && provider.kooAdType() == KooAdType.KooAdTypeOfferwall) {
            return true;
        }

        if (!this.matchesCountry(provider)) {
            return tempShouldActivate;
        }

        // Providers should be inactive unless they are enabled, under the viewLimit and not already active
        tempShouldActivate = provider.isEnabled() &&
                !viewLimitDataSource.hasAdProviderReachedViewLimit(provider.identifier(), provider.kooAdType()) &&
                !isProviderActive(provider.identifier());

        return tempShouldActivate;
    }

    private boolean shouldDeactivateProvider(SolriNoProvider provider)  {
        boolean tempShouldDeactivate = false;

        if (provider == null) {
            return tempShouldDeactivate;
        }

        // Any one of disabled, at the view limit or outside its countries is enough to deactivate.
        tempShouldDeactivate = !provider.isEnabled() || viewLimitDataSource.hasAdProviderReachedViewLimit(provider.identifier(), provider.kooAdType()) || !this.matchesCountry(provider);

        return tempShouldDeactivate;
    }

    // MARK: Finding Ad Providers
    /**
     * Gets all the ad providers of a given type that are known by the SolriNoManager.
     *
     * @param kooAdType The type of KooAdProvider to get.
     * @return A list of all the ad providers that match the given type.
     */
    public ArrayList<SolriNoProvider> getActiveProvidersOfType(KooAdType kooAdType) {
        // Only active providers are returned, and banners only when available for tablet.
        ArrayList<SolriNoProvider> adProviders = new ArrayList<>();

        ArrayList<SolriNoProvider> providers = (ArrayList<SolriNoProvider>) mActiveProviders.clone();
        for (SolriNoProvider provider : providers) {
            if (provider == null) continue;

            if (provider.kooAdType() == kooAdType || kooAdType == KooAdType.KooAdTypeAny) {
                // Banner requests cast to SolriNoBannerProvider, so every provider reporting
                // KooAdTypeBanner must be one or this throws ClassCastException. With KooAdTypeAny
                // no cast or tablet check happens.
                if ((kooAdType != KooAdType.KooAdTypeBanner) || (((SolriNoBannerProvider) provider).isAvailableForTablet())) {
                    adProviders.add(provider);
                }
            }
        }

        return adProviders;
    }

    /**
     * Gets the best ad provider of the given type that is currently ready to present an ad.
     *
     * @param kooAdType The type of ad provider to get.
     * @return The SolriNoProvider with the highest payout per view. May be null.
     */
    @Nullable
    public SolriNoProvider getAvailableProviderOfType(KooAdType kooAdType) {
        // Candidates are ready, under the view limit and sorted by priority before the pick.
        ArrayList<SolriNoProvider> availableProviders = this.getAvailableProviders(kooAdType);
        return pickBestProvider(availableProviders);
    }

    /**
     * Gets the best ad provider of the given type that is currently ready to present an ad, excluding adProvider.
     *
     * @param kooAdType The type of ad provider to get.
     * @param adProvider provided to exclude.
     * @return The SolriNoProvider with the highest payout per view. May be null.
     */
    @Nullable
    public SolriNoProvider getAvailableProviderOfTypeExcluding(KooAdType kooAdType, SolriNoProvider adProvider) {
        ArrayList<SolriNoProvider> availableProviders = this.getReadyProvidersOfTypeExcluding(kooAdType, adProvider);
        return pickBestProvider(availableProviders);
    }

    /**
     * From a list of available providers find the one with the most money to pay per view
     * by pulling out the highest bidding provider and comparing it to the highest waterfall
     * provider. May return null.
     *
     * @param availableProviders The providers to choose from, sorted by priority.
     * @return SolriNoProvider with the highest payout per view. May be null.
     */
    @Nullable
    private SolriNoProvider pickBestProvider(@NonNull ArrayList<SolriNoProvider> availableProviders) {
        // Nothing ready yields null.
        if(availableProviders.size() == 0) {
            return null;
        }

        // A single candidate is returned whether it is a bidder or not, without comparing any
        // values.
        if(availableProviders.size() == 1) {
            return availableProviders.get(0);
        }

        SolriNoProvider highestBidder = null;
        SolriNoProvider highestWaterfall = null;
        // Providers arrive sorted by ascending priority value. Bidders are compared by eventValue,
        // but the scan stops at the first non-bidder, so bidders after it are never looked at.
        // Example: [bidder A 2.0, waterfall W 3.0, bidder B 5.0] compares A with W and returns W;
        // B is skipped.
        for (SolriNoProvider provider: availableProviders) {
            if(provider instanceof SolriNoBidderInterface) {
                if(highestBidder == null || provider.eventValue() > highestBidder.eventValue()) {
                    highestBidder = provider;
                }
            }
            else {
                highestWaterfall = provider;
                break;
            }
        }

        // Both stay null only if the list held no bidder and no waterfall entry.
        if(highestBidder == null && highestWaterfall == null) {
            return null;
        }

        if(highestBidder == null) {
            return highestWaterfall;
        }

        if(highestWaterfall == null) {
            return highestBidder;
        }

        // On a tie the bidder wins, since the comparison is >=.
        if(highestBidder.eventValue() >= highestWaterfall.eventValue()) {
            return highestBidder;
        }

        return highestWaterfall;
    }

    /**
     * Gets all the ad providers that are currently ready to present an ad.
     *
     * @param kooAdType The type of ad provider that we want to get.
     * @return A list of SolriNoProviders that are all able to play an ad
     */
    public ArrayList<SolriNoProvider> getAvailableProviders(KooAdType kooAdType) {
        ArrayList<SolriNoProvider> adProviders = new ArrayList<>();
        // Sorted so that pickBestProvider sees waterfall providers in priority order.
        ArrayList<SolriNoProvider> sortedProviders = this.sortProviders((ArrayList<SolriNoProvider>) mActiveProviders.clone());

        for (SolriNoProvider provider : sortedProviders) {
            if (provider == null) continue;

            boolean correctType = provider.kooAdType() == kooAdType || kooAdType == KooAdType.KooAdTypeAny;
            if (!correctType) continue;

            // The view limit is looked up with the requested type, not the provider's own. For
            // KooAdTypeAny it is queried with KooAdTypeAny.
            boolean underViewLimit = !viewLimitDataSource.hasAdProviderReachedViewLimit(provider.identifier(),
                    kooAdType);

            if (underViewLimit && provider.isReadyToPresentAd()) {
                adProviders.add(provider);
            }
        }

        return adProviders;
    }

    /**
     * Gets all the ad providers that are currently ready to present an ad excluding adProvider.
     *
     * @param kooAdType The type of ad provider that we want to get.
     * @param adProvider to be excluded
     * @return A list of SolriNoProviders that are all able to play an ad
     */
    private ArrayList<SolriNoProvider> getReadyProvidersOfTypeExcluding(KooAdType kooAdType, SolriNoProvider adProvider) {
        ArrayList<SolriNoProvider> adProviders = new ArrayList<>();
        ArrayList<SolriNoProvider> sortedProviders = this.sortProviders((ArrayList<SolriNoProvider>) mActiveProviders.clone());

        for (SolriNoProvider provider : sortedProviders) {
            if (provider == null) continue;

            boolean correctType = provider.kooAdType() == kooAdType || kooAdType == KooAdType.KooAdTypeAny;
            if (!correctType) continue;

            boolean underViewLimit = !viewLimitDataSource.hasAdProviderReachedViewLimit(provider.identifier(),
                    kooAdType);

            // Exclusion compares references, so a different instance with the same identifier is
            // not excluded.
            if (underViewLimit && provider.isReadyToPresentAd() && provider != adProvider) {
                adProviders.add(provider);
            }
        }

        return adProviders;
    }


    // Sorts the given providers by priority
    public ArrayList<SolriNoProvider> sortProviders(ArrayList<SolriNoProvider> list) {
        // Sorting a copy leaves the caller's list in its original order.
        ArrayList<SolriNoProvider> sortedProviders = (ArrayList<SolriNoProvider>) list.clone();

        try{
            // Ascending priority, so a lower value sorts first. Collections.sort is stable, so
            // equal priorities keep their order in the active list, which is the order they were
            // activated.
            Collections.sort(sortedProviders, new PriorityComparator());
        } catch (NullPointerException e) {
            // A null element makes the comparator throw. The caller then gets the unsorted list it
            // passed in, the same instance rather than a copy.
            return list;
        }


        return (ArrayList<SolriNoProvider>) sortedProviders.clone();
    }

    // Used for sorting the ad providers by priority
    class PriorityComparator implements Comparator<SolriNoProvider> {
        @Override
        public int compare(SolriNoProvider o1, SolriNoProvider o2) {
            return o1.priority() < o2.priority() ? -1 : o1.priority() == o2.priority() ? 0 : 1;
        }
    }

    // Finds any active ad providers that have a bidder type instance
    public ArrayList<SolriNoProvider> getActiveBidderProvidersOfType(KooAdType kooAdType) {
        // Null entries fail the instanceof check and are skipped.
        ArrayList<SolriNoProvider> bidderProviders = new ArrayList<>();
        ArrayList<SolriNoProvider> activeProviders = (ArrayList<SolriNoProvider>) mActiveProviders.clone();

        for (SolriNoProvider provider : activeProviders) {
            if (provider instanceof SolriNoBidderInterface) {
                if ((provider.kooAdType() == kooAdType || kooAdType == KooAdType.KooAdTypeAny)
                        && ((kooAdType != KooAdType.KooAdTypeBanner) || (((SolriNoBannerProvider) provider).isAvailableForTablet()))) {
                    bidderProviders.add(provider);
                }
            }
        }

        return bidderProviders;
    }

    // Finds any active ad providers that are NOT a bidder type instance
    public ArrayList<SolriNoProvider> getActiveWaterfallProvidersOfType(KooAdType kooAdType) {
        ArrayList<SolriNoProvider> waterfallProviders = new ArrayList<>();
        ArrayList<SolriNoProvider> activeProviders = (ArrayList<SolriNoProvider>) mActiveProviders.clone();

        for (SolriNoProvider provider : activeProviders) {
            if (provider != null && !(provider instanceof SolriNoBidderInterface)) {
                if ((provider.kooAdType() == kooAdType || kooAdType == KooAdType.KooAdTypeAny)
                        && ((kooAdType != KooAdType.KooAdTypeBanner) || (((SolriNoBannerProvider) provider).isAvailableForTablet()))) {
                    waterfallProviders.add(provider);
                }
            }
        }

        return waterfallProviders;
    }

    // Finds all of the ad providers that may or may not be active
    public ArrayList<SolriNoProvider> allProviders() {
        // Returns the live list, not a copy. Changes made by callers change the manager's
        // registered providers.
        return mProviders;
    }

    // Finds if there are any active ad providers of the a certain ad type
    public boolean hasActiveProviderOfType(KooAdType kooAdType) {
        ArrayList<SolriNoProvider> activeProviders = (ArrayList<SolriNoProvider>) mActiveProviders.clone();
        for (SolriNoProvider provider : activeProviders) {
            if (provider.kooAdType() == kooAdType || kooAdType == KooAdType.KooAdTypeAny) {
                return true;
            }
        }

        return false;
    }

    // MARK: Dis/Enable Ad Provider Preloading
    public void startPreloadingAdsOfType(KooAdType kooAdType) {
        // Every matching provider gets stopPreloadingAds before startPreloadingAds. The
        // bidder-only variant below has no such stop.
        stopPreloadingAdsOfType(kooAdType);

        ArrayList<SolriNoProvider> providers = (ArrayList<SolriNoProvider>) mActiveProviders.clone();
        for (SolriNoProvider provider : providers) {
            if (provider == null) continue;

            if (provider.kooAdType() == kooAdType || kooAdType == KooAdType.KooAdTypeAny) {
                provider.startPreloadingAds();
            }
        }
    }

    public void stopPreloadingAdsOfType(KooAdType kooAdType) {
        ArrayList<SolriNoProvider> providers = (ArrayList<SolriNoProvider>) mActiveProviders.clone();
        for (SolriNoProvider provider : providers) {
            if (provider == null) continue;

            if (provider.kooAdType() == kooAdType || kooAdType == KooAdType.KooAdTypeAny) {
                provider.stopPreloadingAds();
            }
        }
    }

    /**
     * Only bidders are started, and nothing is stopped first.
     */
    public void startPreloadingBiddersOfType(KooAdType kooAdType) {
        ArrayList<SolriNoProvider> providers = (ArrayList<SolriNoProvider>) mActiveProviders.clone();
        for (SolriNoProvider provider: providers) {
            if (provider instanceof SolriNoBidderInterface) {
                if (provider.kooAdType() == kooAdType || kooAdType == KooAdType.KooAdTypeAny) {
                    provider.startPreloadingAds();
                }
            }
        }
    }

    public void stopPreloadingBiddersOfType(KooAdType kooAdType) {
        ArrayList<SolriNoProvider> providers = (ArrayList<SolriNoProvider>) mActiveProviders.clone();
        for (SolriNoProvider provider: providers) {
            if (provider instanceof SolriNoBidderInterface) {
                if (provider.kooAdType() == kooAdType || kooAdType == KooAdType.KooAdTypeAny) {
                    provider.stopPreloadingAds();
                }
            }
        }
    }

    // MARK: App Life Cycle Events
    public void onCreate(final Activity activity, final Bundle savedInstanceState, final HashMap configurationMap) {
        //Alert all the active providers of the new life cycle event.
        ArrayList<SolriNoProvider> providers = (ArrayList<SolriNoProvider>) mActiveProviders.clone();
        // Lifecycle events reach only active providers. Inactive registered providers miss them.
        for (SolriNoProvider provider : providers) {
            if (provider != null) {
                provider.onCreate(activity, savedInstanceState, configurationMap);
            }
        }
    }

    public void onStart(final Activity activity) {
        //Alert all the active providers of the new life cycle event.
        ArrayList<SolriNoProvider> providers = (ArrayList<SolriNoProvider>) mActiveProviders.clone();
        for (SolriNoProvider provider : providers) {
            if (provider != null) {
                provider.onStart(activity);
            }
        }
    }

    public void onResume(final Activity activity) {
        //Alert all the active providers of the new life cycle event.
        ArrayList<SolriNoProvider> providers = (ArrayList<SolriNoProvider>) mActiveProviders.clone();
        for (SolriNoProvider provider : providers) {
            if (provider != null) {
                provider.onResume(activity);
            }
        }
    }

    public void onPause(final Activity activity) {
        //Alert all the active providers of the new life cycle event.
        ArrayList<SolriNoProvider> providers = (ArrayList<SolriNoProvider>) mActiveProviders.clone();
        for (SolriNoProvider provider : providers) {
            if (provider != null) {
                provider.onPause(activity);
            }
        }
    }

    public void onStop(final Activity activity) {
        //Alert all the active providers of the new life cycle event.
        ArrayList<SolriNoProvider> providers = (ArrayList<SolriNoProvider>) mActiveProviders.clone();
        for (SolriNoProvider provider : providers) {
            if (provider != null) {
                provider.onStop(activity);
            }
        }
    }

    public void onDestroy(final Activity activity, final boolean isChangingConfig) {
        //Alert all the active providers of the new life cycle event.
        ArrayList<SolriNoProvider> providers = (ArrayList<SolriNoProvider>) mActiveProviders.clone();
        for (SolriNoProvider provider : providers) {
            if (provider != null) {
                provider.onDestroy(activity, isChangingConfig);
            }
        }
    }

    public void onAppNewSession() {
        //Alert all the active providers of the new life cycle event.
        ArrayList<SolriNoProvider> providers = (ArrayList<SolriNoProvider>) mActiveProviders.clone();
        for (SolriNoProvider provider : providers) {
            if (provider != null) {
                provider.onAppNewSession();
            }
        }
    }

    // MARK: SolriNoProviderListener

    private String describeError(@NonNull SolriNoProviderError error) {
        // Any other error value is reported as "Unset".
        switch (error) {
            case SolriNoProviderErrorSkipped:
                return "Skipped";
            case SolriNoProviderErrorInternal:
                return "Internal";
            case SolriNoProviderErrorNotReadyToPresent:
                return "NotReady";
            default:
                return "Unset";
        }
    }

    @Override
    public void didGiveRewardWithInformation(final SolriNoProvider provider, final HashMap<String, String> otherInfo, final double reward) {
        // Only offerwall and interstitial rewards are forwarded. Rewards from other ad types go no
        // further.
        if (provider.kooAdType() == KooAdType.KooAdTypeOfferwall) {
            if (this.offerwallListener != null) {
                this.offerwallListener.didCompleteOfferwallWithInformation(provider, otherInfo, reward);
            }
        } else if (provider.kooAdType() == KooAdType.KooAdTypeInterstitial) {
            if (this.interstitialAdListener != null) {
                this.interstitialAdListener.didGiveRewardWithInformation(provider, otherInfo, reward);
            }
        }
    }

    @Override
    public void didAttempToPresentAdWithInformation(SolriNoProvider provider, HashMap<String, String> otherInfo) {
        if (provider.kooAdType() == KooAdType.KooAdTypeBanner) {
            // Each event overwrites the same "AD"+identifier key, so it holds only the latest
            // state of that provider.
            CrashlyticsHelper.setString("AD" + provider.identifier(), "Presented");
        } else {
            CrashlyticsHelper.setString("AD" + provider.identifier(), "AttemptedPresent");
        }

        if (this.mListener != null) {
            this.mListener.didAttempToPresentAdWithInformation(provider, otherInfo);
        }

        switch (provider.kooAdType()) {
            case KooAdTypeBanner:
                if (this.bannerListener != null) {
                    this.bannerListener.didAttemptToPresentBannerAdWithInformation(provider, otherInfo);
                }
                break;
            case KooAdTypeInterstitial:
                if (this.interstitialAdListener != null) {
                    this.interstitialAdListener.didAttempToPresentInsterstitialAdWithInformation(provider, otherInfo);
                }
                break;
            case KooAdTypeOfferwall:
                if (this.offerwallListener != null) {
                    this.offerwallListener.didAttemptToPresentOfferwallWithInformation(provider, otherInfo);
                }
                break;
            case KooAdTypeVideo:
                if (this.videoAdListener != null) {
                    this.videoAdListener.didAttemptToPresentVideoAdWithInformation(provider, otherInfo);
                }
                break;
        }
    }

    @Override
    public void didPresentAdWithInformation(SolriNoProvider provider, HashMap<String, String> otherInfo) {
        if (provider.kooAdType() == KooAdType.KooAdTypeBanner) {
            CrashlyticsHelper.setString("AD" + provider.identifier(), "AttemptedPresent");
        } else {
            CrashlyticsHelper.setString("AD" + provider.identifier(), "Presented");
        }
        if (this.mListener != null) {
            this.mListener.didPresentAdWithInformation(provider, otherInfo);
        }

        KooAdType type = provider.kooAdType();
        switch (type) {
            case KooAdTypeBanner:
                if (this.bannerListener != null) {
                    this.bannerListener.didReceiveBannerAdWithInformation(provider, otherInfo);
                }
                break;
            case KooAdTypeInterstitial:
                if (this.interstitialAdListener != null) {
                    this.interstitialAdListener.didPresentInterstitialAdWithInformation(provider, otherInfo);
                }
                break;
            case KooAdTypeOfferwall:
                if (this.offerwallListener != null) {
                    this.offerwallListener.didPresentOfferwallWithInformation(provider, otherInfo);
                }
                break;
            case KooAdTypeVideo:
                if (this.videoAdListener != null) {
                    this.videoAdListener.didPresentVideoAdWithInformation(provider, otherInfo);
                }
                break;
        }

        // Counted after all listeners ran, and only on the present event, not on the attempt.
        this.viewLimitTracker.incrementViewCountForProvider(provider.identifier(), type);
    }

    @Override
    public void didDismissAdWithInformation(SolriNoProvider provider, HashMap<String, String> otherInfo) {
        // Also written to the crash log so the sequence of events survives, not just the latest
        // state.
        CrashlyticsHelper.setString("AD" + provider.identifier(), "Dismissed");
        CrashlyticsHelper.log("Dismissed: " + provider.identifier());

        if (this.mListener != null) {
            this.mListener.didDismissAdWithInformation(provider, otherInfo);
        }

        switch (provider.kooAdType()) {
            case KooAdTypeBanner:
                if (this.bannerListener != null) {
                    this.bannerListener.didDismissBannerAdWithInformation(provider, otherInfo);
                }
                break;
            case KooAdTypeInterstitial:
                if (this.interstitialAdListener != null) {
                    this.interstitialAdListener.didDismissInterstitialAdWithInformation(provider, otherInfo);
                }
                break;
            case KooAdTypeOfferwall:
                if (this.offerwallListener != null) {
                    this.offerwallListener.didDismissOfferwallWithInformation(provider, otherInfo);
                }
                break;
            case KooAdTypeVideo:
                if (this.videoAdListener != null) {
                    this.videoAdListener.didDismissVideoAdWithInformation(provider, otherInfo);
                }
                break;
        }
        
    }

    @Override
    public void didFailToPresentAdWithInformation(SolriNoProvider provider, HashMap<String, String> otherInfo, SolriNoProviderError error) {
        // The error kind is appended to the state, as in "FailedPresent-NotReady".
        CrashlyticsHelper.setString("AD" + provider.identifier(), "FailedPresent-" + describeError(error));
        CrashlyticsHelper.log("FailedPresent: " + provider.identifier());

        if (this.mListener != null) {
            this.mListener.didFailToPresentAdWithInformation(provider, otherInfo, error);
        }
        
        switch (provider.kooAdType()) {
            case KooAdTypeBanner:
                if (this.bannerListener != null) {
                    this.bannerListener.didFailToReceiveBannerAdWithError(provider, error);
                }
                break;
            case KooAdTypeInterstitial:
                if (this.interstitialAdListener != null) {
                    this.interstitialAdListener.didFailToPresentInterstitialAdWithInformation(provider, otherInfo,
                            error);
                }
                break;
            case KooAdTypeOfferwall:
                if (this.offerwallListener != null) {
                    this.offerwallListener.didFailToPresentOfferwallWithInformation(provider, otherInfo, error);
                }
                break;
            case KooAdTypeVideo:
                if (this.videoAdListener != null) {
                    this.videoAdListener.didFailToPresentVideoAdWithInformation(provider, otherInfo, error);
                }
                break;
        }
    }

    @Override
    public void didClickAdWithInformation(SolriNoProvider provider) {
        if (this.mListener != null) {
            this.mListener.didClickAdWithInformation(provider);
        }

        // Only interstitial and video clicks reach a per-type listener. Banner and offerwall
        // clicks go only to mListener.
        switch (provider.kooAdType()) {
            case KooAdTypeInterstitial:
                if (this.interstitialAdListener != null) {
                    this.interstitialAdListener.didClickAdWithInformation(provider);
                }
                break;
            case KooAdTypeVideo:
                if (this.videoAdListener != null) {
                    this.videoAdListener.didClickAdWithInformation(provider);
                }

            default:
                break;
        }

    }

    @Override
    public void didPreloadAdWithInformation(SolriNoProvider provider, HashMap<String, String> otherInfo) {
        CrashlyticsHelper.setString("AD" + provider.identifier(), "Preloaded");
        CrashlyticsHelper.log("Preloaded: " + provider.identifier());

        if (this.mListener != null) {
            this.mListener.didPreloadAdWithInformation(provider, otherInfo);
        }

        // Only offerwall and video preloads reach a per-type listener.
        switch (provider.kooAdType()) {
            case KooAdTypeOfferwall:
                if (this.offerwallListener != null) {
                    this.offerwallListener.didReceiverOfferwall(provider, otherInfo);
                }
                break;
            case KooAdTypeVideo:
                if (this.videoAdListener != null) {
                    this.videoAdListener.didPreloadVideoAdWithInformation(provider, otherInfo);
                }
                break;
        }
    }

    @Override
    public void didFailLoadAd(SolriNoProvider provider, HashMap<String, String> otherInfo) {
        // Load failures go only to the general listener.
        if (this.mListener != null) {
            this.mListener.didFailToLoadAd(provider, otherInfo);
        }
    }

    @Override
    public void showNextAdExluding(SolriNoProvider provider, HashMap<String, String> otherInfo) {
        switch (provider.kooAdType()) {
            case KooAdTypeInterstitial:
                // Interstitial failures are forwarded only when otherInfo is present.
                if (otherInfo != null) {
                    this.interstitialAdListener.didFailToLoadAd(provider, otherInfo);
                }
                break;
            case KooAdTypeVideo:
                this.videoAdListener.showNextAdExcluding(provider, otherInfo);

            default:
                break;
        }
    }

    // Listeners
    public SolriNoListeners.SolriNoInterstitialListener interstitialAdListener;
    public SolriNoListeners.SolriNoBannerListener bannerListener;
    public SolriNoListeners.SolriNoVideoAdListenerOptional videoAdListener;
    public SolriNoListeners.SolriNoOfferwallListener offerwallListener;
}
