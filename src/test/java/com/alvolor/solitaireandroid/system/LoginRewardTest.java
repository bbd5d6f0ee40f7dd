package com.alvolor.solitaireandroid.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvolor.solitaireandroid.AppTestRunner;
import com.alvolor.solitaireandroid.system.Items.ItemManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Login rewards whose window includes today are granted once each (unlimited revive days,
 * membership points, a special item); expired ones are not.
 */
@RunWith(AppTestRunner.class)
public class LoginRewardTest {

    private static JSONObject reward(int id, String end, int type, double amount) throws Exception {
        return new JSONObject().put("pk_id", id).put("startDate", "2020-01-01 00:00:00").put("endDate", end)
                .put("rewardType", type).put("rewardAmount", amount);
    }

    @Test
    public void rewardsInTheirWindowAreGrantedOnce() throws Exception {
        SystemTestSupport.launch();
        JSONObject config = SystemTestSupport.bundledConfig();
        config.put("LoginReward", new JSONArray()
                .put(reward(1, "2099-01-01 00:00:00", 0, 2))
                .put(reward(2, "2099-01-01 00:00:00", 1, 10))
                .put(reward(3, "2099-01-01 00:00:00", 2, 8))
                .put(reward(4, "2020-01-02 00:00:00", 1, 100)));
        SystemTestSupport.install(config);
        SystemTestSupport.restart(LoginRewardManager.class);
        UserDataManager user = UserDataManager.getInstance();
        assertFalse(user.hasUnlimitedRevive());

        assertTrue(LoginRewardManager.getInstance().getAllLoginReward());
        assertTrue(user.hasUnlimitedRevive());
        Thread.sleep(5); // a day begun counts whole: 2 days less a moment read 2 (exactly 2 days would read 3)
        assertEquals(2, user.getUnlimitedReviveDays());
        assertEquals(10, user.getMembershipPoint());
        assertTrue(ItemManager.getInstance().checkItemUnlocked(8));

        assertFalse(LoginRewardManager.getInstance().getAllLoginReward());
        assertEquals(10, user.getMembershipPoint());
    }
}
