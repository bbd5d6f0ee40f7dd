package com.alvolor.solitaireandroid.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewpager.widget.ViewPager;

import com.alvolor.solitaireandroid.ads.applovinmax.constants.GuideLineConstants;
import com.alvolor.solitaireandroid.general.IdObject;
import com.alvolor.solitaireandroid.system.SoundManager;
import com.alvolor.solitaireandroid.system.TransitionManager;
import com.alvolor.solitaireandroid.system.TutorialGuideEnum;
import com.alvolor.solitaireandroid.system.TutorialGuideManager;
import com.alvolor.solitaireandroid.ui.PageAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A paged picker. Subclasses only inflate their layout and answer the hooks: once the view exists,
 * this class calls initData, keeps the entries that pass hasThisEntry, inflates one entry view per
 * entry (getEntryLayoutR, setEntryImage), spreads them over pages from newPage, shows the page of
 * the focused entry and wires the arrows, the page text and the close button. Entry ids are what
 * isFocus and onEntryClick receive, and what getEntryViews is keyed by. It also carries the
 * customization guide through its page-flip, entry and close-button steps.
 */
public abstract class ScrollablePageFragment extends SolitaireBaseFragment {

    /**
     * Bottom of the page area; subclasses assign it in initData, and it moves up with a bottom
     * banner.
     */
    protected Guideline pagerBottomLine;

    private final Map<Integer, View> entryViews = new HashMap<>();
    private final Map<Integer, Integer> entryPages = new HashMap<>();
    private int pageCount = 0;
    private float pagerBottomLinePercent = Float.NaN;
    private boolean guideEntryClicked = false;

    public abstract View getLeftButton();

    public abstract View getRightButton();

    public abstract View getCloseButton();

    public abstract TextView getPageTextView();

    public abstract ViewPager getPager();

    /**
     * An empty list the subclass owns; it is filled with the page numbers 1..n.
     */
    public abstract List<Integer> getPageNumber();

    public abstract List<? extends IdObject> getEntries();

    public abstract boolean hasThisEntry(IdObject entry);

    public abstract int getEntryLayoutR();

    public abstract void initData(View view);

    public abstract boolean isFocus(int index);

    /**
     * A new empty page, its capacity already set.
     */
    public abstract PageFragment newPage();

    public abstract void onEntryClick(int index, View view);

    public abstract void setEntryImage(View view, IdObject entry);

    public abstract void setFocusView(View view);

    public abstract void setUnfocusView(View view);

    /**
     * Entry views keyed by entry id.
     */
    protected Map<Integer, View> getEntryViews() {
        return entryViews;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initData(view);
        initPages();
        initButtons();
        checkGuidingTutorial();
    }

    /**
     * Back from the preview the activity re-guides its own button, so a picked guided entry
     * points the guide at the close button again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (guideEntryClicked) {
            checkGuidingTutorial();
        }
    }

    /**
     * Closes through the activity's back handling, as the other option popups do.
     */
    public void onClickCloseButton() {
        SoundManager.playPopup();
        if (getActivity() != null) {
            getActivity().onBackPressed();
        } else {
            TransitionManager.getInstance().fragmentDispose(getFragmentManager(), this);
        }
    }

