/*
 * Turns the newline-separated text from the get-by-stage request into leaderboard rows ranked by
 * the given sort order. A server error found in the text is rethrown unchecked through
 * sneakyThrow. Each data line is split on ";;;" into stage, name, score, date and uid fields, and
 * the line whose uid equals this device's Android id becomes the self row. The returned list holds
 * the self row at index 0 followed by all ranked rows numbered from 1, so a ranked self row
 * appears twice.
 */
package com.alvolor.solitaireandroid.system.KaService.KaLeaderboard;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.core.Udid;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.sharedlibs.utils.ServerErrorBuilder;
import com.alvolor.solitaireandroid.system.SaveDataManager;
import com.alvolor.solitaireandroid.system.UserDataManager;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class KaLeaderboardParserGetByStage
{
    private byte[] data;
    private final String logTag = "LeaderboardParserGetByStage";
    public KaLeaderboardParserGetByStage(@NonNull byte[] data)
    {
        this.data = data;
    }

    /**
     * Same local fallback as the manager's createSelfRow: current player name and saved best, -1
     * when absent.
     */
    private static KaLeaderboardManager.LeaderboardRow createSelfRow(int stageNumber) {
        KaLeaderboardManager.LeaderboardRow row = new KaLeaderboardManager.LeaderboardRow();
        row.name = UserDataManager.getInstance().getPlayerName();
        row.isSelf = true;
        row.score = SaveDataManager.getInstance().loadInt(stageNumber + "StageBest", -1);
        return row;
    }

    /**
     * Steps run in a fixed order: collect rows, add a local self row when the server lacked one,
     * sort, number, and only then put the self row at index 0 so it takes no rank of its own.
     */
    @SuppressWarnings("unchecked")
    List parseRows(KaLeaderboardManager.SortOrder sortOrder)
    {
        Vector rows = new Vector();
        String dataString = new String(data);

        Log.d(logTag, "data: "+dataString);

        // A non-null error from ServerErrorBuilder is thrown as is, keeping its original type even
        // when checked.
        Throwable error = new ServerErrorBuilder(dataString).build();
        if(error != null)
        {
            Log.d(logTag, "error: " + error.getMessage());
            throw sneakyThrow(error);
        }
        else
        {
            // Starts blank with a null name; it stays that way when no line matches this device
            // and no stage number was read, which fetchLeaderboard treats as missing.
            KaLeaderboardManager.LeaderboardRow selfRow = new KaLeaderboardManager.LeaderboardRow();
            Integer myStageNumber = null;
            for(String rowToParseString : dataString.split("\n"))
            {
                Log.d(logTag, "row: "+rowToParseString);
                KaLeaderboardManager.LeaderboardRow rowToParse = new KaLeaderboardManager.LeaderboardRow();

                String[] splitStrings = rowToParseString.split(";;;");
                // A line whose first field is exactly "status=ok" is a status line, not a score
                // row, and is skipped.
                if (!splitStrings[0].equals("status=ok"))
                {
                    //We know status the 0 index have the stageNumber
                    if (myStageNumber == null) {
                        // Only the first data line's stage number is kept; it keys the local best
                        // lookup below.
                        myStageNumber = Integer.parseInt(splitStrings[0].split("=")[1]);
                    }

                    String[] nameSplit = splitStrings[1].split("=", 2);
                    // Everything after the first '=' is the name, so "name=a=b" yields
                    // "a=b". An empty value falls back to the default player name.
                    if (nameSplit.length > 1 && !nameSplit[1].isEmpty()) {
                        StringBuilder name = new StringBuilder();
                        for (int j = 1; j < nameSplit.length; j++) {
                            name.append(nameSplit[j]);
                        }
                        rowToParse.name = name.toString();
                    } else {
                        rowToParse.name = UserDataManager.getDefaultsPlayerName();
                    }

                    // Score, date and uid are read by position from fields 2 to 4 as key=value; a
                    // line with fewer fields throws ArrayIndexOutOfBoundsException.
                    rowToParse.score = Integer.parseInt(splitStrings[2].split("=")[1]);
                    String[] dateStringSplit = splitStrings[3].split("=");
                    rowToParse.date = new KaLeaderboardManager.SimpleDate(dateStringSplit[1]);

                    String[] uidSplit = splitStrings[4].split("=");

                    // A uid with no value never matches; if several lines match, the last becomes
                    // selfRow while each of them gets isSelf.
                    if (uidSplit.length > 1 && uidSplit[1].equals(Udid.getAndroidId())) {
                        selfRow = rowToParse;
                    }
                    rowToParse.isSelf = uidSplit.length > 1 && uidSplit[1].equals(Udid.getAndroidId());

                    rows.add(rowToParse);
                }
            }

            // When no line matched, the self row is built locally and ranked with the others only
            // if a best is saved for the stage; otherwise it keeps number 0 and appears only at
            // index 0.
            if (selfRow.name == null) {
                if (myStageNumber != null) {
                    selfRow = createSelfRow(myStageNumber);
                    if (SaveDataManager.getInstance().contains(myStageNumber+"StageBest")) {
                        rows.add(0, selfRow);
                    }
                }
            }

            // Ascending puts lower scores first, descending higher scores first; equal scores go
            // to the earlier date.
            switch (sortOrder) {
                case ASCENDING:
                    Collections.sort(rows, (lhs, rhs) -> {
                        int value = Integer.compare(((KaLeaderboardManager.LeaderboardRow)lhs).score, ((KaLeaderboardManager.LeaderboardRow)rhs).score);
                        if (value != 0) return value;

                        return ((KaLeaderboardManager.LeaderboardRow)lhs).date.compareTo(((KaLeaderboardManager.LeaderboardRow)rhs).date);
                    });
                    break;
                case DESCENDING:
                    Collections.sort(rows, (lhs, rhs) -> {
                        int value = Integer.compare(((KaLeaderboardManager.LeaderboardRow)rhs).score, ((KaLeaderboardManager.LeaderboardRow)lhs).score);
                        if (value != 0) return value;

                        return ((KaLeaderboardManager.LeaderboardRow)lhs).date.compareTo(((KaLeaderboardManager.LeaderboardRow)rhs).date);
                    });
                    break;
            }
            // Ranks are 1-based positions after sorting, so tied scores still get distinct ranks.
            int count = 1;
            for (KaLeaderboardManager.LeaderboardRow row : (Vector<KaLeaderboardManager.LeaderboardRow>)rows) {
                Log.d(logTag, "count: " + count + " | number: " + count);
                row.number = count;
                count++;
            }

            // Added after numbering, which shifts the ranked rows to index 1 onward; a ranked self
            // row is the same object and keeps its rank.
            rows.add(0, selfRow);
        }
        return rows;
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...) and is never
        // returned.
        throw (T) thrown;
    }
}
