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
import android.widget.TextView;

import com.alvolor.sharedlibs.networking.HttpRequest;
import com.alvolor.solitaireandroid.AppTestRunner;
import com.alvolor.solitaireandroid.core.Application;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.gameplay.GamePlayMode;
import com.alvolor.solitaireandroid.gameplay.core.Card;
import com.alvolor.solitaireandroid.gameplay.core.CardPile;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayHandler;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayUiController;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayUIHelper;
import com.alvolor.solitaireandroid.gameplay.core.GameTable;
import com.alvolor.solitaireandroid.gameplay.core.SeedType;
import com.alvolor.solitaireandroid.gameplay.core.SlotType;
import com.alvolor.solitaireandroid.gameplay.core.step.MoveStep;
import com.alvolor.solitaireandroid.gameplay.core.step.Step;
import com.alvolor.solitaireandroid.gameplay.states.GameStateMachine;
import com.alvolor.solitaireandroid.gameApi.TimeApi;
import com.alvolor.solitaireandroid.server.AppWithServer;
import com.alvolor.solitaireandroid.system.DownloadCloudPicturesManager;
import com.alvolor.solitaireandroid.system.SaveDataManager;
import com.alvolor.solitaireandroid.system.SpecialEventDownloadHandler;
import com.alvolor.solitaireandroid.system.SpecialEventManager;
import com.alvolor.solitaireandroid.system.SettingManager;
import com.alvolor.solitaireandroid.system.SystemTestSupport;
import com.alvolor.solitaireandroid.system.UserDataManager;
import com.alvolor.solitaireandroid.system.config.ConfigManager;
import com.alvolor.solitaireandroid.ui.activity.MainActivity;
import com.alvolor.solitaireandroid.ui.fragment.EventPage.EventPageFragment;
import com.alvolor.solitaireandroid.ui.fragment.LevelCompleteFragment;
import com.alvolor.solitaireandroid.ui.fragment.LosePopupFragment;
import com.alvolor.solitaireandroid.ui.fragment.PlayMenuPopupFragment;
import com.alvolor.solitaireandroid.ui.fragment.RevivePopupFragment;
import com.alvolor.solitaireandroid.ui.fragment.ShufflePopupFragment;

