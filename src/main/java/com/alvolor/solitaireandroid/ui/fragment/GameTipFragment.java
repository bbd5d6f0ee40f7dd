/*
 * Shows one game tip popup, chosen by the tip id that TipsManager currently holds. onCreateView
 * binds the views, fills the title, description and image from that id and from config, may swap
 * the normal buttons for a guide button, and then wires the listeners. Every close path except
 * back dispatches GameTipPopupCloseEvent and ends in closeAndRemoveFragment. That method may
 * request the consent form and then disposes the fragment through TransitionManager. A saved-state
 * flag keeps the shown-popup analytics event from being logged again after recreation.
 */
package com.alvolor.solitaireandroid.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.sharedlibs.event.EagerEventDispatcher;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.events.GameTipPopupCloseEvent;
import com.alvolor.solitaireandroid.events.ShowConsentFormEvent;
import com.alvolor.solitaireandroid.system.Items.ItemManager;
import com.alvolor.solitaireandroid.system.ResourceManager;
import com.alvolor.solitaireandroid.system.TipsManager;
import com.alvolor.solitaireandroid.system.TransitionManager;
import com.alvolor.solitaireandroid.system.TutorialGuideEnum;
import com.alvolor.solitaireandroid.system.TutorialGuideManager;
import com.alvolor.solitaireandroid.system.analytics.AnalyticsManager;
import com.alvolor.solitaireandroid.system.analytics.CrashlyticsHelper;
import com.alvolor.solitaireandroid.system.config.ConfigManager;
import com.alvolor.solitaireandroid.ui.activity.MainActivity;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseFragment;

public class GameTipFragment extends SolitaireBaseFragment {
    private ImageView tipImage;
    private TextView titleText;
    private TextView descriptionText;
    private Button closeButton;
    private Button closeButton2;
    private Button guideButton;
    /**
     * Set in setContent. The title, description and guide-button choices all read it.
     */
    TipsManager.TipType tip;

    /**
     * True only for the first creation. onSaveInstanceState writes false, so a restored instance
     * reads false.
     */
    private boolean firstCreate = true;

    /**
     * The consent form is requested only while attached to an activity and not during a tutorial
     * guide. The fragment is disposed in every case.
     */
    private void closeAndRemoveFragment() {
        if (getActivity() != null) {
            boolean isInTutorial = TutorialGuideManager.getInstance().isGuidingTutorial();
            if (!isInTutorial)
                EagerEventDispatcher.dispatch(new ShowConsentFormEvent());
        }
        TransitionManager.getInstance().fragmentDispose(getFragmentManager(), this);
    }

    private void findContentView(View rootView){
        titleText = rootView.findViewById(R.id.title);
        descriptionText = rootView.findViewById(R.id.description);
        tipImage = rootView.findViewById(R.id.contentImage);
        closeButton = rootView.findViewById(R.id.closeButton);
        closeButton2 = rootView.findViewById(R.id.closeButton2);
        guideButton = rootView.findViewById(R.id.guideButton);
    }

    private void setButtonOnClickCallback(View rootView){
        closeButton.setOnClickListener(v -> {
            EagerEventDispatcher.dispatch(new GameTipPopupCloseEvent());
            closeAndRemoveFragment();
        });

        closeButton2.setOnClickListener(v -> {
            EagerEventDispatcher.dispatch(new GameTipPopupCloseEvent());
            closeAndRemoveFragment();
        });

        // Sets up the customization tutorial on the table item and starts it on MainActivity
        // before closing. Unlike the close buttons, it dispatches no GameTipPopupCloseEvent.
        guideButton.setOnClickListener(v -> {
            TutorialGuideManager.getInstance().initTutorialGuide(TutorialGuideEnum.GuideSection.CustomizationTutorial);
            TutorialGuideManager.getInstance().setItem(ItemManager.ItemType.Table);
            if (getActivity() != null)
                ((MainActivity)getActivity()).startGuide();

            closeAndRemoveFragment();
        });

        // Tapping the dimmed overlay behaves the same as the two close buttons.
        View overlay = rootView.findViewById(R.id.overlay);
        overlay.setOnClickListener(v -> {
            EagerEventDispatcher.dispatch(new GameTipPopupCloseEvent());
            closeAndRemoveFragment();
        });
    }

    private void setContent(){
        // The raw key drives the config lookups for the image and the analytics title, while the
        // enum drives the string resources.
        String tipKey = TipsManager.getInstance().getTipId();
        tip = TipsManager.TipType.enumValue(tipKey);

        setTitle();
        setImage(tipKey);
        setDescription();

        // Analytics receives the config title for this key, not the displayed string resource.
        if (firstCreate) {
            String title = ConfigManager.getInstance().getStringConfig("GameTips", tipKey, "title");
            AnalyticsManager.getInstance().logInformationPopupShown(title);
        }
    }

    private void setDescription(){
        // Tip types outside these four keep the layout's default description text.
        switch (tip){
            case Tutorial:
                descriptionText.setText(R.string.tip_tutorial_desc);
                break;
            case Hints:
                descriptionText.setText(R.string.tip_hint_desc);
                break;
            case Settings:
                descriptionText.setText(R.string.tip_setting_desc);
                break;
            case Aesthetic:
                descriptionText.setText(R.string.tip_aesthetic_desc);
                break;
            default:
                break;
        }
    }

    private void setImage(String tipKey){
        String imageName = ConfigManager.getInstance().getStringConfig("GameTips", tipKey, "imageName");

        try {
            Drawable tipDrawable = ResourceManager.getInstance().getDrawable(ResourceManager.Category.Others, imageName);
            tipImage.setImageDrawable(tipDrawable);
        }
        catch (Exception exception){
            CrashlyticsHelper.logException(exception);
        }
    }

    private void setTitle(){
        // Tip types outside these four keep the layout's default title text.
        switch (tip){
            case Tutorial:
                titleText.setText(R.string.tip_tutorial_title);
                break;
            case Hints:
                titleText.setText(R.string.tip_hint_title);
                break;
            case Settings:
                titleText.setText(R.string.tip_setting_title);
                break;
            case Aesthetic:
                titleText.setText(R.string.tip_aesthetic_title);
                break;
            default:
                break;
        }
    }

    private void showGuideButton(View rootView){
        boolean enableTutorialTableGuide = ConfigManager.getInstance().getBooleanConfig("enableFeatures", "tutorialTableGuide", "value");

        // Only the aesthetic tip, with the tutorialTableGuide feature enabled, hides the normal
        // popup group and shows the guide group.
        if(tip == TipsManager.TipType.Aesthetic && enableTutorialTableGuide) {
            rootView.findViewById(R.id.popupGroup).setVisibility(View.GONE);
            rootView.findViewById(R.id.guideButtonGroup).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getScreenName() {
        return "GameTipFragment";
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null){
            firstCreate = savedInstanceState.getBoolean("firstCreate");
        }

        View rootView = inflater.inflate(R.layout.fragment_game_tip, container, false);
        // Order matters here. The views must be bound before setContent writes to them, and
        // setContent must set tip before showGuideButton checks it.
        findContentView(rootView);
        setContent();
        showGuideButton(rootView);
        setButtonOnClickCallback(rootView);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Always false: once the state is being saved, the popup has already been created and
        // logged.
        outState.putBoolean("firstCreate", false);
    }

    @Override
    public void onBackEventPressed(){
        // Back only dispatches the close event; it does not call closeAndRemoveFragment here.
        EagerEventDispatcher.dispatch(new GameTipPopupCloseEvent());
    }
}
