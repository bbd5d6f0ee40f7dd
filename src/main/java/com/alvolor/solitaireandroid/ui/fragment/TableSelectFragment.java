/*
 * Drives the table picker page of the customization screen. It lays out one entry per
 * customization set across paged grids and highlights the set whose index is stored in
 * SettingManager. Entries come from getEntries with unlocked sets first, and setEntryImage gives
 * each entry view a preview or downloaded image plus a lock or "new" badge. Clicking an unlocked
 * entry either starts a cloud download or applies the table at once. When a download is started,
 * the id is kept in fileIndex until the download events subscribed in initData complete or fail
 * that selection; fileIndex survives recreation through the saved instance state, and the
 * listeners are removed in onDestroy.
 */
package com.alvolor.solitaireandroid.ui.fragment;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.alvolor.sharedlibs.event.EagerEventDispatcher;
import com.alvolor.sharedlibs.event.Event;
import com.alvolor.sharedlibs.event.EventListener;
import com.alvolor.sharedlibs.kaErrorLog.KaErrorLog;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.core.Application;
import com.alvolor.solitaireandroid.events.DownloadAnimationFinishedEvent;
import com.alvolor.solitaireandroid.events.DownloadFailEvent;
import com.alvolor.solitaireandroid.general.IdObject;
import com.alvolor.solitaireandroid.system.DownloadCloudPicturesManager;
import com.alvolor.solitaireandroid.system.FeatureManager;
import com.alvolor.solitaireandroid.system.ImageType;
import com.alvolor.solitaireandroid.system.Items.ItemManager;
import com.alvolor.solitaireandroid.system.ResourceManager;
import com.alvolor.solitaireandroid.system.SettingManager;
import com.alvolor.solitaireandroid.system.TransitionManager;
import com.alvolor.solitaireandroid.system.TutorialGuideManager;
import com.alvolor.solitaireandroid.system.analytics.AnalyticsManager;
import com.alvolor.solitaireandroid.system.analytics.CrashlyticsHelper;
import com.alvolor.solitaireandroid.system.config.ConfigManager;
import com.alvolor.solitaireandroid.tools.CustomizationManager;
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

public class TableSelectFragment extends ScrollablePageFragment implements EventListener {
    /**
     * Suffixes appended to a set's prefix to form drawable resource names; setEntryImage tries the
     * preview name first and falls back to the download name.
     */
    public static final String DOWNLOAD_TABLE_POSTFIX = "_table";
    public static final String PREVIEW_TABLE_POSTFIX = "_preview_table";

    /**
     * Focused entries are enlarged and fully opaque while all others are shrunk and dimmed, so the
     * current choice stands out.
     */
    private static float FOCUS_SCALE = 1.05f;
    private static float NON_FOCUS_SCALE = 0.9f;
    private static float FOCUS_ALPHA = 1f;
    private static float NON_FOCUS_ALPHA = 0.3f;
    private static int PAGE_CAPACITY = 6;


    private View leftButton;
    private View rightButton;
    private Button closeButton;
    private TextView pageTextView;
    private ViewPager pager;
    private List<Integer> pageNumberTextViews;

    /**
     * Id of the entry whose image download is in progress; onDownloadComplete reads it to apply
     * that table once the download succeeds.
     */
    private int fileIndex;

    /**
     * Accepts only sets that offer a table; the cast assumes every entry passed in is a
     * CustomizationSet.
     */
    @Override
    public boolean hasThisEntry(IdObject entry) {
        CustomizationManager.CustomizationSet set = (CustomizationManager.CustomizationSet) entry;
        return set.isAvailable(ItemManager.ItemType.Table);
    }

