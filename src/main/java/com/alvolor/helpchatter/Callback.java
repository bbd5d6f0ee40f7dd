package com.alvolor.helpchatter;

/**
 * Completion of one step of the conversation work (loading, adding, paging messages).
 */
public interface Callback {
    void onComplete();
}
