package com.alvolor.solitaireandroid.ads;

import static org.junit.Assert.assertTrue;

import com.alvolor.solitaireandroid.AppTestRunner;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.server.AppWithServer;
import com.alvolor.solitaireandroid.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Closing the game tip (GameTipFragment → ShowConsentFormEvent → MainActivity) gathers consent where the config
 * asks for it, through the UMP stand-in.
 */
@RunWith(AppTestRunner.class)
public class ConsentAfterTipTest {

    @Test
    public void closingTheGameTipGathersConsent() throws Exception {
        ConsentStartTest.askConsentInFrance();
        MainActivity activity = GameScreen.start();
        GameScreen.run(2000);
        AppWithServer.closeIfShown(activity, R.id.tutorialCloseButton);
        int before = gathered();
        AppWithServer.closeFirstLaunchPopups(activity);
        assertTrue(ConsentStartTest.consentLog(), gathered() > before);
    }

    private static int gathered() {
        return ConsentStartTest.consentLog().split("consentGatheringComplete\\(\\)", -1).length;
    }
}
