/*
 * Shows the player's profile popup with icon, name, rank, level, an experience bar and an optional
 * membership badge, all read from singleton managers when the view is created. The name label and
 * an edit field share one spot. Tapping the label or the rename button hides the label and shows
 * the field with the keyboard, and the IME Done action or a tap elsewhere commits through
 * updatePlayerName, which swaps them back. While editing, taps on the close button, overlay or
 * icon only commit the name, so a second tap is needed to close or open the chooser. When opened
 * through isFromUpdatePopup, editing starts after the first layout and closing dispatches an
 * UpdateNameCloseEvent, and that flag survives recreation through the saved-state bundle.
 */
package com.alvolor.solitaireandroid.ui.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alvolor.helpchatter.Helpchatter;
import com.alvolor.sharedlibs.event.EagerEventDispatcher;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.core.Application;
import com.alvolor.solitaireandroid.events.UpdateNameCloseEvent;
import com.alvolor.solitaireandroid.system.FeatureManager;
import com.alvolor.solitaireandroid.system.Items.ItemManager;
import com.alvolor.solitaireandroid.system.ResourceManager;
import com.alvolor.solitaireandroid.system.SettingManager;
import com.alvolor.solitaireandroid.system.SoundManager;
import com.alvolor.solitaireandroid.system.TransitionManager;
import com.alvolor.solitaireandroid.system.UserDataManager;
import com.alvolor.solitaireandroid.system.membership.MembershipManager;
import com.alvolor.solitaireandroid.tools.GrayOutTool;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseFragment;

public class ProfileFragment extends SolitaireBaseFragment {
    private ImageView playerIconImage;

    private TextView playerNameText;
    private EditText playerNameEditText;

    private TextView playerRankTitleText;
    private TextView playerRankValueText;

    private ProgressBar playerExpProgressBar;
    private TextView expValeText;

    private ImageView badgeImage;
    private TextView badgeText;
    private ConstraintLayout badgeGroupLinearLayout;

    /**
     * Set only by isFromUpdatePopup or restored in onCreateView; it decides whether editing starts
     * automatically and whether closing sends UpdateNameCloseEvent.
     */
    private boolean fromUpdatePopup = false;

    @Override
    public String getScreenName() {
        return "ProfileFragment";
    }

    /**
     * Returns this so the call can be chained onto construction; it must run before onCreateView
     * for the automatic edit mode to start.
     */
    ProfileFragment isFromUpdatePopup() {
        fromUpdatePopup = true;
        return this;
    }

    /**
     * The edit field's visibility is the only record of a rename in progress, and every click
     * handler branches on it.
     */
    private boolean checkPlayerNameEditTextIsShow() {
        return playerNameEditText.getVisibility() == View.VISIBLE;
    }

    /**
     * Leaves through the activity's back handling; when the fragment is detached only the sound
     * plays.
     */
    private void closeProfileFragment() {
        SoundManager.playPopup();
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    private void findObj(View view) {
        playerIconImage = view.findViewById(R.id.playerIcon);
        badgeGroupLinearLayout = view.findViewById(R.id.badgeGroupLinearLayout);
        badgeImage = view.findViewById(R.id.badgeImageView);
        badgeText = view.findViewById(R.id.badgeTextView);
        playerNameText = view.findViewById(R.id.playerName);
        playerRankTitleText = view.findViewById(R.id.rankTitleText);
        playerRankValueText = view.findViewById(R.id.rankValueText);
        expValeText = view.findViewById(R.id.expProgressText);
        playerNameEditText = view.findViewById(R.id.editPlayerName);
        playerExpProgressBar = view.findViewById(R.id.expProgressBar);
    }

    /**
     * Dropping touch focusability keeps the hidden field from taking focus, and the keyboard is
     * closed using the field's window token; initNavigationHidden from the base class runs last.
     */
    private void hideEditNameText() {
        playerNameEditText.setVisibility(View.GONE);
        playerNameEditText.setFocusableInTouchMode(false);

        if (getActivity() != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(playerNameEditText.getWindowToken(), 0);
            }
        }

        initNavigationHidden();
    }

    private void hideNameText() {
        playerNameText.setVisibility(View.GONE);
    }

    /**
     * For 40 points out of 100 the label reads "40/100" and the bar is 40% full; setMax comes
     * before setProgress so the progress is clamped against the new maximum rather than the old
     * one.
     */
    private void initPlayerExp() {
        int exp = UserDataManager.getInstance().getCurrentExperiencePoint();
        int expMax = UserDataManager.getInstance().getCurrentLevelExperienceMax();

        String text = "" + exp + "/" + expMax;
        expValeText.setText(text);

        playerExpProgressBar.setMax(expMax);
        playerExpProgressBar.setProgress(exp);
    }

