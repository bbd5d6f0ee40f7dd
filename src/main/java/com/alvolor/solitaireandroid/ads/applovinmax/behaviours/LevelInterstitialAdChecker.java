/*
 * Decides when a level-mode interstitial may show, using thresholds read from the interstitial
 * config for the user's ads tier. Before the first ad, the gate compares the user's total game
 * count with the initial threshold. After that, it compares game starts since the last ad with the
 * interval. Callers call onGameStart for each game, ask shouldShowAd, and call
 * onShowInterstitialAd after an ad shows; that call resets the count and marks the initial
 * threshold as passed.
 */
package com.alvolor.solitaireandroid.ads.applovinmax.behaviours;

import com.alvolor.solitaireandroid.system.UserDataManager;
import com.alvolor.solitaireandroid.system.analytics.GeoManager;
import com.alvolor.solitaireandroid.system.config.ConfigManager;

public class LevelInterstitialAdChecker {

    private static LevelInterstitialAdChecker instance;
    private final int adsTier;
    private final int initialLevelShow;
    private final int intervalLevelShow;
    private int levelShownCount = 0;
    private boolean initialLevelReached;

    /**
     * The tier is read once, so both thresholds stay fixed for the life of the instance even if
     * the tier changes later.
     */
    public LevelInterstitialAdChecker() {
        adsTier = GeoManager.getInstance().getAdsTier();
        // Interstitial config for level mode, per ads tier
        initialLevelShow = ConfigManager.getInstance().getIntConfig(
                "InterstitialShowConfig", String.valueOf(adsTier), "OptInInitialLevelShow");
        intervalLevelShow = ConfigManager.getInstance().getIntConfig(
                "InterstitialShowConfig", String.valueOf(adsTier), "OptInIntervalLevelShow");
    }

    public static LevelInterstitialAdChecker getInstance() {
        if (instance != null) {return instance;}

        instance = new LevelInterstitialAdChecker();

        int totalGame = UserDataManager.getInstance().getTotalGame();
        // The inner getInstance() returns the instance just assigned. Seeding the flag from the
        // stored game total lets a returning user who has already played enough games start
        // counting game starts at once.
        instance.initialLevelReached = totalGame >= getInstance().initialLevelShow;

        return instance;
    }

    public void onGameStart() {
        // Game starts before the initial threshold is reached are not counted, so the interval
        // only begins counting after the first ad or after the threshold was met at creation.
        if (initialLevelReached) {
            levelShownCount++;
        }
    }

    public void onShowInterstitialAd() {
        resetLevelCount();

        if (!initialLevelReached) {
            initialLevelReached = true;
        }
    }

    public void resetLevelCount() {
        levelShownCount = 0;
    }

    public void setLevelShownCount(int i) {
        levelShownCount = i;
    }

    public boolean shouldShowAd() {
        if (!initialLevelReached) {
            int totalGame = UserDataManager.getInstance().getTotalGame();
            return totalGame >= initialLevelShow;
        } else {
            // With an interval of 2, after an ad the count is 0, two onGameStart calls bring it to
            // 2, and this returns true.
            return levelShownCount >= intervalLevelShow;
        }
    }
}
