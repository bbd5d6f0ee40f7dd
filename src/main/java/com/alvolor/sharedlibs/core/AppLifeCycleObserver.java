/*
 * Relays process-wide lifecycle events from ProcessLifecycleOwner to hook methods on the given
 * application, and decides which resumes count as a return from background. initialize must run
 * before any event arrives, since the inner observer dereferences the application field. The
 * backgrounded flag is shared state: the resume handler sets it and the background-trigger event
 * listener clears it.
 */
package com.alvolor.sharedlibs.core;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.alvolor.sharedlibs.R;
import com.alvolor.sharedlibs.core.events.EventTriggerBackground;
import com.alvolor.sharedlibs.event.EagerEventDispatcher;
import com.alvolor.sharedlibs.event.EventListener;
import com.alvolor.sharedlibs.utils.Log;

public class AppLifeCycleObserver implements LifecycleObserver, EventListener<EventTriggerBackground>
{
    private SmurfApplication application;
    /**
     * False until the first ON_RESUME has run.
     */
    private boolean backgrounded = false;

    public void initialize(SmurfApplication application)
    {
        this.application = application;
        ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleObserver);
        
        EagerEventDispatcher.addListener(R.string.event_trigger_background, this);
    }
    
    @Override
    public void onEvent(@NonNull EventTriggerBackground eventTriggerBackground)
    {
        Log.e("AppLifeCycleObserver", "on trigger background "+eventTriggerBackground.getTrigger());
        
        // Clearing the flag makes the next ON_RESUME skip onResumeFromTrueBackground once.
        backgrounded = false;
    }
    
    private final LifecycleObserver lifecycleObserver = new LifecycleObserver() {
    
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public void onEnter()
        {
            application.onResume();
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        public void onExit()
        {
            application.onPause();
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        public void onResumeApp()
        {
            application.onAppResume();
            // On the first resume after launch the flag is false, so only onAppResume runs. The
            // flag then becomes true, so the second resume also calls onResumeFromTrueBackground.
            if (backgrounded)
            {
                application.onResumeFromTrueBackground();
            }
            backgrounded = true;
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        public void onStop()
        {
            application.onStop();
        }
    };

}
