/*
 * Scores a TriPeaks game on top of the shared GameRecorder. The base class records each step
 * first; then a move from tableau to waste earns a fixed score, and a move right after another
 * tableau move earns a streak bonus. Every step also counts as a move and resumes the timer. The
 * end-of-game bonus rewards time left under a limit, inactivity costs points, and all point values
 * come from config through updateConfig.
 */
package com.alvolor.solitaireandroid.gameplay.tripeaks;

import com.alvolor.solitaireandroid.gameplay.GamePlayMode;
import com.alvolor.solitaireandroid.gameplay.core.GameRecorder;
import com.alvolor.solitaireandroid.gameplay.core.SlotType;
import com.alvolor.solitaireandroid.gameplay.core.step.DrawStep;
import com.alvolor.solitaireandroid.gameplay.core.step.MoveStep;
import com.alvolor.solitaireandroid.gameplay.core.step.Step;
import com.alvolor.solitaireandroid.system.config.ConfigManager;

import java.util.Stack;

public class TriPeaksGameRecorder extends GameRecorder {

    private int tableauToWasteScore;

    /**
     * Point values and the bonus time limit, re-read from config by updateConfig; bonusMaxTime is
     * compared with whole seconds in addBonus.
     */
    private int inactivityPunishScore;
    private int bonusStreakScore;
    private int extraPoints;
    private long bonusMaxTime;
    private int bonusScorePerSecond;

    /**
     * Earliest time at which the next inactivity penalty may fire; reset sets it back to zero.
     */
    private long nextPunishTime = 0;

    public TriPeaksGameRecorder() {
        updateConfig();
    }

    private boolean isPreviousMoveFromTableau() {
        Stack<Step> stackClone = new Stack<>();
        // Works on a copy so the recorder's own stack stays intact. The pop assumes the current
        // step was already pushed, which is why onStep calls super.onStep before scoring; on an
        // empty stack, pop throws EmptyStackException.
        stackClone.addAll(stepStack);
        stackClone.pop(); //pop current step

        if (stackClone.size() == 0) {
            return false;
        }

        // Only a previous Move counts, so a draw between two tableau moves breaks the streak.
        Step item = stackClone.lastElement();

        if (item.getAction() != Step.Action.Move) {
            return false;
        }

        MoveStep previousStep = (MoveStep) item;

        if (previousStep.getSlotTypeFrom() == SlotType.Stock) {
            return false;
        }

        return previousStep.getSlotTypeFrom() == SlotType.Tableau;
    }

    private void scoreMoveStep(MoveStep step) {
        switch (step.getSlotTypeFrom()) {
            case Tableau:
                if (step.getSlotTypeTo() == SlotType.Waste) {
                    addScore(tableauToWasteScore, step);
                }
                break;
            default:
                break;
        }

        // Every move step gets the streak check. Two tableau-to-waste moves in a row give the
        // second one both tableauToWasteScore and bonusStreakScore.
        boolean isPreviousFromTableau = isPreviousMoveFromTableau();

        if (isPreviousFromTableau) {
            addScore(bonusStreakScore, step);
        }
    }

    @Override
    public void onStep(Step step) {
        // Recording comes first because isPreviousMoveFromTableau pops this step off a copy of the
        // stack.
        super.onStep(step);

        switch (step.getAction()) {
            case Draw:
                onDrawStep((DrawStep) step);
                break;
            case Move:
                scoreMoveStep((MoveStep) step);
                break;
            default:
                break;
        }

        increaseMove();
        timerResume();
    }

    private void onDrawStep(DrawStep step) {

    }

    @Override
    protected String getTemporarySavePrefix() {
        return GamePlayMode.TriPeaks.name();
    }

    @Override
    public GamePlayMode getGameMode() {
        return GamePlayMode.TriPeaks;
    }

    @Override
    protected int getReviveTimesPerGame() {
        return ConfigManager.getInstance().getIntConfig("GameConfig", "triPeaksRevivePerGame", "value");
    }

    @Override
    protected void reset() {
        this.nextPunishTime = 0;
        super.reset();
    }

    @Override
    public void updateConfig() {
        tableauToWasteScore = ConfigManager.getInstance().getIntConfig("Score", "TriPeaksTableauToWaste", "value");
        inactivityPunishScore = ConfigManager.getInstance().getIntConfig("Score", "InactivityPunish", "value");
        bonusStreakScore = ConfigManager.getInstance().getIntConfig("Score", "TriPeaksBonusStreak", "value");
        bonusMaxTime = ConfigManager.getInstance().getIntConfig("Score", "TriPeaksBonusMaxTime", "value");
        bonusScorePerSecond = ConfigManager.getInstance().getIntConfig("Score", "TriPeaksBonusScorePreSecond", "value");
        extraPoints = ConfigManager.getInstance().getIntConfig("Score", "TriPeaksExtraPoints", "value");
    }

    @Override
    public void addBonus() {
        // Game time divided by 1000 gives whole seconds. With bonusMaxTime 300, a 120-second game
        // and 2 points per second, the bonus is 180 * 2 = 360. At or past the limit, only
        // extraPoints is added.
        long seconds = getGameTime() / 1000;
        int bonusTime = (int) (bonusMaxTime - seconds);

        if (bonusTime > 0) {
            addScore(bonusTime * bonusScorePerSecond);
        }

        addScore(extraPoints);

    }

    @Override
    public boolean checkImpossible() {
        int maxScore = ConfigManager.getInstance().getIntConfig("GameConfig", "tripeakMaxScore", "value");
        int minMove = ConfigManager.getInstance().getIntConfig("GameConfig", "tripeakMinMove", "value");

        // Flags the result when the score is zero or below, above the configured maximum, or
        // reached in fewer moves than the configured minimum.
        if (score <= 0 || score > maxScore || move < minMove) {
            return true;
        }

        return false;
    }

    @Override
    public void onTimeElapse(long time, long deltaTime) {
        // The penalty fires only when deltaTime exceeds 10000 and time has passed nextPunishTime.
        // The next penalty then waits until time + 10000, so one long idle spell is charged at
        // most once per 10000.
        if (time > nextPunishTime && deltaTime > 10000) {
            addScore(inactivityPunishScore);
            nextPunishTime = time + 10000;
        }

    }

    @Override
    public void onRealTimeElapse(long time, long deltaTime) {

    }
}
