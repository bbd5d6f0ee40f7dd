/*
 * Asks the user to confirm a reset of user data. The yes button calls UserDataManager.reset and
 * then disposes the popup, while the no button and a tap on the overlay only dispose it, so the
 * reset runs only from yes.
 */
package com.alvolor.solitaireandroid.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.system.TransitionManager;
import com.alvolor.solitaireandroid.system.UserDataManager;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseFragment;

public class ResetPopupFragment extends SolitaireBaseFragment {

    private void closeAndRemoveFragment() {
        TransitionManager.getInstance().fragmentDispose(getFragmentManager(), this);
    }

    private void setButtonOnClickCallback(View view) {
        view.findViewById(R.id.noButton).setOnClickListener(view1 -> closeAndRemoveFragment());
        // The reset is done before the popup is disposed, so it has completed by the time the
        // popup is removed.
        view.findViewById(R.id.yesButton).setOnClickListener(view1 -> {
            UserDataManager.getInstance().reset();
            closeAndRemoveFragment();
        });

        // Click outside of the popup will close the popup
        view.findViewById(R.id.overlay).setOnClickListener(view1 -> closeAndRemoveFragment());
    }

    @Override
    public String getScreenName() {
        return "ResetPopupFragment";
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view;

        view = inflater.inflate(R.layout.fragment_reset_popup, container, false);
        setButtonOnClickCallback(view);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Adds nothing to the base behavior; all wiring is done in onCreateView.
        super.onViewCreated(view, savedInstanceState);
    }

}
