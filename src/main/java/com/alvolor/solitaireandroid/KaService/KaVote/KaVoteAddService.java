/*
 * Sends one vote to the addVote endpoint through the Service base class. The constructor copies
 * the local player's id and token once and fixes the remaining query values. getPath and
 * getQueryItems then describe the request, and the result handler only writes the outcome to the
 * log. Because the player is read when the object is built, an instance created before sign-in
 * keeps the id and token KaPlatformUser held at that moment.
 */
package com.alvolor.solitaireandroid.KaService.KaVote;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.CompletionListener;
import com.alvolor.sharedlibs.cloudtest.kaPlatformUser.KaPlatformUser;
import com.alvolor.sharedlibs.service.QueryItem;
import com.alvolor.sharedlibs.service.QueryResult;
import com.alvolor.sharedlibs.service.Service;
import com.alvolor.sharedlibs.service.ServiceQueryResultHandler;
import com.alvolor.sharedlibs.utils.HashedQueryItemsBuilder;
import com.alvolor.sharedlibs.utils.Log;

import java.util.ArrayList;

import org.json.JSONObject;

public class KaVoteAddService extends Service<JSONObject>
{
    /**
     * Used only as the log tag for each message this service writes.
     */
    private final String queryName = "QueryAdd";
    private final String appName;
    private final String kaUserId;
    private final String authToken;
    private final String isSandbox;
    private String keyName;
    private String attribute;
    private String score;
    private String revoteInterval;

    public KaVoteAddService()
    {
        super();
        appName = "com.alvolor.solitaireandroid";
        // Copied at construction, so a later sign-in or token refresh is not seen by this
        // instance.
        kaUserId = KaPlatformUser.getLocalPlayer().kaUserId;
        authToken = KaPlatformUser.getLocalPlayer().authToken;
        // The sandbox flag is sent as the text "true", not as a boolean.
        isSandbox = "true";
        keyName = "kaVoteTestKey";
        attribute = "kaVoteTest";
        score = "1";
        revoteInterval = "1";

        Log.d(queryName, "Construct");

        // Assigns the inherited handler; both callbacks only log the result object or the error
        // message.
        resultHandler = new ServiceQueryResultHandler<JSONObject>()
        {
            @Override
            public void onComplete(QueryResult<JSONObject> result)
            {
                Log.d(queryName, "result: " + result.resultObject.toString());
            }

            @Override
            public void onError(Throwable error)
            {
                Log.d(queryName, "error: "  + error.getMessage());
            }
        };
    }

    @Override
    protected @NonNull String getPath()
    {
        return "alvolorVotes2/addVote.php";
    }

    @Override
    protected @NonNull ArrayList<QueryItem> getQueryItems()
    {
        // Each of the eight fields is sent under its own name; build receives "kaUserId", one of
        // the names added above.
        return new HashedQueryItemsBuilder()
                .add("appName", appName)
                .add("kaUserId", kaUserId)
                .add("authToken", authToken)
                .add("isSandbox", isSandbox)
                .add("keyName", keyName)
                .add("attribute", attribute)
                .add("score", score)
                .add("revoteInterval", revoteInterval)
                .build("kaUserId");
    }

    @Override
    protected @NonNull QueryResult<JSONObject> getResultFromData(@NonNull byte[] data) throws Throwable
    {
        // The reply bytes are decoded with the platform default charset only for logging; no
        // QueryResult is built from them.
        Log.d(queryName, "getResultFromData: " + new String(data));
        return null;
    }

    @Override
    protected void getResultFromData(@NonNull byte[] data, @NonNull CompletionListener<QueryResult<JSONObject>> completionListener) throws Throwable
    {
        // The listener overload likewise only logs the reply, and completionListener is not
        // invoked here.
        Log.d(queryName, "getResultFromData2: " + new String(data));
    }
}
