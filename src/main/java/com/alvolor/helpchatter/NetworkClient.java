package com.alvolor.helpchatter;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The chat service's HTTP client (OkHttp). A request is a GET with the parameters in the query,
 * or a POST with them as a form. The answer goes to the listener on the main thread. Failed
 * connections are retried as the retry policy says.
 */
public class NetworkClient {

    public interface ResponseListener {
        /**
         * @param responseCode the HTTP status, 0 when no answer came
         * @param response     the answer's body, null when none came
         * @param throwable    the failure when no answer came, null otherwise
         */
        void onHttpRequestComplete(boolean isPost, int responseCode, String response, Object extraObj, Throwable throwable);
    }

    private static OkHttpClient client;
    private static int timeoutSeconds = 10;
    private static int maxRetries = 0;
    private static int retryWindowSeconds = 0;

    public static synchronized void init() {
        if (client == null) {
            client = buildClient();
        }
    }

    public static synchronized void setTimeout(int seconds) {
        timeoutSeconds = seconds;
        client = buildClient();
    }

    /**
     * A failed connection is tried again up to `retries` times, as long as less than `seconds`
     * have passed since the first try.
     */
    public static synchronized void setRetryPolicy(int retries, int seconds) {
        maxRetries = retries;
        retryWindowSeconds = seconds;
    }

    public static void request(String url, boolean isPost, HashMap<String, String> params, Object extra, ResponseListener listener) {
        init();
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            deliver(listener, isPost, 0, null, extra, new IOException("Invalid URL " + url));
            return;
        }
        Request.Builder builder = new Request.Builder();
        if (isPost) {
            FormBody.Builder body = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                body.add(entry.getKey(), entry.getValue() != null ? entry.getValue() : "");
            }
            builder.url(httpUrl).post(body.build());
        } else {
            HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
            builder.url(urlBuilder.build()).get();
        }
        enqueue(builder.build(), isPost, extra, listener, 0, SystemClock.elapsedRealtime());
    }

    private static void enqueue(Request request, boolean isPost, Object extra, ResponseListener listener, int attempt, long firstTryMillis) {
        getClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                if (attempt < maxRetries) {
                    if (SystemClock.elapsedRealtime() - firstTryMillis < retryWindowSeconds * 1000L) {
                        enqueue(request, isPost, extra, listener, attempt + 1, firstTryMillis);
                        return;
                    }
                    deliver(listener, isPost, 0, null, extra, new IOException("Cannot retry due to connection time: " + e, e));
                    return;
                }
                deliver(listener, isPost, 0, null, extra, withCause(e));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try (ResponseBody body = response.body()) {
                    String text = body != null ? body.string() : null;
                    int code = response.code();
                    deliver(listener, isPost, code, text, extra, code == 200 ? null : new IOException("HTTP " + code + ": " + text));
                } catch (IOException e) {
                    deliver(listener, isPost, 0, null, extra, e);
                }
            }
        });
    }

    /**
     * The failure with its cause in the text ("Failed to connect to ... (...: Connection refused)"),
     * so ServerApiHelper can tell a network problem from other failures.
     */
    private static IOException withCause(IOException e) {
        return e.getCause() != null ? new IOException(e + " (" + e.getCause() + ")", e) : e;
    }

    /** The client SocketManager's uploads share. */
    static synchronized OkHttpClient getClient() {
        init();
        return client;
    }

    private static OkHttpClient buildClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .build();
    }

    private static void deliver(ResponseListener listener, boolean isPost, int code, String response, Object extra, Throwable throwable) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onHttpRequestComplete(isPost, code, response, extra, throwable));
    }
}
