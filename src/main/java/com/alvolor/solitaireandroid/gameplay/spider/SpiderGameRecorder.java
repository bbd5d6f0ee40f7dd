/*
 * Keeps score and move count for Spider. Score values are read from the "Score" config section at
 * construction and again on each updateConfig. Each recorded step is passed to the base recorder
 * first, then adds moves or score by action type and resumes the timer. Elapsed time can cost
 * points through an inactivity penalty, and finishing earns a time bonus plus fixed extra points.
 */
package com.alvolor.solitaireandroid.gameplay.spider;

import com.alvolor.solitaireandroid.gameplay.GamePlayMode;
import com.alvolor.solitaireandroid.gameplay.core.GameRecorder;
import com.alvolor.solitaireandroid.gameplay.core.step.CollectStep;
import com.alvolor.solitaireandroid.gameplay.core.step.DrawStep;
import com.alvolor.solitaireandroid.gameplay.core.step.Step;
import com.alvolor.solitaireandroid.gameplay.core.step.TurnoverStep;
import com.alvolor.solitaireandroid.system.config.ConfigManager;

public class SpiderGameRecorder extends GameRecorder {
    private int revealScore;
    private int tableauToFoundationScore;
    private int inactivityPunishScore;

    private long bonusMaxTime;
    private int bonusScorePerSecond;
    private int extraPoints;

    private long lastPunishTime = 0;

    public SpiderGameRecorder() {
        super();
        updateConfig();
    }

    @Override
    protected int getReviveTimesPerGame() {
        return ConfigManager.getInstance().getIntConfig("GameConfig", "spiderRevivePerGame", "value");
    }

    @Override
    public void onRealTimeElapse(long l, long interval) {

    }

    @Override
    public void onTimeElapse(long gameTime, long timeInterval) {
        // The penalty applies only when the reported interval exceeds 10000 and gameTime has
        // passed lastPunishTime. Pushing lastPunishTime 10000 ahead blocks a second penalty in the
        // next window. For example, at gameTime 25000 with lastPunishTime 0, the score is
        // penalised and lastPunishTime becomes 35000.
        if (gameTime > lastPunishTime && timeInterval > 10000) { //每10秒punish一次
            addScore(inactivityPunishScore);
            lastPunishTime = gameTime + 10000;
        }
    }

    @Override
    public void onStep(Step checkDestStep) {
        super.onStep(checkDestStep);
        // Draw and Move count as moves. Turnover and Collect add score but do not count as moves.
        switch (checkDestStep.getAction()) {
            case Draw: {
                onDrawStep((DrawStep) checkDestStep);
                increaseMove();
                break;
            }
            case Move: {
                increaseMove();
                break;
            }
            case Turnover: {
                addTurnoverScore((TurnoverStep) checkDestStep);
                break;
            }
            case Collect: {
                addCollectScore((CollectStep) checkDestStep);
                break;
            }
            default:
                break;
        }
        // Any recorded step restarts the timer, including Turnover and Collect steps made as side
        // effects of a move.
        timerResume();
    }

    @Override
    public void updateConfig() {
        revealScore = ConfigManager.getInstance().getIntConfig("Score", "SpiderReveal", "value");
        tableauToFoundationScore = ConfigManager.getInstance().getIntConfig("Score", "SpiderTableauToFoundation", "value");
        inactivityPunishScore = ConfigManager.getInstance().getIntConfig("Score", "InactivityPunish", "value");
        bonusMaxTime = ConfigManager.getInstance().getIntConfig("Score", "SpiderBonusMaxTime", "value");
        bonusScorePerSecond = ConfigManager.getInstance().getIntConfig("Score", "SpiderBonusScorePreSecond", "value");
        extraPoints = ConfigManager.getInstance().getIntConfig("Score", "SpiderExtraPoints", "value");
    }

    @Override
    public void addBonus() {
        // Game time is divided by 1000 before subtracting. With bonusMaxTime 300 and a game time
        // of 120500, the 120 units counted leave 180, which earns 180 times bonusScorePerSecond.
        // extraPoints is added even when no time remains.
        long currentTime = getGameTime()/1000;
        int timeRemain = (int) (this.bonusMaxTime - currentTime);
        if (timeRemain > 0) {
            addScore(timeRemain * bonusScorePerSecond);
        }
        addScore(extraPoints);
    }

    private void addTurnoverScore(TurnoverStep step) {
        addScore(revealScore, step);
    }

    private void addCollectScore(CollectStep step) {
        addScore(tableauToFoundationScore, step);
    }

    private void onDrawStep(DrawStep step) {
    }

    @Override
    protected String getTemporarySavePrefix() {
        return GamePlayMode.Spider.name();
    }

    @Override
    public GamePlayMode getGameMode() {
        return GamePlayMode.Spider;
    }

    @Override
    public boolean checkImpossible() {
        int maxScore = ConfigManager.getInstance().getIntConfig("GameConfig", "spiderMaxScore", "value");
        int minMove = ConfigManager.getInstance().getIntConfig("GameConfig", "spiderMinMove", "value");
        // The result is true when the score is zero or below, above the configured maximum, or
        // when fewer moves were made than the configured minimum.
        return this.score <= 0 || this.score > maxScore || this.move < minMove;
    }

    @Override
    protected void reset() {
        // Clears the penalty window so that a new game can be penalised from its start.
        lastPunishTime = 0;
        super.reset();
    }
}
