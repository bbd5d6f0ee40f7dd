package com.alvolor.solitaireandroid.ui;

import static com.alvolor.solitaireandroid.ui.UiTestSupport.assertShown;
import static com.alvolor.solitaireandroid.ui.UiTestSupport.click;
import static com.alvolor.solitaireandroid.ui.UiTestSupport.press;
import static com.alvolor.solitaireandroid.ui.UiTestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alvolor.solitaireandroid.AppTestRunner;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayUIHelper;
import com.alvolor.solitaireandroid.system.SettingManager;
import com.alvolor.solitaireandroid.system.UserDataManager;
import com.alvolor.solitaireandroid.ui.activity.CustomizationActivity;
import com.alvolor.solitaireandroid.ui.activity.CustomizationPreviewActivity;
import com.alvolor.solitaireandroid.ui.activity.SettingActivity;
import com.alvolor.solitaireandroid.ui.fragment.CardBackSelectFragment;
import com.alvolor.solitaireandroid.ui.fragment.CardFrontSelectFragment;
import com.alvolor.solitaireandroid.ui.fragment.ProfileFragment;
import com.alvolor.solitaireandroid.ui.fragment.ProfilePlayerIconChooseFragment;
import com.alvolor.solitaireandroid.ui.fragment.TableSelectFragment;

import com.alvolor.solitaireandroid.ui.base.ScrollablePageFragment;

import org.junit.Test;

import java.lang.reflect.Method;
import java.util.Map;
import org.junit.runner.RunWith;

/** Customization (card front, card back, table, each through the preview) and the profile's name and icon. */
@RunWith(AppTestRunner.class)
public class CustomizationAndProfileTest {

    private static SettingActivity openSettingsRow(int position) {
        UiTestSupport.startGame();
        press(GamePlayUIHelper.getSettingButtonView());
        SettingActivity settings = UiTestSupport.startNext(SettingActivity.class);
        RecyclerView list = settings.findViewById(R.id.settingListView);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        run(500);
        return settings;
    }

    @SuppressWarnings("unchecked")
    /** Picks the first (Classic) entry of the picker the button opens, then confirms the preview. */
    private static void pickClassicAndConfirm(CustomizationActivity customization, int button, Class<? extends Fragment> picker) throws Exception {
        click(customization, button);
        Fragment shown = assertShown(customization, R.id.customFrameLayoutSelectFragment, picker);
        Method entries = ScrollablePageFragment.class.getDeclaredMethod("getEntryViews");
        entries.setAccessible(true);
        ((Map<Integer, View>) entries.invoke(shown)).get(0).performClick();
        run(500);
        CustomizationPreviewActivity preview = UiTestSupport.startNext(CustomizationPreviewActivity.class);
        click(preview, R.id.customPreviewButtonConfirm);
    }

    @Test
    public void cardFrontBackAndTableAreChosenThroughThePreview() throws Exception {
        SettingManager setting = SettingManager.getInstance();
        setting.setCustomizationCardFrontIndex(1);
        setting.setCustomizationCardBackIndex(1);
        setting.setCustomizationTableIndex(1);
        openSettingsRow(0);
        CustomizationActivity customization = UiTestSupport.startNext(CustomizationActivity.class);

        pickClassicAndConfirm(customization, R.id.customButtonCardFront, CardFrontSelectFragment.class);
        assertEquals(0, setting.getCustomizationCardFrontIndex());
        assertEquals(1, setting.getCustomizationCardBackIndex());
        customization.onBackPressed();
        run(500);
        pickClassicAndConfirm(customization, R.id.customButtonCardBack, CardBackSelectFragment.class);
        assertEquals(0, setting.getCustomizationCardBackIndex());
        customization.onBackPressed();
        run(500);
        pickClassicAndConfirm(customization, R.id.customButtonTable, TableSelectFragment.class);
        assertEquals(0, setting.getCustomizationTableIndex());
    }

    /** An open list covers the screen: a tap where its Close shows closes it, and TABLES then opens the tables. */
    @Test
    public void tablesOpenAfterTheListIsClosedByATap() {
        openSettingsRow(0);
        CustomizationActivity customization = UiTestSupport.startNext(CustomizationActivity.class);
        click(customization, R.id.customButtonCardFront);
        View close = assertShown(customization, R.id.customFrameLayoutSelectFragment, CardFrontSelectFragment.class)
                .getView().findViewById(R.id.closeButton);
        int[] at = new int[2];
        close.getLocationInWindow(at);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(0, 0, action, at[0] + close.getWidth() / 2f, at[1] + close.getHeight() / 2f, 0);
            customization.getWindow().getDecorView().dispatchTouchEvent(event);
            event.recycle();
        }
        run(500);
        click(customization, R.id.customButtonTable);
        assertShown(customization, R.id.customFrameLayoutSelectFragment, TableSelectFragment.class);
    }

    @Test
    public void profileNameAndIconChange() {
        SettingActivity settings = openSettingsRow(1);
        ProfileFragment profile = assertShown(settings, R.id.popup_frame, ProfileFragment.class);
        click(profile.getView(), R.id.playerNameChangeButton);
        EditText name = profile.getView().findViewById(R.id.editPlayerName);
        name.setText("Tester");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        run(500);
        assertEquals("Tester", UserDataManager.getInstance().getPlayerName());

        click(profile.getView(), R.id.playerIconChangeButton);
        Fragment chooser = assertShown(settings, R.id.popup_frame, ProfilePlayerIconChooseFragment.class);
        View icons = chooser.getView();
        int before = UserDataManager.getInstance().getPlayerIcon();
        // The second icon of the first page.
        android.view.ViewGroup page = (android.view.ViewGroup) ((View) icons.findViewById(R.id.playerIconSelect).getParent()).getParent();
        View second = page.getChildAt(1);
        assertNotNull(second);
        second.performClick();
        run(500);
        assertNotEquals(before, UserDataManager.getInstance().getPlayerIcon());
    }
}
