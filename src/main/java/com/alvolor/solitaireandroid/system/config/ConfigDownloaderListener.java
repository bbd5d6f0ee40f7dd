package com.alvolor.solitaireandroid.system.config;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public interface ConfigDownloaderListener {

    /**
     * Callback that receives the downloaded {@link JSONObject}.
     *
     * @param jsonObject The downloaded JSON object by {@link ConfigDownloader}.
     */
    void onComplete(@NonNull JSONObject jsonObject);

    /**
     * Callback that receives the {@link Throwable} if the {@link ConfigDownloader} failed to
     * download the {@link JSONObject}.
     *
     * @param throwable The thrown exception.
     */
    void onFail(@NonNull Throwable throwable);
}
