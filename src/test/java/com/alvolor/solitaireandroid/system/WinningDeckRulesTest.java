package com.alvolor.solitaireandroid.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvolor.solitaireandroid.AppTestRunner;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayHandler;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;
import com.alvolor.solitaireandroid.gameplay.core.SeedType;
import com.alvolor.solitaireandroid.gameplay.core.step.Step;
import com.alvolor.solitaireandroid.gameplay.klondike.KlondikeGameTable;
import com.alvolor.solitaireandroid.gameplay.klondike.KlondikeHint;
import com.alvolor.solitaireandroid.server.AppWithServer;
import com.alvolor.solitaireandroid.system.WinningSeed.ChallengeSeedList;
import com.alvolor.solitaireandroid.system.WinningSeed.WinningSeedManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.List;

/**
 * The rules behind the dealt deck: winning seeds are drawn between the player's win-rate bounds
 * (disabled rows never), the bounds fall after a win and rise after a loss within their
 * configured limits (not while new-player protection lasts), and challenge seeds wrap. With the
 * bundled config every winningDeckSequence-th deal of the day is random and the others are seeds of
 * its WinningSeeds table, each a deal the game's hint play takes to an auto-complete.
 */
@RunWith(AppTestRunner.class)
public class WinningDeckRulesTest {

    private static JSONObject seed(int enable, double normalWin) throws Exception {
        return new JSONObject().put("enable", enable).put("normal_win", normalWin).put("weak_win", normalWin)
                .put("abandon_rate", 0.1);
    }

    @Test
    public void newDealsAreWinningDecksOfTheShippedTableButEveryThird() throws Exception {
        AppWithServer.startApp();
        GamePlayHandler handler = GamePlayManager.getInstance().getCurrentGamePlayHandler();
        SeedType[] dealt = new SeedType[3];
        for (int deal = 0; deal < 3; deal++) {
            handler.newGame();
            AppWithServer.run(500);
            dealt[deal] = handler.getSeedType();
            assertEquals(dealt[deal] == SeedType.WinningDeck, WinningSeedManager.getInstance().isWinningSeed(handler.getCurrentSeed()));
        }
        // The start dealt round 1; rounds 2 and 4 are winning decks, round 3 random.
        assertEquals(Arrays.asList(SeedType.WinningDeck, SeedType.Random, SeedType.WinningDeck), Arrays.asList(dealt));

        JSONArray shipped = SystemTestSupport.bundledConfig().getJSONArray("WinningSeeds");
        for (int row = 0; row < shipped.length(); row++) {
            long seed = shipped.getJSONObject(row).getLong("pk_seed");
            KlondikeGameTable table = new KlondikeGameTable();
            table.generateNewGame(seed);
            for (int step = 0; step < 300 && !table.canComplete(); step++) {
                List<Step> hints = KlondikeHint.getHints(table.cloneTable(), 1);
                if (hints.isEmpty()) break;
                table.apply(hints.get(0));
            }
            assertTrue("seed " + seed, table.canComplete());
        }
    }

    @Test
    public void seedChoiceAndWinRateBounds() throws Exception {
        SystemTestSupport.launch();
        WinningSeedManager seeds = WinningSeedManager.getInstance();
        assertEquals(ChallengeSeedList.seeds[0].longValue(), seeds.getChallengeSeed(-5));
        assertEquals(ChallengeSeedList.seeds[1].longValue(), seeds.getChallengeSeed(ChallengeSeedList.seeds.length + 1));

        JSONObject config = SystemTestSupport.bundledConfig();
        config.put("WinningSeeds", new JSONArray()
                .put(seed(1, 0.1).put("pk_seed", "11")).put(seed(1, 0.3).put("pk_seed", "13"))
                .put(seed(1, 0.5).put("pk_seed", "15")).put(seed(1, 0.7).put("pk_seed", "17"))
                .put(seed(0, 0.4).put("pk_seed", "19")));
        SystemTestSupport.set(config, "GameConfig", "pk_key", "newPlayerWinningGames", "value", 1);
        SystemTestSupport.install(config);
        SystemTestSupport.restart(WinningSeedManager.class);
        seeds = WinningSeedManager.getInstance();

        assertTrue(seeds.isWinningSeed(13));
        assertFalse(seeds.isWinningSeed(19));
        for (int draw = 0; draw < 20; draw++) {
            long drawn = seeds.getFinalWinningSeed(0.2f, 0.8f);
            assertTrue(String.valueOf(drawn), drawn == 13 || drawn == 15);
        }
        // Bounds above every rate: the highest seed.
        assertEquals(17, seeds.getFinalWinningSeed(0.9f, 1f));

        // New player: the bounds stay at their maxima (GameConfig winning*BoundMax).
        GamePlayManager game = GamePlayManager.getInstance();
        game.decreaseWinRate();
        assertEquals(0.7f, game.getWinningLowerBound(), 1e-6f);
        assertEquals(1.0f, game.getWinningUpperBound(), 1e-6f);

        // After the first win, each win lowers them by the step down to the minima...
        game.onGameWin();
        for (int win = 0; win < 20; win++) {
            game.decreaseWinRate();
        }
        assertEquals(0.3f, game.getWinningLowerBound(), 1e-6f);
        assertEquals(0.6f, game.getWinningUpperBound(), 1e-6f);
        // ...and each loss raises them up to the maxima.
        game.increaseWinRate();
        assertEquals(0.35f, game.getWinningLowerBound(), 1e-6f);
        for (int loss = 0; loss < 20; loss++) {
            game.increaseWinRate();
        }
        assertEquals(0.7f, game.getWinningLowerBound(), 1e-6f);
        assertEquals(1.0f, game.getWinningUpperBound(), 1e-6f);
    }
}
