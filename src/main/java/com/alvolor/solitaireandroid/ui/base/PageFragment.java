package com.alvolor.solitaireandroid.ui.base;

import android.view.View;


/**
 * One page of a paged picker: it lays out up to getCapacity() entry views. Views are added before
 * the page's own view is created.
 */
public abstract class PageFragment extends SolitaireBaseFragment {

    /**
     * A pager drops off-screen page views and creates them again later; the entry views are
     * detached here so the new view can take them.
     */
    @Override
    public void onDestroyView() {
        clearViews();
        super.onDestroyView();
    }

    public abstract void addView(View view);

    public abstract void clearViews();

    public abstract int getCapacity();

    public abstract void setCapacity(int capacity);
}
