/*
 * Keeps a shared record of which daily challenges were won and turns it into calendar states,
 * ribbons, trophy counts and bonus experience. Construction runs initialize once: it records the
 * first month, moves older per-day flags from UserDefaults into SaveDataManager, loads the bonus
 * tiers and the played-date list, then counts trophies for every month since September 2019. Wins
 * are stored under keys built from encoded dates. The screen sets a selected day and month, and
 * updatePlayingDate copies them into the playing fields. completeDailyChallenge then saves the win
 * and moves the trophy counters, with years inferred from the saved current month and year.
 */
package com.alvolor.solitaireandroid.system;

import android.graphics.drawable.Drawable;

import com.alvolor.sharedlibs.core.UserDefaults;
import com.alvolor.solitaireandroid.core.ManagerBase;
import com.alvolor.solitaireandroid.core.ManagerInstantiateRecorder;
import com.alvolor.solitaireandroid.gameplay.GamePlayMode;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;
import com.alvolor.solitaireandroid.system.WinningSeed.WinningSeedManager;
import com.alvolor.solitaireandroid.system.analytics.CrashlyticsHelper;
import com.alvolor.solitaireandroid.system.config.ConfigManager;
import com.alvolor.solitaireandroid.tools.VersionMismatchChecker;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Vector;

public class DailyChallengeManager extends ManagerBase {
    /**
     * Trophy tier for a month. getTrophyDrawable lowercases the constant name into a resource
     * name, so renaming a constant changes which drawable is looked up.
     */
    public enum TrophyRank {
        NONE,
        BRONZE,
        SILVER,
        GOLD;
    }

    /**
     * Values stored under getPlayStateKey for one day. saveToLocal writes NICER when the day was
     * won on that same calendar day and PLAIN when it was won later; getPlayState returns 0 for a
     * day with no entry.
     */
    public static final int PLAY_STATE_NONE = 0;
    public static final int PLAY_STATE_NICER = 1;
    public static final int PLAY_STATE_PLAIN = 2;
    /**
     * Prefix for per-month win counts keyed by yyyymm. saveToLocal increments these counts and
     * countMonthResults reads them.
     */
    public static final String KEY_CHALLENGE_YEAR_MONTH_COUNT = "DailyChallengeYearMonthCount";
    private static DailyChallengeManager instance;
    /**
     * Day and month chosen on the calendar screen. getWinCount, isDatePlayed and getPlayState read
     * selectedMonth, and the year is inferred from it.
     */
    private int selectedDate = 0;
    private int selectedMonth = 0;
    /**
     * Copied from the selection by updatePlayingDate or resumePlayingDailyChallenge. A playingDay
     * of 0 means no challenge is in play, which makes getPlayDate return -1.
     */
    private int playingDay = 0;
    private int playingMonth = 0;
    private boolean attemptPlayPreviousMonth;
    /**
     * Played dates as yyyymmdd strings, and its size is the ribbon count. refreshMonthState
     * replaces it with a fresh Vector before loadPlayedKeys reads the saved list.
     */
    private Vector playedKeys = null;
    private boolean blockUpdateScreen;
    /**
     * Trophy totals across all months. countMonthResults fills them, and updateTrophyTier then
     * shifts them one step at a time.
     */
    private int trophyGold = 0;
    private int trophySilver = 0;
    private int trophyBronze = 0;
    /**
     * bonusExp[i] is paid once the win count reaches thresholds[i], so getBonusExp indexes both
     * arrays together.
     */
    private int[] bonusExp;
    private int[] thresholds;
    private boolean duringChallenge;

    private DailyChallengeManager() {
        initialize();
    }

    /**
     * Adds the playing date as a yyyymmdd key and ignores dates before the cutoff, which is
     * encodeDate(2019, 9, 1). An existing key is not added again, so the list holds no duplicates.
     */
    private void recordPlayedDate() {
        int currPlayingDate = encodeDate(this.getPlayingYear(), this.getPlayingMonth(), this.getPlayingDay());
        String key = String.valueOf(currPlayingDate);
        if (currPlayingDate >= 20190901) {
            if (!this.playedKeys.contains(key))
                this.playedKeys.add(key);
        }
    }

