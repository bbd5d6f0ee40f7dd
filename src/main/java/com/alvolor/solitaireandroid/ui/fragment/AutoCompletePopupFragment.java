/*
 * Shows the auto-complete prompt during play: the complete button runs the current game handler's
 * undoOrAutoComplete, and the close button dismisses the prompt. When no auto-complete preference
 * is stored yet and the askAutoCompleteFirstTime feature is on, a variant layout is inflated. On
 * close or complete, a radio-group choice is saved to SettingManager when that group is in the
 * layout. The overlay can dismiss the popup only once a preference exists, and completing, unlike
 * closing, also moves the banner to the bottom under the default banner placement.
 */
package com.alvolor.solitaireandroid.ui.fragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.ads.applovinmax.constants.BannerPlacementProvider;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;
import com.alvolor.solitaireandroid.system.FeatureManager;
import com.alvolor.solitaireandroid.system.SettingManager;
import com.alvolor.solitaireandroid.system.TransitionManager;
import com.alvolor.solitaireandroid.system.config.ConfigManager;
import com.alvolor.solitaireandroid.tools.UiScaler;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseFragment;

public class AutoCompletePopupFragment extends SolitaireBaseFragment {
    private TextView headerText = null;
    private TextView descriptionText = null;
    private Button closeButton = null;
    private Button completeButton = null;

    /**
     * isAutoCompleteForceClose is true only from the complete button; the banner moves after the
     * fragment is removed.
     */
    private void closeAndRemoveFragment(boolean isAutoCompleteForceClose) {
        TransitionManager.getInstance().fragmentDispose(getFragmentManager(), this);

        if (isAutoCompleteForceClose) {
            if (BannerPlacementProvider.isDefaultBannerPlacement()) {
                GamePlayManager.getInstance().getMainActivity().moveBannerToBottom();
            }
        }
    }

    /**
     * Binds the widgets that setTextSize resizes, so it must run before setTextSize.
     */
    private void findTextView(View view) {
        headerText = view.findViewById(R.id.title);
        descriptionText = view.findViewById(R.id.description);
        closeButton = view.findViewById(R.id.closeButton);
        completeButton = view.findViewById(R.id.completeButton);
    }

    private void setButtonOnClickCallback(View view) {
        view.findViewById(R.id.closeButton).setOnClickListener(v -> {
            // The radio group is looked up on each tap; in a layout without it, the close button
            // leaves the setting untouched.
            RadioGroup radioGroup = view.findViewById(R.id.autoCompleteOptionRadioGroup);
            if (radioGroup != null) {
                int checkedId = radioGroup.getCheckedRadioButtonId();
                if (checkedId == R.id.alwaysRadioButton) {
                    SettingManager.getInstance().setAutoComplete(SettingManager.AutoCompleteOption.Always);
                } else if (checkedId == R.id.neverRadioButton) {
                    SettingManager.getInstance().setAutoComplete(SettingManager.AutoCompleteOption.Never);
                } else {
                    // Any id other than the two radio buttons stores Ask, including -1 when
                    // nothing is checked. For example, tapping close with no button checked saves
                    // Ask.
                    SettingManager.getInstance().setAutoComplete(SettingManager.AutoCompleteOption.Ask);
                }
            }

            closeAndRemoveFragment(false);
        });

        view.findViewById(R.id.completeButton).setOnClickListener(v -> {
            // The radio choice is saved only while no preference exists, so an already stored
            // preference is not overwritten from here.
            if (SettingManager.getInstance().getAutoCompleteOption() == SettingManager.AutoCompleteOption.NoSelect) {
                RadioGroup radioGroup = view.findViewById(R.id.autoCompleteOptionRadioGroup);
                if (radioGroup != null) {
                    int checkedId = radioGroup.getCheckedRadioButtonId();
                    if (checkedId == R.id.alwaysRadioButton) {
                        SettingManager.getInstance().setAutoComplete(SettingManager.AutoCompleteOption.Always);
                    } else if (checkedId == R.id.neverRadioButton) {
                        SettingManager.getInstance().setAutoComplete(SettingManager.AutoCompleteOption.Never);
                    } else {
                        SettingManager.getInstance().setAutoComplete(SettingManager.AutoCompleteOption.Ask);
                    }
                }
            }

            // Runs auto-complete on the current game handler before the popup is removed.
            GamePlayManager.getInstance().getCurrentGamePlayHandler().undoOrAutoComplete();

            closeAndRemoveFragment(true);
        });

        view.findViewById(R.id.overlay).setOnClickListener(v -> {
            // While the option is NoSelect the overlay ignores taps, so the popup stays until one
            // of its buttons is used.
            if (SettingManager.getInstance().getAutoCompleteOption() != SettingManager.AutoCompleteOption.NoSelect) {
                closeAndRemoveFragment(false);
            }
        });
    }

    private void setConfirmButtonColor(Button confirmButton) {
        // The flag enableFeatures/useGreenConfirmButton picks a green background; otherwise the
        // button is red.
        if (ConfigManager.getInstance().getBooleanConfig("enableFeatures", "useGreenConfirmButton", "value")) {
            confirmButton.setBackgroundResource(R.drawable.green_small_button);
        } else {
            confirmButton.setBackgroundResource(R.drawable.red_small_button);
        }
    }

    /**
     * Sizes are set in raw pixels, so the UiScaler result is used as-is and not scaled again by
     * density. The base sizes are 62 for the header, 30 for the description and 40 for both
     * buttons.
     */
    private void setTextSize() {
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiScaler.getScaledSize(62));
        descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiScaler.getScaledSize(30));
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiScaler.getScaledSize(40));
        completeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiScaler.getScaledSize(40));
    }

    @Override
    public String getScreenName() {
        return "AutoCompletePopupFragment";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Both conditions must hold for the first-time layout; with a stored preference or with
        // the feature off, the standard layout is used.
        if (SettingManager.getInstance().getAutoCompleteOption() == SettingManager.AutoCompleteOption.NoSelect
                && FeatureManager.getInstance().isFeatureEnabled("askAutoCompleteFirstTime")) {
            view = inflater.inflate(R.layout.fragment_auto_complete_popup_no_select, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_auto_complete_popup, container, false);
        }

        findTextView(view);

        setButtonOnClickCallback(view);
        // The colour is chosen from the current config value each time the view is created.
        setConfirmButtonColor(view.findViewById(R.id.completeButton));

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
