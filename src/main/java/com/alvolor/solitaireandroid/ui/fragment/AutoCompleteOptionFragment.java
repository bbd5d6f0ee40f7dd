/*
 * Shows the three auto-complete choices, Always, Never and Ask, and highlights the stored one by
 * title alpha. onCreateView reads the current option from SettingManager and dims the other two
 * titles. Each button saves its fixed option and closes the popup, while a tap on the overlay
 * closes it without changing the setting. Closing goes through the activity's back handling when
 * attached, or through TransitionManager otherwise.
 */
package com.alvolor.solitaireandroid.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.system.SettingManager;
import com.alvolor.solitaireandroid.system.SoundManager;
import com.alvolor.solitaireandroid.system.TransitionManager;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseFragment;

public class AutoCompleteOptionFragment extends SolitaireBaseFragment
{
    /**
     * Alpha for the highlighted choice's title; the other two titles use UNSELECT_ALPHA.
     */
    private final Float SELECT_ALPHA = 0.8f;
    private final Float UNSELECT_ALPHA = 0.4f;

    private Button alwaysButton = null;
    private Button neverButton = null;
    private Button askButton = null;

    private TextView alwaysTitle = null;
    private TextView neverTitle = null;
    private TextView askTitle = null;

    /**
     *
     * 初始化所有物件
     *
     */
    private void findTextViews(View view)
    {
        alwaysTitle = view.findViewById(R.id.alwaysTitle);
        neverTitle = view.findViewById(R.id.neverTitle);
        askTitle = view.findViewById(R.id.askTitle);
    }

    /**
     *
     * 設定對應選項按鍵動作
     *
     */
    private void setAutoCompleteButtonEvent(Button button, final SettingManager.AutoCompleteOption autoCompleteOption)
    {
        // The option is written before the popup closes.
        button.setOnClickListener(view -> {
            SoundManager.playPopup();
            SettingManager.getInstance().setAutoComplete(autoCompleteOption);

            closePopup();
        });
    }

    private void closePopup()
    {
        // When attached, closing is handed to the activity's back press so its own back handling
        // runs; when detached, the fragment is removed directly.
        if(null != getActivity())
        {
            getActivity().onBackPressed();
        }
        else
        {
            TransitionManager.getInstance().fragmentDispose(getFragmentManager(), this);
        }
    }

    /**
     *
     * 變更三個選項的 UI 狀態
     *
     */
    private void setOptionUi(SettingManager.AutoCompleteOption autoCompleteOption)
    {
        // Exactly one title ends at SELECT_ALPHA. NoSelect shares the Ask case, so an unset option
        // shows Ask as the current choice.
        switch (autoCompleteOption)
        {
            case Always:
                alwaysTitle.setAlpha(SELECT_ALPHA);
                neverTitle.setAlpha(UNSELECT_ALPHA);
                askTitle.setAlpha(UNSELECT_ALPHA);
                break;
            case Never:
                alwaysTitle.setAlpha(UNSELECT_ALPHA);
                neverTitle.setAlpha(SELECT_ALPHA);
                askTitle.setAlpha(UNSELECT_ALPHA);
                break;
            case Ask:
            case NoSelect:
                alwaysTitle.setAlpha(UNSELECT_ALPHA);
                neverTitle.setAlpha(UNSELECT_ALPHA);
                askTitle.setAlpha(SELECT_ALPHA);
                break;
        }
    }

    private void setOverlayButton(View view){
        view.findViewById(R.id.overlay).setOnClickListener(view1 -> {
            SoundManager.playPopup();
            closePopup();
        });
    }

    @Override
    public String getScreenName() {
        return "AutoCompleteOptionFragment";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_auto_complete_option, container, false);

        findTextViews(view);

        alwaysButton = view.findViewById(R.id.alwaysButton);
        neverButton = view.findViewById(R.id.neverButton);
        askButton = view.findViewById(R.id.askButton);

        // The highlight reflects the stored option only at creation, and it is not refreshed
        // afterwards because choosing closes the popup.
        SettingManager.AutoCompleteOption option = SettingManager.getInstance().getAutoCompleteOption();
        setOptionUi(option);

        setAutoCompleteButtonEvent(alwaysButton, SettingManager.AutoCompleteOption.Always);
        setAutoCompleteButtonEvent(neverButton, SettingManager.AutoCompleteOption.Never);
        setAutoCompleteButtonEvent(askButton, SettingManager.AutoCompleteOption.Ask);

        setOverlayButton(view);

        return view;
    }
}
