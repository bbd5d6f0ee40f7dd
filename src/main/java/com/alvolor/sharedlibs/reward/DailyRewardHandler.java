/*
 * Allows one reward per day: collectReward asks canCollectReward whether at least one day, counted
 * with the data source's reset hour, lies between the tracker's last timestamp and the given one,
 * and only then records the timestamp and asks the data source for the reward.
 */
package com.alvolor.sharedlibs.reward;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.sharedlibs.utils.TimeUtil;

public class DailyRewardHandler<R extends Reward> {
    public final boolean canCollectReward(long timestamp) {
        return TimeUtil.isDaysPastWithResetHour(this.dayTracker.lastTimestamp, timestamp, this.dataSource.getResetHour(), 1);
    }

    public DailyRewardHandler(
            @NonNull DailyRewardDataSource<R> dataSource,
            @NonNull DailyRewardDayTracker dayTracker
    ) {
        this.dataSource = dataSource;
        this.dayTracker = dayTracker;
    }

    @Nullable
    public R collectReward(long timestamp) {
        if (!canCollectReward(timestamp)) {
            return null;
        }

        // Recorded before the data source call, so a later call on the same day is refused even if
        // that call throws.
        dayTracker.lastTimestamp = timestamp;
        return (R) dataSource.collectReward(timestamp);
    }

    private final DailyRewardDataSource dataSource;
    private final DailyRewardDayTracker dayTracker;
}
