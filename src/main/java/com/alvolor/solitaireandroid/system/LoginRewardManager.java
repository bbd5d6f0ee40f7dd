/*
 * Grants time-limited login rewards from configuration, each at most once. When the singleton is
 * first created, the constructor reads the "LoginReward" config table into LoginReward objects.
 * getAllLoginReward then checks every reward against its date window and a persisted per-reward
 * collected flag. Each eligible reward is marked as collected and applied to user data or items,
 * and the customization structure is refreshed afterwards. Rewards are read once only, since
 * onConfigUpdated does nothing.
 */
package com.alvolor.solitaireandroid.system;

import com.alvolor.sharedlibs.kaErrorLog.KaErrorLog;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.core.ManagerBase;
import com.alvolor.solitaireandroid.core.ManagerInstantiateRecorder;
import com.alvolor.solitaireandroid.system.Items.ItemManager;
import com.alvolor.solitaireandroid.system.config.ConfigManager;
import com.alvolor.solitaireandroid.tools.CustomizationManager;
import com.alvolor.solitaireandroid.tools.DebugTool;
import com.alvolor.solitaireandroid.tools.TimeTool;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRewardManager extends ManagerBase {
    /**
     * The config integers are offset from the ordinals: 0 maps to UnlimitedReward, 1 to
     * MemberShipPoint and 2 to SpecialConstantReward. Any other value, such as 3, maps to None.
     */
    private enum RewardType {
        None,
        UnlimitedReward,
        MemberShipPoint,
        SpecialConstantReward;

        public static RewardType fromValue(int value) {
            switch (value) {
                case 0: {
                    return UnlimitedReward;
                }
                case 1: {
                    return MemberShipPoint;
                }
                case 2: {
                    return SpecialConstantReward;
                }
            }
            return None;
        }
    }

    private class LoginReward {

        private int rewardId;
        private Calendar startDate;
        private Calendar endDate;
        private RewardType rewardType;
        private float rewardAmount;

        /**
         * The dates are parsed by TimeTool. The float amount is truncated to an int when
         * collected, so 2.9 grants 2.
         */
        LoginReward(int id, String startDate, String endDate, int rewardType, float rewardAmount) {
            this.rewardId = id;
            this.startDate = TimeTool.parseDate(startDate);
            this.endDate = TimeTool.parseDate(endDate);
            this.rewardType = RewardType.fromValue(rewardType);
            this.rewardAmount = rewardAmount;
        }

        /**
         * Checks the persisted flag first, then the date window. Calendar.before and after are
         * strict comparisons, so the exact start and end moments both count as collectible.
         */
        boolean canCollect() {
            if (SaveDataManager.getInstance().loadBoolean(rewardId + "reward_got", false)) {
                Log.d("LoginReward", "hasCollected: " + rewardId);
                return false;
            }

            Calendar calendar = new GregorianCalendar();
            if (calendar.before(startDate)) {
                Log.d("LoginReward", "before start date: " + rewardId + " | date: " + startDate.getTime());
                return false;
            }

            if (calendar.after(endDate)) {
                Log.d("LoginReward", "after end date: " + rewardId + " | date: " + endDate.getTime());
                return false;
            }

            Log.d("LoginReward", "can collected: " + rewardId);
            return true;
        }

        void collect() {
            // The flag, keyed for example "5reward_got" for id 5, is saved before the reward is
            // applied. A None reward is therefore still marked collected even though it grants
            // nothing.
            SaveDataManager.getInstance().saveBoolean(rewardId + "reward_got", true);

            switch (rewardType) {
                case UnlimitedReward: {
                    UserDataManager.getInstance().addUnlimitedReviveByDay((int) rewardAmount);
                    break;
                }
                case MemberShipPoint: {
                    UserDataManager.getInstance().addMembershipPoint((int) rewardAmount);
                    break;
                }
                case SpecialConstantReward: {
                    ItemManager.getInstance().activateSpecialReward((int) rewardAmount);
                    break;
                }
            }
        }
    }

    /**
     * Raw list of LoginReward entries, filled once by loadRewards.
     */
    private List rewards;

    private static LoginRewardManager instance;

    private LoginRewardManager() {
        rewards = new Vector();
        loadRewards();
    }

    private static synchronized void createInstance() {
        if (instance == null) {
            ManagerInstantiateRecorder.startInitialization("LoginRewardManager");
            instance = new LoginRewardManager();
            ManagerInstantiateRecorder.finishInitialization("LoginRewardManager");
        }
    }

    /**
     * If the table is missing, an error is logged and no rewards are loaded. An entry that is
     * null, or that lacks a field or has one of the wrong type, is skipped without affecting the
     * others.
     */
    private void loadRewards() {
        HashMap<String, JSONObject> rewardTable = ConfigManager.getInstance().getTable("LoginReward");
        if (rewardTable == null) {
            KaErrorLog.getSharedInstance().logError("rewardTable is null", DebugTool.getCallStackString(Thread.currentThread().getStackTrace()));
            return;
        }
        for (String rewardIdString : rewardTable.keySet()) {
            int rewardId = Integer.parseInt(rewardIdString);
            JSONObject rewardObj = rewardTable.get(rewardIdString);
            if (rewardObj == null) {
                continue;
            }
            try {
                String startDateStr = rewardObj.getString("startDate");
                String endDateStr = rewardObj.getString("endDate");
                int rewardType = rewardObj.getInt("rewardType");
                float rewardAmount = (float)rewardObj.getDouble("rewardAmount");
                LoginReward reward = new LoginReward(rewardId, startDateStr, endDateStr, rewardType, rewardAmount);
                rewards.add(reward);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

    }

    public static LoginRewardManager getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    /**
     * Tries every reward and returns true if at least one was collected. The customization refresh
     * runs even when nothing was collected.
     */
    public boolean getAllLoginReward() {
        boolean hasAnyGotReward = false;
        Iterator it = rewards.iterator();
        while (it.hasNext()) {
            LoginReward reward = (LoginReward)it.next();
            if (reward.canCollect()) {
                reward.collect();
                hasAnyGotReward = true;
            }
        }

        CustomizationManager.refreshCustomStruct();

        return hasAnyGotReward;
    }

    @Override
    protected void onConfigUpdated() {

    }
}
