package com.alvolor.solitaireandroid.gameplay.core;

/**
 * Ticks from the game recorder's timers. Game time excludes pauses; real time is wall time.
 */
public interface GameTimeElapseListener {
    void onTimeElapse(long gameTime, long inactiveTime);

    void onRealTimeElapse(long realTime, long realInactiveTime);
}
