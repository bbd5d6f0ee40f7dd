/*
 * Background request for the all-time scores of one stage, sent with the app name, sandbox flag,
 * stage number and device id. Both result methods hand the raw bytes to
 * KaLeaderboardParserGetByStage with the sort order chosen at construction, so the list comes back
 * ranked with the self row first. The plain variant lets parse exceptions propagate; the listener
 * variant turns them into onFail.
 */
package com.alvolor.solitaireandroid.system.KaService.KaLeaderboard;

import com.alvolor.sharedlibs.CompletionListener;
import com.alvolor.sharedlibs.core.Udid;
import com.alvolor.sharedlibs.service.QueryResult;
import com.alvolor.sharedlibs.service.Service;
import com.alvolor.sharedlibs.utils.HashedQueryItemsBuilder;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.debug.GlobalDebugVariables;

import java.util.ArrayList;
import java.util.List;

class KaLeaderboardServiceGetByStage extends Service<List<KaLeaderboardManager.LeaderboardRow>>
{
    private final String logTag = "LeaderboardServiceGetByStage";
    private final String appName = "com.alvolor.solitaireandroid";
    /**
     * Same rule as the add request: "1" only while the debug menu is forced on.
     */
    private final String isSandbox = GlobalDebugVariables.forceShowDebugMenu ? "1" : "0";
    private final String stageNum;
    private final String uid;
    /**
     * Kept as the enum because it is used only on this side to sort rows; it is not among the
     * query items.
     */
    private final KaLeaderboardManager.SortOrder sortOrder;

    KaLeaderboardServiceGetByStage(int stageNum, KaLeaderboardManager.SortOrder sortOrder)
    {
        this.stageNum = String.valueOf(stageNum);
        // Same Android id the parser compares row uids against to find the self row.
        uid = Udid.getAndroidId();
        this.sortOrder = sortOrder;

        Log.d(logTag, "construct");
    }

    @Override
    protected String getPath()
    {
        return "alvolorLeaderboards/getAllTimeScoresByStageNum.php";
    }

    @Override
    @SuppressWarnings("unchecked")
    protected ArrayList getQueryItems()
    {
        Log.d(logTag,"appName:" + appName + '\n' +
                        "isSandbox:" + isSandbox + '\n' +
                        "stageNum:" + stageNum + '\n' +
                        "uid:" + uid + '\n');

        // Only four parameters go out; ranking is done locally by the parser.
        return new HashedQueryItemsBuilder().add("appName", appName)
                .add("isSandbox", isSandbox)
                .add("stageNum", stageNum)
                .add("uid", uid)
                .build("uid");
    }

    @Override
    protected QueryResult getResultFromData(byte[] data)
    {
        KaLeaderboardParserGetByStage parser = new KaLeaderboardParserGetByStage(data);

        QueryResult result = new QueryResult();
        // parseRows may throw, including a rethrown server error, and nothing here catches it.
        result.resultObject = parser.parseRows(sortOrder);

        for(KaLeaderboardManager.LeaderboardRow row : (List<KaLeaderboardManager.LeaderboardRow>)result.resultObject)
        {
            Log.d(logTag, "getResultFromData: name: " + row.name +
                            "score: " + row.score);
        }

        return result;
    }

    @Override
    protected void getResultFromData(byte[] data, CompletionListener completionListener)
    {
        try {
            KaLeaderboardParserGetByStage parser = new KaLeaderboardParserGetByStage(data);

            QueryResult result = new QueryResult();
            result.resultObject = parser.parseRows(sortOrder);

            // The null check guards only the logging loop; the branch below decides between
            // success and failure.
            if (result.resultObject != null)
            for (KaLeaderboardManager.LeaderboardRow row : (List<KaLeaderboardManager.LeaderboardRow>) result.resultObject) {
                Log.d(logTag, "getResultFromData: name: " + row.name +
                        "score: " + row.score);
            }
            if (result.resultObject != null)
            {
                // The whole QueryResult is passed, not just the row list.
                completionListener.onComplete(result);
            }
            else
            {
                // A null result is reported with no throwable.
                completionListener.onFail(null, result);
            }
        } catch (Throwable throwable) {
            // Any throwable from parsing or logging ends here and is reported with no result.
            completionListener.onFail(throwable, null);
        }
    }
}
