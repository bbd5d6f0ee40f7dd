package com.alvolor.solitaireandroid.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.alvolor.androidsharedlibs.solrino.core.KooAdType;
import com.alvolor.androidsharedlibs.solrino.kaadmanager.AbstractKaAdsManager;
import com.alvolor.solitaireandroid.AppTestRunner;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.ads.kaadmob.KaAdsManagerInstance;
import com.alvolor.solitaireandroid.ui.activity.MainActivity;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayUIHelper;
import com.alvolor.solitaireandroid.store.IAPHistory;

import static com.alvolor.solitaireandroid.ads.GameScreen.click;
import static com.alvolor.solitaireandroid.ads.GameScreen.handler;
import static com.alvolor.solitaireandroid.ads.GameScreen.noFillRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

/**
 * Remove-ads bought: no banner is requested or shown, and a revive needs no video.
 */
@RunWith(AppTestRunner.class)
public class RemoveAdsTest {

    @Test
    public void boughtRemoveAdsStopsTheBannerRequestAndTheAdPaths() throws Exception {
        IAPHistory.addIAP("com.alvolor.solitaireandroid.removeads");
        MainActivity activity = GameScreen.start();
        AbstractKaAdsManager<?> ads = (AbstractKaAdsManager<?>) KaAdsManagerInstance.getInstance().getKaAdsManager();
        List<KooAdType> noFills = new ArrayList<>();
        ads.setListener(noFillRecorder(noFills));
        GameScreen.open(activity);

        assertTrue(ads.isInitialized());
        assertFalse(noFills.toString(), noFills.contains(KooAdType.KooAdTypeBanner));
        assertFalse(activity.isBannerAdEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.BottomADsBackground).getVisibility());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.adsBannerViewFragmentBottom)).getChildCount());
        assertEquals(null, GamePlayUIHelper.getNoAdsButtonView());

        // A revive needs no video.
        handler().showEndGamePopup();
        GameScreen.run(500);
        click(activity.findViewById(R.id.uiPopupButton1));
        assertTrue(handler().getRecorder().hasUseRevive());
    }
}