    /**
     * The icon drawable is resolved by its name from the current icon data, under the ProfileIcon
     * item type.
     */
    private void initPlayerIcon() {
        String name = SettingManager.getInstance()
                .getCurrentPlayerIconData()
                .getDrawableName();

        Drawable img = ResourceManager.getInstance()
                .getDrawable(
                        ResourceManager.Category.Others
                        , name
                        , ItemManager.ItemType.ProfileIcon);

        playerIconImage.setImageDrawable(img);
    }

    private void initPlayerName() {
        String name = UserDataManager.getInstance().getPlayerName();
        playerNameText.setText(name);
    }

    private void initPlayerRank() {
        String rank = UserDataManager.getInstance().getRank();
        playerRankTitleText.setText(rank);

        // Level 7 is shown as "Lv.7", and the rank string goes to the title view.
        String level = UserDataManager.getInstance().getLevel() + "";
        level = "Lv." + level;
        playerRankValueText.setText(level);
    }

    /**
     * With the "useMembership" feature off the whole badge group is hidden and nothing is loaded;
     * otherwise the text is a string resource looked up by name through getIdentifier.
     */
    private void initPlayerTier() {
        boolean useMembership = FeatureManager.getInstance().isFeatureEnabled("useMembership");
        badgeGroupLinearLayout.setVisibility(useMembership ? View.VISIBLE : View.GONE);
        if (useMembership) {
            String tierDrawableName = MembershipManager.getInstance().getCurrentTierDrawableName();
            Drawable img = ResourceManager.getInstance()
                    .getDrawable(ResourceManager.Category.Others, tierDrawableName);
            badgeImage.setImageDrawable(img);

            String tierTextName = MembershipManager.getInstance().getCurrentTierTextName();
            int textId = Application.getInstance().getResources().
                    getIdentifier(tierTextName ,"string", Application.getInstance().getPackageName());
            badgeText.setText(textId);
        }
    }

    private void openProfilePlayerIconChooseFragment() {
        // The chooser opens into popup_frame with an overlay through the force() transition, while
        // the membership popup uses the plain transition with a different last flag.
        SolitaireBaseFragment fragment = new ProfilePlayerIconChooseFragment().setHasOverlay(true);

        if (getActivity() != null) {
            TransitionManager.getInstance().force().fragmentTransition(getActivity(),
                    this,
                    R.id.popup_frame,
                    fragment,
                    true,
                    false);
        }
        SoundManager.playPopup();
    }

