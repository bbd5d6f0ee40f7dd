package com.alvolor.solitaireandroid.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.system.SpecialEventManager;

/**
 * Introduces the running special event, once per event. The game waits on the same close event as
 * the welcome popup (WelcomePopupClosedEvent), sent by every way of closing: only the texts differ.
 */
public class EventTutorialPopupFragment extends WelcomePopupFragment {

    @Override
    public String getScreenName() {
        return "EventTutorialPopupFragment";
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        ((TextView) view.findViewById(R.id.uiPopupTitle)).setText(R.string.ui_event_tutorial_title);
        ((TextView) view.findViewById(R.id.uiPopupMessage)).setText(getString(R.string.ui_event_tutorial_message,
                SpecialEventManager.getInstance().getActiveEventName()));

        return view;
    }
}
