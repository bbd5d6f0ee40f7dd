package com.alvolor.sharedlibs.reward;

import java.io.Serializable;

/**
 * Remembers when the last daily reward was collected.
 */
public class DailyRewardDayTracker implements Serializable {
    /**
     * Time of the last collection in seconds; 0 when none was collected.
     */
    public long lastTimestamp = 0;
}
