package com.alvolor.sharedlibs.oldNetworking;

import androidx.annotation.Nullable;

import com.alvolor.sharedlibs.networking.HttpRequest;
import com.alvolor.sharedlibs.utils.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Asynchronous GET/POST in the manner of LoopJ's AsyncHttpClient: params go in the query string
 * (GET) or a url-encoded form (POST), the work runs on the executor (the request limiter's pool
 * when it set one), and the handler is called on the main thread with success (2xx), the status
 * code (0 when no answer came), the body and the caller's tag.
 *
 * An obfuscated URL (isObfuscated true) is never decoded and never sent: the handler gets a
 * failure (false, 0, null).
 */
public class KaHttpRequestLoopJ {

    private static final String TAG = "KaHttpRequestLoopJ";

    public interface KaHttpRequestResponseHandler {
    }

    public interface KaHttpRequestStringResponseHandler extends KaHttpRequestResponseHandler {
        void onHttpRequestComplete(boolean success, int statusCode, String responseString, Object tag);
    }

    public interface KaHttpRequestByteResponseHandler extends KaHttpRequestResponseHandler {
        void onHttpRequestComplete(boolean success, int statusCode, byte[] responseBytes, Object tag);
    }

    private static final ExecutorService defaultExecutor = Executors.newCachedThreadPool();
    @Nullable private static volatile ExecutorService executor = null;

    /**
     * Runs the requests on the given pool; null goes back to the default pool.
     */
    public static void setExecutor(@Nullable ExecutorService executorService) {
        executor = executorService;
    }

    public static void get(String url, boolean isObfuscated, HashMap params, KaHttpRequestResponseHandler handler) {
        get(url, isObfuscated, params, null, handler);
    }

    public static void get(String url, boolean isObfuscated, HashMap params, @Nullable Object tag, KaHttpRequestResponseHandler handler) {
        send(false, url, isObfuscated, params, tag, handler);
    }

    public static void post(String url, boolean isObfuscated, HashMap params, @Nullable Object tag, KaHttpRequestResponseHandler handler) {
        send(true, url, isObfuscated, params, tag, handler);
    }

    private static void send(final boolean isPost, final String url, boolean isObfuscated, @Nullable HashMap params,
                             @Nullable final Object tag, final KaHttpRequestResponseHandler handler) {
        if (isObfuscated) {
            // Encoded URLs are not decoded here: the request fails without being sent.
            Log.w(TAG, "Obfuscated URL not sent");
            deliver(handler, false, 0, null, tag);
            return;
        }

        final HashMap<String, String> parameters = new HashMap<>();
        if (params != null) {
            for (Object entry : params.entrySet()) {
                Map.Entry mapEntry = (Map.Entry) entry;
                // Like LoopJ's RequestParams, null keys and values are left out.
                if (mapEntry.getKey() != null && mapEntry.getValue() != null) {
                    parameters.put(String.valueOf(mapEntry.getKey()), String.valueOf(mapEntry.getValue()));
                }
            }
        }

        Runnable work = new Runnable() {
            @Override
            public void run() {
                perform(isPost, url, parameters, tag, handler);
            }
        };

        ExecutorService activeExecutor = executor;
        try {
            (activeExecutor != null ? activeExecutor : defaultExecutor).execute(work);
        } catch (RejectedExecutionException e) {
            // The limiter shut its pool down while swapping it: use the default pool.
            defaultExecutor.execute(work);
        }
    }

    private static void perform(boolean isPost, String url, HashMap<String, String> parameters, Object tag,
                                KaHttpRequestResponseHandler handler) {
        HttpUrl httpUrl = url != null ? HttpRequest.toRequestUrl(url) : null;
        if (httpUrl == null) {
            Log.e(TAG, "Invalid URL " + url);
            deliver(handler, false, 0, null, tag);
            return;
        }

        Request.Builder builder = new Request.Builder();
        if (isPost) {
            FormBody.Builder body = new FormBody.Builder();
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                body.add(entry.getKey(), entry.getValue());
            }
            builder.url(httpUrl).post(body.build());
        } else {
            HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
            builder.url(urlBuilder.build()).get();
        }

        try (Response response = HttpRequest.getClient().newCall(builder.build()).execute()) {
            ResponseBody body = response.body();
            byte[] bytes = body != null ? body.bytes() : null;
            deliver(handler, response.isSuccessful(), response.code(), bytes, tag);
        } catch (IOException e) {
            Log.w(TAG, "Request failed: " + e);
            deliver(handler, false, 0, null, tag);
        }
    }

    private static void deliver(final KaHttpRequestResponseHandler handler, final boolean success, final int statusCode,
                                @Nullable final byte[] bytes, final Object tag) {
        if (handler == null) {
            return;
        }

        HttpRequest.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (handler instanceof KaHttpRequestByteResponseHandler) {
                    ((KaHttpRequestByteResponseHandler) handler).onHttpRequestComplete(success, statusCode, bytes, tag);
                } else if (handler instanceof KaHttpRequestStringResponseHandler) {
                    String text = bytes != null ? new String(bytes, StandardCharsets.UTF_8) : null;
                    ((KaHttpRequestStringResponseHandler) handler).onHttpRequestComplete(success, statusCode, text, tag);
                }
            }
        });
    }
}
