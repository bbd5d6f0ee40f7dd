/*
 * Shows a paged tutorial popup whose page count, images, texts and titles depend on the current
 * game mode and on the "isTutorialV2" and "tutorialDotsPageIndicators" feature flags. onCreateView
 * builds every page view up front, binds the popup's controls, wires the close, arrow and overlay
 * clicks, selects page 0, and hands the prebuilt pages to a ViewPager adapter. Each page change
 * runs through changePageTab and changeTitle, which redraw the page indicator, close button,
 * arrows and title from the zero-based currentPage. Closing logs the page reached and dispatches a
 * TutorialPopupClosedEvent. While it is resumed inside MainActivity with the default banner
 * placement, the banner ad is hidden, and it is shown again when the view is destroyed.
 */
package com.alvolor.solitaireandroid.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alvolor.sharedlibs.event.EagerEventDispatcher;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.ads.applovinmax.constants.BannerPlacementProvider;
import com.alvolor.solitaireandroid.core.Application;
import com.alvolor.solitaireandroid.events.TutorialPopupClosedEvent;
import com.alvolor.solitaireandroid.gameplay.GamePlayMode;
import com.alvolor.solitaireandroid.system.FeatureManager;
import com.alvolor.solitaireandroid.system.ResourceManager;
import com.alvolor.solitaireandroid.system.SettingManager;
import com.alvolor.solitaireandroid.system.SoundManager;
import com.alvolor.solitaireandroid.system.TransitionManager;
import com.alvolor.solitaireandroid.system.analytics.AnalyticsManager;
import com.alvolor.solitaireandroid.system.analytics.CrashlyticsHelper;
import com.alvolor.solitaireandroid.tools.UiScaler;
import com.alvolor.solitaireandroid.ui.activity.MainActivity;
import com.alvolor.solitaireandroid.ui.activity.SettingActivity;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseActivity;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseFragment;
import com.alvolor.solitaireandroid.ui.customView.ScalableTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class TutorialFragment extends SolitaireBaseFragment {

    /**
     * Scale applied to each indicator dot image; 0.6 draws the dot at 60% of its laid-out size,
     * since view scale does not change the space the dot takes in its row.
     */
    private float PAGE_TAB_SCALE = 0.6f;

    /**
     * Zero-based index of the shown page; analytics always receive it plus one, so the first page
     * is reported as 1.
     */
    private int currentPage = 0;
    private ScalableTextView titleText;
    private Button closeButton;
    private ImageView leftArrowButton;
    private ImageView rightArrowButton;

    /**
     * If the "tutorialDotsPageIndicators" feature is enabled,
     * this text will be blank.
     */
    private TextView tutorialPageText;
    private ViewPager viewPager;

    /**
     * Dots are created in onViewCreated, which runs after onCreateView, so this list is still
     * empty during the first changePageTab call.
     */
    private List<ImageView> pageDotImages = new Vector<>();
    /**
     * All TextViews found across every page, in page order then depth-first order; setImageText
     * reads it by the same index it uses for viewImages.
     */
    private List<TextView> viewTexts;
    private List<ImageView> viewImages;
    /**
     * Page root views, built once in init and kept for the fragment's life; the adapter only
     * attaches and detaches these same objects.
     */
    private List<View> viewList;

    @Override
    public String getScreenName() {
        return "TutorialFragment";
    }

    @Override
    public void onBackEventPressed() {
        // Logs the close, then only dispatches the event; unlike closeFragment, nothing here
        // disposes the fragment or re-enables SettingActivity buttons.
        AnalyticsManager.getInstance().logTutorialPopupClosed("pressed_android_back_button", currentPage + 1);
        EagerEventDispatcher.dispatch(new TutorialPopupClosedEvent());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial, container, false);
        // init must run first because findObj's callers, initialization and the adapter all read
        // viewList.
        init(); // 建立教學頁面並設定圖片與文字
        findObj(view); // 取得xml上ui物件
        scaleTitleTextSize();
        setOnclickEvent(view); // 註冊事件
        // Needs both viewList and the found views, since changePageTab sets the page text, close
        // button and arrows from them.
        initialization(); // 初始化設定
        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return viewList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key object, so identity
                // comparison is enough to match them.
                return view == object;
            }

            @Override
            public int getItemPosition(Object object) {

                return super.getItemPosition(object);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Only detaches the page; it stays in viewList and is added again when the pager
                // scrolls back to it.
                container.removeView(viewList.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(viewList.get(position));

                return viewList.get(position);
            }

        };
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Selecting a page, by swipe or by arrow click, updates the indicator, close
                // button and arrows before the title.
                changePageTab(position);
                changeTitle(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the banner hidden in onResume; the same MainActivity and default-placement test
        // is used on both sides so the calls pair up.
        if (getActivity() != null && getActivity() instanceof MainActivity && BannerPlacementProvider.isDefaultBannerPlacement()) {
            SolitaireBaseActivity solitaireBaseActivity = (SolitaireBaseActivity) getActivity();
            solitaireBaseActivity.showBannerAd();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null && getActivity() instanceof MainActivity && BannerPlacementProvider.isDefaultBannerPlacement()) {
            SolitaireBaseActivity solitaireBaseActivity = (SolitaireBaseActivity) getActivity();
            solitaireBaseActivity.hideBannerAd();
        }
    }

    /**
     * 更新頁碼、關閉按鈕與左右箭頭
     */
    private void changePageTab(int position) {

        // Besides the indicator, this keeps currentPage in step so the close handlers log the page
        // the user left from.
        this.currentPage = position;
        AnalyticsManager.getInstance().logTutorialPopupPage(position + 1);

        // With dots on, the text is blanked and exactly one dot shows the selected drawable; with
        // dots off, the text shows a count such as "2 / 4" for position 1 of four pages.
        if (FeatureManager.getInstance().isFeatureEnabled("tutorialDotsPageIndicators")) {
            tutorialPageText.setText(" ");
            for (int i = 0; i < pageDotImages.size(); i++) {
                if (i == position) {
                    pageDotImages.get(i).setImageDrawable(
                            ResourceManager.getInstance().getDrawable(ResourceManager.Category.Others, R.drawable.page_selected));
                } else {
                    pageDotImages.get(i).setImageDrawable(
                            ResourceManager.getInstance().getDrawable(ResourceManager.Category.Others, R.drawable.page_unselected));
                }
            }
        } else {
            tutorialPageText.setText((position + 1) + " / " + viewList.size());
        }


        // Inside SettingActivity the button is always a red Close; elsewhere it becomes a green
        // Play on the last page, or on every page when "onlyPlayButtonInTutorial" is on.
        if (getActivity() instanceof SettingActivity) {
            closeButton.setText(R.string.common_close);
            closeButton.setBackgroundResource(R.drawable.red_small_button);

        } else if (FeatureManager.getInstance().isFeatureEnabled("onlyPlayButtonInTutorial") || position == viewList.size() - 1) {
            closeButton.setText(R.string.play_button);
            closeButton.setBackgroundResource(R.drawable.green_small_button);

        } else {
            closeButton.setText(R.string.common_close);
            closeButton.setBackgroundResource(R.drawable.red_small_button);

        }
        // Position 0 is tested first, so with a single page the left arrow is hidden and the right
        // arrow stays visible.
        if (position == 0) {
            leftArrowButton.setVisibility(View.INVISIBLE);
            rightArrowButton.setVisibility(View.VISIBLE);
        } else if (position == viewList.size() - 1) {
            leftArrowButton.setVisibility(View.VISIBLE);
            rightArrowButton.setVisibility(View.INVISIBLE);
        } else {
            leftArrowButton.setVisibility(View.VISIBLE);
            rightArrowButton.setVisibility(View.VISIBLE);
        }

    }

    private void changeTitle(int position) {
        // Without V2 the title is left as the layout set it; with V2 the title follows the page,
        // for example TriPeaks position 1 shows the draw-card title while the other modes show
        // how-to-win.
        if (FeatureManager.getInstance().isFeatureEnabled("isTutorialV2")) {
            GamePlayMode mode = SettingManager.getInstance().getCurrentGamePlayMode();
            switch (mode) {
                case Klondike:
                case Spider:
                case FreeCell:
                    if (position == 0) {
                        titleText.setText(R.string.tutorial_how_to_play);
                    } else if (position == 1) {
                        titleText.setText(R.string.tutorial_how_to_win);
                    } else if (position == 2) {
                        titleText.setText(R.string.tutorial_draw_card);
                    } else {
                        titleText.setText(R.string.tutorial_more_help);
                    }
                    break;
                case TriPeaks:
                    if (position == 0) {
                        titleText.setText(R.string.tutorial_how_to_play);
                    } else if (position == 1) {
                        titleText.setText(R.string.tutorial_draw_card);
                    } else {
                        titleText.setText(R.string.tutorial_more_help);
                    }
                    break;
            }
        }

    }

    /**
     * init 關閉fragment
     */
    private void closeFragment() {
        // Re-enables the SettingActivity controls before the fragment is disposed, then announces
        // the close.
        if (getActivity() != null && (getActivity() instanceof SettingActivity)) {
            SettingActivity activity = (SettingActivity) getActivity();
            activity.setButtonEnabled(true);
        }
        TransitionManager.getInstance().fragmentDispose(getFragmentManager(), this);
        EagerEventDispatcher.dispatch(new TutorialPopupClosedEvent());
    }

    /**
     * init xml obj
     */
    private void findObj(View view) {
        tutorialPageText = (TextView) view.findViewById(R.id.tutorialPageText);
        viewPager = (ViewPager) view.findViewById(R.id.tutorialViewPagerMain);
        closeButton = (Button) view.findViewById(R.id.tutorialCloseButton);
        leftArrowButton = (ImageView) view.findViewById(R.id.leftArrow);
        rightArrowButton = (ImageView) view.findViewById(R.id.rightArrow);
        titleText = (ScalableTextView) view.findViewById(R.id.tutorialTitleText);
    }

    /**
     * 取得指定View物件的所有子孫物件
     */
    private List<View> getAllChildViews(View view) {
        // Walks the tree depth-first, adding each child before its own descendants; the root
        // itself is never included, and a view that is not a ViewGroup yields an empty list.
        List<View> allchilds = new Vector<View>();


        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {

                View vChild = vg.getChildAt(i);

                allchilds.add(vChild);

                allchilds.addAll(getAllChildViews(vChild));

            }
        }
        return allchilds;
    }

    /**
     * init 建立教學頁面並設定圖片與文字
     */
    private void init() {
        getLayoutInflater();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The mode chosen here sets both the page count and the resource names used by
        // setImageText.
        GamePlayMode gamePlayMode = SettingManager.getInstance().getCurrentGamePlayMode();
        viewList = new ArrayList<View>();
        viewImages = new ArrayList<ImageView>();
        viewTexts = new ArrayList<TextView>();
        switch (gamePlayMode) {
            case Spider:
            case FreeCell:
                // Spider and FreeCell get four V2 pages, or three older pages made of two two-item
                // pages followed by one single-item page.
                if (FeatureManager.getInstance().isFeatureEnabled("isTutorialV2")) {
                    for (int i = 0; i < 4; i++) {
                        viewList.add(inflater.inflate(R.layout.fragment_tutorial_page_v2, null));
                    }
                } else {
                    for (int i = 0; i < 2; i++) {
                        viewList.add(inflater.inflate(R.layout.fragment_tutorial_two_page, null));
                    }
                    viewList.add(inflater.inflate(R.layout.fragment_tutorial_one_page, null));
                }

                break;
            case Klondike:
                // Klondike gets four V2 pages, or three two-item pages.
                if (FeatureManager.getInstance().isFeatureEnabled("isTutorialV2")) {
                    for (int i = 0; i < 4; i++) {
                        viewList.add(inflater.inflate(R.layout.fragment_tutorial_page_v2, null));
                    }
                } else {
                    for (int i = 0; i < 3; i++) {
                        viewList.add(inflater.inflate(R.layout.fragment_tutorial_two_page, null));
                    }
                }
                break;
            case TriPeaks:
                // TriPeaks gets three V2 pages, or two two-item pages plus one single-item page.
                if (FeatureManager.getInstance().isFeatureEnabled("isTutorialV2")) {
                    for (int i = 0; i < 3; i++) {
                        viewList.add(inflater.inflate(R.layout.fragment_tutorial_page_v2, null));
                    }
                } else {
                    for (int i = 0; i < 2; i++) {
                        viewList.add(inflater.inflate(R.layout.fragment_tutorial_two_page, null));
                    }
                    viewList.add(inflater.inflate(R.layout.fragment_tutorial_one_page, null));
                }

                break;
        }
        // Collects images and texts across all pages in order; Button and other TextView
        // subclasses also land in viewTexts.
        for (int i = 0; i < viewList.size(); i++) {
            for (View view : getAllChildViews(viewList.get(i))) { // 取得指定View物件的所有子孫物件
                if (view instanceof ImageView) {
                    viewImages.add((ImageView) view);
                }
                if (view instanceof TextView) {
                    viewTexts.add((TextView) view);
                }
            }
        }
        // One call per image found, so the image index, not the page index, picks each resource,
        // and viewTexts needs at least as many entries as viewImages.
        for (int i = 0; i < viewImages.size(); i++) {
            setImageText(gamePlayMode.toString(), i);
        }
    }

    /**
     * init 初始化設定
     */
    private void initialization() {
        // Resets to the first page and shows page 0's controls and title before the adapter is
        // attached.
        currentPage = 0;
        changePageTab(0);
        changeTitle(currentPage);
    }

    private void scaleTitleTextSize() {
        // Scales the base size of 62 by the device factor from UiScaler.
        titleText.setScaledTextSize(UiScaler.getScaledSize(62));
    }

    /**
     * init 設定各頁圖片與文字
     */
    private void setImageText(String gamePlayModeID, int page) {

        // Builds the drawable name from the lower-cased mode name and the one-based index, for
        // example Klondike at index 0 gives "klondike_1", or "klondike_1_v2" with V2 on.
        String prefix = gamePlayModeID.toLowerCase(Locale.ENGLISH) + "_" + (page + 1);
        boolean isV2Active = (FeatureManager.getInstance().isFeatureEnabled("isTutorialV2"));

        if (isV2Active)
            prefix += "_v2";

        try {
            Drawable drawable = ResourceManager.getInstance().getDrawable(ResourceManager.Category.ClearOnOrientationChange, prefix);
            viewImages.get(page).setImageDrawable(drawable);
        } catch (Exception e) {
            CrashlyticsHelper.logException(e);
        }

        // For the same example the string name is "klondike_tutorial_description_1", with "_v2"
        // added when V2 is on.
        String textKey = gamePlayModeID.toLowerCase(Locale.ENGLISH) + "_tutorial_description_" + (page + 1);
        if (isV2Active)
            textKey += "_v2";

        // getIdentifier looks the string up by name at run time and returns 0 when no string of
        // that name exists.
        int resourceId = Application.getInstance().getResources().getIdentifier(textKey, "string", Application.getInstance().getPackageName());
        viewTexts.get(page).setText(resourceId);
    }

    /**
     * init 註冊事件
     */
    private void setOnclickEvent(View view) {

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsManager.getInstance().logTutorialPopupClosed("pressed_close_button", currentPage + 1);
                // Only the close button plays the popup sound; the overlay tap closes silently.
                SoundManager.playPopup();
                closeFragment();
            }

        });

        // Each arrow moves the pager one page, which fires onPageSelected and so refreshes the
        // controls.
        view.findViewById(R.id.leftArrow).setOnClickListener(v -> viewPager.arrowScroll(View.FOCUS_LEFT));
        view.findViewById(R.id.rightArrow).setOnClickListener(v -> viewPager.arrowScroll(View.FOCUS_RIGHT));
        view.findViewById(R.id.overlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.getInstance().logTutorialPopupClosed("tapped_outside_popup", currentPage + 1);
                closeFragment();
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Builds one dot per page into the indicator row; dot 0 starts selected here because the
        // earlier changePageTab call had no dots to update.
        if (FeatureManager.getInstance().isFeatureEnabled("tutorialDotsPageIndicators")) {
            LinearLayout pageTabLayoutView = (LinearLayout) view.findViewById(R.id.tutorial_linearLayout_pageTabImage);
            for (int i = 0; i < viewList.size(); i++) {
                ImageView linear = new ImageView(getContext());
                // Wrap-content width keeps the dots side by side at their natural size, while
                // match-parent height fills the row.
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                if (i == 0) {
                    linear.setImageDrawable(ResourceManager.getInstance().getDrawable(ResourceManager.Category.Others, R.drawable.page_selected));
                } else {
                    linear.setImageDrawable(ResourceManager.getInstance().getDrawable(ResourceManager.Category.Others, R.drawable.page_unselected));
                }
                linear.setScaleX(PAGE_TAB_SCALE);
                linear.setScaleY(PAGE_TAB_SCALE);
                linear.setScaleType(ImageView.ScaleType.FIT_CENTER);
                linear.setLayoutParams(ll);
                pageDotImages.add(linear);
                pageTabLayoutView.addView(linear);
            }
        }

    }

}
