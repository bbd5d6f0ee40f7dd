/*
 * Shows three screen-orientation choices, stores the tapped one in SettingManager, applies it and
 * then closes itself. A tap stores the option, applies it both to the hosting activity and to the
 * main activity held by GamePlayManager, and then closes the fragment. onCreateView must look up
 * the title views before setOptionUi runs, because that method sets their alpha. Closing uses the
 * activity's back press when the fragment is attached, and TransitionManager otherwise. A tap on
 * the overlay closes the same way but leaves the setting unchanged.
 */
package com.alvolor.solitaireandroid.ui.fragment;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alvolor.sharedlibs.kaErrorLog.KaErrorLog;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;
import com.alvolor.solitaireandroid.system.SettingManager;
import com.alvolor.solitaireandroid.system.SoundManager;
import com.alvolor.solitaireandroid.system.TransitionManager;
import com.alvolor.solitaireandroid.tools.DebugTool;
import com.alvolor.solitaireandroid.ui.activity.MainActivity;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseFragment;

public class OrientationOptionFragment extends SolitaireBaseFragment {

    /**
     * Alpha given to the title of the option currently stored in settings; every other title gets
     * UNSELECT_ITEM.
     */
    private final Float SELECT_ITEM = 0.8f;
    private final Float UNSELECT_ITEM = 0.4f;

    private Button portraitButton = null;
    private Button landscapeButton = null;
    private Button autoButton = null;

    private TextView portraitTitle = null;
    private TextView landscapeTitle = null;
    private TextView autoTitle = null;

    @Override
    public String getScreenName() {
        return "OrientationOptionFragment";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_orientation_option, container,false);

        // Must run before setOptionUi below, which would otherwise call setAlpha on null title
        // fields.
        findTextViews(view);

        portraitButton = view.findViewById(R.id.portraitButton);
        landscapeButton = view.findViewById(R.id.landscapeButton);
        autoButton = view.findViewById(R.id.autoButton);

        // Highlights the stored option; for example Landscape gives landscapeTitle alpha 0.8 and
        // the portrait and auto titles 0.4.
        setOptionUi(SettingManager.getInstance().getOrientationOption());

        setOptionButtonEvent(portraitButton, SettingManager.OrientationOption.Portrait);
        setOptionButtonEvent(landscapeButton, SettingManager.OrientationOption.Landscape);
        setOptionButtonEvent(autoButton, SettingManager.OrientationOption.Auto);

        setOverlayButton(view);

        return view;
    }

    private void findTextViews(View view){
        portraitTitle = view.findViewById(R.id.portraitTitle);
        landscapeTitle = view.findViewById(R.id.landscapeTitle);
        autoTitle = view.findViewById(R.id.autoTitle);
    }

    /**
     * The option is final so the anonymous listener can capture it; each button is bound to one
     * fixed option.
     */
    private void setOptionButtonEvent(Button button, final SettingManager.OrientationOption orientationOption) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.playPopup();
                // Saving comes before setOrientation because that method reads the option back
                // from SettingManager rather than taking it as a parameter.
                SettingManager.getInstance().setOrientationOption(orientationOption);
                setOrientation(getActivity());

                // Also apply to the main activity, which may differ from the hosting one
                MainActivity activity = GamePlayManager.getInstance().getMainActivity();
                setOrientation(activity);

                // getActivity returns null once the fragment is detached, so the fragment is then
                // removed through TransitionManager instead of a back press.
                if(getActivity() != null) {
                    getActivity().onBackPressed();
                }else {
                    TransitionManager.getInstance().fragmentDispose(getFragmentManager(), OrientationOptionFragment.this);
                }
            }
        });
    }

    /**
     * Only the title alphas change here; the buttons themselves are left as they are, and an
     * unmatched option changes nothing.
     */
    private void setOptionUi(SettingManager.OrientationOption option) {
        switch (option) {
            case Portrait: {
                portraitTitle.setAlpha(SELECT_ITEM);
                landscapeTitle.setAlpha(UNSELECT_ITEM);
                autoTitle.setAlpha(UNSELECT_ITEM);
                break;
            }

            case Landscape: {
                portraitTitle.setAlpha(UNSELECT_ITEM);
                landscapeTitle.setAlpha(SELECT_ITEM);
                autoTitle.setAlpha(UNSELECT_ITEM);
                break;
            }

            case Auto: {
                portraitTitle.setAlpha(UNSELECT_ITEM);
                landscapeTitle.setAlpha(UNSELECT_ITEM);
                autoTitle.setAlpha(SELECT_ITEM);
                break;
            }
            default:
                break;
        }
    }

    /**
     * A null activity, or a null stored option reaching the switch, throws NullPointerException.
     * The catch logs it instead of crashing, so one failed target does not stop the caller from
     * applying the other. USER_PORTRAIT and USER_LANDSCAPE still allow the reversed form of that
     * orientation, and UNSPECIFIED lets the system choose.
     */
    private void setOrientation(Activity activity){

        try {
            SettingManager.OrientationOption option = SettingManager.getInstance().getOrientationOption();

            switch (option) {
                case Portrait: {activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT); break;}

                case Landscape: {activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE); break;}

                case Auto: {activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); break;}

                default: break;
            }
        }catch (NullPointerException nullPointerException){
            KaErrorLog.getSharedInstance().logError("Customization_Null_Activity", DebugTool.getExceptionString(nullPointerException));
        }
    }

    private void setOverlayButton(View view){
        // The overlay covers the area outside the choices; tapping it dismisses the fragment
        // without touching the stored setting.
        View overlayButton = view.findViewById(R.id.overlay);

        overlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.playPopup();

                if(getActivity() != null) {
                    getActivity().onBackPressed();
                }else {
                    TransitionManager.getInstance().fragmentDispose(getFragmentManager(), OrientationOptionFragment.this);
                }
            }
        });
    }
}
