/*
 * Scores and counts moves for FreeCell games, with every score constant read from ConfigManager by
 * updateConfig. The constructor calls updateConfig, and it can be called again later to reload the
 * values. Each Move step increments the move count, and a move from a free cell or tableau to a
 * foundation adds tableauToFoundationScore. Game-time ticks may apply an inactivity penalty,
 * addBonus pays for a fast finish, and checkImpossible flags results outside configured bounds.
 */
package com.alvolor.solitaireandroid.gameplay.freecell;

import com.alvolor.solitaireandroid.gameplay.GamePlayMode;
import com.alvolor.solitaireandroid.gameplay.core.GameRecorder;
import com.alvolor.solitaireandroid.gameplay.core.step.MoveStep;
import com.alvolor.solitaireandroid.gameplay.core.step.Step;
import com.alvolor.solitaireandroid.system.config.ConfigManager;

public class FreeCellGameRecorder extends GameRecorder {
    public FreeCellGameRecorder() {
        updateConfig();
    }

    /**
     * Game time in ms after which the next inactivity penalty may apply. Zero lets the first
     * qualifying tick apply it, and reset restores zero.
     */
    private long nextInactivityPunishTime = 0;
    private int tableauToFoundationScore;
    private int inactivityPunish;
    private long bonusMaxTime;
    private int bonusScorePerSecond;
    private int extraPoints;

    @Override
    public GamePlayMode getGameMode() {
        return GamePlayMode.FreeCell;
    }

    @Override
    protected String getTemporarySavePrefix() {
        return GamePlayMode.FreeCell.name();
    }

    @Override
    protected int getReviveTimesPerGame() {
        return ConfigManager.getInstance().getIntConfig("GameConfig", "freecellRevivePerGame", "value");
    }

    @Override
    public void onTimeElapse(long gameTimeElapse, long realTimeElapse) {
         // A penalty needs game time past the threshold and realTimeElapse above 10000 ms. The
         // next one then waits another 10 s of game time. Example: game time 12000, threshold 0
         // and real 11000 apply the penalty and move the threshold to 22000.
         if (gameTimeElapse > nextInactivityPunishTime && realTimeElapse > 10 * 1000) {
            addScore(inactivityPunish);
            nextInactivityPunishTime = gameTimeElapse + 10 * 1000;
        }
    }

    @Override
    public void onRealTimeElapse(long gameTimeElapse, long realTimeElapse) {
    }
    
    @Override
    public void addBonus() {
        // Game time is truncated to whole seconds. Example: bonusMaxTime 300 and 120500 ms give
        // 300 − 120 = 180 seconds, times bonusScorePerSecond. extraPoints is added even when no
        // time bonus is left.
        long startElapsedRealtimeInSecond = getGameTime() / 1000;
        int bonus = (int) (bonusMaxTime - startElapsedRealtimeInSecond);
        if (bonus > 0) {
            addScore(bonus * bonusScorePerSecond);
        }
        addScore(extraPoints);
    }


    /**
     * Only Waste→Foundation and Tableau→Foundation moves score. Every other pair falls through
     * both switches untouched.
     */
    private void scoreFoundationMove(MoveStep moveStep) {
        do {
            switch (moveStep.getSlotTypeFrom()) {
                case Waste:
                case Tableau:
                    switch (moveStep.getSlotTypeTo()) {
                        case Foundation:
                            addScore(tableauToFoundationScore, moveStep);
                            break;
                    }
                    break;
            }
        } while (false);
    }

    @Override
    public void updateConfig() {
        tableauToFoundationScore = ConfigManager.getInstance().getIntConfig("Score", "FreeCellTableauToFoundation", "value");
        inactivityPunish = ConfigManager.getInstance().getIntConfig("Score", "InactivityPunish", "value");
        bonusMaxTime = ConfigManager.getInstance().getIntConfig("Score", "FreeCellBonusMaxTime", "value");
        bonusScorePerSecond = ConfigManager.getInstance().getIntConfig("Score", "FreeCellBonusScorePreSecond", "value");
        extraPoints = ConfigManager.getInstance().getIntConfig("Score", "FreeCellExtraPoints", "value");
    }

    @Override
    protected void reset() {
        // Clears the penalty schedule before the base reset, so a new game starts without a
        // pending threshold.
        nextInactivityPunishTime = 0;
        super.reset();
    }

    @Override
    public void onStep(Step step) {
        // Base handling runs first. Only Move actions score and count, and the timer resumes after
        // every step.
        super.onStep(step);
        switch (step.getAction()) {
            case Move: {
                MoveStep moveStep = (MoveStep) step;
                scoreFoundationMove(moveStep);
                increaseMove();
                break;
            }
        }
        timerResume();
    }

    @Override
    public boolean checkImpossible() {
        int maxPossibleScore = ConfigManager.getInstance().getIntConfig("GameConfig", "freeCellMaxScore", "value");
        int minimumMoves = ConfigManager.getInstance().getIntConfig("GameConfig", "freeCellMinMove", "value");
        // Treats a non-positive score, a score above the configured maximum or fewer moves than
        // the configured minimum as impossible.
        return score <= 0 || score > maxPossibleScore || move < minimumMoves;
    }
}