    /**
     * Packs a date into decimal digits: year 2019 and month 9 give 201909, and a nonzero day
     * appends two more digits, so day 5 gives 20190905. Day 0 yields the month-only form used for
     * month keys.
     */
    private static int encodeDate(int year, int month, int day) {
        int output = year * 100 + month;
        if (day != 0) {
            output = (output) * 100 + day;
        }
        return output;
    }

    private Vector toVector(String[] strings) {
        Vector result = new Vector();
        for (int i = 0; i < strings.length; i++) {
            result.add(strings[i]);
        }

        return result;
    }

    /**
     * Six-digit yymmdd form used as the play date and seed input. The year is cut to its last two
     * digits, so 2019, 9, 5 gives 190905; unlike encodeDate, a zero day is not dropped.
     */
    public static int convertPlayDate(int year, int month, int day)
    {
        return ((year % 100) * 100 + month) * 100 + day;
    }

    /**
     * Reads the event name for a trophy index from the DailyChallengeEvent config section.
     */
    private String getEventName(int plus_date) {
        return ConfigManager.getInstance().getStringConfig(
                "DailyChallengeEvent", String.valueOf(plus_date), "event");
    }

    /**
     * Integer.parseInt throws NumberFormatException on any non-numeric piece, so the config must
     * hold plain comma-separated integers with no spaces.
     */
    private int[] parseIntArray(String[] stringArray) {
        int[] output = new int[stringArray.length];
        for (int i = 0; i < output.length; i++) {
            output[i] = Integer.parseInt(stringArray[i]);
        }
        return output;
    }

    private int getKlondikeOrdinal() {
        return GamePlayMode.Klondike.ordinal();
    }

    /**
     * month is 1-based, as everywhere in this class, so it is lowered by one to compare with
     * Calendar's 0-based MONTH field.
     */
    private boolean isToday(int year, int month, int day) {
        Calendar today = Calendar.getInstance();
        return today.get(Calendar.YEAR) == year &&
                today.get(Calendar.MONTH) == (month - 1) &&
                today.get(Calendar.DATE) == day;
    }

    public static String getFormattedDate(int year, int month, int day){
        return String.valueOf(encodeDate(year,month,day));
    }

    /**
     * Returns the same yyyymmdd string as getFormattedDate, and both names are used to build score
     * keys.
     */
    public static String getFormattedDateKey(int year, int month, int day) {
        return getFormattedDate(year,month,day);
    }

    public static DailyChallengeManager getInstance() {
        if (instance == null) {
            createInstance();
        }

        return instance;
    }

    /**
     * Key that holds a PLAY_STATE_* value for one day.
     */
    public static String getPlayStateKey(int year, int month, int day) {
        return "DailyChallengeYearMonthPlayState" + getFormattedDate(year, month, day);
    }

    /**
     * When no list has been saved, the empty Vector set by refreshMonthState stays in place.
     */
    private void loadPlayedKeys() {
        boolean contains = SaveDataManager.getInstance().contains(
                "challenge_played_keyMap");
        if (contains) {
            String strPlayDates = SaveDataManager.getInstance().loadString(
                    "challenge_played_keyMap", "");
            String[] keyArray = strPlayDates.split(",");
            this.playedKeys = this.toVector(keyArray);
        }
    }

    /**
     * Order matters here. refreshMonthState replaces playedKeys with an empty Vector and may save
     * migrated keys, so loadPlayedKeys must run after it to read the saved list back.
     * countMonthResults needs the month counts that refreshMonthState moves into SaveDataManager.
     */
    private void initialize() {
        initStartMonthIfNeeded();
        this.refreshMonthState();
        this.loadBonusConfig();
        this.loadPlayedKeys();
        this.countMonthResults();
        UserDefaults.synchronize();
    }

