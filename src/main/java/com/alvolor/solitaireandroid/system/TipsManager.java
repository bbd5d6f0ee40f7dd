/*
 * Decides, once when the singleton is built, whether a tip is due, using a stored due time and a
 * stored position in a comma-separated tip sequence read from config. loadState reads
 * "NextTipDate" and "NextTipIndex" from UserDefaults and sets isShow only when the due time has
 * passed and the index still lies inside the sequence. getTipId returns the id at the current
 * index and persists the next index and a new due time, but leaves the in-memory index and flag
 * unchanged, so every call in the same process returns the same id.
 */
package com.alvolor.solitaireandroid.system;

import com.alvolor.sharedlibs.core.UserDefaults;
import com.alvolor.solitaireandroid.core.ManagerBase;
import com.alvolor.solitaireandroid.core.ManagerInstantiateRecorder;
import com.alvolor.solitaireandroid.system.config.ConfigManager;

import java.sql.Timestamp;
import java.util.concurrent.TimeUnit;

public class TipsManager extends ManagerBase {
    public enum TipType {
        Aesthetic,
        Settings,
        Tutorial,
        Hints;

        /**
         * Maps the strings "1" to "4" onto the four types in declaration order; any other string
         * falls back to Settings rather than failing.
         */
        public static TipType enumValue(String value) {
            switch (value) {
                case "1":
                    return Aesthetic;
                case "2":
                    return Settings;
                case "3":
                    return Tutorial;
                case "4":
                    return Hints;
            }
            return Settings;
        }
    }

    private static TipsManager instance;
    /**
     * Zero-based position into tipSequence; it stays 0 when nothing has been stored yet.
     */
    public int currentTipIndex = 0;
    public boolean isShow = false;

    private TipsManager() {
        loadState();
    }

    private boolean isTipDue(long nextTipDate) {
        Timestamp nextTipTime = new Timestamp(nextTipDate);
        Timestamp currentTime = new Timestamp(System.currentTimeMillis());
        // Uses a strict comparison, so a due time exactly equal to now is not yet due.
        return currentTime.after(nextTipTime);
    }

    private boolean isTipIndexValid(int currentTipIndex) {
        String tipSequence = ConfigManager.getInstance().getStringConfig("GameConfig", "tipSequence", "value");
        String[] tipIds = tipSequence.split(",");
        // Only the upper bound is checked: a sequence "3,1,4" splits into 3 ids, so indices 0 to 2
        // pass and 3 ends the tips.
        return currentTipIndex < tipIds.length;
    }

    private void loadState() {
        // The default of now minus one millisecond makes a first run, with no stored date, count
        // as already due.
        long nextTipDate = UserDefaults.getLong("NextTipDate", System.currentTimeMillis()-1);
        currentTipIndex = UserDefaults.getInt("NextTipIndex", currentTipIndex);

        // The && skips the config lookup whenever the tip is not yet due.
        isShow = isTipDue(nextTipDate) && isTipIndexValid(currentTipIndex);
    }

    private static synchronized void createInstance() {
        if (TipsManager.instance == null) {
            ManagerInstantiateRecorder.startInitialization(TipsManager.class.getSimpleName());
            TipsManager.instance = new TipsManager();
            ManagerInstantiateRecorder.finishInitialization(TipsManager.class.getSimpleName());
        }
    }

    public static TipsManager getInstance() {
        if (TipsManager.instance == null) {
            TipsManager.createInstance();
        }

        return TipsManager.instance;
    }

    private void saveToLocal() {
        int tipInterval = ConfigManager.getInstance().getIntConfig("GameConfig", "tipInterval", "value");
        UserDefaults.putLong("NextTipDate", System.currentTimeMillis() + TimeUnit.DAYS.toMillis(tipInterval));
        // Storing index + 1 means the next process start loads the following tip, while this
        // instance keeps pointing at the current one.
        UserDefaults.putInt("NextTipIndex", currentTipIndex + 1);
        UserDefaults.synchronize();
    }

    /**
     * Saves the next state before returning, so simply asking for the id counts as showing it;
     * when isShow is false it returns "" and saves nothing.
     */
    public String getTipId() {
        if (isShow) {
            String tipSequence = ConfigManager.getInstance().getStringConfig("GameConfig", "tipSequence", "value");
            String[] tipIds = tipSequence.split(",");
            saveToLocal();
            return tipIds[currentTipIndex];
        } else {
            return "";
        }
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    @Override
    protected void onConfigUpdated() {

    }

}
