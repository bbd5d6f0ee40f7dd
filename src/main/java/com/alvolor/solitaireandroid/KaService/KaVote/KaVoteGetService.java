/*
 * Requests the votes stored under one key. It copies the local player's id and token at
 * construction and fixes the app name, sandbox flag and key, as KaVoteAddService does. It supplies
 * the getAllVotesByKey path and hashed parameters to the Service base class, whose result handler
 * only logs. getAllVote takes a separate route: it builds a KaRequest that reads the player again
 * instead of the stored copies and carries no keyName.
 */
package com.alvolor.solitaireandroid.KaService.KaVote;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.CompletionListener;
import com.alvolor.sharedlibs.cloudtest.Request.KaRequest;
import com.alvolor.sharedlibs.cloudtest.kaPlatformUser.KaPlatformUser;
import com.alvolor.sharedlibs.service.QueryItem;
import com.alvolor.sharedlibs.service.QueryResult;
import com.alvolor.sharedlibs.service.Service;
import com.alvolor.sharedlibs.service.ServiceQueryResultHandler;
import com.alvolor.sharedlibs.utils.HashedQueryItemsBuilder;
import com.alvolor.sharedlibs.utils.Log;

import java.util.ArrayList;

import org.json.JSONObject;

public class KaVoteGetService extends Service<JSONObject> {
    private final String queryName = "QueryGet";
    private final String appName;
    private final String kaUserId;
    private final String authToken;
    /**
     * Sent as the text "true" rather than a boolean.
     */
    private final String isSandbox;
    /**
     * The key KaVoteAddService posts votes under.
     */
    private String keyName;


    public KaVoteGetService()
    {
        super();
        appName = "com.alvolor.solitaireandroid";
        kaUserId = KaPlatformUser.getLocalPlayer().kaUserId;
        authToken = KaPlatformUser.getLocalPlayer().authToken;
        isSandbox = "true";
        keyName = "kaVoteTestKey";
        Log.d(queryName, "Construct");

        // Both callbacks only log the result object or the error message.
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

    public void getAllVote(){
        KaRequest keyRequest = new KaRequest();
        keyRequest.addParameters("appName",appName);
        // Re-reads the local player here, so this request uses the current sign-in rather than the
        // values captured in the constructor.
        keyRequest.addParameters("kaUserId",KaPlatformUser.getLocalPlayer().kaUserId);
        keyRequest.addParameters("authToken",KaPlatformUser.getLocalPlayer().authToken);
        keyRequest.addParameters("isSandbox", "true");
        // setKeyHash receives "KaVote", a different string from the "kaUserId" passed to build in
        // getQueryItems.
        keyRequest.setKeyHash("KaVote");
        keyRequest.setUrl("https://www.gameservers.example/votes2/getAllVotesByKey.php", false);
    }

    @Override
    protected @NonNull String getPath()
    {
        return "alvolorVotes2/getAllVotesByKey.php";
    }

    @Override
    protected @NonNull ArrayList<QueryItem> getQueryItems()
    {
        // Sends five parameters: the same set as the add request, without attribute, score and
        // revoteInterval.
        return new HashedQueryItemsBuilder()
                .add("appName", appName)
                .add("kaUserId", kaUserId)
                .add("authToken", authToken)
                .add("isSandbox", isSandbox)
                .add("keyName", keyName)
                .build("kaUserId");
    }

    @Override
    protected @NonNull QueryResult<JSONObject> getResultFromData(@NonNull byte[] data) throws Throwable
    {
        // Decodes the reply with the platform default charset only to log it; no QueryResult is
        // built here.
        Log.d(queryName, "getResultFromData: " + new String(data));
        return null;
    }

    @Override
    protected void getResultFromData(@NonNull byte[] data, @NonNull CompletionListener<QueryResult<JSONObject>> completionListener) throws Throwable
    {
        // Only logs the reply; completionListener is not called in this overload.
        Log.d(queryName, "getResultFromData2: " + new String(data));
    }


}
