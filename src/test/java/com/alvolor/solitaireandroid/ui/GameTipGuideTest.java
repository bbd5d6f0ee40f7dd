package com.alvolor.solitaireandroid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alvolor.solitaireandroid.AppRunner;
import com.alvolor.solitaireandroid.AppTestRunner;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayUIHelper;
import com.alvolor.solitaireandroid.server.AppWithServer;
import com.alvolor.solitaireandroid.system.SettingManager;
import com.alvolor.solitaireandroid.system.TutorialGuideManager;
import com.alvolor.solitaireandroid.ui.activity.MainActivity;
import com.alvolor.solitaireandroid.ui.base.ScrollablePageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.lang.reflect.Method;
import java.util.Map;

/** The first game tip's SHOW ME: the guide from the settings button to a new table, picked, confirmed and closed. */
@RunWith(AppTestRunner.class)
public class GameTipGuideTest {

    @Test
    @SuppressWarnings("unchecked")
    public void showMeGuidesToANewTableAndEndsWithTheGameDealt() throws Exception {
        AppRunner.Session host = new AppRunner.Session();
        host.launch();
        host.perform("wait:1500");
        host.perform("click:tutorialCloseButton");
        host.perform("click:guideButton");
        host.perform("wait:1000");
        TutorialGuideManager guide = TutorialGuideManager.getInstance();
        assertTrue(guide.isGuidingTutorial());
        // Each tap lands on the guide's overlay, which passes it to the target.
        tap(host, GamePlayUIHelper.getSettingButtonView());
        tap(host, ((RecyclerView) host.current().findViewById(R.id.settingListView)).findViewHolderForAdapterPosition(0).itemView);
        tap(host, host.current().findViewById(R.id.customButtonTable));
        Fragment tables = ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.customFrameLayoutSelectFragment);
        Method entries = ScrollablePageFragment.class.getDeclaredMethod("getEntryViews");
        entries.setAccessible(true);
        Map<Integer, View> entryViews = (Map<Integer, View>) entries.invoke(tables);
        int featured = guide.getItemIndex();
        assertTrue("a table to feature: " + featured, featured > 0);
        tap(host, entryViews.get(featured));
        host.perform("click:customPreviewButtonConfirm");
        host.perform("wait:1000");
        // Back on the picker the guide points at CLOSE: a tap on another table is eaten by the dim layer.
        tap(host, entryViews.get(0));
        assertTrue(guide.isGuidingTutorial());
        tap(host, tables.getView().findViewById(R.id.closeButton));
        assertFalse(guide.isGuidingTutorial());
        host.perform("back");
        host.perform("back");
        assertTrue(host.current() instanceof MainActivity);
        assertEquals(featured, SettingManager.getInstance().getCustomizationTableIndex());
        assertTrue("cards dealt", AppWithServer.runUntil(5000, AppWithServer::dealt));
    }

    /** A finger tap at the view's centre, through the top window as the start command's tap:X,Y. */
    private static void tap(AppRunner.Session host, View view) throws Exception {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        host.perform("tap:" + (at[0] + view.getWidth() / 2) + "," + (at[1] + view.getHeight() / 2));
        host.perform("wait:1000");
    }
}
