package com.alvolor.solitaireandroid.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.alvolor.androidsharedlibs.solrino.core.KooAdType;
import com.alvolor.solitaireandroid.AppTestRunner;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.ads.kaadmob.KaAdsManagerInstance;
import com.alvolor.solitaireandroid.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The game screen keeps the banner space (placement from GameConfig.bannerPlacementChangeMode) and the banner view in it.
 */
@RunWith(AppTestRunner.class)
public class BannerSpaceTest {

    @Test
    public void theGameScreenKeepsTheBannerSpaceAtTheBottom() throws Exception {
        MainActivity activity = GameScreen.open();

        assertTrue(activity.isBannerAdEnabled());
        assertTrue(activity.findViewById(R.id.BottomADsBackground).isShown());
        assertEquals(View.GONE, activity.findViewById(R.id.TopADsBackground).getVisibility());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.adsBannerViewFragmentBottom)).getChildCount());
        assertTrue(KaAdsManagerInstance.getInstance().getKaAdsManager().getProviderOfType(KooAdType.KooAdTypeBanner) != null);
    }
}
