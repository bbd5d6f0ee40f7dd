package com.alvolor.helpchatter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * The shake screenshot dialog (see ScreenshotDialogHelper) as a dialog fragment, for activities
 * with a fragment manager.
 */
public class FragmentScreenshotHelper {
    private static final String TAG = "hc_screenshot";

    /** The screenshot the fragment shows; a fragment takes no bitmap argument. */
    static Bitmap screenshot;

    public static void show(Activity activity, FragmentManager fragmentManager, Bitmap bitmap) {
        activity.runOnUiThread(() -> {
            if (fragmentManager.isStateSaved() || activity.isFinishing()) {
                bitmap.recycle();
                return;
            }
            DialogFragment previous = (DialogFragment) fragmentManager.findFragmentByTag(TAG);
            if (previous != null) {
                previous.dismissAllowingStateLoss();
            }
            screenshot = bitmap;
            new ScreenshotFragment().show(fragmentManager, TAG);
        });
    }

    public static class ScreenshotFragment extends DialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            if (screenshot == null) {
                dismissAllowingStateLoss();
                return super.onCreateDialog(savedInstanceState);
            }
            return ScreenshotDialogHelper.buildDialog(requireActivity(), screenshot);
        }
    }
}
