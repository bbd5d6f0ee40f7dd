package com.alvolor.solitaireandroid.system.config.requestLimit;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.event.EagerEventDispatcher;
import com.alvolor.sharedlibs.event.Event;
import com.alvolor.sharedlibs.event.EventListener;
import com.alvolor.sharedlibs.kahttploopjrequestlimiter.KaHttpLoopJRequestLimiter;
import com.alvolor.solitaireandroid.R;

/**
 * The app's request limiter. It installs itself as the shared KaHttpLoopJRequestLimiter
 * instance, so KaHttpLoopJRequestLimiter.getInstance() returns it, and re-reads its settings
 * whenever a new config is downloaded.
 */
public class SolitaireRequestLimiter extends KaHttpLoopJRequestLimiter implements EventListener {

    public static SolitaireRequestLimiter getInstance() {
        if (!(requestLimiterInstance instanceof SolitaireRequestLimiter)) {
            synchronized (KaHttpLoopJRequestLimiter.class) {
                if (!(requestLimiterInstance instanceof SolitaireRequestLimiter)) {
                    requestLimiterInstance = new SolitaireRequestLimiter();
                }
            }
        }
        return (SolitaireRequestLimiter) requestLimiterInstance;
    }

    private SolitaireRequestLimiter() {
        EagerEventDispatcher.addListener(R.string.event_config_download_complete, this);
    }

    @Override
    public void onEvent(@NonNull Event event) {
        if (event.getId() == R.string.event_config_download_complete) {
            onConfigUpdate();
        }
    }
}
