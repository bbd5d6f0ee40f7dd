package com.alvolor.solitaireandroid.ads;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import com.alvolor.sharedlibs.utils.networkutil.NetworkAvailabilityHelper;
import com.alvolor.solitaireandroid.AppTestRunner;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.server.AppWithServer;
import com.alvolor.solitaireandroid.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetwork;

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

    /**
     * The device moves to another network, the new one up before the old one is lost: the app stays online, so
     * the tip's consent form (which needs the network) can still be shown.
     */
    @Test
    public void aNetworkSwitchLeavesTheAppOnline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Network old = connectivity.getActiveNetwork();
        Network next = ShadowNetwork.newInstance(100);
        for (ConnectivityManager.NetworkCallback callback : Shadows.shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(next);
            callback.onLost(old);
        }
        assertTrue(NetworkAvailabilityHelper.isNetworkAvailable());
    }

    private static int gathered() {
        return ConsentStartTest.consentLog().split("consentGatheringComplete\\(\\)", -1).length;
    }
}
