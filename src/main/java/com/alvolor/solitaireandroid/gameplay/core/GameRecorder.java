/*
 * Records one game session: the score, move, undo and hint counters, revive and stock-recycle
 * counts, and the stack of steps played. It keeps two clocks: a game clock that can be paused and
 * resumed, and a real clock since the last reset that drives idle and auto-hint timing. activate
 * starts the tick timers and registers with GamePlayManager, and deactivate unregisters. Game
 * callbacks then drive the state: onGameStart stamps the start, onStep pushes, onUndo pops and
 * reverses score, and onGameWin may upload the steps. temporarySave and temporaryLoad persist the
 * session under a subclass-supplied prefix.
 */
package com.alvolor.solitaireandroid.gameplay.core;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.alvolor.sharedlibs.core.UserDefaults;
import com.alvolor.sharedlibs.event.EagerEventDispatcher;
import com.alvolor.sharedlibs.kaErrorLog.KaErrorLog;
import com.alvolor.solitaireandroid.effect.AutoHintEffect;
import com.alvolor.solitaireandroid.events.GamePlayLoadHowToWinSuccess;
import com.alvolor.solitaireandroid.gameplay.GamePlayMode;
import com.alvolor.solitaireandroid.gameplay.core.step.Step;
import com.alvolor.solitaireandroid.gameplay.core.step.StepFactory;
import com.alvolor.solitaireandroid.general.OnIntValueChangeListener;
import com.alvolor.solitaireandroid.system.HowToWinStepManager;
import com.alvolor.solitaireandroid.system.TimeManager;
import com.alvolor.solitaireandroid.system.TutorialGuideManager;
import com.alvolor.solitaireandroid.tools.FeatureAvailabilityHelper;