    /**
     * Migration runs only when VersionMismatchChecker.checkVersionCode returns true. If
     * UserDefaults has no month score for the current month and its stored challenge_month equals
     * the current month, each true dailyChallenge_date_N flag is removed. For days up to today,
     * each such flag becomes a per-day score boolean and a played key, and the number found is
     * stored as the month score. Any month score in UserDefaults is then moved into
     * SaveDataManager as the month count, and the saved month and year are set to now.
     */
    private void refreshMonthState() {
        int loadedMonth = UserDefaults.getInt(
                "challenge_month", 0);
        this.playedKeys = new Vector();
        Calendar calendar = new GregorianCalendar();
        int nowYear = calendar.get(Calendar.YEAR);
        int nowMonth = calendar.get(Calendar.MONTH) + 1;
        boolean canCheckPreviousScore = VersionMismatchChecker.checkVersionCode();
        if (canCheckPreviousScore) {
            String previousMonthScoreKey = "DailyChallengeYearMonthScore"
                    + this.getFormattedDateKey(nowYear, nowMonth);
            if (!UserDefaults.contains(previousMonthScoreKey) && loadedMonth == nowMonth) {
                int maxDate = new GregorianCalendar().getActualMaximum(Calendar.DAY_OF_MONTH);
                int dayNow = calendar.get(Calendar.DATE);

                // Scans every day of the current month. Flags for days after today are removed
                // without being counted.
                for (int j = 1; j <= maxDate; j++) {

                    String daily_key = "dailyChallenge_date_" + j;

                    if (UserDefaults.contains(daily_key) && UserDefaults.getBoolean(daily_key)) {
                        UserDefaults.remove(daily_key);
                        if (j <= dayNow) {
                            String key = getFormattedDate(nowYear, nowMonth, j);
                            SaveDataManager.getInstance().saveBoolean("DailyChallengeYearMonthScore" + key, true);
                            this.playedKeys.add(key);
                        }
                    }
                }

                // The count comes from playedKeys, which was just reset, so it equals the number
                // of migrated days. The block below then moves this value into SaveDataManager.
                UserDefaults.putInt(previousMonthScoreKey, this.playedKeys.size());
                this.savePlayedKeys();
            }
            String key = "DailyChallengeYearMonthScore" + this.getFormattedDateKey(nowYear, nowMonth);
            try {
                if (UserDefaults.contains(key)) {
                    int count = UserDefaults.getInt("DailyChallengeYearMonthScore" + this.getFormattedDateKey(nowYear, nowMonth));
                    SaveDataManager.getInstance().saveInt(KEY_CHALLENGE_YEAR_MONTH_COUNT + this.getFormattedDateKey(nowYear, nowMonth), count);
                    UserDefaults.remove("DailyChallengeYearMonthScore" + this.getFormattedDateKey(nowYear, nowMonth));
                }
            } catch (ClassCastException e) {
                UserDefaults.remove(key);
                UserDefaults.synchronize();
                CrashlyticsHelper.logException(e);
            }
        }
        SaveDataManager.getInstance().saveInt(
                "challenge_month", nowMonth);
        SaveDataManager.getInstance().saveInt(
                "challenge_year", nowYear);
    }

