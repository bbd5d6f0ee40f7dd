/*
 * Scores a Klondike game from the steps and timer ticks it receives, on top of a base recorder
 * that holds the score, move count and game time. Point values come from the "Score" configuration
 * section when the recorder is built and again on each updateConfig call. onStep sends each step
 * to a scoring helper by its action and counts moves, onTimeElapse deducts points for inactivity,
 * addBonus adds credit for unused time and moves, and checkImpossible rejects results outside
 * configured limits.
 */
package com.alvolor.solitaireandroid.gameplay.klondike;

import com.alvolor.solitaireandroid.gameplay.GamePlayMode;
import com.alvolor.solitaireandroid.gameplay.core.GameRecorder;
import com.alvolor.solitaireandroid.gameplay.core.SlotType;
import com.alvolor.solitaireandroid.gameplay.core.step.DrawStep;
import com.alvolor.solitaireandroid.gameplay.core.step.MoveStep;
import com.alvolor.solitaireandroid.gameplay.core.step.RecycleStep;
import com.alvolor.solitaireandroid.gameplay.core.step.Step;
import com.alvolor.solitaireandroid.gameplay.core.step.TurnoverStep;
import com.alvolor.solitaireandroid.system.config.ConfigManager;

public class KlondikeGameRecorder extends GameRecorder {

	private int recycleScore;
	private int inactivityPunishScore;
	private long bonusMaxTime;
	private int bonusScorePerSecond;
	private int bonusMaxMove;
	private int bonusScorePerMove;
	
	
	private int wasteToTableauScore;
	private int wasteToFoundationScore;
	private int tableauToFoundationScore;
	private int turnOverScore;
	private int foundationToTableauScore;
	
	
	/**
	 * Game time in milliseconds that the next tick must pass before another inactivity deduction;
	 * 0 lets the first qualifying tick deduct.
	 */
	private long lastInactivityPunishTime = 0;
	
	public KlondikeGameRecorder() {
		super();
		updateConfig();
	}
	private void scoreDraw(DrawStep step) {
	}
	private void scoreMove(MoveStep step) {
		
		// Only foundation-to-tableau, tableau-to-foundation and waste-to-foundation or
		// waste-to-tableau moves score. A waste-to-foundation move adds its points and then falls
		// into default, which only breaks.
		switch(step.getSlotTypeFrom()) {
		case Foundation:
			if (step.getSlotTypeTo() == SlotType.Tableau) {
				addScore(foundationToTableauScore, step);
			}
			break;
		case Tableau:
			if (step.getSlotTypeTo() == SlotType.Foundation) {
				addScore(tableauToFoundationScore, step);
				return;
			}
			break;
		case Waste:
		

			if (step.getSlotTypeTo() == SlotType.Foundation) {
				addScore(wasteToFoundationScore, step);
			}
			if (step.getSlotTypeTo() == SlotType.Tableau) {
				addScore(wasteToTableauScore, step);
				return;
			}
		default:
			
			break;
		}
		
	}
	private void scoreRecycle(RecycleStep step) {
		addScore(recycleScore,step);
	}
	private void scoreTurnover(TurnoverStep step) {
		addScore(turnOverScore, step);
	}

	@Override
	protected int getReviveTimesPerGame() {
		return ConfigManager.getInstance().getIntConfig("GameConfig", "revivePerGame","value");
	}

	@Override
	public GamePlayMode getGameMode() {
		return GamePlayMode.Klondike;
	}

	@Override
	protected String getTemporarySavePrefix() {
		return GamePlayMode.Klondike.name();
	}

	@Override
	public void onTimeElapse(long time, long elapsedTime) {
		
		// A deduction needs more than 10,000 ms of elapsed time. For example, a deduction at time
		// 25,000 sets the limit to 35,000, so the next one can come no earlier than a tick at
		// 35,001.
		if (time > lastInactivityPunishTime && elapsedTime > 1000*10) {
			addScore(this.inactivityPunishScore);
			lastInactivityPunishTime = time + 1000*10;
		}
		
		
	}

	@Override
	public void onRealTimeElapse(long time, long elapsedTime) {
		
	}

	@Override
	public void onStep(Step step) {
		// The base recorder handles the step before any Klondike scoring is applied.
		super.onStep(step);
		switch(step.getAction()) {
		case Draw:
			scoreDraw((DrawStep)step);
			increaseMove();
			break;
		case Move:
			scoreMove((MoveStep)step);
			increaseMove();
			break;
		case Recycle:
			scoreRecycle((RecycleStep)step);
			increaseMove();
			break;
		// Turning over a card scores points but, unlike draw, move and recycle, does not count as
		// a move.
		case Turnover:
			scoreTurnover((TurnoverStep)step);
			break;
		}
		// The timer resumes after every step, including any action the switch does not match.
		timerResume();
		
	}

	@Override
	protected void reset() {
		// The throttle is cleared so the first inactivity tick of a new game can deduct again.
		this.lastInactivityPunishTime = 0;
		super.reset();
		
	}

	@Override
	public void addBonus() {
		
		// The game time is in milliseconds and bonusMaxTime is in seconds. For example, with
		// bonusMaxTime 300 and a game time of 125,400 ms, 125 seconds have passed, so 175 seconds
		// are credited at bonusScorePerSecond each.
		long seconds = getGameTime()/1000;
		int remainingTime = (int) (this.bonusMaxTime - seconds);
		if (remainingTime > 0) {
			addScore(remainingTime * bonusScorePerSecond);
		}
	
		// Moves at or above bonusMaxMove earn nothing. For example, 120 moves against a maximum of
		// 100 gives -100, so no points are added.
		int remainingMove = bonusMaxMove - getMove();
		if (remainingMove > 0) {
			addScore(remainingMove * bonusScorePerMove);
		}
	}

	@Override
	public void updateConfig() {
		this.wasteToTableauScore = ConfigManager.getInstance().getIntConfig("Score", "WasteToTableau", "value");
		this.wasteToFoundationScore = ConfigManager.getInstance().getIntConfig("Score", "WasteToFoundation", "value");
		this.tableauToFoundationScore = ConfigManager.getInstance().getIntConfig("Score", "TableauToFoundation", "value");
		this.turnOverScore = ConfigManager.getInstance().getIntConfig("Score", "TurnOver", "value");
		this.foundationToTableauScore = ConfigManager.getInstance().getIntConfig("Score", "FoundationToTableau", "value");
		this.recycleScore = ConfigManager.getInstance().getIntConfig("Score", "Recycle", "value");
		this.inactivityPunishScore = ConfigManager.getInstance().getIntConfig("Score", "InactivityPunish", "value");
		this.bonusMaxTime = ConfigManager.getInstance().getIntConfig("Score", "BonusMaxTime", "value");
		this.bonusScorePerSecond = ConfigManager.getInstance().getIntConfig("Score", "BonusScorePreSecond", "value");
		this.bonusMaxMove = ConfigManager.getInstance().getIntConfig("Score", "BonusMaxMove", "value");
		this.bonusScorePerMove = ConfigManager.getInstance().getIntConfig("Score", "BonusScorePreMove", "value");
	}
	@Override
	public boolean checkImpossible() {
		int maxScore =  ConfigManager.getInstance().getIntConfig("GameConfig", "klondikeMaxScore", "value");
		int minMove =  ConfigManager.getInstance().getIntConfig("GameConfig", "klondikeMinMove", "value");
		// A score of zero or below, a score above the configured maximum, or fewer moves than the
		// configured minimum marks the game as impossible.
		return this.score <= 0 || this.score > maxScore || this.move < minMove;
	}
	

}
