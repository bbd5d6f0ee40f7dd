package com.alvolor.sharedlibs.reward;

import androidx.annotation.NonNull;

/**
 * The rewards handed out day after day and the hour at which a new day starts.
 */
public final class DailyRewardConfig<R extends Reward> {

    public DailyRewardConfig(@NonNull RewardArray<R> rewards, int resetHour) {
        this.rewards = rewards;
        this.resetHour = resetHour;
    }

    @NonNull
    public RewardArray<R> getRewards() {
        return rewards;
    }

    public int getResetHour() {
        return resetHour;
    }

    @NonNull
    private final RewardArray<R> rewards;

    private final int resetHour;
}
