package com.alvolor.solitaireandroid.gameplay.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alvolor.solitaireandroid.AppTestRunner;
import com.alvolor.solitaireandroid.gameplay.GamePlayMode;
import com.alvolor.solitaireandroid.gameplay.core.step.MoveStep;
import com.alvolor.solitaireandroid.gameplay.core.step.NullPileStep;
import com.alvolor.solitaireandroid.gameplay.core.step.Step;
import com.alvolor.solitaireandroid.gameplay.core.step.StepFactory;
import com.alvolor.solitaireandroid.gameplay.spider.SpiderCustomizeSetting.SpiderNumberOfSuit;
import com.alvolor.solitaireandroid.system.SettingManager;
import com.alvolor.solitaireandroid.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

/**
 * Spider, FreeCell and TriPeaks through the running program: a seeded deal, a hinted move and
 * a draw, each undone, and a replay of the same deal.
 */
@RunWith(AppTestRunner.class)
public class ModePlayTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void playAndUndo(GamePlayMode mode, boolean hasStock) {
        GamePlayManager.getInstance().changeGamePlayMode(mode);
        GamePlayHandler handler = GamePlayManager.getInstance().getCurrentGamePlayHandler();
        handler.startGameWithSeed(6L);
        idle();
        GameTable table = handler.getGameTable();
        String dealt = table.toLog();

        MoveStep move = null;
        for (Step step : handler.getHintSteps()) {
            if (step.getAction() == Step.Action.Move) {
                move = (MoveStep) step;
                break;
            }
        }
        assertTrue(mode.name(), handler.tryMoveCard(table.getCardByCardId(move.getCardId()), move.getSlotTypeTo(), move.getPileIndexTo()));
        assertNotEquals(mode.name(), dealt, table.toLog());
        handler.undo();
        assertEquals(mode.name(), dealt, table.toLog());

        if (hasStock) {
            int stock = table.getPile(SlotType.Stock).size();
            handler.drawCard();
            assertTrue(mode.name(), table.getPile(SlotType.Stock).size() < stock);
            handler.undo();
            assertEquals(mode.name(), dealt, table.toLog());
        }

        handler.newGame(SeedType.Replay);
        idle();
        assertEquals(mode.name(), dealt, handler.getGameTable().toLog());
    }

    @Test
    public void spiderFreeCellAndTriPeaksMoveDrawUndoAndReplay() {
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        playAndUndo(GamePlayMode.Spider, true);
        playAndUndo(GamePlayMode.FreeCell, false);
        playAndUndo(GamePlayMode.TriPeaks, true);
    }

    @Test
    public void emptyPileHintStepIsRebuiltFromItsJson() {
        // The hint Spider and FreeCell give for an empty pile comes back from its JSON as such.
        Step rebuilt = StepFactory.createStepFromJson(new NullPileStep().toJson());
        assertEquals(Step.Action.NullPile, rebuilt.getAction());
    }

    private static GamePlayHandler dealSpider(long seed) {
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        GamePlayManager.getInstance().changeGamePlayMode(GamePlayMode.Spider);
        GamePlayHandler handler = GamePlayManager.getInstance().getCurrentGamePlayHandler();
        handler.startGameWithSeed(seed);
        idle();
        return handler;
    }

    @Test
    public void spiderTakesAFullRunOfOneSuitOffToAFoundation() {
        GamePlayHandler handler = dealSpider(6L);
        GameTable table = handler.getGameTable();
        int[] kingToTwo = new int[12];
        for (int i = 0; i < 12; i++) {
            kingToTwo[i] = new Card(Card.Suit.Spades, 13 - i).getCardId();
        }
        ModeRulesTest.layOut(table, kingToTwo);
        Card ace = table.getCardByCardId(new Card(Card.Suit.Spades, 1).getCardId());
        table.getPileByCard(ace).remove(ace);
        table.getPile(SlotType.Tableau, 1).add(ace);
        String before = table.toLog();

        // The ace completes the run: all 13 cards go to the first foundation, scored as a collect.
        assertTrue(handler.tryMoveCard(ace, SlotType.Tableau, 0));
        idle();
        assertEquals(13, table.getPile(SlotType.Foundation, 0).size());
        assertEquals(0, table.getPile(SlotType.Tableau, 0).size());
        assertEquals(100, handler.getRecorder().getScore());
        // One undo takes back the collect and the move.
        handler.undo();
        assertEquals(before, table.toLog());
    }

    @Test
    public void spiderDealsTheNumberOfSuitsSetInTheSettings() {
        GamePlayHandler handler = dealSpider(6L);
        for (SpiderNumberOfSuit suits : new SpiderNumberOfSuit[] {SpiderNumberOfSuit.Two, SpiderNumberOfSuit.Four}) {
            SettingManager.getInstance().setSpiderSuit(suits);
            handler.newGame(SeedType.Random);
            idle();
            // Both decks (ids 0-51 and 52-103) split evenly among the suits: 52/52 with two, 26 each with four.
            Map<Card.Suit, Integer> dealt = new HashMap<>();
            for (Card card : handler.getGameTable().getAllCards()) {
                dealt.merge(card.getSuit(), 1, Integer::sum);
            }
            assertEquals(suits.name(), suits.getValue(), dealt.size());
            for (int count : dealt.values()) {
                assertEquals(suits.name(), 104 / suits.getValue(), count);
            }
        }
        SettingManager.getInstance().setSpiderSuit(SpiderNumberOfSuit.One);
    }
}
