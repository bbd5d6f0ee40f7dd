package com.alvolor.solitaireandroid.gameplay.core;

import android.os.Handler;
import android.os.Looper;

import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.debug.GlobalDebugVariables;
import com.alvolor.solitaireandroid.gameplay.core.step.DrawStep;
import com.alvolor.solitaireandroid.gameplay.core.step.MoveStep;
import com.alvolor.solitaireandroid.gameplay.core.step.Step;
import com.alvolor.solitaireandroid.system.UserDataManager;
import com.alvolor.solitaireandroid.winningDeck.WinningDeckRecord;

import java.util.List;

/**
 * Debug auto player that measures how winnable the challenge seeds are. It deals each seed of the
 * index interval given to setIntervals (SeedType.TestWinning), plays the hint AI (or the weak AI
 * while GlobalDebugVariables.weakAi is on) until the game is won or no hint is left, and records
 * the result in WinningDeckRecord. It runs while GlobalDebugVariables.isAutoPlayMode is on.
 */
public class AutoPlayHandler {
    /**
     * A game still running after this many moves counts as lost, since the AI can draw forever.
     */
    private static final int MAX_MOVES_PER_GAME = 600;
    private static final long STEP_INTERVAL = 60;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;

    private final Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            playOneStep();
        }
    };

    public AutoPlayHandler() {
    }

    /**
     * Plays the challenge seeds from index startSeed to endSeed, inclusive.
     */
    public void setIntervals(long startSeed, long endSeed) {
        WinningDeckRecord.setNextSeed(startSeed);
        WinningDeckRecord.setEndSeed(endSeed);
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        GamePlayManager.getInstance().getCurrentGamePlayHandler().newGame(SeedType.TestWinning);
        handler.postDelayed(playRunnable, STEP_INTERVAL);
    }

    private void stop() {
        running = false;
        handler.removeCallbacks(playRunnable);
        WinningDeckRecord.saveRecord();
    }

    private void playOneStep() {
        if (!GlobalDebugVariables.isAutoPlayMode) {
            stop();
            return;
        }

        GamePlayHandler gamePlayHandler = GamePlayManager.getInstance().getCurrentGamePlayHandler();
        GameRecorder recorder = gamePlayHandler.getRecorder();
        long seed = gamePlayHandler.getCurrentSeed();

        if (gamePlayHandler.hasGameWon() || gamePlayHandler.canWin()) {
            WinningDeckRecord.recordSeedWin(seed, recorder.getMove(), recorder.getStockRecycle());
            nextGame(gamePlayHandler);
            return;
        }

        List<Step> steps = GlobalDebugVariables.weakAi ? gamePlayHandler.getBadHintSteps() : gamePlayHandler.getHintSteps();
        if (steps == null || steps.size() == 0 || recorder.getMove() > MAX_MOVES_PER_GAME) {
            WinningDeckRecord.recordSeedLose(seed, UserDataManager.getInstance().getCardLeft(gamePlayHandler));
            nextGame(gamePlayHandler);
            return;
        }

        performStep(gamePlayHandler, steps.get(0));
        handler.postDelayed(playRunnable, GlobalDebugVariables.autoPlayWithoutAnimator ? 0 : STEP_INTERVAL);
    }

    private void nextGame(GamePlayHandler gamePlayHandler) {
        if (WinningDeckRecord.isFinishAllSeed()) {
            Log.d("AutoPlayHandler", "all seeds played");
            GlobalDebugVariables.isAutoPlayMode = false;
            stop();
            return;
        }
        gamePlayHandler.newGame(SeedType.TestWinning);
        handler.postDelayed(playRunnable, STEP_INTERVAL);
    }

    private void performStep(GamePlayHandler gamePlayHandler, Step step) {
        switch (step.getAction()) {
            case Move: {
                MoveStep moveStep = (MoveStep) step;
                Card card = gamePlayHandler.getGameTable().getCardByCardId(moveStep.getCardId());
                gamePlayHandler.tryMoveCard(card, moveStep.getSlotTypeTo(), moveStep.getPileIndexTo());
                break;
            }
            case Draw:
                gamePlayHandler.drawCard(((DrawStep) step).getDrawCardCount());
                break;
            case Recycle:
                gamePlayHandler.drawCard();
                break;
            case NullPile:
                gamePlayHandler.occupyNullPile();
                break;
            default:
                break;
        }
    }
}
