package com.miterix;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

/**
 * Tells PhoenixCloud when the whole app comes to the foreground or leaves it, so sessions are
 * opened, paused and flushed without the app having to forward its lifecycle.
 */
public class PhoenixLifecycleObserver implements DefaultLifecycleObserver {

    private static PhoenixLifecycleObserver observer;

    /**
     * Registers once per process; later calls do nothing. Must run on the main thread.
     */
    public static synchronized void register(Application application) {
        if (observer != null) {
            return;
        }
        observer = new PhoenixLifecycleObserver();
        ProcessLifecycleOwner.get().getLifecycle().addObserver(observer);
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        PhoenixCloud.onFocusChanged(true);
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        PhoenixCloud.onFocusChanged(false);
    }
}
