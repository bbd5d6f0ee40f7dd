package com.alvolor.solitaireandroid.gameplay.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alvolor.solitaireandroid.AppTestRunner;
import com.alvolor.solitaireandroid.gameplay.GamePlayMode;
import com.alvolor.solitaireandroid.gameplay.core.step.MoveStep;
import com.alvolor.solitaireandroid.gameplay.core.step.Step;
import com.alvolor.solitaireandroid.gameplay.klondike.KlondikeCustomizeSetting;
import com.alvolor.solitaireandroid.gameplay.klondike.KlondikeGameTable;
import com.alvolor.solitaireandroid.system.SettingManager;
import com.alvolor.solitaireandroid.server.AppWithServer;
import com.alvolor.solitaireandroid.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;

/**
 * Klondike through the running program: MainActivity, GamePlayManager and the Klondike handler.
 */
@RunWith(AppTestRunner.class)
public class KlondikePlayTest {

    private static String tableText(GamePlayHandler handler) {
        return ((KlondikeGameTable) handler.getGameTable()).serialized();
    }

    /** Starts the app and deals Klondike from the seed. */
    private static GamePlayHandler dealKlondike(long seed) {
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        GamePlayManager.getInstance().changeGamePlayMode(GamePlayMode.Klondike);
        GamePlayHandler handler = GamePlayManager.getInstance().getCurrentGamePlayHandler();
        handler.startGameWithSeed(seed);
        shadowOf(Looper.getMainLooper()).idle();
        return handler;
    }

    @Test
    public void drawThreeTurnsThreeCardsAndTheEmptyStockTakesTheWasteBack() {
        SettingManager.getInstance().setDraw(KlondikeCustomizeSetting.DrawNumberOption.Three);
        GamePlayHandler handler = dealKlondike(2L);
        GameTable table = handler.getGameTable();
        handler.drawCard();
        ArrayList<Card> firstDraw = new ArrayList<>(table.getPile(SlotType.Waste));
        assertEquals(3, firstDraw.size());
        while (table.getPile(SlotType.Stock).size() > 0) {
            handler.drawCard();
        }
        handler.drawCard();
        assertEquals(0, table.getPile(SlotType.Waste).size());
        assertEquals(1, handler.getRecorder().getStockRecycle());
        assertEquals(9, handler.getRecorder().getMove());
        // The recycled stock deals the same cards again.
        handler.drawCard();
        assertEquals(firstDraw, table.getPile(SlotType.Waste));
        SettingManager.getInstance().setDraw(KlondikeCustomizeSetting.DrawNumberOption.One);
    }

    @Test
    public void noReviveWithOnlyOneWasteCardLeft() {
        SettingManager.getInstance().setDraw(KlondikeCustomizeSetting.DrawNumberOption.Three);
        GamePlayHandler handler = dealKlondike(2L);
        GameTable table = handler.getGameTable();
        for (CardPile pile : table.getAllPile()) pile.clear();
        // One ace in the waste, nothing in the stock, nothing face down: nothing to rearrange.
        table.getPile(SlotType.Waste).add(0);
        for (Card card : table.getAllCards()) table.setCover(card, false);
        assertFalse(table.canRevive());
        SettingManager.getInstance().setDraw(KlondikeCustomizeSetting.DrawNumberOption.One);
    }

    @Test
    public void dealMoveRefuseDrawUndoAndReplay() {
        GamePlayHandler handler = dealKlondike(2L);
        String dealt = tableText(handler);
        GameTable table = handler.getGameTable();

        // A face-down card is refused.
        Card covered = table.getPile(SlotType.Tableau, 6).firstElement();
        assertFalse(handler.tryMoveCard(covered, SlotType.Tableau, 0));
        assertEquals(dealt, tableText(handler));

        // A legal move counts, turns over the card under it, and one undo takes both back.
        MoveStep move = null;
        for (Step step : handler.getHintSteps()) {
            if (step.getAction() == Step.Action.Move) {
                move = (MoveStep) step;
                break;
            }
        }
        assertTrue(handler.tryMoveCard(table.getCardByCardId(move.getCardId()), move.getSlotTypeTo(), move.getPileIndexTo()));
        assertEquals(1, handler.getRecorder().getMove());
        handler.undo();
        assertEquals(dealt, tableText(handler));

        // Drawing moves the stock top to the waste; undo puts it back.
        handler.drawCard();
        assertEquals(23, table.getPile(SlotType.Stock).size());
        handler.undo();
        assertEquals(dealt, tableText(handler));

        // Replay deals the same cards again.
        handler.newGame(SeedType.Replay);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2L, handler.getCurrentSeed());
        assertEquals(dealt, tableText(handler));
        assertFalse(handler.hasGameWon());

        // Every card face up with only the kings left on the tableau: auto-complete plays them
        // one per call, and the game is won.
        AppWithServer.leaveOnlyKings(handler.getGameTable());
        assertTrue(handler.canAutoComplete());
        for (int i = 0; i < 4; i++) {
            handler.autoCompleteNextMove();
        }
        assertTrue(handler.hasGameWon());
    }
}
