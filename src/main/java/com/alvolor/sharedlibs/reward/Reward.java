package com.alvolor.sharedlibs.reward;

/**
 * Marker type of anything a daily reward can hand out.
 */
public interface Reward {
}
