/*
 * Shows the daily-challenge screen as a month calendar, either for the current month or the one
 * before it, and starts a daily Klondike game for the chosen day. onCreateView and updateScreen
 * pick the page from DailyChallengeManager's calendar month. Each page builds a Calendar task on a
 * thread pool, and its completion callback then applies the day colours, finished marks, click
 * handling, progress bar and trophy thresholds. The play button either starts a free game or first
 * opens PlayOldDailyPopupFragment, whose ad callbacks come back to this fragment. Ad-height
 * callbacks shift layout guidelines so the banners don't cover content.
 */
package com.alvolor.solitaireandroid.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;

import com.alvolor.sharedlibs.event.EagerEventDispatcher;
import com.alvolor.sharedlibs.event.EventListener;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.ads.applovinmax.constants.GuideLineConstants;
import com.alvolor.solitaireandroid.events.BannerAdStatusUpdateEvent;
import com.alvolor.solitaireandroid.events.OnClickNewGameEvent;
import com.alvolor.solitaireandroid.gameplay.GamePlayMode;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayUIHelper;
import com.alvolor.solitaireandroid.system.DailyChallengeManager;
import com.alvolor.solitaireandroid.system.ResourceManager;
import com.alvolor.solitaireandroid.system.SoundManager;
import com.alvolor.solitaireandroid.system.TransitionManager;
import com.alvolor.solitaireandroid.tools.GrayOutTool;
import com.alvolor.solitaireandroid.ui.activity.LeaderboardActivity;
import com.alvolor.solitaireandroid.ui.activity.TrophyRoomActivity;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseFragment;
import com.alvolor.solitaireandroid.ui.customView.ScalableTextView;
import com.alvolor.solitaireandroid.ui.fragment.calendar.Calendar;

import java.util.GregorianCalendar;

/**
 * Fragment that acts as the listener for the old-daily popup and for banner ad status events. It
 * holds the running Calendar task so that a page switch or view teardown can cancel it.
 */
