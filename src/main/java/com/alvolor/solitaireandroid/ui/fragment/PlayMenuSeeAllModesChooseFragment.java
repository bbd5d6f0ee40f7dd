/*
 * Builds a paged picker of game modes from the "GameMode" config table and styles each entry for
 * the ScrollablePageFragment base, which works with the views, entries and callbacks supplied
 * here. getEntries turns each table row into a ModeIconSet stored at the index given by its pk_id.
 * hasThisEntry keeps only enabled modes. newPage picks a two-row page in portrait and a one-row
 * page otherwise. Clicking an unlocked mode makes it the current mode and highlights it, and a
 * locked mode shows its unlock condition instead. onResume and onPause show or hide the banner ad
 * depending on the banner placement.
 */
package com.alvolor.solitaireandroid.ui.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.ads.applovinmax.constants.BannerPlacementProvider;
import com.alvolor.solitaireandroid.gameplay.ModeIconSet;
import com.alvolor.solitaireandroid.general.IdObject;
import com.alvolor.solitaireandroid.system.Items.ItemManager;
import com.alvolor.solitaireandroid.system.ResourceManager;
import com.alvolor.solitaireandroid.system.analytics.CrashlyticsHelper;
import com.alvolor.solitaireandroid.system.config.ConfigManager;
import com.alvolor.solitaireandroid.tools.FloatingTextTool;
import com.alvolor.solitaireandroid.tools.GrayOutTool;
import com.alvolor.solitaireandroid.ui.base.PageFragment;
import com.alvolor.solitaireandroid.ui.base.ScrollablePageFragment;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseActivity;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayMenuSeeAllModesChooseFragment extends ScrollablePageFragment {

    private static final String PREFIX_THUMBNAIL = "thumbnail_";
    private static final String SUFFIX_IMAGE_NAME = "_p";

    /**
     * Every page built by newPage gets this capacity, in either orientation.
     */
    private static int PAGE_CAPACITY = 4;
    /**
     * The focused entry is drawn at full scale and the others shrink to 85% and are grayed out by
     * setUnfocusView.
     */
    private static float NON_FOCUS_SCALE = 0.85f;
    private static float FOCUS_SCALE = 1.0f;
    private static float NON_FOCUS_ALPHA = 0.5f;
    private static float FOCUS_ALPHA = 1.0f;


    private ViewPager pager;
    private View leftButton;
    private View rightButton;
    private TextView pageTextView;
    /**
     * Created empty in initData, and nothing in this class adds to it.
     */
    private List<Integer> pageNumberTextViews;
    private Button closeButton;


    @Override
    public String getScreenName() {
        return "PlayMenuSeeAllModesChooseFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_player_icon_choose, container, false);
    }

    @Override
    public int getEntryLayoutR() {
        return R.layout.fragment_mode_icon_set;
    }


    @Override
    public View getLeftButton() {
        return this.leftButton;
    }

    @Override
    public View getRightButton() {
        return this.rightButton;
    }

    @Override
    public View getCloseButton() {
        return this.closeButton;
    }

    @Override
    public ViewPager getPager() {
        return this.pager;
    }

    @Override
    public TextView getPageTextView() {
        return this.pageTextView;
    }

    @Override
    public List<Integer> getPageNumber() {
        return this.pageNumberTextViews;
    }

    @Override
    public List<? extends IdObject> getEntries() {
        // The map is keyed by string, so its values come back in no fixed order; placement by
        // pk_id below restores a stable order.
        HashMap<String, JSONObject> gameModes = ConfigManager.getInstance().getTable("GameMode");
        Vector<ModeIconSet> allIconSet = new Vector<>();
        // Pre-filling with nulls lets set(id, ...) put each mode at index pk_id whatever the
        // iteration order, so ids 0, 1 and 2 land in slots 0, 1 and 2. An id outside 0..size-1
        // makes Vector.set throw ArrayIndexOutOfBoundsException, which is not caught here.
        allIconSet.setSize(gameModes.size());

        for (JSONObject gameMode : gameModes.values()) {
            ModeIconSet iconSet = new ModeIconSet();

            try {
                iconSet.setId(gameMode.getInt("pk_id"));
                iconSet.setAvailable(gameMode.getInt("enable") == 1);
                iconSet.setImageName(gameMode.getString("imageName"));
                allIconSet.set(iconSet.getId(), iconSet);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return allIconSet;
    }

    @Override
    public boolean hasThisEntry(IdObject iconSet) {
        // Only the enable flag counts here, so enabled but still locked modes are listed and shown
        // with their lock icon.
        return ((ModeIconSet) iconSet).isAvailable();
    }

    @Override
    public PageFragment newPage() {
        PageFragment returnVal;

        int orientation;

        // getResources() throws when the fragment is not attached
        try {
            orientation = getResources().getConfiguration().orientation;
        } catch (IllegalStateException e) {
            orientation = Configuration.ORIENTATION_PORTRAIT;
            CrashlyticsHelper.logException(e);
        }

        // Both branches use the same capacity, so only the row layout differs.
        if(orientation == Configuration.ORIENTATION_PORTRAIT) {
            returnVal = new TwoRowPageFragment();
            returnVal.setCapacity(PAGE_CAPACITY);
        } else {
            returnVal = new OneRowPageFragment();
            returnVal.setCapacity(PAGE_CAPACITY);
        }

        return returnVal;
    }

    @Override
    public boolean isFocus(int index) {
        // Compares against the globally stored current mode, which onEntryClick sets.
        return index == ModeIconSet.getCurrentMode();
    }

    @Override
    public void setFocusView(View v) {
        // Every entry view, v included, is grayed first and then v is restored, so exactly one
        // entry looks focused.
        resetAllViews();
        v.setScaleX(FOCUS_SCALE);
        v.setScaleY(FOCUS_SCALE);

        ImageView frame = v.findViewById(R.id.frame);
        frame.getDrawable().setColorFilter(GrayOutTool.getResetFilter());
    }

    @Override
    public void setUnfocusView(View v) {
        v.setScaleX(NON_FOCUS_SCALE);
        v.setScaleY(NON_FOCUS_SCALE);
        ImageView frame = v.findViewById(R.id.frame);
        frame.getDrawable().setColorFilter(GrayOutTool.getGrayFilter());
    }

    @Override
    public void setEntryImage(View entryView, IdObject iconSet) {
        ModeIconSet modeIconSet = (ModeIconSet) iconSet;

        // The lock icon is hidden only for unlocked modes; otherwise it keeps the visibility from
        // the layout.
        if(modeIconSet.isUnlocked()) {
            ImageView lockIcon = entryView.findViewById(R.id.lock_icon);
            lockIcon.setVisibility(View.INVISIBLE);
        }

        ImageView frame = entryView.findViewById(R.id.frame);
        // For an imageName of "klondike" this looks up "thumbnail_klondike_p" in the Others
        // category.
        String spriteName = PREFIX_THUMBNAIL + modeIconSet.getImageName() + SUFFIX_IMAGE_NAME;
        frame.setImageDrawable(
                ResourceManager.getInstance().getDrawable(ResourceManager.Category.Others, spriteName)
        );
    }

    @Override
    public void onEntryClick(int index, View entryView) {
        // Unlock state comes from ItemManager by index, not from the ModeIconSet's own flags.
        if(ItemManager.getInstance().checkItemUnlocked(ItemManager.ItemType.GameMode, index)) {
            ModeIconSet.setCurrentMode(index);

            // Right after setCurrentMode(index), isFocus(index) holds, so the focus branch runs
            // and every other entry is grayed.
            if (isFocus(index)) {
                setFocusView(entryView);
            } else {
                setUnfocusView(entryView);
            }
        } else {
            SolitaireBaseActivity activity = (SolitaireBaseActivity) getActivity();
            FloatingTextTool.showFloatingText(ItemManager.getInstance().getConditionString(ItemManager.ItemType.GameMode, index), activity);
        }
    }

    @Override
    public void initData(View v) {
        leftButton = v.findViewById(R.id.leftArrow);
        rightButton = v.findViewById(R.id.rightArrow);
        closeButton = v.findViewById(R.id.closeButton);
        pager = v.findViewById(R.id.playerIcons);
        pageTextView = v.findViewById(R.id.pageTabs);
        pageNumberTextViews = new Vector<>();
    }

    private void resetAllViews() {
        Collection<View> childViews = getEntryViews().values();

        for(View view : childViews) {
            setUnfocusView(view);
        }

    }

    private void showAds() {
        Configuration configuration = getResources().getConfiguration();
        boolean isPortraitOrientation = (
                configuration.orientation == Configuration.ORIENTATION_PORTRAIT);
        boolean isDefaultBannerPlacement = BannerPlacementProvider.isDefaultBannerPlacement();
        // With the default placement, landscape shows no banner; any other placement always shows
        // it.
        if (!isPortraitOrientation && isDefaultBannerPlacement) {
            return;
        }

        SolitaireBaseActivity activity = (SolitaireBaseActivity) getActivity();
        activity.showBannerAd();
    }

    private void hideAds() {
        SolitaireBaseActivity activity = (SolitaireBaseActivity) getActivity();
        activity.hideBannerAd();
    }

    @Override
    public void onResume() {
        // With the default placement the banner is hidden while this screen is visible and shown
        // again in onPause; otherwise it is shown.
        if(BannerPlacementProvider.isDefaultBannerPlacement()) {
            hideAds();
        } else {
            showAds();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if(BannerPlacementProvider.isDefaultBannerPlacement()) {
            showAds();
        }
        super.onPause();
    }
}
