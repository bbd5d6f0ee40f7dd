/*
 * Computes the experience needed to finish a level from eight tunable values read from the
 * "ExpFormula" config section. The result is the sum of a power term and a logarithm term, scaled
 * and then offset.
 */
package com.alvolor.solitaireandroid.gameApi;

import com.alvolor.solitaireandroid.system.config.ConfigManager;

public final class LevelUpFormula {
    public static final String LEVEL_CAP = "levelCap";
    public static final String VALUE = "value";

    /**
     * The caller must keep currentLevel + logLevelOffset above zero. Otherwise log10 returns NaN
     * or negative infinity, and the int cast below turns that into 0 or Integer.MIN_VALUE.
     */
    public static int getLevelMaxExp(int currentLevel) {
        float expRequireOffset = ConfigManager.getInstance().getFloatConfig("ExpFormula",
                "expRequireOffset", VALUE);

        float exponentLevelOffset = ConfigManager.getInstance().getFloatConfig("ExpFormula",
                "exponentLevelOffset", VALUE);

        float logLevelOffset = ConfigManager.getInstance().getFloatConfig("ExpFormula",
                "logLevelOffset", VALUE);

        float expGrowingCoef = ConfigManager.getInstance().getFloatConfig("ExpFormula",
                "expGrowingCoef", VALUE);

        float exponentNumber = ConfigManager.getInstance().getFloatConfig("ExpFormula",
                "exponentNumber", VALUE);

        float exponentCoef = ConfigManager.getInstance().getFloatConfig("ExpFormula",
                "exponentCoef", VALUE);

        float logBase = ConfigManager.getInstance().getFloatConfig("ExpFormula",
                "logBase", VALUE);

        float logCoef = ConfigManager.getInstance().getFloatConfig("ExpFormula",
                "logCoef", VALUE);

        // The log10 ratio is a change of base to logBase. For example, with both coefficients at
        // 1, both offsets at 0, exponentNumber 2, logBase 10 and level 10, the result is 1*(100 +
        // 1) + 0 = 101.
        double levelCapFloat = expGrowingCoef * ((exponentCoef * Math.pow(currentLevel + exponentLevelOffset, exponentNumber)) + (logCoef * Math.log10(currentLevel + logLevelOffset) / Math.log10(logBase))) + expRequireOffset;

        // The cast truncates toward zero, so 101.9 becomes 101.
        return (int) levelCapFloat;
    }

}
