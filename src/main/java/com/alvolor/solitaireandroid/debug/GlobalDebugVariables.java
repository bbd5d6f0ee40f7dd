/*
 * Holds process-wide static switches that other code reads to change logging, ads, leaderboard,
 * autoplay and debug-menu behaviour, plus an append-only text trace that addTraceLaunchBugString
 * grows and getTraceLaunchBugString returns whole.
 */
package com.alvolor.solitaireandroid.debug;

import com.alvolor.solitaireandroid.system.TimeManager;

public class GlobalDebugVariables {
    private static String traceLaunchBugBuffer = "";
    public static boolean localyticsLog = false;
    public static boolean forceShowDebugMenu = false;
    public static boolean forceEnableLocalytics = false;
    public static boolean forceEnablePhoenix = false;
    public static boolean addFakerToLeaderboard = true;
    public static boolean isAutoPlayMode = false;
    public static boolean autoPlayWithoutAnimator = false;
    public static boolean isHintAutoPlay = true;
    public static boolean debugFloatingText = false;
    public static boolean isUsingAdMobTestAd = false;
    public static boolean killInterstitialAds = false;
    public static boolean weakAi = false;

    public static void addTraceLaunchBugString(Object who, String what) {
        // Each call appends one newline-terminated line of timestamp, caller class name and
        // message; who must be non-null because getClass is called on it, and nothing here ever
        // clears the buffer.
        traceLaunchBugBuffer = traceLaunchBugBuffer + TimeManager.getInstance().getTimestampNow() + " | " + who.getClass().getName() + ": " + what + "\n";
    }

    public static String getTraceLaunchBugString() {
        return traceLaunchBugBuffer;
    }
}
