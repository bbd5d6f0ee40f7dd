/*
 * Tracks, in static flags, whether the game handler and the game screen have finished
 * initializing, and notifies registered listeners when either is marked finished. Listeners
 * register through addListener; each finish call notifies every listener then in the list, and
 * listeners stay registered afterwards.
 */
package com.alvolor.sharedlibs.cloudtest;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class LoadingSyncHelper {

    private static boolean gameHandlerFinishedInitializing;
    
    private static boolean gameScreenFinishedInitializing;
    
    private static boolean gameScreenInitializing;
    
    /**
     * Raw list used as its own lock by every method touching it; an ArrayList allows duplicates,
     * so a listener added twice is called twice.
     */
    private static List listeners = new ArrayList();
    
    public static void addListener(LoadingSyncHelper.LoadingSyncHelperListener loadingSyncHelperListener) {
        
        synchronized(LoadingSyncHelper.listeners) {
            LoadingSyncHelper.listeners.add(loadingSyncHelperListener);
        }
    }
    
    /**
     * True only when both finished flags are set.
     */
    public static boolean isGameHandlerAndGameScreenFinishedInitializing() {
        return LoadingSyncHelper.gameScreenFinishedInitializing && LoadingSyncHelper.gameHandlerFinishedInitializing;
    }
    
    public static boolean isGameHandlerFinishedInitializing() {
        return LoadingSyncHelper.gameHandlerFinishedInitializing;
    }
    
    public static void removeListener(LoadingSyncHelper.LoadingSyncHelperListener loadingSyncHelperListener) {
        
        synchronized(LoadingSyncHelper.listeners) {
            LoadingSyncHelper.listeners.remove(loadingSyncHelperListener);
        }
    }
    
    /**
     * Passing true clears the screen's finished flag, so the combined check reports false until
     * the next finish; passing false leaves that flag unchanged.
     */
    public static void setGameScreenInitializing(boolean isInitializing) {
        LoadingSyncHelper.gameScreenInitializing = isInitializing;
        
        if (isInitializing) {
            LoadingSyncHelper.gameScreenFinishedInitializing = false;
        }
    }
    
    public static void setGameScreenIsFinishedInitializing(boolean isFinishedInitializing) {
        LoadingSyncHelper.gameScreenFinishedInitializing = isFinishedInitializing;
        
        if (isFinishedInitializing) {
            LoadingSyncHelper.gameScreenInitializing = false;

            
            // Callbacks run under this lock; a listener calling addListener or removeListener from
            // its callback re-enters the lock and changes the list mid-iteration, making the
            // iterator throw ConcurrentModificationException.
            synchronized(LoadingSyncHelper.listeners) {
                ListIterator iterator = LoadingSyncHelper.listeners.listIterator();
                while (iterator.hasNext()) {
                    LoadingSyncHelper.LoadingSyncHelperListener loadingSyncHelperListener = (LoadingSyncHelper.LoadingSyncHelperListener) iterator.next();
                    loadingSyncHelperListener.gameScreenInitializationDidFinish();
                }
            }
        }
    }
    
    public static void setsIsGameHandlerFinishedInitializing(boolean gameHandlerFinishedInitializing) {
        LoadingSyncHelper.gameHandlerFinishedInitializing = gameHandlerFinishedInitializing;
        

        
        // Only true notifies, and every true call notifies again, even if already set.
        if (gameHandlerFinishedInitializing) {
            synchronized(LoadingSyncHelper.listeners) {
                ListIterator iterator = LoadingSyncHelper.listeners.listIterator();
                while (iterator.hasNext()) {
                    LoadingSyncHelper.LoadingSyncHelperListener loadingSyncHelperListener = (LoadingSyncHelper.LoadingSyncHelperListener) iterator.next();
                    loadingSyncHelperListener.gameHandlerInitializationDidFinish();
                }
            }
        }
    }

    public interface LoadingSyncHelperListener {
        void gameHandlerInitializationDidFinish();
        
        void gameScreenInitializationDidFinish();
    }
}
