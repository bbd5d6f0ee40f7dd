package com.alvolor.solitaireandroid.ui.base;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.alvolor.androidsharedlibs.solrino.kaadmanager.KaAdsManager;
import com.alvolor.kaadmob.admobmediation.KaAdMobManager;
import com.alvolor.sharedlibs.facebook.FacebookManager;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.ads.applovinmax.constants.BannerPlacementProvider;
import com.alvolor.solitaireandroid.ads.kaadmob.KaAdsManagerInstance;
import com.alvolor.solitaireandroid.ads.kaadmob.adModels.BannerAd;
import com.alvolor.solitaireandroid.ads.kaadmob.managers.BannerAdManager;
import com.alvolor.solitaireandroid.core.GameManager;
import com.alvolor.solitaireandroid.events.BannerAdStatusUpdateEvent;
import com.alvolor.sharedlibs.event.EagerEventDispatcher;
import com.alvolor.solitaireandroid.general.ContainableScene;
import com.alvolor.solitaireandroid.general.SceneContainer;
import com.alvolor.solitaireandroid.store.StoreManager;
import com.alvolor.solitaireandroid.system.DelayRunnableManager;
import com.alvolor.solitaireandroid.system.GoogleLeaderboardManager;
import com.alvolor.solitaireandroid.system.RedeemCredit.RedeemCreditManager;
import com.alvolor.solitaireandroid.system.SettingManager;
import com.alvolor.solitaireandroid.system.TransitionManager;
import com.alvolor.solitaireandroid.system.analytics.AnalyticsManager;
import com.alvolor.solitaireandroid.system.analytics.MetricsConstants;
import com.alvolor.solitaireandroid.system.googleSavedGame.GoogleSavedGameManager;
import com.alvolor.solitaireandroid.tools.FeatureAvailabilityHelper;
import com.alvolor.solitaireandroid.ui.fragment.BannerAdsHolderFragment;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Base of every screen activity.
 * - Scenes: it is the container of the scenes it opens (TransitionManager refuses a new one while
 *   one is held) and a scene itself, named by getScreenName(), released when it closes.
 * - Per-activity hooks: game-side init on the first activity, the ad SDK, analytics, store, Google
 *   managers, redeem credits, queued transitions, orientation and hidden system bars.
 * - Banner: the BannerAdsHolderFragments of its layout, the ad background and the guidelines the
 *   banner moves (its own and those of the fragments registered with registerFragmentWithAds).
 */
public abstract class SolitaireBaseActivity extends AppCompatActivity implements SceneContainer, ContainableScene, BannerAdManager.BannerAdManagerListener {

    private static final String TAG = "SolitaireBaseActivity";

    protected boolean shouldShowAds = true;
    /**
     * When set, the banner ad is destroyed with the activity.
     */
    protected boolean shouldForceAdDestroy = false;
    /**
     * Colour strip behind the banner.
     */
    protected View adsBackground;
    /**
     * Top of the close button row; set by the subclasses that have one.
     */
    protected Guideline closeButtonTop;

    private final Vector<String> containedScenes = new Vector<>();
    private final List<WeakReference<SolitaireBaseFragment>> fragmentsWithAds = new Vector<>();
    private boolean destroyed = false;
    private boolean sceneReleased = false;
    private boolean bannerShowing = false;
    private int topAdHeight = 0;
    private int bottomAdHeight = 0;

    public abstract ViewGroup getBaseLayout();

    protected abstract String getScreenName();

