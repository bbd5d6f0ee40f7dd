/*
 * Lets the player pick a profile icon from a paged grid driven by the ScrollablePageFragment base.
 * initData binds the views and builds a sorted copy of the avatar sets, hasThisEntry filters which
 * sets appear, newPage picks a grid by orientation, and setEntryImage draws each cell. The chosen
 * icon is the set id stored in UserDataManager. setEntryImage enlarges the matching cell, shows
 * its selection ring and remembers it in beforePlayerIcon, and onEntryClick shrinks that
 * remembered cell, enlarges the tapped one, spins its ring and stores the new id.
 */
package com.alvolor.solitaireandroid.ui.fragment;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.general.IdObject;
import com.alvolor.solitaireandroid.system.Items.ItemManager;
import com.alvolor.solitaireandroid.system.ResourceManager;
import com.alvolor.solitaireandroid.system.SettingManager;
import com.alvolor.solitaireandroid.system.UserDataManager;
import com.alvolor.solitaireandroid.system.analytics.CrashlyticsHelper;
import com.alvolor.solitaireandroid.tools.FeatureAvailabilityHelper;
import com.alvolor.solitaireandroid.ui.base.PageFragment;
import com.alvolor.solitaireandroid.ui.base.ScrollablePageFragment;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseActivity;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class ProfilePlayerIconChooseFragment extends ScrollablePageFragment {

    /**
     * Twelve entries per page in both orientations; only the row layout differs.
     */
    private static final int PAGE_CAPACITY = 12;
    private static final float PLAYER_ICON_IMAGE_BIG_SIZE = 0.8f;
    private static final float PLAYER_ICON_IMAGE_SMALL_SIZE = 0.7f;
    private static final float PLAYER_ICON_SELECT_IMAGE_HIDE = 0f;
    private static final float PLAYER_ICON_SELECT_IMAGE_SHOW = 1f;
    private static final int ROTAT_ANIMATION_TIME = 500;
    /**
     * Zero serves as the repeat count in all cases and as the duration when animation is off.
     */
    private static final int ROTAT_ANIMATION_TIMES = 0;

    private View leftButton;
    private View rightButton;
    private Button closeButton;
    private ViewPager pager;
    private TextView pageTextView;
    /**
     * Created empty in initData and handed to the base class through getPageNumber.
     */
    private List<Integer> pageNumberTextViews;

    // animation setting
    private Animation rotateAnimation;
    /**
     * The cell currently drawn as selected; it stays null until a matching cell is drawn or a cell
     * is tapped.
     */
    private View beforePlayerIcon;
    private List<SettingManager.ProfileAvatarSet> profileAvatarSets;

    @Override
    public View getCloseButton() {
        return closeButton;
    }

    @Override
    public List<? extends IdObject> getEntries() {
        return profileAvatarSets;
    }

    @Override
    public View getLeftButton() {
        return leftButton;
    }

    @Override
    public List<Integer> getPageNumber() {
        return pageNumberTextViews;
    }

    @Override
    public TextView getPageTextView() {
        return pageTextView;
    }

    @Override
    public ViewPager getPager() {
        return pager;
    }

    @Override
    public View getRightButton() {
        return rightButton;
    }

    @Override
    public String getScreenName() {
        return "ProfilePlayerIconChooseFragment";
    }

    @Override
    public boolean hasThisEntry(IdObject object) {
        SettingManager.ProfileAvatarSet profileIconSet
                = (SettingManager.ProfileAvatarSet)object;

        // An entry is listed only if it is available, unlocked at the player's level and reported
        // by isShowingSpecialReward for its id under the ProfileIcon ordinal. An icon unlocking at
        // level 10 stays hidden for a level 8 player.
        boolean isAvailable = profileIconSet.isAvailable();
        if (!isAvailable) {
            return false;
        }

        int currentLevel = UserDataManager.getInstance().getLevel();
        int levelRequire = profileIconSet.getUnlockLevel();
        if (levelRequire > currentLevel) {
            return false;
        }

        ItemManager itemManager = ItemManager.getInstance();
        int playerIconProductId = profileIconSet.getId();
        if (itemManager.isShowingSpecialReward(
                playerIconProductId
                , ItemManager.ItemType.ProfileIcon.ordinal())) {

            return true;

        } else {
            return false;
        }
    }

    @Override
    public void initData(View view) {
        leftButton = view.findViewById(R.id.leftArrow);
        rightButton = view.findViewById(R.id.rightArrow);
        closeButton = view.findViewById(R.id.closeButton);
        pager = view.findViewById(R.id.playerIcons);
        pageTextView = view.findViewById(R.id.pageTabs);
        pageNumberTextViews = new Vector<>();

        initRotateAnimation();
        initProfileAvatarSets();
    }

    /**
     * isFocus and onEntryClick are given the entry's id (the set id), the same value that
     * setEntryImage compares with the stored icon.
     */
    @Override
    public boolean isFocus(int index) {
        int selectPlayerIcon = UserDataManager.getInstance().getPlayerIcon();
        return index == selectPlayerIcon;
    }

    @Override
    public PageFragment newPage() {
        int orientation;
        try {
            // Falls back to portrait, and logs the exception, when the resources can't be read
            // because the fragment isn't attached.
            orientation = getResources().getConfiguration().orientation;
        } catch (IllegalStateException e) {
            CrashlyticsHelper.logException(e);
            orientation = Configuration.ORIENTATION_PORTRAIT;
        }

        PageFragment fragment;

        // Portrait gets the four-row grid; landscape and an undefined orientation get the two-row
        // grid.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            fragment = new FourRowPageFragment();
            fragment.setCapacity(PAGE_CAPACITY);
        } else {
            fragment = new TwoRowPageFragment();
            fragment.setCapacity(PAGE_CAPACITY);
        }

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_player_icon_choose, container, false);
    }

    @Override
    public void onEntryClick(int index, View view) {
        //Adjust icon to correct size and alpha
        if (beforePlayerIcon != null && beforePlayerIcon != view) {
            ImageView beforeIcon = beforePlayerIcon.findViewById(R.id.playerIcon);
            ImageView beforeSelectIcon = beforePlayerIcon.findViewById(R.id.playerIconSelect);

            beforeIcon.setScaleX(PLAYER_ICON_IMAGE_SMALL_SIZE);
            beforeIcon.setScaleY(PLAYER_ICON_IMAGE_SMALL_SIZE);
            beforeSelectIcon.setAlpha(PLAYER_ICON_SELECT_IMAGE_HIDE);
        }

        ImageView icon = view.findViewById(R.id.playerIcon);
        ImageView selectIcon = view.findViewById(R.id.playerIconSelect);

        icon.setScaleX(PLAYER_ICON_IMAGE_BIG_SIZE);
        icon.setScaleY(PLAYER_ICON_IMAGE_BIG_SIZE);
        selectIcon.setAlpha(PLAYER_ICON_SELECT_IMAGE_SHOW);
        selectIcon.startAnimation(rotateAnimation);
        beforePlayerIcon = view;

        // The index stored here is the set id, the same value that setEntryImage and isFocus
        // compare against.
        UserDataManager.getInstance().setPlayerIcon(index);
    }

    @Override
    public void setEntryImage(View view, IdObject idObject) {
        SettingManager.ProfileAvatarSet profileIconSet
                = (SettingManager.ProfileAvatarSet)idObject;

        String profileIconSetDrawableName = profileIconSet.getDrawableName();

        ImageView icon = view.findViewById(R.id.playerIcon);
        Drawable img = ResourceManager.getInstance()
                .getDrawable(
                        ResourceManager.Category.Others
                        , profileIconSetDrawableName
                        , ItemManager.ItemType.ProfileIcon);

        icon.setImageDrawable(img);
        // Every cell starts small with its ring hidden; only the cell whose id matches the stored
        // icon is enlarged and marked.
        icon.setScaleX(PLAYER_ICON_IMAGE_SMALL_SIZE);
        icon.setScaleY(PLAYER_ICON_IMAGE_SMALL_SIZE);

        ImageView selectIcon = view.findViewById(R.id.playerIconSelect);
        selectIcon.setAlpha(PLAYER_ICON_SELECT_IMAGE_HIDE);

        int selectPlayerIcon = UserDataManager.getInstance().getPlayerIcon();
        int playerIconId = profileIconSet.getId();
        if (playerIconId == selectPlayerIcon) {
            beforePlayerIcon = view;

            icon.setScaleX(PLAYER_ICON_IMAGE_BIG_SIZE);
            icon.setScaleY(PLAYER_ICON_IMAGE_BIG_SIZE);
            selectIcon.setAlpha(PLAYER_ICON_SELECT_IMAGE_SHOW);
        }
    }

    @Override
    public void setFocusView(View view) {

    }

    @Override
    public void setUnfocusView(View view){}

    @Override
    public int getEntryLayoutR() {
        return R.layout.fragment_profile_icon_set;
    }

    private void hideAds() {
        // Casts the host to SolitaireBaseActivity, so the fragment must be attached to one.
        SolitaireBaseActivity activity = ((SolitaireBaseActivity) getActivity());
        activity.hideBannerAd();
    }

    /**
     * Sorting a Vector copy leaves the manager's list in its own order; getEntries returns the copy.
     */
    private void initProfileAvatarSets() {
        // The sorted copy gives the pager a fixed order from ProfileAvatarSetComparator.
        profileAvatarSets = new Vector<>(SettingManager.getInstance().getProfileAvatarSets());
        Collections.sort(profileAvatarSets, new SettingManager.ProfileAvatarSetComparator());
    }

    private void initRotateAnimation() {
        boolean shouldAnimate = FeatureAvailabilityHelper.shouldAnimate();
        // With animation on, the ring turns for 500 ms; with it off the duration is 0. The repeat
        // count is 0 in both branches, so the ring turns once.
        int time = shouldAnimate ? ROTAT_ANIMATION_TIME : ROTAT_ANIMATION_TIMES;

        shouldAnimate = FeatureAvailabilityHelper.shouldAnimate();
        int times = shouldAnimate ? ROTAT_ANIMATION_TIMES : ROTAT_ANIMATION_TIMES;

        // Turns from 360 to 0 degrees about the view's own centre, one full counter-clockwise
        // turn.
        rotateAnimation = new RotateAnimation(
                360
                , 0
                , Animation.RELATIVE_TO_SELF
                , 0.5f
                , Animation.RELATIVE_TO_SELF
                , 0.5f);
        rotateAnimation.setDuration(time);
        rotateAnimation.setRepeatCount(times);
    }

    private void showAds() {
        int currentOrientation = getResources().getConfiguration().orientation;

        // The banner is shown only in portrait.
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            SolitaireBaseActivity activity = ((SolitaireBaseActivity) getActivity());
            activity.showBannerAd();
        }
    }
}
