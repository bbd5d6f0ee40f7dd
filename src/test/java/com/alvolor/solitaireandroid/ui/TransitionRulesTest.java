package com.alvolor.solitaireandroid.ui;

import static com.alvolor.solitaireandroid.ui.UiTestSupport.assertShown;
import static com.alvolor.solitaireandroid.ui.UiTestSupport.handler;
import static com.alvolor.solitaireandroid.ui.UiTestSupport.in;
import static com.alvolor.solitaireandroid.ui.UiTestSupport.run;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alvolor.solitaireandroid.AppTestRunner;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.server.AppWithServer;
import com.alvolor.solitaireandroid.ui.activity.MainActivity;
import com.alvolor.solitaireandroid.ui.fragment.LosePopupFragment;
import com.alvolor.solitaireandroid.ui.fragment.ShufflePopupFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

/** The rules every screen rests on: one scene per container until it is released, force(), and the transition queue. */
@RunWith(AppTestRunner.class)
public class TransitionRulesTest {

    @Test
    public void occupiedContainerRefusesAPopupUntilItsSceneIsReleased() {
        MainActivity activity = UiTestSupport.startGame();
        handler().showLosePopup();
        run(500);
        assertTrue(activity.hasContainScene());
        handler().showShufflePopup();
        run(500);
        LosePopupFragment lose = assertShown(activity, R.id.popup_frame, LosePopupFragment.class);

        UiTestSupport.click(lose.getView(), R.id.overlay);
        assertNull(in(activity, R.id.popup_frame));
        assertFalse(activity.hasContainScene());
        handler().showShufflePopup();
        run(500);
        assertShown(activity, R.id.popup_frame, ShufflePopupFragment.class);
    }

    @Test
    public void forceOpensOverAnOccupiedContainerOnce() {
        MainActivity activity = UiTestSupport.startGame();
        handler().showShufflePopup();
        run(500);
        handler().forceShowLosePopup();
        run(500);
        assertShown(activity, R.id.popup_frame, LosePopupFragment.class);
        handler().showShufflePopup();
        run(500);
        assertShown(activity, R.id.popup_frame, LosePopupFragment.class);
    }

    @Test
    public void transitionAfterTheStateIsSavedWaitsForTheResume() {
        ActivityController<MainActivity> controller = AppWithServer.startAppController();
        controller.pause().stop();
        handler().forceShowLosePopup();
        run(500);
        assertNull(in(controller.get(), R.id.popup_frame));
        controller.restart().start().resume();
        run(500);
        assertShown(controller.get(), R.id.popup_frame, LosePopupFragment.class);
    }
}
