package com.alvolor.sharedlibs.networking;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends HTTP requests with OkHttp and reports the result on the main thread.
 *
 * Server setting: when the system property {@value #SERVER_PROPERTY} or {@link #setServer(String)}
 * names a server (e.g. "http://127.0.0.1:8080"), the scheme, host and port of every outgoing URL
 * (also those of KaHttpRequest and KaHttpRequestLoopJ) are replaced with that server's; path and
 * parameters stay. Unset (the default), URLs go to the hosts the code names.
 */
public final class HttpRequest {

    public static final String SERVER_PROPERTY = "sharedlibs.server";

    private static final OkHttpClient client = new OkHttpClient();

    @Nullable private static volatile String server = null;

    private HttpRequest() {
    }

    /**
     * Sets the server every request goes to, or null to fall back to the system property (and,
     * without it, to the URLs' own hosts).
     */
    public static void setServer(@Nullable String serverUrl) {
        server = serverUrl;
    }

    @Nullable
    public static String getServer() {
        String value = server != null ? server : System.getProperty(SERVER_PROPERTY);
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    /**
     * The URL the request really goes to: the given one, with scheme, host and port replaced when
     * a server is set. Null when the URL (or the server setting) cannot be parsed.
     */
    @Nullable
    public static HttpUrl toRequestUrl(@NonNull String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        String serverUrl = getServer();
        if (httpUrl == null || serverUrl == null) {
            return httpUrl;
        }

        HttpUrl target = HttpUrl.parse(serverUrl);
        if (target == null) {
            return null;
        }

        return httpUrl.newBuilder()
            .scheme(target.scheme())
            .host(target.host())
            .port(target.port())
            .build();
    }

    public static OkHttpClient getClient() {
        return client;
    }

    public static void runOnMainThread(@NonNull Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * POSTs the query parameters of the uri as a form body to the uri without its query.
     * Asynchronous: the handler is called later on the main thread.
     */
    public static void post(@NonNull Uri uri, @NonNull final HttpResponseHandler handler) {
        FormBody.Builder body = new FormBody.Builder();
        for (String name : uri.getQueryParameterNames()) {
            for (String value : uri.getQueryParameters(name)) {
                body.add(name, value);
            }
        }

        HttpUrl url = toRequestUrl(uri.buildUpon().clearQuery().build().toString());
        if (url == null) {
            final Throwable error = new IllegalArgumentException("Invalid URL " + uri);
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    handler.onFailure(null, error);
                }
            });
            return;
        }

        Request request = new Request.Builder().url(url).post(body.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        handler.onFailure(null, e);
                    }
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                byte[] data = null;
                IOException readError = null;
                try {
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        data = responseBody.bytes();
                    }
                } catch (IOException e) {
                    readError = e;
                } finally {
                    response.close();
                }

                final boolean success = response.isSuccessful() && readError == null;
                final HttpResponse httpResponse = new HttpResponse(data, response.code());
                final Throwable error = readError != null ? readError
                    : new IOException("HTTP " + response.code() + " " + response.message());
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            handler.onSuccess(httpResponse);
                        } else {
                            handler.onFailure(httpResponse, error);
                        }
                    }
                });
            }
        });
    }
}
