package com.alvolor.solitaireandroid.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvolor.sharedlibs.android.lib.appinfo.AppInfo;
import com.alvolor.solitaireandroid.AppTestRunner;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The rate prompt comes at the configured win counts (GameConfig rateMe*: first at 3 wins, then
 * every 5); once rated it stays away for this version and returns on the update schedule after an
 * update.
 */
@RunWith(AppTestRunner.class)
public class RateMeTimingTest {

    @Test
    public void promptFollowsWinsAndRating() {
        SystemTestSupport.launch();
        StringBuilder shown = new StringBuilder();
        for (int win = 1; win <= 8; win++) {
            GamePlayManager.getInstance().onGameWin();
            shown.append(RateMeManager.getInstance().shouldShowRateMe() ? 'Y' : '.');
        }
        assertEquals(8, UserDataManager.getInstance().getWinGame());
        assertEquals("..Y....Y", shown.toString());

        RateMeManager.getInstance().setHasRated();
        assertFalse(RateMeManager.getInstance().shouldShowRateMe());

        // Rated under an older build: the update schedule (3, then every 5 wins) applies.
        SaveDataManager.getInstance().saveInt("rateMeRatedVersion", AppInfo.getVersionCode() - 1);
        assertTrue(RateMeManager.getInstance().shouldShowRateMe());
    }
}