    // region Lifecycle
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The first activity of the process runs the game-side start (sounds, config, ads, state
        // machine, managers) before its own views are made.
        if (!GameManager.getInstance().isHasInit()) {
            GameManager.getInstance().init(this, getLaunchType(getIntent()));
        }

        applyOrientationOption();
        shouldShowAds = FeatureAvailabilityHelper.shouldShowAds();

        KaAdsManager kaAdsManager = KaAdsManagerInstance.getInstance().getKaAdsManager();
        if (kaAdsManager != null) {
            kaAdsManager.onActivityCreated(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        StoreManager.getInstance().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        hideNavigation();

        // AnalyticsManager.onResume and the Google sign-in, saved-game and achievement managers are
        // given their activity by MainActivity and SettingActivity, the screens that use them.
        AnalyticsManager.getInstance().logScreenDidAppear(getScreenName());

        GoogleLeaderboardManager.getInstance().setActivity(this);
        RedeemCreditManager.getInstance().setActivity(this);

        KaAdsManager kaAdsManager = KaAdsManagerInstance.getInstance().getKaAdsManager();
        if (kaAdsManager != null) {
            kaAdsManager.onActivityResumed(this);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Transitions that failed while the state was saved run now that commits are allowed.
        DelayRunnableManager.getInstance().tryExcuteOnTransitionRunnable();
    }

    @Override
    protected void onPause() {
        super.onPause();

        KaAdsManager kaAdsManager = KaAdsManagerInstance.getInstance().getKaAdsManager();
        if (kaAdsManager != null) {
            kaAdsManager.onActivityPaused(this);
            BannerAdManager.getInstance().stopBannerRefresh();
        }

        // A closing screen gives its scene back at once, so the screen below can open it again
        // before this one is destroyed.
        if (isFinishing()) {
            releaseSceneOnce();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        releaseSceneOnce();

        if (shouldForceAdDestroy) {
            BannerAdManager.getInstance().destroyAds();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GoogleSavedGameManager.getInstance().onActivityResult(requestCode, resultCode, data);
        FacebookManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back pops the last popup first, as MainActivity's does, and then lets TransitionManager drop
     * the dim background if no open fragment still wants it; with nothing to pop the activity closes.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (!fragmentManager.isStateSaved() && fragmentManager.popBackStackImmediate()) {
            TransitionManager.getInstance().checkDestroyOverlay(fragmentManager);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideNavigation();
        }
    }

    public boolean hasDestroyed() {
        return destroyed || isDestroyed();
    }

    /**
     * Intent extra "launchType" is set by the push and local notifications that open the app.
     */
    private static MetricsConstants.LaunchType getLaunchType(Intent intent) {
        String launchType = intent != null ? intent.getStringExtra(MetricsConstants.LAUNCH_TYPE) : null;
        if (MetricsConstants.LAUNCH_TYPE_PUSH.equals(launchType)) {
            return MetricsConstants.LaunchType.PUSH_NOTIFICATION;
        } else if (MetricsConstants.LAUNCH_TYPE_LOCAL.equals(launchType)) {
            return MetricsConstants.LaunchType.LOCAL_NOTIFICATION;
        }
        return MetricsConstants.LaunchType.REGULAR;
    }

    /**
     * The orientation chosen in settings holds for every screen.
     */
    private void applyOrientationOption() {
        SettingManager.OrientationOption option = SettingManager.getInstance().getOrientationOption();
        if (option == null) {
            return;
        }
        switch (option) {
            case Portrait:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
                break;
            case Landscape:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
                break;
            case Auto:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
        }
    }

    /**
     * The game runs full screen; a swipe shows the system bars for a moment.
     */
    public void hideNavigation() {
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        controller.hide(WindowInsetsCompat.Type.systemBars());
    }
    // endregion

    // region Scenes
    private void releaseSceneOnce() {
        if (!sceneReleased) {
            sceneReleased = true;
            TransitionManager.getInstance().sceneReleased(this);
        }
    }

    /**
     * Equals the toScene name the opener registered for this screen.
     */
    @Override
    public String getSceneString() {
        return getScreenName();
    }

    @Override
    public void containScene(String sceneName) {
        if (!containedScenes.contains(sceneName)) {
            containedScenes.add(sceneName);
        }
    }

    @Override
    public void releaseScene(String sceneName) {
        containedScenes.remove(sceneName);
    }

    @Override
    public boolean hasContainScene() {
        return !containedScenes.isEmpty();
    }

    @Override
    public String getContainedScenes() {
        return String.join(",", containedScenes);
    }
    // endregion

    // region Banner
    /**
     * Called once the layout is set: sizes the banner for the ad SDK, places the ad background
     * and shows or hides the banner.
     */
    protected void prepareBannerAdView() {
        shouldShowAds = FeatureAvailabilityHelper.shouldShowAds();

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int widthDp = (int) (displayMetrics.widthPixels / displayMetrics.density);
        int heightDp = (int) (getResources().getDimension(R.dimen.bannerHeight) / displayMetrics.density);
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscape) {
            KaAdMobManager.initBannerSizeLandscape(this, widthDp, heightDp);
        } else {
            KaAdMobManager.initBannerSizePortrait(this, widthDp, heightDp);
        }
        KaAdMobManager.setShouldUseLandscapeBanner(isLandscape);

        configBannerAdPosition();

        if (shouldShowAds) {
            showBannerAd();
        } else {
            hideBannerAd();
        }
    }

    /**
     * Called from each onResume: the banner follows a purchase made meanwhile and reports this
     * screen as its source.
     */
    protected void setupOnResumeAds() {
        shouldShowAds = FeatureAvailabilityHelper.shouldShowAds();
        BannerAdManager.setBannerAdManagerSource(getScreenName());

        if (shouldShowAds && bannerShowing) {
            showBannerAd();
        } else if (!shouldShowAds) {
            hideBannerAd();
        }
    }

    /**
     * Picks the ad background for the configured placement and hides the other one.
     */
    protected void configBannerAdPosition() {
        View topBackground = findViewById(R.id.TopADsBackground);
        View bottomBackground = findViewById(R.id.BottomADsBackground);

        if (BannerPlacementProvider.isTopBannerPlacement()) {
            adsBackground = topBackground;
            if (bottomBackground != null) {
                bottomBackground.setVisibility(View.GONE);
            }
            setAllBottomAdTopLine(0);
        } else {
            adsBackground = bottomBackground;
            if (topBackground != null) {
                topBackground.setVisibility(View.GONE);
            }
            setAllTopAdBottomLine(0);
        }
    }

    public boolean isBannerAdEnabled() {
        return shouldShowAds && bannerShowing;
    }

    public void showBannerAd() {
        shouldShowAds = FeatureAvailabilityHelper.shouldShowAds();
        if (!shouldShowAds) {
            hideBannerAd();
            return;
        }

        // The placement is chosen once; a screen may ask for the banner before preparing it.
        if (adsBackground == null) {
            configBannerAdPosition();
        }

        bannerShowing = true;
        setBannerFragmentsShowing(true);

        BannerAdManager.setBannerAdManagerListener(this);
        BannerAdManager.setBannerAdManagerSource(getScreenName());
        ConstraintLayout container = getBannerContainer();
        if (container != null && KaAdsManagerInstance.getInstance().getKaAdsManager() != null) {
            BannerAdManager.showBannerAd(this, container);
        }

        showBannerOnDefault();
        onShowBanner();
    }

    public void hideBannerAd() {
        bannerShowing = false;
        setBannerFragmentsShowing(false);
        if (adsBackground != null) {
            adsBackground.setVisibility(View.GONE);
        }
        if (KaAdsManagerInstance.getInstance().getKaAdsManager() != null) {
            BannerAdManager.getInstance().stopBannerRefresh();
        }

        setAllBottomAdTopLine(0);
        setAllTopAdBottomLine(0);
        removeExcessiveSpaceOnTop();

        EagerEventDispatcher.dispatch(new BannerAdStatusUpdateEvent(false));
        onHideBannerAd();
    }

    protected void onShowBanner() {

    }

    protected void onHideBannerAd() {

    }

    /**
     * Places the banner where the configured placement says.
     */
    protected void showBannerOnDefault() {
        if (BannerPlacementProvider.isTopBannerPlacement()) {
            showBannerOnTop();
        } else {
            showBannerOnBottom();
        }
    }

    protected void showBannerOnTop() {
        if (adsBackground != null) {
            adsBackground.setVisibility(View.VISIBLE);
        }
        setAllBottomAdTopLine(0);
        setAllTopAdBottomLine((int) getResources().getDimension(R.dimen.bannerHeight));
        EagerEventDispatcher.dispatch(new BannerAdStatusUpdateEvent(true));
    }

    protected void showBannerOnBottom() {
        if (adsBackground != null) {
            adsBackground.setVisibility(View.VISIBLE);
        }
        setAllTopAdBottomLine(0);
        setAllBottomAdTopLine((int) getResources().getDimension(R.dimen.bannerHeight));
        removeExcessiveSpaceOnTop();
        EagerEventDispatcher.dispatch(new BannerAdStatusUpdateEvent(true));
    }

    /**
     * Gives back the space a top banner took.
     */
    protected void removeExcessiveSpaceOnTop() {
        setAllTopAdBottomLine(0);
    }

    /**
     * Moves the line above the bottom banner to heightPixel from the bottom, here and in every
     * registered fragment.
     */
    protected void setAllBottomAdTopLine(int heightPixel) {
        bottomAdHeight = heightPixel;
        Guideline line = findViewById(R.id.bottomAdsBackgroundTopLine);
        if (line != null) {
            line.setGuidelineEnd(heightPixel);
        }
        for (SolitaireBaseFragment fragment : getFragmentsWithAds()) {
            fragment.setBottomAdsTopLineEndHeight(heightPixel);
        }
    }

    /**
     * Moves the line below the top banner to heightPixel from the top, here and in every
     * registered fragment.
     */
    protected void setAllTopAdBottomLine(int heightPixel) {
        topAdHeight = heightPixel;
        Guideline line = findViewById(R.id.topAdsBackgroundBottomLine);
        if (line != null) {
            line.setGuidelineBegin(heightPixel);
        }
        for (SolitaireBaseFragment fragment : getFragmentsWithAds()) {
            fragment.setTopAdsBottomLineBeginHeight(heightPixel);
        }
    }

    /**
     * The fragment follows the banner from now on, starting with the current heights.
     */
    public void registerFragmentWithAds(SolitaireBaseFragment fragment) {
        for (SolitaireBaseFragment registered : getFragmentsWithAds()) {
            if (registered == fragment) {
                return;
            }
        }
        fragmentsWithAds.add(new WeakReference<>(fragment));
        fragment.setTopAdsBottomLineBeginHeight(topAdHeight);
        fragment.setBottomAdsTopLineEndHeight(bottomAdHeight);
    }

    /**
     * Live registered fragments; the ones that are gone are dropped.
     */
    private List<SolitaireBaseFragment> getFragmentsWithAds() {
        List<SolitaireBaseFragment> fragments = new Vector<>();
        Iterator<WeakReference<SolitaireBaseFragment>> iterator = fragmentsWithAds.iterator();
        while (iterator.hasNext()) {
            SolitaireBaseFragment fragment = iterator.next().get();
            if (fragment == null || fragment.isRemoving() || fragment.isDetached()) {
                iterator.remove();
            } else {
                fragments.add(fragment);
            }
        }
        return fragments;
    }

    /**
     * Keeps the banner above views added later to the base layout (e.g. the tutorial guide).
     */
    public void bringBannerFragmentsToFront() {
        if (adsBackground != null) {
            adsBackground.bringToFront();
        }
        for (BannerAdsHolderFragment bannerFragment : getBannerFragments()) {
            View holder = findViewById(bannerFragment.getId());
            if (holder != null) {
                holder.bringToFront();
            }
        }
    }

    /**
     * A banner fragment shows and hides the view that holds it in the layout (its container).
     */
    private void setBannerFragmentsShowing(boolean showing) {
        for (BannerAdsHolderFragment bannerFragment : getBannerFragments()) {
            View holder = findViewById(bannerFragment.getId());
            bannerFragment.setLayout(holder != null ? holder : bannerFragment.getView());
            if (showing) {
                bannerFragment.showBannerAds();
            } else {
                bannerFragment.hideBannerAds();
            }
        }
    }

    private List<BannerAdsHolderFragment> getBannerFragments() {
        List<BannerAdsHolderFragment> bannerFragments = new Vector<>();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BannerAdsHolderFragment) {
                bannerFragments.add((BannerAdsHolderFragment) fragment);
            }
        }
        return bannerFragments;
    }

    /**
     * The ad SDK lays its banner out in a ConstraintLayout: the bottom banner view of the layout,
     * else the view of a banner fragment.
     */
    @Nullable
    private ConstraintLayout getBannerContainer() {
        View view = findViewById(R.id.adsBannerViewFragmentBottom);
        if (view instanceof ConstraintLayout) {
            return (ConstraintLayout) view;
        }
        for (BannerAdsHolderFragment bannerFragment : getBannerFragments()) {
            if (bannerFragment.getView() instanceof ConstraintLayout) {
                return (ConstraintLayout) bannerFragment.getView();
            }
        }
        return null;
    }

    @Override
    public void didPresentBannerAd(BannerAd bannerAd) {
        Log.d(TAG, "didPresentBannerAd " + getScreenName());
    }

    @Override
    public void didFailToPresentBannerAd(BannerAd bannerAd) {
        Log.d(TAG, "didFailToPresentBannerAd " + getScreenName());
    }

    @Override
    public boolean isBannerRequestAvailable() {
        return !isFinishing() && !hasDestroyed() && isBannerAdEnabled();
    }

    @Override
    public boolean isBannerShowAvailable() {
        return isBannerRequestAvailable();
    }
    // endregion
}
