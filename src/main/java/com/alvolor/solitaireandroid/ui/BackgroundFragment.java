/*
 * Inflates a full-screen overlay background. When its overlay view is tapped, it asks
 * TransitionManager to check whether to remove the overlay, passing this fragment's fragment
 * manager.
 */
package com.alvolor.solitaireandroid.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.system.TransitionManager;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseFragment;

public class BackgroundFragment extends SolitaireBaseFragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_overlap_background, container, false);
        View overlay = view.findViewById(R.id.overlay);
        // Setting a click listener also makes the overlay consume taps, so touches do not reach
        // the views beneath it.
        overlay.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                TransitionManager.getInstance().checkDestroyOverlay(getFragmentManager());
            }
        });
        return view;
    }

    @Override
    public String getScreenName() {
        // Returns null, so this fragment supplies no screen name.
        return null;
    }
}
