/*
 * Builds and runs the settings screen: a one-column RecyclerView of rows made by getSettingMap.
 * Each tappable row is wired to a listener from onClickListeners, which opens a popup fragment
 * into popup_frame, starts another activity, or hands off to Google sign-in, support or the Play
 * Store. A shared isButtonsEnabled flag gates these clicks: shouldButtonClickProceed lets one
 * through and closes the gate, and onResume, onBackPressed, googleLoginListener or a failing
 * handler open it again. onCreate must call initButtons before getSettingMap, and must create the
 * adapter before initDrawTitle.
 */
package com.alvolor.solitaireandroid.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvolor.helpchatter.Helpchatter;
import com.alvolor.sharedlibs.core.Udid;
import com.alvolor.sharedlibs.event.EagerEventDispatcher;
import com.alvolor.sharedlibs.google.GoogleAccountData;
import com.alvolor.sharedlibs.google.GoogleLoginListener;
import com.alvolor.sharedlibs.google.GoogleManagerV2;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.sharedlibs.utils.PlayStoreUtil;
import com.alvolor.sharedlibs.utils.StringUtil;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.adapters.SettingAdapter;
import com.alvolor.solitaireandroid.ads.kaadmob.managers.DeviceSegmentationWrapper;
import com.alvolor.solitaireandroid.core.Application;
import com.alvolor.solitaireandroid.events.OnStabilityModeOptOutEvent;
import com.alvolor.solitaireandroid.gameplay.GamePlayMode;
import com.alvolor.solitaireandroid.gameplay.klondike.KlondikeCustomizeSetting;
import com.alvolor.solitaireandroid.gameplay.spider.SpiderCustomizeSetting;
import com.alvolor.solitaireandroid.helpers.ActionSpamPreventionHelper;
import com.alvolor.solitaireandroid.helpers.TouchSpamPreventionHelper;
import com.alvolor.solitaireandroid.models.Setting;
import com.alvolor.solitaireandroid.system.FeatureManager;
import com.alvolor.solitaireandroid.system.Items.ItemManager;
import com.alvolor.solitaireandroid.system.RateMeManager;
import com.alvolor.solitaireandroid.system.SettingManager;
import com.alvolor.solitaireandroid.system.SoundManager;
import com.alvolor.solitaireandroid.system.TransitionManager;
import com.alvolor.solitaireandroid.system.TutorialGuideEnum;
import com.alvolor.solitaireandroid.system.TutorialGuideManager;
import com.alvolor.solitaireandroid.system.analytics.AnalyticsManager;
import com.alvolor.solitaireandroid.system.analytics.CrashlyticsHelper;
import com.alvolor.solitaireandroid.system.googleSavedGame.GoogleSavedGameManager;
import com.alvolor.solitaireandroid.system.GoogleAchievementManager;
import com.alvolor.solitaireandroid.system.membership.FeaturesBonus;
import com.alvolor.solitaireandroid.tools.ANRManager;
import com.alvolor.solitaireandroid.tools.FloatingTextTool;
import com.alvolor.solitaireandroid.tools.HelpchatterHelper;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseActivity;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseFragment;
import com.alvolor.solitaireandroid.ui.fragment.AnimationToggleGuideFragment;
import com.alvolor.solitaireandroid.ui.fragment.AutoCompleteOptionFragment;
import com.alvolor.solitaireandroid.ui.fragment.CrossPromoFragment;
import com.alvolor.solitaireandroid.ui.fragment.DrawFragment;
import com.alvolor.solitaireandroid.ui.fragment.GooglePlayOptionFragment;
import com.alvolor.solitaireandroid.ui.fragment.OrientationOptionFragment;
import com.alvolor.solitaireandroid.ui.fragment.ProfileFragment;
import com.alvolor.solitaireandroid.ui.fragment.SpiderSuitFragment;
import com.alvolor.solitaireandroid.ui.fragment.TutorialFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class SettingActivity extends SolitaireBaseActivity {
    private static final String TAG = "SettingActivity";

    /**
     * Click gate shared by the row handlers; true means the next gated click may proceed.
     */
    private boolean isButtonsEnabled = true;
    /**
     * Runs the delayed re-enable of the click gate scheduled in onResume.
     */
    private ActionSpamPreventionHelper actionHelper;
    private RecyclerView listView;

    /**
     * Rows keyed by position as strings, "1" to "13" plus an optional "14". Insertion order is
     * kept, and initDrawTitle counts keys in that order to find a row's index.
     */
    private LinkedHashMap<String, Setting> settingsData;
    private SettingAdapter adapter;
    /**
     * Listeners by row index. getSettingMap gives row i the listener at index i, so this list and
     * titleList must stay in the same order.
     */
    private ArrayList<View.OnClickListener> onClickListeners;

    /**
     * True while a sign-in started from the Google Play row is waiting for its result. It is saved
     * across recreation so onCreate can register googleLoginListener again.
     */
    private boolean isLoginToGoogle;

    private final Float UNSELECT_ITEM = 0.4f;

    /**
     * Opens or closes the click gate. Handlers that end without leaving the screen call it with
     * true so further taps work.
     */
    public void setButtonEnabled(boolean isButtonEnabled) {
        this.isButtonsEnabled = isButtonEnabled;
    }

    /**
     * Handles one sign-in attempt. It clears the pending flag and, on a successful download, loads
     * the saved-game snapshot and shows the Google Play options; on failure it shows a floating
     * message. Either way it reopens the click gate and unregisters itself, so the next login adds
     * it again.
     */
    private GoogleLoginListener googleLoginListener = new GoogleLoginListener() {
        @Override
        public void onGoogleAccountDataFetched(boolean loggedIn, boolean isDownloadDataSuccess, GoogleAccountData googleAccountData) {
            isLoginToGoogle = false;

            if (isDownloadDataSuccess) {
                GoogleSavedGameManager.getInstance().loadFromSnapshot();
                showGooglePlayOptionFragment();
            } else {
                FloatingTextTool.showFloatingText(getString(R.string.download_fail), SettingActivity.this);
            }
            setButtonEnabled(true);
            GoogleManagerV2.removeListener(googleLoginListener);

        }
    };

    @Override
    protected String getScreenName() {
        return "SettingsScreen";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Stop if the activity is already finishing after super.onCreate, so no views or listeners
        // are set up for a screen that is closing.
        if (isFinishing()) {
            return;
        }

        // Draws edge to edge, which is why applyWindowInsetsToVersionText has to push the version
        // label clear of system bars and cutouts.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        setContentView(R.layout.activity_setting);

        actionHelper = new ActionSpamPreventionHelper();
        closeButtonTop = (Guideline) findViewById(R.id.closeButtonTop);

        // Must run before getSettingMap, which reads the onClickListeners list filled here.
        initButtons();
        initAnimationToggle();
        initVersionText();
        settingsData = getSettingMap();

        applyWindowInsetsToVersionText();

        // The adapter must exist before initDrawTitle, which calls notifyItemChanged on it.
        adapter = new SettingAdapter(settingsData, getSupportFragmentManager());
        listView = findViewById(R.id.settingListView);
        listView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1, GridLayoutManager.VERTICAL, false));
        listView.setAdapter(adapter);
        initDrawTitle(SettingManager.getInstance().getCurrentGamePlayMode());

        // Restores the pending sign-in flag, so a login begun before a rotation still receives its
        // result below.
        if (savedInstanceState != null)
            isLoginToGoogle = savedInstanceState.getBoolean("isLoginToGoogle");

        //Set google sign in listener
        if (isLoginToGoogle) {
            GoogleManagerV2.addListener(googleLoginListener);
        }

        // Nested scrolling is off for the list; scrollToTop scrolls mainScrollView instead.
        listView.setNestedScrollingEnabled(false);

        this.prepareBannerAdView();
        initCrossPromo();
    }

    /**
     * Needed because onCreate turns off decor fitting, so the label could otherwise sit under a
     * bar or cutout on the left edge.
     */
    private void applyWindowInsetsToVersionText() {
        // Apply WindowInsets to versionText as a left margin
        TextView versionText = findViewById(R.id.versionText);

        ViewCompat.setOnApplyWindowInsetsListener(versionText, (v, insets) -> {
            // Get the insets for system bars, display cut-out, and system gestures
            androidx.core.graphics.Insets systemBarsAndCutout = insets.getInsets(
                WindowInsetsCompat.Type.systemBars() |
                WindowInsetsCompat.Type.displayCutout() |
                WindowInsetsCompat.Type.systemGestures()
            );

            // Apply the left inset as the left margin
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            // Only the left side is used. For example, a 48 px cutout on the left in landscape
            // gives a 48 px left margin, and the top, right and bottom insets are ignored.
            params.leftMargin = systemBarsAndCutout.left;
            v.setLayoutParams(params);

            // Consuming the insets stops them from being passed down any further from this view.
            return WindowInsetsCompat.CONSUMED;
        });

        // Ensure the insets are requested after the view has been measured
        versionText.getViewTreeObserver().addOnGlobalLayoutListener(new android.view.ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewCompat.requestApplyInsets(versionText);
                // Remove the listener after the first layout to avoid multiple calls
                versionText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

    }

    /**
     * Runs the membership check for the feature behind the mode's draw row: the draw option in
     * Klondike, the two-suit option in Spider. Other modes do nothing.
     */
    private void gameModeCheck(GamePlayMode type)
    {
        switch (type)
        {
            case Klondike:
                //Check draw option membership
                ItemManager.getInstance().checkUnlockedMembership(FeaturesBonus.KlondikeDrawOption.ordinal());
                break;
            case Spider:
                //Check spider suit membership
                ItemManager.getInstance().checkUnlockedMembership(FeaturesBonus.SpiderSuit2.ordinal());
                break;
        }
    }

    /**
     * Builds the rows from two parallel lists that must keep the same length and order: title i
     * goes with icon i and gets key i+1.
     */
    private LinkedHashMap<String, Setting> getSettingMap()
    {
        List<String> titleList = new ArrayList<>();
        titleList.add(getString(R.string.setting_customization_item_title));
        titleList.add(getString(R.string.profile_title));
        titleList.add(getString(R.string.setting_life_stats_item_title));
        titleList.add(getString(R.string.setting_google_play_title));
        titleList.add(getString(R.string.setting_customer_support_item_title));
        titleList.add(getString(R.string.setting_rate_us_item_title));
        titleList.add(getString(R.string.tip_tutorial_title));
        titleList.add(getString(R.string.setting_autoComplete_item_title));
        titleList.add(getString(R.string.setting_draw_item_title1));
        titleList.add(getString(R.string.setting_orientation_item_title));
        titleList.add(getString(R.string.setting_handedness_item_title));
        titleList.add(getString(R.string.setting_auto_hints_item_title));
        titleList.add(getString(R.string.setting_sound_item_title));

        List<Integer> thumbIdList = new ArrayList<>();
        thumbIdList.add(R.drawable.icon_custom);
        thumbIdList.add(R.drawable.icon_profile);
        thumbIdList.add(R.drawable.icon_stats);
        thumbIdList.add(R.drawable.icon_googleplay);
        thumbIdList.add(R.drawable.icon_customerservice);
        thumbIdList.add(R.drawable.icon_rateus);
        thumbIdList.add(R.drawable.icon_tutorial);
        thumbIdList.add(R.drawable.icon_autocomplete);
        thumbIdList.add(R.drawable.icon_draw);
        thumbIdList.add(R.drawable.icon_orientation);
        thumbIdList.add(R.drawable.icon_handedness);
        thumbIdList.add(R.drawable.icon_autohints);
        thumbIdList.add(R.drawable.icon_sound);

        LinkedHashMap<String, Setting> settingMap = new LinkedHashMap<>();

        for (int count = 0; count < titleList.size(); count++)
        {
            String key = String.valueOf(count + 1);
            String title = titleList.get(count);
            Setting setting = new Setting(key);
            setting.setTitle(title);
            setting.setIconResId(thumbIdList.get(count));
            setting.setSubIconResId(R.drawable.btn_arrow);
            // Indices 0 to 9 (keys "1" to "10") become tappable rows with a listener from
            // onClickListeners. Indices 10 to 12 (handedness, auto hints, sound) become toggle
            // rows with no listener set here.
            if (count < 10 )
            {//non-toggle setting items
                setting.setSettingType(Setting.SettingType.NONTOGGLE);
                setting.setOnClickListener(onClickListeners.get(count));
            }
            else
            {//toggle setting items
                setting.setSettingType(Setting.SettingType.TOGGLE);
            }
            settingMap.put(key, setting);
        }

        // Spider has no auto-complete row, so index 7 (key "8") is dropped, and every later row
        // moves up one position in the list.
        if (SettingManager.getInstance().getCurrentGamePlayMode() == GamePlayMode.Spider)
        {
            settingMap.remove("8");
        }

        // The stability-mode toggle is added last, under key "14", only while ANRManager reports
        // the threshold reached and no opt-out yet.
        if (shouldShowStabilityModeToggle()) {
            Setting stabilityModeOptOutSetting = new Setting("14");
            stabilityModeOptOutSetting.setTitle(getString(R.string.stability_mode_title));
            stabilityModeOptOutSetting.setIconResId(R.drawable.icon_stats);
            stabilityModeOptOutSetting.setSettingType(Setting.SettingType.TOGGLE);
            stabilityModeOptOutSetting.setOnClickListener(onClickStabilityModeToggle);
            settingMap.put("14", stabilityModeOptOutSetting);
        }

        return settingMap;
    }

    /**
     * Opens the suit picker in Spider or the draw-count picker in Klondike when the matching
     * membership bonus is unlocked. Otherwise it names the membership that unlocks it. Other modes
     * do nothing.
     */
    private View.OnClickListener onClickedDraw = view ->
    {
        GamePlayMode type = SettingManager.getInstance().getCurrentGamePlayMode();

        switch (type) {
            case Spider:
                if (ItemManager.getInstance().checkUnlockedMembership(FeaturesBonus.SpiderSuit2.ordinal())) {
                    SolitaireBaseFragment fg2 = new SpiderSuitFragment().setHasOverlay(true);
                    TransitionManager.getInstance().fragmentTransition(this,
                            this,
                            R.id.popup_frame,
                            fg2,
                            true,
                            false);

                    SoundManager.playPopup();
                } else {
                    showUnlockedMembershipFloatingText(FeaturesBonus.SpiderSuit2.ordinal());
                }
                break;
            case Klondike:
                if (ItemManager.getInstance().checkUnlockedMembership(FeaturesBonus.KlondikeDrawOption.ordinal())) {
                    SolitaireBaseFragment fg = new DrawFragment().setHasOverlay(true);

                    TransitionManager.getInstance().fragmentTransition(this,
                            this,
                            R.id.popup_frame,
                            fg,
                            true,
                            false);

                    SoundManager.playPopup();
                } else {
                    showUnlockedMembershipFloatingText(FeaturesBonus.KlondikeDrawOption.ordinal());
                }
                break;
        }
    };

    /**
     * Opens the auto-complete options popup in Klondike and FreeCell only. In any other mode the
     * tap does nothing and the click gate is left as it was.
     */
    private View.OnClickListener onClickAutoComplete = view ->
    {
        GamePlayMode type = SettingManager.getInstance().getCurrentGamePlayMode();

        switch (type) {
            case Klondike:
            case FreeCell:
            {
                // Breaking out of the case here skips the popup while an earlier click is still in
                // progress.
                if (!shouldButtonClickProceed()) {
                    break;
                }

                SolitaireBaseFragment fg = new AutoCompleteOptionFragment().setHasOverlay(true);
                TransitionManager.getInstance().fragmentTransition(this,
                        this,
                        R.id.popup_frame,
                        fg,
                        true,
                        false);

                SoundManager.playPopup();
                break;
            }
        }
    };

    private View.OnClickListener onClickOrientation = view ->
    {
        if (!shouldButtonClickProceed()) {
            return;
        }

        SolitaireBaseFragment fg = new OrientationOptionFragment().setHasOverlay(true);
        TransitionManager.getInstance().fragmentTransition(this,
                this,
                R.id.popup_frame,
                fg,
                true,
                false);

        SoundManager.playPopup();
    };

    private View.OnClickListener onClickedTutorial = view ->
    {
        if (!shouldButtonClickProceed()) {
            return;
        }

        // Logged only after the gate passes, so a blocked double tap is not counted twice.
        AnalyticsManager.getInstance().logTutorialPopupShown("settings");

        SolitaireBaseFragment fg = new TutorialFragment().setHasOverlay(true);
        TransitionManager.getInstance().fragmentTransition(this,
            this,
            R.id.popup_frame,
            fg,
            true,
            true);

        SoundManager.playPopup();
    };

    private View.OnClickListener onClickedAnimation = view ->
    {
        if (!shouldButtonClickProceed()) {
            return;
        }

        // Opens the animation toggle guide as an overlay popup, gated like the other rows.
        SolitaireBaseFragment fragment = new AnimationToggleGuideFragment().setHasOverlay(true);
        TransitionManager.getInstance().fragmentTransition(this,
                this,
                R.id.popup_frame,
                fragment,
                true,
                true);

        SoundManager.playPopup();
    };

    private View.OnClickListener onClickedProfile = view ->
    {
        if (!shouldButtonClickProceed()) {
            return;
        }

        SolitaireBaseFragment fg = new ProfileFragment().setHasOverlay(true);
        TransitionManager.getInstance().fragmentTransition(this,
            this,
            R.id.popup_frame,
            fg,
            true,
            true);

        SoundManager.playPopup();
    };

    private View.OnClickListener onClickedLifetimeStatsButton = view ->
    {
        if (!shouldButtonClickProceed()) {
            return;
        }

        // Moves to the lifetime stats screen only when that membership bonus is unlocked.
        if (ItemManager.getInstance().checkUnlockedMembership(FeaturesBonus.LifetimeStats.ordinal())) {
            TransitionManager.getInstance().activityTransition(this, LifetimeStatsActivity.class, "LifetimeStatsScreen");
            SoundManager.playPopup();
        } else {
            // No screen opens on this path, so the gate is reopened at once; otherwise the next
            // tap would be ignored until onResume.
            showUnlockedMembershipFloatingText(FeaturesBonus.LifetimeStats.ordinal());
            setButtonEnabled(true);
        }
    };

    private View.OnClickListener onClickedCustomizationButton = view ->
    {
        if (!shouldButtonClickProceed()) {
            return;
        }

        // Moves to the customization screen; the gate stays closed until onResume runs again on
        // return.
        TransitionManager.getInstance().activityTransition(this, CustomizationActivity.class, "CustomizationScreen");
        SoundManager.playPopup();
    };

    ////////////////////////////////////////////////////////////////
    //      Setting                                               //
    ////////////////////////////////////////////////////////////////

    private View.OnClickListener onClickedCustomerSupport = view -> {
        if (!shouldButtonClickProceed()) {
            return;
        }

        // Any failure here, such as no app able to handle the send intent or a failed package
        // lookup, is caught and reopens the gate so the row can be tapped again.
        try {
            // Adds a touch-spam guard on the tapped view on top of the click gate.
            TouchSpamPreventionHelper.preventSpamUsingDelayUntouchable(view);

            // With the helpchatter feature on, custom metadata is set before the in-app support
            // chat opens. Otherwise a plain-text send intent is built with a prefilled body.
            if (FeatureManager.getInstance().isFeatureEnabled("helpchatter")) {
                HelpchatterHelper.setCustomMetaData();
                Helpchatter.openHelpchatter(SettingActivity.this);
            } else {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"customer_service@support.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "Solitaire Support");

                String udid = Udid.getAndroidId();
                String deviceName = android.os.Build.MODEL;
                String osVersion = "" + android.os.Build.VERSION.SDK_INT;

                String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                // The body lists the device identifier, app version, device model and API level,
                // then a line where the player describes the issue.
                String message = "UDID: " + udid + "\nVersion: " + versionName + "\nDevice/OS: " + deviceName + "/API: " + osVersion + "\n\n(Please enter your issue here)\n";

                intent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            setButtonEnabled(true);
        }
    };

    /**
     * When signed out, starts a Google login and leaves the gate closed until googleLoginListener
     * reports back. When signed in, shows the Google Play options at once.
     */
    private View.OnClickListener onClickedGooglePlay = view -> {
        if (!shouldButtonClickProceed()) {
            return;
        }

        try {
            if (!GoogleManagerV2.isLoggedIn()) {
                // Set before login starts, so a recreation during sign-in saves it and onCreate
                // registers the listener again.
                isLoginToGoogle = true;
                GoogleManagerV2.addListener(googleLoginListener);
                GoogleManagerV2.login(this);
            } else {
                showGooglePlayOptionFragment();
            }
        } catch (Exception e) {
            e.printStackTrace();
            setButtonEnabled(true);
        }
    };

    private View.OnClickListener onClickedRateMe = view -> {
        if (!shouldButtonClickProceed()) {
            return;
        }

        // The rating flow is skipped while any popup fragment is open.
        boolean isPopupShowing = false;
        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        // Any SolitaireBaseFragment in the fragment manager counts as an open popup. The loop does
        // not stop at the first match, which gives the same result.
        for (Fragment fragment: fragments) {
            if (fragment instanceof SolitaireBaseFragment) {
                isPopupShowing = true;
            }
        }

        if (isPopupShowing) {
            // The handler returns without leaving the screen, so the gate is reopened.
            setButtonEnabled(true);
            return;
        }

        // The market URI is built from the last path part of the configured rate URL. The second
        // address is the web fallback.
        PlayStoreUtil.launchPlayStore(
                SettingActivity.this,
                "market://" + StringUtil.getLastPathComponent(RateMeManager.getInstance().getRateMeUrl()),
                "https://play.google.com/store/apps/details?id=com.alvolor.solitaireandroid");

        // Marked as rated and logged as soon as the store is launched, without knowing whether a
        // rating was left.
        RateMeManager.getInstance().setHasRated();
        AnalyticsManager.getInstance().logRateMe("yes");
    };

    /**
     * Not gated: the close button disables itself, so a second tap cannot call finish again.
     */
    private View.OnClickListener onClickedCloseButton = view -> {
        view.setEnabled(false);
        SoundManager.playPopup();
        finish();
    };

    /**
     * Announces the opt-out through the event dispatcher, then tells the player a restart is
     * needed for it to apply.
     */
    private View.OnClickListener onClickStabilityModeToggle = view -> {
        EagerEventDispatcher.dispatch(new OnStabilityModeOptOutEvent());
        showStabilityModeOptOutAlert();
    };

    ////////////////////////////////////////////////////////////////
    //      End Setting                                           //
    ////////////////////////////////////////////////////////////////

    private void initButtons()
    {
        // Runs the membership check for the current mode, wires the close button, then fills
        // onClickListeners in the order of getSettingMap's titles.
        GamePlayMode type = SettingManager.getInstance().getCurrentGamePlayMode();
        gameModeCheck(type);

        findViewById(R.id.settingCloseButton).setOnClickListener(onClickedCloseButton);

        onClickListeners = new ArrayList<>();
        // Order matches titleList: customization, profile, stats, Google Play, support, rate,
        // tutorial, auto-complete, draw, orientation.
        onClickListeners.add(onClickedCustomizationButton);
        onClickListeners.add(onClickedProfile);
        onClickListeners.add(onClickedLifetimeStatsButton);
        onClickListeners.add(onClickedGooglePlay);
        onClickListeners.add(onClickedCustomerSupport);
        onClickListeners.add(onClickedRateMe);
        onClickListeners.add(onClickedTutorial);
        onClickListeners.add(onClickAutoComplete);
        onClickListeners.add(onClickedDraw);
        onClickListeners.add(onClickOrientation);
        onClickListeners.add(onClickOrientation);
        onClickListeners.add(onClickOrientation);
        onClickListeners.add(onClickOrientation);
        onClickListeners.add(onClickStabilityModeToggle);
    }

    /**
     * Writes a fixed version label. Any failure is sent to Crashlytics instead of stopping
     * onCreate.
     */
    private void initVersionText() {
        try {
            TextView versionTextView = (TextView) findViewById(R.id.versionText);
            versionTextView.setText("v1.02.07.47 1020747021");
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsHelper.logException(e);
        }
    }

    private boolean shouldButtonClickProceed() {
        // A click is blocked while buttons are disabled. Any click that passes disables the
        // buttons again. They come back on through onResume or onBackPressed.
        if (!isButtonsEnabled) {
            return false;
        } else {
            isButtonsEnabled = false;
            return true;
        }
    }

    /**
     * Builds a string resource name from the unlocking membership, for example a value named VALUE
     * gives membership_value. It looks that name up and formats it into the unlock message.
     * Locale.ENGLISH keeps the lowercase form the same in every device language.
     */
    private void showUnlockedMembershipFloatingText(int bonusId) {
        String membershipName = "membership_" + ItemManager.getInstance().getUnlockedMembership(bonusId).toString().toLowerCase(Locale.ENGLISH);
        int resId = Application.getInstance().getResources().getIdentifier(membershipName, "string", Application.getInstance().getPackageName());
        String formatText = String.format(getString(R.string.membership_unlock_floating_text), getString(resId));
        FloatingTextTool.showFloatingText(formatText, this);
    }

    /**
     * Shared by the Google Play row and googleLoginListener, so the options popup opens the same
     * way whether or not sign-in was needed.
     */
    private void showGooglePlayOptionFragment() {
        SolitaireBaseFragment fg = new GooglePlayOptionFragment().setHasOverlay(true);
        TransitionManager.getInstance().fragmentTransition(this,
                this,
                R.id.popup_frame,
                fg,
                true,
                false);

        SoundManager.playPopup();
    }

    /**
     * Acts only while a tutorial guide is running. It registers this screen with the guide at the
     * step set for the settings screen. For the reward and customization sections it also
     * highlights the first list row.
     */
    private void tutorialMode()
    {
        if (TutorialGuideManager.getInstance().isGuidingTutorial())
        {
            final TutorialGuideManager guideManager = TutorialGuideManager.getInstance();

            final int guidingStep = guideManager.getCurrentSection().getGuidingStep(TutorialGuideEnum.TutorialGuideTableEnum.GuidingSettingActivity);
            guideManager.initActivity(this, guidingStep);

            switch (guideManager.getCurrentSection())
            {
                case RewardTutorial:
                case CustomizationTutorial:
                {
                    final View decorView = this.getWindow().getDecorView();
                    final View rootView = decorView.getRootView();
                    ViewTreeObserver treeObserver = rootView.getViewTreeObserver();
                    // listView.getChildAt(0) is null until rows are laid out, so the highlight
                    // waits for a global layout pass. The listener then removes itself, so the
                    // highlight starts only once.
                    treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                    {
                        @Override
                        public void onGlobalLayout()
                        {
                            guideManager.startTutorialGuide(SettingActivity.this, SettingActivity.this.listView.getChildAt(0), guidingStep);
                            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });

                    break;
                }
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Points the Google helpers at this activity each time it comes back to the foreground.
        GoogleManagerV2.setActivity(this);
        GoogleSavedGameManager.getInstance().onResume(this);
        GoogleAchievementManager.getInstance().onResume(this);

        // Reopens the click gate 100 ms after resuming, so taps in that short window are still
        // ignored.
        actionHelper.delayAction(100L, () -> setButtonEnabled(true));

        // Landscape: delay the tutorial until the layout settles
        if (getApplication().getResources().getConfiguration().orientation == 2) {
            // In landscape the tutorial starts 500 ms later; in portrait it starts right away.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    SettingActivity.this.tutorialMode();
                }
            }, 500);
        } else {
            this.tutorialMode();
        }

        setupOnResumeAds();

        // Each resume shows the screen from the top.
        scrollToTop();
    }

    @Override
    public void onBackPressed()
    {
        // Lets each open popup fragment react to back first, then reopens the gate before the
        // default back handling.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof SolitaireBaseFragment) {
                ((SolitaireBaseFragment) fragment).onBackEventPressed();
            }
        }

        setButtonEnabled(true);
        super.onBackPressed();
    }

    @Override 
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // Saves the pending sign-in flag that onCreate reads back.
        savedInstanceState.putBoolean("isLoginToGoogle", isLoginToGoogle);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Unregisters the login listener, so a result that arrives after destruction does not
        // reach this activity.
        GoogleManagerV2.removeListener(googleLoginListener);
    }

    @Override
    protected void onShowBanner() {
        super.onShowBanner();

        // A banner appearing moves the layout, so the tutorial highlight is redrawn to match.
        if (TutorialGuideManager.getInstance().isGuidingTutorial()) {
            TutorialGuideManager.getInstance().refreshTutorialGuideDrawing();
        }
    }

    @Override
    protected void onHideBannerAd() {
        super.onHideBannerAd();

        // Same redraw as onShowBanner, for the banner being hidden.
        if (TutorialGuideManager.getInstance().isGuidingTutorial()) {
            TutorialGuideManager.getInstance().refreshTutorialGuideDrawing();
        }
    }

    @Override
    public ViewGroup getBaseLayout()
    {
        // Root layout handed to the base activity.
        return (ViewGroup) this.findViewById(R.id.setting_constraintLayout_base);
    }

    /**
     * Retitles the row keyed "9" to show the current suit count in Spider, or the draw count in
     * other modes, then refreshes only that row. Returns early if the row is absent.
     */
    public void initDrawTitle(GamePlayMode gameMode)
    {
        Setting draw = settingsData.get("9");

        if (draw == null) return;

        // Finds the row's adapter position by counting the keys before "9" in insertion order. In
        // Klondike keys "1" to "8" come first, giving 8; in Spider key "8" was removed, giving 7.
        int position = 0;
        for (String n : settingsData.keySet()) {
            if (!n.equalsIgnoreCase("9"))
                position++;
            else
                break;
        }

        switch (gameMode)
        {
            case Spider: {
                SpiderCustomizeSetting.SpiderNumberOfSuit option = SettingManager.getInstance().getSpiderSuitOption();

                // Two suits and four suits have their own titles; any other value uses the first
                // suit title.
                switch (option)
                {
                    case Two: draw.setTitle(this.getString(R.string.setting_spiderSuit_item_title2));
                        adapter.notifyItemChanged(position);
                        break;

                    case Four: draw.setTitle(this.getString(R.string.setting_spiderSuit_item_title3));
                        adapter.notifyItemChanged(position);
                        break;

                    default: draw.setTitle(this.getString(R.string.setting_spiderSuit_item_title1));
                        adapter.notifyItemChanged(position);
                        break;
                }

                break;
            }

            default:
            {
                KlondikeCustomizeSetting.DrawNumberOption option = SettingManager.getInstance().getDrawNumberOption();

                // Draw three has its own title; any other option uses the first draw title.
                switch (option)
                {
                    case Three: draw.setTitle(this.getString(R.string.setting_draw_item_title2));
                        adapter.notifyItemChanged(position);
                        break;
                    default: draw.setTitle(this.getString(R.string.setting_draw_item_title1));
                        adapter.notifyItemChanged(position);
                        break;
                }

                break;
            }

        }
    }

    private void scrollToTop() {
        // Does nothing if the layout has no mainScrollView.
        NestedScrollView mainScrollView = (NestedScrollView) findViewById(R.id.mainScrollView);

        if (mainScrollView != null) {
            // Posted so the scroll runs after pending layout. scrollTo moves to the origin, and
            // fullScroll(FOCUS_UP) also moves focus to the top.
            mainScrollView.post(() -> {
                mainScrollView.scrollTo(0, 0);
                mainScrollView.fullScroll(View.FOCUS_UP);
            });
        }
    }

    /**
     * Places the cross-promo fragment in its container. A failure is only logged, so the settings
     * screen still opens.
     */
    private void initCrossPromo() {
        try {
            Fragment fragment = new CrossPromoFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.crossPromoContainer, fragment)
                    .commit();
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
    }
    
    /**
     * Enables animations unless device segmentation turns off the ANIMATIONS feature for this
     * device, and stores the result in SettingManager each time the screen is created.
     */
    private void initAnimationToggle() {
        boolean enableAnimationToggle = isAnimationEnabled();
        SettingManager.getInstance().setAnimationToggle(enableAnimationToggle);

    }

    private boolean isAnimationEnabled() {
        return !DeviceSegmentationWrapper.isFeatureDisabledForDevice("ANIMATIONS");
    }

    private boolean shouldShowStabilityModeToggle() {
        ANRManager anrManager = ANRManager.getInstance();
        
        return anrManager.ANRThresholdReached() && !anrManager.hasOptedOutStabilityMode();
    }

    private void showStabilityModeOptOutAlert() {
        // Shows the notice on the UI thread; its OK button only dismisses the dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(SettingActivity.this)
                        .setTitle(R.string.stability_mode_title)
                        .setMessage("Stability Mode has been turned off. Restart the app to apply changes.")
                        .setPositiveButton(R.string.hc_button_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .show();
            }
        });
    }
}
