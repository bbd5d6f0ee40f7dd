/*
 * Disables a view, then re-enables it on the main thread after a delay read from the GameConfig
 * entry in ConfigManager, with 5000 ms passed as the fallback.
 */
package com.alvolor.solitaireandroid.helpers;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.alvolor.solitaireandroid.system.config.ConfigManager;

public class TouchSpamPreventionHelper {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void preventSpamUsingDelayUntouchable(View view) {
        int delayMillis = ConfigManager.getInstance().getIntConfig("GameConfig", "spamPreventionDelayMillis", "value", 5000);
        view.setEnabled(false);
        // Each call posts its own re-enable, so overlapping calls re-enable the view at the
        // earliest deadline.
        handler.postDelayed(() -> {
            // A view detached before the delay ends stays disabled.
            if (view.isAttachedToWindow()) {
                view.setEnabled(true);
            }
        }, delayMillis);
    }
}
