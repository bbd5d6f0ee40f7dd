/*
 * Runs the solitaire game screen. It builds the layout, drives the GamePlayManager singleton,
 * binds the game buttons and places the banner ad through hooks of SolitaireBaseActivity. onCreate
 * registers event listeners before anything can fire them. It then defers game-mode setup to the
 * first layout pass and posts consent, banner, redeem, stability-alert and notification-permission
 * work to the decor view. onResume re-applies handedness, rebinds the buttons and resumes the
 * current GamePlayHandler, and onPause pauses it. Listeners added in registerListeners are removed
 * in onDestroy. The loading-scene listener also removes itself after its first run, so the game is
 * initialised once per activity.
 */
package com.alvolor.solitaireandroid.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.alvolor.helpchatter.Helpchatter;
import com.alvolor.sharedlibs.android.lib.alertview.AlertView;
import com.alvolor.sharedlibs.core.UserDefaults;
import com.alvolor.sharedlibs.event.EagerEventDispatcher;
import com.alvolor.sharedlibs.event.Event;
import com.alvolor.sharedlibs.event.EventListener;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.ads.applovinmax.constants.BannerPlacementProvider;
import com.alvolor.solitaireandroid.ads.applovinmax.constants.GuideLineConstants;
import com.alvolor.solitaireandroid.ads.kaadmob.managers.InterstitialManager;
import com.alvolor.solitaireandroid.core.Application;
import com.alvolor.solitaireandroid.core.GameManager;
import com.alvolor.solitaireandroid.debug.GlobalDebugVariables;
import com.alvolor.solitaireandroid.effect.AutoHintEffect;
import com.alvolor.solitaireandroid.events.BannerAdStatusUpdateEvent;
import com.alvolor.solitaireandroid.events.GameButtonClickedEvent;
import com.alvolor.solitaireandroid.events.GamePlayNoGameEvent;
import com.alvolor.solitaireandroid.events.HideBannerEvent;
import com.alvolor.solitaireandroid.events.LoadingSceneFinishedEvent;
import com.alvolor.solitaireandroid.events.MainActivityInitGameEvent;
import com.alvolor.solitaireandroid.events.MainActivityPauseEvent;
import com.alvolor.solitaireandroid.events.MainActivityResumeEvent;
import com.alvolor.solitaireandroid.gameplay.GamePlayMode;
import com.alvolor.solitaireandroid.gameplay.HowToWinEnum;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayButtonType;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayHandler;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayUIHelper;
import com.alvolor.solitaireandroid.gameplay.core.SeedType;
import com.alvolor.solitaireandroid.gameplay.states.CheckInteractType;
import com.alvolor.solitaireandroid.gameplay.states.GameStateMachine;
import com.alvolor.solitaireandroid.helpers.ActionSpamPreventionHelper;
import com.alvolor.solitaireandroid.helpers.FPSManager;
import com.alvolor.solitaireandroid.helpers.SolitaireInitializationHelper;
import com.alvolor.solitaireandroid.helpers.TouchSpamPreventionHelper;
import com.alvolor.solitaireandroid.store.StoreManager;
import com.alvolor.solitaireandroid.system.DelayRunnableManager;
import com.alvolor.solitaireandroid.system.DeviceNotificationManager;
import com.alvolor.solitaireandroid.system.HowToWinStepManager;
import com.alvolor.solitaireandroid.system.RedeemCredit.RedeemCreditManager;
import com.alvolor.solitaireandroid.system.ResourceManager;
import com.alvolor.solitaireandroid.system.SettingManager;
import com.alvolor.solitaireandroid.system.SoundManager;
import com.alvolor.solitaireandroid.system.SpecialEventManager;
import com.alvolor.solitaireandroid.system.TimeManager;
import com.alvolor.solitaireandroid.system.TransitionManager;
import com.alvolor.solitaireandroid.system.TutorialGuideEnum;
import com.alvolor.solitaireandroid.system.TutorialGuideManager;
import com.alvolor.solitaireandroid.system.UpdatePopupManager;
import com.alvolor.solitaireandroid.system.UserDataManager;
import com.alvolor.solitaireandroid.system.analytics.AnalyticsManager;
import com.alvolor.solitaireandroid.system.googleSavedGame.GoogleSavedGameManager;
import com.alvolor.solitaireandroid.system.GoogleAchievementManager;
import com.alvolor.sharedlibs.google.GoogleManagerV2;
import com.alvolor.solitaireandroid.system.analytics.CrashlyticsHelper;
import com.alvolor.solitaireandroid.system.config.ConfigManager;
import com.alvolor.solitaireandroid.system.localNotifications.LocalNotificationsManager;
import com.alvolor.solitaireandroid.tools.ANRManager;
import com.alvolor.solitaireandroid.tools.FloatingTextTool;
import com.alvolor.solitaireandroid.tools.GrayOutTool;
import com.alvolor.solitaireandroid.tools.HelpchatterHelper;
import com.alvolor.solitaireandroid.ui.DownloadFragment;
import com.alvolor.solitaireandroid.ui.FPSView;
import com.alvolor.solitaireandroid.ui.base.ScrollablePageFragment;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseActivity;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseFragment;
import com.alvolor.solitaireandroid.ui.fragment.AutoCompletePopupFragment;
import com.alvolor.solitaireandroid.ui.fragment.BannerAdsHolderFragment;
import com.alvolor.solitaireandroid.ui.fragment.DailyChallengeFragment;
import com.alvolor.solitaireandroid.ui.fragment.DebugFragment;
import com.alvolor.solitaireandroid.ui.fragment.EventPage.EventPageFragment;
import com.alvolor.solitaireandroid.ui.fragment.LevelCompleteFragment;
import com.alvolor.solitaireandroid.ui.fragment.LoadingFragment;
import com.alvolor.solitaireandroid.ui.fragment.NewUpdateFragment;
import com.alvolor.solitaireandroid.ui.fragment.RateMeFragment;
import com.alvolor.solitaireandroid.ui.fragment.TutorialFragment;

import java.util.Arrays;
import java.util.List;

/**
 * Acts as an EventListener for ids dispatched through EagerEventDispatcher and as a SettingManager
 * listener for the Customization option only.
 */
public class MainActivity extends SolitaireBaseActivity implements EventListener, SettingManager.OnSettingChangeListener {