    private void initPages() {
        entryViews.clear();
        entryPages.clear();

        PageAdapter adapter = new PageAdapter(getChildFragmentManager());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        PageFragment page = null;
        int entriesOnPage = 0;
        int focusPage = 0;
        View focusView = null;
        pageCount = 0;

        for (IdObject entry : getEntries()) {
            // The mode list may hold empty slots.
            if (entry == null || !hasThisEntry(entry)) {
                continue;
            }

            if (page == null || entriesOnPage >= page.getCapacity()) {
                page = newPage();
                adapter.addPage(page);
                pageCount++;
                entriesOnPage = 0;
            }

            final int entryId = entry.getId();
            View entryView = inflater.inflate(getEntryLayoutR(), null, false);
            setEntryImage(entryView, entry);
            entryView.setOnClickListener(v -> onClickEntry(entryId, v));

            page.addView(entryView);
            entriesOnPage++;
            entryViews.put(entryId, entryView);
            entryPages.put(entryId, pageCount - 1);

            if (isFocus(entryId)) {
                focusPage = pageCount - 1;
                focusView = entryView;
            }
        }

        for (View entryView : entryViews.values()) {
            setUnfocusView(entryView);
        }
        if (focusView != null) {
            setFocusView(focusView);
        }

        List<Integer> pageNumber = getPageNumber();
        if (pageNumber != null) {
            pageNumber.clear();
            for (int i = 1; i <= pageCount; i++) {
                pageNumber.add(i);
            }
        }

        ViewPager pager = getPager();
        pager.setAdapter(adapter);
        pager.setCurrentItem(focusPage, false);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updatePageUi(position);
                if (TutorialGuideManager.getInstance().isGuidingTutorial() && getView() != null) {
                    // Waits for the page scroll to settle before pointing at the next target.
                    getView().postDelayed(() -> checkGuidingTutorial(), 500);
                }
            }
        });
        updatePageUi(focusPage);
    }

    private void initButtons() {
        getLeftButton().setOnClickListener(v -> {
            SoundManager.playPopup();
            getPager().setCurrentItem(getPager().getCurrentItem() - 1);
        });
        getRightButton().setOnClickListener(v -> {
            SoundManager.playPopup();
            getPager().setCurrentItem(getPager().getCurrentItem() + 1);
        });
        getCloseButton().setOnClickListener(v -> onClickCloseButton());
    }

    /**
     * Shows "n/m" and hides the arrow that has no page behind it.
     */
    private void updatePageUi(int position) {
        getLeftButton().setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);
        getRightButton().setVisibility(position < pageCount - 1 ? View.VISIBLE : View.INVISIBLE);

        TextView pageTextView = getPageTextView();
        if (pageTextView != null) {
            pageTextView.setText((pageCount == 0 ? 0 : position + 1) + "/" + pageCount);
        }
    }

    private void onClickEntry(int entryId, View entryView) {
        onEntryClick(entryId, entryView);

        TutorialGuideManager guideManager = TutorialGuideManager.getInstance();
        if (guideManager.isGuidingTutorial() && entryId == guideManager.getItemIndex()) {
            guideEntryClicked = true;
            checkGuidingTutorial();
        }
    }

    @Override
    protected void onSetBottomAdsTopLineEndHeight(int heightPixel) {
        super.onSetBottomAdsTopLineEndHeight(heightPixel);

        if (pagerBottomLine == null || !(pagerBottomLine.getLayoutParams() instanceof ConstraintLayout.LayoutParams)) {
            return;
        }
        // The line keeps its layout position without a banner and moves up by the banner's share
        // of the screen with one. Only a percent line is moved.
        if (Float.isNaN(pagerBottomLinePercent)) {
            pagerBottomLinePercent = ((ConstraintLayout.LayoutParams) pagerBottomLine.getLayoutParams()).guidePercent;
        }
        if (pagerBottomLinePercent >= 0) {
            pagerBottomLine.setGuidelinePercent(pagerBottomLinePercent - GuideLineConstants.getPixelRatioByScreenSize(getContext(), heightPixel));
        }
    }

    // region Customization guide
    /**
     * Points the guide at the right arrow until the guided item's page shows, then at the item,
     * then, once it was picked, at the close button.
     */
    private void checkGuidingTutorial() {
        final TutorialGuideManager guideManager = TutorialGuideManager.getInstance();
        if (!guideManager.isGuidingTutorial() || !(getActivity() instanceof SolitaireBaseActivity) || getView() == null) {
            return;
        }

        int itemIndex = guideManager.getItemIndex();
        Integer itemPage = entryPages.get(itemIndex);
        if (itemPage == null) {
            return;
        }

        final View target;
        TutorialGuideEnum.TutorialGuideTableEnum step;
        if (guideEntryClicked) {
            target = getCloseButton();
            step = TutorialGuideEnum.TutorialGuideTableEnum.GuidingCloseButton;
        } else if (getPager().getCurrentItem() < itemPage) {
            target = getRightButton();
            step = TutorialGuideEnum.TutorialGuideTableEnum.GuidingFlipPages;
        } else {
            target = entryViews.get(itemIndex);
            step = TutorialGuideEnum.TutorialGuideTableEnum.GuidingTableSelectFragment;
        }

        final int key = guideManager.getCurrentSection().getGuidingStep(step);
        if (key < 0) {
            return;
        }

        final SolitaireBaseActivity activity = (SolitaireBaseActivity) getActivity();
        guideManager.initActivity(activity, key);
        final View rootView = activity.getWindow().getDecorView().getRootView();
        // The target needs its final size and position, so the guide starts after the layout pass
        // that gives it a size (pages are laid out after the pager).
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!isAdded()) {
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else if (target.getWidth() > 0 && target.getHeight() > 0) {
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    guideManager.startTutorialGuide(activity, target, key);
                }
            }
        });
        rootView.requestLayout();
    }
    // endregion
}
