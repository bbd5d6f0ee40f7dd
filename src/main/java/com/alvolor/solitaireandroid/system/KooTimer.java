/*
 * Measures whole seconds since startTimer was last called, truncating partial seconds.
 */
package com.alvolor.solitaireandroid.system;

public class KooTimer {
    private long startTime = 0;

    public long elapsedTime() {
        return (System.currentTimeMillis() - startTime) / 1000;
    }

    public void startTimer() {
        startTime = System.currentTimeMillis();
    }
}
