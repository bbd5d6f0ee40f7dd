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
import com.alvolor.solitaireandroid.events.UpdateNameCloseEvent;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;
import com.alvolor.solitaireandroid.system.SoundManager;
import com.alvolor.solitaireandroid.system.TransitionManager;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseActivity;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseFragment;

/**
 * Asks a player who still has the old default name to pick one. The game waits for
 * UpdateNameCloseEvent: "later" sends it here; "change name" opens the profile in its update mode,
 * which sends it when the profile closes.
 */
public class UpdateNamePopupFragment extends SolitaireBaseFragment {

    private boolean closed = false;

    @Override
    public String getScreenName() {
        return "UpdateNamePopupFragment";
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Asked once: the first-play chain would otherwise show it again on the next deal.
        GamePlayManager.setIsShowingChangingNamePopup(false);

        View view = inflater.inflate(R.layout.ui_popup, container, false);

        ((TextView) view.findViewById(R.id.uiPopupTitle)).setText(R.string.ui_update_name_title);
        ((TextView) view.findViewById(R.id.uiPopupMessage)).setText(R.string.ui_update_name_message);

        Button changeButton = view.findViewById(R.id.uiPopupButton1);
        changeButton.setText(R.string.ui_update_name_change);
        changeButton.setOnClickListener(v -> onClickChangeName());

        Button laterButton = view.findViewById(R.id.uiPopupButton2);
        laterButton.setText(R.string.ui_later);
        laterButton.setOnClickListener(v -> closeWithEvent());

        view.findViewById(R.id.uiPopupButton3).setVisibility(View.GONE);
        view.findViewById(R.id.overlay).setOnClickListener(v -> closeWithEvent());

        return view;
    }

    private void onClickChangeName() {
        if (closed || getActivity() == null) {
            return;
        }
        closed = true;
        SoundManager.playPopup();

        SolitaireBaseFragment profileFragment = new ProfileFragment().isFromUpdatePopup().setHasOverlay(true);
        TransitionManager.getInstance().fragmentDispose(getFragmentManager(), this);
        TransitionManager.getInstance().force().fragmentTransition(getActivity(), (SolitaireBaseActivity) getActivity(), R.id.popup_frame, profileFragment, true, true);
    }

    private void closeWithEvent() {
        if (closed) {
            return;
        }
        closed = true;
        SoundManager.playPopup();
        TransitionManager.getInstance().fragmentDispose(getFragmentManager(), this);
        EagerEventDispatcher.dispatch(new UpdateNameCloseEvent());
    }

    /**
     * Back pops this popup (it is on the back stack); the game still has to start.
     */
    @Override
    public void onBackEventPressed() {
        if (!closed) {
            closed = true;
            EagerEventDispatcher.dispatch(new UpdateNameCloseEvent());
        }
    }
}
