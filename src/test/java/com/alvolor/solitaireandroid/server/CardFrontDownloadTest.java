package com.alvolor.solitaireandroid.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alvolor.solitaireandroid.AppTestRunner;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.system.DownloadCloudPicturesManager;
import com.alvolor.solitaireandroid.system.ImageType;
import com.alvolor.solitaireandroid.system.SettingManager;
import com.alvolor.solitaireandroid.ui.activity.CustomizationActivity;
import com.alvolor.solitaireandroid.ui.activity.CustomizationPreviewActivity;
import com.alvolor.solitaireandroid.ui.base.ScrollablePageFragment;
import com.alvolor.standin.gameserver.GameServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * The build's downloadable card-front set (set 1 "blue": only its four preview faces are bundled; the downloaded
 * config unlocks it): picked in the customization screen, DownloadCloudPicturesManager fetches its zip from the
 * stand-in and unpacks it, and the preview's confirm makes it the player's card front.
 */
@RunWith(AppTestRunner.class)
public class CardFrontDownloadTest {

    private GameServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void cardFrontSetDownloadedUnpackedAndChosen() throws Exception {
        server = AppWithServer.startServer();
        server.setConfig(AppWithServer.bundledConfigWith("Items", 12, "unlockValue", 0));
        AppWithServer.startApp();
        CustomizationActivity customization = Robolectric.buildActivity(CustomizationActivity.class).setup().get();
        customization.findViewById(R.id.customButtonCardFront).performClick();
        AppWithServer.run(500);
        Method entries = ScrollablePageFragment.class.getDeclaredMethod("getEntryViews");
        entries.setAccessible(true);
        ((Map<Integer, View>) entries.invoke(customization.getSupportFragmentManager()
                .findFragmentById(R.id.customFrameLayoutSelectFragment))).get(1).performClick();

        assertTrue("downloaded", AppWithServer.runUntil(5000, () ->
                DownloadCloudPicturesManager.getInstance().isFileCompleted("blue", ImageType.CardFront, false)));
        AppWithServer.run(500);
        CustomizationPreviewActivity preview = Robolectric.buildActivity(CustomizationPreviewActivity.class,
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        preview.findViewById(R.id.customPreviewButtonConfirm).performClick();
        AppWithServer.run(500);
        assertEquals(1, SettingManager.getInstance().getCustomizationCardFrontIndex());
    }
}
