/*
 * Holds rewards in a private copy of the given list, so later changes to that list do not reach
 * it; get returns null past the end.
 */
package com.alvolor.sharedlibs.reward;

import androidx.annotation.Nullable;

import java.util.ArrayList;

public class RewardArray<R extends Reward> {
    public RewardArray(ArrayList<R> rewards) {
        this.items = new ArrayList<>(rewards);
    }

    @Nullable
    public R get(int index) {
        // Only the upper bound is checked; a negative index reaches ArrayList.get, which throws.
        if (index >= items.size()) {
            return null;
        }

        return (R) items.get(index);
    }

    public int size() {
        return items.size();
    }

    private final ArrayList items;
}