    /**
     * Root ConstraintLayout, assigned in onCreate right after setContentView; preload,
     * moveBannerToBottom, initGame and initGameUIHandedness attach one-shot layout listeners to
     * it.
     */
    ConstraintLayout baseLayout;
    /**
     * Set true when a stop-how-to-win event arrives, and set back to false when the leaderboard
     * icon is tapped. While true, onNewIntent ignores any how-to-win request carried by an intent.
     */
    private boolean hasStoppedHowToWin = false;
    /**
     * Dirty flag: set by onSettingChange when a customization changes, consumed and cleared by
     * setCustomization on the next resume.
     */
    private boolean shouldReloadDrawables;
    private String TAG = "MainActivity";
    /**
     * Guideline above the top text; showBannerOnTop, removeExcessiveSpaceOnTop and
     * showBannerOnDefault move it as the banner changes place. Each use is null-checked.
     */
    private Guideline guideLineTopText;
    /**
     * Shared by every game button's click listener so that clicks pass through one delayAction
     * gate.
     */
    private ActionSpamPreventionHelper actionHelper;
    /**
     * Looked up only inside the runnable posted in onCreate, so it stays null until that runs and
     * also if the layout has no such view.
     */
    private FPSView fpsView;
    /**
     * Created in onCreate and used both by the posted startup runnable and by the show-CMP event
     * to show the consent form.
     */
    private SolitaireInitializationHelper initializationHelper;

    // region Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returns before listeners, layout or managers are set up when the activity is already
        // finishing.
        if (isFinishing()) {
            return;
        }
        // Registration comes first so that the LoadingSceneFinishedEvent dispatched a few lines
        // below already reaches this activity's onEvent.
        registerListeners();

        shouldForceAdDestroy = true;

        setContentView(R.layout.activity_main);
        baseLayout = findViewById(R.id.baseLayout);
        guideLineTopText = findViewById(R.id.guidelineTopText);
        actionHelper = new ActionSpamPreventionHelper();

        // Records the app start time in TimeManager as part of creating this screen.
        TimeManager.getInstance().setTimestampAppStart();

        // The keep-screen-on flag is added only in auto-play debug mode.
        if (GlobalDebugVariables.isAutoPlayMode) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Hands this activity to GamePlayManager before preload(), whose layout callback changes
        // the game mode through that manager.
        GamePlayManager.getInstance().setMainActivityAndInitialize(this);

        preload();

        // When a loading screen was required, this dispatches its finished event once and clears
        // the flag. The listener registered above then shows the update popup or starts the game.
        // Later creations skip this branch.
        if (Application.getInstance().isNeedLoadingScreen()) {
            EagerEventDispatcher.dispatch(new LoadingSceneFinishedEvent());
            Application.getInstance().setNeedLoadingScreen(false);
        }
        AnalyticsManager.getInstance().onCreate(this);

        LocalNotificationsManager.getInstance().setUpMultitaskListeners();

        initializationHelper = new SolitaireInitializationHelper(this);

        // Re-lays out the cards whenever the base layout's bounds change, for example when system
        // navigation bars appear or disappear.
        getBaseLayout().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Ignores layout passes in which all four edges are unchanged, so resetDistribute
                // runs only on a real size or position change.
                if (!(left != oldLeft || right != oldRight || top != oldTop || bottom != oldBottom))
                    return;

