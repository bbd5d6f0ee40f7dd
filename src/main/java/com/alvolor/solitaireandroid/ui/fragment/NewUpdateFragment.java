/*
 * Shows an app-update popup whose controls depend on UpdatePopupManager.checkIsOption(). When it
 * returns true, the guide buttons stay visible and the overlay or cancel button closes the popup.
 * Otherwise the guide group is hidden, the force-update group is shown, and the overlay gets no
 * listener. Both update buttons open this app's store listing. Closing runs the optional callback
 * and then disposes of the fragment.
 */
package com.alvolor.solitaireandroid.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.alvolor.sharedlibs.android.lib.appinfo.AppInfo;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.system.TransitionManager;
import com.alvolor.solitaireandroid.system.UpdatePopupManager;
import com.alvolor.solitaireandroid.system.config.ConfigManager;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseFragment;

public class NewUpdateFragment extends SolitaireBaseFragment {

    private Button updateButton = null;
    private Button cancelButton = null;
    private Button forceUpdateButton = null;
    /**
     * Set through setCloseCallback and run on every close, before the fragment is disposed.
     */
    private Runnable closeCallBack = null;

    /**
     * The callback runs first, while the fragment is still attached.
     */
    private void closeAndRemoveFragment() {

        if(closeCallBack != null){
            closeCallBack.run();
        }
        TransitionManager.getInstance().fragmentDispose(getFragmentManager(), this);
    }

    private void findButtons(View view) {
        updateButton = view.findViewById(R.id.updateButton);
        cancelButton = view.findViewById(R.id.closeButton);
        forceUpdateButton = view.findViewById(R.id.forceUpdateButton);
    }

    private void linkToStore() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Uses the market scheme with this app's package name; if no activity resolves it, a short
        // error toast is shown instead.
        intent.setData(Uri.parse("market://details?id=" + AppInfo.getPackageName()));
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent); //call GooglePlay
        } else {
            Toast.makeText(getContext(), R.string.error_about_more_games, Toast.LENGTH_SHORT).show();
        }
    }

    private void setButtonEvent(View view) {
        forceUpdateButton.setOnClickListener((View) -> {
            linkToStore();
        });
        updateButton.setOnClickListener((View) -> {
            linkToStore();
        });
        cancelButton.setOnClickListener((View) -> {
            closeAndRemoveFragment();
        });

        // The overlay can dismiss the popup only when checkIsOption() is true.
        if(UpdatePopupManager.getInstance().checkIsOption()) {
            View overlay = view.findViewById(R.id.overlay);
            overlay.setOnClickListener((View) -> {
                closeAndRemoveFragment();
            });
        }

    }

    private void setButtonPosition(View view){

        if(!UpdatePopupManager.getInstance().checkIsOption()) {
            view.findViewById(R.id.guideButtonGroup).setVisibility(View.GONE);
            view.findViewById(R.id.forceUpdateGroup).setVisibility(View.VISIBLE);
        }

    }

    /**
     * The confirm button is green when the config value enableFeatures/useGreenConfirmButton/value
     * is true, and red otherwise.
     */
    private void setConfirmButtonColor(Button button) {
        boolean useGreenConfirmButton = ConfigManager.getInstance().getBooleanConfig("enableFeatures", "useGreenConfirmButton", "value");
        if (useGreenConfirmButton) {
            button.setBackgroundResource(R.drawable.green_small_button);
        } else {
            button.setBackgroundResource(R.drawable.red_small_button);
        }
    }

    @Override
    public String getScreenName() {
        return "NewUpdateFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_update, container, false);
        findButtons(view);
        setButtonPosition(view);
        setButtonEvent(view);
        // Runs after the other setup steps and looks the update button up again instead of using
        // the updateButton field.
        setConfirmButtonColor((Button) view.findViewById(R.id.updateButton));

        return view;
    }

    /**
     * Returns this so the callback can be set in a chain after construction.
     */
    public NewUpdateFragment setCloseCallback(Runnable closeCallback){
        this.closeCallBack = closeCallback;
        return this;
    }
}
