/*
 * Shows a two-page how-to-play popup in a ViewPager, with a page counter, left and right arrows,
 * and close controls. init inflates the page views, walks each one to collect its image and text
 * views, and fills them from resources named by index. onCreateView then binds the chrome, wires
 * the clicks, resets to page 0 and installs an adapter that hands the prebuilt page views to the
 * pager. The page-change listener keeps the counter and arrows in step, whether the page changed
 * by a swipe or an arrow tap.
 */
package com.alvolor.solitaireandroid.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.core.Application;
import com.alvolor.solitaireandroid.system.ResourceManager;
import com.alvolor.solitaireandroid.system.SoundManager;
import com.alvolor.solitaireandroid.system.TransitionManager;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class HowToPlayPopupFragment extends SolitaireBaseFragment {
    private static final int PAGES = 2;

    private TextView pageText;
    private Button closeButton;
    private ImageView leftArrowButton;
    private ImageView rightArrowButton;
    private ViewPager viewPager;

    /**
     * Prebuilt page views. The adapter and the counter both use this list's size as the page
     * count.
     */
    private List<View> viewList;
    /**
     * Image and text views collected from all pages in traversal order. setImageText pairs entry i
     * of each list.
     */
    private List<ImageView> viewImages;
    private List<TextView> viewTexts;

    private int currentPage = 0;

    /**
     * The counter shows the one-based position over the total: on index 1 of 2 it reads "2/2", the
     * left arrow shows and the right one hides. The first page hides the left arrow, and middle
     * pages show both arrows if PAGES grows past 2.
     */
    private void ChangePageTab(int selectPage){
        currentPage = selectPage;

        pageText.setText(Integer.toString(selectPage + 1) + '/' + Integer.toString(viewList.size()));

        if(selectPage == 0){
            leftArrowButton.setVisibility(View.INVISIBLE);
            rightArrowButton.setVisibility(View.VISIBLE);
        }else if(selectPage == viewList.size() - 1){
            leftArrowButton.setVisibility(View.VISIBLE);
            rightArrowButton.setVisibility(View.INVISIBLE);
        }else{
            leftArrowButton.setVisibility(View.VISIBLE);
            rightArrowButton.setVisibility(View.VISIBLE);
        }
    }

    private void closeFragment() {
        TransitionManager.getInstance().fragmentDispose(getFragmentManager(), this);
    }

    private void findObj(View mainView) {
        pageText = mainView.findViewById(R.id.howToPlayPageText);
        viewPager = mainView.findViewById(R.id.howToPlayViewPagerMain);
        closeButton = mainView.findViewById(R.id.howToPlayCloseButton);
        leftArrowButton = mainView.findViewById(R.id.leftArrow);
        rightArrowButton = mainView.findViewById(R.id.rightArrow);
    }

    /**
     * A pre-order, depth-first walk that leaves out the root. For a root holding A (which holds B)
     * followed by C, the result is A, B, C. A view that is not a ViewGroup yields an empty list.
     */
    private List<View> getAllChildViews(View view) {
        List<View> allChildViews = new Vector<>();
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View viewChild = vg.getChildAt(i);
                allChildViews.add(viewChild);
                allChildViews.addAll(getAllChildViews(viewChild));
            }
        }

        return allChildViews;
    }

    private void init(){
        getLayoutInflater();
        LayoutInflater inflate = LayoutInflater.from(getActivity());
        viewList = new ArrayList<>();
        viewImages = new ArrayList<>();
        viewTexts = new ArrayList<>();

        for (int i = 0; i < PAGES; i++) {
            // Inflated without a parent because the adapter attaches each page to the pager later,
            // in instantiateItem.
            View v = inflate.inflate(R.layout.fragment_how_to_play_page, null);
            viewList.add(v);
        }

        // Pages are scanned in order, so with one ImageView and one TextView per page, entry i in
        // both lists belongs to page i.
        for (int i = 0; i < viewList.size(); i++) {
            for (View v : getAllChildViews(viewList.get(i))) {
                if (v instanceof ImageView) {
                    viewImages.add((ImageView) v);
                }

                // Any TextView subclass, such as Button, is collected here too.
                if (v instanceof TextView) {
                    viewTexts.add((TextView) v);
                }
            }
        }

        // Only as many positions as there are images are filled, and each call fills image i and
        // text i.
        for (int i = 0; i < viewImages.size(); i++) {
            setImageText(i);
        }
    }

    private void initialization(){
        currentPage = 0;
        ChangePageTab(currentPage);
    }

    /**
     * Resources are found by name with a one-based suffix, so position 0 loads the drawable and
     * string whose names end in 1. The string id is resolved at runtime through the application's
     * package.
     */
    private void setImageText(int position){
        String imageName = "image_daily_challenge" + Integer.toString(position + 1);
        Drawable imageDrawable = ResourceManager.getInstance().getDrawable(ResourceManager.Category.Others, imageName);
        viewImages.get(position).setImageDrawable(imageDrawable);

        String textName = "daily_challenge_how_to_play_description_new" + Integer.toString(position + 1);
        int resId = Application.getInstance().getResources().getIdentifier(textName, "string", Application.getInstance().getPackageName());
        viewTexts.get(position).setText(resId);
    }

    private void setOnclickEvent(View mainView) {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the close button plays the popup sound; the overlay closes silently.
                SoundManager.playPopup();

                closeFragment();
            }
        });

        mainView.findViewById(R.id.leftArrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // arrowScroll moves the pager one page. The counter is updated by onPageSelected,
                // not here.
                viewPager.arrowScroll(View.FOCUS_LEFT);
            }
        });

        mainView.findViewById(R.id.rightArrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.arrowScroll(View.FOCUS_RIGHT);
            }
        });

        mainView.findViewById(R.id.overlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeFragment();
            }
        });
    }

    @Override
    public String getScreenName() {
        return "HowToPlayPopupFragment";
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_how_to_play, container, false);

        // init builds the page lists and findObj binds the chrome. Both must run before
        // initialization, which reads pageText, the arrows and viewList.
        init();
        findObj(mainView);
        setOnclickEvent(mainView);
        initialization();

        PagerAdapter pagerAdapter = new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself, so an identity comparison
                // identifies it.
                return view == object;
            }

            @Override
            public int getCount() {
                return viewList.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The view is removed, not discarded, so the same prebuilt page can be added again
                // when the pager comes back to it.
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
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                ChangePageTab(position);
            }
        });

        return mainView;
    }
}
