/*
 * Shows a thank-you popup that is dismissed by either its confirm button or its background
 * overlay. Dismissal removes the fragment through TransitionManager and then runs the optional
 * callback set with setOnClose.
 */
package com.alvolor.solitaireandroid.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.system.TransitionManager;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseFragment;

public class ThankYouFragment extends SolitaireBaseFragment {

    /**
     * Callback run after the popup is removed; when it is null, nothing runs.
     */
    Runnable onClose;

    @Override
    public String getScreenName() {
        return "ThankYouFragment";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_thank_you_popup, container, false);
        setButtonOnClick(root);
        return root;
    }

    private void setButtonOnClick( View root ) {
        root.findViewById(R.id.confirmButton).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFromButton( ThankYouFragment.this );
            }
        } );

        root.findViewById(R.id.overlay).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFromButton( ThankYouFragment.this );
            }
        } );
    }

    static void closeFromButton( ThankYouFragment fragment ) {
        fragment.closeAndRemoveFragment();
    }

    private void closeAndRemoveFragment()
    {
        // The fragment is disposed before the callback runs, so the callback sees the popup
        // already gone.
        TransitionManager.getInstance().fragmentDispose(getFragmentManager(),this);

        // The field is read once into a local so that the null check and the call use the same
        // value.
        Runnable toRun = onClose;
        if ( toRun != null ) {
            toRun.run();
        }
    }

    public void setOnClose( Runnable toRun ) {
        onClose = toRun;
    }
}
