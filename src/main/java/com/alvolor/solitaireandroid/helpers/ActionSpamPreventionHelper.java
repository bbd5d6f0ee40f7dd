/*
 * Runs an action on the main thread after a delay and ignores further requests while one is
 * waiting; the pending flag clears only after the action has run.
 */
package com.alvolor.solitaireandroid.helpers;

import android.os.Handler;
import android.os.Looper;

public class ActionSpamPreventionHelper {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean actionPending = false;

    public void delayAction(long delayMillis, Runnable action) {
        // A request that arrives while one is queued is dropped, not queued behind it.
        if (actionPending) return;

        actionPending = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                action.run();
                actionPending = false;
            }
        }, delayMillis);
    }

    public boolean isActionPending() {
        return actionPending;
    }
}
