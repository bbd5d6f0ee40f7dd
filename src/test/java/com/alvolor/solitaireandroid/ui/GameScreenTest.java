package com.alvolor.solitaireandroid.ui;

import static com.alvolor.solitaireandroid.ui.UiTestSupport.click;
import static com.alvolor.solitaireandroid.ui.UiTestSupport.handler;
import static com.alvolor.solitaireandroid.ui.UiTestSupport.assertShown;
import static com.alvolor.solitaireandroid.ui.UiTestSupport.press;
import static com.alvolor.solitaireandroid.ui.UiTestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alvolor.solitaireandroid.AppTestRunner;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.gameplay.GamePlayMode;
import com.alvolor.solitaireandroid.gameplay.core.Card;
import com.alvolor.solitaireandroid.gameplay.core.CardPile;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayHandler;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayUiController;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayUIHelper;
import com.alvolor.solitaireandroid.gameplay.core.GameTable;
import com.alvolor.solitaireandroid.gameplay.core.SlotType;
import com.alvolor.solitaireandroid.gameplay.core.step.MoveStep;
import com.alvolor.solitaireandroid.gameplay.core.step.Step;
import com.alvolor.solitaireandroid.system.SaveDataManager;
import com.alvolor.solitaireandroid.ui.activity.MainActivity;
import com.alvolor.solitaireandroid.ui.fragment.LevelCompleteFragment;
import com.alvolor.solitaireandroid.ui.fragment.LosePopupFragment;
import com.alvolor.solitaireandroid.ui.fragment.PlayMenuPopupFragment;
import com.alvolor.solitaireandroid.ui.fragment.RevivePopupFragment;
import com.alvolor.solitaireandroid.ui.fragment.ShufflePopupFragment;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The game screen's jobs from the launcher: play menu, moving cards by hand, end-of-game popups, level complete. */
@RunWith(AppTestRunner.class)
public class GameScreenTest {

    @Test
    public void playMenuStartsEachModeAndReplaysTheDeal() {
        MainActivity activity = UiTestSupport.startGame();
        for (GamePlayMode expected : new GamePlayMode[] {GamePlayMode.Spider, GamePlayMode.FreeCell, GamePlayMode.TriPeaks, GamePlayMode.Klondike}) {
            press(GamePlayUIHelper.getPlayButtonView());
            assertShown(activity, R.id.popup_frame, PlayMenuPopupFragment.class);
            while (GamePlayMode.enumValue(com.alvolor.solitaireandroid.gameplay.ModeIconSet.getCurrentMode()) != expected) {
                click(activity, R.id.arrowRight);
            }
            click(activity, R.id.newGameButton);
            run(1500);
            UiTestSupport.closeFirstLaunchPopups(activity);
            assertEquals(expected, handler().getMode());
            assertTrue(expected.name(), handler().getGameTable().isHasGame());
        }
        long seed = handler().getCurrentSeed();
        String dealt = handler().getGameTable().toLog();
        press(GamePlayUIHelper.getPlayButtonView());
        click(activity, R.id.replayButton);
        run(1500);
        assertEquals(seed, handler().getCurrentSeed());
        assertEquals(dealt, handler().getGameTable().toLog());
    }

    @Test
    public void cardMovesByDragAndByTap() {
        UiTestSupport.startGame();
        GamePlayHandler handler = handler();
        handler.startGameWithSeed(2L);
        run(1000);
        MoveStep move = firstMove(handler);
        Card card = handler.getGameTable().getCardByCardId(move.getCardId());
        Card target = handler.getGameTable().getPile(move.getSlotTypeTo(), move.getPileIndexTo()).lastElement();
        String dealt = handler.getGameTable().toLog();

        View from = handler.getCardsUiController().getCardImageView(card);
        View to = handler.getCardsUiController().getCardImageView(target);
        touch(MotionEvent.ACTION_DOWN, centreX(from), centreY(from));
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, centreX(from) + (centreX(to) - centreX(from)) * i / 10, centreY(from) + (centreY(to) - centreY(from)) * i / 10);
            run(16);
        }
        touch(MotionEvent.ACTION_UP, centreX(to), centreY(to) + 40);
        run(1000);
        assertEquals(1, handler.getRecorder().getMove());
        assertTrue(handler.getGameTable().getPile(move.getSlotTypeTo(), move.getPileIndexTo()).contains(card));

        handler.undo();
        run(1000);
        assertEquals(dealt, handler.getGameTable().toLog());
        from = handler.getCardsUiController().getCardImageView(card);
        touch(MotionEvent.ACTION_DOWN, centreX(from), centreY(from));
        touch(MotionEvent.ACTION_UP, centreX(from), centreY(from));
        run(1000);
        assertNotEquals(dealt, handler.getGameTable().toLog());
    }

    @Test
    public void losePopupShowsWhenNoMoveIsLeft() {
        MainActivity activity = UiTestSupport.startGame();
        GameTable table = handler().getGameTable();
        for (CardPile pile : table.getAllPile()) pile.clear();
        // Two black kings face up on the tableau, nothing else: no move, nothing to draw or revive.
        table.getPile(SlotType.Tableau, 0).add(12);
        table.getPile(SlotType.Tableau, 1).add(25);
        for (Card card : table.getAllCards()) table.setCover(card, false);
        press(GamePlayUIHelper.getHintButtonView());
        assertShown(activity, R.id.popup_frame, LosePopupFragment.class);
    }

    @Test
    public void revivePopupShowsAtTheEndWhileARevivesIsLeft() {
        MainActivity activity = UiTestSupport.startGame();
        assertTrue(handler().getRecorder().hasRevive());
        assertTrue(handler().getGameTable().canRevive());
        handler().showEndGamePopup();
        run(500);
        assertShown(activity, R.id.popup_frame, RevivePopupFragment.class);
    }

    @Test
    public void shufflePopupShowsWhenNoShuffleIsLeft() {
        MainActivity activity = UiTestSupport.startGame();
        SaveDataManager.getInstance().saveInt(GamePlayUiController.KEY_SHUFFLE_HINT_AVAILABLE, 0);
        // The shuffle button stands on the screen only where the config swaps it in; this is its click.
        GamePlayManager.getInstance().getGamePlayUiController().onClickShuffleButton();
        run(500);
        assertShown(activity, R.id.popup_frame, ShufflePopupFragment.class);
    }

    @Test
    public void levelCompleteShowsAfterAWin() {
        MainActivity activity = UiTestSupport.startGame();
        GamePlayHandler handler = UiTestSupport.winKlondike();
        assertTrue(handler.hasGameWon());
        assertShown(activity, R.id.full_screen_fragment, LevelCompleteFragment.class);
    }

    private static MoveStep firstMove(GamePlayHandler handler) {
        for (Step step : handler.getHintSteps()) {
            if (step.getAction() == Step.Action.Move && ((MoveStep) step).getSlotTypeTo() == SlotType.Tableau) return (MoveStep) step;
        }
        throw new AssertionError("no tableau move in the deal");
    }

    private static float centreX(View view) {
        return view.getX() + view.getWidth() / 2f;
    }

    private static float centreY(View view) {
        return view.getY() + view.getHeight() / 4f;
    }

    private static void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        GamePlayManager.getInstance().getTableauLayout().dispatchTouchEvent(event);
        event.recycle();
    }
}
