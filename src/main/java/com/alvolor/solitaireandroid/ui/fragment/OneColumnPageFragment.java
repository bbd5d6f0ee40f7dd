/*
 * A page that buffers up to capacity views and, once its view exists, lays them out in one column
 * with equal weight. The remaining slots are padded with empty Views so every slot gets the same
 * share. setCapacity must be called before addView, because capacity starts at 0 and addView drops
 * anything past it.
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

public class OneColumnPageFragment extends PageFragment {

    private int capacity;
    /**
     * Views queued by addView; they stay in this list even after clearViews empties the layout.
     */
    Vector<View> containViews = new Vector<>();
    private LinearLayout mainLayout;

    @Override
    public void addView(View view) {
        if (containViews.size() < capacity){
            containViews.add(view);
        }
    }

    @Override
    public void clearViews() {
        if (mainLayout != null){
            mainLayout.removeAllViews();
        }
    }

    @Override
    public int getCapacity() {
        return this.capacity;
    }

    @Override
    public String getScreenName() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_one_column_page, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        mainLayout = (LinearLayout) view.findViewById(R.id.oneColPageLinearLayout);
        for (View v : containViews) {
            mainLayout.addView(v);
            v.setLayoutParams(params);
        }
        // Padding example: capacity 4 with 3 views adds one blank View, so each of the four slots
        // takes a quarter of the space.
        for (int i = containViews.size(); i < capacity; i++){
            View v2 = new View(getContext());
            mainLayout.addView(v2);
            v2.setLayoutParams(params);
        }
    }

    @Override
    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

}
