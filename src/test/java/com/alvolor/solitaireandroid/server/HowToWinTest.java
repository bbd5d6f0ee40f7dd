package com.alvolor.solitaireandroid.server;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alvolor.sharedlibs.event.EagerEventDispatcher;
import com.alvolor.solitaireandroid.AppRunner;
import com.alvolor.solitaireandroid.AppTestRunner;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.events.ReplayGameEvent;
import com.alvolor.solitaireandroid.gameplay.core.Border;
import com.alvolor.solitaireandroid.gameplay.core.CardsUiController;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayHandler;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;
import com.alvolor.solitaireandroid.gameplay.core.SlotType;
import com.alvolor.solitaireandroid.gameplay.klondike.KlondikeGameTable;
import com.alvolor.solitaireandroid.system.SettingManager;
import com.alvolor.solitaireandroid.ui.activity.LeaderboardActivity;
import com.alvolor.solitaireandroid.ui.activity.MainActivity;
import com.alvolor.standin.gameserver.GameServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;

/**
 * How to win: a Klondike win (a draw on seed 2's deal, then the finish) uploads its steps to the stand-in
 * (GameRecorder.onGameWin → HowToWinStepManager); with the local copy gone, the replayed deal downloads them,
 * the leaderboard offers how-to-win, and its playback redoes the draw on a fresh deal. Its own class: the
 * how-to-win state it leaves would hold up a later win in the same process.
 */
@RunWith(AppTestRunner.class)
public class HowToWinTest {

    private GameServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void solutionUploadedThenDownloadedAndPlayedBack() throws Exception {
        server = AppWithServer.startServer();
        server.setConfig(AppWithServer.bundledConfigWith(
                "enableFeatures", "howToWin", "value", 1, "GameConfig", "klondikeMinMove", "value", 1));
        AppRunner.Session host = new AppRunner.Session();
        host.launch();
        MainActivity main = AppWithServer.finishStart((MainActivity) host.current());
        SettingManager.getInstance().setAnimationToggle(false);
        GamePlayHandler handler = GamePlayManager.getInstance().getCurrentGamePlayHandler();
        handler.startGameWithSeed(2L);
        AppWithServer.run(500);
        // The player taps the stock: a draw, the solution's one real step.
        CardsUiController cards = handler.getCardsUiController();
        Border stock = cards.getBorder(cards.getCardImageView(handler.getGameTable().getPile(SlotType.Stock).lastElement()));
        handler.handleTouchDownAction((stock.left + stock.right) / 2, (stock.top + stock.bottom) / 2);
        AppWithServer.run(500);
        String drawn = ((KlondikeGameTable) handler.getGameTable()).serialized();
        AppWithServer.winKlondike();
        assertTrue("uploaded", AppWithServer.runUntil(5000, () -> server.getFile("solitaire_classic/SeedStep/Klondike/Klondike2.json") != null));

        File steps = new File(main.getDir("Seed", Context.MODE_PRIVATE), "Klondike/Klondike2.json");
        assertTrue(steps.delete());
        EagerEventDispatcher.dispatch(new ReplayGameEvent());
        assertTrue("downloaded", AppWithServer.runUntil(5000, steps::exists));
        // The replayed deal plays out before the player leaves for the leaderboard.
        AppWithServer.runUntil(5000, AppWithServer::dealt);

        host.perform("click:leaderboardIconImageView");
        host.perform("wait:500");
        assertTrue(host.current() instanceof LeaderboardActivity);
        assertTrue(host.current().findViewById(R.id.howToWinGroup).isShown());
        // The leaderboard's how-to-win goes back to the game screen (CLEAR_TOP), which plays the solution:
        // on the fresh deal it waits until "+1" plays the solution's next step.
        host.perform("click:leaderboardHowToWinButton");
        host.perform("wait:3500");
        assertSame(main, host.current());
        KlondikeGameTable table = (KlondikeGameTable) GamePlayManager.getInstance().getCurrentGamePlayHandler().getGameTable();
        assertFalse(drawn.equals(table.serialized()));
        host.perform("click:pauseOneStepOption");
        assertTrue("one step played back", AppWithServer.runUntil(3000, () -> drawn.equals(table.serialized())));
    }
}
