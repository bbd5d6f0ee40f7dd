/*
 * Shows the rate-me popup and turns the user's choice into a Play Store launch, a close and an
 * analytics event. onCreateView picks one of two layouts by config, then wires every button and
 * sets the button labels. Any of the five star views or the confirm button takes the same confirm
 * path, while the overlay and the close button both dismiss and differ only in the logged label.
 * Callers may register onConfirm and onClose runnables, and each is checked for null before it
 * runs. While the popup is resumed in a MainActivity with the default banner placement the banner
 * ad is hidden, and it is shown again when the view is destroyed.
 */
package com.alvolor.solitaireandroid.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alvolor.sharedlibs.utils.PlayStoreUtil;
import com.alvolor.sharedlibs.utils.StringUtil;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.ads.applovinmax.constants.BannerPlacementProvider;
import com.alvolor.solitaireandroid.system.FeatureManager;
import com.alvolor.solitaireandroid.system.RateMeManager;
import com.alvolor.solitaireandroid.system.TransitionManager;
import com.alvolor.solitaireandroid.system.analytics.AnalyticsManager;
import com.alvolor.solitaireandroid.system.config.ConfigManager;
import com.alvolor.solitaireandroid.ui.activity.MainActivity;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseActivity;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseFragment;

import java.util.Locale;

public class RateMeFragment extends SolitaireBaseFragment {

    /**
     * Optional callbacks set by the caller and run after the popup is disposed: onClose for the
     * overlay and close button, onConfirm for the confirm path.
     */
    private Runnable onClose;
    private Runnable onConfirm;

    private void clickConfirm() {
        String rateMeUrl = RateMeManager.getInstance().getRateMeUrl();
        String url = "market://" + StringUtil.getLastPathComponent(rateMeUrl);
        String backupUrl = "https://play.google.com/store/apps/details?id=com.alvolor.solitaireandroid";
        PlayStoreUtil.launchPlayStore(getActivity(), url, backupUrl);

        RateMeManager.getInstance().setHasRated();
        closeAndRemoveFragment();

        if (onConfirm != null) {
            onConfirm.run();
        }
        AnalyticsManager.getInstance().logRateMe("yes");
    }

    private void closeAndRemoveFragment() {
        TransitionManager.getInstance().fragmentDispose(getFragmentManager(), this);
    }

    private void setButtonOnClick(View view) {
        // All five star views share the confirm handler, so which star is tapped does not change
        // the outcome.
        view.findViewById(R.id.rateMeStart1).setOnClickListener(view1 -> clickConfirm());
        view.findViewById(R.id.rateMeStart2).setOnClickListener(view1 -> clickConfirm());
        view.findViewById(R.id.rateMeStart3).setOnClickListener(view1 -> clickConfirm());
        view.findViewById(R.id.rateMeStart4).setOnClickListener(view1 -> clickConfirm());
        view.findViewById(R.id.rateMeStart5).setOnClickListener(view1 -> clickConfirm());
        view.findViewById(R.id.confirmButton).setOnClickListener(view1 -> clickConfirm());

        // A tap outside the card dismisses the popup like the close button does, but it is logged
        // as cancel rather than later.
        view.findViewById(R.id.overlay).setOnClickListener(view1 -> {
            closeAndRemoveFragment();
            if (onClose != null) {
                onClose.run();
            }
            AnalyticsManager.getInstance().logRateMe("cancel");
        });

        view.findViewById(R.id.closeButton).setOnClickListener(view1 -> {
            closeAndRemoveFragment();
            if (onClose != null) {
                onClose.run();
            }
            AnalyticsManager.getInstance().logRateMe("later");
        });
    }

    @Override
    public String getScreenName() {
        return "RateMeFragment";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view;
        // The rateMeHeart flag only swaps the layout, so both layouts need the same view ids,
        // since setButtonOnClick and setConfirmText look them up unconditionally.
        if(ConfigManager.getInstance().getBooleanConfig("enableFeatures", "rateMeHeart", "value")) {
            view = inflater.inflate(R.layout.fragment_rate_me_popup_heart, container, false);
        }else {
            view = inflater.inflate(R.layout.fragment_rate_me_popup, container, false);
        }

        setButtonOnClick(view);
        setConfirmText(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the hide done in onResume, under the same activity and placement test, so the
        // banner comes back once the popup's view is gone.
        if(getActivity() != null && getActivity() instanceof MainActivity && BannerPlacementProvider.isDefaultBannerPlacement()) {
            ((SolitaireBaseActivity) getActivity()).showBannerAd();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(getActivity() != null && getActivity() instanceof MainActivity && BannerPlacementProvider.isDefaultBannerPlacement()) {
            ((SolitaireBaseActivity) getActivity()).hideBannerAd();
        }
    }

    /**
     * When the display language is named English and customizeRateMeText is on, both button labels
     * come from config strings. Otherwise only the confirm label changes, chosen by
     * rateMeTextType: a type of 2 selects rate_me_confirm_v2, and any value outside 1 to 3 keeps
     * the layout's own text.
     */
    public void setConfirmText(View view) {
        TextView confirmTextView = view.findViewById(R.id.confirmButton);

        int type = ConfigManager.getInstance().getIntConfig("GameConfig", "rateMeTextType", "value");
        // getDisplayLanguage names the language in the default display locale, so this matches
        // English default locales whatever their country.
        if(Locale.getDefault().getDisplayLanguage().equals("English") && FeatureManager.getInstance().isFeatureEnabled("customizeRateMeText")) {
            confirmTextView.setText(ConfigManager.getInstance().getStringConfig("GameConfig", "customizeRateMeTextYes", "value"));
            TextView close = view.findViewById(R.id.closeButton);
            close.setText(ConfigManager.getInstance().getStringConfig("GameConfig", "customizeRateMeTextNo", "value"));
        } else {
            switch (type) {
                case 1:
                    confirmTextView.setText(R.string.rate_me_confirm);
                    break;
                case 2:
                    confirmTextView.setText(R.string.rate_me_confirm_v2);
                    break;
                case 3:
                    confirmTextView.setText(R.string.rate_me_confirm_v3);
                    break;
            }
        }
    }

    public void setOnClose(Runnable onClose) {
        this.onClose = onClose;
    }

    public void setOnConfirm(Runnable onConfirm) {
        this.onConfirm = onConfirm;
    }
}
