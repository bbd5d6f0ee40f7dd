package com.alvolor.solitaireandroid.system.config.ads;

import com.alvolor.solitaireandroid.flightTableStruct.ConfigTables;
import com.alvolor.solitaireandroid.flightTableStruct.TableAdMobConfig;
import com.alvolor.solitaireandroid.flightTableStruct.TableAdMobMediationConfig;
import com.alvolor.solitaireandroid.flightTableStruct.TableBannerPreloadConfig;
import com.alvolor.solitaireandroid.flightTableStruct.TableEnableFeatures;
import com.alvolor.solitaireandroid.flightTableStruct.TableGameConfig;
import com.alvolor.solitaireandroid.system.FeatureManager;
import com.alvolor.solitaireandroid.system.config.ConfigManager;

import org.json.JSONObject;

/**
 * Ad settings read from config (AdMobConfig, AdMobMediationConfig, bannerPreloadConfig,
 * enableFeatures, GameConfig). Most values are read once, when ConfigManager first creates this
 * object; the two load delays and stagger loading are read from config on each call.
 */
public class SolitaireAdsConfig {
    private final boolean preloadIntAdEnabled;
    private final boolean preloadRVEnabled;
    private final int intBufferSize;
    private final int rvBufferSize;
    private final int dynamicDelayInitSec;
    private final boolean perBuyerBannerEnabled;
    private final int bnrBufferSize;
    private final int bannerRefreshIntervalSec;
    private final String bannerAdUnit;
    private final String intAdUnit;
    private final String rvAdUnit;
    private final JSONObject bannerPreloadConfig;
    private final boolean logAdRevToGaldelia;

    public SolitaireAdsConfig() {
        ConfigManager config = ConfigManager.getInstance();

        preloadIntAdEnabled = config.getBooleanConfig(ConfigTables.ADMOB_CONFIG, TableAdMobConfig.KEY_PRELOAD_INT_TOGGLE, TableAdMobConfig.VALUE);
        preloadRVEnabled = config.getBooleanConfig(ConfigTables.ADMOB_CONFIG, TableAdMobConfig.KEY_PRELOAD_RV_TOGGLE, TableAdMobConfig.VALUE);
        intBufferSize = config.getIntConfig(ConfigTables.ADMOB_CONFIG, TableAdMobConfig.KEY_PRELOAD_INT_BUFFER_SIZE, TableAdMobConfig.VALUE);
        rvBufferSize = config.getIntConfig(ConfigTables.ADMOB_CONFIG, TableAdMobConfig.KEY_PRELOAD_RV_BUFFER_SIZE, TableAdMobConfig.VALUE);
        dynamicDelayInitSec = config.getIntConfig(ConfigTables.ADMOB_CONFIG, TableAdMobConfig.KEY_DYNAMIC_DELAY_INIT, TableAdMobConfig.VALUE);
        perBuyerBannerEnabled = config.getBooleanConfig(ConfigTables.ADMOB_CONFIG, TableAdMobConfig.KEY_PER_BUYER_BNR_TOGGLE, TableAdMobConfig.VALUE);
        bnrBufferSize = config.getIntConfig(ConfigTables.ADMOB_CONFIG, TableAdMobConfig.KEY_PER_BUYER_BNR_BUFFER_SIZE, TableAdMobConfig.VALUE);
        bannerRefreshIntervalSec = config.getIntConfig(ConfigTables.ADMOB_CONFIG, TableAdMobConfig.KEY_PER_BUYER_BNR_REFRESH, TableAdMobConfig.VALUE);

        bannerAdUnit = config.getStringConfig(ConfigTables.ADMOB_MEDIATION_CONFIG, TableAdMobMediationConfig.KEY_BNR_ID, TableAdMobMediationConfig.VALUE, "");
        intAdUnit = config.getStringConfig(ConfigTables.ADMOB_MEDIATION_CONFIG, TableAdMobMediationConfig.KEY_INT_ID, TableAdMobMediationConfig.VALUE, "");
        rvAdUnit = config.getStringConfig(ConfigTables.ADMOB_MEDIATION_CONFIG, TableAdMobMediationConfig.KEY_RV_ID, TableAdMobMediationConfig.VALUE, "");

        // Keyed by ad source; each value is the whole row, with "id" and "refreshRate".
        bannerPreloadConfig = config.getJsonTable(ConfigTables.BANNER_PRELOAD_CONFIG, TableBannerPreloadConfig.KEY_AD_SOURCE);

        logAdRevToGaldelia = config.getBooleanConfig(ConfigTables.GAME_CONFIG, TableGameConfig.KEY_LOG_AD_REV_TO_GALDELIA, TableEnableFeatures.VALUE);
    }

    public int getBnrBufferSize() {
        return bnrBufferSize;
    }

    public int getIntBufferSize() {
        return intBufferSize;
    }

    public int getRvBufferSize() {
        return rvBufferSize;
    }

    public String BannerAdUnit() {
        return bannerAdUnit;
    }

    public String IntAdUnit() {
        return intAdUnit;
    }

    public String RVAdUnit() {
        return rvAdUnit;
    }

    public int getBannerRefreshIntervalSec() {
        return bannerRefreshIntervalSec;
    }

    public JSONObject getBannerPreloadConfig() {
        return bannerPreloadConfig;
    }

    public int getDynamicDelayInitSec() {
        return dynamicDelayInitSec;
    }

    public int getINTLoadDelayForReturningUser() {
        return ConfigManager.getInstance().getIntConfig(ConfigTables.GAME_CONFIG, TableGameConfig.KEY_INT_LOAD_DELAY_FOR_RETURNING_USER, TableEnableFeatures.VALUE);
    }

    public int getRVLoadDelayForNewUsers() {
        return ConfigManager.getInstance().getIntConfig(ConfigTables.GAME_CONFIG, TableGameConfig.KEY_RV_LOAD_DELAY_FOR_NEW_USERS, TableEnableFeatures.VALUE);
    }

    public boolean bannerAdsAreEnabled() {
        return FeatureManager.getInstance().isFeatureEnabled(TableEnableFeatures.KEY_BANNER_ADS);
    }

    public boolean interstitialAdsAreEnabled() {
        return FeatureManager.getInstance().isFeatureEnabled(TableEnableFeatures.KEY_INTERSTITIAL_ADS);
    }

    public boolean rewardedVideoAdsAreEnabled() {
        return FeatureManager.getInstance().isFeatureEnabled(TableEnableFeatures.KEY_REWARD_VIDEO_ADS);
    }

    public boolean isPerBuyerBannerEnabled() {
        return perBuyerBannerEnabled;
    }

    public boolean isPreloadIntAdEnabled() {
        return preloadIntAdEnabled;
    }

    public boolean isPreloadRVEnabled() {
        return preloadRVEnabled;
    }

    public boolean isStaggerInitialLoadingEnabled() {
        return FeatureManager.getInstance().isFeatureEnabled(TableEnableFeatures.KEY_STAGGER_INT_RV_INITIAL_LOADING_ENABLED);
    }

    public boolean getLogAdRevToGaldelia() {
        return logAdRevToGaldelia;
    }
}
