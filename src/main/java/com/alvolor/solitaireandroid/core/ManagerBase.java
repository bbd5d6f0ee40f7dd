/*
 * Abstract base for managers that react to config downloads. The constructor subscribes each
 * instance to the config-download-complete event, onEvent forwards that event to the subclass's
 * onConfigUpdated, and finalize unsubscribes.
 */
package com.alvolor.solitaireandroid.core;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.event.EagerEventDispatcher;
import com.alvolor.sharedlibs.event.Event;
import com.alvolor.sharedlibs.event.EventListener;
import com.alvolor.solitaireandroid.R;

public abstract class ManagerBase implements EventListener
{
    /**
     * Registration happens in the base constructor, before any subclass constructor body runs.
     */
    protected ManagerBase()
    {
        // subscribe to configUpdated event
        EagerEventDispatcher.addListener(R.string.event_config_download_complete, this);
    }

    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
        EagerEventDispatcher.removeListener(R.string.event_config_download_complete, this);
    }

    protected abstract void onConfigUpdated();

    @Override
    public void onEvent(@NonNull Event event)
    {
        if (event.getId() == R.string.event_config_download_complete)
        {
            // subclass logic
            onConfigUpdated();
        }
    }
}
