/*
 * Parses the redeem-credits reply, treating the whole body as one JSON object. Both getResponse
 * variants decode the bytes with the platform default charset and throw any server error reported
 * by ServerErrorBuilder before parsing. The variant without a listener lets a JSONException
 * propagate to the caller. The listener variant parses on a shared static thread and reports
 * failures through onFail with a null response.
 */
package com.alvolor.sharedlibs.generatedservices.redeemcredits;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.CompletionListener;
import com.alvolor.sharedlibs.core.ServerResponseParser;
import com.alvolor.sharedlibs.utils.KaHandlerThread;
import com.alvolor.sharedlibs.utils.ServerErrorBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class RedeemCreditsResponseParser extends ServerResponseParser<JSONObject> {

    private static final KaHandlerThread handlerThread = new KaHandlerThread("RedeemCreditsResponseParserThread");

    public RedeemCreditsResponseParser(@NonNull byte[] data) {
        super(data);
    }

    @SuppressWarnings("unused")
    @NonNull
    @Override
    public JSONObject getResponse() throws Throwable {
        final String body = new String(data);

        ServerErrorBuilder serverErrorBuilder = new ServerErrorBuilder(body);
        com.alvolor.sharedlibs.core.Error error = serverErrorBuilder.build();
        if (error != null) {
            throw error;
        }

        return new JSONObject(body);
    }

    @SuppressWarnings("unused")
    @Override
    public void getResponse(@NonNull final CompletionListener<JSONObject> listener) throws Throwable {
        final String body = new String(data);

        ServerErrorBuilder serverErrorBuilder = new ServerErrorBuilder(body);
        com.alvolor.sharedlibs.core.Error error = serverErrorBuilder.build();
        if (error != null) {
            throw error;
        }

        // Only parsing and the callbacks run on the background thread; a server error has already
        // been thrown on the caller's thread.
        handlerThread.doRunnable(new Runnable() {
            @Override
            public void run() {
                JSONObject result = null;
                try {
                    result = new JSONObject(body);
                } catch (JSONException exception) {
                    // Malformed JSON is reported as onFail with the parse exception, and
                    // onComplete is not called.
                    listener.onFail(exception, null);
                    return;
                }

                if (result != null) {
                    try {
                        // If onComplete throws, the throwable goes to onFail, so a listener can
                        // see onFail after its own onComplete.
                        listener.onComplete(result);
                    } catch (Throwable throwable) {
                        listener.onFail(throwable, null);
                    }
                } else {
                    listener.onFail(null, null);
                }
            }
        });
    }
}
