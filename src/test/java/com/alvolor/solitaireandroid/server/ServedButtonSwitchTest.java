package com.alvolor.solitaireandroid.server;

import static org.junit.Assert.assertTrue;

import com.alvolor.solitaireandroid.AppTestRunner;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayUIHelper;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayUiController;
import com.alvolor.solitaireandroid.system.SaveDataManager;
import com.alvolor.solitaireandroid.ui.activity.MainActivity;
import com.alvolor.solitaireandroid.ui.fragment.ShufflePopupFragment;
import com.alvolor.standin.gameserver.GameServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A served config that turns More Games into Shuffle (GamePlayManager.onConfigUpdated): the button does its new
 * action in the same session, not only after the next start.
 */
@RunWith(AppTestRunner.class)
public class ServedButtonSwitchTest {

    private GameServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void servedShuffleSwitchGivesTheButtonItsNewActionInTheSameSession() throws Exception {
        server = AppWithServer.startServer();
        server.setConfig(AppWithServer.bundledConfigWith("enableFeatures", "changeMoreGameToShuffleButton", "value", 1));
        MainActivity activity = AppWithServer.startApp();
        assertTrue(AppWithServer.runUntil(5000, GamePlayUIHelper::getIsUsingShuffleButton));
        AppWithServer.run(500);

        // No shuffle left: the button in More Games' slot opens the shuffle popup.
        SaveDataManager.getInstance().saveInt(GamePlayUiController.KEY_SHUFFLE_HINT_AVAILABLE, 0);
        GamePlayUIHelper.getShuffleButtonView().performClick();
        AppWithServer.run(500);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.popup_frame) instanceof ShufflePopupFragment);
    }
}
