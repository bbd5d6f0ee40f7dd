/*
 * Shows a two-page swipeable guide popup with page dots, left and right arrows, a close button and
 * a tap-outside overlay. onCreateView first inflates the page views and fills their texts from
 * string resources. It then binds the popup's own widgets, wires the controls and sets the
 * first-page state, and onViewCreated afterwards builds one dot per page. A ViewPager adapter
 * serves the pre-inflated page views, and each page change goes through changePageTab, which keeps
 * the dots, arrows and currentPage in step. Close paths log their reason with a 1-based page
 * number, and the banner ad is hidden while the popup is resumed over MainActivity and shown again
 * when its view is destroyed.
 */
package com.alvolor.solitaireandroid.ui.fragment;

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
import com.alvolor.solitaireandroid.system.ResourceManager;
import com.alvolor.solitaireandroid.system.SoundManager;
import com.alvolor.solitaireandroid.system.TransitionManager;
import com.alvolor.solitaireandroid.system.analytics.AnalyticsManager;
import com.alvolor.solitaireandroid.ui.activity.MainActivity;
import com.alvolor.solitaireandroid.ui.activity.SettingActivity;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseActivity;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class AnimationToggleGuideFragment extends SolitaireBaseFragment {

    /**
     * Scale applied to each page-dot image on both axes, so the dots draw at 60% of their laid-out
     * size.
     */
    private float PAGE_TAB_SCALE = 0.6f;
    private TextView tutorialPageText = null;
    private ViewPager viewPager = null;
    private Button closeButton = null;
    private List<ImageView> viewImages = null;

    private List<View> viewList = null;
    private List<TextView> viewTexts = null;
    /**
     * Zero-based index of the shown page; the close-path analytics report it as currentPage+1.
     */
    private int currentPage = 0;
    /**
     * One dot per page, filled in onViewCreated in page order so index i is page i's dot; it is
     * empty until then.
     */
    private List<ImageView> pageDotImages = new Vector<ImageView>();

    private ImageView leftArrowButton = null;
    private ImageView rightArrowButton = null;
    private TextView titleText = null;

    /**
     * Central page-change handler: it records the page, logs it one-based and swaps the dot
     * drawables. It also sets arrow visibility by position: with two pages, page 0 hides the left
     * arrow and shows the right one, page 1 does the reverse, and a single page hides both.
     */
    private void changePageTab(int page) {
        currentPage = page;
        AnalyticsManager.getInstance().logTutorialPopupPage(page+1);

        // The page-number text is hidden again on every page change.
        tutorialPageText.setVisibility(View.INVISIBLE);

        // Page image
        for (int i = 0; i < pageDotImages.size(); i++) {
            // Only the dot at the new page index gets the selected drawable and all others are
            // reset, so the previous page's dot is cleared without tracking which page it was.
            if (i == page) {
                pageDotImages.get(i).setImageDrawable(ResourceManager.getInstance().getDrawable(ResourceManager.Category.Others,
                        R.drawable.page_selected));
            } else {
                pageDotImages.get(i).setImageDrawable(ResourceManager.getInstance().getDrawable(ResourceManager.Category.Others,
                        R.drawable.page_unselected));
            }
        }

        // The close button's text and background are reapplied on every page change, so every page
        // shows the same red close button.
        closeButton.setText(R.string.common_close);
        closeButton.setBackgroundResource(R.drawable.red_small_button);

        if (viewList.size() == 1)
        {
            //only one tab don't show any nav arrows
            leftArrowButton.setVisibility(View.INVISIBLE);
            rightArrowButton.setVisibility(View.INVISIBLE);
        }
        else
        {
            // The first page hides the left arrow, the last page hides the right arrow, and middle
            // pages show both.
            if (page == 0)
            {
                leftArrowButton.setVisibility(View.INVISIBLE);
                rightArrowButton.setVisibility(View.VISIBLE);
            }
            else if(page == viewList.size() - 1)
            {
                leftArrowButton.setVisibility(View.VISIBLE);
                rightArrowButton.setVisibility(View.INVISIBLE);
            }
            else
            {
                leftArrowButton.setVisibility(View.VISIBLE);
                rightArrowButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void changeTitle()
    {
        titleText.setText(R.string.animation_guide_fragment_title);
    }

    /**
     * Re-enables the SettingActivity button when hosted there, removes this fragment through
     * TransitionManager, then dispatches TutorialPopupClosedEvent so listeners learn the popup is
     * gone.
     */
    private void closeFragment() {

        if(null != getActivity() && getActivity() instanceof SettingActivity)
        {
            ((SettingActivity)getActivity()).setButtonEnabled(true);
        }

        TransitionManager.getInstance().fragmentDispose(getFragmentManager(), this);

        EagerEventDispatcher.dispatch(new TutorialPopupClosedEvent());
    }


    /**
     * 初始化 view
     */
    private void findObj(View view)
    {
        // These lookups target the popup's own layout, not the page views. They must run before
        // initialization(), which touches the arrows, close button and page text.
        tutorialPageText = view.findViewById(R.id.tutorialPageText);

        viewPager = view.findViewById(R.id.tutorialViewPagerMain);

        closeButton = view.findViewById(R.id.tutorialCloseButton);

        leftArrowButton = view.findViewById(R.id.leftArrow);
        rightArrowButton = view.findViewById(R.id.rightArrow);

        titleText = view.findViewById(R.id.tutorialTitleText);
    }

    /**
     * Returns every descendant of view in depth-first order, each child followed by its own
     * subtree; a view that is not a ViewGroup yields an empty list. For a page root holding one
     * layout with one TextView inside, the result is [layout, textView].
     */
    private List<View> getAllChildViews(View view) {
        List<View> allChildren = new Vector<View>();
        if(view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View vc = vg.getChildAt(i);
                allChildren.add(vc);
                allChildren.addAll(getAllChildViews(vc));
            }
        }
        return allChildren;
    }


    /**
     * Inflates the pages with no parent, since the ViewPager adapter attaches them later, then
     * collects each page's TextViews in page order and sets the page texts. It must run before
     * anything reads viewList.
     */
    private void init() {
        getLayoutInflater();

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        viewList = new ArrayList<View>();
        viewTexts = new ArrayList<TextView>();

        // Both pages share one layout and differ only in the text that setImageText sets later.
        viewList.add(inflater.inflate(R.layout.fragment_animation_page_v2, null));
        viewList.add(inflater.inflate(R.layout.fragment_animation_page_v2, null));

        for(int i = 0; i < viewList.size(); i++)
        {
            for (View view : getAllChildViews(viewList.get(i))) {
                if (view instanceof TextView) {
                    viewTexts.add((TextView) view);
                }
            }
        }
        // Texts are set only after every page's TextViews are collected, because setImageText
        // indexes the combined list.
        for(int i = 0; i < viewList.size(); i++)
        {
            setImageText(i);
        }
    }

    /**
     * Resets to the first page. At this point pageDotImages is still empty, so only the arrows,
     * close button and title change; the dots get their first state in onViewCreated.
     */
    private void initialization(){
        currentPage = 0;
        changePageTab(0);

        changeTitle();
    }

    /**
     * 直接讀取資源文字
     */
    private void setImageText(int i) {
        // Page i reads the string whose name ends in i+1, so page 0 uses
        // animation_guide_fragment_description_1.
        String fragmentTag = "animation_guide_fragment_description_" + (i+1);
        // getIdentifier returns 0 when the package has no string resource of that name.
        int fragmentDescriptionTextResResource = Application.getInstance().getResources().getIdentifier(fragmentTag, "string", Application.getInstance().getPackageName());

        // Uses the i-th collected TextView. That is page i's text only while each page layout
        // holds exactly one TextView; adding another TextView to the page layout would shift the
        // mapping.
        viewTexts.get(i).setText(fragmentDescriptionTextResResource);
    }

    /**
     * 設定 view 相關的按鍵動作
     */
    private void setOnclickEvent(View view)
    {
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The reported page is one-based.
                AnalyticsManager.getInstance().logTutorialPopupClosed("pressed_close_button", currentPage+1);

                SoundManager.playPopup();
                closeFragment();
            }
        });

        // arrowScroll moves the pager by one page; the resulting onPageSelected callback then
        // updates the dots and arrows.
        view.findViewById(R.id.leftArrow).setOnClickListener(v -> viewPager.arrowScroll(View.FOCUS_LEFT));
        view.findViewById(R.id.rightArrow).setOnClickListener(v -> viewPager.arrowScroll(View.FOCUS_RIGHT));

        // Tapping outside the popup closes it like the close button, but without the popup sound.
        view.findViewById(R.id.overlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.getInstance().logTutorialPopupClosed("tapped_outside_popup", currentPage+1);
                closeFragment();
            }
        });
    }

    @Override
    public String getScreenName() {
        return "AnimationToggleGuideFragment";
    }

    @Override
    public void onBackEventPressed() {
        // Logs the back press and dispatches TutorialPopupClosedEvent directly rather than through
        // closeFragment.
        AnalyticsManager.getInstance().logTutorialPopupClosed("pressed_android_back_button", currentPage+1);
        EagerEventDispatcher.dispatch(new TutorialPopupClosedEvent());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial, container, false);

        // Order matters: init fills viewList, findObj binds the widgets, and initialization reads
        // both.
        init();

        findObj(view);
        setOnclickEvent(view);
        // 初始外觀
        initialization();

        // The adapter serves the fixed pre-inflated page views, and each view is its own key,
        // which is why isViewFromObject compares by identity.
        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }


            @Override
            public int getCount() {
                return viewList.size();
            }


            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Detaching the page lets instantiateItem attach it again when it comes back into
                // range, since a view can have only one parent.
                container.removeView(viewList.get(position));
            }

            @Override
            public int getItemPosition(Object object) {
                return super.getItemPosition(object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(viewList.get(position));

                return viewList.get(position);
            }
        };

        viewPager.setAdapter(pagerAdapter);

        // Only selection changes matter here; the scroll-progress callbacks are left empty.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                changePageTab(position);

                changeTitle();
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

        // Reverses onResume: when over MainActivity with the default banner placement, the banner
        // hidden while this popup was up is shown again.
        if(null != getActivity() && getActivity() instanceof MainActivity){
            if (BannerPlacementProvider.isDefaultBannerPlacement()) {
                ((SolitaireBaseActivity)getActivity()).showBannerAd();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hides the banner while the popup is in front of MainActivity, and only for the default
        // banner placement.
        if(null != getActivity() && getActivity() instanceof MainActivity){
            if (BannerPlacementProvider.isDefaultBannerPlacement()) {
                ((SolitaireBaseActivity) getActivity()).hideBannerAd();
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Page image
        LinearLayout LVpageImage = view.findViewById(R.id.tutorial_linearLayout_pageTabImage);

        // Builds one dot per page after onCreateView and selects dot 0 to match the page that
        // initialization() set. Adding the dots in order keeps each pageDotImages index equal to
        // its page index.
        for (int i = 0; i < viewList.size(); i++) {
            ImageView iv = new ImageView(getContext());
            // Wrap width lets the dots sit side by side at their own width, while match height
            // fills the strip.
            LinearLayout.LayoutParams ll =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

            if (i == 0) {
                iv.setImageDrawable(ResourceManager.getInstance().getDrawable(ResourceManager.Category.Others, R.drawable.page_selected));
            } else {
                iv.setImageDrawable(ResourceManager.getInstance().getDrawable(ResourceManager.Category.Others, R.drawable.page_unselected));
            }

            iv.setScaleX(PAGE_TAB_SCALE);
            iv.setScaleY(PAGE_TAB_SCALE);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv.setLayoutParams(ll);
            pageDotImages.add(iv);
            LVpageImage.addView(iv);
        }
    }
}
