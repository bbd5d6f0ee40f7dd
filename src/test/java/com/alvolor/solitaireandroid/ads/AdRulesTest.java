package com.alvolor.solitaireandroid.ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvolor.solitaireandroid.AppTestRunner;
import com.alvolor.solitaireandroid.ads.applovinmax.behaviours.LevelInterstitialAdChecker;
import com.alvolor.solitaireandroid.system.UserDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The interstitial level rule with the shipped InterstitialShowConfig (every tier: the first ad once 3 games
 * were played, then one every 2 games started).
 */
@RunWith(AppTestRunner.class)
public class AdRulesTest {

    @Test
    public void aLevelInterstitialWaitsForTheInitialGamesThenComesEveryIntervalGames() {
        LevelInterstitialAdChecker checker = new LevelInterstitialAdChecker();
        assertTrue(UserDataManager.getInstance().getTotalGame() < 3);
        assertFalse(checker.shouldShowAd());
        checker.onGameStart();
        assertFalse(checker.shouldShowAd());

        checker.onShowInterstitialAd();
        checker.onGameStart();
        assertFalse(checker.shouldShowAd());
        checker.onGameStart();
        assertTrue(checker.shouldShowAd());

        checker.onShowInterstitialAd();
        assertFalse(checker.shouldShowAd());
    }
}
