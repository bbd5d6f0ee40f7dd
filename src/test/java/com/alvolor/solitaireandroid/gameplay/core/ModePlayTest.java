package com.alvolor.solitaireandroid.gameplay.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alvolor.solitaireandroid.AppTestRunner;
import com.alvolor.solitaireandroid.gameplay.GamePlayMode;
import com.alvolor.solitaireandroid.gameplay.core.step.MoveStep;
import com.alvolor.solitaireandroid.gameplay.core.step.Step;
import com.alvolor.solitaireandroid.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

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
}
