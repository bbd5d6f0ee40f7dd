/*
 * Runs a time-limited special event from the "SpecialEvent" config table and its quest rows in
 * "EventRewardItem", and keeps per-quest progress in SaveDataManager and UserDefaults.
 * Construction picks the event whose date range contains now and builds rewardPkMap, which groups
 * the rows of each uncollected reward by reward id. getEventRewardDataList wraps those rows in
 * cached EventRewardData objects. Their checkGameWinCondition tests the challenge against the
 * current game and counts successes. When the target is reached, completeEventReward marks the
 * quest done and grants the reward once every quest sharing its reward id is done. The manager is
 * a lazily built singleton.
 */
package com.alvolor.solitaireandroid.system;

import android.util.SparseArray;

import com.alvolor.sharedlibs.core.UserDefaults;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.core.ManagerBase;
import com.alvolor.solitaireandroid.core.ManagerInstantiateRecorder;
import com.alvolor.solitaireandroid.gameplay.core.Card;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayHandler;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;
import com.alvolor.solitaireandroid.gameplay.core.step.Step;
import com.alvolor.solitaireandroid.gameplay.klondike.KlondikeCustomizeSetting;
import com.alvolor.solitaireandroid.system.Items.ItemManager;
import com.alvolor.solitaireandroid.system.SpecialEventEnum.EventChallengeEnum;
import com.alvolor.solitaireandroid.system.SpecialEventEnum.RewardProgressEnum;
import com.alvolor.solitaireandroid.system.analytics.AnalyticsManager;
import com.alvolor.solitaireandroid.system.analytics.CrashlyticsHelper;
import com.alvolor.solitaireandroid.system.config.ConfigManager;
import com.alvolor.solitaireandroid.tools.TimeTool;

