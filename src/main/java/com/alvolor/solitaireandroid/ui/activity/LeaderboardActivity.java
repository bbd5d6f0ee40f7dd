/*
 * Shows a leaderboard either for the daily challenge, with arrow buttons to step between days, or
 * for the current game's seed or mode, with radio buttons choosing the ranking type. Each fetch
 * goes to KaLeaderboardManager with a new LeaderboardCompletion. Its first row fills the player
 * header and the other rows are cached in three parallel lists that feed LeaderBoardAdapter. The
 * cache, type, day offset and header values are kept across recreation through saved state, and
 * refreshList reloads a non-null cache instead of fetching again. initDate must run before any
 * fetch, because the dailyChallengeDate it sets decides which leaderboard is requested.
 */
package com.alvolor.solitaireandroid.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alvolor.sharedlibs.CompletionListener;
import com.alvolor.sharedlibs.event.EagerEventDispatcher;
import com.alvolor.sharedlibs.event.Event;
import com.alvolor.sharedlibs.event.EventListener;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.sharedlibs.utils.networkutil.NetworkAvailabilityHelper;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.adapters.LeaderBoardAdapter;
import com.alvolor.solitaireandroid.debug.GlobalDebugVariables;
import com.alvolor.solitaireandroid.gameApi.TimeApi;
import com.alvolor.solitaireandroid.gameplay.GamePlayMode;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayHandler;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;
import com.alvolor.solitaireandroid.gameplay.core.SeedType;
import com.alvolor.solitaireandroid.system.DailyChallengeManager;
import com.alvolor.solitaireandroid.system.FeatureManager;
import com.alvolor.solitaireandroid.system.HowToWinStepManager;
import com.alvolor.solitaireandroid.system.KaService.KaLeaderboard.KaLeaderboardManager;
import com.alvolor.solitaireandroid.system.PreMadeManager;
import com.alvolor.solitaireandroid.system.SettingManager;
import com.alvolor.solitaireandroid.system.SoundManager;
import com.alvolor.solitaireandroid.system.TimeManager;
import com.alvolor.solitaireandroid.system.UserDataManager;
import com.alvolor.solitaireandroid.system.analytics.AnalyticsManager;
import com.alvolor.solitaireandroid.system.config.ConfigManager;
import com.alvolor.solitaireandroid.tools.FeatureAvailabilityHelper;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class LeaderboardActivity extends SolitaireBaseActivity implements EventListener {
    /**
     * Intent extra key. When it is true, the screen acts as a daily challenge leaderboard even if
     * DailyChallengeManager reports no daily challenge is being played.
     */
    public static final String FORCE_SHOW_DAILY_CHALLENGE = "force_show_daily_challenge";
    /**
     * Number of rows left above the player's own row when the list scrolls to it.
     */
    private final static int NUMBER_OF_PLAYER_SHOWN = 4;
    /**
     * Used only to give placeholder rows the rank LEADERBOARD_LENGTH + 1, which is 501.
     */
    private final static int LEADERBOARD_LENGTH = 500;
    boolean forceShowDailyChallenge = false;
    /**
     * Days relative to today: 0 is today and negative values are past days. The right arrow never
     * moves it above 0.
     */
    int targetDateOffset = 0;
    /**
     * Play date passed to the daily leaderboard request, or -1 when no daily challenge is shown.
     * The value -1 sends initPlayerData to the seed or mode leaderboard instead.
     */
    int dailyChallengeDate = -1;
    /**
     * Index of the player's own row within the cached lists, which leave out the header row. -1
     * means the player is not in the list.
     */
    int playerIndex = -1;

    RadioButton fastestTimeButton;
    RadioButton fewestMoveButton;
    RadioButton firstPlayButton;
    RadioButton bestScoreButton;

    TextView stateText;
    ProgressBar loadingProgressBar;
    TextView playerRankText;
    TextView playerNameText;
    TextView playerScoreText;
    TextView currentDateText;

    ImageView rightButton;
    ImageView leftButton;

    /**
     * The three lists are filled in step, one entry per row. A null value means nothing is loaded,
     * and refreshList and onEvent use that to decide whether to fetch.
     */
    ArrayList<String> tempSavePlayerRank;
    ArrayList<String> tempSavePlayerName;
    ArrayList<String> tempSavePlayerScore;
    /**
     * Header values taken from row 0 of the last result. They are saved so reLoadPlayerList can
     * restore the header after recreation.
     */
    String currentPlayerScore;
    String currentPlayerRank;
    RadioButton[] listOfButton;
    /**
     * Completion of the newest request. It is deactivated when a newer one starts, and refreshList
     * uses it to report an offline state.
     */
    LeaderboardCompletion lastLeaderboardClick;
    private LeaderBoardAdapter adapter;
    KaLeaderboardManager.LeaderboardType currentType = KaLeaderboardManager.LeaderboardType.Score;

    @Override
    protected String getScreenName() {
        return "LeaderboardScreen";
    }

    @Override
    public ViewGroup getBaseLayout() {
        return findViewById(R.id.leaderboard_constraintLayout_base);
    }

    @Override
    public void onBackPressed() {
        // Logs the same "close" action as the close button, so both ways of leaving are counted.
        super.onBackPressed();
        AnalyticsManager.getInstance().logLeaderboardAction("close");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set values before calling onCreate()
        if (savedInstanceState != null) {
            // Every key read here matches a key written in onSaveInstanceState. currentType is
            // stored as its ordinal and mapped back through values().
            targetDateOffset = savedInstanceState.getInt("targetDateOffset");
            tempSavePlayerRank = savedInstanceState.getStringArrayList("tempSavePlayerRank");
            tempSavePlayerName = savedInstanceState.getStringArrayList("tempSavePlayerName");
            tempSavePlayerScore = savedInstanceState.getStringArrayList("tempSavePlayerScore");
            currentType = KaLeaderboardManager.LeaderboardType.values()[savedInstanceState.getInt("currentType")];
            playerIndex = savedInstanceState.getInt("playerIndex");
            currentPlayerScore = savedInstanceState.getString("currentPlayerScore");
            currentPlayerRank = savedInstanceState.getString("currentPlayerRank");
        } else {
            Calendar playingCalendar = DailyChallengeManager.getInstance().getPlayingCalendar();
            Date now = new Date();
            // Integer division truncates toward zero, so a playing calendar two and a half day
            // lengths behind now gives an offset of -2.
            targetDateOffset = (int) ((playingCalendar.getTimeInMillis() - now.getTime()) / TimeManager.MILLSECOND_PRE_DAY);
        }

        super.onCreate(savedInstanceState);

        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_leaderboard);

        // Read before initLayout, because isPlayingDailyChallenge depends on this flag while the
        // buttons and arrows are set up.
        forceShowDailyChallenge = getIntent().getBooleanExtra(FORCE_SHOW_DAILY_CHALLENGE, false);

        initLayout();

        // Sets dailyChallengeDate, which initOnClick (through showSeedLeaderboard) and the first
        // fetch both rely on.
        initDate(targetDateOffset);

        checkArrowImage();
        initOnClick();
        prepareBannerAdView();

        playerNameText.setText(UserDataManager.getInstance().getPlayerName());
        // Reusing the saved rows avoids a refetch after recreation. reLoadPlayerList() reads the
        // saved player rank for the header.
        if (tempSavePlayerName !=null && tempSavePlayerScore!=null && tempSavePlayerRank!=null){
            //load last list
            reLoadPlayerList();
        }else {
            refreshList();
        }
    }

    @Override
    protected void onPause() {
        // Removing the network listener here matches its registration in onResume, so events are
        // only handled while the screen is in the foreground.
        super.onPause();
        unregisterEventListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerEventListeners();
        // Can call refreshList, so a resumed screen with no cached rows starts a fetch.
        updateProgressBarVisibility();

        setupOnResumeAds();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Null lists can be stored. On restore they stay null and onCreate fetches again.
        savedInstanceState.putInt("targetDateOffset", targetDateOffset);
        savedInstanceState.putStringArrayList("tempSavePlayerRank", tempSavePlayerRank);
        savedInstanceState.putStringArrayList("tempSavePlayerName", tempSavePlayerName);
        savedInstanceState.putStringArrayList("tempSavePlayerScore", tempSavePlayerScore);
        savedInstanceState.putInt("currentType", currentType.ordinal());
        savedInstanceState.putInt("playerIndex", playerIndex);
        savedInstanceState.putString("currentPlayerScore", currentPlayerScore);
        savedInstanceState.putString("currentPlayerRank", currentPlayerRank);
    }

    /**
     * The buttons are listed in listOfButton so onSelect and setRadioButtonsEnabled can walk all
     * four of them.
     */
    private void initButton() {
        leftButton = findViewById(R.id.imageButtonLeft);
        rightButton = findViewById(R.id.imageButtonRight);

        fastestTimeButton = findViewById(R.id.fastestTimeButton);
        fewestMoveButton = findViewById(R.id.fewestMoveButton);
        firstPlayButton = findViewById(R.id.firstPlayButton);
        bestScoreButton = findViewById(R.id.bestScoreButton);
        listOfButton = new RadioButton[]{fastestTimeButton, fewestMoveButton, firstPlayButton, bestScoreButton};
        if (!isPlayingDailyChallenge()) {
            // The first-play ranking only applies to the daily challenge, so that button is hidden
            // otherwise.
            firstPlayButton.setVisibility(View.GONE);
        }
        findViewById(R.id.leaderboardCloseButton).setOnClickListener(
                view -> {
                    AnalyticsManager.getInstance().logLeaderboardAction("close");
                    SoundManager.playPopup();
                    finish();
                }
        );

        findViewById(R.id.leaderboardHowToWinButton).setOnClickListener(
                view -> {
                    AnalyticsManager.getInstance().logLeaderboardAction("how_to_win");
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("usingHowToWinKey", GamePlayMode.Klondike.getValue());
                    // FLAG_ACTIVITY_CLEAR_TOP brings back an existing MainActivity and finishes
                    // the activities above it, this one included.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    LeaderboardActivity.this.startActivity(intent);
                }
        );

        findViewById(R.id.leaderboardHowToWinCloseButton).setOnClickListener(
                view -> {
                    SoundManager.playPopup();
                    finish();
                }
        );
    }

    private void initLayout() {
        initText();
        initButton();
    }

    private void initText() {
        stateText = findViewById(R.id.stateText);
        loadingProgressBar = findViewById(R.id.loadingProgressBar);
        currentDateText = findViewById(R.id.leaderboardDateText);
        playerRankText = findViewById(R.id.playerRank);
        playerNameText = findViewById(R.id.playerName);
        playerScoreText = findViewById(R.id.playerScore);
    }

    /**
     * In daily challenge mode the arrows change the day. Otherwise they are hidden, and the date
     * text stays visible only to show the seed label when the seed leaderboard applies.
     */
    private void initOnClick() {
        if (isPlayingDailyChallenge()) {
            rightButton.setOnClickListener(view -> {
                // Stops at today: the offset only increases while it is negative.
                if (targetDateOffset < 0) {
                    targetDateOffset++;
                    checkArrowImage();
                    // Each arrow step runs the same order. The arrows are updated, initDate
                    // recomputes dailyChallengeDate for the new day, removeListText clears the
                    // cache, and refreshList then has to fetch.
                    initDate(targetDateOffset);
                    removeListText();
                    refreshList();
                }
            });
            leftButton.setOnClickListener(view -> {
                // There is no lower bound here. checkArrowImage hides this button once the offset
                // reaches the first-launch start day.
                targetDateOffset--;
                checkArrowImage();
                initDate(targetDateOffset);
                removeListText();
                refreshList();
            });
        } else {
            if (!showSeedLeaderboard()) {
                currentDateText.setVisibility(View.GONE);
            }
            rightButton.setVisibility(View.GONE);
            leftButton.setVisibility(View.GONE);
        }
        fastestTimeButton.setOnClickListener(v -> {
            currentType = KaLeaderboardManager.LeaderboardType.Time;
            onSelectLeaderboardButton(fastestTimeButton);
        });


        fewestMoveButton.setOnClickListener(v -> {
            currentType = KaLeaderboardManager.LeaderboardType.Move;
            onSelectLeaderboardButton(fewestMoveButton);
        });

        firstPlayButton.setOnClickListener(v -> {
            currentType = KaLeaderboardManager.LeaderboardType.FirstScore;
            onSelectLeaderboardButton(firstPlayButton);
        });

        bestScoreButton.setOnClickListener(v -> {
            currentType = KaLeaderboardManager.LeaderboardType.Score;
            onSelectLeaderboardButton(bestScoreButton);
        });
    }

    /**
     * Disables the radio buttons until the completion's onComplete or onFail turns them back on,
     * so only one type switch is in flight from the UI at a time.
     */
    public void onSelectLeaderboardButton(RadioButton element) {
        onSelect(element);
        setRadioButtonsEnabled(false);
        removeListText();
        refreshList();
    }

    private void setRadioButtonsEnabled(boolean enabled) {
        for (RadioButton button : listOfButton) {
            button.setEnabled(enabled);
        }
    }

    /**
     * Clearing the cache is required: with the lists still set, refreshList would redraw the old
     * rows instead of fetching the newly chosen day or type.
     */
    private void removeListText() {
        clearList();
        hideListView();
        showProgressBar();
        stateText.setText(R.string.leader_board_state);
    }

    private void clearList() {
        tempSavePlayerRank = null;
        tempSavePlayerName = null;
        tempSavePlayerScore = null;
    }

    /**
     * Keeps the four radio buttons mutually exclusive by checking only the chosen one.
     */
    private void onSelect(RadioButton element) {
        for (RadioButton b : listOfButton) {
            if (b == element) {
                b.setChecked(true);
            } else {
                b.setChecked(false);
            }
        }
    }

    /**
     * Inserts amount placeholder rows named "fake" with rank 501 and score 1. Each one goes in at
     * index 1, so row 0, the player header row, stays first.
     */
    private void fakePlayerMaker(List<KaLeaderboardManager.LeaderboardRow> rowArray, int amount) {
        //put amount of fake player in for loop
        for (int i = 0; i < amount; i++) {
            KaLeaderboardManager.LeaderboardRow fakeRow = new KaLeaderboardManager.LeaderboardRow();
            fakeRow.name = "fake";
            fakeRow.number = LEADERBOARD_LENGTH + 1;
            fakeRow.score = 1;
            fakeRow.isSelf = false;
            rowArray.add(1, fakeRow);
        }
    }

    private void hideListView() {
        ListView listView = findViewById(R.id.leaderBoardListView);
        if (listView == null) {
            return;
        }

        listView.setVisibility(View.GONE);
    }

    private void showListView() {
        ListView listView = findViewById(R.id.leaderBoardListView);
        if (listView == null) {
            return;
        }

        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Inflates three player_list rows, each stretched to full width with a layout weight of 1.0
     * and set invisible.
     */
    private void addEmptySpace() {
        for (int i = 0; i < 3; i++) {
            View playerInfo;
            playerInfo = LayoutInflater.from(this).inflate(R.layout.player_list, null);
            playerInfo.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
            playerInfo.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The first-launch value is read as year * 100 + month. The method returns true only when
     * today plus targetDateOffset is the 1st day of that year and month.
     */
    private boolean checkStartingDate() {
        int firstDate = DailyChallengeManager.getInstance().getFirstLaunchTime();
        int firstYear = firstDate / 100;
        int firstMonth = firstDate % 100;

        Date date = new Date();
        GregorianCalendar dc = new GregorianCalendar();
        dc.setTime(date);
        dc.add(GregorianCalendar.DATE, targetDateOffset);
        int year = dc.get(GregorianCalendar.YEAR);
        // Calendar months start at 0, so one is added to compare with the stored month number.
        int month = dc.get(GregorianCalendar.MONTH) + 1;
        int day = dc.get(GregorianCalendar.DAY_OF_MONTH);
        return firstYear == year && firstMonth == month && 1 == day;
    }

    /**
     * Hides the right arrow on today and the left arrow on the first-launch start day, which
     * limits how far the user can step each way.
     */
    private void checkArrowImage() {
        //if date is current date, hide right button
        if (targetDateOffset == 0) {
            rightButton.setVisibility(View.GONE);
        } else {
            //right
            rightButton.setVisibility(View.VISIBLE);
        }
        //if date is starting date, hide left button
        if (checkStartingDate()) {
            //left
            leftButton.setVisibility(View.GONE);
        } else {
            leftButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only one request's result is used. A new request makes the last completion inactive so a
     * late result cannot overwrite the new one.
     */
    private void initPlayerData(KaLeaderboardManager.LeaderboardType type, int date) {
        // A fresh completion per request lets the old one be marked inactive below, so its late
        // result is ignored.
        LeaderboardCompletion completion = new LeaderboardCompletion();
        if (lastLeaderboardClick != null) {
            lastLeaderboardClick.setActive(false);
        }
        // Nothing visible calls isLoading on this flag. onComplete and onFail reset it to false.
        completion.setLoading(true);
        lastLeaderboardClick = completion;
        //get leaderboard information
        completion.setType(type);
        // A daily challenge date always queries the Klondike daily board, whatever mode is
        // currently set.
        if (date != -1) {
            // Handle daily challenge
            KaLeaderboardManager.getInstance().getDailyLeaderboard(GamePlayMode.Klondike, date, type, completion);
        } else {
            // Handle seed leaderboard
            if (showSeedLeaderboard()) {
                String currentSeedString;
                long currentSeedNumber;
                GamePlayHandler currentGamePlayHandler = GamePlayManager.getInstance().getCurrentGamePlayHandler();
                // A pre-made deck is looked up by its deck id converted through convertSeedNumber
                // and labelled "Special #id". Any other seed is used as is and labelled "#seed".
                // initDate builds the same labels.
                if(currentGamePlayHandler.getSeedType() == SeedType.PreMade){
                    GamePlayMode currentGamePlayMode = SettingManager.getInstance().getCurrentGamePlayMode();
                    int deckId = PreMadeManager.getInstance().getDeckId(PreMadeManager.getInstance().getCurrentDeck(currentGamePlayMode));
                    currentSeedNumber = KaLeaderboardManager.convertSeedNumber(deckId);
                    currentSeedString = "Special #" + deckId;
                } else {
                    currentSeedNumber = currentGamePlayHandler.getCurrentSeed();
                    currentSeedString = "#" +currentGamePlayHandler.getCurrentSeed();
                }
                KaLeaderboardManager.getInstance().getSeedStageLeaderboard(SettingManager.getInstance().getCurrentGamePlayMode(),currentSeedNumber , type, completion);
                currentDateText.setText(currentSeedString);
            }else {
                // Neither a daily challenge nor a seed leaderboard applies, so the current mode's
                // daily board is requested with date -1.
                KaLeaderboardManager.getInstance().getDailyLeaderboard(SettingManager.getInstance().getCurrentGamePlayMode(), date, type, completion);
            }
        }
    }

    private boolean showSeedLeaderboard(){
        boolean shouldShowSeedLeaderboard;
        GamePlayHandler currentGamePlayHandler = GamePlayManager.getInstance().getCurrentGamePlayHandler();
        // All five checks must hold: no daily challenge date, the feature flag on, a non-random
        // seed, and a current seed in the range 0 up to but not including 523288.
        shouldShowSeedLeaderboard = dailyChallengeDate <= -1
                && FeatureManager.getInstance().isFeatureEnabled("gameSeedLeaderboard")
                && currentGamePlayHandler.getSeedType() != SeedType.Random
                && currentGamePlayHandler.getCurrentSeed() >= 0
                && currentGamePlayHandler.getCurrentSeed() < 523288L;
        return shouldShowSeedLeaderboard;
    }

    private void initDate(int dateOffset) {
        Date date = new Date();

        GregorianCalendar dc = new GregorianCalendar();
        dc.setTime(date);
        dc.add(GregorianCalendar.DATE, dateOffset);
        // Stores the offset so callers that pass a new value keep targetDateOffset in step with
        // the date shown.
        targetDateOffset = dateOffset;
        int year = dc.get(GregorianCalendar.YEAR);
        int month = dc.get(GregorianCalendar.MONTH) + 1;
        int day = dc.get(GregorianCalendar.DAY_OF_MONTH);

        if (isPlayingDailyChallenge()) {
            dailyChallengeDate = DailyChallengeManager.getInstance().getPlayDate(dc);
            // Shown as month/day/two-digit year with no zero padding, so a year whose value mod
            // 100 is 7 prints as "7".
            currentDateText.setText(Integer.toString(month) + "/" + day + "/" + Integer.toString(year % 100));
        } else {
            String seedText = "";
            // Resetting to -1 makes initPlayerData and showSeedLeaderboard treat this as a seed or
            // mode leaderboard.
            dailyChallengeDate = -1;
            GamePlayHandler currentGamePlayHandler = GamePlayManager.getInstance().getCurrentGamePlayHandler();
            if(currentGamePlayHandler.getSeedType() == SeedType.PreMade){
                GamePlayMode currentGamePlayMode = SettingManager.getInstance().getCurrentGamePlayMode();
                int deckId = PreMadeManager.getInstance().getDeckId(PreMadeManager.getInstance().getCurrentDeck(currentGamePlayMode));
                seedText = "Special #" + deckId;
            } else {
                seedText = "#" +currentGamePlayHandler.getCurrentSeed();
            }
            currentDateText.setText(seedText);
        }

        // The how-to-win check uses the same calendar, so on a past daily challenge it checks that
        // day's seed.
        checkHowToWinButton(dc);
    }

    private boolean isPlayingDailyChallenge() {
        return DailyChallengeManager.getInstance().isPlayingDailyChallenge() || forceShowDailyChallenge;
    }

    /**
     * True only when the handler has a mode, the "howToWin" config flag is on, and step data
     * exists for the seed. The seed is the day's challenge seed for a daily challenge, otherwise
     * the game table's current seed.
     */
    private boolean isShowingHowToWin(@NonNull GregorianCalendar calendar) {
        GamePlayHandler gamePlayHandler = GamePlayManager.getInstance().getCurrentGamePlayHandler();
        if (gamePlayHandler.getMode() == null) return false;
        boolean howToWinEnabled = ConfigManager.getInstance().getBooleanConfig("enableFeatures", "howToWin", "value");
        String seedString;
        if (isPlayingDailyChallenge()) {
            seedString = String.valueOf(DailyChallengeManager.getInstance().getChallengeSeed(calendar));
        } else {
            seedString = String.valueOf(gamePlayHandler.getGameTable().getCurrentSeed());
        }
        boolean hasJsonStep = HowToWinStepManager.getInstance().checkJsonStep(seedString, gamePlayHandler.getMode()) != null;
        return howToWinEnabled && hasJsonStep;
    }

    private void checkHowToWinButton(@NonNull GregorianCalendar calendar) {
        // Shows/hides how to win button and leaderboard close button
        boolean isShowingHowToWin = isShowingHowToWin(calendar);
        // The how-to-win group and the standalone close button are never shown together. The group
        // has its own close button, wired in initButton.
        if (isShowingHowToWin) {
            findViewById(R.id.howToWinGroup).setVisibility(View.VISIBLE);
            findViewById(R.id.leaderboardCloseButton).setVisibility(View.GONE);
        } else {
            findViewById(R.id.howToWinGroup).setVisibility(View.GONE);
            findViewById(R.id.leaderboardCloseButton).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the screen from the cache without a network call, using the saved header rank and
     * score.
     */
    private void reLoadPlayerList(){
        hideProgressBar();
        showListView();

        playerRankText.setText(currentPlayerRank);
        playerScoreText.setText(currentPlayerScore);

        //to store player data and display it
        if (adapter == null) {
            // The adapter is only built when none exists, for example after recreation. An
            // existing adapter is just told that its data changed.
            adapter = new LeaderBoardAdapter(tempSavePlayerRank, tempSavePlayerName, tempSavePlayerScore, getApplicationContext(), playerIndex);
            //make sure we don't get IndexOutOfBounds
            int targetIndex = Math.max(0, playerIndex - NUMBER_OF_PLAYER_SHOWN);
            ListView leaderBoard = findViewById(R.id.leaderBoardListView);
            if (leaderBoard != null) {
                leaderBoard.setAdapter(adapter);
                // The scroll is posted so it runs after the list has taken the new adapter.
                leaderBoard.post(() -> leaderBoard.setSelectionFromTop(targetIndex, 0));
            }
        } else {
            adapter.notifyDataSetChanged();
        }
    }
    private void hideProgressBar() {
        ConstraintLayout progressBarLayout = findViewById(R.id.progressBarLayout);
        if (progressBarLayout == null) {
            return;
        }

        progressBarLayout.setVisibility(View.GONE);
    }

    private void showProgressBar() {
        ConstraintLayout progressBarLayout = findViewById(R.id.progressBarLayout);
        if (progressBarLayout == null) {
            return;
        }

        progressBarLayout.setVisibility(View.VISIBLE);
    }

    private void registerEventListeners() {
        // Registered on resume and removed on pause, so network changes are only acted on while
        // the screen is in the foreground.
        EagerEventDispatcher.addListener(R.string.event_network_state_changed, this);
    }

    private void unregisterEventListeners() {
        EagerEventDispatcher.removeListener(R.string.event_network_state_changed, this);
    }

    @Override
    public void onEvent(@NonNull Event event) {
        if (event.getId() == R.string.event_network_state_changed) {
            // The event may arrive off the main thread, and refreshList touches views, so the work
            // is moved to the UI thread. A refetch happens only when no rows are cached.
            runOnUiThread(() -> {
               if(tempSavePlayerName ==null || tempSavePlayerScore ==null) {
                   refreshList();
               }
            });
        }
    }

    private void refreshList() {
        // When offline and a request has already been made, its completion's onFail shows the
        // no-network message and re-enables the buttons. On the first call with no completion yet,
        // the fetch is still attempted.
        if (!NetworkAvailabilityHelper.isNetworkAvailable() && lastLeaderboardClick != null) {
            lastLeaderboardClick.onFail(new Throwable("No Internet"), null);
            return;
        }
        if (tempSavePlayerName !=null && tempSavePlayerScore!=null){
            reLoadPlayerList();
        } else {
            initPlayerData(currentType, dailyChallengeDate);
        }
    }

    private void updateProgressBarVisibility() {
        // When animation is allowed this refreshes the list, which reloads the cache or starts a
        // fetch. Otherwise only the spinner is hidden.
        if (FeatureAvailabilityHelper.shouldAnimate() && loadingProgressBar != null) {
            refreshList();
        } else if (loadingProgressBar != null) {
            loadingProgressBar.setVisibility(View.GONE);
        }
    }

    private void updateViewsOnFail() {
        // Chooses the no-network message or the generic download failure message, depending on the
        // connection state at failure time.
        if (!NetworkAvailabilityHelper.isNetworkAvailable()) {
            stateText.setText(R.string.revive_no_network);
        } else {
            stateText.setText(R.string.download_fail);
        }

        loadingProgressBar.setVisibility(View.GONE);

        playerScoreText.setText("--");
    }

    private class LeaderboardCompletion implements CompletionListener<List<KaLeaderboardManager.LeaderboardRow>> {
        /**
         * Turned off by initPlayerData when a newer request starts, so onComplete drops this
         * result.
         */
        private boolean active = true;
        /**
         * Chooses how scores are formatted. initPlayerData sets it to the requested type.
         */
        private KaLeaderboardManager.LeaderboardType type = KaLeaderboardManager.LeaderboardType.Score;
        private boolean loading = false;

        public boolean isLoading() {
            return loading;
        }

        @Override
        public void onComplete(List<KaLeaderboardManager.LeaderboardRow> rows) {
            loading = false;
            // loading is cleared before this check, so even a superseded request ends up marked as
            // not loading.
            if (!active) {
                return;
            }

            boolean isAutoPlayEnabled = GlobalDebugVariables.isAutoPlayMode;
            hideProgressBar();
            showListView();

            setRadioButtonsEnabled(true);

            tempSavePlayerRank = new ArrayList<>();
            tempSavePlayerName = new ArrayList<>();
            tempSavePlayerScore = new ArrayList<>();
            // Reset before the loop, so a result without the player leaves playerIndex at -1 and
            // the list scrolls to the top.
            playerIndex = -1;

            for (int i = 0; i < rows.size(); i++) {
                KaLeaderboardManager.LeaderboardRow row = rows.get(i);

                String number = row.number + ".";
                String score;
                if (type == KaLeaderboardManager.LeaderboardType.Time) {
                    score = (TimeApi.getTimerString(row.score));
                } else {
                    // Time scores are formatted as timer strings. Any other negative score shows
                    // as "--".
                    score = row.score < 0 ? "--" : String.valueOf(row.score);
                }

                // Row 0 is the player's own entry, used for the header. Its rank is shown only
                // when the row is marked as the player and the rank is positive.
                if (i == 0) {
                    currentPlayerScore = (score);
                    currentPlayerRank = number;
                    playerRankText.setVisibility(row.isSelf && row.number > 0 ? View.VISIBLE : View.GONE);
                    playerRankText.setText(number);
                    playerScoreText.setText(currentPlayerScore);
                } else {
                    tempSavePlayerRank.add(number);
                    tempSavePlayerName.add(row.name);
                    tempSavePlayerScore.add(score);
                    if (row.isSelf) {
                        // If the player's row is at position 12 of the result, playerIndex becomes
                        // 11 and the list scrolls to row 7.
                        playerIndex = i - 1; // row 0 is not part of the list
                    }
                }
            }

            // A new adapter is built on every result, so rows from an earlier day or type are
            // never mixed in.
            adapter = new LeaderBoardAdapter(tempSavePlayerRank, tempSavePlayerName, tempSavePlayerScore, getApplicationContext(), playerIndex);

            //make sure we don't get IndexOutOfBounds
            int targetIndex = Math.max(0, playerIndex - NUMBER_OF_PLAYER_SHOWN);

            ListView leaderBoard = findViewById(R.id.leaderBoardListView);
            if (leaderBoard != null) {
                leaderBoard.setAdapter(adapter);
                leaderBoard.post(() -> leaderBoard.setSelectionFromTop(targetIndex, 0));
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onFail(Throwable error, List<KaLeaderboardManager.LeaderboardRow> rows) {
            loading = false;
            // Shows the failure state and the "--" score in the header, and logs the message when
            // there is one.
            updateViewsOnFail();

            if (error != null) {
                Log.d("IntiPlayerDataFail", "Error Message: " + error.getMessage());
            }

            // Re-enables the radio buttons that onSelectLeaderboardButton disabled, so the user
            // can try again.
            setRadioButtonsEnabled(true);
        }

        public void setType(KaLeaderboardManager.LeaderboardType type) {
            this.type = type;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        public void setLoading(boolean loading) {
            this.loading = loading;
        }
    }
}