    /**
     * Walks every month from September 2019 through the current month and adds one trophy per
     * month from its saved win count. Reaching the month's day count gives gold, falling short by
     * up to 10 gives silver, and by up to 20 gives bronze. For a 30-day month, 22 wins gives
     * silver, 12 gives bronze and 9 gives nothing. The counters are added to, not reset, so a
     * second run would double them.
     */
    private void countMonthResults() {
        GregorianCalendar calendar = new GregorianCalendar();
        int nowMonth = calendar.get(Calendar.MONTH) + 1;
        int nowYear = calendar.get(Calendar.YEAR);
        // Counting starts from September 2019, then every month of the following years
        for (int i = 2019; i <= nowYear; i++) {
            for (int j = (i == 2019) ? 9 : 1; j <= 12; j++) {
                calendar = new GregorianCalendar(i, j - 1, 1);
                int actualMax = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                int curMonthSum = SaveDataManager.getInstance().loadInt(
                        KEY_CHALLENGE_YEAR_MONTH_COUNT + this.getFormattedDateKey(i, j), 0);
                if (curMonthSum >= actualMax) {
                    this.trophyGold++;
                } else if (curMonthSum >= actualMax - 10) {
                    this.trophySilver++;
                } else if (curMonthSum >= actualMax - 20) {
                    this.trophyBronze++;
                }
                // Stops at the current month, so the later months of this year are not counted.
                if (j == nowMonth && i == nowYear) {
                    return;
                }
            }
        }
    }

    /**
     * Reads the bonus amounts from the GameConfig dailyChallenge_bonus value. It sets the
     * thresholds from the length of the current calendar month, not the selected month.
     */
    private void loadBonusConfig() {
        String strBonus = ConfigManager.getInstance().getStringConfig(
                "GameConfig", "dailyChallenge_bonus", "value");
        String[] strBonusArray = strBonus.split(",");
        this.bonusExp = this.parseIntArray(strBonusArray);
        Calendar calendar = new GregorianCalendar();
        int maxDate = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        this.setThresholdTier(maxDate);
    }

    /**
     * Brackets construction with the recorder calls. The constructor runs the full initialize
     * sequence, which touches config, saved data and the clock.
     */
    private synchronized static void createInstance() {
        if (instance == null) {
            ManagerInstantiateRecorder.startInitialization("DailyChallengeManager");
            instance = new DailyChallengeManager();
            ManagerInstantiateRecorder.finishInitialization("DailyChallengeManager");
        }
    }

    /**
     * Joins the keys with commas and drops the trailing comma. With an empty list nothing is
     * written, so any previously saved list stays.
     */
    private void savePlayedKeys() {
        String playedKeyMapNew = "";

        for (int i = 0; i < this.playedKeys.size(); i++) {
            playedKeyMapNew += (String) this.playedKeys.get(i) + ",";
        }

        if (playedKeyMapNew.length() > 0) {
            playedKeyMapNew = playedKeyMapNew.substring(0,
                    playedKeyMapNew.length() - 1);
            SaveDataManager.getInstance().saveString(
                    "challenge_played_keyMap",
                    playedKeyMapNew);
        }
    }

    /**
     * Saves the first challenge month once, as yyyymm. A run before the September 2019 cutoff
     * records that cutoff month instead; month index 8 is September because Calendar months start
     * at 0.
     */
    private void initStartMonthIfNeeded() {
        if (!SaveDataManager.getInstance().contains("challenge_start_year_month")) {
            Calendar nowCalendar = new GregorianCalendar();
            Calendar september1CutOff = new GregorianCalendar();
            september1CutOff.set(2019,8,1);

            int month = nowCalendar.get(Calendar.MONTH) + 1;
            int year = nowCalendar.get(Calendar.YEAR);

            if (nowCalendar.getTimeInMillis() < september1CutOff.getTimeInMillis()) {
                month = september1CutOff.get(Calendar.MONTH) + 1;
                year = september1CutOff.get(Calendar.YEAR);
            }

            SaveDataManager.getInstance().saveInt(
                    "challenge_start_year_month",
                    encodeDate(year, month, 0));
        }
    }

