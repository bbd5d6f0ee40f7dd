/*
 * Shows a popup that offers an interstitial ad for playing an old daily challenge and reports the
 * outcome to a PlayOldDailyPopupListener given to the constructor. If the fragment exists without
 * a listener, onCreateView disposes it at once. The watch button checks whether an ad is
 * available. If one is, it blocks daily challenge screen updates, notifies the listener and shows
 * the ad. The ad's completion callback, or the success and failed events registered in
 * onViewCreated, then close the popup and call onWatchAdSuccess. If no ad is available, a floating
 * text says whether there is no ad or no network. The close button and the overlay dismiss the
 * popup without notifying anyone.
 */
package com.alvolor.solitaireandroid.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.sharedlibs.event.EagerEventDispatcher;
import com.alvolor.sharedlibs.event.Event;
import com.alvolor.sharedlibs.event.EventListener;
import com.alvolor.sharedlibs.utils.networkutil.NetworkAvailabilityHelper;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.ads.kaadmob.managers.InterstitialManager;
import com.alvolor.solitaireandroid.system.DailyChallengeManager;
import com.alvolor.solitaireandroid.system.TransitionManager;
import com.alvolor.solitaireandroid.system.config.ConfigManager;
import com.alvolor.solitaireandroid.tools.FloatingTextTool;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseActivity;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseFragment;

public class PlayOldDailyPopupFragment extends SolitaireBaseFragment implements
        EventListener {
    private static final String PLAY_OLD_DAILY = "play_old_daily";
    /**
     * Stays null when the no-arg constructor is used; onCreateView treats that as a reason to
     * close.
     */
    private PlayOldDailyPopupListener listener;

    @Override
    public String getScreenName() {
        return "PlayOldDailyPopupFragment";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Without a listener the result could not be reported, so the popup disposes itself and
        // returns no view.
        if (listener == null) {
            closeAndRemoveFragment();
            return null;
        }

        return inflater.inflate(R.layout.fragment_play_old_daily_popup, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Mirrors the registrations in onViewCreated, so ad events stop reaching this fragment
        // once its view is gone.
        EagerEventDispatcher.removeListener(R.string.event_show_interstitial_ad_success, this);
        EagerEventDispatcher.removeListener(R.string.event_show_interstitial_ad_failed, this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setButtonOnClickCallback(view);
        Button watchAdButton = view.findViewById(R.id.watchAdButton);
        setConfirmButtonColor(watchAdButton);

        // Unique registration keeps a recreated view from adding this fragment twice; success and
        // failure are handled alike in onEvent.
        EagerEventDispatcher.addUniqueListener(R.string.event_show_interstitial_ad_success, this);
        EagerEventDispatcher.addUniqueListener(R.string.event_show_interstitial_ad_failed, this);
    }

    private void setButtonOnClickCallback(View view) {
        final View closeButton = view.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPopup(PlayOldDailyPopupFragment.this);
            }
        });

        final View watchButton = view.findViewById(R.id.watchAdButton);
        watchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startWatchAd(PlayOldDailyPopupFragment.this);
            }
        });

        final View overlay = view.findViewById(R.id.overlay);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPopup(PlayOldDailyPopupFragment.this);
            }
        });
    }
    /**
     * Static helpers that the anonymous click listeners call to reach the private methods.
     */
    static void dismissPopup(PlayOldDailyPopupFragment playOldDailyPopupFragment) {
        playOldDailyPopupFragment.closeAndRemoveFragment();
    }

    static void startWatchAd(PlayOldDailyPopupFragment playOldDailyPopupFragment) {
        playOldDailyPopupFragment.onClickWatchAd();
    }

    private void closeAndRemoveFragment() {
        TransitionManager.getInstance().fragmentDispose(getFragmentManager(), this);
    }

    private void onClickWatchAd() {
        if (canPlayInterstitialAd()) {
            // Runs before the ad is shown, so screen updates are already blocked when the ad
            // covers the screen.
            onWatchAdAttempt();
            InterstitialManager.sharedInstance().showInterstitialAd(
                    getActivity(),
                    () -> {
                        onWatchAdSuccess();
                    },
                    getScreenName()
            );
        } else if (getActivity() != null) {
            // Tells the player why no ad could be shown: none loaded, or no network connection.
            if (NetworkAvailabilityHelper.isNetworkAvailable()) {
                FloatingTextTool.showFloatingText(
                        getResources().getString(R.string.revive_no_ads),
                        (SolitaireBaseActivity) getActivity()
                );
            } else {
                FloatingTextTool.showFloatingText(
                        getResources().getString(R.string.revive_no_network),
                        (SolitaireBaseActivity) getActivity()
                );
            }
        }
    }

    private boolean canPlayInterstitialAd() {
        return InterstitialManager.sharedInstance().isAdAvailable();
    }

    /**
     * Blocks updates of the daily challenge screen and notifies the listener.
     */
    private void onWatchAdAttempt() {
        DailyChallengeManager challengeManager = DailyChallengeManager.getInstance();
        challengeManager.setShouldBlockUpdateScreen(true);
        if (listener != null) {
            listener.onWatchAdAttempt();
        }
    }

    /**
     * Closes the popup and notifies the listener once the interstitial ad has finished.
     */
    private void onWatchAdSuccess() {
        // Each call disposes the fragment and notifies the listener, whether it comes from the ad
        // callback or an event.
        closeAndRemoveFragment();
        if (listener != null) {
            listener.onWatchAdSuccess();
        }
    }

    public interface PlayOldDailyPopupListener {
        void onWatchAdAttempt();
        void onWatchAdSuccess();
    }

    public PlayOldDailyPopupFragment() {
    }

    public PlayOldDailyPopupFragment(PlayOldDailyPopupListener listener) {
        this.listener = listener;
    }

    @Override
    public void onEvent(@NonNull Event event) {
        int eventId = event.getId();
        // A failed ad is treated like a finished one, so the listener still gets onWatchAdSuccess
        // and the popup closes.
        if (eventId == R.string.event_show_interstitial_ad_failed ||
                eventId == R.string.event_show_interstitial_ad_success) {
            onWatchAdSuccess();
        }
    }

    private void setConfirmButtonColor(Button btnConfirm) {
        // The config flag enableFeatures/useGreenConfirmButton picks the green background;
        // otherwise the button is red.
        if (ConfigManager.getInstance().getBooleanConfig(
                "enableFeatures",
                "useGreenConfirmButton",
                "value")
        ) {
            btnConfirm.setBackgroundResource(R.drawable.green_small_button);
        } else {
            btnConfirm.setBackgroundResource(R.drawable.red_small_button);
        }
    }
}
