package com.alvolor.solitaireandroid.analytics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alvolor.sharedlibs.google.GoogleManagerV2;
import com.alvolor.solitaireandroid.AppTestRunner;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.server.AppWithServer;
import com.alvolor.solitaireandroid.ui.activity.MainActivity;
import com.alvolor.solitaireandroid.ui.activity.SettingActivity;
import com.alvolor.solitaireandroid.ui.fragment.CloudSaveFragment;
import com.alvolor.solitaireandroid.ui.fragment.GooglePlayOptionFragment;
import com.alvolor.standin.gameserver.GameServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Play Games sign-in as the player asks for it: not signed in at start; Settings → Google Play signs the local
 * player in and loads the player's cloud save (its screen shows); Google Play again opens the options screen
 * (achievements, saved games).
 */
@RunWith(AppTestRunner.class)
public class GooglePlaySignInTest {

    private GameServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void settingsGooglePlaySignsInThenShowsTheOptions() throws Exception {
        server = AppWithServer.startServer();
        MainActivity main = AppWithServer.startApp();
        assertFalse("no silent sign-in at start", GoogleManagerV2.isLoggedIn());

        main.switchToSettingActivity();
        AppWithServer.run(500);
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        AppWithServer.run(1000);

        clickGooglePlay(settings);
        assertTrue(GoogleManagerV2.isLoggedIn());
        // Signing in loads the player's cloud save first: its screen shows; OK closes it.
        Fragment cloudSave = visible(settings, CloudSaveFragment.class);
        assertNotNull("cloud-save screen after sign-in", cloudSave);
        cloudSave.getView().findViewById(R.id.uiPopupButton1).performClick();
        AppWithServer.run(1000);

        clickGooglePlay(settings);
        Fragment options = visible(settings, GooglePlayOptionFragment.class);
        assertNotNull("Google Play options " + settings.getSupportFragmentManager().getFragments(), options);
        assertTrue(options.getView().findViewById(R.id.uiPopupButton1).isShown());
        assertTrue(options.getView().findViewById(R.id.uiPopupButton2).isShown());
    }

    private static Fragment visible(SettingActivity settings, Class<? extends Fragment> type) {
        for (Fragment fragment : settings.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isVisible()) return fragment;
        }
        return null;
    }

    /** Clicks the Settings row titled Google Play. */
    private static void clickGooglePlay(SettingActivity settings) throws Exception {
        RecyclerView list = settings.findViewById(R.id.settingListView);
        String title = settings.getString(R.string.setting_google_play_title);
        View row = null;
        for (int i = 0; i < list.getChildCount() && row == null; i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.settingTitle);
            if (text != null && title.contentEquals(text.getText())) row = list.getChildAt(i);
        }
        assertNotNull("Google Play row in Settings", row);
        row.performClick();
        AppWithServer.run(1500);
    }
}
