/*
 * Exposes the banner placement mode, read once from game config, with one predicate for each known
 * mode (1 default, 2 top, 3 bottom). A configured value matching none of these makes all three
 * predicates return false.
 */
package com.alvolor.solitaireandroid.ads.applovinmax.constants;

import com.alvolor.solitaireandroid.system.config.ConfigManager;

public class BannerPlacementProvider {

    public static final int DEFAULT_BANNER_PLACEMENT = 1;
    public static final int TOP_BANNER_PLACEMENT = 2;
    public static final int BOTTOM_BANNER_PLACEMENT = 3;

    private static final int configuredPlacementMode;

    static {
        // Runs during class initialization, so config changes made after the class first loads are
        // not seen here.
        configuredPlacementMode = ConfigManager.getInstance().getIntConfig("GameConfig", "bannerPlacementChangeMode", "value");
    }

    private static boolean isPlacementMode(int mode) {
        return mode == getBannerPlacementMode();
    }

    public static int getBannerPlacementMode() {
        return configuredPlacementMode;
    }

    public static boolean isBottomBannerPlacement() {
        return isPlacementMode(BOTTOM_BANNER_PLACEMENT);
    }

    public static boolean isDefaultBannerPlacement() {
        return isPlacementMode(DEFAULT_BANNER_PLACEMENT);
    }

    public static boolean isTopBannerPlacement() {
        return isPlacementMode(TOP_BANNER_PLACEMENT);
    }
}