    private void setEditorActionListener() {
        // Only IME Done commits; returning false for other actions leaves them to default
        // handling.
        playerNameEditText.setOnEditorActionListener((textView, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                updatePlayerName();
                return true;
            }

            return false;
        });
    }

    private void setOnClickEvent(View view) {
        // Dims the label to 30% while it is pressed and no edit is open, and restores full alpha
        // once it is released; returning false lets the click listener still receive the touch.
        playerNameText.setOnTouchListener((v, event) -> {
            if (!checkPlayerNameEditTextIsShow() && (event.getAction() == MotionEvent.ACTION_DOWN
                    || (v.isPressed()))) {
                playerNameText.setAlpha(0.3f);
            } else if (!v.isPressed()) {
                playerNameText.setAlpha(1f);
            }
            return false;
        });

        playerNameText.setOnClickListener(view1 -> {
            // Resets the alpha in case the touch listener left the label dimmed.
            playerNameText.setAlpha(1f);
            if (!checkPlayerNameEditTextIsShow()) {
                startChangePlayerName();
            }
        });

        // Taps on the background commit a pending rename and are otherwise ignored; the border
        // below behaves the same.
        view.findViewById(R.id.backgroundContainer).setOnClickListener(view1 -> {
            if (checkPlayerNameEditTextIsShow()) {
                updatePlayerName();
            }
        });

        view.findViewById(R.id.backgroundBorder).setOnClickListener(view1 -> {
            if (checkPlayerNameEditTextIsShow()) {
                updatePlayerName();
            }
        });

        // If editing, the first tap only commits the name; the chooser opens on a later tap. The
        // icon itself behaves the same way.
        view.findViewById(R.id.playerIconChangeButton).setOnClickListener(view1 -> {
            if (checkPlayerNameEditTextIsShow()) {
                updatePlayerName();
            } else {
                openProfilePlayerIconChooseFragment();
            }
        });
        GrayOutTool.setOnTouchGrayOutEvent(view.findViewById(R.id.playerIconChangeButton));

        view.findViewById(R.id.playerIcon).setOnClickListener(view12 -> {
            if (checkPlayerNameEditTextIsShow()) {
                updatePlayerName();
            } else {
                openProfilePlayerIconChooseFragment();
            }
        });

        view.findViewById(R.id.playerNameChangeButton).setOnClickListener(view12 -> {
            if (!checkPlayerNameEditTextIsShow()) {
                startChangePlayerName();
            }
        });

        GrayOutTool.setOnTouchGrayOutEvent(view.findViewById(R.id.playerNameChangeButton));

        // Opens the membership popup whatever the edit state, so an uncommitted name stays in the
        // field.
        view.findViewById(R.id.infoImageView).setOnClickListener(view13 -> {
            showMembershipPopup();
        });

        GrayOutTool.setOnTouchGrayOutEvent(view.findViewById(R.id.infoImageView));

        // While editing, close and overlay taps commit the name instead of closing.
        view.findViewById(R.id.profileCloseButton).setOnClickListener(view14 -> {
            if (checkPlayerNameEditTextIsShow()) {
                updatePlayerName();
            } else {
                closeProfileFragment();
            }
        });

        view.findViewById(R.id.overlay).setOnClickListener(view15 -> {
            if (checkPlayerNameEditTextIsShow()) {
                updatePlayerName();
            } else {
                closeProfileFragment();
            }
        });
    }

    /**
     * The field is made focusable before requestFocus, because the hide path turns touch focus
     * off; flag 1 is InputMethodManager.SHOW_IMPLICIT.
     */
    private void showEditNameText() {
        playerNameEditText.setVisibility(View.VISIBLE);
        playerNameEditText.setFocusableInTouchMode(true);
        playerNameEditText.requestFocus();

        if (getActivity() != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            if (inputManager != null) {
                inputManager.showSoftInput(playerNameEditText, 1);
            }
        }
    }

    private void showMembershipPopup() {
        SolitaireBaseFragment fragment = new MembershipPopupFragment().setHasOverlay(true);

        if (getActivity() != null) {
            TransitionManager.getInstance().fragmentTransition(getActivity(),
                    this,
                    R.id.popup_frame,
                    fragment,
                    true,
                    true);
        }

        SoundManager.playPopup();
    }

    private void showNameText() {
        playerNameText.setVisibility(View.VISIBLE);
    }

    private void startChangePlayerName() {
        //Get the info from playerNameText
        float textSize = playerNameText.getTextSize();

        //Hide nameText show editNameText action
        hideNameText();
        showEditNameText();

        //Use the info from name text and player name to set the edit name content
        String playerName = UserDataManager.getInstance().getPlayerName();

        // After an earlier rename the field is prefilled with that name and the cursor is placed
        // at its end; otherwise the field starts empty, with the current name only as a hint.
        if (UserDataManager.getInstance().hasChangedPlayerName()) {
            playerNameEditText.setText(playerName);
            playerNameEditText.setHint(playerName);
            playerNameEditText.setSelection(playerName.length());
        } else {
            playerNameEditText.setText("");
            playerNameEditText.setHint(playerName);
        }

        // The label's size was read in pixels before it was hidden, so applying it in px makes the
        // field match the label exactly.
        playerNameEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * An empty field keeps the stored name, because the label is refreshed from UserDataManager
     * either way; clearing the field and pressing Done shows the previous name again. The
     * Helpchatter sync runs only when its feature is on, and its exceptions are printed and
     * swallowed so the local rename still stands.
     */
    private void updatePlayerName() {
        String name = playerNameEditText.getText().toString();

        if (name.length() != 0) {
            UserDataManager.getInstance().setPlayerName(name);
            
            if (FeatureManager.getInstance().isFeatureEnabled("helpchatter")) {
                try {
                    Helpchatter.setUsername(name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        showNameText();
        String playerName = UserDataManager.getInstance().getPlayerName();
        playerNameText.setText(playerName);
        hideEditNameText();
    }

    @Override
    public void onBackEventPressed() {
        super.onBackEventPressed();
        // Only a profile opened from the update popup announces that it has closed.
        if (fromUpdatePopup) {
            EagerEventDispatcher.dispatch(new UpdateNameCloseEvent());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // Restores the flag so a recreated fragment still sends the close event.
        if (savedInstanceState != null) {
            fromUpdatePopup = savedInstanceState.getBoolean("fromUpdatePopup");
        }

        findObj(view);

        // The views must be found first. The screen is then reset to display mode before the data
        // is filled in, and the field is hidden again after the listeners are set.
        initPlayerIcon();
        showNameText();
        hideEditNameText();
        initPlayerName();
        initPlayerRank();
        initPlayerExp();
        initPlayerTier();

        setEditorActionListener();
        setOnClickEvent(view);

        playerNameEditText.setVisibility(View.GONE);

        // Automatic editing runs only on first creation, not after recreation. The listener waits
        // for the decor view's first global layout, starts editing, then removes itself so it
        // fires once.
        if (fromUpdatePopup && getActivity() != null && savedInstanceState == null) {
            final View rootView = getActivity().getWindow().getDecorView().getRootView();

            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ProfileFragment.this.startChangePlayerName();
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so the restore in onCreateView can read it back under the same key.
        outState.putBoolean("fromUpdatePopup", fromUpdatePopup);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