public class DailyChallengeFragment extends SolitaireBaseFragment
        implements PlayOldDailyPopupFragment.PlayOldDailyPopupListener, EventListener<BannerAdStatusUpdateEvent> {

    /**
     * Mode passed in through setGameMode, kept across recreation through onSaveInstanceState.
     */
    private int currentMode;

    /**
     * Set once an ad has been attempted from the popup. Because it is saved and restored,
     * onViewCreated can still start the ad-rewarded game after the fragment is recreated.
     */
    private boolean watchedAd;

    private View dailyChallengeView;
    private ImageView currentStateIcon;
    private ImageView monthThemeBackground;
    private Calendar calendar;

    /**
     * Guidelines are looked up at the end of onCreateView. The ad-height callbacks check them for
     * null because they may run before then.
     */
    private Guideline headerBottomLine;
    private Guideline titleBottomLine;
    private Guideline playTopLine;

    /**
     * Makes the first onResume after onCreateView skip updateScreen, since onCreateView has
     * already built the page.
     */
    private boolean isViewJustCreated;

    private TextView currentDate;

    @Override
    public String getScreenName() {
        return "DailyChallengeFragment";
    }

    /**
     * Encodes the current date as year*100 + one-based month, where month 12 of year Y gives
     * Y*100+12, and compares it with getFirstLaunchTime as plain integers. True only when the
     * current value is strictly greater, which decides whether the previous-month button may stay
     * visible.
     */
    private boolean checkNeedShowLastMonth() {
        final int firstLaunchTime = DailyChallengeManager.getInstance().getFirstLaunchTime();
        final java.util.Calendar cal = new GregorianCalendar();
        final int currentTime = cal.get(java.util.Calendar.YEAR) * 100 + (cal.get(java.util.Calendar.MONTH) + 1);
        return  currentTime > firstLaunchTime;
    }

    private String getSerializedMonth(int month) {
        try {
            // Month is one-based, so 1 reads index 0 of the month name array. A trailing space is
            // appended to the name.
            return getResources().getStringArray(R.array.string_array_month)[month - 1] + " ";
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Throwable ignored) {
        }
        // Reached when resources can't be read (for example, when the fragment is not attached) or
        // any other Throwable occurs, so the label falls back to the empty prefix.
        return "";
    }

    private void initView(View view) {
        currentDate = view.findViewById(R.id.selectedDate);
        currentStateIcon = view.findViewById(R.id.trophyIcon);
        currentDate = view.findViewById(R.id.selectedDate);
        monthThemeBackground = view.findViewById(R.id.dailyChallengeThemeBackground);
    }

    private void onClickClose() {
        SoundManager.playPopup();
        TransitionManager.getInstance().fragmentDispose(getFragmentManager(), this);
    }

    /**
     * Opens the leaderboard with the daily-challenge tab forced through the intent extra, then
     * disposes this fragment.
     */
    private void onClickLeaderboard() {
        Intent intent = new Intent(GamePlayManager.getInstance().getMainActivity(), LeaderboardActivity.class);
        intent.putExtra("force_show_daily_challenge", true);

        TransitionManager.getInstance().activityTransition(GamePlayManager.getInstance().getMainActivity(),
                this,
                "LeaderboardScreen",
                intent);

        TransitionManager.getInstance().fragmentDispose(getFragmentManager(), this);
        SoundManager.playPopup();
    }

    private void onClickLeft() {
        // The left button is visible only on the current-month page, so it switches to the
        // previous month.
        showLastMonthPage(getView());
    }

    /**
     * Marks the daily challenge as running and updates the playing date before the new-game event
     * is dispatched, so game setup sees daily-challenge state. isFreePlay is true for the direct
     * play path and false after a rewarded ad.
     */
    private void onClickPlay(boolean isFreePlay) {
        DailyChallengeManager.getInstance().setDuringDailyChallenge(true);
        DailyChallengeManager.getInstance().updatePlayingDate(true);

        GamePlayManager.getInstance().changeGamePlayMode(GamePlayMode.Klondike);
        EagerEventDispatcher.dispatch(new OnClickNewGameEvent(isFreePlay));
        TransitionManager.getInstance().fragmentDispose(getFragmentManager(), this);
        // set threshold tier
        DailyChallengeManager.getInstance().setThresholdTier(calendar.getDayOfMonth());
    }

    private void onClickRight() {
        showCurrentMonthPage(getView());
    }

    /**
     * Installs the day-tap handler for the current page. On the current month, taps on days after
     * today are ignored; on the previous month, every day up to 31 is accepted.
     */
    private void setCalendarClickEvent(final boolean isLastMonth){
        Calendar.Event event = new Calendar.Event() {
            @Override
            public void run() {
                java.util.Calendar cal = new GregorianCalendar();
                int limit = isLastMonth ? 31:cal.get(java.util.Calendar.DAY_OF_MONTH);
                // setDateFinish resets the label to today's day, so setClickdate must run after it
                // to show the tapped day instead.
                if (this.date <= limit) {
                    setCalendarColor(this.date, isLastMonth);
                    setDateFinish();
                    DailyChallengeManager.getInstance().setSelectedIndexDate(this.date);
                    setClickdate(this.date);
                }
            }
        };
        calendar.setClickCallBack(event);
    }

    // Date color states: 1 selected, 2 played, 0 playable, 3 beyond today
    private void setCalendarColor(int selectedDate , boolean isLastMonth) {
        java.util.Calendar cal = new GregorianCalendar();
        int limit = isLastMonth ? 31:cal.get(java.util.Calendar.DAY_OF_MONTH);
        for (int i = 1; i <= calendar.getDayOfMonth(); i++) {
            if (i <= limit) {
                if (i == selectedDate) {
                    calendar.setDateColor(i, 1);
                    // Also records the selected day in the manager, so a colour refresh keeps the
                    // manager's selection in step with the highlighted cell.
                    DailyChallengeManager.getInstance().setSelectedIndexDate(i);
                } else if (DailyChallengeManager.getInstance().isDatePlayed(i)){
                    calendar.setDateColor(i, 2);
                }else {
                    calendar.setDateColor(i, 0);
                }
            } else {
                calendar.setDateColor(i, 3);
            }
        }
    }

    /**
     * Builds the label from the calendar's month name and the ordinal day, e.g. month 3, day 22
     * gives the March name followed by "22nd".
     */
    private void setClickdate(int selectedDate) {
        int month = calendar.getMonth();
        currentDate.setText(getSerializedMonth(month) + " " + getSerializedDate(selectedDate));
    }

    /**
     * Pushes each day's played flag and play state into the calendar cells for every day of the
     * displayed month.
     */
    private void setDateFinish() {
        for (int i = 1; i <= calendar.getDayOfMonth(); i++) {
            boolean isClicked = DailyChallengeManager.getInstance().isDatePlayed(i);
            int trophyValue = DailyChallengeManager.getInstance().getPlayState(i);
            calendar.setFinish(i, isClicked, trophyValue);
        }
        // Always sets the label to today's day of the current real month. Callers that show a
        // different day call setClickdate afterwards.
        setClickdate(new GregorianCalendar().get(java.util.Calendar.DAY_OF_MONTH));
    }

    private void setMonthThemeBackground(int month){
        // Only month 10 shows a themed background drawable. Every other value, including ones
        // outside 1–12, hides the image view.
        switch (month) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                monthThemeBackground.setVisibility(View.INVISIBLE);
                break;
            case 10:
                monthThemeBackground.setVisibility(View.VISIBLE);
                // Loaded with the NoCache category, so the drawable isn't kept by
                // ResourceManager's cache.
                Drawable background = ResourceManager.getInstance().getCardSizeDrawable(ResourceManager.Category.NoCache, R.drawable.bg_daily_challenge_halloween);
                monthThemeBackground.setBackground(background);
                break;
            default:
                monthThemeBackground.setVisibility(View.INVISIBLE);
                break;
        }
    }

    private void setPopupButtonEvent(final View view){
        //PlayButton
        view.findViewById(R.id.playButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flags an attempt at playing a previous-month date before either branch runs.
                DailyChallengeManager.getInstance().setAttemptPlayPreviousMonth(true);
                // When the manager asks for the rewarded-video popup, the popup gets this fragment
                // as its listener and reports back through onWatchAdAttempt and onWatchAdSuccess.
                // Otherwise the game starts right away as free play.
                if (DailyChallengeManager.getInstance().checkShowRvPopup()) {
                    SolitaireBaseFragment popup = new PlayOldDailyPopupFragment(DailyChallengeFragment.this)
                            .setHasOverlay(true);
                    // The popup goes into popup_frame with an overlay, using the forced transition
                    // path.
                    TransitionManager.getInstance().force().fragmentTransition(getActivity(), DailyChallengeFragment.this, R.id.popup_frame, popup, true, true);
                    SoundManager.playPopup();
                }else{
                    onClickPlay(true);
                }
            }
        });

        //CloseButton
        view.findViewById(R.id.closeButton).setOnClickListener(v -> onClickClose());

        //InfoButton
        view.findViewById(R.id.info_button).setOnClickListener(v -> GamePlayManager.getInstance().getCurrentGamePlayHandler().showHowToPlayPopup());
        GrayOutTool.setOnTouchGrayOutEvent(view.findViewById(R.id.info_button));

        //LeaderboardButton
        view.findViewById(R.id.leaderboard_button).setOnClickListener(v -> onClickLeaderboard());
        GrayOutTool.setOnTouchGrayOutEvent(view.findViewById(R.id.leaderboard_button));

        //TrophyIcon
        currentStateIcon.setOnClickListener(v -> {
            // The trophy icon opens the trophy room activity.
            TransitionManager.getInstance().activityTransition(GamePlayManager.getInstance().getMainActivity(), this, TrophyRoomActivity.class, "TrophyRoomScreen");
            SoundManager.playPopup();
        });
        GrayOutTool.setOnTouchGrayOutEvent(currentStateIcon);

        //LeftButton
        view.findViewById(R.id.left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                onClickLeft();
            }
        });

        //RightButton
        view.findViewById(R.id.right_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                onClickRight();
            }
        });
    }

    /**
     * Caps the bar at the displayed month's length. For a 31-day month with 35 wins, max is 31 and
     * progress is 31.
     */
    private void setProgressBar(View root) {
        ProgressBar bar = root.findViewById(R.id.expProgressBar);
        int daysPerMonth = calendar.getDayOfMonth();
        int winCount = DailyChallengeManager.getInstance().getWinCount();
        int progress = winCount > daysPerMonth ? daysPerMonth : winCount;
        bar.setMax(daysPerMonth);
        bar.setProgress(progress);
    }

    /**
     * Trophy thresholds follow the month length: bronze is days-20, silver is days-10, and gold is
     * all days. A 30-day month gives 10/20/30, and a 31-day month gives 11/21/31. Star images come
     * from the manager per month and rank.
     */
    private void setProgressValue(View root) {
        ScalableTextView bronze = root.findViewById(R.id.tenTrophyValue);
        ScalableTextView silver = root.findViewById(R.id.twentyTrophyValue);
        ScalableTextView gold = root.findViewById(R.id.thirtyTrophyValue);
        ImageView bronzeStar = root.findViewById(R.id.tenStar);
        ImageView silverStar = root.findViewById(R.id.twentyStar);
        ImageView goldStar = root.findViewById(R.id.thirtyStar);
        bronzeStar.setImageDrawable(DailyChallengeManager.getInstance().getTrophyDrawable(calendar.getMonth(), DailyChallengeManager.TrophyRank.BRONZE));
        silverStar.setImageDrawable(DailyChallengeManager.getInstance().getTrophyDrawable(calendar.getMonth(), DailyChallengeManager.TrophyRank.SILVER));
        goldStar.setImageDrawable(DailyChallengeManager.getInstance().getTrophyDrawable(calendar.getMonth(), DailyChallengeManager.TrophyRank.GOLD));
        bronze.setText(String.valueOf(calendar.getDayOfMonth() - 20));
        silver.setText(String.valueOf(calendar.getDayOfMonth() - 10));
        gold.setText(String.valueOf(calendar.getDayOfMonth()));
    }

    /**
     * Shows the current month with only the left button visible, highlighting today and allowing
     * taps up to today.
     */
    private void showCurrentMonthPage(View root) {
        // The calendar task runs on a thread pool. The previous task is cancelled and dropped
        // before the container is cleared so it cannot keep filling a page that has been replaced.
        if (calendar != null) {
            calendar.cancel(true);
            calendar = null;
        }
        LinearLayout container = root.findViewById(R.id.calendarContainer);
        container.removeAllViews();
        root.findViewById(R.id.left_button).setVisibility(View.VISIBLE);
        root.findViewById(R.id.right_button).setVisibility(View.GONE);

        java.util.Calendar cal = new GregorianCalendar();
        final int year = cal.get(java.util.Calendar.YEAR);
        final int month = cal.get(java.util.Calendar.MONTH) + 1;
        final int day = cal.get(java.util.Calendar.DAY_OF_MONTH);
        // The selected month is stored before the task starts, so the manager already knows it
        // while the page is built and the callback reads played states.
        DailyChallengeManager.getInstance().setSelectedMonth(month);
        // Colouring, finish marks and progress all read calendar cells and the day count, so they
        // wait for this callback after the Calendar task has built the page.
        Runnable completionCallback = () -> {
            setCalendarColor(day, false);
            setDateFinish();
            setCalendarClickEvent(false);
            setProgressBar(root);
            setProgressValue(root);
        };
        setMonthThemeBackground(month);
        calendar = new Calendar(getActivity(), container, year, month, completionCallback);
        // Runs on the shared thread pool rather than the default serial executor. The single
        // empty-string argument is the task parameter.
        calendar.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * Shows the previous month with only the right button visible, resets the selection to day 1,
     * and allows taps on every day.
     */
    private void showLastMonthPage(View root) {
        if (calendar != null) {
            calendar.cancel(true);
            calendar = null;
        }
        LinearLayout container = root.findViewById(R.id.calendarContainer);
        container.removeAllViews();
        DailyChallengeManager.getInstance().setSelectedIndexDate(1);
        root.findViewById(R.id.left_button).setVisibility(View.GONE);
        root.findViewById(R.id.right_button).setVisibility(View.VISIBLE);

        java.util.Calendar cal = new GregorianCalendar();
        int year = cal.get(java.util.Calendar.YEAR);
        // Calendar.MONTH is zero-based, so reading it without adding 1 gives the previous month as
        // a one-based number. For example, when the current month is March, MONTH is 2, which
        // means February.
        int month = cal.get(java.util.Calendar.MONTH);
        // In January MONTH is 0, so the page wraps to December of the year before.
        if (month == 0) {
            year -= 1;
            month = 12;
        }

        setMonthThemeBackground(month);
        DailyChallengeManager.getInstance().setSelectedMonth(month);

        Runnable completionCallback = () -> {
            setCalendarColor(1, true);
            setDateFinish();
            // Comes after setDateFinish, which would otherwise leave today's day in the label, so
            // the page shows day 1 to match the selection.
            setClickdate(1);
            setCalendarClickEvent(true);
            setProgressBar(root);
            setProgressValue(root);
        };

        calendar = new Calendar(getActivity(), container, year, month, completionCallback);
        calendar.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * Fills the lifetime trophy and ribbon counters from DailyChallengeManager.
     */
    private void showTrophyAmount(View root) {
        TextView gold = root.findViewById(R.id.count_gold);
        TextView silver = root.findViewById(R.id.count_silver);
        TextView bronze = root.findViewById(R.id.count_bronze);
        TextView ribbon = root.findViewById(R.id.count_ribbon);
        gold.setText(String.valueOf(DailyChallengeManager.getInstance().getTrophyGold()));
        silver.setText(String.valueOf(DailyChallengeManager.getInstance().getTrophySilver()));
        bronze.setText(String.valueOf(DailyChallengeManager.getInstance().getTrophyBronze()));
        ribbon.setText(String.valueOf(DailyChallengeManager.getInstance().getRibbonAmount()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isViewJustCreated = true;
        // update last save(current saved playing time)
        DailyChallengeManager.getInstance().updateSaveDate();

        // Restores the mode and the ad-watched flag saved in onSaveInstanceState, so onViewCreated
        // can resume a rewarded game.
        if (savedInstanceState != null) {
            currentMode = savedInstanceState.getInt("currentMode");
            watchedAd = savedInstanceState.getBoolean("watchedAd");
        }

        View view = inflater.inflate(R.layout.fragment_daily_challenge, container, false);
        dailyChallengeView = view;
        initView(view);

        int calendarMonth =  DailyChallengeManager.getInstance().getCalendarMonth();
        // A stored calendar month of 0 or one equal to the current month opens the current-month
        // page. Any other value opens the previous-month page.
        if(calendarMonth == DailyChallengeManager.getInstance().getCurrentMonth() || calendarMonth == 0){
            showCurrentMonthPage(view);
        }else{
            showLastMonthPage(view);
        }

        // Runs after the page is built because showCurrentMonthPage makes the left button visible.
        // This hides it when checkNeedShowLastMonth finds no earlier month to show.
        if (!checkNeedShowLastMonth()) {
            dailyChallengeView.findViewById(R.id.left_button).setVisibility(View.GONE);
        }

        showTrophyAmount(view);
        setPopupButtonEvent(view);

        headerBottomLine = (Guideline)view.findViewById(R.id.headerBottomLineFragment);
        titleBottomLine = (Guideline)view.findViewById(R.id.challengeTitleTextBottom);
        playTopLine = (Guideline)view.findViewById(R.id.guideline_playTop);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops a calendar task that is still running, so it doesn't fill views that have been
        // destroyed.
        calendar.cancel(true);

        // Pairs with the addListener call in onViewCreated.
        EagerEventDispatcher.removeListener(R.string.event_banner_ad_status_update, this);
    }

    @Override
    public void onEvent(@NonNull BannerAdStatusUpdateEvent event) {

    }

    @Override
    public void onResume() {
        super.onResume();

        // The first resume after view creation only clears the flag. Later resumes refresh the
        // save date and rebuild the page unless the manager blocks updates.
        if (isViewJustCreated) {
            isViewJustCreated = false;
            return;
        }
        // update last save(current saved playing time)
        DailyChallengeManager.getInstance().updateSaveDate();

        if (DailyChallengeManager.getInstance().isShouldBlockUpdateScreen()){
            return;
        }
        updateScreen();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same keys that onCreateView reads back.
        outState.putInt("currentMode", currentMode);
        outState.putBoolean("watchedAd", watchedAd);
    }

    @Override
    protected void onSetBottomAdsTopLineEndHeight(int height) {
        super.onSetBottomAdsTopLineEndHeight(height);

        // Turns the bottom ad height in pixels into a screen fraction. In landscape that fraction
        // is taken off the play area's top guideline percent.
        float adFactor = GuideLineConstants.getPixelRatioByScreenSize(getContext(), height);
        if (GamePlayUIHelper.isLandscapeMode()) {
            if (playTopLine != null) {
                float playTopLineFactor = GuideLineConstants.LANDSCAPE_DAILY_CHALLENGE_PLAY_TOP_LINE - adFactor;
                playTopLine.setGuidelinePercent(playTopLineFactor);
            }
        }
    }

    @Override
    protected void onSetTopAdsBottomLineEndHeight(int height) {
        super.onSetTopAdsBottomLineEndHeight(height);

        // Returns before the guidelines are looked up in onCreateView. Otherwise, in portrait
        // layout, the ad fraction is added to the header and title guideline percents to push them
        // below the top banner.
        if (headerBottomLine == null || titleBottomLine == null) {
            return;
        }

        float adFactor = GuideLineConstants.getPixelRatioByScreenSize(getContext(), height);

        float headerFactor = GuideLineConstants.PORTRAIT_DAILY_CHALLENGE_HEADER_BOTTOM_LINE + adFactor;
        headerBottomLine.setGuidelinePercent(headerFactor);

        float titleFactor = GuideLineConstants.PORTRAIT_DAILY_CHALLENGE_TITLE_BOTTOM_LINE + adFactor;
        titleBottomLine.setGuidelinePercent(titleFactor);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A true flag restored from saved state replays the ad-success path, which starts the
        // non-free game.
        if(watchedAd) {
            onWatchAdSuccess();
        }

        DailyChallengeManager dailyChallengeManager = DailyChallengeManager.getInstance();
        // Shows the how-to-play popup only on the first entry, then records that entry so it isn't
        // shown again.
        if (!dailyChallengeManager.hasFirstEnterDailyChallenge()) {
            GamePlayManager.getInstance().getCurrentGamePlayHandler().showHowToPlayPopup();
            dailyChallengeManager.setFirstEnterDailyChallenge();
        }

        EagerEventDispatcher.addListener(R.string.event_banner_ad_status_update, this);
    }

    /**
     * Returns this so calls can be chained while the fragment is being built.
     */
    public DailyChallengeFragment setGameMode(int mode){
        currentMode = mode;
        return this;
    }

    @Override
    public void onWatchAdAttempt() {
        watchedAd = true;
    }

    @Override
    public void onWatchAdSuccess() {
        // Runs onClickPlay on the UI thread because it disposes the fragment and dispatches UI
        // events. Nothing happens when the fragment has no activity.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> onClickPlay(false));
        }
    }

    public String getSerializedDate(int date) {
        // 11, 12 and 13 take "th" even though they end in 1–3. Other days use the last digit, so
        // 21 gives "21st", 22 gives "22nd", 23 gives "23rd" and 24 gives "24th".
        if (date >= 11 && date <= 13) {
            return date + "th";
        }
        switch (date % 10) {
            case 1: return date + "st";
            case 2: return date + "nd";
            case 3: return date + "rd";
            default: return date + "th";
        }
    }

    /**
     * Rebuilds the page on resume with the same month choice and left-button rule as onCreateView,
     * but on the stored root view.
     */
    private void updateScreen(){

        int calendarMonth =  DailyChallengeManager.getInstance().getCalendarMonth();
        if(calendarMonth == DailyChallengeManager.getInstance().getCurrentMonth() || calendarMonth == 0){
            showCurrentMonthPage(dailyChallengeView);
        }else{
            showLastMonthPage(dailyChallengeView);
        }

        if (!checkNeedShowLastMonth()) {
            dailyChallengeView.findViewById(R.id.left_button).setVisibility(View.GONE);
        }
    }
}