import com.alvolor.standin.gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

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
            AppWithServer.closeFirstLaunchPopups(activity);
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
        AppWithServer.runUntil(5000, AppWithServer::dealt);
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
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void levelCompleteShowsAfterAWin() {
        MainActivity activity = UiTestSupport.startGame();
        GamePlayHandler handler = UiTestSupport.winKlondike();
        assertTrue(handler.hasGameWon());
        assertShown(activity, R.id.full_screen_fragment, LevelCompleteFragment.class);
        // Its buttons fit the row on the narrow screen (320 px): none reaches past either end, and each label is one line.
        for (int id : new int[] {R.id.leaderBorderButton, R.id.moreGamesButton, R.id.shareWinResultsImageButton}) {
            View button = activity.findViewById(id);
            String name = activity.getResources().getResourceEntryName(id);
            assertTrue(name, button.getLeft() >= 0 && button.getRight() <= ((View) button.getParent()).getWidth());
            if (button instanceof TextView) assertEquals(name, 1, ((TextView) button).getLineCount());
        }
    }

    @Test
    public void hintButtonShowsTheFirstMoveOfTheDealInKlondikeAndSpider() {
        MainActivity activity = UiTestSupport.startGame();
        for (GamePlayMode mode : new GamePlayMode[] {GamePlayMode.Klondike, GamePlayMode.Spider}) {
            GamePlayManager.getInstance().changeGamePlayMode(mode);
            handler().startGameWithSeed(6L);
            AppWithServer.runUntil(5000, AppWithServer::dealt);
            press(GamePlayUIHelper.getHintButtonView());
            // The hinted moves play one after another, each with its caption: "Hint 1 of 2", "Hint 2 of 2".
            String shown = text(activity, R.id.autoHintTextView);
            assertTrue(mode.name() + ": " + shown, shown.matches("Hint \\d of " + handler().getHintSteps().size()));
            assertTrue(mode.name(), activity.findViewById(R.id.autoHintTextView).isShown());
            assertEquals(mode.name(), 1, handler().getRecorder().getHintUsed());
            // The hinted moves play for seconds; the next mode's game comes after the hint is stopped and the
            // cards are back in place.
            handler().stopAnimatorHint();
            run(1000);
        }
    }

    @Test
    public void aMoveCountsAndScoresOnScreenWhileTheClockRuns() throws Exception {
        MainActivity activity = UiTestSupport.startGame();
        handler().startGameWithSeed(2L);
        // A new game as the play menu's Replay deals it (the screen's counters start at 0).
        handler().newGame(SeedType.Replay);
        AppWithServer.runUntil(5000, AppWithServer::dealt);
        tapTwoOfDiamonds();
        // The move turns over the 10 of Clubs: Score.TurnOver is 5.
        assertEquals("1", text(activity, R.id.movesText));
        assertEquals("5", text(activity, R.id.scoreText));
        Thread.sleep(1100);
        run(200);
        assertTrue(handler().getRecorder().getGameTime() >= 1000);
        assertNotEquals(TimeApi.getTimerString(0L), text(activity, R.id.timeText));
    }

    @Test
    public void aGameInProgressIsBackAfterTheAppRestarts() throws Exception {
        ActivityController<MainActivity> app = AppWithServer.startAppController();
        handler().startGameWithSeed(2L);
        AppWithServer.runUntil(5000, AppWithServer::dealt);
        tapTwoOfDiamonds();
        String played = handler().getGameTable().toLog();

        // The process ends; a new one starts the app from scratch and resumes the saved game.
        app.pause().stop().destroy();
        SystemTestSupport.restart(GamePlayManager.class);
        GameStateMachine.getInstance().init();
        Application.getInstance().setNeedLoadingScreen(true);
        UiTestSupport.startGame();
        assertEquals(played, handler().getGameTable().toLog());
        assertEquals(1, handler().getRecorder().getMove());
    }

    @Test
    public void eventIconOpensThePageOfTheRunningEvent() throws Exception {
        MainActivity activity = UiTestSupport.startGame();
        GameServer server = AppWithServer.startServer();
        // The config runs the bundled event until 2099, its reward a profile icon the build lacks (on the server).
        ConfigManager config = ConfigManager.getInstance();
        config.getJsonEntry("SpecialEvent", "1").put("endDate", "2099-12-31 23:59:59");
        try {
            // The next start reads the event, and GameManager.init downloads its pictures.
            SystemTestSupport.restart(SpecialEventManager.class);
            new SpecialEventDownloadHandler().startDownloadAssets();
            assertTrue(UiTestSupport.runUntil(() -> SpecialEventManager.getInstance().checkRewardAssets()));
            // The reward's profile icon, picked as collecting the reward picks it, is the picture the icon chooser
            // and the play menu draw (ResourceManager looks it up under its drawable name in the downloads).
            UserDataManager.getInstance().setPlayerIcon(6);
            String icon = SettingManager.getInstance().getCurrentPlayerIconData().getDrawableName();
            assertTrue(new File(DownloadCloudPicturesManager.getInstance().getDownloadPictures("profile", icon).getPath()).exists());
            // A new game from the play menu updates the game screen: the event icon shows and opens the page.
            press(GamePlayUIHelper.getPlayButtonView());
            click(activity, R.id.newGameButton);
            assertTrue(activity.findViewById(R.id.eventIconButton).isShown());
            click(activity, R.id.eventIconButton);
            EventPageFragment page = assertShown(activity, R.id.full_screen_fragment, EventPageFragment.class);
            assertEquals("Event Icon", ((TextView) page.getView().findViewById(R.id.play_name)).getText().toString());
            assertEquals("0/1", ((TextView) page.getView().findViewById(R.id.play_condition1_progress_value)).getText().toString());
        } finally {
            config.getJsonEntry("SpecialEvent", "1").put("endDate", "2020-01-31 23:59:59");
            SystemTestSupport.restart(SpecialEventManager.class);
            HttpRequest.setServer(null);
            server.stop();
        }
    }

    /** Taps the 2 of Diamonds, which seed 2 deals onto the 10 of Clubs: the tap plays it onto the 3 of Spades. */
    private static void tapTwoOfDiamonds() {
        View card = handler().getCardsUiController().getCardImageView(handler().getGameTable().getCardByCardId(new Card(Card.Suit.Diamond, 2).getCardId()));
        touch(MotionEvent.ACTION_DOWN, centreX(card), centreY(card));
        touch(MotionEvent.ACTION_UP, centreX(card), centreY(card));
        run(1000);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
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
