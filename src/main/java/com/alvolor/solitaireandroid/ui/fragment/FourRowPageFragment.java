/*
 * Lays out a fixed number of cells in four rows for one page. Callers set the capacity and then
 * queue views with addView, but nothing reaches the screen until onViewCreated. That method finds
 * the four row layouts, places each queued view by its index through setViewMainLayout, and fills
 * the remaining slots up to capacity with blank views, so every page keeps the same grid.
 * clearViews empties the rows but leaves the queued list as it is.
 */
package com.alvolor.solitaireandroid.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.ui.base.PageFragment;

import java.util.Vector;

public class FourRowPageFragment extends PageFragment {

    private final int ROWS = 4;
    private LinearLayout mainLayout1;
    private LinearLayout mainLayout2;
    private LinearLayout mainLayout3;
    private LinearLayout mainLayout4;
    private int capacity;
    /**
     * Views queued by addView, in placement order. A view's index in this list decides which row
     * it lands in.
     */
    Vector<View> containViews;

    public FourRowPageFragment() {
        super();

        containViews = new Vector<>();
    }

    private void findObj(View mainView) {
        mainLayout1 = (LinearLayout) mainView.findViewById(R.id.fourRowPageLinearLayout1);
        mainLayout2 = (LinearLayout) mainView.findViewById(R.id.fourRowPageLinearLayout2);
        mainLayout3 = (LinearLayout) mainView.findViewById(R.id.fourRowPageLinearLayout3);
        mainLayout4 = (LinearLayout) mainView.findViewById(R.id.fourRowPageLinearLayout4);
    }

    /**
     * Picks the row from integer quarter boundaries of capacity. With capacity 10 the bounds are
     * 2, 5, 7 and 10, so indices 0–1 go to row one, 2–4 to row two, 5–6 to row three and 7–9 to
     * row four. An index at or past capacity matches no branch and is not added.
     */
    private void setViewMainLayout(int numView, View view) {
        if (numView < capacity / ROWS) {
            mainLayout1.addView(view);
        } else if (numView >= capacity / ROWS && numView < capacity * 2 / ROWS) {
            mainLayout2.addView(view);
        } else if (numView >= capacity * 2 / ROWS && numView < capacity * 3 / ROWS) {
            mainLayout3.addView(view);
        } else if (numView >= capacity * 3 / ROWS && numView < capacity * 4 / ROWS) {
            mainLayout4.addView(view);
        }
    }

    @Override
    public String getScreenName() {
        return null;
    }

    @Override
    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    @Override
    public int getCapacity() {
        return capacity;
    }

    @Override
    public void clearViews() {
        if (mainLayout1 != null) {
            mainLayout1.removeAllViews();
        }
        if (mainLayout2 != null) {
            mainLayout2.removeAllViews();
        }
        if (mainLayout3 != null) {
            mainLayout3.removeAllViews();
        }
        if (mainLayout4 != null) {
            mainLayout4.removeAllViews();
        }
    }

    @Override
    public void addView(View view) {
        // Views past capacity are dropped without notice. Capacity starts at 0, so setCapacity has
        // to run before any addView.
        if (containViews.size() < capacity) {
            containViews.add(view);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_four_row_page, container, false);

        return mainView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // One params object is shared by every cell, and weight 1 gives each cell an equal share
        // of its row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1.0f);

        // The rows must be bound before setViewMainLayout adds anything to them.
        findObj(view);
        for (int i = 0; i < containViews.size(); i++) {
            View v = containViews.get(i);

            setViewMainLayout(i, v);
            v.setLayoutParams(params);
        }

        // Blank filler views take the empty slots, so a partly filled page keeps the same cell
        // sizes as a full one.
        for (int i = containViews.size(); i < capacity; i++) {
            View v = new View(getContext());
            setViewMainLayout(i, v);
            v.setLayoutParams(params);
        }
    }
}
