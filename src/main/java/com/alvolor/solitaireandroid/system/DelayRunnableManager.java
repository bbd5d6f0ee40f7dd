/*
 * Holds four queues of Runnables, each waiting for a different moment in the app, and runs a queue
 * when its tryExcute method is called. The interstitial-end queue is also run from onEvent when
 * any of three interstitial-ad outcome events arrives, but only after getInstance has created the
 * instance. Every run walks a snapshot copy of the live queue, so runnables added while it runs
 * wait for the next run. The queues differ in what happens when a runnable throws: it may be
 * dropped, kept for a retry, or stop the rest of the run.
 */
package com.alvolor.solitaireandroid.system;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.event.EagerEventDispatcher;
import com.alvolor.sharedlibs.event.Event;
import com.alvolor.sharedlibs.event.EventListener;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.core.ManagerInstantiateRecorder;

import java.util.List;
import java.util.Vector;

public class DelayRunnableManager implements EventListener {
    /**
     * Volatile so the unsynchronized null check in getInstance sees a fully constructed instance
     * once initInstance has published it.
     */
    private static volatile DelayRunnableManager instance;

    private Vector onMainActivityResumeRunnables = new Vector();
    private Vector onTransitionRunnables = new Vector();
    private Vector onSessionOpenRunnables = new Vector();
    private Vector onInterstitialEndRunnables = new Vector();

    /**
     * Registering here means the interstitial queue is run automatically only after getInstance
     * has been called at least once.
     */
    private DelayRunnableManager(){
        EagerEventDispatcher.addUniqueListener(R.string.event_show_interstitial_ad_success, this);
        EagerEventDispatcher.addUniqueListener(R.string.event_show_interstitial_ad_failed, this);
        EagerEventDispatcher.addUniqueListener(R.string.event_show_interstitial_ad_no, this);
    }

    /**
     * Synchronized and re-checking null, so two threads racing past the check in getInstance still
     * build one instance.
     */
    private static synchronized void initInstance(){
        if (instance == null) {
            ManagerInstantiateRecorder.startInitialization("DelayRunnableManager");

            instance = new DelayRunnableManager();

            ManagerInstantiateRecorder.finishInitialization("DelayRunnableManager");
        }
    }

    public static DelayRunnableManager getInstance(){
        if (instance == null){
            initInstance();
        }
        return instance;
    }

    // Functions for registering the runnable ---------------------------------------------------
    public void addOnInterstitialEndRunnable(Runnable onInterstitialEndRunnable){
        onInterstitialEndRunnables.add(onInterstitialEndRunnable);
    }
    public void addOnMainActivityResumeRunnable(Runnable onMainActivityResumeRunnable){
        onMainActivityResumeRunnables.add(onMainActivityResumeRunnable);
    }
    public void addOnSessionOpenRunnable(Runnable onSessionOpenRunnable){
        onSessionOpenRunnables.add(onSessionOpenRunnable);
    }
    public void addOnTransitionRunnable(Runnable onTransitionRunnable){
        onTransitionRunnables.add(onTransitionRunnable);
    }

    // Event Listener ---------------------------------------------------------------------------
    @Override
    public void onEvent(@NonNull Event event) {
        // Success, no ad and failure are handled the same way: in each case the ad sequence is
        // over, so the queued work can go ahead.
        switch(event.getId()){
            case R.string.event_show_interstitial_ad_success:
            case R.string.event_show_interstitial_ad_no:
            case R.string.event_show_interstitial_ad_failed:
                tryExcuteOnInterstitialEndRunnable();
                break;
        }
    }

    // Execute Functions ------------------------------------------------------------------------
    public void tryExcuteOnInterstitialEndRunnable(){
        // Iterating a copy lets the loop remove from the live Vector without a
        // ConcurrentModificationException.
        Vector clone = new Vector(onInterstitialEndRunnables);
        Log.d("TryExcute", "OnInterstitialEnd");
        for (Object object : clone) {
            Runnable onInterstitialEndRunnable = (Runnable) object;

            try{
                Log.d("TryExcute", "run");
                onInterstitialEndRunnable.run();
                // The runnable is removed whether it finished or threw, so nothing in this queue
                // runs twice.
                onInterstitialEndRunnables.remove(onInterstitialEndRunnable);
                Log.d("TryExcute", "success");
            }catch (Exception e){
                onInterstitialEndRunnables.remove(onInterstitialEndRunnable);
            }
        }
    }

    public void tryExcuteOnMainActivityResumeRunnable(){
        List clone = new Vector(onMainActivityResumeRunnables);
        Log.d("TryExcute", "OnResume");
        for (Object object : clone) {
            Runnable onMainActivityResumeRunnable = (Runnable) object;

            try{
                Log.d("TryExcute", "run");
                onMainActivityResumeRunnable.run();
                onMainActivityResumeRunnables.remove(onMainActivityResumeRunnable);
                Log.d("TryExcute", "success");
            }catch (Exception e){
                onMainActivityResumeRunnables.remove(onMainActivityResumeRunnable);
            }
        }
    }

    /**
     * A throwing runnable stops the run and stays queued with every later one, so they retry in
     * order. For example, with a, b and c queued and b throwing, only a is removed; b and c run on
     * the next call.
     */
    public void tryExcuteOnSessionOpenRunnable(){
        List clone = new Vector(onSessionOpenRunnables);
        Log.d("TryExcute", "OnSession");
        for (Object object : clone) {
            Runnable onSessionOpenRunnable = (Runnable) object;

            try{
                Log.d("TryExcute", "run");
                onSessionOpenRunnable.run();
                onSessionOpenRunnables.remove(onSessionOpenRunnable);
                Log.d("TryExcute", "success");
            }catch (Exception e){
                Log.d("TryExcute", e.getMessage());
                break;
            }
        }
    }

    /**
     * An IllegalStateException keeps that runnable queued for the next call, while any other
     * exception drops it. In both cases the loop goes on to the remaining runnables.
     */
    public void tryExcuteOnTransitionRunnable(){
        List clone = new Vector(onTransitionRunnables);
        Log.d("TryExcute", "OnTransition");
        for (Object onTransitionRunnableObject : clone) {
            Runnable onTransitionRunnable = (Runnable) onTransitionRunnableObject;

            try{
                Log.d("TryExcute", "run");
                onTransitionRunnable.run();
                onTransitionRunnables.remove(onTransitionRunnable);
                Log.d("TryExcute", "success");
            } catch (IllegalStateException e) {
                Log.d("TryExcute", e.getMessage());
            }catch (Exception e) {
                onTransitionRunnables.remove(onTransitionRunnable);
            }
        }
    }
}
