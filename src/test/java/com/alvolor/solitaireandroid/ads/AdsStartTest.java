package com.alvolor.solitaireandroid.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvolor.androidsharedlibs.solrino.core.KooAdType;
import com.alvolor.androidsharedlibs.solrino.kaadmanager.AbstractKaAdsManager;
import com.alvolor.androidsharedlibs.solrino.kaadmanager.KaMetricConstants;
import com.alvolor.solitaireandroid.AppTestRunner;
import com.alvolor.solitaireandroid.ads.kaadmob.KaAdsManagerInstance;
import com.alvolor.solitaireandroid.ads.kaadmob.managers.InterstitialManager;
import com.alvolor.solitaireandroid.ads.kaadmob.managers.RewardedVideoManager;
import com.alvolor.solitaireandroid.ui.activity.MainActivity;

import static com.alvolor.solitaireandroid.ads.GameScreen.noFillRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

/**
 * Ads start with the game screen: GameManager builds the ad manager, the activity starts it, MobileAds starts and
 * the banner, interstitial and rewarded video are requested; the stand-in SDK answers each "no fill".
 */
@RunWith(AppTestRunner.class)
public class AdsStartTest {

    @Test
    public void adsStartWithTheGameScreenAndEachRequestGetsNoFill() throws Exception {
        MainActivity activity = GameScreen.start();
        AbstractKaAdsManager<?> ads = (AbstractKaAdsManager<?>) KaAdsManagerInstance.getInstance().getKaAdsManager();
        List<KooAdType> noFills = new ArrayList<>();
        ads.setListener(noFillRecorder(noFills));
        GameScreen.open(activity);

        assertTrue(ads.isInitialized());
        assertTrue(noFills.toString(), noFills.contains(KooAdType.KooAdTypeBanner));
        assertTrue(noFills.toString(), noFills.contains(KooAdType.KooAdTypeInterstitial));
        assertTrue(noFills.toString(), noFills.contains(KooAdType.KooAdTypeVideo));
        assertEquals(KaMetricConstants.AdReady.NO_FILL, ads.getCurrentAdReadyStatusForAdType(KooAdType.KooAdTypeInterstitial).getAdReady());
        assertEquals(KaMetricConstants.AdReady.NO_FILL, ads.getCurrentAdReadyStatusForAdType(KooAdType.KooAdTypeVideo).getAdReady());
        assertFalse(InterstitialManager.sharedInstance().isAdAvailable());
        assertFalse(RewardedVideoManager.sharedInstance().isAdAvailable());
    }
}
