/*
 * Keeps named KaHandlerThread instances in a map so that all callers share one thread per name.
 * getOrCreateThread makes the thread or returns the existing one. The clear methods drop pending
 * callbacks, quit the threads and remove them from the map.
 */
package com.alvolor.androidsharedlibs.kore.kahandlerthread;

import com.alvolor.androidsharedlibs.kore.KaHandlerThread;

import java.util.concurrent.ConcurrentHashMap;

public class KaHandlerThreadManager {
    private final ConcurrentHashMap<String, KaHandlerThread> threads = new ConcurrentHashMap<>();

    public void clearThread(String threadName) {
        clearThread(threadName, false);
    }

    public void clearThread(String threadName, boolean isImmediate) {
        KaHandlerThread thread = threads.get(threadName);
        if (thread != null) {
            // Pending work is removed before quitting, so even quitSafely has no queued messages
            // left to run.
            thread.removeCallbacksAndMessages();
            // The thread is quit safely when isImmediate is false, otherwise immediately
            if (!isImmediate) {
                thread.quitSafely();
            } else {
                thread.quit();
            }
            // After removal, a later getOrCreateThread with this name builds a new thread instead
            // of returning the quit one.
            threads.remove(threadName);
        }
    }

    public void clearThreadsAndQuitImmediately() {
        for(KaHandlerThread thread : threads.values()) {
            thread.removeCallbacksAndMessages();
            thread.quit();
        }
        threads.clear();
    }

    public void clearThreadsAndQuitSafely() {
        for(KaHandlerThread thread : threads.values()) {
            thread.removeCallbacksAndMessages();
            thread.quitSafely();
        }
        threads.clear();
    }

    public KaHandlerThread getDefaultThread() {
        return KaHandlerThread.getDefaultThread();
    }

    /**
     * Synchronized so that two callers asking for the same new name do not each create a thread.
     */
    public synchronized KaHandlerThread getOrCreateThread(String threadName) {
        KaHandlerThread thread = threads.get(threadName);
        if(thread == null) {
            thread = new KaHandlerThread(threadName);
            threads.put(threadName, thread);
        }
        return thread;
    }
}