                onNavigationChange();
            }
        });

        // Posting to the decor view delays this startup work until after onCreate returns. The
        // check inside skips it if the activity was finished or destroyed meanwhile.
        getWindow().getDecorView().post(() -> {
            if (!isFinishing() && !isDestroyed()) {
                initializationHelper.initConsentForm(getScreenName());
                prepareBannerAdView();

                checkRedeemCredits();

                showStabilityModeAlert(this);

                // On Android 13 and newer, notification posting needs a runtime permission and may
                // be requested. Older versions go straight to the granted path, which only records
                // the ask time.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    requestNotificationPermission();
                } else {
                    onNotificationPermissionGranted();
                }

                // Brought to the front so the FPS overlay draws above views added after the layout
                // was inflated.
                fpsView = findViewById(R.id.fpsView);
                if (fpsView != null) {
                    fpsView.bringToFront();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the same listeners that registerListeners added, so events stop reaching a
        // destroyed activity.
        unregisterListeners();

        // Releases the static hint-effect and floating-text tools, which onResume initialises
        // again with this activity.
        AutoHintEffect.release();
        FloatingTextTool.release();

        AnalyticsManager.getInstance().onDestroy(this);
    }

    @Override
    protected void onResume() {
        // Order on resume: Google services get this activity, the landscape guidelines are placed,
        // the buttons are bound, and play time is updated. Then the resume event fires,
        // customization and the game handler resume, and any tutorial guide restarts.
        super.onResume();
        AnalyticsManager.getInstance().onResume(this);
        GoogleManagerV2.setActivity(this);
        GoogleSavedGameManager.getInstance().onResume(this);
        GoogleAchievementManager.getInstance().onResume(this);
        // Runs before initButtons so the guidelines are set before the buttons are bound and
        // shown.
        initGameUIHandedness();
        initButtons();
        checkDate();

        EagerEventDispatcher.dispatch(new MainActivityResumeEvent());

        resetCustomization();
        // AutoHintEffect is initialised on every resume and released in onDestroy.
        AutoHintEffect.init(this);

        checkAndLaunchHelpChatter();

        // start guide every time resume
        if (TutorialGuideManager.getInstance().isGuidingTutorial()) {
            startGuide();
        }

        setupOnResumeAds();

        FPSManager.getInstance().startTracking();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Listeners learn of the pause before the game handler is paused and its hint animation
        // stopped.
        EagerEventDispatcher.dispatch(new MainActivityPauseEvent());

        // pause game handler
        if (GamePlayManager.getInstance().getCurrentGamePlayHandler() != null) {
            GamePlayManager.getInstance().getCurrentGamePlayHandler().onPause();
            GamePlayManager.getInstance().getCurrentGamePlayHandler().stopAnimatorHint();
        }

        FPSManager.getInstance().stopTracking();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // stop guide
        if (TutorialGuideManager.getInstance().isGuidingTutorial()) {
            // A new intent always ends any running tutorial guide before its extras are read.
            TutorialGuideManager.getInstance().finishTutorialGuide();
        }

        // A reward-tutorial intent reopens the play popup 300 ms later on the main thread through
        // a Handler created here.
        boolean resumeRewardPopup = intent.getBooleanExtra("usingRewardTutorialKey", false);
        if (resumeRewardPopup) {
            new Handler().postDelayed(() -> GamePlayManager.getInstance().getCurrentGamePlayHandler().forceShowPlayPopup(this), 300);
        }

        // How To Win
        int gamePlayModeEnum = intent.getIntExtra("usingHowToWinKey", -1);
        if (gamePlayModeEnum == -1 || hasStoppedHowToWin) {
            return;
        }

        HowToWinStepManager.setShowingHowToWin(true);

        // If a level-complete screen is showing, the new game starts through its new-game button
        // path so that the screen is handled. Otherwise the mode is switched directly and
        // how-to-win is started on the new handler.
        LevelCompleteFragment levelCompleteFragment = null;
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof LevelCompleteFragment) {
                levelCompleteFragment = (LevelCompleteFragment) fragment;
                break;
            }
        }
        if (levelCompleteFragment != null) {
            levelCompleteFragment.onPressNewGameButton(GamePlayMode.enumValue(gamePlayModeEnum));
        } else {
            GamePlayManager.getInstance().changeGamePlayMode(GamePlayMode.enumValue(gamePlayModeEnum));
            GamePlayManager.getInstance().getCurrentGamePlayHandler().initHowToWin();
        }
    }

    @Override
    protected void onHideBannerAd() {
        super.onHideBannerAd();
        if (TutorialGuideManager.getInstance().isGuidingTutorial()) {
            TutorialGuideManager.getInstance().refreshTutorialGuideDrawing(); // force refresh drawings when banner disappeared
        }
    }

    @Override
    public void onBackPressed() {
        // Every SolitaireBaseFragment gets onBackEventPressed, even when a DownloadFragment is
        // present. A DownloadFragment only blocks the back-stack pop and the exit dialog.
        boolean canPopBack = true;
        FragmentManager fragmentManager = getSupportFragmentManager();
        for (int i = 0; i < fragmentManager.getFragments().size(); ++i) {
            if (fragmentManager.getFragments().get(i) instanceof SolitaireBaseFragment) {
                if (fragmentManager.getFragments().get(i) instanceof DownloadFragment) {
                    canPopBack = false;
                }
                ((SolitaireBaseFragment) fragmentManager.getFragments().get(i)).onBackEventPressed();
            }
        }

        if (canPopBack) {
            boolean stateSaved = fragmentManager.isStateSaved();
            // Popping is skipped only when state is saved on API 25 or lower. For example, API 24
            // with saved state does nothing, while API 30 with saved state still tries to pop.
            if (!stateSaved || Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                if (fragmentManager.popBackStackImmediate()) {
                    TransitionManager.getInstance().checkDestroyOverlay(fragmentManager);
                } else if (stateSaved || !fragmentManager.popBackStackImmediate()) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setTitle(R.string.exit_app_title);
                    alert.setMessage(R.string.exit_app_message);
                    alert.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Yes opens the home screen in a new task rather than finishing the
                            // activity, so the game stays alive in the background.
                            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                            homeIntent.addCategory(Intent.CATEGORY_HOME);
                            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(homeIntent);
                        }
                    });
                    alert.setNegativeButton(R.string.common_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    });
                    alert.show();
                }
            }
        }
    }

    // endregion

    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    private void requestNotificationPermission() {
        // Returns without asking and without recording a timestamp when DeviceNotificationManager
        // says the ask interval has not passed.
        if (!DeviceNotificationManager.getInstance().shouldAskPermissionAfterInterval(getApplicationContext())) {
            return;
        }

        DeviceNotificationManager.getInstance().checkPermission(getApplicationContext(), new DeviceNotificationManager.PermissionAskListener() {
            @Override
            public void onPermissionAlreadyGranted() {
                onNotificationPermissionGranted();
            }

            @Override
            public void onPermissionAsk() {
                // Shows the system permission dialog; its answer arrives in
                // notificationPermissionLauncher's callback.
                notificationPermissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
            }

            @Override
            public void onPermissionDenied() {
                onNotificationPermissionDenied();
            }
        });
    }

    /**
     * Registered in a field initializer because Activity Result launchers must be registered
     * before the activity is started. The callback ignores isGranted and rechecks whether
     * notifications are actually enabled.
     */
    private final ActivityResultLauncher<String>
            notificationPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            new ActivityResultCallback<Boolean>() {
                @Override
                public void onActivityResult(Boolean isGranted) {
                    if (DeviceNotificationManager.getInstance().isNotificationEnabled(getApplicationContext())) {
                        onNotificationPermissionGranted();
                    } else {
                        onNotificationPermissionDenied();
                    }
                }
            });

    /**
     * Granted and denied outcomes both only record when the prompt was last shown.
     */
    private void onNotificationPermissionGranted() {
        onNotificationPermissionAsked();
    }

    private void onNotificationPermissionDenied() {
        onNotificationPermissionAsked();
    }

    private void onNotificationPermissionAsked() {
        // Stores the current time in milliseconds and flushes UserDefaults immediately.
        UserDefaults.putLong("LAST_ASK_DATE_FOR_NOTIFICATION_PROMPT", System.currentTimeMillis());
        UserDefaults.synchronize();
    }

    /**
     * Disposes every attached fragment through TransitionManager except the banner-ad holder, so
     * the banner survives a cleared screen.
     */
    public void clearAllFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof BannerAdsHolderFragment) {
                continue;
            }
            TransitionManager.getInstance().fragmentDispose(fragmentManager, fragment);
        }
    }

    private void setBackground() {
        ResourceManager manager = ResourceManager.getInstance();
        // The background drawable comes from ResourceManager's current choice, so a customization
        // change shows up after this is called again.
        Drawable backgroundDrawable = manager.getCurrentBackgroundImageView();
        ConstraintLayout baseLayout = findViewById(R.id.baseLayout);
        baseLayout.setBackground(backgroundDrawable);
    }

    /**
     * When called on the UI thread, runOnUiThread runs at once. The listener then waits for the
     * first global layout, so the game table is laid out against real view sizes.
     */
    private void preload() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                baseLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        GamePlayMode gamePlayMode = SettingManager.getInstance().getCurrentGamePlayMode();
                        // Restores the game mode saved in settings. If its table already holds a
                        // game, the cards are redistributed to fit the measured layout.
                        GamePlayManager.getInstance().changeGamePlayMode(gamePlayMode);

                        if (GamePlayManager.getInstance().getCurrentGamePlayHandler().getGameTable().isHasGame()) {
                            GamePlayManager.getInstance().getCurrentGamePlayHandler().resetDistribute();
                        }

                        setBackground();

                        // Removes itself so the mode change and background load happen only once.
                        baseLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        });
    }

    private void onNavigationChange() {
        GamePlayHandler gamePlayHandler = GamePlayManager.getInstance().getCurrentGamePlayHandler();
        // Skips redistribution until a handler exists and reports itself initialized.
        if (gamePlayHandler != null && gamePlayHandler.isInitialized()) {
            gamePlayHandler.resetDistribute();
        }
    }

    private void checkDate() {
        // Run on resume and before every new, replayed or initial game so the player's game time
        // stays current.
        UserDataManager.getInstance().updatePlayerGameTime();
    }

    @Override
    public ViewGroup getBaseLayout() {
        // Looks the view up on each call instead of returning the baseLayout field.
        return findViewById(R.id.baseLayout);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getScreenName() {
        return "GameScreen";
    }

    // region Settings
    public void initButtons() {
        ImageView settingButtonView = GamePlayUIHelper.getSettingButtonView();
        ImageView shuffleButtonView = GamePlayUIHelper.getShuffleButtonView();
        ImageView playButtonView = GamePlayUIHelper.getPlayButtonView();
        ImageView hintButtonView = GamePlayUIHelper.getHintButtonView();
        ImageView undoButtonView = GamePlayUIHelper.getUndoButtonView();
        ImageView noAdsButtonView = GamePlayUIHelper.getNoAdsButtonView();
        ImageView restoreButtonView = GamePlayUIHelper.getRestoreButtonView();
        ImageView moreGamesButtonView = GamePlayUIHelper.getMoreGamesButtonView();
        setButtonClickListener(GamePlayButtonType.SETTINGS, settingButtonView);
        setButtonClickListener(GamePlayButtonType.SHUFFLE, shuffleButtonView);
        setButtonClickListener(GamePlayButtonType.PLAY, playButtonView);
        setButtonClickListener(GamePlayButtonType.HINT, hintButtonView);
        setButtonClickListener(GamePlayButtonType.UNDO, undoButtonView);
        setButtonClickListener(GamePlayButtonType.NO_ADS, noAdsButtonView);
        setButtonClickListener(GamePlayButtonType.RESTORE, restoreButtonView);
        setButtonClickListener(GamePlayButtonType.MORE_GAMES, moreGamesButtonView);
        setButtonTouchListener(GamePlayButtonType.HINT, hintButtonView);

        updateLeaderboardIcon();

        // shouldShowAds comes from the base activity; when it is false the no-ads button is
        // hidden, since it has nothing to remove.
        if (!shouldShowAds) {
            GamePlayUIHelper.setNoAdsButtonInvisible();
        }

        settingButtonView.setVisibility(View.VISIBLE);

        findViewById(R.id.leaderboardIconImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click event is dispatched even when the state machine then refuses the
                // action.
                EagerEventDispatcher.dispatch(new GameButtonClickedEvent());
                if (GameStateMachine.getInstance().canDoThis(CheckInteractType.GameUiButtons)) {
                    SoundManager.playPopup();
                    AnalyticsManager.getInstance().logLeaderboardIconPress();
                    TransitionManager.getInstance().activityTransition(MainActivity.this, LeaderboardActivity.class, "LeaderboardScreen");
                    // Opening the leaderboard re-enables how-to-win requests that arrive through
                    // onNewIntent.
                    hasStoppedHowToWin = false;
                }
            }
        });

        GrayOutTool.setOnTouchGrayOutEvent(findViewById(R.id.leaderboardIconImageView));

        updateEventIcon();
        findViewById(R.id.eventIconButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EagerEventDispatcher.dispatch(new GameButtonClickedEvent());
                if (GameStateMachine.getInstance().canDoThis(CheckInteractType.GameUiButtons)) {
                    SoundManager.playPopup();
                    GamePlayManager.getInstance().getGamePlayUiController().onClickEventButton();
                }
            }
        });
        GrayOutTool.setOnTouchGrayOutEvent(findViewById(R.id.eventIconButton));

        findViewById(R.id.stopOption).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOption(HowToWinEnum.HowToWinStop);
            }
        });
        findViewById(R.id.pauseOneStepOption).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping pause while already in pause mode, with one-move stepping off, switches
                // one-move stepping on before the option is reselected.
                if (HowToWinEnum.getCurrentEnum() == HowToWinEnum.HowToWinPauseOneStep && !HowToWinEnum.isOneMoveStep()) {
                    HowToWinEnum.setOneMoveStep(true);
                }
                selectOption(HowToWinEnum.HowToWinPauseOneStep);
            }
        });
        findViewById(R.id.playOption).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOption(HowToWinEnum.HowToWinPlay);
            }
        });
        findViewById(R.id.speed1Option).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOption(HowToWinEnum.HowToWinSpeed1);
            }
        });
        findViewById(R.id.speed2Option).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOption(HowToWinEnum.HowToWinSpeed2);
            }
        });
    }

    private void setButtonClickListener(final GamePlayButtonType type, final ImageView imageView) {
        if (imageView == null) {
            return;
        }
        // Each tap runs onButtonClick through actionHelper.delayAction with a value of 100 instead
        // of calling it directly.
        imageView.setOnClickListener(view -> actionHelper.delayAction(100, () -> onButtonClick(type, imageView)));
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setButtonTouchListener(final GamePlayButtonType type, final ImageView imageView) {
        if (imageView == null) {
            return;
        }
        if (type == GamePlayButtonType.HINT) {
            return;
        }
        imageView.setOnTouchListener((view, event) -> onButtonTouch(type, view, event));
    }

    private boolean onButtonTouch(GamePlayButtonType type, View view, MotionEvent event) {
        // Acts only on the first down event of a press; later moves and the up event fall through.
        if (event.getAction() == MotionEvent.ACTION_DOWN && !view.isPressed()) {
            if (GameStateMachine.getInstance().canDoThis(CheckInteractType.GameUiButtons)) {
                switch (type) {
                    case UNDO:
                    case HINT:
                        if (type.equals(GamePlayButtonType.HINT)) {
                            GamePlayManager.getInstance().getGamePlayUiController().onTouchHintButton(view);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        // Returns false so the touch stays unconsumed and the view's click handling still runs.
        return false;
    }

    private void onButtonClick(GamePlayButtonType type, View view) {
        // Dispatched before the interaction check, as with the leaderboard and event icons.
        EagerEventDispatcher.dispatch(new GameButtonClickedEvent());
        // All button actions are refused while GameStateMachine forbids game UI buttons. Each
        // allowed action goes to the GamePlayManager UI controller.
        if (GameStateMachine.getInstance().canDoThis(CheckInteractType.GameUiButtons)) {
            switch (type) {
                case SETTINGS:
                    GamePlayManager.getInstance().getGamePlayUiController().onClickSettingsButton();
                    break;
                case SHUFFLE:
                    GamePlayManager.getInstance().getGamePlayUiController().onClickShuffleButton();
                    break;
                case PLAY:
                    GamePlayManager.getInstance().getGamePlayUiController().onClickPlayButton();
                    break;
                case HINT:
                    GamePlayManager.getInstance().getGamePlayUiController().onClickHintButton();
                    break;
                case UNDO:
                    GamePlayManager.getInstance().getGamePlayUiController().onClickUndoAutoCompleteButton(view);
                    break;
                case NO_ADS:
                    // No-ads and restore first make their view untouchable for a delay, to block
                    // repeated taps while a purchase dialog opens.
                    TouchSpamPreventionHelper.preventSpamUsingDelayUntouchable(view);
                    GamePlayManager.getInstance().getGamePlayUiController().onClickNoAdsButton();
                    break;
                case MORE_GAMES:
                    GamePlayManager.getInstance().getGamePlayUiController().onClickMoreGamesButton();
                    break;
                case RESTORE:
                    TouchSpamPreventionHelper.preventSpamUsingDelayUntouchable(view);
                    GamePlayManager.getInstance().getGamePlayUiController().onClickRestoreButton();
                    break;

                default:
                    break;
            }
        }
    }

    public void onClickNoAdsButton() {
        // purchaseProduct returns false when the purchase could not start; only then is a failure
        // alert shown, on the UI thread.
        boolean startPurchase = StoreManager.getInstance().purchaseProduct(this, "com.alvolor.solitaireandroid.removeads", getScreenName());
        if (!startPurchase) {
            runOnUiThread(() -> {
                AlertView popup = new AlertView(this);
                popup.setMessage(R.string.download_fail);
                popup.setAcceptButtonTitle(R.string.common_confirm, null);
                popup.show();
            });
        }
    }

    public void onClickRestoreButton() {
        AlertView restorePopup = new AlertView(this);
        restorePopup.setTitle(R.string.restore_purchase_alert_title);
        restorePopup.setMessage(R.string.restore_purchase_alert_message);
        // One listener serves both buttons: it always dismisses the popup, and only the positive
        // button starts the restore.
        DialogInterface.OnClickListener listener = (DialogInterface dialog, int which) -> {
            restorePopup.dismiss();
            if (which == DialogInterface.BUTTON_POSITIVE) {
                StoreManager.getInstance().restorePurchase();

                // remove ads when user restore manually
                hideBannerAd();
                GamePlayUIHelper.setNoAdsButtonInvisible();
            }
        };
        restorePopup.setAcceptButtonTitle(R.string.common_confirm, listener);
        restorePopup.setCancelButtonTitle(R.string.common_cancel, listener);
        restorePopup.show();

        // Logged when the popup is shown, whatever the user then chooses.
        AnalyticsManager.getInstance().logPopupEvent("RestorePurchasePopup");
    }

    private void registerListeners() {
        // Any id added here needs a matching removal in unregisterListeners.
        SettingManager.getInstance().addOnSettingChangeListener(this, SettingManager.SettingOption.Customization);
        EagerEventDispatcher.addListener(R.string.event_game_play_stop_how_to_win, this);
        EagerEventDispatcher.addListener(R.string.event_loading_scene_finished, this);
        EagerEventDispatcher.addListener(R.string.event_replay_game, this);
        EagerEventDispatcher.addListener(R.string.event_on_click_new_game, this);
        EagerEventDispatcher.addListener(R.string.event_game_play_load_how_to_win_success, this);
        EagerEventDispatcher.addListener(R.string.event_config_download_complete, this);
        EagerEventDispatcher.addListener(R.string.event_show_cmp, this);
        EagerEventDispatcher.addListener(R.string.event_hide_banner, this);
        // A redeemed credit (No Ads) can change a button: redraw the buttons and bind them again.
        RedeemCreditManager.getInstance().setPopupListener(type -> {
            GamePlayManager.getInstance().getGamePlayUiController().updateButtonImageByHandedness();
            initButtons();
        });
    }

    private void unregisterListeners() {
        SettingManager.getInstance().removeOnSettingChangeListener(this, SettingManager.SettingOption.Customization);
        EagerEventDispatcher.removeListener(R.string.event_game_play_stop_how_to_win, this);
        EagerEventDispatcher.removeListener(R.string.event_loading_scene_finished, this);
        EagerEventDispatcher.removeListener(R.string.event_replay_game, this);
        EagerEventDispatcher.removeListener(R.string.event_on_click_new_game, this);
        EagerEventDispatcher.removeListener(R.string.event_game_play_load_how_to_win_success, this);
        EagerEventDispatcher.removeListener(R.string.event_config_download_complete, this);
        EagerEventDispatcher.removeListener(R.string.event_show_cmp, this);
        EagerEventDispatcher.removeListener(R.string.event_hide_banner, this);
        // Clears the redeem-credit callback so it cannot call initButtons on a destroyed activity.
        RedeemCreditManager.getInstance().setPopupListener(null);
    }

//endregion

    // region Event Listener
    @Override
    public void onEvent(@NonNull Event event) {
        // Read once, before the switch; only the replay branch uses it.
        GamePlayHandler handler = GamePlayManager.getInstance().getCurrentGamePlayHandler();
        switch (event.getId()) {
            case R.string.event_on_click_new_game:
                // New game and replay both set the leaderboard icon to its disabled image and
                // announce that no game is running before starting.
                resetLeaderboardImage();
                EagerEventDispatcher.dispatch(new GamePlayNoGameEvent());
                newGame();
                break;
            case R.string.event_replay_game:
                resetLeaderboardImage();
                EagerEventDispatcher.dispatch(new GamePlayNoGameEvent());
                int replyLimitNoAd = ConfigManager.getInstance().getIntConfig("GameConfig", "newPlayerNoAdPlay", "value");
                // The interstitial shows only once wins reach the config threshold and an ad is
                // ready. For example, with a threshold of 3 and 2 wins, the game replays at once
                // with no ad. With 3 wins and an ad loaded, replayGame runs as the ad's callback.
                if (UserDataManager.getInstance().getWinGame() >= replyLimitNoAd && InterstitialManager.sharedInstance().isAdAvailable()) {
                    InterstitialManager.sharedInstance().showInterstitialAd(this, this::replayGame, getScreenName());
                } else {
                    replayGame();
                    handler.setAdViewStatus(false);
                }
                break;
            case R.string.event_game_play_load_how_to_win_success:
                ImageView leaderboardIconImageView = findViewById(R.id.leaderboardIconImageView);
                // A successful how-to-win load switches the leaderboard icon to its pressed image.
                leaderboardIconImageView.setImageDrawable(Application.getInstance().getResources().getDrawable(R.drawable.leaderboard_p, null));
                break;
            case R.string.event_game_play_stop_how_to_win:
                hasStoppedHowToWin = true;
                HowToWinStepManager.setShowingHowToWin(false);
                break;
            case R.string.event_loading_scene_finished:
                // With a pending update notice, the callback runs when the update popup closes;
                // otherwise it runs right away.
                if (UpdatePopupManager.getInstance().checkShowNewUpdate()) {
                    showUpdatePopup(updatePopupCallBack);
                } else {
                    updatePopupCallBack.run();
                }
                break;
            case R.string.event_config_download_complete:
                // The no-ads button is shown again after a config download, through the UI thread,
                // and only while ads are still enabled.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (shouldShowAds) {
                            GamePlayUIHelper.setNoAdsButtonVisible();
                        }
                    }
                });
                break;
            case R.string.event_show_cmp:
                initializationHelper.initConsentForm(getScreenName());
                break;
            case R.string.event_hide_banner:
                // Only a HideBannerEvent carries the show or hide flag; any other event with this
                // id is ignored.
                if (!(event instanceof HideBannerEvent)) {
                    break;
                }

                HideBannerEvent hideEvent = (HideBannerEvent) event;
                if (hideEvent.shouldHideBanner()) {
                    hideBannerAd();
                } else {
                    showBannerAd();
                }
                break;
        }
    }

    private Runnable updatePopupCallBack = new Runnable() {
        @Override
        public void run() {
            checkDate();
            // Unregisters the loading listener before starting the game, so a second
            // loading-finished event cannot initialise the game again.
            EagerEventDispatcher.removeListener(R.string.event_loading_scene_finished, MainActivity.this);
            initGame();
        }
    };

    private void newGame() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkDate();
                // Runs on the UI thread because these calls change game views; replayGame differs
                // only in passing SeedType.Replay.
                GamePlayManager.getInstance().getCurrentGamePlayHandler().newGame();
            }
        });

    }

    private void replayGame() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkDate();
                GamePlayManager.getInstance().getCurrentGamePlayHandler().newGame(SeedType.Replay);
            }
        });
    }

    public void updateLeaderboardIcon() {
        // The leaderboard icon is visible only while the howToWin feature flag is on.
        boolean isOn = ConfigManager.getInstance().getBooleanConfig("enableFeatures", "howToWin", "value");
        findViewById(R.id.leaderboardIconImageView).setVisibility(isOn ? View.VISIBLE : View.GONE);
    }

    public void updateEventIcon() {
        boolean isOn = ConfigManager.getInstance().getBooleanConfig("enableFeatures", "specialEvent", "value")
                && SpecialEventManager.getInstance().hasActiveEvent();
        // The icon needs the feature flag, an active special event and ready reward assets.
        // hasActiveEvent is checked in both steps.
        isOn = isOn
                && SpecialEventManager.getInstance().checkRewardAssets()
                && SpecialEventManager.getInstance().hasActiveEvent();
        View view = findViewById(R.id.eventIconButton);

        view.setVisibility(isOn ? View.VISIBLE : View.GONE);

        // When hidden, the icon is set to GONE and its constraints are left untouched.
        if (!isOn) {
            return;
        }

        try {
            int orientation = getResources().getConfiguration().orientation;
            ConstraintLayout constraintLayout = findViewById(R.id.baseLayout);
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(constraintLayout);

            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Tying both top and bottom to the same edge centres the icon vertically on that
                // edge. Portrait uses the record text's top, landscape FreeCell uses its own
                // guideline pair, and other landscape modes span the top label to the top text
                // guidelines.
                constraintSet.connect(R.id.eventIconButton, ConstraintSet.TOP, R.id.mainActivity_constraintLayout_recordText, ConstraintSet.TOP, 0);
                constraintSet.connect(R.id.eventIconButton, ConstraintSet.BOTTOM, R.id.mainActivity_constraintLayout_recordText, ConstraintSet.TOP, 0);
            } else if (SettingManager.getInstance().getCurrentGamePlayMode() == GamePlayMode.FreeCell) {
                constraintSet.connect(R.id.eventIconButton, ConstraintSet.TOP, R.id.guidelineLowerEventButtonTop, ConstraintSet.TOP, 0);
                constraintSet.connect(R.id.eventIconButton, ConstraintSet.BOTTOM, R.id.guidelineLowerEventButtonBottom, ConstraintSet.TOP, 0);
            } else {
                constraintSet.connect(R.id.eventIconButton, ConstraintSet.TOP, R.id.guidelineTopLabel, ConstraintSet.TOP, 0);
                constraintSet.connect(R.id.eventIconButton, ConstraintSet.BOTTOM, R.id.guidelineTopText, ConstraintSet.TOP, 0);
            }

            constraintSet.applyTo(constraintLayout);
        } catch (Exception e) {
            CrashlyticsHelper.logException(e);
        }
    }

    public void resetLeaderboardImage() {
        ImageView leaderboardIconImageView = findViewById(R.id.leaderboardIconImageView);
        leaderboardIconImageView.setImageDrawable(Application.getInstance().getResources().getDrawable(R.drawable.leaderboard_disable_p, null));
    }

    public void selectOption(HowToWinEnum howToWinEnum) {
        // The chosen option is stored first, then all five option images are reset to normal and
        // only the chosen one gets its highlighted image.
        HowToWinEnum.setCurrentEnum(howToWinEnum);

        ((ImageView) findViewById(R.id.stopOption)).setImageDrawable(Application.getInstance().getResources().getDrawable(R.drawable.btn_stop, null));
        ((ImageView) findViewById(R.id.pauseOneStepOption)).setImageDrawable(Application.getInstance().getResources().getDrawable(R.drawable.btn_pause, null));
        ((ImageView) findViewById(R.id.playOption)).setImageDrawable(Application.getInstance().getResources().getDrawable(R.drawable.btn_auto_play, null));
        ((ImageView) findViewById(R.id.speed1Option)).setImageDrawable(Application.getInstance().getResources().getDrawable(R.drawable.btn_ff_x15, null));
        ((ImageView) findViewById(R.id.speed2Option)).setImageDrawable(Application.getInstance().getResources().getDrawable(R.drawable.btn_ff_x2, null));

        switch (howToWinEnum) {
            case HowToWinStop:
                ((ImageView) findViewById(R.id.stopOption)).setImageDrawable(Application.getInstance().getResources().getDrawable(R.drawable.btn_stop_p, null));
                break;
            case HowToWinPauseOneStep:
                ((ImageView) findViewById(R.id.pauseOneStepOption)).setImageDrawable(Application.getInstance().getResources().getDrawable(R.drawable.btn_play_one_action, null));
                break;
            case HowToWinPlay:
                ((ImageView) findViewById(R.id.playOption)).setImageDrawable(Application.getInstance().getResources().getDrawable(R.drawable.btn_auto_play_p, null));
                break;
            case HowToWinSpeed1:
                ((ImageView) findViewById(R.id.speed1Option)).setImageDrawable(Application.getInstance().getResources().getDrawable(R.drawable.btn_ff_x15_p, null));
                break;
            case HowToWinSpeed2:
                ((ImageView) findViewById(R.id.speed2Option)).setImageDrawable(Application.getInstance().getResources().getDrawable(R.drawable.btn_ff_x2_p, null));
                break;
        }
    }

    // endregion

    @Override
    public void showBannerAd() {
        // The gamePlayBottomAds config flag decides between showing and hiding, so a show request
        // can end up hiding the banner.
        if (ConfigManager.getInstance().getBooleanConfig("enableFeatures", "gamePlayBottomAds", "value")) {
            super.showBannerAd();
        } else {
            super.hideBannerAd();
        }
    }

    @Override
    public void onSettingChange(SettingManager.SettingOption settingOption) {
        // Only marks drawables for reload; the work happens in setCustomization on the next
        // resume.
        if (settingOption == SettingManager.SettingOption.Customization) {
            shouldReloadDrawables = true;
        }
    }

    public void setCustomization() {
        if (this.shouldReloadDrawables) {
            // Clearing the flag before reloading means each customization change triggers one
            // background reload and one card redraw.
            this.shouldReloadDrawables = false;
            setBackground();
            GamePlayManager.getInstance().getCurrentGamePlayHandler().animatorAllCards(false);
        }
    }

    public void resetCustomization() {
        // Runs on every resume: pending customization, then runnables queued for the activity's
        // resume, then the game handler's own resume.
        setCustomization();

        // try to execute delayed runnable
        DelayRunnableManager.getInstance().tryExcuteOnMainActivityResumeRunnable();

        // resume game handler
        if (GamePlayManager.getInstance().getCurrentGamePlayHandler() != null) {
            GamePlayManager.getInstance().getCurrentGamePlayHandler().onResume();
        }
    }

    public void moveBannerToBottom() {
        // Waits for the next layout pass, hides the game buttons and raises the bottom-ad
        // guideline by the banner height in pixels; the listener then removes itself.
        baseLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                GamePlayManager.getInstance().getGamePlayUiController().hideGameUiButtonsImmediate();

                int bannerHeight = (int) getResources().getDimension(R.dimen.bannerHeight);
                setAllBottomAdTopLine(bannerHeight);

                baseLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    protected void configBannerAdPosition() {
        // With the default placement the banner sits at the bottom: the bottom background is used,
        // the top background is hidden and the top ad line is set to zero. Other placements use
        // the base class setup.
        if (BannerPlacementProvider.isDefaultBannerPlacement()) {
            adsBackground = findViewById(R.id.BottomADsBackground);
            ImageView topColorView = findViewById(R.id.TopADsBackground);
            if (topColorView != null) {
                topColorView.setVisibility(View.GONE);
            }
            setAllTopAdBottomLine(0);

        } else {
            super.configBannerAdPosition();
        }
    }

    public void switchToSettingActivity() {
        SoundManager.playPopup();
        TransitionManager.getInstance().activityTransition(this, SettingActivity.class, "SettingsScreen");
    }

    public void startGuide() {
        // Clears fragments and shows the game buttons so the tutorial highlight targets the bare
        // game screen.
        clearAllFragment();
        GamePlayManager.getInstance().getGamePlayUiController().showGameUiButtonsImmediate();

        final TutorialGuideManager tutorialGuideManager = TutorialGuideManager.getInstance();
        final int guidingStep = tutorialGuideManager.getCurrentSection().getGuidingStep(TutorialGuideEnum.TutorialGuideTableEnum.GuidingMainActivity);
        tutorialGuideManager.initActivity(this, guidingStep);
        // Only the reward and customization tutorials point at the settings button here, after a
        // layout pass so the button has its final position. Other sections stop after
        // initActivity.
        switch (tutorialGuideManager.getCurrentSection()) {
            case RewardTutorial:
            case CustomizationTutorial: {
                final View rootView = getWindow().getDecorView().getRootView();
                ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        ImageView targetView = GamePlayUIHelper.getSettingButtonView();

                        tutorialGuideManager.startTutorialGuide(MainActivity.this, targetView, guidingStep);
                        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                };
                rootView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onShowBanner() {
        super.onShowBanner();
        if (TutorialGuideManager.getInstance().isGuidingTutorial()) {
            TutorialGuideManager.getInstance().refreshTutorialGuideDrawing(); // force refresh drawings when new banner showed
        }
    }

    @Override
    protected void showBannerOnDefault() {

        // Banner placement depends on three things read below: whether the game buttons are
        // hidden, which fragments are attached, and whether the screen is in landscape.
        boolean isGamePlayUiHidden = GamePlayManager.getInstance().getGamePlayUiController().isHidingGameUiButton();

        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        boolean showBannerOnTop = false;

        boolean isLevelCompleteVisible = false;

        boolean isDailyChallenge = false;

        // Scanning stops at the first SolitaireBaseFragment that is not excluded, so fragments
        // after it do not set the level-complete or daily-challenge flags.
        for (Fragment f : fragments) {
            if (f instanceof LevelCompleteFragment) {
                isLevelCompleteVisible = true;
            }
            if (f instanceof DailyChallengeFragment) {
                isDailyChallenge = true;
                ((DailyChallengeFragment) f).setTopAdsBottomLineBeginHeight((int) getResources().getDimension(R.dimen.bannerHeight));
            }
            if (f instanceof SolitaireBaseFragment && !shouldExcludeFragment(f)) {
                showBannerOnTop = true;
                break;
            }
        }

        // The banner goes on top when a qualifying fragment is open in portrait or inside daily
        // challenge. Otherwise it goes to the bottom, but only when the game UI is visible or
        // level complete is open. Example: landscape, no daily challenge, hidden UI and no level
        // complete leaves the banner where it is.
        if (showBannerOnTop && (!GamePlayUIHelper.isLandscapeMode() || isDailyChallenge)) {
            if (guideLineTopText != null) {
                guideLineTopText.setGuidelinePercent(GuideLineConstants.MAIN_GAME_TOP_TEXT_LINE_PERCENT);
            }

            // When on top, the bottom ad background is hidden and the bottom ad line reset to
            // zero, and listeners are told the banner status through the event.
            adsBackground.setVisibility(View.GONE);
            setAllBottomAdTopLine(0);

            EagerEventDispatcher.dispatch(new BannerAdStatusUpdateEvent(true));
        } else if (!isGamePlayUiHidden || isLevelCompleteVisible) {
            showBannerOnBottom();
        }
    }

    @Override
    protected void showBannerOnTop() {
        super.showBannerOnTop();

        if (guideLineTopText != null) {
            if (!GamePlayUIHelper.isLandscapeMode()) {
                // In portrait the top text guideline drops by the banner's height as a fraction of
                // the screen, so the text clears the top banner.
                float percent = GuideLineConstants.MAIN_GAME_TOP_TEXT_LINE_PERCENT + GuideLineConstants.getBannerDimensionHeightPercent(this);
                guideLineTopText.setGuidelinePercent(percent);
            }
        }
    }

    @Override
    protected void removeExcessiveSpaceOnTop() {
        super.removeExcessiveSpaceOnTop();
        if (guideLineTopText != null) {
            if (!GamePlayUIHelper.isLandscapeMode()) {
                // Puts the top text back at its base percentage once the top banner space is
                // removed.
                guideLineTopText.setGuidelinePercent(GuideLineConstants.MAIN_GAME_TOP_TEXT_LINE_PERCENT);
            }
        }
    }

    public void levelCompletePopup(int currentExp, int expGained, int levelMaxExp, int level) {
        // Level complete fills the full-screen container without an overlay; force() is applied to
        // the transition first.
        SolitaireBaseFragment fragment = new LevelCompleteFragment().setExperienceInfo(currentExp, expGained, levelMaxExp).setAnimationHasCreated(true).setLevelInfo(level).setHasOverlay(false);
        TransitionManager.getInstance().force().fragmentTransition(this, this, R.id.full_screen_fragment, fragment, false, false);
    }

    public void showUpdatePopup(Runnable callBack) {
        // The update popup goes into the popup frame with an overlay, and callBack runs when it is
        // closed.
        SolitaireBaseFragment fragment = new NewUpdateFragment().setCloseCallback(callBack).setHasOverlay(true);
        TransitionManager.getInstance().force().fragmentTransition(MainActivity.this, MainActivity.this, R.id.popup_frame, fragment, false, true);
        SoundManager.playPopup();
    }

    /**
     * Check if ads would appear under current fragment
     *
     * @return result
     */
    private boolean isFragmentShowingAds() {
        // Returns false as soon as one of the four listed fragment types is attached, and true
        // when none is.
        FragmentManager fragmentManager = getSupportFragmentManager();
        boolean isShowingAds = true;
        for (int i = 0; i < fragmentManager.getFragments().size(); ++i) {
            if (fragmentManager.getFragments().get(i) instanceof EventPageFragment
                    || fragmentManager.getFragments().get(i) instanceof TutorialFragment
                    || fragmentManager.getFragments().get(i) instanceof RateMeFragment
                    || fragmentManager.getFragments().get(i) instanceof ScrollablePageFragment) {
                isShowingAds = false;
                break;
            }
        }
        return isShowingAds;
    }

    private boolean shouldExcludeFragment(Fragment fragment) {
        // These fragments do not move the banner to the top in showBannerOnDefault.
        return fragment instanceof LoadingFragment
                || fragment instanceof LevelCompleteFragment
                || fragment instanceof AutoCompletePopupFragment
                || fragment instanceof DebugFragment;
    }

    private void initGame() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dispatches MainActivityInitGameEvent after the next layout pass, and only once,
                // because the listener removes itself.
                baseLayout.getViewTreeObserver()
                        .addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        EagerEventDispatcher.dispatch(new MainActivityInitGameEvent());
                                        baseLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    }
                                });
            }
        });
    }

    private void checkAndLaunchHelpChatter() {
        // check if we will show helpchatter
        if (isFinishing() || !Helpchatter.getInstance().isInit() || !GameManager.getInstance().isLaunchHelpChatterOnAppLaunch()) {
            return;
        }

        // reset flag before launching helpchatter, so it will no more trigger when coming back later
        GameManager.getInstance().setLaunchHelpChatterOnAppLaunch(false);
        // The FAQ is disabled and custom metadata set before the help screen opens.
        Helpchatter.enableFAQ(false);
        HelpchatterHelper.setCustomMetaData();
        Helpchatter.openHelpchatter(this);
    }

    private void initGameUIHandedness() {
        // Handedness changes button guidelines only in landscape; portrait keeps the layout's own
        // positions.
        boolean isHostActivityLandscape = GamePlayUIHelper.isActivityLandscape(this);
        if (!isHostActivityLandscape) {
            return;
        }

        //get all refs locally
        Guideline guidelineGameButtonLeft = findViewById(R.id.guidelineGameButtonLeft);
        Guideline guidelineGameButtonRight = findViewById(R.id.guidelineGameButtonRight);
        Guideline guidelineDebugButtonLeft = findViewById(R.id.guidelineDebugButtonLeft);
        Guideline guidelineDebugButtonRight = findViewById(R.id.guidelineDebugButtonRight);
        Guideline guidelineLeaderButtonLeft = findViewById(R.id.guidelineLeaderButtonLeft);
        Guideline guidelineLeaderButtonRight = findViewById(R.id.guidelineLeaderButtonRight);

        //cancels if any guidelines are invalid
        if (!areGuidelinesValid(Arrays.asList(guidelineGameButtonLeft, guidelineGameButtonRight,
                guidelineDebugButtonLeft, guidelineDebugButtonRight,
                guidelineLeaderButtonLeft, guidelineLeaderButtonRight))) {
            return;
        }

        //sets the right hand mode
        if (SettingManager.getInstance().getHandedness()) {
            // Right hand: the game button column spans 0 to LANDSCAPE_BANNER_WIDTH on the left,
            // the debug button sits at the right edge, and the leader button ends WIDTH plus GAP
            // before the right edge. The else branch puts the game column at the right edge
            // instead, with debug and leader from the left.
            guidelineGameButtonLeft.setGuidelinePercent(0.0f);
            guidelineGameButtonRight.setGuidelinePercent(GuideLineConstants.LANDSCAPE_BANNER_WIDTH);
            guidelineDebugButtonRight.setGuidelinePercent(1.0f);
            guidelineDebugButtonLeft.setGuidelinePercent(1.0f - GuideLineConstants.LANDSCAPE_BUTTON_OFFSET);
            guidelineLeaderButtonRight.setGuidelinePercent(1.0f - GuideLineConstants.LANDSCAPE_BUTTON_WIDTH - GuideLineConstants.LANDSCAPE_BUTTON_GAP);
            guidelineLeaderButtonLeft.setGuidelinePercent(1.0f - GuideLineConstants.LANDSCAPE_BUTTON_WIDTH - GuideLineConstants.LANDSCAPE_BUTTON_GAP - GuideLineConstants.LANDSCAPE_BANNER_WIDTH);
        } else {
            guidelineGameButtonLeft.setGuidelinePercent(1.0f - GuideLineConstants.LANDSCAPE_BANNER_WIDTH);
            guidelineGameButtonRight.setGuidelinePercent(1.0f);
            guidelineDebugButtonLeft.setGuidelinePercent(GuideLineConstants.LANDSCAPE_BUTTON_GAP);
            guidelineDebugButtonRight.setGuidelinePercent(GuideLineConstants.LANDSCAPE_BUTTON_WIDTH);
            // Left hand: the leader button starts after one gap, a button width and a second gap,
            // and is LANDSCAPE_BANNER_WIDTH wide.
            guidelineLeaderButtonLeft.setGuidelinePercent(GuideLineConstants.LANDSCAPE_BUTTON_GAP + (GuideLineConstants.LANDSCAPE_BUTTON_WIDTH + GuideLineConstants.LANDSCAPE_BUTTON_GAP));
            guidelineLeaderButtonRight.setGuidelinePercent(GuideLineConstants.LANDSCAPE_BUTTON_GAP + (GuideLineConstants.LANDSCAPE_BUTTON_WIDTH + GuideLineConstants.LANDSCAPE_BUTTON_GAP) + GuideLineConstants.LANDSCAPE_BANNER_WIDTH);

        }

        //sets updated guidelines then shows buttons
        baseLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                GamePlayManager.getInstance().getGamePlayUiController().showGameUiButtonsImmediate();
                baseLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    //ensure there are no null widgets
    private boolean areGuidelinesValid(List<Guideline> guidelines) {
        // contains(null) is true when any findViewById lookup found nothing.
        return !guidelines.contains(null);
    }

    public void checkRedeemCredits() {
        RedeemCreditManager.getInstance().checkRedeemCredits();
    }

    private void showStabilityModeAlert(Activity activity) {
        ANRManager anrManager = ANRManager.getInstance();
        // Whether to alert is decided entirely by ANRManager.
        if (!anrManager.shouldShowStabilityAlert()) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String messageBody = getString(R.string.stability_mode_base_message);
                // The hint about toggling stability mode is added only for users who have not
                // opted out of it.
                String message = !anrManager.hasOptedOutStabilityMode()
                        ? messageBody + "\n" + getString(R.string.can_toggle_stability_mode_string)
                        : messageBody;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(getString(R.string.stability_mode_title));
                builder.setMessage(message);
                builder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                // Not cancelable, so only OK closes it; it is marked as viewed right after show()
                // is called.
                builder.setCancelable(false);
                builder.show();
                anrManager.setHasViewedStabilityAlert(true);
            }
        });
    }
}
