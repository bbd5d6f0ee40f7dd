/*
 * Decides when to prompt for an app rating, using the win count and config values, and records a
 * rating together with the app version code. Unrated users are prompted at an initial win count
 * and every interval after it. Users who rated are prompted again only once the version code
 * changes, using separate update settings. A popup interval of zero turns prompting off entirely.
 */
package com.alvolor.solitaireandroid.system;

import com.alvolor.sharedlibs.android.lib.appinfo.AppInfo;
import com.alvolor.solitaireandroid.core.ManagerBase;
import com.alvolor.solitaireandroid.core.ManagerInstantiateRecorder;
import com.alvolor.solitaireandroid.system.config.ConfigManager;

import java.net.URLDecoder;

public class RateMeManager extends ManagerBase {
    private static RateMeManager instance;

    /**
     * Fallback store page, used when the configured URL is empty, missing or cannot be decoded.
     */
    public static final String MARKET_URL = "https://play.google.com/store/apps/details?id=com.example.solitaire";

    private int getPopupInterval() {
        return ConfigManager.getInstance().getIntConfig("GameConfig", "rateMePopupInterval", "value");
    }

    private int getInitialSetting() {
        return ConfigManager.getInstance().getIntConfig("GameConfig", "rateMeSettingInitial", "value");
    }

    private int getUpdateShowInitial() {
        return ConfigManager.getInstance().getIntConfig("GameConfig", "rateMeUpdateShowInitial", "value");
    }

    private int getUpdateShowInterval() {
        return ConfigManager.getInstance().getIntConfig("GameConfig", "rateMeUpdateShowInterval", "value");
    }

    private boolean isRated() {
        return SaveDataManager.getInstance().loadBoolean("rateMeRated", false);
    }

    private boolean isRatedForCurrentVersion() {
        return isRated() && (SaveDataManager.getInstance().loadInt("rateMeRatedVersion", -1) == AppInfo.getVersionCode());
    }

    private static synchronized void createInstance() {
        if (instance == null) {
            ManagerInstantiateRecorder.startInitialization("RateMeManager");
            instance = new RateMeManager();
            ManagerInstantiateRecorder.finishInitialization("RateMeManager");
        }
    }

    public static RateMeManager getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    /**
     * The configured URL is URL-decoded. Any exception, including a null config value, keeps the
     * fallback.
     */
    public String getRateMeUrl() {
        String url = MARKET_URL;
        try {
            url = URLDecoder.decode(ConfigManager.getInstance().getStringConfig("GameConfig", "rateMeURL", "value"), "UTF-8");
        } catch (Exception e) {

        }
        if (url == null || url.length() == 0) {
            return MARKET_URL;
        }
        return url;
    }

    /**
     * Storing the version code makes isRatedForCurrentVersion turn false after an update, which
     * re-enables the update prompt.
     */
    public void setHasRated() {
        SaveDataManager.getInstance().saveBoolean("rateMeRated", true);
    	SaveDataManager.getInstance().saveInt("rateMeRatedVersion", AppInfo.getVersionCode());
    }

    public boolean shouldShowRateMe() {
        // Besides disabling the prompt, this guard keeps the modulo below from dividing by zero.
        if (getPopupInterval() == 0) {
            return false;
        }

        if (isRated()) {
            if (isRatedForCurrentVersion()) {
                return false;
            }
            // A zero update interval disables re-prompting and also avoids a zero modulo.
            if (getUpdateShowInterval() == 0) {
                return false;
            }

            int winGame = UserDataManager.getInstance().getWinGame();
            boolean isCap = winGame >= getUpdateShowInitial();
            // Example: with an initial count of 10 and an interval of 5, wins of 10, 15 and 20
            // prompt, 12 does not, and 5 fails the cap check.
            boolean isInterval = (winGame - getUpdateShowInitial()) % getUpdateShowInterval() == 0;

            return isCap && isInterval;
        } else {
            int winGame = UserDataManager.getInstance().getWinGame();
            boolean isCap = winGame >= getInitialSetting();
            boolean isInterval = (winGame - getInitialSetting()) % getPopupInterval() == 0;

            return isCap && isInterval;
        }
    }

    @Override
    protected void onConfigUpdated() {

    }
}
