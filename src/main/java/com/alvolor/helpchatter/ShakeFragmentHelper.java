package com.alvolor.helpchatter;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * The shake menu (see ShakeOverlayHelper) as a dialog fragment, for activities with a fragment
 * manager.
 */
public class ShakeFragmentHelper {
    private static final String TAG = "hc_shake_menu";

    public static void show(FragmentManager fragmentManager) {
        if (fragmentManager.isStateSaved() || fragmentManager.findFragmentByTag(TAG) != null) {
            return;
        }
        new ShakeMenuFragment().show(fragmentManager, TAG);
    }

    public static class ShakeMenuFragment extends DialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return ShakeOverlayHelper.buildDialog(requireActivity());
        }
    }
}
