package com.alvolor.solitaireandroid.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseFragment;

/**
 * Loading screen over the game screen. MainActivity only excludes it from the banner placement;
 * nothing shows it at present (the game screen skips its loading screen).
 */
public class LoadingFragment extends SolitaireBaseFragment {

    @Override
    public String getScreenName() {
        return "LoadingScreen";
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_loading, container, false);
    }
}
