/*
 * Shows the card-face picker as pages of customization sets, each previewed by four card images,
 * with unlocked sets listed first. Clicking an unlocked set asks `DownloadCloudPicturesManager` to
 * start a download for its prefix. If that returns true, the clicked index is kept in `fileIndex`
 * and the selection finishes only when the download-successful event arrives. Otherwise the
 * selection is applied at once. The fragment listens for three download events from
 * `EagerEventDispatcher`, registered in `initData` and removed in `onDestroy`. A download start
 * shows a `DownloadFragment`, and a failure shows a message unless the error code is 1.
 * `fileIndex` is saved in the instance-state bundle so a completion arriving after recreation
 * still finds its entry.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewpager.widget.ViewPager;

import com.alvolor.sharedlibs.event.EagerEventDispatcher;
import com.alvolor.sharedlibs.event.Event;
import com.alvolor.sharedlibs.event.EventListener;
import com.alvolor.sharedlibs.kaErrorLog.KaErrorLog;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.events.DownloadAnimationFinishedEvent;
import com.alvolor.solitaireandroid.events.DownloadFailEvent;
import com.alvolor.solitaireandroid.general.IdObject;
import com.alvolor.solitaireandroid.system.DownloadCloudPicturesManager;
import com.alvolor.solitaireandroid.system.ImageType;
import com.alvolor.solitaireandroid.system.Items.ItemManager;
import com.alvolor.solitaireandroid.system.ResourceManager;
import com.alvolor.solitaireandroid.system.ResourceManager.Category;
import com.alvolor.solitaireandroid.system.SettingManager;
import com.alvolor.solitaireandroid.system.TransitionManager;
import com.alvolor.solitaireandroid.system.TutorialGuideManager;
import com.alvolor.solitaireandroid.system.analytics.AnalyticsManager;
import com.alvolor.solitaireandroid.system.analytics.CrashlyticsHelper;
import com.alvolor.solitaireandroid.system.config.ConfigManager;
import com.alvolor.solitaireandroid.tools.CustomizationManager;
import com.alvolor.solitaireandroid.tools.CustomizationManager.CustomizationSet;
import com.alvolor.solitaireandroid.tools.DebugTool;
import com.alvolor.solitaireandroid.tools.FloatingTextTool;
import com.alvolor.solitaireandroid.ui.DownloadFragment;
import com.alvolor.solitaireandroid.ui.activity.CustomizationActivity;
import com.alvolor.solitaireandroid.ui.base.PageFragment;
import com.alvolor.solitaireandroid.ui.base.ScrollablePageFragment;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseActivity;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseFragment;

import java.util.List;
import java.util.Vector;

public class CardFrontSelectFragment extends ScrollablePageFragment implements EventListener {

    /**
     * Each set is previewed by four card images whose drawable names are the set prefix plus one
     * of these postfixes.
     */
    public static final String CARD_FRONT_1_POSTFIX = "_card_cj";
    public static final String CARD_FRONT_2_POSTFIX = "_card_dq";
    public static final String CARD_FRONT_3_POSTFIX = "_card_hk";
    public static final String CARD_FRONT_4_POSTFIX = "_card_sa";

    private ViewPager pager = null;
    private View leftButton = null;
    private View rightButton = null;
    private Button closeButton = null;
    private TextView pageTextView = null;
    /**
     * Index of the entry whose download is in progress. It is written only when a download starts,
     * restored from the "index" bundle key in `onCreateView`, and read in `onDownloadComplete` to
     * find the tile to update.
     */
    private int fileIndex;

    private List<Integer> pageNumberTextViews = null;

    /**
     * Both values shrink the tile; the focused one is about 0.95 / 0.87 ≈ 1.09 times the size of
     * an unfocused one.
     */
    private static float FOCUS_SCALE = 0.95f;
    private static float NON_FOCUS_SCALE = 0.87f;

    /**
     * Applied to the `cardFrontSet` container, so all four card images fade together while the
     * badges outside it stay opaque.
     */
    private static float FOCUS_ALPHA = 1.0f;
    private static float NON_FOCUS_ALPHA = 0.3f;

    /**
     * Each page built by `newPage` holds 4 sets, in both orientations.
     */
    private static int PAGE_CAPACITY = 4;

    public CardFrontSelectFragment() {
        super();
    }

    @Override
    public String getScreenName() {
        return "CardFrontSelectFragment";
    }

    private void showAds() {
        ((SolitaireBaseActivity) getActivity()).showBannerAd();
    }

    private void hideAds() {
        ((SolitaireBaseActivity) getActivity()).hideBannerAd();
    }

    /**
     * Stable split into unlocked and then locked card fronts, keeping custom order within each
     * group. For example, A(locked), B, C(locked), D becomes B, D, A, C.
     */
    @Override
    public List<? extends IdObject> getEntries() {
        List<CustomizationSet> entries = CustomizationManager.getCustomOrder();
        List<CustomizationSet> unlockedEntries = new Vector<CustomizationSet>();
        List<CustomizationSet> lockedEntries = new Vector<CustomizationSet>();

        for (IdObject entry : entries) {
            if (ItemManager.getInstance().checkItemUnlocked(
                    ItemManager.ItemType.CardFront, entry.getId())) {
                unlockedEntries.add((CustomizationSet) entry);
            } else {
                lockedEntries.add((CustomizationSet) entry);
            }
        }
        unlockedEntries.addAll(lockedEntries);
        return unlockedEntries;
    }

    @Override
    public int getEntryLayoutR() {
        return R.layout.fragment_customize_card_set;
    }

    /**
     * Besides capturing views for the getters, this subscribes to the download start, success and
     * fail events that `onEvent` handles. `onDestroy` removes the same three subscriptions.
     */
    @Override
    public void initData(View view) {
        leftButton = view
                .findViewById(R.id.cardFrontSelectImageButtonLeft);
        rightButton = view
                .findViewById(R.id.cardFrontSelectImageButtonRight);
        closeButton = (Button) view.findViewById(R.id.closeButton);

        pager = (ViewPager) view.findViewById(R.id.cardFrontSelectViewPager);
        pageTextView = (TextView) view
                .findViewById(R.id.cardFrontSelectLinearLayoutPageTab);

        pageNumberTextViews = new Vector<Integer>();
        // `pagerBottomLine` is inherited from the superclass and only assigned here.
        pagerBottomLine = (Guideline) view.findViewById(R.id.customCardFront_guideline_pageTabBottom);

        EagerEventDispatcher.addUniqueListener(R.string.event_game_customization_download_start, this);
        EagerEventDispatcher.addUniqueListener(R.string.event_game_customization_download_successful, this);
        EagerEventDispatcher.addUniqueListener(R.string.event_game_customization_download_fail, this);
    }

    @Override
    public boolean isFocus(int index) {
        return index == SettingManager.getInstance()
                .getCustomizationCardFrontIndex();
    }

    @Override
    public boolean hasThisEntry(IdObject entry) {
        return ((CustomizationSet) entry)
                .isAvailable(ItemManager.ItemType.CardFront);
    }

    /**
     * The parameter `fileIndex` shadows the field; the field is set only when
     * `onStartDownloadImage` returns true. On true, the rest of the selection waits for
     * `onDownloadComplete`. On false, `setCardImageViewNotification` applies it immediately. A
     * `NullPointerException` from a detached fragment is logged, not thrown.
     */
    @Override
    public void onEntryClick(final int fileIndex, final View view) {

        try {
            if (ItemManager.getInstance().checkItemUnlocked(
                    ItemManager.ItemType.CardFront, fileIndex)) {

                if(DownloadCloudPicturesManager.getInstance().onStartDownloadImage(CustomizationManager.getCustomPrefix(fileIndex), ImageType.CardFront, getActivity())) {
                    this.fileIndex = fileIndex;
                }
                else {
                    setCardImageViewNotification(fileIndex, view);
                }
            }
            else {
                // Locked sets only show their unlock condition; no download is attempted and
                // settings are not touched.
                String condition = ItemManager.getInstance()
                        .getConditionString(ItemManager.ItemType.CardFront,
                                fileIndex);
                FloatingTextTool.showFloatingText(condition,
                        (SolitaireBaseActivity) getActivity());
            }
        } catch (NullPointerException e) {
            KaErrorLog.getSharedInstance().logError("Customization_Null_Activity", DebugTool.getExceptionString(e));
        }
    }

    /**
     * Completes a selection and is shared by the immediate click path and the download-complete
     * path. It marks the set as seen, hides its "new" dot, then either opens the preview flow or
     * saves the index and focuses the tile. In both cases it refreshes the activity's preview icon
     * last.
     */
    private void setCardImageViewNotification(int fileIndex, View view) {

        SettingManager.getInstance().checkedCardFront(fileIndex);
        ImageView checkImageView = (ImageView) view
                .findViewById(R.id.cardSet_imageView_notification);
        checkImageView.setVisibility(View.INVISIBLE);

        // If using preview customization feature, then will enter preview customization page
        if (ConfigManager.getInstance().getBooleanConfig("enableFeatures","usePreviewCustomization","value") ) {
            ((CustomizationActivity) getActivity()).onClickCardFrontEnter(fileIndex);
        }
        else {
            SettingManager.getInstance().setCustomizationCardFrontIndex(
                    fileIndex);
            setFocusView(view);
        }
        ((CustomizationActivity) getActivity()).replacePreviewIconImage();
    }

    /**
     * Loads the four preview cards from the set prefix and the four postfixes, also passing the
     * prefix itself to `getResizeDrawable`. The lock badge or "new" dot is then made visible; this
     * method never hides either badge.
     */
    @Override
    public void setEntryImage(View view, IdObject entry) {
        CustomizationSet customizationSet = (CustomizationSet) entry;
        String prefix = customizationSet.getPrefix();
        ResourceManager resourceManager = ResourceManager.getInstance();

        ImageView card1ImageView = (ImageView) view.findViewById(R.id.card1);
        card1ImageView.setImageDrawable(resourceManager.getResizeDrawable(
                Category.Customization, prefix+CARD_FRONT_1_POSTFIX,
                CustomizationActivity.CARD_FRONT_PORTRAIT_FACTOR, CustomizationActivity.CARD_FRONT_LANDSCAPE_FACTOR,
                ImageType.CardFront, prefix));

        ImageView card2ImageView = (ImageView) view.findViewById(R.id.card2);
        card2ImageView.setImageDrawable(resourceManager.getResizeDrawable(
                Category.Customization, prefix+CARD_FRONT_2_POSTFIX,
                CustomizationActivity.CARD_FRONT_PORTRAIT_FACTOR, CustomizationActivity.CARD_FRONT_LANDSCAPE_FACTOR,
                ImageType.CardFront, prefix));

        ImageView card3ImageView = (ImageView) view.findViewById(R.id.card3);
        card3ImageView.setImageDrawable(resourceManager.getResizeDrawable(
                Category.Customization, prefix+CARD_FRONT_3_POSTFIX,
                CustomizationActivity.CARD_FRONT_PORTRAIT_FACTOR, CustomizationActivity.CARD_FRONT_LANDSCAPE_FACTOR,
                ImageType.CardFront, prefix));

        ImageView card4ImageView = (ImageView) view.findViewById(R.id.card4);
        card4ImageView.setImageDrawable(resourceManager.getResizeDrawable(
                Category.Customization, prefix+CARD_FRONT_4_POSTFIX,
                CustomizationActivity.CARD_FRONT_PORTRAIT_FACTOR, CustomizationActivity.CARD_FRONT_LANDSCAPE_FACTOR,
                ImageType.CardFront, prefix));

        if (!ItemManager.getInstance().checkItemUnlocked(
                ItemManager.ItemType.CardFront, entry.getId())) {
            ImageView imageView = (ImageView) view
                    .findViewById(R.id.cardSet_imageView_lock);
            imageView.setVisibility(View.VISIBLE);
        } else {
            if (SettingManager.getInstance().isNewCardFront(entry.getId())) {
                ImageView imageView = (ImageView) view
                        .findViewById(R.id.cardSet_imageView_notification);
                imageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Calls `resetAllViews` first, so only the tile passed in keeps the larger scale and the
     * visible glow.
     */
    @Override
    public void setFocusView(View view) {
        resetAllViews();
        view.setScaleX(FOCUS_SCALE);
        view.setScaleY(FOCUS_SCALE);

        View cardFrontImageView = view
                .findViewById(R.id.cardFrontSet);
        cardFrontImageView.setAlpha(FOCUS_ALPHA);

        View selectGlowImageView = view
                .findViewById(R.id.selectGlow);
        selectGlowImageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setUnfocusView(View view) {
        view.setScaleX(NON_FOCUS_SCALE);
        view.setScaleY(NON_FOCUS_SCALE);

        View cardFrontImageView = view
                .findViewById(R.id.cardFrontSet);
        cardFrontImageView.setAlpha(NON_FOCUS_ALPHA);

        View selectGlowImageView = view
                .findViewById(R.id.selectGlow);
        selectGlowImageView.setVisibility(View.INVISIBLE);
    }

    /**
     * Unfocuses every view in the base class's entry-view map.
     */
    private void resetAllViews() {
        for (View view : getEntryViews().values()) {
            setUnfocusView(view);
        }
    }

    @Override
    public void onClickCloseButton() {
        super.onClickCloseButton();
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
        return closeButton;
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
    public List<Integer> getPageNumber() {
        return pageNumberTextViews;
    }

    /**
     * If resources cannot be read because the fragment is not attached, portrait is assumed.
     * Portrait uses a single-column page and landscape a two-row page, each holding 4 sets.
     */
    @Override
    public PageFragment newPage() {

        PageFragment fragment = null;
        int orientation  = Configuration.ORIENTATION_PORTRAIT;

        try {
            orientation = getResources().getConfiguration().orientation;
        } catch (IllegalStateException e) {
            CrashlyticsHelper.logException(e);
        }

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            fragment = new OneColumnPageFragment();
            fragment.setCapacity(PAGE_CAPACITY);

        } else {
            fragment = new TwoRowPageFragment();
            fragment.setCapacity(PAGE_CAPACITY);
        }
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The listeners are removed here, so events after destruction no longer reach this fragment.
     * The exit is then reported with the card face saved at this point.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EagerEventDispatcher.removeListener(R.string.event_game_customization_download_start, this);
        EagerEventDispatcher.removeListener(R.string.event_game_customization_download_successful, this);
        EagerEventDispatcher.removeListener(R.string.event_game_customization_download_fail, this);

        AnalyticsManager.getInstance().exitCustomizeView(CustomizationManager.getCustomName(SettingManager.getInstance().getCustomizationCardFrontIndex()),
                "card_front_customization_screen");

    }

    /**
     * Restores the pending download index before the layout is inflated. With no saved state,
     * `fileIndex` keeps its default of 0.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        int customizationIndex = SettingManager.getInstance().getCustomizationCardFrontIndex();
        AnalyticsManager.getInstance().enterCustomizeView("card_face",
                CustomizationManager.getCustomName(customizationIndex));

        if(savedInstanceState != null) {
            this.fileIndex = savedInstanceState.getInt("index");
        }

        View view = inflater.inflate(R.layout.fragment_customize_card_front,
                container, false);

        return view;
    }

    /**
     * Keeps the pending download index across recreation under the same "index" key that
     * `onCreateView` reads.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("index", this.fileIndex);
    }

    /**
     * Routes each download event by its id. The fail case casts to `DownloadFailEvent`, so events
     * sent with that id must be of that type. Any other id is ignored.
     */
    @Override
    public void onEvent(@NonNull Event event) {

        switch (event.getId()) {
            case R.string.event_game_customization_download_start:
                onDownloadStart();
                break;
            case R.string.event_game_customization_download_successful:
                onDownloadComplete();
                break;
            case R.string.event_game_customization_download_fail:
                int errorCode = ((DownloadFailEvent) event).getErrorCode();
                onDownloadFail(errorCode);
                break;
        }
    }

    /**
     * Ends a running tutorial guide first, then shows a `DownloadFragment` without overlay in the
     * `R.id.downloadFragment` container.
     */
    private void onDownloadStart() {

        if(TutorialGuideManager.getInstance().isGuidingTutorial())
        {
            TutorialGuideManager.getInstance().finishTutorialGuide();
        }

        SolitaireBaseFragment fragment = new DownloadFragment().setHasOverlay(false);
        TransitionManager.getInstance().fragmentTransition(getActivity(), CardFrontSelectFragment.this, R.id.downloadFragment, fragment, false, false);
    }

    /**
     * Dispatches `DownloadAnimationFinishedEvent` before applying the selection. It then looks up
     * the tile stored under `fileIndex` in the entry-view map. If no such view exists, the
     * resulting `NullPointerException` is caught and logged, so the selection is not applied.
     */
    private void onDownloadComplete() {

        try {
            EagerEventDispatcher.dispatch(new DownloadAnimationFinishedEvent());
            View view = getEntryViews().get(fileIndex);
            setCardImageViewNotification(fileIndex, view);
        } catch (NullPointerException e) {
            KaErrorLog.getSharedInstance().logError("Customization_Null_Activity", DebugTool.getExceptionString(e));
        }
    }

    /**
     * Also dispatches `DownloadAnimationFinishedEvent`, then runs the message on the UI thread.
     * Error code 1 shows nothing; any other code shows the download_fail string. The outer catch
     * covers a null activity; the inner one covers a null activity or resources being read after
     * detach.
     */
    private void onDownloadFail(final int errorCode) {

        try {
            EagerEventDispatcher.dispatch(new DownloadAnimationFinishedEvent());
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if (errorCode != 1) {
                            FloatingTextTool.showFloatingText(getResources().getString(R.string.download_fail), (SolitaireBaseActivity)getActivity());
                        }
                    } catch (NullPointerException | IllegalStateException e) {
                        KaErrorLog.getSharedInstance().logError("Customization_Null_Activity", DebugTool.getExceptionString(e));
                    }
                }
            });
        } catch (NullPointerException e) {
            KaErrorLog.getSharedInstance().logError("Customization_Null_Activity", DebugTool.getExceptionString(e));
        }
    }

    /**
     * Registers for banner-ad handling only while an activity is attached.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SolitaireBaseActivity activity = (SolitaireBaseActivity) getActivity();
        if(activity != null) {
            activity.registerFragmentWithAds(this);
        }
    }
}