    /**
     * Moves the trophy counters one step when the win count lands exactly on a tier of the playing
     * month, which relies on each saved win raising the count by one. For a 30-day month the tiers
     * are 10, 20 and 30: the 10th win adds bronze, the 20th turns a bronze into silver, and the
     * 30th turns a silver into gold. The count comes from getWinCount, which reads the selected
     * month.
     */
    private void updateTrophyTier() {
        int winCount = DailyChallengeManager.getInstance().getWinCount();
        int[] tiers = thresholdTiers(new GregorianCalendar(this.getPlayingYear(), this.getPlayingMonth() - 1, 1)
                .getActualMaximum(Calendar.DAY_OF_MONTH));
        if (winCount == tiers[0]) {
            this.trophyBronze++;
        } else if (winCount == tiers[1]) {
            this.trophyBronze--;
            this.trophySilver++;
        } else if (winCount == tiers[2]) {
            this.trophySilver--;
            this.trophyGold++;
        }
    }

    /**
     * True when the calendar shows a month other than the saved current month.
     */
    public boolean checkShowRvPopup() {
        int curMonth = SaveDataManager.getInstance().loadInt(
                "challenge_month", 0);
        return this.selectedMonth != curMonth;
    }

    /**
     * Acts only while a challenge is in progress. Trophies move only when saveToLocal reports a
     * first win for that day, so replaying a won day changes no counters.
     */
    public void completeDailyChallenge() {
        if (this.isDuringDailyChallenge()) {
            boolean saved = this.saveToLocal();

            if (saved)
                this.updateTrophyTier();

            this.setDuringDailyChallenge(false);
            GamePlayManager.getInstance().getGamePlayUiController().hideDailyChallengeBanner();
            UserDefaults.synchronize();
        }
    }

    /**
     * Returns the bonus for the highest threshold the selected month's win count has reached, or 0
     * below all of them. With a 31-day current month the thresholds are 11, 21 and 31, so 25 wins
     * pays bonusExp[1]. bonusExp needs an entry for every threshold index reached.
     */
    public int getBonusExp() {
        int count = this.getWinCount();
        for (int i = this.thresholds.length - 1; i >= 0; i--) {
            if (count >= this.thresholds[i]) {
                return this.bonusExp[i];
            }
        }

        return 0;
    }

    public int getCalendarMonth() {
        return this.selectedMonth;
    }

    /**
     * Seed for the day being played. When no challenge is in play, getPlayDate is -1 and that
     * value is passed on.
     */
    public long getChallengeSeed() {
        return WinningSeedManager.getInstance().getChallengeSeed(this.getPlayDate());
    }

    public int getCurrentDailyChallengeIndex() {
        return this.playingDay;
    }

    public int getCurrentMonth() {
        return SaveDataManager.getInstance().loadInt("challenge_month", 0);
    }

    /**
     * Falls back to getDefaultDay, 201909, which is encodeDate(2019, 9, 0).
     */
    public int getFirstLaunchTime() {
        return SaveDataManager.getInstance().loadInt("challenge_start_year_month", getDefaultDay());
    }

    /**
     * Returns the playing date as yymmdd via convertPlayDate, or -1 when playingDay is 0.
     */
    public int getPlayDate() {
        if (isPlayingDailyChallenge()) {
            int playingDate = getPlayingYear();
            int playingDay = getPlayingDay();
            return convertPlayDate(playingDate, getPlayingMonth(), playingDay);
        } else {
            return -1;
        }
    }

    /**
     * index is the day of the selected month. A selected month later than the saved current month
     * is taken from the previous year: with current month 2, selecting month 11 reads the saved
     * year minus one.
     */
    public int getPlayState(int index) {
        int curMonth = SaveDataManager.getInstance().loadInt(
                "challenge_month", 0);
        int year = SaveDataManager.getInstance().loadInt(
                "challenge_year", 0);
        if (this.selectedMonth <= curMonth) {
            return SaveDataManager.getInstance().loadInt(getPlayStateKey(year, this.selectedMonth, index), 0);
        } else {
            return SaveDataManager.getInstance().loadInt(getPlayStateKey(--year, this.selectedMonth, index), 0);
        }
    }

