package com.alvolor.solitaireandroid.gameplay.core;

/**
 * Where the seed of a deal comes from. Saved by ordinal under "<Mode>seedTypeSave", so the order
 * must stay fixed.
 */
public enum SeedType {
    None, Random, WinningDeck, PreMade, Tutorial, Cheat, Replay, TestWinning, DailyChallenge, TemporarySave
}
