/*
 * Buffers views in the same way as the one-column page but inflates a one-row layout. addView
 * keeps at most capacity views, and onViewCreated adds them with weight 1 and fills the rest with
 * blank Views so all slots share the space equally. Capacity defaults to 0, so setCapacity must
 * come first or every added view is dropped.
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

public class OneRowPageFragment extends PageFragment  {
    private int capacity;
    /**
     * Buffered views; clearViews removes them from the layout but not from this list.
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
        return inflater.inflate(R.layout.fragment_one_row_page, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // One params object is shared by all children, giving each of them weight 1 and a
        // match-parent size.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        mainLayout = (LinearLayout) view.findViewById(R.id.oneRowPageLinearLayout);
        for (View v : containViews) {
            mainLayout.addView(v);
            v.setLayoutParams(params);
        }
        // Example: capacity 5 with 2 icons adds three blank Views, so each icon takes a fifth of
        // the space.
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
