package com.alvolor.solitaireandroid.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.sharedlibs.event.EagerEventDispatcher;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.events.WelcomePopupClosedEvent;
import com.alvolor.solitaireandroid.system.SoundManager;
import com.alvolor.solitaireandroid.system.SpecialEventManager;
import com.alvolor.solitaireandroid.system.TransitionManager;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseFragment;

/**
 * Introduces the running special event, once per event. The game waits on the same close event as
 * the welcome popup (WelcomePopupClosedEvent), sent by every way of closing.
 */
public class EventTutorialPopupFragment extends SolitaireBaseFragment {

    private boolean closed = false;

    @Override
    public String getScreenName() {
        return "EventTutorialPopupFragment";
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_popup, container, false);

        ((TextView) view.findViewById(R.id.uiPopupTitle)).setText(R.string.ui_event_tutorial_title);
        ((TextView) view.findViewById(R.id.uiPopupMessage)).setText(getString(R.string.ui_event_tutorial_message,
                SpecialEventManager.getInstance().getActiveEventName()));

        Button okButton = view.findViewById(R.id.uiPopupButton1);
        okButton.setText(R.string.ui_ok);
        okButton.setOnClickListener(v -> closeWithEvent());

        view.findViewById(R.id.uiPopupButton2).setVisibility(View.GONE);
        view.findViewById(R.id.uiPopupButton3).setVisibility(View.GONE);
        view.findViewById(R.id.overlay).setOnClickListener(v -> closeWithEvent());

        return view;
    }

    private void closeWithEvent() {
        if (closed) {
            return;
        }
        closed = true;
        SoundManager.playPopup();
        TransitionManager.getInstance().fragmentDispose(getFragmentManager(), this);
        EagerEventDispatcher.dispatch(new WelcomePopupClosedEvent());
    }

    /**
     * Back pops this popup (it is on the back stack); the game still has to start.
     */
    @Override
    public void onBackEventPressed() {
        if (!closed) {
            closed = true;
            EagerEventDispatcher.dispatch(new WelcomePopupClosedEvent());
        }
    }
}
