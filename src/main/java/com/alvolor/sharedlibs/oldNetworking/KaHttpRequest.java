package com.alvolor.sharedlibs.oldNetworking;

import com.alvolor.sharedlibs.networking.HttpRequest;
import com.alvolor.sharedlibs.oldEvent.Event;
import com.alvolor.sharedlibs.oldEvent.EventListener;
import com.alvolor.sharedlibs.utils.Log;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One HTTP request with form parameters. start() sends it asynchronously; when it ends, every
 * listener gets an Event whose source is this request (getResponseCode() is 0 when no answer
 * came). The event is sent later on the main thread, so listeners added right after start() are
 * told too. An obfuscated URL is never decoded or sent: the request ends with response code 0.
 */
public class KaHttpRequest {

    private static final String TAG = "KaHttpRequest";

    public enum KaHttpRequestMethod {
        GET,
        POST
    }

    private final String url;
    private final boolean isObfuscated;
    private KaHttpRequestMethod method = KaHttpRequestMethod.GET;
    private final LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private volatile int responseCode = 0;

    public KaHttpRequest(String url, boolean isObfuscated) {
        this.url = url;
        this.isObfuscated = isObfuscated;
    }

    public void setMethod(KaHttpRequestMethod method) {
        this.method = method;
    }

    public void addParameter(String name, String value) {
        parameters.put(name, value);
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void start() {
        HttpUrl httpUrl = isObfuscated || url == null ? null : HttpRequest.toRequestUrl(url);
        if (httpUrl == null) {
            Log.w(TAG, isObfuscated ? "Obfuscated URL not sent" : "Invalid URL " + url);
            finish(0);
            return;
        }

        Request.Builder builder = new Request.Builder();
        if (method == KaHttpRequestMethod.POST) {
            FormBody.Builder body = new FormBody.Builder();
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                if (entry.getValue() != null) {
                    body.add(entry.getKey(), entry.getValue());
                }
            }
            builder.url(httpUrl).post(body.build());
        } else {
            HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                if (entry.getValue() != null) {
                    urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            builder.url(urlBuilder.build()).get();
        }

        HttpRequest.getClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w(TAG, "Request failed: " + e);
                finish(0);
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code = response.code();
                response.close();
                finish(code);
            }
        });
    }

    private void finish(final int code) {
        HttpRequest.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                responseCode = code;
                Event event = new Event("KaHttpRequestComplete", KaHttpRequest.this);
                for (EventListener listener : listeners) {
                    listener.onEvent(event);
                }
            }
        });
    }
}
