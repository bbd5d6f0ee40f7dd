/*
 * Wraps a Runnable so that an optional listener's onFinish runs on the same thread right after the
 * wrapped run returns. If run throws, onFinish is not called.
 */
package com.alvolor.sharedlibs.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class KaRunnable implements Runnable {
    private Runnable runnable;
    private KaRunnableListener listener;

    public KaRunnable(@NonNull Runnable runnable, @Nullable KaRunnableListener listener) {
        this.runnable = runnable;
        this.listener = listener;
    }

    @Override
    public void run() {
        this.runnable.run();

        if (this.listener != null) {
            this.listener.onFinish();
        }
    }

    public interface KaRunnableListener {
        void onFinish();
    }
}
