/*
 * Lays out up to capacity entry views in three horizontal rows. Views passed to addView before the
 * view exists are placed by onViewCreated, which splits them across the rows by index. Remaining
 * slots are padded with blank views so every row has the same number of equally weighted children.
 * clearViews detaches everything from the rows again.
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

public class ThreeRowPageFragment extends PageFragment {

    /**
     * Views collected by addView in insertion order; each view's position decides its row.
     */
    Vector<View> containViews = new Vector<>();
    private final int ROWS = 3;
    private int capacity;
    private LinearLayout mainLayout1;
    private LinearLayout mainLayout2;
    private LinearLayout mainLayout3;

    @Override
    public int getCapacity() {
        return capacity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_three_row_page, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // One weighted params object is shared by all slots; a weight of 1.0 gives each child of a
        // row an equal share of its width.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                1.0f);

        findObj(view);

        for(int index=0;index<containViews.size();index++)
        {
            View containView = containViews.get(index);
            setViewMainLayout(index,containView);

            containView.setLayoutParams(layoutParams);
        }

        // Fill the remaining slots with empty views
        for(int index=containViews.size();index<capacity; index++)
        {
            // Blank views keep partly filled rows the same width as full ones; with capacity 6 and
            // 4 entries, indices 4 and 5 become blanks in the third row.
            View containView = new View(getContext());
            setViewMainLayout(index,containView);

            containView.setLayoutParams(layoutParams);
        }

    }

    private void findObj(View view) {
        mainLayout1 = view.findViewById(R.id.threeRowPageLinearLayout1);
        mainLayout2 = view.findViewById(R.id.threeRowPageLinearLayout2);
        mainLayout3 = view.findViewById(R.id.threeRowPageLinearLayout3);
    }

    private void setViewMainLayout(int index, View view)
    {
        // Rows are split by integer thirds of capacity: for 6, indices 0–1 go to row 1, 2–3 to row
        // 2 and 4–5 to row 3.
        if(index < capacity/3)
        {
            mainLayout1.addView(view);
        }
        else if( index >= capacity/3 && index < capacity*2/3)
        {
            mainLayout2.addView(view);
        }
        else if( index >= capacity*2/3 && index < capacity*3/3)
        {
            mainLayout3.addView(view);
        }

    }

    @Override
    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    @Override
    public void clearViews() {
        // The layouts stay null until onViewCreated runs, so each one is checked before clearing.
        if(mainLayout1 != null )
        {
            mainLayout1.removeAllViews();
        }

        if(mainLayout2 != null)
        {
            mainLayout2.removeAllViews();
        }

        if(mainLayout3 != null)
        {
            mainLayout3.removeAllViews();
        }
    }

    @Override
    public void addView(View view) {
        // Views beyond capacity are dropped silently.
        if(containViews.size() < capacity)
        {
            containViews.add(view);
        }
    }

    @Override
    public String getScreenName() {
        return null;
    }
}
