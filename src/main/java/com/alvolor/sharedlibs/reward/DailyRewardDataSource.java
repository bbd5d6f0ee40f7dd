package com.alvolor.sharedlibs.reward;

/**
 * Supplies DailyRewardHandler with the reset hour and the reward to hand out.
 */
public interface DailyRewardDataSource<R extends Reward> {
    /**
     * Hour of the day (UTC, 0-23) at which a new reward day starts.
     */
    int getResetHour();

    /**
     * The reward collected at this time (seconds).
     */
    R collectReward(long timestamp);
}
