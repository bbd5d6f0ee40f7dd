/*
 * Decides whether the registered upgraders run, and records that they did. checkUpgrade reads the
 * stored LastUpgrade value. When nothing is stored, the default depends on legacy data under the
 * discovered prefix: 0 if it exists, so every upgrader runs, and otherwise a constant larger than
 * 138, so fresh installs skip migration. After any upgrader runs, that same constant is stored, so
 * no listed upgrader runs again.
 */
package com.alvolor.solitaireandroid.system.Upgrade;

import com.alvolor.sharedlibs.core.UserDefaults;
import com.alvolor.solitaireandroid.save.SaveString;

import java.util.Vector;

public class UpgradeHandler {
    /**
     * Raw Vector; entries are cast to Upgrader and run in the order they were added.
     */
    private Vector upgraders = new Vector();
    private String saveKeyPrefix;

    public UpgradeHandler() {
        // add all upgraders...
        upgraders.add(new Upgrade138());
    }

    /**
     * Returns the cached prefix if one is stored. Otherwise it tries
     * "com.alvolor.solitaireandroid.<a-z>.<a-z>", 26 × 26 = 676 candidates, and the first one
     * holding a TotalExperience key wins. The result is cached even when it is empty, so the scan
     * runs at most once per install.
     */
    static String findSaveKeyPrefix() {
        String obfuscationSaveStringKey = "obfuscationsavestring";
        String firstPart;
        String secondPart;
        boolean foundSaveData = false;
        String savePrefixText = "com.alvolor.solitaireandroid.";
        String obfuscationSaveString = "";

        if (UserDefaults.contains(obfuscationSaveStringKey)) {
            obfuscationSaveString = UserDefaults.getString(obfuscationSaveStringKey);
            return obfuscationSaveString;
        }

        for (int i = 0; i < 26; i++) {
            char c1 = (char) (i + 'a');
            firstPart = savePrefixText + c1;
            for (int j = 0; j < 26; j++) {
                char c2 = (char) (j + 'a');
                secondPart = "" + c2;
                String candidate = firstPart + "." + secondPart;
                String testKey = SaveString.getSaveString(candidate, SaveString.UserDataSave.TotalExperience);

                if (UserDefaults.contains(testKey)) {
                    foundSaveData = true;
                    obfuscationSaveString = candidate;
                    break;
                }
            }
            if (foundSaveData)
                break;
        }
        UserDefaults.putString(obfuscationSaveStringKey, obfuscationSaveString);
        return obfuscationSaveString;
    }

    private int getLastUpgradeVersion() {
        if (hasLegacyData()) {
            // A stored value always wins; 0 is used only when legacy data exists but no upgrade
            // has been recorded.
            return UserDefaults.getInt("LastUpgrade", 0);
        }

        return UserDefaults.getInt("LastUpgrade", 1020747021);
    }

    /**
     * Instance cache on top of the persisted cache in findSaveKeyPrefix, so the store is read at
     * most once per handler.
     */
    private String getSaveKeyPrefix() {
        if (saveKeyPrefix == null) {
            saveKeyPrefix = findSaveKeyPrefix();
        }
        return saveKeyPrefix;
    }

    private boolean hasLegacyData() {
        return UserDefaults.contains(SaveString.getSaveString(getSaveKeyPrefix(), SaveString.UserDataSave.TotalExperience));
    }

    private void saveLastUpgradeVersion() {
        UserDefaults.putInt("LastUpgrade", 1020747021);
        // Flushes the store, so the recorded version survives a quick exit.
        UserDefaults.synchronize();
    }

    public void checkUpgrade() {
        int lastUpgradeVersion = getLastUpgradeVersion();
        boolean didAnyUpgrade = false;

        for (Object o : upgraders) {
            Upgrader upgrader = (Upgrader) o;

            // Strict comparison: a stored 0 runs Upgrade138, while the stored constant is not
            // below 138 and skips it.
            if (lastUpgradeVersion < upgrader.getLastVersion()) {
                upgrader.upgrade();
                didAnyUpgrade = true;
            }
        }

        if (didAnyUpgrade) {
            saveLastUpgradeVersion();
        }
    }
}
