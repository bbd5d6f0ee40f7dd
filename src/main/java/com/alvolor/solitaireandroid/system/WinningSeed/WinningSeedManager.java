/*
 * Loads seed tables from ConfigManager into per-kind vectors of (seed, rate) pairs and sorts them
 * by rate. It then hands out game seeds either at random within a rate range or in a fixed order.
 * The range pickers binary-search a sorted vector for index bounds, pick at random between them,
 * and reroll up to ten times against the shared playedSeeds history before recording the result.
 * playedSeeds and playedTutorialSeeds are read from SaveDataManager in the constructor and written
 * back as indexed keys ending in a -1 marker; the final-score and test cursors are saved as ints.
 * The single instance is built lazily through getInstance, and its tables are filled only in the
 * constructor.
 */
package com.alvolor.solitaireandroid.system.WinningSeed;

import android.util.LongSparseArray;
import android.util.Pair;

import com.alvolor.sharedlibs.kaErrorLog.KaErrorLog;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.core.ManagerBase;
import com.alvolor.solitaireandroid.core.ManagerInstantiateRecorder;
import com.alvolor.solitaireandroid.system.FeatureManager;
import com.alvolor.solitaireandroid.system.SaveDataManager;
import com.alvolor.solitaireandroid.system.config.ConfigManager;
import com.alvolor.solitaireandroid.tools.DebugTool;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class WinningSeedManager extends ManagerBase
{
    private Vector<Pair<Long, Float>> finalSeeds = new Vector<>(); //combine with old normal seeds and real seeds
    /**
     * Normal win rates for each enabled WinningSeeds row, sorted ascending after load; rows whose
     * JSON was null or failed to parse sit at the front with rate -1.
     */
    private Vector<Pair<Long, Float>> normalWinSeeds = new Vector<>();
    /**
     * Same rows as normalWinSeeds, paired with the weak_win rate and also sorted ascending.
     */
    private Vector<Pair<Long, Float>> weakWinSeeds = new Vector<>();
    /**
     * Holds only seeds from WinningSeedsReal whose total_played exceeds
     * realWinRatePlayedThreshold, paired with their real_win rate.
     */
    private Vector<Pair<Long, Float>> realWinSeeds = new Vector<>();
    /**
     * Holds (seed, abandon_rate) for rows that parsed; getNextTestSeed reads it front to back, so
     * seeds come out in ascending abandon rate.
     */
    private Vector<Pair<Long, Float>> testSeeds = new Vector<>();
    /**
     * Pairs each non-blacklisted seed with the int parsed from its table key and is sorted by that
     * number; the number becomes finalScoreSeedOrder when the seed is served.
     */
    private Vector<Pair<Long, Integer>> finalScoreSeeds = new Vector<>();
    /**
     * Seeds whose real win rate beats tutorialMinRealWinRate; getTutorialSeed removes entries from
     * it when it finds them already played.
     */
    private Vector<Long> tutorialSeeds = new Vector<>();

    /**
     * Lookup maps by seed; the rate getters fall back to 0 for unknown seeds, while isWinningSeed
     * uses -1 as its absent marker.
     */
    private LongSparseArray<Float> normalWinRates = new LongSparseArray<>();
    private LongSparseArray<Float> weakWinRates = new LongSparseArray<>();
    private LongSparseArray<Float> realWinRates = new LongSparseArray<>();

    //load from save data
    private Set<Long> playedTutorialSeeds = new HashSet<>();
    /**
     * Recent seed history, oldest first, shared by every picker and trimmed to preventRepeatSeed
     * entries in recordPlayedSeed.
     */
    private List<Long> playedSeeds = new LinkedList<>();

    private static WinningSeedManager instance = null;

    /**
     * Saved cursors: testOrderIndex points into testSeeds, finalScoreIndex into finalScoreSeeds,
     * and finalScoreSeedOrder is the order number of the last final-score seed served.
     */
    private int testOrderIndex;
    private int finalScoreIndex;
    private int finalScoreSeedOrder;

    /**
     * The played history is loaded before the tables, then the three cursors are restored from
     * their save keys, defaulting to 0 on first run.
     */
    private WinningSeedManager()
    {
        super();

        loadPlayedSeeds();
        loadSeedTables();

        testOrderIndex = SaveDataManager.getInstance().loadInt("testOrderSave", 0);
        finalScoreIndex = SaveDataManager.getInstance().loadInt("finalScoreIndexSave", 0);
        finalScoreSeedOrder = SaveDataManager.getInstance().loadInt("finalScoreSeedOrderSave", 0);
    }

    /**
     * Binary search over a vector sorted ascending by rate that narrows toward the first rate not
     * below value, then corrects by one step. The vector must be non-empty because get(middle)
     * always runs, which is why each caller checks size first. Example: with rates [0.1, 0.2, 0.3,
     * 0.4, 0.5] and value 0.3 the loop ends at middle 1 (0.2 < 0.3), so the final check returns 2.
     * With value 0.6 the result is clamped to index 4, not 5.
     */
    private int lowerBoundIndex(Vector<Pair<Long, Float>> vector, float value)
    {
        int first = 0;
        int last = vector.size() - 1;
        int middle = (first + last) / 2;

        while( last - first > 0 )
        {
            if ( vector.get( middle ).second < value )
            {
                first = middle + 1;
            }
            else
            {
                last = middle - 1;
            }

            middle = (first + last) / 2;
        }

        if ( vector.get( middle ).second < value )
        {
            return Math.min(middle + 1, vector.size() - 1);
        }
        else
        {
            return middle;
        }
    }

    /**
     * Lazy accessor; the null check is repeated inside the synchronized createInstance, so
     * concurrent first calls construct only one manager.
     */
    public static WinningSeedManager getInstance()
    {
        if (instance == null)
        {
            createInstance();
        }

        return instance;
    }

    /**
     * Mirror of lowerBoundIndex that lands on the last rate not above value; the two-part test in
     * the loop reduces to rate > value. Example: with rates [0.1, 0.2, 0.3, 0.4, 0.5] and value
     * 0.4 the loop ends at middle 4 (0.5 > 0.4), so it returns 3. A value below every rate is
     * clamped to 0.
     */
    private int upperBoundIndex(Vector<Pair<Long, Float>> vector, float value)
    {
        int first = 0;
        int last = vector.size() - 1;
        int middle = (first + last) / 2;

        while( last - first > 0 )
        {
            if ( vector.get( middle ).second >= value && vector.get( middle ).second > value)
            {
                last = middle - 1;
            }
            else
            {
                first = middle + 1;
            }

            middle = (first + last) / 2;
        }

        if ( vector.get( middle ).second > value )
        {
            return Math.max(middle - 1, 0);
        }
        else
        {
            return middle;
        }
    }

    /**
     * Reads playedSeed0, playedSeed1 and onward into the tutorial set, and playedNonTutorialSeed0
     * and onward into the history list. Each loop stops at the first key that returns -1, which is
     * both the default for an absent key and the marker savePlayedSeeds writes after the last
     * entry.
     */
    private void loadPlayedSeeds()
    {
        long loadData = SaveDataManager.getInstance().loadLong("playedSeed" + 0, -1);
        int iterator = 0;
        Log.d("WinningSeedManager", "start load played tutorial seed: " + loadData);
        while (-1 != loadData)
        {
            Log.d("WinningSeedManager", "load Played tutorial seed: " + loadData);
            playedTutorialSeeds.add(loadData);
            iterator++;
            loadData = SaveDataManager.getInstance().loadLong("playedSeed" + iterator, -1);
        }
        loadData = SaveDataManager.getInstance().loadLong("playedNonTutorialSeed" + 0, -1);
        iterator = 0;
        Log.d("WinningSeedManager", "start load played seed: " + loadData);
        while (-1 != loadData)
        {
            Log.d("WinningSeedManager", "load played seed: " + loadData);
            playedSeeds.add(loadData);
            iterator++;
            loadData = SaveDataManager.getInstance().loadLong("playedNonTutorialSeed" + iterator, -1);
        }
    }

    /**
     * Rebuilds the seed vectors and rate maps from three config tables, in this order: final-score
     * seeds, real seeds, then the main WinningSeeds table. The main table must come last because
     * its rows need realWinRates already filled to choose their final rate.
     */
    private void loadSeedTables()
    {
        finalSeeds.clear();
        normalWinSeeds.clear();
        weakWinSeeds.clear();
        realWinSeeds.clear();
        testSeeds.clear();
        finalScoreSeeds.clear();

        normalWinRates.clear();
        weakWinRates.clear();
        realWinRates.clear();

        HashMap<String, JSONObject> winningSeeds = ConfigManager.getInstance().getTable("WinningSeeds");
        HashMap<String, JSONObject> realSeeds = ConfigManager.getInstance().getTable("WinningSeedsReal");
        // gameSeedTableVariant values 1 to 3 pick a variant final-score table; any other value
        // uses the base table.
        int gameSeedTableVariant = ConfigManager.getInstance().getIntConfig("GameConfig", "gameSeedTableVariant", "value");
        String finalScoreSeedsTableName;
        switch (gameSeedTableVariant)
        {
            case 1:
                finalScoreSeedsTableName = "WinningSeedsFinalScoreVariant1";
                break;
            case 2:
                finalScoreSeedsTableName = "WinningSeedsFinalScoreVariant2";
                break;
            case 3:
                finalScoreSeedsTableName = "WinningSeedsFinalScoreVariant3";
                break;
            default:
                finalScoreSeedsTableName = "WinningSeedsFinalScore";
        }
        HashMap<String, JSONObject> finalScoreSeeds = ConfigManager.getInstance().getTable(finalScoreSeedsTableName);

        float tutorialGameSeedThreshold = ConfigManager.getInstance().getFloatConfig("GameConfig", "tutorialMinRealWinRate", "value");
        float realSeedTotalPlayedThreshold = ConfigManager.getInstance().getFloatConfig("GameConfig", "realWinRatePlayedThreshold", "value");

        // A row enters finalScoreSeeds only when blacklist is 0 and final_score is strictly above
        // minFinalScore; a row lacking a field throws JSONException and is logged and skipped. A
        // NumberFormatException from Integer.parseInt on the key is not caught here.
        if (null != finalScoreSeeds)
        {
            float minFinalScore = ConfigManager.getInstance().getFloatConfig("GameConfig", "minFinalScore", "value");
            for(String key : finalScoreSeeds.keySet())
            {
                JSONObject obj = finalScoreSeeds.get(key);
                if (null != obj)
                {
                    try
                    {
                        float finalScore = (float)obj.getDouble("final_score");
                        int blacklist = obj.getInt("blacklist");
                        if (blacklist == 0 && finalScore > minFinalScore)
                        {
                            long gameSeed = obj.getLong("game_seed");
                            this.finalScoreSeeds.add(new Pair<>(gameSeed, Integer.parseInt(key)));
                        }
                    }
                    catch (JSONException e)
                    {
                        Log.e("WinningSeedManager", DebugTool.getExceptionString(e));
                    }
                }
            }
        }

        //First read real seed to decide the real win seed for normal games
        if (null != realSeeds)
        {
            // Rows with total_played at or below the threshold are left out entirely, so their
            // seeds get no real rate and finalSeeds uses the normal rate for them.
            for(String key : realSeeds.keySet())
            {
                JSONObject obj = realSeeds.get(key);

                if (null != obj)
                {
                    try
                    {
                        int totalplayed = obj.getInt("total_played");
                        if (totalplayed > realSeedTotalPlayedThreshold)
                        {
                            long gameSeed = Long.parseLong(key);
                            float realWinRate = (float) obj.getDouble("real_win");
                            realWinRates.put(gameSeed, realWinRate);
                            realWinSeeds.add(new Pair<>(gameSeed, realWinRate));

                            //real win rate high enough to be a tutorial level
                            if (realWinRate > tutorialGameSeedThreshold)
                            {
                                tutorialSeeds.add(gameSeed);
                            }
                        }
                    }
                    catch (JSONException e)
                    {
                        Log.e("WinningSeedManager", DebugTool.getExceptionString(e));
                    }
                }
            }
        }

        if (null != winningSeeds)
        {
            for (String key : winningSeeds.keySet())
            {
                // Long.parseLong runs outside the try, so every key in this table must be numeric.
                long rowGameSeed = Long.parseLong(key);
                JSONObject obj = winningSeeds.get(key);
                float rowNormalWin = -1;
                float rowWeakWin = -1;
                float rowAbandonRate = -1;

                // A null row still falls through with all three rates at -1 and is added to the
                // normal and weak lists.
                if (null != obj)
                {
                    try
                    {
                        int enable = obj.getInt("enable");
                        // continue skips the row entirely, so disabled seeds appear in no list or
                        // map and isWinningSeed reports false for them.
                        if (enable != 1)
                        {
                            continue;
                        }
                        else
                        {
                            rowNormalWin = (float)obj.getDouble("normal_win");
                            rowWeakWin = (float)obj.getDouble("weak_win");
                            rowAbandonRate = (float)obj.getDouble("abandon_rate");
                        }
                    }
                    catch (JSONException e)
                    {
                        // A row lacking any field is kept with rate -1 in every slot rather than
                        // dropped, so it sorts to the front and isWinningSeed reports false for
                        // it.
                        e.printStackTrace();
                        rowNormalWin = -1;
                        rowWeakWin = -1;
                        rowAbandonRate = -1;
                    }
                }
                normalWinSeeds.add(new Pair<>(rowGameSeed, rowNormalWin));
                weakWinSeeds.add(new Pair<>(rowGameSeed, rowWeakWin));

                if (rowAbandonRate > -1)
                {
                    this.testSeeds.add(new Pair<>(rowGameSeed, rowAbandonRate));
                }

                normalWinRates.put(rowGameSeed, rowNormalWin);
                weakWinRates.put(rowGameSeed, rowWeakWin);

                // The feature flag is read per row. The real rate is used only when it is
                // positive, so a real rate of exactly 0, or the -1 default for a seed without one,
                // falls back to the normal rate. Example: normal 0.6 and real 0.4 with the flag on
                // puts (seed, 0.4) in finalSeeds.
                boolean useRealWinRate = FeatureManager.getInstance().isFeatureEnabled("useRealWinRate");
                //Add Final Seeds that replaced normal win rates to real win rates
                float realWinRate = realWinRates.get(rowGameSeed, -1f);
                if (realWinRate > 0 && useRealWinRate)
                {
                    this.finalSeeds.add(new Pair<>(rowGameSeed, realWinRate));
                }
                else
                { //Add old normal seeds to final seeds
                    this.finalSeeds.add(new Pair<>(rowGameSeed, rowNormalWin));
                }
            }

            // All six sorts are ascending by the pair's second value and sit inside this block, so
            // they run only when the WinningSeeds table was found. Collections.sort is stable, so
            // equal rates keep the HashMap iteration order in which they were added.
            Collections.sort( normalWinSeeds, (Pair<Long,Float> pair1, Pair<Long, Float> pair2) -> {
                if( pair1.second > pair2.second )
                    return 1;
                else if( pair1.second < pair2.second )
                    return -1;

                return 0;
            } );

            Collections.sort( testSeeds, (Pair<Long,Float> pair1, Pair<Long, Float> pair2) -> {
                if( pair1.second > pair2.second )
                    return 1;
                else if( pair1.second < pair2.second )
                    return -1;

                return 0;
            } );

            //normal, weak, real, final
            Collections.sort( weakWinSeeds, (Pair<Long,Float> pair1, Pair<Long, Float> pair2) -> {
                if( pair1.second > pair2.second )
                    return 1;
                else if( pair1.second < pair2.second )
                    return -1;

                return 0;
            } );

            Collections.sort( realWinSeeds, (Pair<Long,Float> pair1, Pair<Long, Float> pair2) -> {
                if( pair1.second > pair2.second )
                    return 1;
                else if( pair1.second < pair2.second )
                    return -1;

                return 0;
            } );

            Collections.sort( finalSeeds, (Pair<Long,Float> pair1, Pair<Long, Float> pair2) -> {
                if( pair1.second > pair2.second )
                    return 1;
                else if( pair1.second < pair2.second )
                    return -1;

                return 0;
            } );

            // finalScoreSeeds is ordered by the integer key, not by score, and that fixes the
            // sequence getNextFinalScoreSeed walks.
            Collections.sort(this.finalScoreSeeds, (Pair<Long, Integer> pair1, Pair<Long, Integer> pair2) -> {
                if( pair1.second > pair2.second )
                    return 1;
                else if( pair1.second < pair2.second )
                    return -1;

                return 0;
            } );
        }
    }

    /**
     * ManagerInstantiateRecorder start and finish calls bracket the constructor, which itself
     * reads save data and config.
     */
    private static synchronized void createInstance()
    {
        if (instance == null)
        {
            ManagerInstantiateRecorder.startInitialization("WinningSeedManager");
            instance = new WinningSeedManager();
            ManagerInstantiateRecorder.finishInitialization("WinningSeedManager");
        }
    }

    /**
     * Skips -1 and seeds already in the history, so a repeat pick does not move to the newest
     * position. After appending, the oldest entries are dropped until the list fits
     * preventRepeatSeed; with preventRepeatSeed 3 and history [a, b, c], recording d leaves [b, c,
     * d]. Each change is saved at once through savePlayedSeeds.
     */
    private void recordPlayedSeed(long seed)
    {
        if (!playedSeeds.contains(seed) && seed != -1)
        {
            Log.d("WinningSeedManager", "record played seed: " + seed);
            int preventRepeatSeed = ConfigManager.getInstance().getIntConfig("GameConfig", "preventRepeatSeed", "value");
            playedSeeds.add(seed);
            while (playedSeeds.size() > preventRepeatSeed)
            {
                playedSeeds.remove(0);
            }
            savePlayedSeeds();
        }
    }

    /**
     * Writes both collections in full on each call, each under consecutive indexed keys followed
     * by a -1 marker. Keys past the marker left by a longer earlier list stay in storage, but
     * loadPlayedSeeds stops before them. The tutorial set is a HashSet, so its saved order is
     * arbitrary.
     */
    private void savePlayedSeeds()
    {
        int iterator = 0;
        for (Long data : playedTutorialSeeds)
        {
            SaveDataManager.getInstance().saveLong("playedSeed" + iterator, data);
            iterator++;
        }
        SaveDataManager.getInstance().saveLong("playedSeed" + iterator, -1);

        iterator = 0;
        for (Long data : playedSeeds)
        {
            SaveDataManager.getInstance().saveLong("playedNonTutorialSeed" + iterator, data);
            iterator++;
        }
        SaveDataManager.getInstance().saveLong("playedNonTutorialSeed" + iterator, -1);
    }

    /**
     * Maps any non-negative index onto ChallengeSeedList.seeds by modulo, so index 7 on a list of
     * 5 gives element 2, and any negative index gives element 0; both paths need a non-empty list.
     */
    public long getChallengeSeed(int index)
    {
        Long[] seedList = ChallengeSeedList.seeds;
        int max = seedList.length;
        if (index < 0)
        {
            return seedList[0];
        }
        else return seedList[index % max];
    }

    /**
     * Order number of the seed last returned by getNextFinalScoreSeed, restored from save at
     * startup.
     */
    public int getCurrentFinalScoreSeedOrder()
    {
        return finalScoreSeedOrder;
    }

    /**
     * Picks a random seed from finalSeeds between the index bounds found for lower and upper.
     * Candidates are indices lowerBoundIndex to upperBoundIndex - 1. For example, with rates [0.1,
     * 0.2, 0.3, 0.4, 0.5], lower 0.3 and upper 0.4 give bounds 2 and 3 and length 1, so only the
     * 0.3 seed can come back. Any exception becomes an assertion and -1.
     */
    public long getFinalWinningSeed(float lower, float upper)
    {
        try {
            if (this.finalSeeds.size() == 0)
            {
                Log.d("WinningSeedManager", "return final seed(no seed): -1");
                //no data
                return -1;
            }
            else
            {
                int lowerBoundIndex = lowerBoundIndex( this.finalSeeds, lower );
                int upperBoundIndex = upperBoundIndex( this.finalSeeds, upper );
                int length = upperBoundIndex - lowerBoundIndex;

                Random random = new Random();
                // After ten rerolls that all hit the history, the last pick is returned anyway,
                // and recordPlayedSeed leaves the history as it is because the seed is already
                // there.
                if( length > 0 )
                {
                    int randomSelection = random.nextInt( length );
                    long returnSeed = this.finalSeeds.get(randomSelection + lowerBoundIndex).first;

                    int triedTime = 0;
                    while (triedTime < 10 && playedSeeds.contains(returnSeed))
                    {
                        randomSelection = random.nextInt( length );
                        returnSeed = this.finalSeeds.get(randomSelection + lowerBoundIndex).first;
                        triedTime++;
                    }

                    recordPlayedSeed(returnSeed);

                    Log.d("WinningSeedManager", "return final seed: " + returnSeed);
                    return returnSeed;
                }
                else
                {
                    // When the bounds meet or cross, the seed at lowerBoundIndex is returned
                    // without checking the history.
                    long returnSeed = this.finalSeeds.get(lowerBoundIndex).first;

                    recordPlayedSeed(returnSeed);

                    Log.d("WinningSeedManager", "return final seed(only one): " + returnSeed);
                    return returnSeed;
                }
            }
        } catch (Exception e) {
            DebugTool.assertion("GetFinalSeedError: " + e.getMessage());
            return -1;
        }
    }

    /**
     * Walks finalScoreSeeds in order, one per call, and saves the advanced index and the served
     * seed's order number so the sequence resumes after a restart. Past the end, afterSeedFinished
     * decides: 1 returns a random challenge seed without moving the index, 2 rewinds to index 0
     * and continues, and any other value returns -1.
     */
    public long getNextFinalScoreSeed()
    {
        if (finalScoreSeeds.size() <= finalScoreIndex)
        {
            int setting = ConfigManager.getInstance().getIntConfig("GameConfig", "afterSeedFinished", "value");
            Random random = new Random();
            if (setting == 1)
            {
                // The index is drawn uniformly from the challenge seed list.
                long retSeed = this.getChallengeSeed(random.nextInt(getSeedListSize()));
                Log.d("WinningSeedManager", "return next final score seed(end of seed, random winning seed): " + retSeed);

                return retSeed;
            }
            else if (setting == 2)
            {
                finalScoreIndex = 0;
            }
            else
            {
                Log.d("WinningSeedManager", "return next final score seed(end of seed, random seed): -1");
                return -1;
            }
        }

        // An empty table after a rewind (afterSeedFinished 2) ends here with an error log and -1
        // instead of a read at index 0.
        if (finalScoreSeeds.size() == 0)
        {
            KaErrorLog.getSharedInstance().logError("Empty final score seeds", "");
            return -1;
        }

        Pair<Long, Integer> retPair = finalScoreSeeds.get(finalScoreIndex);
        long retSeed = retPair.first;
        int seedOrder = retPair.second;
        finalScoreSeedOrder = seedOrder;

        Log.d("WinningSeedManager", "return next final seed: " + retSeed + ", index = " + finalScoreIndex);

        finalScoreIndex++;
        SaveDataManager.getInstance().saveInt("finalScoreIndexSave", finalScoreIndex);
        SaveDataManager.getInstance().saveInt("finalScoreSeedOrderSave", finalScoreSeedOrder);

        return retSeed;
    }

    /**
     * Hands out testSeeds in ascending abandon-rate order, one per call, saving the cursor each
     * time; once all are used it returns -1 on every later call, since nothing here rewinds the
     * index.
     */
    public long getNextTestSeed()
    {
        if (this.testSeeds.size() <= this.testOrderIndex)
        {
            Log.d("WinningSeedManager", "return next test seed(end of seed): -1");
            return -1;
        }

        Pair<Long, Float> retPair = this.testSeeds.get(this.testOrderIndex);
        long retSeed = retPair.first;

        this.testOrderIndex++;

        SaveDataManager.getInstance().saveInt("testOrderSave", this.testOrderIndex);
        Log.d("WinningSeedManager", "return next test seed: " + retSeed);

        return retSeed;
    }

    /**
     * Same range pick as getFinalWinningSeed over realWinSeeds, but stricter about repeats. It
     * returns -1 once triedTime reaches ten, and in the single-candidate case it returns -1 if
     * that seed is already in the history. Empty data and several outcomes are reported through
     * KaErrorLog.
     */
    public long getRealWinningSeed(float lower, float upper)
    {
        if (this.realWinSeeds.size() == 0)
        {
            KaErrorLog.getSharedInstance().logError("RealSeed", "length = 0, return -1");
            //no data
            return -1;
        }
        else
        {
            int lowerBoundIndex = lowerBoundIndex( this.realWinSeeds, lower );
            int upperBoundIndex = upperBoundIndex( this.realWinSeeds, upper );
            int length = upperBoundIndex - lowerBoundIndex;

            Random random = new Random();
            if( length > 0 )
            {
                int randomSelection = random.nextInt( length );
                long returnSeed = this.realWinSeeds.get(randomSelection + lowerBoundIndex).first;
                int triedTime = 0;
                while (triedTime < 10 && playedSeeds.contains(returnSeed))
                {
                    randomSelection = random.nextInt( length );
                    returnSeed = this.realWinSeeds.get(randomSelection + lowerBoundIndex).first;
                    triedTime++;
                }

                if (triedTime < 10)
                {
                    recordPlayedSeed(returnSeed);

                    Log.d("WinningSeedManager", "return real seed: " + returnSeed);
                    return returnSeed;
                }
                else
                {
                    KaErrorLog.getSharedInstance().logError("RealSeed", "Max retry, return -1");
                    return -1;
                }
            }
            else
            {
                try
                {
                    long returnSeed = this.realWinSeeds.get(lowerBoundIndex).first;
                    if (playedSeeds.contains(returnSeed))
                    {
                        KaErrorLog.getSharedInstance().logError("RealSeed", "only one seed find, repeat seed, return -1, lower bound: " + lower + ", upper bound" + upper);
                        return -1;
                    }
                    else
                    {
                        KaErrorLog.getSharedInstance().logError("RealSeed", "only one seed find, return " + returnSeed + ", lower bound: " + lower + ", upper bound" + upper);
                        recordPlayedSeed(returnSeed);
                        return returnSeed;
                    }
                }
                catch (ArrayIndexOutOfBoundsException e)
                {
                    KaErrorLog.getSharedInstance().logError("WinningSeed", "RealSeedOutOfIndex: RealSeeds: " + this.realWinSeeds.size() + " | lowerBound: " + lower + " | lowerBoundIndex: " + lowerBoundIndex + " | upperBound: " + upper + " | upperBoundIndex" + upperBoundIndex);
                    return -1;
                }
            }
        }
    }

    /**
     * getNextFinalScoreSeed uses this size to draw a uniform index into the challenge list.
     */
    public int getSeedListSize()
    {
        return ChallengeSeedList.seeds.length;
    }

    /**
     * Prefers a random entry from tutorialSeeds that is not in playedTutorialSeeds. Played entries
     * are removed from the in-memory list when hit, so later calls skip them for the life of the
     * instance. When the list is or becomes empty, it falls back to getFinalWinningSeed with rates
     * from tutorialMinNormalWinRate up to 1.0. The chosen seed goes into the general history only;
     * marking it as a played tutorial needs recordPlayedTutorialSeed.
     */
    public long getTutorialSeed()
    {
        float lowerBound = ConfigManager.getInstance().getFloatConfig("GameConfig", "tutorialMinNormalWinRate", "value");
        if (tutorialSeeds.size() == 0)
        {
            Log.d("WinningSeedManager", "return tutorial seed in final: ");
            return getFinalWinningSeed(lowerBound,1.0f);
        }
        else
        {
            Random random = new Random();
            int randomSelection = random.nextInt(tutorialSeeds.size());
            long returnSeed = tutorialSeeds.get(randomSelection);
            while (playedTutorialSeeds.contains(returnSeed))
            {
                // remove receives an int here, so it removes by position, not by seed value.
                tutorialSeeds.remove(randomSelection);
                if (tutorialSeeds.size() <= 0)
                {
                    Log.d("WinningSeedManager", "return tutorial seed in final: ");
                    return getFinalWinningSeed(lowerBound,1.0f);
                }
                randomSelection = random.nextInt(tutorialSeeds.size());
                returnSeed = tutorialSeeds.get(randomSelection);
            }

            Log.d("WinningSeedManager", "return tutorial seed in tutorial: " + returnSeed);
            recordPlayedSeed(returnSeed);
            return returnSeed;
        }
    }

    /**
     * Left empty, so the tables built in the constructor stay unchanged after a config update.
     */
    @Override
    protected void onConfigUpdated()
    {

    }

    /**
     * Same range pick and reroll rule as getFinalWinningSeed over weakWinSeeds, but without the
     * catch-all exception handler.
     */
    public long getWeakWinningSeed(float lower , float upper)
    {
        if (this.weakWinSeeds.size() == 0)
        {
            //no data
            return -1;
        }
        else
        {
            int lowerBoundIndex = lowerBoundIndex( this.weakWinSeeds, lower );
            int upperBoundIndex = upperBoundIndex( this.weakWinSeeds, upper );
            int length = upperBoundIndex - lowerBoundIndex;

            Random random = new Random();
            if( length > 0 )
            {
                int randomSelection = random.nextInt( length );
                long returnSeed = this.weakWinSeeds.get(randomSelection + lowerBoundIndex).first;

                int triedTime = 0;
                while (triedTime < 10 && playedSeeds.contains(returnSeed))
                {
                    randomSelection = random.nextInt( length );
                    returnSeed = this.weakWinSeeds.get(randomSelection + lowerBoundIndex).first;
                    triedTime++;
                }

                recordPlayedSeed(returnSeed);

                Log.d("WinningSeedManager", "return weak seed: " + returnSeed);
                return returnSeed;
            }
            else
            {
                long returnSeed = this.weakWinSeeds.get(lowerBoundIndex).first;

                recordPlayedSeed(returnSeed);

                Log.d("WinningSeedManager", "return weak seed(only one): " + returnSeed);
                return returnSeed;
            }
        }
    }

    /**
     * Returns 0 for seeds not in the table, while a row that failed to parse returns -1.
     */
    public float getWeakWinningSeedsWinningRate(long seed)
    {
        return this.weakWinRates.get(seed, 0f);
    }

    /**
     * Same range pick as getWeakWinningSeed over normalWinSeeds; failed rows sort first with rate
     * -1, so a lower bound of -1 or less can reach them.
     */
    public long getWinningSeed(float lower, float upper)
    {
        if (this.normalWinSeeds.size() == 0)
        {
            //no data
            return -1;
        }
        else
        {
            int lowerBoundIndex = lowerBoundIndex( this.normalWinSeeds, lower );
            int upperBoundIndex = upperBoundIndex( this.normalWinSeeds, upper );
            int length = upperBoundIndex - lowerBoundIndex;

            Random random = new Random();
            if( length > 0 )
            {
                int randomSelection = random.nextInt( length );
                long returnSeed = this.normalWinSeeds.get(randomSelection + lowerBoundIndex).first;

                int triedTime = 0;
                while (triedTime < 10 && playedSeeds.contains(returnSeed))
                {
                    randomSelection = random.nextInt( length );
                    returnSeed = this.normalWinSeeds.get(randomSelection + lowerBoundIndex).first;
                    triedTime++;
                }

                recordPlayedSeed(returnSeed);

                Log.d("WinningSeedManager", "return normal seed: " + returnSeed);
                return returnSeed;
            }
            else
            {
                long returnSeed = this.normalWinSeeds.get(lowerBoundIndex).first;

                recordPlayedSeed(returnSeed);

                Log.d("WinningSeedManager", "return normal seed(only one): " + returnSeed);
                return returnSeed;
            }
        }
    }

    /**
     * Returns 0 for seeds with no row, so it cannot tell an unknown seed from a rate of 0;
     * isWinningSeed covers that case.
     */
    public float getWinningSeedsWinningRate(long seed)
    {
        return this.normalWinRates.get(seed, 0f);
    }

    /**
     * True for enabled rows that parsed; disabled rows, unknown seeds and rows stored with -1
     * after a parse failure all give false.
     */
    public boolean isWinningSeed(long seed)
    {
        float winRate = normalWinRates.get(seed, -1f);
        return winRate != -1f;
    }

    /**
     * The only path that adds to playedTutorialSeeds; it saves both lists, and the set absorbs a
     * duplicate.
     */
    public void recordPlayedTutorialSeed(long tutorialSeed)
    {
        playedTutorialSeeds.add(tutorialSeed);
        Log.d("WinningSeedManager", "record played tutorial seed: " + tutorialSeed);
        savePlayedSeeds();
    }
}
