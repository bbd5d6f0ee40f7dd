/*
 * PascalCase names of seven screens; GAME_SCREEN ("GameScreen") differs from
 * MetricsConstants.PARAMETER_GAME_SCREEN ("game_screen").
 */
package com.alvolor.solitaireandroid.system.analytics;

public class ScreenNames {

    public static final String TROPHY_ROOM_SCREEN = "TrophyRoomScreen";
    public static final String LEADERBOARD_SCREEN = "LeaderboardScreen";
    public static final String LIFETIME_STATS_SCREEN = "LifetimeStatsScreen";
    public static final String CUSTOMIZATION_SCREEN = "CustomizationScreen";
    public static final String CUSTOMIZATION_PREVIEW_SCREEN = "CustomizationPreviewScreen";
    public static final String SETTINGS_SCREEN = "SettingsScreen";
    public static final String GAME_SCREEN = "GameScreen";

}
