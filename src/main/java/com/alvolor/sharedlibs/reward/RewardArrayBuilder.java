/*
 * Collects rewards in insertion order and wraps them in a RewardArray; because RewardArray copies
 * the list, rewards added after build do not appear in arrays already built.
 */
package com.alvolor.sharedlibs.reward;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public final class RewardArrayBuilder {
    @NonNull
    public static RewardArrayBuilder builder() {
        return new RewardArrayBuilder();
    }

    public RewardArrayBuilder add(@NonNull Reward reward) {
        rewards.add(reward);
        return this;
    }

    @NonNull
    public RewardArray build() {
        return new RewardArray(this.rewards);
    }

    private final ArrayList rewards = new ArrayList();
}
