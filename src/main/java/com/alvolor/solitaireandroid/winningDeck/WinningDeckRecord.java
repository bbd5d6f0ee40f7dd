/*
 * Gathers win statistics for a list of challenge seeds by counting repeated games per seed under
 * two AI settings, selected by GlobalDebugVariables.weakAi. All state is static: records maps each
 * seed to its counters, and nextSeedIndex points into WinningSeedManager's seed list.
 * recordSeedWin and recordSeedLose count results for the current setting until it holds
 * gamePreRecord games. getNextSeed then switches from normal to weak on the same seed, and after
 * the weak games moves to the next index. saveRecord and loadRecord keep the map and index in
 * UserDefaults, and mailRecord sends the finished seeds as CSV text.
 */
package com.alvolor.solitaireandroid.winningDeck;

import android.app.Activity;
import android.content.Intent;

import com.alvolor.sharedlibs.core.UserDefaults;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.debug.GlobalDebugVariables;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;
import com.alvolor.solitaireandroid.system.WinningSeed.WinningSeedManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public class WinningDeckRecord {
    /**
     * Counters for one seed per AI setting. Moves and recycles are summed over wins only and cards
     * left over losses only, so their averages divide by wins and by total minus wins.
     */
    private static class WinPair
    {
        int normalWins;
        int normalTotal;
        int normalMoves;
        int normalRecycles;
        int normalCardsLeft;
        int weakWins;
        int weakTotal;
        int weakMoves;
        int weakRecycles;
        int weakCardsLeft;
    }

    /**
     * Raw map from a boxed long seed to its WinPair; primitive seeds autobox to Long on get and
     * put, so lookups match.
     */
    private static HashMap records = new HashMap();
    private static long nextSeedIndex = 0;
    /**
     * Inclusive last index to play; while it is -1, isFinishAllSeed reports true until setEndSeed
     * is called.
     */
    private static long endSeedIndex = -1;
    /**
     * Number of games per AI setting per seed before that setting counts as full.
     */
    private static int gamePreRecord = 100;
    private static boolean loggingEnabled = true;

    /**
     * Averages use float division, so a seed with no wins or no losses shows NaN or Infinity
     * instead of throwing; e.g. 1200 moves over 10 normal wins prints 120.00. The text is also
     * shown on the current game's debug button display.
     */
    private static void logSeedStats(long seed, WinPair pair)
    {
        if (pair != null && loggingEnabled)
        {
            float nAvg = (float) pair.normalMoves / pair.normalWins;
            String strnAvg = String.format(Locale.getDefault(), "%.2f", nAvg);
            float nRecycle = (float) pair.normalRecycles / pair.normalWins;
            String strnRecycle = String.format(Locale.getDefault(), "%.2f", nRecycle);
            float nCardsLeft = (float) pair.normalCardsLeft / (pair.normalTotal - pair.normalWins);
            String strnCardsLeft = String.format(Locale.getDefault(), "%.2f", nCardsLeft);
            float wAvg = (float) pair.weakMoves / pair.weakWins;
            String strwAvg = String.format(Locale.getDefault(), "%.2f", wAvg);
            float wRecycle = (float) pair.weakRecycles / pair.weakWins;
            String strwRecycle = String.format(Locale.getDefault(), "%.2f", wRecycle);
            float wCardsLeft = (float) pair.weakCardsLeft / (pair.weakTotal - pair.weakWins);
            String strwCardsLeft = String.format(Locale.getDefault(), "%.2f", wCardsLeft);
            String record = "seed: " + seed + " | " + nextSeedIndex + "~" + endSeedIndex + "\n"
                + "@n: " + pair.normalWins + "/" + pair.normalTotal + " | " + strnAvg + " | " + strnRecycle + " | " + strnCardsLeft + "\n"
                + "@w: " + pair.weakWins + "/" + pair.weakTotal + " | " + strwAvg + " | " + strwRecycle + " | " + strwCardsLeft;
            Log.d("WinningRecorder", record);
            GamePlayManager.getInstance().getCurrentGamePlayHandler().getDebugButtonController().setAutoPlayDisplayText(record);
        }
    }

    private static void logRecordSummary()
    {
        // Short CSV summary for the log: seeds with no normal win are skipped, rates get three
        // decimals and each row ends with a fixed -1 column.
        StringBuilder res = new StringBuilder();
        res.append("WinningSeed\n");
        res.append("pk_seed").append(",");
        res.append("normal_win").append(",");
        res.append("weak_win").append(",");
        Iterator it = records.keySet().iterator();
        while (it.hasNext())
        {
            long seed = (long) it.next();
            WinPair pair = (WinPair) records.get(seed);
            if (pair == null || pair.normalWins == 0)
            {
                continue;
            }
            float winRate = (float) pair.normalWins / pair.normalTotal;
            float weakWinRate = (float) pair.weakWins / pair.weakTotal;
            String straw = String.format(Locale.getDefault(), "%.3f", winRate);
            String strwaw = String.format(Locale.getDefault(), "%.3f", weakWinRate);
            res.append(seed).append(",");
            res.append(straw).append(",");
            res.append(strwaw).append(",");
            res.append("-1");
            res.append("\n");
        }
        Log.d("WinningRecord", "\n" + res.toString());
    }

    public static int getGamePreRecord()
    {
        return gamePreRecord;
    }

    /**
     * Advances at most one step per call, and only when the current seed already has a record. In
     * weak mode a full weak count switches back to normal and moves to the next index; in normal
     * mode a full normal count switches to weak on the same seed. With gamePreRecord 100 at index
     * 3, the call after 100 normal games returns the same seed for weak play, and the call after
     * 100 weak games returns the seed at index 4. Each switch is saved.
     */
    public static long getNextSeed()
    {
        Log.d("WinningRecorder" , "NextSeed, currentSeedIndex: " + nextSeedIndex);
        long currentSeed = WinningSeedManager.getInstance().getChallengeSeed((int) nextSeedIndex);
        Log.d("WinningRecorder" , "NextSeed, currentSeed: " + currentSeed);
        WinPair pair = (WinPair) records.get(currentSeed);
        if (pair != null)
        {
            if (GlobalDebugVariables.weakAi)
            {
                if (pair.weakTotal >= gamePreRecord)
                {
                    Log.d("WinningRecorder" , "NextSeed, IndexInc: " + nextSeedIndex + " | weakTotal: " + pair.weakTotal);
                    GlobalDebugVariables.weakAi = false;
                    nextSeedIndex++;
                    saveRecord();
                }
            }
            else
            {
                if (pair.normalTotal >= gamePreRecord)
                {
                    Log.d("WinningRecorder" , "NextSeed, NormalFull: " + nextSeedIndex + " | total: " + pair.normalTotal);
                    GlobalDebugVariables.weakAi = true;
                    saveRecord();
                }
            }
        }
        return WinningSeedManager.getInstance().getChallengeSeed((int) nextSeedIndex);
    }

    public static boolean isFinishAllSeed()
    {
        long listSize = WinningSeedManager.getInstance().getSeedListSize();
        // Finishes past the inclusive end index or past the list; e.g. with end 9, index 10 is
        // finished.
        return nextSeedIndex > endSeedIndex || nextSeedIndex >= listSize;
    }

    public static void loadRecord()
    {
        // Entry i is read from keys prefixed with i, e.g. "0RecordedSeed", as saveRecord wrote
        // them. Entries are added without clearing the map, so a seed already present is replaced.
        int length = UserDefaults.getInt("RecordedLength");
        Log.d("WinningRecorder", "load: length = " + length);
        for(int i = 0; i < length; i ++)
        {
            long seed = UserDefaults.getLong(i + "RecordedSeed");
            WinPair pair = new WinPair();
            records.put(seed, pair);
            pair.normalWins = UserDefaults.getInt(i + "RecordedWin");
            pair.normalTotal = UserDefaults.getInt(i + "RecordedTotal");
            pair.normalMoves = UserDefaults.getInt(i + "RecordMoves");
            pair.normalRecycles = UserDefaults.getInt(i + "RecordRecycleTimes");
            pair.normalCardsLeft = UserDefaults.getInt(i + "RecordCardLeft");
            pair.weakWins = UserDefaults.getInt(i + "RecordedWeakWin");
            pair.weakTotal = UserDefaults.getInt(i + "RecordedWeakTotal");
            pair.weakMoves = UserDefaults.getInt(i + "RecordWeakMoves");
            pair.weakRecycles = UserDefaults.getInt(i + "RecordWeakRecycleTimes");
            pair.weakCardsLeft = UserDefaults.getInt(i + "RecordWeakCardLeft");
        }
        // Only the index is restored; endSeedIndex and gamePreRecord keep their in-memory values.
        nextSeedIndex = UserDefaults.getLong("RecordedNext");
        logRecordSummary();
    }

    public static void mailRecord(Activity context, boolean unplayedDoNotMail)
    {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Solitaire Seeds");
        StringBuilder res = new StringBuilder();
        res.append("WinningSeed\n");
        res.append("pk_seed").append(",");
        res.append("normal_win").append(",");
        res.append("normalGamePlayed").append(",");
        res.append("normalAverageMoves").append(",");
        res.append("normalAverageRecycle").append(",");
        res.append("normalAverageCardLeft").append(",");
        res.append("weak_win").append(",");
        res.append("weakGamePlayed").append(",");
        res.append("weakAverageMoves").append(",");
        res.append("weakAverageRecycle").append(",");
        res.append("weakAverageCardLeft").append(",");
        res.append("\n");
        // Keys are sorted so rows come out in ascending seed order.
        ArrayList<Long> recordKeySet = new ArrayList(records.keySet());
        Collections.sort(recordKeySet);
        for (long seed : recordKeySet)
        {
            WinPair pair = (WinPair) records.get(seed);
            if (pair == null)
            {
                continue;
            }
            // Only seeds with both settings full are written; when unplayedDoNotMail is set, seeds
            // with no normal win are left out too.
            if ((!unplayedDoNotMail || pair.normalWins != 0)
                && pair.normalTotal >= gamePreRecord && pair.weakTotal >= gamePreRecord)
            {
                float winRate = (float) pair.normalWins / pair.normalTotal;
                float weakWinRate = (float) pair.weakWins / pair.weakTotal;
                // A 0/0 weak rate is written as -1 rather than NaN.
                if (Float.isNaN(weakWinRate))
                {
                    weakWinRate = -1;
                }
                String straw = String.format(Locale.getDefault(), "%.3f", winRate);
                String strwaw = String.format(Locale.getDefault(), "%.3f", weakWinRate);
                String strTotal = String.valueOf(pair.normalTotal);
                String strTotalWeak = String.valueOf(pair.weakTotal);
                float nAvg = (float) pair.normalMoves / pair.normalWins;
                String strnAvg = String.format(Locale.getDefault(), "%.2f", nAvg);
                float nRecycle = (float) pair.normalRecycles / pair.normalWins;
                String strnRecycle = String.format(Locale.getDefault(), "%.2f", nRecycle);
                float nCardsLeft = (float) pair.normalCardsLeft / (pair.normalTotal - pair.normalWins);
                String strnCardsLeft = String.format(Locale.getDefault(), "%.2f", nCardsLeft);
                float wAvg = (float) pair.weakMoves / pair.weakWins;
                String strwAvg = String.format(Locale.getDefault(), "%.2f", wAvg);
                float wRecycle = (float) pair.weakRecycles / pair.weakWins;
                String strwRecycle = String.format(Locale.getDefault(), "%.2f", wRecycle);
                float wCardsLeft = (float) pair.weakCardsLeft / (pair.weakTotal - pair.weakWins);
                String strwCardsLeft = String.format(Locale.getDefault(), "%.2f", wCardsLeft);

                res.append(seed).append(",");
                res.append(straw).append(",");
                res.append(strTotal).append(",");
                res.append(strnAvg).append(",");
                res.append(strnRecycle).append(",");
                res.append(strnCardsLeft).append(",");
                res.append(strwaw).append(",");
                res.append(strTotalWeak).append(",");
                res.append(strwAvg).append(",");
                res.append(strwRecycle).append(",");
                res.append(strwCardsLeft).append(",");
                res.append("\n");
            }
        }
        // The CSV goes out as plain text through an ACTION_SEND intent started from the given
        // activity.
        emailIntent.putExtra(Intent.EXTRA_TEXT, res.toString());

        context.startActivity(emailIntent);
    }

    /**
     * Creates the seed's entry on its first result. If the current setting already holds
     * gamePreRecord games, the result is only logged and not counted. Otherwise the total grows by
     * one and cardsLeft is added to the losses' sum.
     */
    public static void recordSeedLose(long seed, int cardsLeft)
    {
        WinPair pair = (WinPair) records.get(seed);
        if (pair == null)
        {
            records.put(seed, new WinPair());
            pair = (WinPair) records.get(seed);
        }
        if (pair != null)
        {
            if (!GlobalDebugVariables.weakAi)
            {
                if (pair.normalTotal >= gamePreRecord)
                {
                    logSeedStats(seed, pair);
                    return;
                }
                pair.normalTotal++;
                pair.normalCardsLeft += cardsLeft;
            }
            else
            {
                if (pair.weakTotal >= gamePreRecord)
                {
                    logSeedStats(seed, pair);
                    return;
                }
                pair.weakTotal++;
                pair.weakCardsLeft += cardsLeft;
            }
        }

        logSeedStats(seed, pair);

        // Saves after every result while the index is a multiple of 100 (0, 100, 200, ...); at
        // other indexes, the saves in getNextSeed and setNextSeed persist progress.
        if (nextSeedIndex % 100 == 0)
        {
            saveRecord();
        }
    }

    /**
     * Same flow as recordSeedLose, but a win raises both wins and total and adds moves and
     * recycles to the wins' sums.
     */
    public static void recordSeedWin(long seed, int usedMoves, int recycleTimes)
    {
        WinPair pair = (WinPair) records.get(seed);
        if (pair == null)
        {
            records.put(seed, new WinPair());
            pair = (WinPair) records.get(seed);
        }
        if (pair != null)
        {
            if (!GlobalDebugVariables.weakAi)
            {
                if (pair.normalTotal >= gamePreRecord)
                {
                    logSeedStats(seed, pair);
                    return;
                }
                pair.normalWins++;
                pair.normalTotal++;
                pair.normalMoves += usedMoves;
                pair.normalRecycles += recycleTimes;
            }
            else
            {
                if (pair.weakTotal >= gamePreRecord)
                {
                    logSeedStats(seed, pair);
                    return;
                }
                pair.weakWins++;
                pair.weakTotal++;
                pair.weakMoves += usedMoves;
                pair.weakRecycles += recycleTimes;
            }
        }
        logSeedStats(seed, pair);
        if (nextSeedIndex % 100 == 0)
        {
            saveRecord();
        }
    }

    public static void saveRecord()
    {
        // Entries are written under a running count prefix in map iteration order. That order only
        // has to keep each seed with its counters, since loadRecord reads entries back by the same
        // prefix up to RecordedLength. Keys left from a longer earlier save remain stored but are
        // not read.
        int length = records.size();
        UserDefaults.putInt("RecordedLength", length);
        Set keySet = records.keySet();
        Log.d("WinningRecorder", "save: length = " + length);
        int count = 0;
        Iterator it = keySet.iterator();
        while (it.hasNext())
        {
            long seed = (long) it.next();
            WinPair pair = (WinPair) records.get(seed);
            if (pair == null)
            {
                continue;
            }
            UserDefaults.putLong(count + "RecordedSeed", seed);
            UserDefaults.putInt(count + "RecordedWin", pair.normalWins);
            UserDefaults.putInt(count + "RecordedTotal", pair.normalTotal);
            UserDefaults.putInt(count + "RecordMoves", pair.normalMoves);
            UserDefaults.putInt(count + "RecordRecycleTimes", pair.normalRecycles);
            UserDefaults.putInt(count + "RecordCardLeft", pair.normalCardsLeft);
            UserDefaults.putInt(count + "RecordedWeakWin", pair.weakWins);
            UserDefaults.putInt(count + "RecordedWeakTotal", pair.weakTotal);
            UserDefaults.putInt(count + "RecordWeakMoves", pair.weakMoves);
            UserDefaults.putInt(count + "RecordWeakRecycleTimes", pair.weakRecycles);
            UserDefaults.putInt(count + "RecordWeakCardLeft", pair.weakCardsLeft);
            count++;
        }
        UserDefaults.putLong("RecordedNext", nextSeedIndex);
        UserDefaults.synchronize();
    }

    /**
     * Out-of-range values, negatives included, become the list size, which leaves the list end as
     * the limit in isFinishAllSeed. The result is then raised to at least nextSeedIndex, so the
     * start index should be set first. E.g. with a list size of 500, -1 gives 500; with next index
     * 20, an end of 10 gives 20.
     */
    public static void setEndSeed(long seed)
    {
        endSeedIndex = seed;
        long listSize = WinningSeedManager.getInstance().getSeedListSize();
        if (endSeedIndex < 0 || endSeedIndex > listSize - 1)
        {
            endSeedIndex = listSize;
        }
        if (endSeedIndex < nextSeedIndex)
        {
            endSeedIndex = nextSeedIndex;
        }
    }

    /**
     * Applies to both settings from the next record or getNextSeed check; it is not saved.
     */
    public static void setGamePreRecord(int number)
    {
        gamePreRecord = number;
    }

    public static void setNextSeed(long index)
    {
        // Out-of-range indexes restart at 0, and the new index is saved at once along with the
        // records.
        nextSeedIndex = index;
        long listSize = WinningSeedManager.getInstance().getSeedListSize();
        if (nextSeedIndex < 0 || nextSeedIndex > listSize - 1)
        {
            nextSeedIndex = 0;
        }
        saveRecord();
    }
}
