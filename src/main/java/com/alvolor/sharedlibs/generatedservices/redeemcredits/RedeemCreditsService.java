/*
 * Sends the app name and device identifier to the redeem-credits endpoint and returns the reply as
 * a JSONObject. executeOnBackground runs the inherited request logic on one handler thread that
 * every instance shares. Both getResultFromData overloads hand parsing to
 * RedeemCreditsResponseParser: one returns the result directly and the other reports it through a
 * listener.
 */
package com.alvolor.sharedlibs.generatedservices.redeemcredits;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.CompletionListener;
import com.alvolor.sharedlibs.core.EagerPlayerSettings;
import com.alvolor.sharedlibs.service.QueryItem;
import com.alvolor.sharedlibs.service.QueryResult;
import com.alvolor.sharedlibs.service.Service;
import com.alvolor.sharedlibs.utils.HashedQueryItemsBuilder;
import com.alvolor.sharedlibs.utils.KaHandlerThread;

import java.util.ArrayList;

import org.json.JSONObject;

public final class RedeemCreditsService extends Service<JSONObject> {

    /**
     * Static, so every instance of this service hands its background work to the same thread.
     */
    private static final KaHandlerThread handlerThread = new KaHandlerThread("RedeemCreditsServiceThread");
    /**
     * Both values are read once, when the instance is built, so a later change in the settings
     * only reaches instances created afterwards.
     */
    public final String appName = EagerPlayerSettings.getAppName();
    public final String udid = EagerPlayerSettings.getUniqueDeviceIdentifier();

    @Override
    public void executeOnBackground() {
        handlerThread.doRunnable(new Runnable() {
            @Override
            public void run() {
                // The qualified super call runs the inherited execution rather than this override,
                // so the work does not wrap itself in another runnable again and again.
                RedeemCreditsService.super.executeOnBackground();
            }
        });
    }

    @NonNull
    @Override
    protected String getPath() {
        return "alvolorPlatform2/redeemCredits.php";
    }

    @NonNull
    @Override
    protected ArrayList<QueryItem> getQueryItems() {
        return new HashedQueryItemsBuilder()
                    .add("appName", appName)
                    .add("uid", udid)
                    .build( "uid");
    }

    @NonNull
    @Override
    protected QueryResult<JSONObject> getResultFromData(@NonNull byte[] data) throws Throwable {
        QueryResult<JSONObject> result = new QueryResult<>();
        // Any throwable from the parser goes straight to the caller, so no partly filled result is
        // returned.
        result.resultObject = new RedeemCreditsResponseParser(data).getResponse();
        return result;
    }

    @Override
    protected void getResultFromData(@NonNull byte[] data, @NonNull final CompletionListener<QueryResult<JSONObject>> listener) throws Throwable {
        // Wraps the parser's JSONObject callbacks in QueryResult, so the listener gets the same
        // wrapper as the direct path; on failure, the parser's object travels with the error.
        CompletionListener<JSONObject> subListener = new CompletionListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject object) throws Throwable {
                QueryResult<JSONObject> result = new QueryResult<>();
                result.resultObject = object;
                listener.onComplete(result);
            }

            @Override
            public void onFail(Throwable error, JSONObject object) {
                QueryResult<JSONObject> result = new QueryResult<>();
                result.resultObject = object;
                listener.onFail(error, result);
            }
        };

        new RedeemCreditsResponseParser(data).getResponse(subListener);
    }
}