    /**
     * Built from the current time with year, month and day replaced by the selection, so the time
     * of day stays at now. month is turned back into Calendar's 0-based form.
     */
    public Calendar getPlayingCalendar() {
        int year = this.getSelectedYear();
        int month = this.getSelectedMonth();
        int date = this.getSelectedDate();

        Date d = new Date();
        Calendar c =  Calendar.getInstance();
        c.setTime(d);

        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month - 1);
        c.set(Calendar.DATE, date);

        return c;
    }

    public int getPlayingDay() {
        return this.playingDay;
    }

    public int getPlayingMonth() {
        return this.playingMonth;
    }

    /**
     * Applies the same previous-year rule as getSelectedYear, but to playingMonth.
     */
    public int getPlayingYear() {
        int curMonth = SaveDataManager.getInstance().loadInt(
                "challenge_month", 0);
        int year;
        if (this.getPlayingMonth() <= curMonth) {
            year = SaveDataManager.getInstance().loadInt(
                    "challenge_year", 0);
        } else {
            year = SaveDataManager.getInstance().loadInt(
                    "challenge_year", 0) - 1;
        }
        return year;
    }

    /**
     * Counts every played date since the cutoff, across all months.
     */
    public int getRibbonAmount() {
        return playedKeys.size();
    }

    public int getSelectedDate() {
        return this.selectedDate;
    }

    public int getSelectedMonth() {
        return this.selectedMonth;
    }

    public int getSelectedYear() {
        int curMonth = SaveDataManager.getInstance().loadInt(
                "challenge_month", 0);
        int year;
        if (this.selectedMonth <= curMonth) {
            year = SaveDataManager.getInstance().loadInt(
                    "challenge_year", 0);
        } else {
            year = SaveDataManager.getInstance().loadInt(
                    "challenge_year", 0) - 1;
        }
        return year;
    }

    public int getTrophyBronze() {
        return trophyBronze;
    }

    /**
     * Builds the resource name from trophy_, the rank in lower case and the configured event name.
     * Locale.ENGLISH keeps the lower-casing the same whatever the device locale.
     */
    public Drawable getTrophyDrawable(int index, DailyChallengeManager.TrophyRank trophyRank) {
        String eventName = "trophy" + "_" + trophyRank.toString().toLowerCase(Locale.ENGLISH)
                + "_" + this.getEventName(index);

        return ResourceManager.getInstance().getDrawable(ResourceManager.Category.Others, eventName);
    }

    public int getTrophyGold() {
        return trophyGold;
    }

    public int getTrophySilver() {
        return trophySilver;
    }

    /**
     * Checks days 1 to 31 of the selected month whatever its real length. Days past the month's
     * end read false unless a value was stored for them.
     */
    public int getWinCount() {
        int winCount = 0;

        for (int i = 1; i <= 31; i++) {
            winCount += isDatePlayed(i) ? 1 : 0;
        }
        return winCount;
    }

    public boolean hasFirstClickDailyChallenge() {
        return SaveDataManager.getInstance().loadBoolean(
                "firstClickDailyChallenge", false);
    }

    public boolean hasFirstEnterDailyChallenge() {
        return SaveDataManager.getInstance().loadBoolean(
                "firstEnterDailyChallenge", false);
    }

    /**
     * The challenge is available only when the config flag is on and the mode is Klondike.
     */
    public boolean isDailyChallengeAvailable(int gamePlayModeOrdinal) {
        boolean isSectionEnabled = ConfigManager.getInstance().getBooleanConfig("enableFeatures", "dailyChallenge", "value");
        return isSectionEnabled && gamePlayModeOrdinal == this.getKlondikeOrdinal();
    }

    /**
     * Reads the per-day score boolean for day index of the selected month, with the year inferred
     * as in getSelectedYear.
     */
    public boolean isDatePlayed(int index) {
        int curMonth = SaveDataManager.getInstance().loadInt(
                "challenge_month", 0);
        int year = SaveDataManager.getInstance().loadInt(
                "challenge_year", 0);
        String key;
        if (this.selectedMonth <= curMonth) {
            key = "DailyChallengeYearMonthScore" + this.getFormattedDateKey(year, this.selectedMonth, index);
        } else {
            year = year - 1;
            key = "DailyChallengeYearMonthScore" + this.getFormattedDateKey(year, this.selectedMonth, index);
        }
        return SaveDataManager.getInstance().loadBoolean(key, false);
    }

    public boolean isDuringDailyChallenge() {
        return this.duringChallenge;
    }

    /**
     * True when the playing day has no score entry yet. A ClassCastException while loading is also
     * treated as a first play.
     */
    public boolean isFirstPlay() {
        int year = this.getPlayingYear();
        int month = this.getPlayingMonth();
        int date = this.getPlayingDay();

        String key = "DailyChallengeYearMonthScore" + this.getFormattedDateKey(year, month, date);
        try {
            boolean isFirstPlay = !SaveDataManager.getInstance().loadBoolean(key, false);
            return isFirstPlay;
        }catch (ClassCastException ex){
            return true;
        }
    }

    public boolean isPlayingDailyChallenge() {
        return this.getPlayingDay() != 0;
    }

    public boolean isShouldBlockUpdateScreen() {
        return blockUpdateScreen;
    }

    /**
     * Also true when playing an earlier month has been attempted, even outside a challenge.
     */
    public boolean isShowingAdDuringChallenge() {
        return this.attemptPlayPreviousMonth || this.duringChallenge;
    }

    /**
     * Runs initialize only while playedKeys is still null. refreshMonthState assigns it early, so
     * a finished initialize is not repeated, which would otherwise add the trophies a second time.
     */
    @Override
    protected void onConfigUpdated() {
        if (playedKeys == null) {
            this.initialize();
        }
    }

    /**
     * A positive date sets both the selection and the playing day to it and marks the challenge as
     * running. A date of 0 or less only ends the challenge and leaves the dates alone, and the
     * banner is refreshed either way.
     */
    public void resumePlayingDailyChallenge(int date, int month) {
        if (date > 0) {
            this.duringChallenge = true;
            this.selectedDate = date;
            this.selectedMonth = month;
            this.playingDay = date;
            this.playingMonth = month;
        } else {
            this.duringChallenge = false;
        }
        GamePlayManager.getInstance().getGamePlayUiController().updateDailyChallengeBanner();
    }

    /**
     * Records the playing day as won unless its score key already exists, and returns true only on
     * that first win. It adds the played key and marks the day, storing NICER when won on the day
     * itself and PLAIN otherwise. It also reports the crown to achievements and adds one to the
     * month count.
     */
    public boolean saveToLocal() {
        int year = this.getPlayingYear();
        int month = this.getPlayingMonth();
        int date = this.getPlayingDay();
        String key = "DailyChallengeYearMonthScore" + this.getFormattedDateKey(year, month, date);
        boolean isDailyChallengeCompleted = SaveDataManager.getInstance().contains(key);
        if (!isDailyChallengeCompleted) {
            this.recordPlayedDate();
            this.savePlayedKeys();
            SaveDataManager.getInstance().saveBoolean(key, true);
            String playStateKey = getPlayStateKey(year, month, date);

            if (this.isToday(year, month, date)) {
                SaveDataManager.getInstance().saveInt(playStateKey, PLAY_STATE_NICER);
                GoogleAchievementManager.getInstance().onDailyChallengeCrownEarned(true);
            } else {
                SaveDataManager.getInstance().saveInt(playStateKey, PLAY_STATE_PLAIN);
                GoogleAchievementManager.getInstance().onDailyChallengeCrownEarned(false);
            }

            int count = SaveDataManager.getInstance().loadInt(KEY_CHALLENGE_YEAR_MONTH_COUNT + this.getFormattedDateKey(year, month), 0);
            count++;

            SaveDataManager.getInstance().saveInt(KEY_CHALLENGE_YEAR_MONTH_COUNT + this.getFormattedDateKey(year, month), count);

            return true;
        }
        return false;
    }

    public void setAttemptPlayPreviousMonth(boolean attemptPlayPreviousMonth) {
        this.attemptPlayPreviousMonth = attemptPlayPreviousMonth;
    }

    public void setDuringDailyChallenge(boolean duringChallenge) {
        this.duringChallenge = duringChallenge;
        // Ending the challenge also clears attemptPlayPreviousMonth, while starting one keeps its
        // current value.
        this.attemptPlayPreviousMonth = duringChallenge && this.attemptPlayPreviousMonth;
    }

    public void setFirstClickDailyChallenge() {
        SaveDataManager.getInstance().saveBoolean(
                "firstClickDailyChallenge", true);
    }

    public void setFirstEnterDailyChallenge() {
        SaveDataManager.getInstance().saveBoolean(
                "firstEnterDailyChallenge", true);
    }

    public void setSelectedIndexDate(int date) {
        this.selectedDate = date;
    }

    public void setSelectedMonth(int month) {
        this.selectedMonth = month;
    }

    public void setShouldBlockUpdateScreen(boolean blockUpdateScreen) {
        this.blockUpdateScreen = blockUpdateScreen;
    }

    public void setShowChallengeAfterComplete(boolean showChallengeAfterComplete) {
        SaveDataManager.getInstance().saveBoolean("showDailyChallengeAfterComplete", showChallengeAfterComplete);
    }

    public void setThresholdTier(int lastDay) {
        this.thresholds = thresholdTiers(lastDay);
    }

    /**
     * Gives the tier win counts for a month of lastDay days: bronze at 20 fewer than lastDay,
     * silver at 10 fewer and gold at all days. For 31 days that is 11, 21 and 31, the same margins
     * countMonthResults uses.
     */
    private static int[] thresholdTiers(int lastDay) {
        int[] thresholds = new int[3];
        thresholds[0] = lastDay - 20;
        thresholds[1] = lastDay - 10;
        thresholds[2] = lastDay;
        return thresholds;
    }

    public boolean shouldShowChallengeAfterComplete() {
        boolean showChallengeAfterComplete = SaveDataManager.getInstance().loadBoolean("showDailyChallengeAfterComplete", false);

        return showChallengeAfterComplete;
    }

    /**
     * Copies the selection into the playing fields when playing is true, or clears both to 0,
     * which ends isPlayingDailyChallenge.
     */
    public void updatePlayingDate(boolean playing) {
        this.playingDay = playing ? this.selectedDate : 0;
        this.playingMonth = playing ? this.selectedMonth : 0;
    }

    /**
     * Resets the saved month and year to now, and every year inference in this class compares
     * against them.
     */
    public void updateSaveDate() {
        GregorianCalendar calendar = new GregorianCalendar();
        int nowYear = calendar.get(Calendar.YEAR);
        int nowMonth = calendar.get(Calendar.MONTH) + 1;

        SaveDataManager.getInstance().saveInt(
                "challenge_month", nowMonth);
        SaveDataManager.getInstance().saveInt(
                "challenge_year", nowYear);
    }

    public static String getFormattedDateKey(int year, int month) {
        return getFormattedDate(year,month,0);
    }


    public long getChallengeSeed(GregorianCalendar cal) {
        return WinningSeedManager.getInstance().getChallengeSeed(this.getPlayDate(cal));
    }

    /**
     * Returns yymmdd for any calendar day, converting the 0-based month back to 1-based before
     * convertPlayDate.
     */
    public int getPlayDate(GregorianCalendar cal)
    {
        int day = cal.get(Calendar.DAY_OF_MONTH);

        return DailyChallengeManager.convertPlayDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, day);
    }

    /**
     * Month-only encoded start value that matches the cutoff month initStartMonthIfNeeded stores.
     */
    public int getDefaultDay(){
        return 201909;
    }
}
