package com.alvolor.solitaireandroid.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvolor.solitaireandroid.AppTestRunner;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;
import com.alvolor.solitaireandroid.system.WinningSeed.ChallengeSeedList;
import com.alvolor.solitaireandroid.system.WinningSeed.WinningSeedManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The rules behind the dealt deck: winning seeds are drawn between the player's win-rate bounds
 * (disabled rows never), the bounds fall after a win and rise after a loss within their
 * configured limits (not while new-player protection lasts), and challenge seeds wrap.
 */
@RunWith(AppTestRunner.class)
public class WinningDeckRulesTest {

    private static JSONObject seed(int enable, double normalWin) throws Exception {
        return new JSONObject().put("enable", enable).put("normal_win", normalWin).put("weak_win", normalWin)
                .put("abandon_rate", 0.1);
    }

    @Test
    public void seedChoiceAndWinRateBounds() throws Exception {
        SystemTestSupport.launch();
        WinningSeedManager seeds = WinningSeedManager.getInstance();
        assertEquals(-1, seeds.getFinalWinningSeed(0f, 1f));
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