import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public abstract class GameRecorder implements GameTimeElapseListener, GameFlowListener, GameEventListener {
	/**
	 * addScore and removeStepScore both clamp score at zero and report the applied delta to
	 * scoreChangeListener.
	 */
	protected int score, move, undo, hint;
	private int reviveShowCount;
	private int reviveAcceptCount;
	private int reviveFailCount;
	private int reviveUsedCount;
	/**
	 * Seeded by reset from getReviveTimesPerGame, decremented by onRevive, zeroed by refuseRevive,
	 * and persisted by temporarySave.
	 */
	private int reviveRemaining; // This is times that user still can use
	private int stockRecycleCount;
	/**
	 * Steps in play order; onUndo pops the top, and reset and onRevive clear it.
	 */
	protected Stack<Step> stepStack = new Stack<>();
	
	/**
	 * startTime is -1 until the game starts, and pauseTime is -1 while the clock runs; getGameTime
	 * derives elapsed time from these and pausedDuration.
	 */
	private long startTime, pauseTime;
	/**
	 * Real-time stamps ignore pauses and are restarted only by resetRealTimer.
	 */
	private long realStartTime, lastActionRealTime;
	private long lastActionGameTime;
	private long pausedDuration;
	private long nextHintTime;
	/**
	 * Each field is null while its timer is off, so the start methods never schedule a second
	 * timer.
	 */
	private Timer timer, autoHintTimer;

	private OnIntValueChangeListener scoreChangeListener;
	private OnIntValueChangeListener moveChangeListener;
	private OnIntValueChangeListener undoChangeListener;
	private GameTimeElapseListener timeElapseListener;
	/**
	 * Set by timerStop so timerResume will not unpause; only reset clears it.
	 */
	private boolean timerStopped = false;
	
	public abstract void updateConfig();
	
	/**
	 * reset runs here, so the abstract getReviveTimesPerGame is called while the subclass is still
	 * being constructed.
	 */
	protected GameRecorder()
	{
		this.reset();
	}
	
	/**
	 * Reverses the score a step recorded, clamping at zero; e.g. score 25 with a recorded +10
	 * becomes 15 and the listener gets -10.
	 */
	private void removeStepScore(Step step)
	{
		int oldScore = this.score;
		this.score -= step.getScoreChange();
		if (this.score < 0)
			this.score = 0;
		int change = this.score - oldScore;
		
		if (scoreChangeListener != null)
			scoreChangeListener.OnValueChange(change);
	}
	
	@Override
	public void onTimeElapse(long totalTime, long inactiveTime) {}
	
	/**
	 * Make sure those listener already removed in deactivate()
	 */
	public void activate()
	{
		startTimer();
		this.resetRealTimer();
		if(!TutorialGuideManager.getInstance().isGuidingTutorial()){
			startAutoHintTimer();
		}
		GamePlayManager.getInstance().addGameFlowListener(this);
		GamePlayManager.getInstance().getCurrentGamePlayHandler().addGameTimeElapseListener(this);
		GamePlayManager.getInstance().getCurrentGamePlayHandler().addGameEventListener(this);
		
	}
	
	/**
	 * Stores the clamped change on the step so an undo reverses exactly what was applied; e.g.
	 * score 3 with value -5 gives score 0, and -3 is recorded, which undo restores to 3.
	 */
	protected void addScore(int value, Step step)
	{
		step.addScoreChange(this.addScore(value));
	}
	
	protected int addScore(int value)
	{
		int oldScore = this.score;
		this.score += value;
		if (this.score < 0)
			this.score = 0;
		int change = this.score - oldScore;
		
		if (scoreChangeListener != null)
			scoreChangeListener.OnValueChange(change);
		
		return change;
	}
	
	abstract public void addBonus();
	
	/**
	 * Only the game-clock timer is stopped here; the auto-hint timer runs until stopAutoHintTimer.
	 */
	public void deactivate()
	{
		this.stopTimer();
		GamePlayManager.getInstance().removeGameFlowListener(this);
		GamePlayManager.getInstance().getCurrentGamePlayHandler().removeGameTimeElapseListener(this);
		GamePlayManager.getInstance().getCurrentGamePlayHandler().removeGameEventListener(this);
	}
	
	abstract public boolean checkImpossible();
	
	/**
	 * Returns 0 before start, and elapsed time minus pauses after it. While paused the value
	 * freezes at pauseTime; e.g. start 1000, paused total 200, now 5000 gives 3800.
	 */
	public long getGameTime()
	{
		if (startTime == -1)
			return 0;
		if (pauseTime == -1)
			return TimeManager.getInstance().getTimestampNow() - startTime - pausedDuration;
		else
			return pauseTime - startTime - pausedDuration;
	}
	
	abstract public GamePlayMode getGameMode();
	
	public int getHintUsed()
	{
		return hint;
	}
	
	/**
	 * Game time since the last step or counted undo, so it does not grow while the clock is
	 * paused.
	 */
	public long getInactiveTime()
	{
		return getGameTime() - lastActionGameTime;
	}
	
	public Step getLastStep()
	{	
		if (stepStack.empty())
			return null;
		else
			return stepStack.lastElement();
	}
	
	public int getMove()
	{
		return move;
	}

	/**
	 * Counts only Move actions, so it can be smaller than stepStack.size().
	 */
	public int getMoveStepSize()
	{
		int count = 0;
		Iterator<Step> stepIterator = stepStack.iterator();
		while (stepIterator.hasNext()) {
			if (stepIterator.next().getAction() == Step.Action.Move)
				count++;
		}
		return count;
	}
	
	public long getNextHintTime() {
		return nextHintTime;
	}
	
	/**
	 * Measured from the last step, hint or undo, or from resetRealTimer, and it keeps growing
	 * during pauses.
	 */
	public long getRealInactiveTime()
	{
		return TimeManager.getInstance().getTimestampNow() - lastActionRealTime;
	}
	
	public long getRealTime()
	{
		return TimeManager.getInstance().getTimestampNow() - realStartTime;
	}
	
	public int getReviveAccept()
	{
		return reviveAcceptCount;
	}
	
	public int getReviveFail()
	{
		return reviveFailCount;
	}
	
	public int getReviveShow()
	{
		return reviveShowCount;
	}
	
	public int getReviveUsed()
	{
		return reviveUsedCount;
	}
	
	public int getScore()
	{
		return score;
	}
	
	public int getStockRecycle()
	{
		return stockRecycleCount;
	}
	
	public int getUndoUsed()
	{
		return undo;
	}
	
	/**
	 * True when revives remain or when ads are not being shown.
	 */
	public boolean hasRevive() {
		return (reviveRemaining > 0 || !FeatureAvailabilityHelper.shouldShowAds());
	}
	
	public boolean hasUseRevive() {
		return (reviveUsedCount > 0);
	}
	
	protected void increaseMove()
	{
		move++;
		
		if (moveChangeListener != null)
			moveChangeListener.OnValueChange(1);
	}
	
	private void increaseUndo()
	{
		undo++;
		
		if (undoChangeListener != null)
			undoChangeListener.OnValueChange(1);
	}
	
	public boolean isTimerStart()
	{
		return (startTime!=-1);
	}
	
	/**
	 * Dumps mode, score, move, time and every step to the error log; any exception is sent to
	 * Crashlytics instead of propagating.
	 */
	public void logImpossibleRecorder()
	{
		try {
			StringBuilder logRecorders = new StringBuilder();
			logRecorders.append("GameMode: " + getGameMode().name() + "\n");
			logRecorders.append("Score: " + score + "\n");
			logRecorders.append("Move: " + move + "\n");
			logRecorders.append("Time: " + getGameTime() + "\n");
			Iterator<Step> stepIterator = stepStack.iterator();
			while (stepIterator.hasNext()) {
				logRecorders.append(stepIterator.next().toLog());
			}
			KaErrorLog.getSharedInstance().logError("Impossible Record", logRecorders.toString());
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}
	
	@Override
	public void onGameStart() {
		this.timerStart();
	}
	
	/**
	 * Only for Klondike games not judged impossible, the steps are uploaded when no revive was
	 * used, they serialize, there are fewer than 250, and they beat any stored solution for this
	 * seed (e.g. 90 against a stored 120). The clock is paused in every case.
	 */
	@Override
	public void onGameWin() {
		if (!this.checkImpossible() && getGameMode() == GamePlayMode.Klondike)
		{
			long currentSeed = GamePlayManager.getInstance().getCurrentGamePlayHandler().getGameTable().getCurrentSeed();
			List<Step> jsonStepList = HowToWinStepManager.getInstance().checkJsonStep(String.valueOf(currentSeed),getGameMode());
			JSONObject passJson = Step.allStepToJson(stepStack);
			if(!hasUseRevive() && passJson != null && Step.allStepCount(stepStack) < 250 && (jsonStepList == null || Step.allStepCount(stepStack) < jsonStepList.size())){
				HowToWinStepManager.getInstance().onStartUploadSeedStep(String.valueOf(currentSeed), getGameMode(),GamePlayManager.getInstance().getMainActivity(),passJson);
				EagerEventDispatcher.dispatch(new GamePlayLoadHowToWinSuccess());
			}
		}
		this.timerPause();
	}
	
	@Override
	public void onHint() {
		lastActionRealTime = TimeManager.getInstance().getTimestampNow();
		hint++;
	}
	
	@Override
	public void onNewGame() {
		reset();
	}
	
	/**
	 * After this, undo can reach only steps played since the revive.
	 */
	public void onRevive()
	{
		stepStack.clear();
		reviveUsedCount++;
		reviveRemaining--;
	}
	
	@Override
	public void onStep(Step step) {
		stepStack.push(step);
		lastActionGameTime = this.getGameTime();
		lastActionRealTime = TimeManager.getInstance().getTimestampNow();
	}
	
	@Override
	public void onUndo() {
		Step step = stepStack.pop();
		removeStepScore(step);
		lastActionRealTime = TimeManager.getInstance().getTimestampNow();
		if (!step.isUndoNextStep())
		{
			increaseMove();
			increaseUndo();
			lastActionGameTime = this.getGameTime();
			timerResume();
		}
	}
	
	public void recycleCount()
	{
		stockRecycleCount++;
	}
	
	public void refuseRevive()
	{
		reviveRemaining = 0;
	}
	
	protected abstract int getReviveTimesPerGame();
	
	/**
	 * Listeners get the negated old values so displays drop to zero; e.g. score 120 sends -120.
	 * Hint and revive counters reset without notification.
	 */
	protected void reset()
	{
		stepStack.clear();
		startTime = -1;
		this.resetRealTimer();
		pauseTime = -1;
		pausedDuration = 0;
		
		int previousScore = score;
		int previousMove = move;
		int previousUndo = undo;
		score = 0;
		move = 0;
		undo = 0;
		hint = 0;
		reviveShowCount = 0;
		reviveAcceptCount = 0;
		reviveFailCount = 0;
		reviveUsedCount = 0;
		stockRecycleCount = 0;
		this.reviveRemaining = this.getReviveTimesPerGame();
		timerStopped = false;
		
		if (scoreChangeListener != null)
			scoreChangeListener.OnValueChange(-previousScore);
		if (moveChangeListener != null)
			moveChangeListener.OnValueChange(-previousMove);
		if (undoChangeListener != null)
			undoChangeListener.OnValueChange(-previousUndo);
		
	}
	
	/**
	 * Stops any auto-hint effect, restarts the real clock and idle time, and clears nextHintTime.
	 */
	public void resetRealTimer()
	{
		AutoHintEffect.stopEffect();
		realStartTime = TimeManager.getInstance().getTimestampNow();
		lastActionRealTime = TimeManager.getInstance().getTimestampNow();
		nextHintTime = 0;
	}
	
	public void reviveAccept()
	{
		reviveAcceptCount++;
	}
	
	public void reviveFail()
	{
		reviveFailCount++;
	}
	
	public void reviveShow()
	{
		reviveShowCount++;
	}
	
	public void setNextHintTime(long nextHintTime) {
		this.nextHintTime = nextHintTime;
	}
	
	public void setOnMoveChangeListener(OnIntValueChangeListener listener)
	{
		this.moveChangeListener = listener;
	}
	
	public void setOnScoreChangeListener(OnIntValueChangeListener listener)
	{
		this.scoreChangeListener = listener;
	}
	
	public void setOnTimeElapseListeners(GameTimeElapseListener listener)
	{
		this.timeElapseListener = listener;
	}
	
	public void setOnUndoChangeListener(OnIntValueChangeListener listener)
	{
		this.undoChangeListener = listener;
	}
	
	/**
	 * Polls every 100 ms after a 100 ms delay and calls onRealTimeElapse on the UI thread once per
	 * whole second of real time, whether or not the game clock is paused.
	 */
	public void startAutoHintTimer() {
		try {
			if (autoHintTimer == null)
			{
				autoHintTimer = new Timer();
				autoHintTimer.schedule(new TimerTask()
				{
					int lastElapsedSecond = -1;
					@Override
					public void run()
					{
						final long totalTime = getRealTime();
						long milisecond = totalTime;
						int currentElapsedSecond = (int) (milisecond/1000);
						if (currentElapsedSecond != lastElapsedSecond)
						{
							lastElapsedSecond = currentElapsedSecond;
							GamePlayManager.getInstance().getMainActivity().runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									if (timeElapseListener != null)
										timeElapseListener.onRealTimeElapse(totalTime, getRealInactiveTime());
								}
							});
						}
						
					}
				}, 100, 100);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Ticks only after the game starts, and only when the whole second changes, so a paused clock
	 * produces no callbacks. The start check is repeated on the UI thread so a tick posted just
	 * before a reset is dropped.
	 */
	public void startTimer()
	{
		try {
			if (timer == null)
			{
				timer = new Timer();
				timer.schedule(new TimerTask()
				{
					int lastElapsedSecond = -1;
					@Override
					public void run()
					{
						if (isTimerStart())
						{
							final long totalTime = getGameTime();
							int currentElapsedSecond = (int) (totalTime/1000);
							if (currentElapsedSecond != lastElapsedSecond)
							{
								lastElapsedSecond = currentElapsedSecond;
								GamePlayManager.getInstance().getMainActivity().runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										if (isTimerStart() && timeElapseListener != null)
											timeElapseListener.onTimeElapse(totalTime, getInactiveTime());
									}
								});
							}
						}
					}
				}, 100, 100);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void stopAutoHintTimer()
	{
		AutoHintEffect.stopEffect();
		try {
			if (autoHintTimer != null)
			{
				autoHintTimer.cancel();
				autoHintTimer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void stopTimer()
	{
		try {
			if (timer != null)
			{
				timer.cancel();
				timer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected abstract String getTemporarySavePrefix();
	
	/**
	 * reset runs first and notifies listeners. The loaded values are then assigned without
	 * notification. startTime is rebuilt so game time equals the saved elapsed time, and pauseTime
	 * is set to now. For example, a saved 90000 at time T gives startTime T-90000 and a clock
	 * frozen at 90000 until timerResume.
	 */
	public void temporaryLoad()
	{
		this.reset();
		String prefix = this.getTemporarySavePrefix();
		
		score = UserDefaults.getInt(prefix + "recordTempScore");
		move = UserDefaults.getInt(prefix + "recordTempMove");
		undo = UserDefaults.getInt(prefix + "recordTempUndo");
		hint = UserDefaults.getInt(prefix + "recordTempHint");
		reviveRemaining = UserDefaults.getInt(prefix + "recordRevive");
		reviveUsedCount = UserDefaults.getInt(prefix + "recordReviveUsed");
		stockRecycleCount = UserDefaults.getInt(prefix + "recordStockRecycle");
		startTime = TimeManager.getInstance().getTimestampNow() - UserDefaults.getLong(prefix + "recordTempTime");
		this.resetRealTimer();
		lastActionGameTime = this.getGameTime();
		pauseTime = TimeManager.getInstance().getTimestampNow();
		pausedDuration = 0;

		// A missing count defaults to 0, so no steps load. Step keys put the index before the
		// prefix and must match temporarySave.
		int stepSize = UserDefaults.getInt(prefix + "recordTempStepCount", 0);
		for (int i=0; i < stepSize; i++)
		{
			String stepJson = UserDefaults.getString(i+prefix+"recordTempSaveStep");
			Step s = StepFactory.createStepFromJson(stepJson);
			stepStack.add(s);
		}
	}
	
	/**
	 * Revive show, accept and fail counts and the pause state are not saved. Leftover step keys
	 * beyond the stored count are ignored on load.
	 */
	public void temporarySave()
	{
		String prefix = this.getTemporarySavePrefix();
		UserDefaults.putInt(prefix + "recordTempScore", score);
		UserDefaults.putInt(prefix + "recordTempMove", move);
		UserDefaults.putInt(prefix + "recordTempUndo", undo);
		UserDefaults.putInt(prefix + "recordTempHint", hint);
		UserDefaults.putInt(prefix + "recordRevive", reviveRemaining);
		UserDefaults.putInt(prefix + "recordReviveUsed", reviveUsedCount);
		UserDefaults.putInt(prefix + "recordStockRecycle", stockRecycleCount);
		UserDefaults.putLong(prefix + "recordTempTime", this.getGameTime());
		
		int count = stepStack.size();
		UserDefaults.putInt(prefix + "recordTempStepCount", count);
		for (int i=0; i < count; i++)
		{
			Step s = stepStack.get(i);
			String stepJson = s.toJson().toString();
			UserDefaults.putString(i + prefix + "recordTempSaveStep", stepJson);
		}		
	}
	
	/**
	 * Only a running, started clock pauses, so repeated calls keep the first pause time.
	 */
	public void timerPause()
	{
		if (pauseTime == -1 && this.isTimerStart())
			pauseTime = TimeManager.getInstance().getTimestampNow();
	}
	
	/**
	 * Before start, this asks GamePlayManager to start the game. Otherwise the pause span is added
	 * unless the clock is stopped; e.g. paused at 5000 and resumed at 8000 adds 3000.
	 */
	public void timerResume()
	{
		if (!this.isTimerStart())
		{
			GamePlayManager.getInstance().onGameStart();
		}
		else if (pauseTime != -1 && !timerStopped)
		{
			pausedDuration += TimeManager.getInstance().getTimestampNow() - pauseTime;
			pauseTime = -1;
		}
	}
	
	public void timerStart()
	{
		startTime = TimeManager.getInstance().getTimestampNow();
	}
	
	/**
	 * Pauses and locks the clock so timerResume cannot restart it until reset.
	 */
	public void timerStop()
	{
		this.timerPause();
		timerStopped = true;
	}
}
