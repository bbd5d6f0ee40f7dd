/*
 * Background request that submits one score for a stage to the leaderboard server's add-score
 * path. The constructor captures stage, player name, score, device id and sort order as strings,
 * and getQueryItems sends them with the app name and sandbox flag through HashedQueryItemsBuilder.
 * The response is only logged and the result handler is empty, so submitScore never learns whether
 * the upload succeeded.
 */
package com.alvolor.solitaireandroid.system.KaService.KaLeaderboard;

import com.alvolor.sharedlibs.CompletionListener;
import com.alvolor.sharedlibs.core.Udid;
import com.alvolor.sharedlibs.service.QueryResult;
import com.alvolor.sharedlibs.service.Service;
import com.alvolor.sharedlibs.service.ServiceQueryResultHandler;
import com.alvolor.sharedlibs.utils.HashedQueryItemsBuilder;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.debug.GlobalDebugVariables;
import com.alvolor.solitaireandroid.system.UserDataManager;

import java.util.ArrayList;

class KaLeaderboardServiceAdd extends Service<String>
{
    private final String logTag = "LeaderboardServiceAdd";
    private final String appName = "com.alvolor.solitaireandroid";
    /**
     * "1" only while the debug menu is forced on, otherwise "0".
     */
    private final String isSandbox = GlobalDebugVariables.forceShowDebugMenu ? "1" : "0";
    private final String stageNum;
    private final String playerName;
    private final String score;
    private final String uid;
    private final String sortOrder;

    KaLeaderboardServiceAdd(int stageNum, long score, KaLeaderboardManager.SortOrder sortOrder)
    {
        this.stageNum = String.valueOf(stageNum);
        // Captured at construction, so a later rename does not change this request.
        playerName = UserDataManager.getInstance().getPlayerName();
        // Scores above Integer.MAX_VALUE are sent as Integer.MAX_VALUE; lower values, negatives
        // included, pass through.
        if (score > Integer.MAX_VALUE) {
            this.score = String.valueOf(Integer.MAX_VALUE);
        } else {
            this.score = String.valueOf(score);
        }
        uid = Udid.getAndroidId();
        this.sortOrder = sortOrder.toString();

        Log.d(logTag, "construct");

        // Empty handler: success and failure are both ignored.
        resultHandler = new ServiceQueryResultHandler<String>()
        {
            @Override
            public void onComplete(QueryResult result) {

            }

            @Override
            public void onError(Throwable error)
            {

            }
        };
    }

    @Override
    protected String getPath() { return "alvolorLeaderboards/addScore.php"; }

    @Override
    @SuppressWarnings("unchecked")
    protected ArrayList getQueryItems()
    {
        Log.d(logTag,"appName:" + appName + '\n' +
                        "isSandbox:" + isSandbox + '\n' +
                        "stageNum:" + stageNum + '\n' +
                        "name:" + playerName + '\n' +
                        "score:" + score + '\n' +
                        "uid:" + uid + '\n' +
                        "order:" + sortOrder + '\n' +
                        "tag:" + uid + '\n');

        // The device id is sent both as uid and as tag, and build is called with the key "uid".
        return new HashedQueryItemsBuilder().add("appName", appName)
                .add("isSandbox", isSandbox)
                .add("stageNum", stageNum)
                .add("name", playerName)
                .add("score", score)
                .add("uid", uid)
                .add("order", sortOrder)
                .add("tag", uid)
                .build("uid");
    }

    @Override
    protected QueryResult getResultFromData(byte[] data)
    {
        // Decodes with the platform default charset and returns the raw text, unparsed, as the
        // result object.
        String dataString = new String(data);


        QueryResult result = new QueryResult();
        result.resultObject = dataString;

        Log.d(logTag, "getResultFromData: " + dataString);

        return result;
    }

    @Override
    protected void getResultFromData(byte[] data, CompletionListener completionListener)
    {
        // Only logs the text; completionListener is not called.
        String dataString = new String(data);
        Log.d(logTag, "getResultFromData2: " + dataString);
    }
}
