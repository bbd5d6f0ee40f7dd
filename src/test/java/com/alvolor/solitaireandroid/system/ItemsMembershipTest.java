package com.alvolor.solitaireandroid.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvolor.solitaireandroid.AppTestRunner;
import com.alvolor.solitaireandroid.system.Items.ItemManager;
import com.alvolor.solitaireandroid.system.Items.RewardItemData;
import com.alvolor.solitaireandroid.system.membership.MembershipManager;
import com.alvolor.solitaireandroid.system.membership.MembershipTier;

import org.junit.Test;
import java.util.ArrayList;
import java.util.List;
import org.junit.runner.RunWith;

/**
 * Items unlock by level and are offered as rewards; a granted special reward is queued for
 * the reward popup; won games raise the membership tier and its experience bonus.
 */
@RunWith(AppTestRunner.class)
public class ItemsMembershipTest {

    @Test
    public void levelUnlocksRewardsAndWinsRaiseTheTier() {
        SystemTestSupport.launch();
        ItemManager items = ItemManager.getInstance();
        // Items 5 ("Player 3") needs level 2.
        assertFalse(items.checkItemUnlocked(5));
        UserDataManager.getInstance().setLevel(2);
        assertTrue(items.checkItemUnlocked(5));
        List<Integer> rewarded = new ArrayList<>();
        for (Object reward : items.getRewardItems()) {
            rewarded.add(((RewardItemData) reward).getId());
        }
        assertTrue(rewarded.contains(5));
        assertFalse(rewarded.contains(6));

        items.activateSpecialReward(8);
        assertTrue(items.checkItemUnlocked(8));
        assertTrue(items.checkHasRewardItem());

        MembershipManager membership = MembershipManager.getInstance();
        assertEquals(MembershipTier.Wood, membership.getCurrentTier());
        assertEquals(1.0f, membership.getCurrentExpBonus(), 0f);
        for (int win = 0; win < 10; win++) {
            UserDataManager.getInstance().addMembershipPoint();
        }
        assertEquals(MembershipTier.Bronze, membership.getCurrentTier());
        assertEquals(1.05f, membership.getCurrentExpBonus(), 1e-6f);
        // "Draw Three" (FeaturesBonus 0) is unlocked from the lowest tier on.
        assertEquals(MembershipTier.Wood, items.getUnlockedMembership(0));
        assertTrue(items.checkUnlockedMembership(0));
    }
}