    @Override
    public void setEntryImage(View entryView, IdObject entry) {
        CustomizationManager.CustomizationSet set = (CustomizationManager.CustomizationSet) entry;
        String tablePrefix = set.getPrefix();
        // With the feature flag on, the classic set uses alternate artwork: "classic" becomes
        // "classic_new", so the names tried below become "classic_new_preview_table" and then
        // "classic_new_table".
        if(FeatureManager.getInstance().isFeatureEnabled("newClassicTableBackground"))
        {
            if(tablePrefix.equals("classic"))
            {
                tablePrefix = tablePrefix + "_new";
            }
        }

        ImageView imageView = ((ImageView) entryView.findViewById(R.id.table));

        Drawable drawable;

        // getIdentifier returns 0 when no drawable of that name is bundled, so a non-zero result
        // means a packaged preview exists; otherwise the image under the download name is
        // requested instead.
        if(Application.getInstance().getResources().getIdentifier(tablePrefix + PREVIEW_TABLE_POSTFIX, "drawable", Application.getInstance().getPackageName()) != 0 )
        {
            drawable = ResourceManager.getInstance().getResizeDrawable(ResourceManager.Category.ClearOnOrientationChange,tablePrefix + PREVIEW_TABLE_POSTFIX, 0.2f, 0.1f, ImageType.Table);
        }
        else
        {
            drawable = ResourceManager.getInstance().getResizeDrawable(ResourceManager.Category.ClearOnOrientationChange,tablePrefix + DOWNLOAD_TABLE_POSTFIX, 0.2f, 0.1f, ImageType.Table);
        }

        imageView.setImageDrawable(drawable);

        // A locked set shows only the lock badge, and the "new" badge is considered only for
        // unlocked sets, so this method never shows both on one entry.
        if (!ItemManager.getInstance().checkItemUnlocked(ItemManager.ItemType.Table, entry.getId())){
            ((ImageView) entryView.findViewById(R.id.tableSet_imageView_lock)).setVisibility(View.VISIBLE);
        } else if (SettingManager.getInstance().isNewTable(entry.getId())){
            ((ImageView) entryView.findViewById(R.id.tableSet_imageView_notification)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the set matching the stored table index is drawn as focused.
     */
    @Override
    public boolean isFocus(int id) {
        return id == SettingManager.getInstance().getCustomizationTableIndex();
    }

    @Override
    public void setFocusView(View view) {
        // Every entry is dimmed first so that after a change of selection exactly one entry, the
        // given view, is focused.
        resetAllViews();
        view.setScaleX(FOCUS_SCALE);
        view.setScaleY(FOCUS_SCALE);
        view.findViewById(R.id.table).setAlpha(FOCUS_ALPHA);
        view.findViewById(R.id.selectGlow).setVisibility(View.VISIBLE);
    }

    @Override
    public void setUnfocusView(View view) {
        view.setScaleX(NON_FOCUS_SCALE);
        view.setScaleY(NON_FOCUS_SCALE);
        view.findViewById(R.id.table).setAlpha(NON_FOCUS_ALPHA);
        view.findViewById(R.id.selectGlow).setVisibility(View.INVISIBLE);
    }

    /**
     * Walks every entry view currently built by the base class and puts each one in the unfocused
     * style.
     */
    private void resetAllViews() {
        for (View entryView : getEntryViews().values()) {
            setUnfocusView(entryView);
        }
    }

    @Override
    public PageFragment newPage() {
        int orientation;
        // Reading resources throws IllegalStateException when the fragment is not attached to a
        // context; the error is logged and portrait is assumed, so a page is still returned.
        try {
            orientation = getResources().getConfiguration().orientation;
        } catch (IllegalStateException e) {
            CrashlyticsHelper.logException(e);
            orientation = Configuration.ORIENTATION_PORTRAIT;
        }

        PageFragment page;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            page = new TwoRowPageFragment();
            page.setCapacity(PAGE_CAPACITY);
        } else {
            page = new TwoRowPageFragment();
            page.setCapacity(PAGE_CAPACITY);
        }
        return page;
    }

    /**
     * Caches the views that the base class later asks for through the getters below. It then
     * subscribes to the three download events handled in onEvent.
     */
    @Override
    public void initData(View view) {
        leftButton = view.findViewById(R.id.tableSelectImageButtonLeft);
        rightButton = view.findViewById(R.id.tableSelectImageButtonRight);
        closeButton = view.findViewById(R.id.closeButton);
        pager = view.findViewById(R.id.tableSelectViewPager);
        pageTextView = view.findViewById(R.id.tableSelectLinearLayoutPageTab);
        pageNumberTextViews = new Vector<>();
        pagerBottomLine = view.findViewById(R.id.customTable_guideline_pageTabBottom);

        EagerEventDispatcher.addUniqueListener(R.string.event_game_customization_download_start, this);
        EagerEventDispatcher.addUniqueListener(R.string.event_game_customization_download_successful, this);
        EagerEventDispatcher.addUniqueListener(R.string.event_game_customization_download_fail, this);
    }

    private void hideAds() {
        ((SolitaireBaseActivity)getActivity()).hideBannerAd();
    }

    private void showAds() {
        ((SolitaireBaseActivity)getActivity()).showBannerAd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unsubscribes from the events registered in initData so they stop reaching a destroyed
        // fragment, then reports leaving the screen with the table selected at that moment.
        EagerEventDispatcher.removeListener(R.string.event_game_customization_download_start, this);
        EagerEventDispatcher.removeListener(R.string.event_game_customization_download_successful, this);
        EagerEventDispatcher.removeListener(R.string.event_game_customization_download_fail, this);
        AnalyticsManager.getInstance().exitCustomizeView(CustomizationManager.getCustomName(SettingManager.getInstance().getCustomizationTableIndex()), "background_customization_screen");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Reports entering the screen with the currently selected table; onDestroy sends the
        // matching exit report.
        AnalyticsManager.getInstance().enterCustomizeView("background", CustomizationManager.getCustomName(SettingManager.getInstance().getCustomizationTableIndex()));
        // On recreation, restores the id of a download started before the rebuild, so a later
        // success event still applies the right table.
        if(savedInstanceState != null)
        {
            fileIndex = savedInstanceState.getInt("index");
        }
        return inflater.inflate(R.layout.fragment_customize_table, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public List<? extends IdObject> getEntries() {
        // Unlocked sets are collected first and locked ones appended after, each group keeping the
        // getCustomOrder order; for A(locked), B, C(locked), D the result is B, D, A, C.
        List<CustomizationManager.CustomizationSet> list = CustomizationManager.getCustomOrder();
        List<IdObject> newEntries = new Vector<>();
        List<IdObject> lockEntries = new Vector<>();
        for(IdObject entry : list){
            if(ItemManager.getInstance().checkItemUnlocked(ItemManager.ItemType.Table,entry.getId()))
                newEntries.add(entry);
            else
                lockEntries.add(entry);
        }
        newEntries.addAll(lockEntries);
        return newEntries;
    }

    @Override
    public ViewPager getPager() {
        return pager;
    }

    @Override
    public TextView getPageTextView() {
        return pageTextView;
    }

    @Override
    public List<Integer> getPageNumber() {
        return pageNumberTextViews;
    }

    @Override
    public View getLeftButton() {
        return leftButton;
    }

    @Override
    public View getRightButton() {
        return rightButton;
    }

    @Override
    public View getCloseButton() {
        return closeButton;
    }

    @Override
    public void onClickCloseButton()
    {
        super.onClickCloseButton();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the pending download id under the same "index" key that onCreateView reads back.
        outState.putInt("index",fileIndex);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SolitaireBaseActivity solitaireBaseActivity = (SolitaireBaseActivity) getActivity();
        // getActivity is null while the fragment is detached, so ad registration only happens when
        // attached.
        if(solitaireBaseActivity != null)
        {
            solitaireBaseActivity.registerFragmentWithAds(this);
        }
    }

    @Override
    public void onEntryClick(int id, View view) {
        // The NullPointerException catch covers a detached fragment, where getActivity returns
        // null and the later activity calls fail; the error is logged instead of propagating.
        try {
            if(ItemManager.getInstance().checkItemUnlocked(ItemManager.ItemType.Table, id)){
                // A true result means a download was started, so the id is parked in fileIndex and
                // applied by onDownloadComplete. A false result means the image is usable now, and
                // the table is applied immediately.
                if (DownloadCloudPicturesManager.getInstance().onStartDownloadImage(CustomizationManager.getCustomPrefix(id), ImageType.Table, getActivity())){
                    fileIndex = id;
                } else {
                    setCardImageViewNotification(id, view);
                }
            } else if(getActivity() != null) {
                // A locked set is not selected; its unlock condition is shown as floating text
                // instead.
                FloatingTextTool.showFloatingText(ItemManager.getInstance().getConditionString(ItemManager.ItemType.Table, id), (SolitaireBaseActivity) getActivity());
            }
        } catch (NullPointerException e){
            KaErrorLog.getSharedInstance().logError("Customization_Null_Activity", DebugTool.getExceptionString(e));
        }
    }

    /**
     * Applies a selection: it marks the table as seen and hides its "new" badge. Depending on the
     * remote config flag, it then either opens the preview through CustomizationActivity or stores
     * the index and focuses the entry. The preview icon is refreshed in both cases. The casts
     * require the host activity to be a CustomizationActivity.
     */
    private void setCardImageViewNotification(int index, View view){
        SettingManager.getInstance().checkedTable(index);
        view.findViewById(R.id.tableSet_imageView_notification).setVisibility(View.INVISIBLE);

        if (ConfigManager.getInstance().getBooleanConfig("enableFeatures","usePreviewCustomization","value"))
        {
            ((CustomizationActivity)getActivity()).onClickTableEnter(index);
        }
        else
        {
            SettingManager.getInstance().setCustomizationTableIndex(index);
            setFocusView(view);
        }

        ((CustomizationActivity)getActivity()).replacePreviewIconImage();
    }

    private void onDownloadStart() {
        // A running tutorial guide is ended before the download screen is shown.
        if (TutorialGuideManager.getInstance().isGuidingTutorial()) {
            TutorialGuideManager.getInstance().finishTutorialGuide();
        }

        // Shows a DownloadFragment without an overlay in the downloadFragment container while the
        // image is fetched.
        SolitaireBaseFragment downloadFragment = new DownloadFragment().setHasOverlay(false);
        TransitionManager.getInstance().fragmentTransition(getActivity(),this, R.id.downloadFragment, downloadFragment, false, false);
    }

    private void onDownloadFail(final int errorCode) {
        try {
            // The finish event goes out first, so the download animation stops before any message
            // appears.
            EagerEventDispatcher.dispatch(new DownloadAnimationFinishedEvent());
            // Showing text is posted to the UI thread. An error code of 1 shows nothing, and every
            // other code shows the generic failure text.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (errorCode != 1) {
                            FloatingTextTool.showFloatingText(getResources().getString(R.string.download_fail), (SolitaireBaseActivity) getActivity());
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

    private void onDownloadComplete() {
        try {
            EagerEventDispatcher.dispatch(new DownloadAnimationFinishedEvent());
            // Uses the id saved when the download began to look up its entry view in
            // getEntryViews. A missing view or a detached activity ends in the logged
            // NullPointerException.
            setCardImageViewNotification(fileIndex, getEntryViews().get(fileIndex));
        } catch (NullPointerException e) {
            KaErrorLog.getSharedInstance().logError("Customization_Null_Activity", DebugTool.getExceptionString(e));
        }
    }

    @Override
    public String getScreenName() {
        return "TableSelectFragment";
    }

    @Override
    public void onEvent(@NonNull Event event) {
        // Routes each of the three subscribed download events; the fail event is cast to
        // DownloadFailEvent to read its error code.
        switch(event.getId()) {
            case R.string.event_game_customization_download_start:
                onDownloadStart();
                break;
            case R.string.event_game_customization_download_successful:
                onDownloadComplete();
                break;
            case R.string.event_game_customization_download_fail:
                onDownloadFail(((DownloadFailEvent) event).getErrorCode());
                break;
        }
    }

    /**
     * Layout inflated for each entry; it must contain the table, lock, notification and selectGlow
     * views used above.
     */
    @Override
    public int getEntryLayoutR() {
        return R.layout.fragment_customize_table_set;
    }
}
