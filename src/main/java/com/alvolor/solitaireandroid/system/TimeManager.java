/*
 * Singleton that gives the current wall-clock time in milliseconds and the time elapsed since a
 * recorded app start.
 */
package com.alvolor.solitaireandroid.system;

import com.alvolor.solitaireandroid.core.ManagerBase;
import com.alvolor.solitaireandroid.core.ManagerInstantiateRecorder;

public class TimeManager extends ManagerBase {
    /**
     * 86,400,000 milliseconds, used to turn epoch times into day numbers.
     */
    public static final long MILLSECOND_PRE_DAY = 24 * 60 * 60 * 1000;
	private static TimeManager instance = null;
    long appStartTimestamp;

    static public TimeManager getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    synchronized private static void createInstance() {
        if (instance == null) {
            ManagerInstantiateRecorder.startInitialization("TimeManager");
            instance = new TimeManager();
            ManagerInstantiateRecorder.finishInitialization("TimeManager");
        }
    }

    public long getTimestampNow() {
        return System.currentTimeMillis();
     }

    public long getMillisecondFromAppStartToNow() {
        long now = getTimestampNow();

        // appStartTimestamp is 0 until setTimestampAppStart runs, so before that this returns the
        // full epoch time.
        return now - appStartTimestamp;
    }

    public void setTimestampAppStart() {
        appStartTimestamp = getTimestampNow();
    }

    @Override
    protected void onConfigUpdated() {}
}