import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class SpecialEventManager extends ManagerBase {
	/**
	 * Filled once by createInstance; getInstance is the only way in.
	 */
	private static SpecialEventManager instance = null;
    /**
     * Holds at most one id, because loadActiveEventIds stops at the first match. Readers take
     * index 0: checkRewardAssets guards this with hasActiveEvent, and getActiveEventName catches
     * the failure.
     */
    private Vector activeEventIds;
    /**
     * Stays null when no event is active, since the constructor skips buildRewardPkMap. An entry
     * is removed once its reward is granted.
     */
    private SparseArray rewardPkMap; // <Integer (reward id) , Vector (all related Quest details)>
    /**
     * Keyed by the argument of getEventRewardDataList. Entries are dropped only through
     * clearRewardData.
     */
    private HashMap rewardDataCache = new HashMap<Integer, Vector<EventRewardData>>(); // <Integer(reward id), Vector<EventRewardData>>
    /**
     * Filled by getRewardIdList. No method here removes entries, so a list is computed once per
     * event id.
     */
    private HashMap rewardIdCache = new HashMap<Integer, Vector<Integer>>(); // <Integer(event id), Vector (reward list)>
    /**
     * Set only when loadActiveEventIds finds a matching event. Null otherwise, which
     * getCurrentEventCountDown reports as -1.
     */
    private Calendar currentEventEndDate;

    private SpecialEventManager() {
        // The reward map is built only when an event is active, so rewardPkMap remains null
        // otherwise.
        activeEventIds = loadActiveEventIds();
    	if(activeEventIds.size()!=0)
    		buildRewardPkMap();
    }

    /**
     * Win streak shared across games: the WinGameInRow branch increments it, and onGameLose resets
     * it to 0.
     */
    private int loadSuccessiveWinCount() {
        return UserDefaults.getInt("EventRewardSuccessiveWinningGameKey", 0);
    }

    /**
     * Parses "challenge_value" as comma-separated integers, e.g. "3,60" gives [3, 60]. Each part
     * must be a bare integer; an empty part, or one with spaces such as " 60", throws
     * NumberFormatException.
     */
    private Vector parseChallengeValues(String data) {
        String[] str = data.split(",");
        Vector out = new Vector();
        for (int i = 0; i < str.length; i++) {
            out.add(Integer.parseInt(str[i]));
        }
        return out;
    }

    private Vector loadActiveEventIds() {
        Vector out = new Vector();

        // Returns no event, without reading config, unless the stored last playing day is earlier
        // than the current time.
        if (isLastPlayDayPassed() == false) {
            return out;
        }

        try {
            GregorianCalendar nowDate = new GregorianCalendar();
            HashMap<String, JSONObject>  eventTable = ConfigManager.getInstance().getTable("SpecialEvent");

            for (JSONObject row : eventTable.values()) {
                int eventId = row.getInt("pk_id");
                Calendar start = TimeTool.parseDate(row.getString("startDate"));
                Calendar end = TimeTool.parseDate(row.getString("endDate"));

                // The range is inclusive, so a time exactly on startDate or endDate counts. Rows
                // come in HashMap order, so if ranges overlap, which event wins is not fixed.
                if(nowDate.before(start) == false && nowDate.after(end) == false) {
                    currentEventEndDate = end;
                    out.add(eventId);
                    break;
                }
            }
        } catch (Exception e) {
        	CrashlyticsHelper.logException(e);
        }
        return out;
    }

    /**
     * Per-quest completion flag, set by completeEventReward and cleared by onDebugReset.
     */
    private boolean checkEventPkDone(int eventId) {
        return SaveDataManager.getInstance().loadBoolean("SpecialEventKey_pk_id" + eventId, false);
    }

    /**
     * Pass one finds the reward_id of the rewardPkMap row whose pk_id equals the argument. Pass
     * two returns false if any row with that reward_id is not done. Example: reward 5 has quests
     * 11 and 12; finishing 11 while 12 is open gives false. Only rows still in the map are
     * searched, so a reward already removed yields false.
     */
    private boolean isEventRewardReady(int eventId) {
        // check all quests of this event are done or not.
        int rewardId = -1;

        for(int i = 0; i < rewardPkMap.size(); i++) {
            int id = rewardPkMap.keyAt(i);
            Vector rows = (Vector) rewardPkMap.get(id);

            for (Object row : rows) {
                JSONObject detail = (JSONObject) row;

                try {
                    if (detail.getInt("pk_id") == eventId) {
                        rewardId = detail.getInt("reward_id");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // -1 means no row with that pk_id is in the map.
        if (rewardId == -1) {
            return false;
        }

        for(int i = 0; i < rewardPkMap.size(); i++) {
            int id = rewardPkMap.keyAt(i);
            Vector rows = (Vector) rewardPkMap.get(id);

            for (Object row : rows) {
                JSONObject detail = (JSONObject) row;

                try {
                    if (detail.getInt("reward_id") == rewardId && !checkEventPkDone(detail.getInt("pk_id"))) {
                        return false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }

    private boolean isLastPlayDayPassed() {
        UserDataManager manager = UserDataManager.getInstance();
        long lastPlayDay = manager.getLastDayOfPlaying();
        long today = System.currentTimeMillis();

        // Compares raw millisecond values, so any stored value earlier than this instant counts as
        // passed.
        return lastPlayDay < today;
    }

    /**
     * Called with a quest pk_id when its target count is reached.
     */
    private void completeEventReward(int pkId) {
        String key = "SpecialEventKey_pk_id" + pkId;

        // Makes completion happen once per quest: later calls return here.
        if (SaveDataManager.getInstance().loadBoolean(key, false)) {
            return;
        }

        // The flag is saved before the config lookups, so a failed lookup below still leaves the
        // quest marked done.
        SaveDataManager.getInstance().saveBoolean(key, true);
        ConfigManager configManager = ConfigManager.getInstance();
        HashMap <String, JSONObject> table = configManager.getTable("EventRewardItem");
        int step = 0;
        int questId = 0;
        int rewardId = 0;

        // If the row is missing or a field is absent, the remaining values stay 0 and the error is
        // only logged.
        try {
            step = table.get(""+pkId).getInt("step");
            questId = table.get(""+pkId).getInt("sub_quest_id");
            rewardId = table.get(""+pkId).getInt("reward_id");
        } catch (Exception e) {
        	CrashlyticsHelper.logException(e);

        }

        // Analytics label, e.g. step 2 and sub quest 3 give "Step2_Unlock3".
        String questName = String.format(Locale.ENGLISH, "Step%d_Unlock%d", step, questId);
        int totalGame = SaveDataManager.getInstance().loadInt("QuestAnalyticsKey_TotalGame" + pkId, 0);
        int totalScore = SaveDataManager.getInstance().loadInt("QuestAnalyticsKey_TotalScore" + pkId, 0);
        // Defaults to now when startGameLogEvent never ran, which gives a duration of 0.
        long startTime = SaveDataManager.getInstance().loadLong("QuestAnalyticsKey_StartTime" + pkId, System.currentTimeMillis());
        // Long division happens before the float conversion, so whole days are kept: 36 hours
        // gives 1.0.
        float duration = (System.currentTimeMillis() - startTime) / TimeManager.MILLSECOND_PRE_DAY;

        String eventName = getActiveEventName();

        // The reward is granted only after all its quests are done. It is then flagged collected,
        // its cached data and stage keys are cleared, and it is removed from rewardPkMap so later
        // lookups skip it.
        if (isEventRewardReady(pkId)) {
            ItemManager itemManager = ItemManager.getInstance();

            itemManager.activateSpecialReward(rewardId);
            SaveDataManager.getInstance().saveBoolean("SpecialEventKey_reward_id" + rewardId, true);
            clearRewardData(rewardId);
            rewardPkMap.remove(rewardId);

            // Analytics is skipped when no event name resolves, since getActiveEventName returns
            // "" on failure.
            if (eventName.length() > 0) {
                AnalyticsManager.getInstance().logSpecialEvent(eventName, questName, "finished", totalGame, totalScore, duration);
            }
        } else if (eventName.length() > 0) {
            AnalyticsManager.getInstance().logSpecialEvent(eventName, questName, "progress", totalGame, totalScore, duration);
        }
    }

    /**
     * Scans the whole table on each call. Matching rows come in HashMap iteration order, which
     * becomes the quest order in rewardPkMap.
     */
    private Vector getRewardItemsById(int rewardId) {
        Vector out = new Vector();
        HashMap<String, JSONObject> table = ConfigManager.getInstance().getTable("EventRewardItem");

        for (String key : table.keySet()) {
            try {
                if (table.get(key).getInt("reward_id") == rewardId) {
                    out.add(table.get(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return out;
    }

    public static SpecialEventManager getInstance() {
        // Unsynchronized fast path; createInstance checks again under its lock, so only one
        // instance is built.
        if (instance == null) {
            createInstance();
        }

        return instance;
    }

    private static synchronized void createInstance() {
        if (instance == null) {
            ManagerInstantiateRecorder.startInitialization("SpecialEventManager");
            instance = new SpecialEventManager();
            ManagerInstantiateRecorder.finishInitialization("SpecialEventManager");
        }
    }

    /**
     * Removes each cached entry's persisted stage key, then the cache entry. Nothing happens to
     * data when no list is cached.
     */
    private void clearRewardData(int rewardId) {
        if (rewardDataCache.containsKey(rewardId) && rewardDataCache.get(rewardId) != null) {
            Vector<EventRewardData> datas = (Vector<EventRewardData>) rewardDataCache.get(rewardId);

            // clear
            for (EventRewardData data : datas) {
                data.clearData();
            }
        }

        rewardDataCache.remove(rewardId);
    }

    /**
     * Rebuilt from scratch on each call. A reward id is added when it is uncollected, belongs to
     * an active event, and is not yet present. Its value is every table row with that reward id.
     */
    private void buildRewardPkMap() {
        HashMap<String, JSONObject> table = ConfigManager.getInstance().getTable("EventRewardItem");

        rewardPkMap = new SparseArray();

        for (String key : table.keySet()) {
            try {
                if (!isRewardCollected(table.get(key).getInt("reward_id")) &&
                        activeEventIds.contains(table.get(key).getInt("event_id")) &&
                        rewardPkMap.get(table.get(key).getInt("reward_id"), null) == null) {
                    rewardPkMap.put(table.get(key).getInt("reward_id"), getRewardItemsById(table.get(key).getInt("reward_id")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Config updates do not rebuild the active event or reward map.
     */
    @Override
    protected void onConfigUpdated() {

    }

    /**
     * Returns true only when an event is active, every reward id of the first active event is in
     * the build, and the event's asset pack is fully downloaded. A failed lookup yields false.
     */
    public boolean checkRewardAssets() {
        if (hasActiveEvent() == false) {
            return false;
        }

        ConfigManager configManager = ConfigManager.getInstance();
        HashMap<String, JSONObject> table = configManager.getTable("SpecialEvent");

        int event_id = (int) activeEventIds.get(0);
        List<Integer> rewardList = getRewardIdList(event_id);

        for (int rewardId : rewardList) {
            boolean exists = ItemManager.getInstance().checkRewardItemInBuild(rewardId);

            if (!exists) {
                return false;
            }
        }

        String pk_packName = null;

        try {
            pk_packName = table.get(String.valueOf(event_id)).getString("assetPackName");
            boolean exists = DownloadCloudPicturesManager.getInstance().isFileCompleted(pk_packName, ImageType.Other, false);

            return exists == true ? true : false;
        } catch (Exception e) {
        	CrashlyticsHelper.logException(e);
        }
        return false;
    }

    /**
     * OnGoing when the reward is the lowest uncollected reward of an active event, Complete when
     * collected, otherwise Lock. Example: rewards 3, 4, 5 with 3 collected give 4 OnGoing, 3
     * Complete, 5 Lock.
     */
    public SpecialEventEnum.QuestStage checkRewardStage(int rewardId) {
        Vector<Integer> onGoingRList = getActiveEventList();

        for (int event : onGoingRList) {
            int r = getCurrentEventRewardId(event);

            if (r == rewardId) {
                return SpecialEventEnum.QuestStage.OnGoing;
            }
        }

        if (isRewardCollected(rewardId)) {
            return SpecialEventEnum.QuestStage.Complete;
        }

        return SpecialEventEnum.QuestStage.Lock;
    }

    public Vector<Integer> getActiveEventList() {
        // Returns the manager's own vector, so changes by a caller alter which event is active.
        return activeEventIds;
    }

    /**
     * Get Current Active Event Name
     * @return   String     event name
     */
    public String getActiveEventName() {
        // Stays "" when there is no event or lookup fails; callers test for an empty name.
        String out = "";

        try {
            out = ConfigManager.getInstance().getTable("SpecialEvent").get(""+(Integer)activeEventIds.get(0)).getString("eventName");
        } catch (Exception e) {
        	CrashlyticsHelper.logException(e);
        }

        return out;
    }

    /**
     * Get Current Active Event CountDown in milliseconds, or -1 if there is no active event
     */
    public long getCurrentEventCountDown() {
        if (currentEventEndDate != null) {
            // Becomes negative once the end date has passed.
            return currentEventEndDate.getTimeInMillis() - TimeManager.getInstance().getTimestampNow();
        }

        return -1;
    }

    /**
     * Get Current Active Reward Id
     */
    public int getCurrentEventRewardId(int eventId) {
        // Finds the lowest uncollected reward id of the event, with 0 meaning none. This relies on
        // reward ids being positive, since 0 is also the "nothing found yet" marker.
        HashMap<String, JSONObject> table = ConfigManager.getInstance().getTable("EventRewardItem");
        int current = 0;

        for (String key : table.keySet()) {
            try {
                if (!isRewardCollected(table.get(key).getInt("reward_id")) &&
                        eventId == (table.get(key).getInt("event_id")) &&
                        (current == 0 || current > table.get(key).getInt("reward_id"))) {
                    current = table.get(key).getInt("reward_id");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return current;
    }

    /**
     * Get current event reward data list
     * @param eventId   reward id
     * @return          reward data list
     */
    public List<EventRewardData> getEventRewardDataList(int eventId) {
        // Returns the cached list when there is one.
        return getEventRewardDataList(eventId, false);
    }

    /**
     * build event reward data list
     * @param eventId       reward id
     * @param assignActive force return the latest data.
     */
    public List<EventRewardData> getEventRewardDataList(int eventId, boolean assignActive) {
        // The argument is used as a reward-id key of rewardPkMap. Returns a new empty vector when
        // the map was never built or that reward is absent, for example after it was granted and
        // removed.
        if (rewardPkMap == null || rewardPkMap.get(eventId, null) == null) return new Vector<>();

        // Forcing a rebuild also removes the persisted stage keys, so the new objects read the
        // default stage. Counts in SaveDataManager are kept.
        if (assignActive == true) {
            clearRewardData(eventId);
        }

        if (rewardDataCache.containsKey(eventId)) {
            return (Vector<EventRewardData>) rewardDataCache.get(eventId);
        }

        Vector<EventRewardData> result = new Vector<EventRewardData>();
        Vector vector = (Vector) rewardPkMap.get(eventId);

        for (Object obj : vector) {
            JSONObject row = (JSONObject) obj;

            // A row with a bad JSON field is skipped. Other rows become EventRewardData that load
            // their persisted stage and count.
            try {
                int pk_id = row.getInt("pk_id");
                int type = row.getInt("challenge_type");
                Vector values = parseChallengeValues(row.getString("challenge_value"));
                int requireMode = row.getInt("game_mode");

                EventRewardData data = new EventRewardData(pk_id, type, values, requireMode);
                result.add(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Later calls return this same vector until clearRewardData or assignActive drops it.
        rewardDataCache.put(eventId, result);

        return (Vector<EventRewardData>) rewardDataCache.get(eventId);
    }

    /**
     * Get Reward Id detail from Event ID
     */
    public List<Integer> getRewardIdList(int eventId) {
        // Ids are unique and sorted ascending, so index 0 is the lowest reward. The cached vector
        // itself is returned.
        if (rewardIdCache.containsKey(eventId)) {
            return (List) rewardIdCache.get(eventId);
        }

        HashMap<String, JSONObject> table = ConfigManager.getInstance().getTable("EventRewardItem");
        Vector<Integer> out = new Vector();

        for (String key : table.keySet()) {
            try {
                if (eventId == (table.get(key).getInt("event_id")) && !out.contains(table.get(key).getInt("reward_id"))) {
                    out.add(table.get(key).getInt("reward_id"));
                }
            } catch (JSONException e) {
            	CrashlyticsHelper.logException(e);
            }
        }

        Collections.sort(out);
        rewardIdCache.put(eventId, out);

        return (List) rewardIdCache.get(eventId);
    }

    /**
     * Check is there has active event?
     * @return  boolean
     */
    public boolean hasActiveEvent() {
        return activeEventIds.size() > 0;
    }

    /**
     * Check is event reward collected?
     */
    public boolean isRewardCollected(int rewardId) {
        // Set by completeEventReward and onDebugComplete, and cleared by onDebugReset.
        return SaveDataManager.getInstance().loadBoolean("SpecialEventKey_reward_id" + rewardId, false);
    }

    /**
     * Needs an active event. It marks the current lowest uncollected reward collected and
     * activates it, then rebuilds rewardPkMap so the reward drops out. Quest flags and cached data
     * are left as they are.
     */
    public void onDebugComplete() {
        int eventId = (int) activeEventIds.get(0);
        int rewardId = getCurrentEventRewardId(eventId);

        SaveDataManager.getInstance().saveBoolean("SpecialEventKey_reward_id" + rewardId, true);

        ItemManager.getInstance().activateSpecialReward(rewardId);

        buildRewardPkMap();
    }

    /**
     * Resets every table row, across all events: quest flags, progress counts, reward flags, local
     * item state and cached stage data. It then rebuilds the map. The win streak and rewardIdCache
     * are not touched.
     */
    public void onDebugReset() {
        HashMap<String, JSONObject> table = ConfigManager.getInstance().getTable("EventRewardItem");

        for (String key : table.keySet()) {
            try {
                int rewardId = table.get(key).getInt("reward_id");
                int pkId = table.get(key).getInt("pk_id");

                SaveDataManager.getInstance().saveBoolean("SpecialEventKey_pk_id" + pkId, false);
                SaveDataManager.getInstance().saveInt("EventRewardProgressKey" + pkId, 0);
                SaveDataManager.getInstance().saveBoolean("SpecialEventKey_reward_id" + rewardId, false);
                ItemManager.getInstance().saveToLocal(rewardId, false);
                clearRewardData(rewardId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        buildRewardPkMap();
    }

    public void onGameLose() {
        // Only the stored streak is reset; counts already in EventRewardData objects are
        // unchanged.
        UserDefaults.putInt("EventRewardSuccessiveWinningGameKey", 0);
    }

    /**
     * Non-static so it can call the manager's checkEventPkDone and completeEventReward. The stage
     * lives in UserDefaults and the count lives in SaveDataManager, both keyed by pkId.
     */
    public class EventRewardData {
        int pkId;
        SpecialEventEnum.EventChallengeEnum questEnum;
        /**
         * Stays 1 for challenge types not listed in parseAchieveQuestProgress, so one success
         * completes them.
         */
        private int achieveQuestProgress = 1;
        private int currentQuestProgress;
        Vector questValue;
        SpecialEventEnum.RewardProgressEnum progress;
        int requireGameMode;

        EventRewardData(int pkId, int challengeType, Vector value, int gameMode) {
            this.pkId = pkId;
            this.questEnum = SpecialEventEnum.EventChallengeEnum.enumValue(challengeType);
            this.questValue = value;
            this.requireGameMode = gameMode;
            this.progress = SpecialEventEnum.RewardProgressEnum.enumValue(UserDefaults.getInt(
                    "EventRewardProgressStageKey" + this.pkId, 0));
            this.currentQuestProgress = SaveDataManager.getInstance().loadInt("EventRewardProgressKey" + this.pkId, 0);

            parseAchieveQuestProgress();
            Log.d("EventRewardData", "Reward pkId" + pkId);
        }

        private void logDebugInfo() {
            Log.d("EventRewardData", "-------------------------------------------------------");
            Log.d("EventRewardData", "pkId : " + this.pkId + "| quest : " + this.questEnum + "| questValue : " + this.questValue + "| RequireGamePlayMode: " + requireGameMode);
            Log.d("EventRewardData", "progress : " + currentQuestProgress + "/" + achieveQuestProgress);
            Log.d("EventRewardData", "Complete : " + checkEventPkDone(this.pkId));
            Log.d("EventRewardData", "-------------------------------------------------------");
        }

        /**
         * For the listed types, the first challenge value is the number of successes needed.
         * Example: WinGameWithoutWaste with "2,1" needs two wins, each with at most one stock
         * recycle (the second value).
         */
        private void parseAchieveQuestProgress() {
            switch (this.questEnum) {
                case CompleteDaily:
                case WinGame:
                case WinGameDrawThree:
                case WinGameHints:
                case WinGameInRow:
                case WinGameSingleSession:
                case WinGameWithoutUndo:
                case WinGameWithoutWaste:
                    this.achieveQuestProgress = (int) this.questValue.get(0);
                    break;
            }
        }

        /**
         * Each stage change is persisted at once, so it survives restarts.
         */
        private void setProgressStage(RewardProgressEnum stage) {
            progress  = stage;
            UserDefaults.putInt("EventRewardProgressStageKey" + pkId, progress.getValue());
        }

        public void checkAchievingRequest() {
            GamePlayHandler currentGamePlay = GamePlayManager.getInstance().getCurrentGamePlayHandler();

            // A requireGameMode of -1 accepts any mode; otherwise it must equal the mode's
            // ordinal.
            if (currentGamePlay.getMode().ordinal() != requireGameMode && requireGameMode != -1) {
                return;
            }

            // Branches only move the stage to Success or Fail. Counting and completion happen in
            // checkGameWinCondition.
            switch (this.questEnum) {
                case CompleteCertainSuitFirst:
                    int suit = (int) questValue.get(0);
                    List <Card.Suit> suits = currentGamePlay.getGameTable().getFoundationSuit();

                    // Decided once: when exactly one foundation suit exists while still
                    // InProgress. Later calls find another stage and leave it alone.
                    if (suits.size() == 1 && progress == RewardProgressEnum.InProgress) {
                        if (suits.get(0).ordinal() == suit) {
                            this.setProgressStage(RewardProgressEnum.Success);
                        } else {
                            this.setProgressStage(RewardProgressEnum.Fail);
                        }
                    }

                    break;
                case CompleteDaily:
                    if (currentGamePlay.hasGameWon() && DailyChallengeManager.getInstance().isPlayingDailyChallenge()) {
                        this.setProgressStage(RewardProgressEnum.Success);
                    }
                    break;
                case ClearColumnSecond:
                    int emptyCount = (int) questValue.get(0);
                    int timeLimitSeconds = (int) questValue.get(1);

                    // Game time is in milliseconds and the division truncates, so 60999 ms counts
                    // as 60 seconds. No win is required here.
                    if (currentGamePlay.getGameTable().getEmptyPileCount() >= emptyCount &&
                            currentGamePlay.getRecorder().getGameTime() / 1000 <= timeLimitSeconds) {
                        this.setProgressStage(RewardProgressEnum.Success);
                    }
                    break;
                case WinGame:
                    if (currentGamePlay.hasGameWon()) {
                        this.setProgressStage(RewardProgressEnum.Success);
                    }
                    break;
                case WinGameDrawThree:
                    // Any move while the draw option is not Three marks Fail. A later win then
                    // cannot turn that into Success.
                    if (currentGamePlay.getRecorder().getMove() > 0) {
                        KlondikeCustomizeSetting.DrawNumberOption current = SettingManager.getInstance().getDrawNumberOption();

                        if (current != KlondikeCustomizeSetting.DrawNumberOption.Three) {
                            this.setProgressStage(RewardProgressEnum.Fail);
                        }
                    }

                    if (currentGamePlay.hasGameWon()) {
                        if (this.progress != RewardProgressEnum.Fail) {
                            this.setProgressStage(RewardProgressEnum.Success);
                        }
                    }

                    break;
                case WinGameHints:
                    // Any hint marks Fail, and a win without hints sets Success.
                    if (currentGamePlay.getRecorder().getHintUsed() > 0) {
                        this.setProgressStage(RewardProgressEnum.Fail);
                    }

                    if (currentGamePlay.hasGameWon() && currentGamePlay.getRecorder().getHintUsed() == 0) {
                        this.setProgressStage(RewardProgressEnum.Success);
                    }
                    break;
                case WinGameInRow:
                    // The streak before this win becomes the count, then the stored streak grows.
                    // Example: stored 2 sets the count to 2 and stores 3. checkGameWinCondition
                    // then raises the count to 3.
                    if (currentGamePlay.hasGameWon() && progress == RewardProgressEnum.InProgress) {
                        currentQuestProgress = loadSuccessiveWinCount();
                        UserDefaults.putInt("EventRewardSuccessiveWinningGameKey", currentQuestProgress + 1);
                        this.setProgressStage(RewardProgressEnum.Success);
                    }
                    break;
                case WinGameMove:
                    int maxStep = (int) questValue.get(0);

                    if (currentGamePlay.hasGameWon() && currentGamePlay.getRecorder().getMove() <= maxStep) {
                        this.setProgressStage(RewardProgressEnum.Success);
                    }
                    break;
                case WinGameMoveCardOrder:
                    // Judged when the last step is a Draw while InProgress: reaching the step-size
                    // value is Success, falling short is Fail.
                    int stepCount = (int) questValue.get(0);
                    Step lastStep = currentGamePlay.getRecorder().getLastStep();

                    if (lastStep != null &&
                            lastStep.getAction() == Step.Action.Draw &&
                            progress == RewardProgressEnum.InProgress) {

                        if (currentGamePlay.getRecorder().getMoveStepSize() >= stepCount) {
                            this.setProgressStage(RewardProgressEnum.Success);
                        } else {
                            this.setProgressStage(RewardProgressEnum.Fail);
                        }
                    }
                    break;
                case WinGameMoveCertainCardFoundationInSecond:
                    int cardIndex = (int) questValue.get(0);
                    int suitIndex = (int) questValue.get(1);

                    if (currentGamePlay.getRecorder().getGameTime() / 1000 <= 90) {
                        // The card id is rank plus 13 per suit, e.g. card 0 of suit 2 gives 26. It
                        // must reach the foundation within the first 90 seconds.
                        if (currentGamePlay.getGameTable().checkRequireCardInFoundation(cardIndex + suitIndex * 13)) {
                            this.setProgressStage(RewardProgressEnum.Success);
                        }
                    }
                    break;
                case WinGameSecond:
                    int second = (int) questValue.get(0);

                    if (currentGamePlay.hasGameWon() && currentGamePlay.getRecorder().getGameTime() / 1000 <= second) {
                        this.setProgressStage(RewardProgressEnum.Success);
                    }
                    break;
                case WinGameSingleSession:
                    // The day number is whole days since the epoch in UTC. On the first run
                    // storeDay defaults to today. A win on a new day restarts the count at 1, while a
                    // win on the same day adds one.
                    long today = System.currentTimeMillis() / TimeManager.MILLSECOND_PRE_DAY;
                    long storeDay = UserDefaults.getLong("EventRewardTodayKey", today);
                    currentQuestProgress = UserDefaults.getInt("EventRewardTodayTimesKey", 0);

                    // The count read above is the wins stored for today, and checkGameWinCondition
                    // adds one. Example: two earlier wins today give 2, then 3. On a new day the
                    // count becomes 0, then 1.
                    if (currentGamePlay.hasGameWon()) {
                        if (today != storeDay) {
                            currentQuestProgress = 0;
                            UserDefaults.putInt("EventRewardTodayTimesKey", 1);
                        } else {
                            UserDefaults.putInt("EventRewardTodayTimesKey", UserDefaults.getInt("EventRewardTodayTimesKey", 0) + 1);
                        }

                        UserDefaults.putLong("EventRewardTodayKey", today);
                        this.setProgressStage(RewardProgressEnum.Success);
                    }
                    break;
                case WinGameWithoutUndo:
                    if (currentGamePlay.hasGameWon() && currentGamePlay.getRecorder().getUndoUsed() == 0) {
                        this.setProgressStage(RewardProgressEnum.Success);
                    }
                    break;
                case WinGameWithoutWaste:
                    // Index 1 is the recycle limit; index 0 is the win target read by
                    // parseAchieveQuestProgress.
                    int limit = (int) questValue.get(1);

                    if (currentGamePlay.hasGameWon() && currentGamePlay.getRecorder().getStockRecycle() <= limit) {
                        this.setProgressStage(RewardProgressEnum.Success);
                    }
                    break;
            }

            Log.d("EventRewardData", "checkAchievingRequest : " + this.questEnum + "," + this.progress);
        }

        /**
         * Order matters. A Success is consumed back to InProgress and the count is saved. Once the
         * count reaches the target it is clamped and completeEventReward runs. Example: target 3
         * and count 2 with a success give 3 and complete the quest.
         */
        public void checkGameWinCondition() {
            this.checkAchievingRequest();

            if (progress == RewardProgressEnum.Success) {
                this.setProgressStage(RewardProgressEnum.InProgress);
                currentQuestProgress++;
                SaveDataManager.getInstance().saveInt("EventRewardProgressKey" + pkId, currentQuestProgress);

            }

            if (currentQuestProgress >= achieveQuestProgress) {
                // Completion runs again on each later call, but completeEventReward returns early
                // once the quest flag is set.
                currentQuestProgress = achieveQuestProgress;
                completeEventReward(pkId);
            }

            logDebugInfo();
        }

        /**
         * Removes only the stage key; the count and the quest flag remain.
         */
        public void clearData() {
            UserDefaults.remove("EventRewardProgressStageKey" + pkId);
        }

        /**
         * Adds this game's score to a running total that completeEventReward reports to analytics.
         */
        public void endGameLogEvent() {
            GamePlayHandler currentGamePlay = GamePlayManager.getInstance().getCurrentGamePlayHandler();
            int score = currentGamePlay.getRecorder().getScore();
            int total = SaveDataManager.getInstance().loadInt("QuestAnalyticsKey_TotalScore" + pkId, 0);

            SaveDataManager.getInstance().saveInt("QuestAnalyticsKey_TotalScore" + pkId, total + score);
        }

        public int getAchieveQuestProgress() {
            return achieveQuestProgress;
        }

        public int getCurrentQuestProgress() {
            return currentQuestProgress;
        }

        public EventChallengeEnum getQuestEnum() {
            return questEnum;
        }

        public Vector<Integer> getQuestValue() {
            return questValue;
        }

        /**
         * The start time is kept from the first call only, while the game count rises each call.
         * completeEventReward reads both.
         */
        public void startGameLogEvent() {
            if (SaveDataManager.getInstance().contains("QuestAnalyticsKey_StartTime" + pkId) == false) {
                SaveDataManager.getInstance().saveLong("QuestAnalyticsKey_StartTime" + pkId, System.currentTimeMillis());
            }

            int total = SaveDataManager.getInstance().loadInt("QuestAnalyticsKey_TotalGame" + pkId, 0);
            SaveDataManager.getInstance().saveInt("QuestAnalyticsKey_TotalGame" + pkId, total + 1);
        }
    }
}
