package com.alvolor.solitaireandroid.ads;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.alvolor.solitaireandroid.AppTestRunner;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.server.AppWithServer;
import com.alvolor.solitaireandroid.ui.activity.MainActivity;
import com.alvolor.solitaireandroid.ads.applovinmax.behaviours.LevelInterstitialAdChecker;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayHandler;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayUIHelper;
import com.alvolor.solitaireandroid.ui.fragment.LevelCompleteFragment;

import static com.alvolor.solitaireandroid.ads.GameScreen.click;
import static com.alvolor.solitaireandroid.ads.GameScreen.handler;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * With no ad filled, an interstitial due at a game's end or on New game is skipped: the game goes on.
 */
@RunWith(AppTestRunner.class)
public class NoAdFlowsTest {

    @Test
    public void withAnInterstitialDueAndNoAdNewGameDealsAndTheWinReachesLevelComplete() throws Exception {
        MainActivity activity = GameScreen.open();
        LevelInterstitialAdChecker.getInstance().onShowInterstitialAd();
        LevelInterstitialAdChecker.getInstance().setLevelShownCount(100);
        assertTrue(LevelInterstitialAdChecker.getInstance().shouldShowAd());
        long seed = handler().getCurrentSeed();

        click(GamePlayUIHelper.getPlayButtonView());
        click(activity.findViewById(R.id.newGameButton));
        AppWithServer.runUntil(5000, AppWithServer::dealt);
        assertTrue(handler().getGameTable().isHasGame());
        assertNotEquals(seed, handler().getCurrentSeed());

        GamePlayHandler handler = handler();
        AppWithServer.leaveOnlyKings(handler.getGameTable());
        handler.animatorAllCards(false);
        for (int i = 0; i < 4; i++) {
            handler.autoCompleteNextMove();
            GameScreen.run(1000);
        }
        assertTrue(AppWithServer.runUntil(15000, () -> activity.getSupportFragmentManager().findFragmentById(R.id.full_screen_fragment) instanceof LevelCompleteFragment));
    }
}
