/*
 * Lays out up to capacity child views across two rows of a page: indexes below capacity / 2 go to
 * the top row and the rest to the bottom row, with blank views filling unused slots so every slot,
 * each weighted 1, gets an equal share. setCapacity must be called before addView, which drops
 * views once capacity is reached, and both must happen before onViewCreated. For capacity 5 with
 * three views, capacity / 2 is 2, so views 0 and 1 go on top, view 2 and two blanks go below.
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

public class TwoRowPageFragment extends PageFragment {

	private LinearLayout mainLayoutUp;
	private LinearLayout mainLayoutDown;
	private int capacity;

	/**
	 * Views queued for placement; clearViews empties the rows but leaves this list intact.
	 */
	Vector<View> containViews = new Vector<View>();

	@Override
	public String getScreenName() {
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_two_row_page, container, false);


		return view;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

		mainLayoutUp = (LinearLayout) view.findViewById(R.id.twoRowPageLinearLayoutUp);
		mainLayoutDown = (LinearLayout) view.findViewById(R.id.twoRowPageLinearLayoutDown);

		View temp;
		for(int i=0; i<containViews.size(); i++){
			temp = containViews.get(i);
			if(i < ( capacity / 2)){
				mainLayoutUp.addView(temp);
			}else{
				mainLayoutDown.addView(temp);
			}

			temp.setLayoutParams(layoutParams);
		}

		//set empty places
		for(int i=containViews.size(); i<capacity; i++){
			temp = new View(getContext());
			if(i < ( capacity / 2)){
				mainLayoutUp.addView(temp);
			}else{
				mainLayoutDown.addView(temp);
			}
			temp.setLayoutParams(layoutParams);
		}
	}

	@Override
	public void setCapacity(int capacity){
		this.capacity = capacity;
	}

	@Override
	public void addView(View v){
		if(containViews.size() < capacity)
			containViews.add(v);
	}

	@Override
	public int getCapacity(){
		return capacity;
	}

	@Override
	public void clearViews(){
		if(mainLayoutUp!=null)
			mainLayoutUp.removeAllViews();
		if(mainLayoutDown!=null)
			mainLayoutDown.removeAllViews();
	}

}
