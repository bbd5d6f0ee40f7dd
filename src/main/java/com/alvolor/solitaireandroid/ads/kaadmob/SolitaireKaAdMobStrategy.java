/*
 * Supplies the AdMob manager with this app's ads policy. Most answers come from the ads config
 * captured when the singleton is created, and some are fixed: no banner screen list, no test
 * devices, interstitials not loaded first and no manual reload after a failure. Per-type switches
 * handle banner, interstitial and video; any other type gets 0, "" or false. The banner refresh
 * configuration combines the banner buffer size, the default interval and per-source rates parsed
 * from a JSON object.
 */
package com.alvolor.solitaireandroid.ads.kaadmob;

import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.ads.googlebannerrefresh.BannerRefreshConfiguration;
import com.alvolor.androidsharedlibs.solrino.core.KooAdType;
import com.alvolor.kaadmob.admobmediation.KaAdMobStrategy;
import com.alvolor.sharedlibs.utils.networkutil.NetworkAvailabilityHelper;
import com.alvolor.solitaireandroid.ads.kaadmob.managers.DeviceSegmentationWrapper;
import com.alvolor.solitaireandroid.system.config.ConfigManager;
import com.alvolor.solitaireandroid.system.config.ads.SolitaireAdsConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SolitaireKaAdMobStrategy implements KaAdMobStrategy {
    /**
     * Captured once at construction. The load-delay and stagger methods instead read ConfigManager
     * on every call, so they see config changes that this field does not.
     */
    private SolitaireAdsConfig adsConfig;
    private static SolitaireKaAdMobStrategy instance = null;

    public SolitaireKaAdMobStrategy() {
        adsConfig = ConfigManager.getInstance().getAdsConfig();
    }

    /**
     * The constructor is public, so other instances can exist; this lazily creates and reuses one
     * shared instance.
     */
    public static SolitaireKaAdMobStrategy getInstance() {
        if (instance == null) {
            instance = new SolitaireKaAdMobStrategy();
        }
        return instance;
    }

    @Override
    public ViewGroup.LayoutParams generateBannerViewLayoutParams() {
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

        return layoutParams;
    }

    @Override
    public int getAdBufferSize(KooAdType kooAdType) {
        switch(kooAdType) {
            case KooAdTypeBanner:
                return adsConfig.getBnrBufferSize();
            case KooAdTypeInterstitial:
                return adsConfig.getIntBufferSize();
            case KooAdTypeVideo:
                return adsConfig.getRvBufferSize();
            default:
                return 0;
        }
    }

    @Override
    public String getAdUnit(KooAdType adType) {
        switch(adType) {
            case KooAdTypeBanner:
                return adsConfig.BannerAdUnit();
            case KooAdTypeInterstitial:
                return adsConfig.IntAdUnit();
            case KooAdTypeVideo:
                return adsConfig.RVAdUnit();
            default:
                return "";
        }
    }

    @Override
    public List<String> getBannerAdsEnabledScreens() {
        return Collections.emptyList();
    }

    @Override
    public BannerRefreshConfiguration getBannerAdsRefreshConfig() {
        // The same config interval also backs getBannerAdsRefreshIntervalSec, so both paths report
        // one value.
        int refreshIntervalSec = adsConfig.getBannerRefreshIntervalSec();
        JSONObject json = adsConfig.getBannerPreloadConfig();
        Map<String, Integer> mapOfPreloadAdsRefresh = jsonToMap(json);

        return new BannerRefreshConfiguration.Builder()
                .setAdsBufferSize(getAdBufferSize(KooAdType.KooAdTypeBanner))
                .setDefaultRefreshRateInSeconds(refreshIntervalSec)
                .setAdSourceRefreshRatesInSeconds(mapOfPreloadAdsRefresh)
                .build();
    }

    @Override
    public int getBannerAdsRefreshIntervalSec() {
        return adsConfig.getBannerRefreshIntervalSec();
    }

    @Override
    public int getDynamicInitDelaySec() {
        return adsConfig.getDynamicDelayInitSec();
    }

    @Override
    public int getINTLoadDelayMilliSec() {
        // The interstitial delay uses the returning-user setting, while the rewarded video delay
        // below uses the new-user setting.
        return ConfigManager.getInstance().getAdsConfig().getINTLoadDelayForReturningUser();
    }

    @Override
    public int getRVLoadDelayMilliSec() {
        return ConfigManager.getInstance().getAdsConfig().getRVLoadDelayForNewUsers();
    }

    @Override
    public boolean isAdsEnabledForCurrentAdBehavior(KooAdType kooAdType) {
        switch(kooAdType) {
            case KooAdTypeBanner:
                return adsConfig.bannerAdsAreEnabled();
            case KooAdTypeInterstitial:
                return adsConfig.interstitialAdsAreEnabled();
            case KooAdTypeVideo:
                return adsConfig.rewardedVideoAdsAreEnabled();
            default:
                return false;
        }
    }

    @Override
    public boolean isAdsEnabledForDevSegProfile(KooAdType kooAdType) {
        // Gives one answer for every ad type, depending only on whether the "ADS" feature is
        // disabled for this device.
        return !DeviceSegmentationWrapper.isFeatureDisabledForDevice("ADS");
    }

    @Override
    public boolean isNetworkAvailable() {
        return NetworkAvailabilityHelper.isNetworkAvailable();
    }

    @Override
    public List<String> getTestDeviceIds() {
        // Returns a new empty list on each call, so callers may modify it.
        return new ArrayList<String>();
    }

    @Override
    public boolean isAdTypeEnabled(KooAdType kooAdType) {
        switch(kooAdType) {
            case KooAdTypeBanner:
                return adsConfig.bannerAdsAreEnabled();
            case KooAdTypeInterstitial:
                return adsConfig.interstitialAdsAreEnabled();
            case KooAdTypeVideo:
                return adsConfig.rewardedVideoAdsAreEnabled();
            default:
                return false;
        }
    }

    @Override
    public boolean shouldLoadINTFirst() {
        return false;
    }

    @Override
    public boolean shouldReloadAdsManuallyAfterFail(KooAdType kooAdType) {
        return false;
    }

    @Override
    public boolean isPreloadEnabledForAdType(KooAdType kooAdType) {
        switch(kooAdType) {
            case KooAdTypeBanner:
                // Banner preloading follows the per-buyer banner flag rather than a dedicated
                // preload flag.
                return adsConfig.isPerBuyerBannerEnabled();
            case KooAdTypeInterstitial:
                return adsConfig.isPreloadIntAdEnabled();
            case KooAdTypeVideo:
                return adsConfig.isPreloadRVEnabled();
            default:
                return false;
        }
    }

    @Override
    public boolean staggerInitialLoadingEnabled() {
        return ConfigManager.getInstance().getAdsConfig().isStaggerInitialLoadingEnabled();
    }

    /**
     * Expects every value to be an object with "id" and "refreshRate", and keys the result by id,
     * ignoring the outer keys. For example, {"a":{"id":"n1","refreshRate":30}} gives {n1=30}.
     * Duplicate ids keep whichever is read last. The first bad entry, or a null json, stops
     * parsing, and the entries read so far are returned.
     */
    public static Map<String, Integer> jsonToMap(JSONObject json) {
        Map<String, Integer> retMap = new HashMap<String, Integer>();

        try {
            Iterator<String> keysItr = json.keys();
            while(keysItr.hasNext()) {
                String key = keysItr.next();
                JSONObject object = json.getJSONObject(key);
                retMap.put(object.getString("id"), object.getInt("refreshRate"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retMap;
    }
}
