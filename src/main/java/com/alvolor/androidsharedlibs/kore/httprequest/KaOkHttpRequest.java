/*
 * Sends asynchronous HTTP POST requests through one shared OkHttpClient and reports each outcome
 * to a Listener. Three entry points build a Request: a multipart form from a KaRequest's hashed
 * parameters, JSON from an object, or a raw JSON string. All three funnel into post(Request,
 * Listener), which enqueues the call. Listener methods are invoked from OkHttp's callback thread,
 * not from the caller's thread.
 */
package com.alvolor.androidsharedlibs.kore.httprequest;

import androidx.annotation.Nullable;

import com.alvolor.androidsharedlibs.karequest.KaRequest;
import com.alvolor.androidsharedlibs.kore.GsonUtility;

import java.io.IOException;
import java.util.LinkedHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class KaOkHttpRequest {

    private static final MediaType jsonMediaType = MediaType.get("application/json");
    /**
     * One client is shared by every request, so its connection pool and dispatcher are reused.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static void post(KaRequest request, final Listener listener) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        // A LinkedHashMap, so form parts are added in the parameters' insertion order.
        LinkedHashMap<String, String> hashMap = request.getHashedParameters();

        for (String name : hashMap.keySet()) {
            builder.addFormDataPart(name, hashMap.get(name));
        }

        post(new Request.Builder()
                .url(request.getUrl())
                .post(builder.build())
                .build(),
            listener);
    }

    public static void post(String url, Object body, final Listener listener) {
        // Serializes the object to a JSON string with GsonUtility, then uses the string overload.
        post(url, GsonUtility.convertToJSONString(body), listener);
    }

    public static void post(String url, String json, final Listener listener) {
        RequestBody body = RequestBody.create(json, jsonMediaType);

        post(new Request.Builder()
                .url(url)
                .post(body)
                .build(),
            listener);
    }

    public static void post(Request request, final Listener listener) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // -1 marks a transport failure where no HTTP response exists.
                listener.onRequestFail(-1, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The whole body is read and decoded as UTF-8 before the status check, so a
                    // read failure lands in the catch block with the real status code.
                    String body = new String(response.body().bytes(), "UTF-8");
                    if (response.isSuccessful()) {
                        listener.onRequestCompleteSuccess(response.code(), body);
                    } else {
                        // Non-success status: the code is reported with a null exception, and the
                        // body already read is not passed on.
                        listener.onRequestFail(response.code(), null);
                    }
                } catch (Exception e) {
                    // An exception thrown from onRequestCompleteSuccess also lands here, so the
                    // listener can receive both callbacks for one response.
                    listener.onRequestFail(response.code(), e);
                }

                try {
                    // Closed after the listener returns; errors from close are ignored.
                    response.close();
                } catch (Exception e) {}
            }
        });
    }

    /**
     * Failure codes are -1 with the exception for network errors, the HTTP code with null for
     * non-success responses, and the HTTP code with the exception when reading or handling the
     * body throws.
     */
    public interface Listener {
        public void onRequestCompleteSuccess(int responseCode, String responseBody);
        public void onRequestFail(int responseCode, @Nullable Exception e);
    }

}
