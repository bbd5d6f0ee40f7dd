/*
 * Assembles a DailyRewardConfig through chained setters; until a setter runs, build gets an empty
 * RewardArray and a reset hour of zero.
 */
package com.alvolor.sharedlibs.reward;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public final class DailyRewardConfigBuilder<R extends Reward> {
    @NonNull
    public static <R extends Reward> DailyRewardConfigBuilder<R> builder() {
        return new DailyRewardConfigBuilder<>();
    }

    @NonNull
    public DailyRewardConfig<R> build() {
        return new DailyRewardConfig<>(rewards, resetHour);
    }

    /**
     * No range check is made; the value goes to the config unchanged.
     */
    public DailyRewardConfigBuilder<R> setResetHour(int resetHour) {
        this.resetHour = resetHour;
        return this;
    }

    public DailyRewardConfigBuilder<R> setRewards(@NonNull RewardArray<R> rewards) {
        this.rewards = rewards;
        return this;
    }

    private RewardArray<R> rewards = new RewardArray<>(new ArrayList<R>());
    private int resetHour = 0;
}
